package se.belbezo.facilialib.domain.common;

/**
 * A material (a contaminant) of a model.
 */
public interface IMaterial extends IDataObject {

	ICategory CATEGORY_GENERIC = new DefaultCategory("Generic");
	ICategory CATEGORY_RADIONUCLIDE = new DefaultCategory("Radionuclide");
}
