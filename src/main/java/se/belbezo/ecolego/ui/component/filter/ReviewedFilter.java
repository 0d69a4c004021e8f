package se.belbezo.ecolego.ui.component.filter;

import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.domain.common.IDataObject;

/**
 * While active, filters entries by their reviewed state; inactive, it accepts all entries.
 */
public class ReviewedFilter extends BooleanPropertyFilter {
	
	public ReviewedFilter(int col) {
		super(null, col, true);
	}

	@Override
	protected boolean test(Object object) {
		// An inactive filter or a null value accepts the entry.
		if (isActive() && object != null) {
			if (object instanceof Boolean) {
				//column already has boolean values for all entries
				return !(Boolean) object;
			}
			if (object instanceof IComment.EType) {
				return object != IComment.EType.REVIEWED ;
			}
			if (object instanceof IComment) {
				//column has comments
				return ((IComment) object).getType() != IComment.EType.REVIEWED;
			}
			//column has IDataObjects
			if (object instanceof IDataObject) {
				//nothing to do here
			}
			// Any value not matched above is cast to IDataObject.
			return !((IDataObject) object).isReviewed();
		}
		return true;
	}
	
	@Override
	public String toString() {
		// The label shows only while the filter is active.
		return isActive() ? "Reviewed" : "" ;
	}
}
