package se.belbezo.newdb.domain;

/**
 * What the current user may change on a database object.
 */
public enum EEditPermission {
	OPEN, COMMENTS_ONLY, LOCKED
}
