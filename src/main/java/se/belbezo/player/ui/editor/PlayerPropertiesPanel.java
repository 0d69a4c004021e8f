/*
 * Properties panel that fills its fields through the base readValues and then disables every
 * listed field, leaving only the full name field enabled, and that only when the object is a
 * subsystem.
 */
package se.belbezo.player.ui.editor;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.workbench.editors.PropertiesPanel;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class PlayerPropertiesPanel extends PropertiesPanel {

	@Override
	public void readValues(DataModel model, IDataObject data) {
		super.readValues(model, data);
		fullNameTF.setEnabled(data instanceof ISubSystem);
		nameTF.setEnabled(false);
		sourceCB.setEnabled(false);
		sourceL.setEnabled(false);
		targetCB.setEnabled(false);
		targetL.setEnabled(false);
		subSystemCB.setEnabled(false);
		subSystemL.setEnabled(false);
		symbolB.setEnabled(false);
		unitCB.setEnabled(false);
		categoryCB.setEnabled(false);
		descriptionP.setEnabled(false);
	}
}
