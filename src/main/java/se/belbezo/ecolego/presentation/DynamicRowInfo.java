package se.belbezo.ecolego.presentation;

/**
 * The rows of a dynamic table: the items of one type (time points, statistics, outputs or the
 * indices of an index list), named after that type.
 */
public class DynamicRowInfo extends AbstractRowInfo<Object> {

	public DynamicRowInfo(String type) {
		super(type);
	}

	public DynamicRowInfo(DynamicRowInfo info) {
		super(info);
	}

	/** The type of the row items, one of the DynamicTable TYPE_ names. */
	public String getType() {
		return getName();
	}
}
