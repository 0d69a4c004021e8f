package se.belbezo.newdb.util;

/**
 * Decides which properties are written, e.g. to an Excel sheet.
 */
public interface IPropertyFilter {

	boolean acceptProperty(String property);
}
