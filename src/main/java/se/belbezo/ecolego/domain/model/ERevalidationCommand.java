package se.belbezo.ecolego.domain.model;

/**
 * Chooses whether a revalidation run covers everything or only invalid items.
 */
public enum ERevalidationCommand {
	/**
	 * Revalidates all modeldata and setups.
	 */
	ALL,
	
	/**
	 * Revalidates invalid modeldata and setups.
	 */
	INVALID
}
