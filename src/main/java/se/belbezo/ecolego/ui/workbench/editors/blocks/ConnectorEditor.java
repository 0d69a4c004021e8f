/*
 * Edits a connector. In EDIT mode it works on a clone, and in any other mode on the object itself.
 * `storeValues` copies the panel's values into the working copy. It then adds the copy to the
 * block model when the mode is CREATE and otherwise replaces the original with it. Validation is
 * switched off meanwhile and its previous setting is restored afterwards.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import javax.swing.JPanel;

import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.facilialib.resources.Resources;

public class ConnectorEditor extends AbstractEditor<DataModel, Connector> {

	ConnectorValuePanel valueP;
	
	@Override
	public JPanel createContent() {
		valueP = new ConnectorValuePanel();
		return valueP.getView();
	}

	@Override
	public void readValues(DataModel dataModel, Connector d) {
		// The model and original are set before the working copy, which `readValues` then
		// reparents and passes to the panel.
		setModel(dataModel);
		setOriginal(d);
		if (getMode().equals(Mode.EDIT)) {
			setWorkingCopy(DataObjectFactory.<Connector>clone(d));
		} else {
			setWorkingCopy(d);
		}
		
		// update parent
		getWorkingCopy().setParent(dataModel.getBlockModel());
		valueP.readValues(dataModel, getWorkingCopy());
	}

	@Override
	public boolean storeValues() {
		DataModel dataModel = getModel();
		BlockModel blockModel = dataModel.getBlockModel();
		
		// Holds the previous validation flag; the `finally` block restores it even when a veto
		// returns false.
		boolean wasAdjusting = dataModel.isValidationEnabled();
		dataModel.setValidationEnabled(false);
		try {
			try {
				valueP.storeValues(dataModel, getWorkingCopy());

				if (getMode().equals(Mode.CREATE)) {
					blockModel.add(getWorkingCopy());
				} else {
					blockModel.update(getOriginal(), getWorkingCopy());
				}
				return true;
			} catch (PropertyVetoException e) {
				Resources.log("Material name change vetoed", e);
				EcolegoDialogs.showNameInUseDialog(this);
				return false;
			}
		} finally {
			dataModel.setValidationEnabled(wasAdjusting);
		}
	}
	
	@Override
	public void disconnect() {
		super.disconnect();
		valueP.release();
	}	

	public void propertyChange(PropertyChangeEvent evt) {
		// Re-fires the event as a "validity" change with the same old and new values.
		firePropertyChange("validity", evt.getOldValue(), evt.getNewValue());
	}
}
