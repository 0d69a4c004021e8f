/*
 * Boolean-style filter that, while active, hides entries that are connected inputs in their data
 * model and list values that are not empty. It overrides both test and toString, so the null
 * property it passes up is never read.
 */
package se.belbezo.ecolego.ui.component.filter;

import java.util.List;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.gui.component.Labels;

public class ConnectedFilter extends BooleanPropertyFilter {

	public ConnectedFilter(int col) {
		super(null, col, true);
	}

	@Override
	protected boolean test(Object object) {
		// An entry with no data model, and a value of any other type, is kept.
		if (isActive() && object != null) {
			if (object instanceof EntryDataObject) {
				DataModel dataModel = DataModel.getDataModel((IModelNode) object);
				if (dataModel != null) {
					return !dataModel.getFinder().isConnectedInput(((EntryDataObject) object));
				}
			} else if (object instanceof List) {
				// For a list value, only an empty list passes; for example, a list of two items is
				// hidden.
				return ((List) object).size() == 0;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		if (isActive()) {
			return Labels.CONNECTED_INPUT;
		} else {
			return "";
		}
	}

}
