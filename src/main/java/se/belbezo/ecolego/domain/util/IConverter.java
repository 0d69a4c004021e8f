package se.belbezo.ecolego.domain.util;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataObjectFactory;

/**
 * This class can convert an EntryDataObject from DataModel A to DataModel B.
 */
public interface IConverter {
	/**
	 * context is a raw Class; what it selects is up to the implementation.
	 */
	public EntryDataObject convertTo(EntryDataObject entry, Class context);
	public void setFactory(DataObjectFactory factory); 
}
