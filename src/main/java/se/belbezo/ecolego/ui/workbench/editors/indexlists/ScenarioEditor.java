/*
 * Swing editor for a Scenario with one Properties tab around a PropertiesPanel; createContent
 * builds the panel and must run before readValues, which uses it. readValues loads the scenario
 * into the panel, and storeValues writes the panel back into the data model's scenario model,
 * adding in CREATE mode and updating otherwise. In EDIT mode a clone is edited, so the stored
 * scenario only changes when storeValues passes original and copy to update. The panel's
 * "validity" changes are re-fired as this editor's own, and disconnect releases the panel and
 * drops the model reference.
 */
package se.belbezo.ecolego.ui.workbench.editors.indexlists;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.ScenarioModel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.ecolego.ui.workbench.editors.PropertiesPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.resources.Resources;

public class ScenarioEditor extends AbstractEditor<DataModel, Scenario> implements PropertyChangeListener {

	protected PropertiesPanel propertiesP;

	protected JTabbedPane tabbedPane;

	private ScenarioModel model;

	@Override
	public JPanel createContent() {

		JPanel panel = ComponentFactory.createPanel(new BorderLayout());

		tabbedPane = EcolegoComponentFactory.createTabbedPane();

		propertiesP = new PropertiesPanel();

		// Without this registration the panel's validity changes would never reach propertyChange,
		// so the editor's listeners would not hear them.
		propertiesP.addPropertyChangeListener("validity", this);

		propertiesP.buildIndexListPanel();
		tabbedPane.add(EcolegoLabels.PROPERTIES, propertiesP.getView());
		// Index 0 is the tab added just above, so P becomes its mnemonic.
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_P);

		panel.add(tabbedPane, BorderLayout.CENTER);

		return panel;
	}

	public void readValues(DataModel dataModel, Scenario scenario) {

		// Kept in a field because storeValues reaches the data model through this model's parent,
		// so readValues must run before storeValues.
		model = dataModel.getScenarioModel();
		setModel(dataModel);
		setOriginal(scenario);
		if (getMode().equals(Mode.EDIT)) {
			setWorkingCopy(DataObjectFactory.clone(scenario));
		} else {
			setWorkingCopy(scenario);
		}
		// The parent is set before addNotify and before the validator is connected to the same
		// model.
		getWorkingCopy().setParent(model);
		getWorkingCopy().addNotify();

		connectValidator(getWorkingCopy(), model);

		propertiesP.readValues(dataModel, getWorkingCopy());

	}

	public boolean storeValues() {

		DataModel dataModel = (DataModel) model.getParent();

		// Holds the caller's validation setting, which the finally block restores even when
		// storing fails.
		boolean wasAdjusting = dataModel.isValidationEnabled();

		// Validation is off while the panel writes fields and the model adds or updates, and is
		// restored only after both finish.
		dataModel.setValidationEnabled(false);
		try {

			try {
				propertiesP.storeValues(dataModel, getWorkingCopy());

				if (getMode().equals(AbstractEditor.Mode.CREATE)) {
					model.add(getWorkingCopy());
				} else {
					model.update(getOriginal(), getWorkingCopy());
				}

				return true;
			} catch (PropertyVetoException e) {
				Resources.log("Scenario change vetoed", e);
				EcolegoDialogs.showNameInUseDialog(this);
				return false;

			}

		} finally {
			dataModel.setValidationEnabled(wasAdjusting);
		}
	}

	public void disconnect() {
		super.disconnect();

		// Releases the panel's listeners on the edited object before the model reference is
		// cleared.
		propertiesP.release();

		model = null;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Passes the panel's old and new validity on unchanged under the same property name.
		firePropertyChange("validity", evt.getOldValue(), evt.getNewValue());
	}

}
