package se.belbezo.newdb.domain;

/**
 * How the values of a collection are to be read: as plain values or as x to y pairs.
 */
public enum DatabaseCollectionType {
	VECTOR, MAP
}
