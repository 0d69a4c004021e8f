package se.belbezo.facilialib.resources;

/**
 * Texts of common validation errors; the ones with %s take the offending id or name.
 */
public class Errors
{
	public static final String ID_X_EXISTS = "The id %s already exists.";
	public static final String ID_X_NOT_UNIQUE = "The id %s is not unique.";
	public static final String NAME_EMPTY = "The name must not be empty.";
	public static final String NOT_EDITABLE = "The object is not editable.";

	private Errors()
	{
	}
}
