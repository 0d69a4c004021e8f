/*
 * Edits an external model in six tabs: properties, appearance, source code, external process
 * settings, time and function libraries. readValues picks the object to edit, attaches it to the
 * data model's block model and loads it into every panel; storeValues writes the panels back and
 * adds or updates the model; disconnect releases the panels. createContent has to run before
 * readValues because it builds the panels that readValues fills. Validity changes from the
 * properties and appearance panels are passed on as this editor's own validity events.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.ecolego.ui.workbench.editors.PropertiesPanel;
import se.belbezo.ecolego.ui.workbench.editors.functions.FunctionLibrariesPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.resources.Resources;

public class ExternalModelEditor extends AbstractEditor<DataModel, ExternalModel> implements PropertyChangeListener {

	protected BlockModel model;

	protected PropertiesPanel propertiesP;
	protected BlockUIPanel blockUIP;
	protected JTabbedPane tabbedPane;
	protected ExternalModelCodePanel codeP;
	protected ExternalModelTimePanel timeP;
	protected FunctionLibrariesPanel libP;

	private ExternalProcessModelSettingsPanel settingsP;

	public JPanel createContent() {
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());

		tabbedPane = EcolegoComponentFactory.createTabbedPane();

		propertiesP = new PropertiesPanel();
		propertiesP.addPropertyChangeListener("validity", this);
		propertiesP.buildSubSystemPanel();
		tabbedPane.add(EcolegoLabels.PROPERTIES, propertiesP.getView());
		// Mnemonic indices follow the order in which tabs are added, 0 to 5, so inserting a tab
		// shifts every later index.
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_P);

		blockUIP = new BlockUIPanel();
		blockUIP.addPropertyChangeListener("validity", this);
		tabbedPane.add(EcolegoLabels.APPEARANCE, blockUIP.buildPanel());
		tabbedPane.setMnemonicAt(1, KeyEvent.VK_A);

		codeP = new ExternalModelCodePanel();
		tabbedPane.add(EcolegoLabels.SOURCE, codeP.getView());
		tabbedPane.setMnemonicAt(2, KeyEvent.VK_S);

		settingsP = new ExternalProcessModelSettingsPanel();
		tabbedPane.add(EcolegoMessages.getString("ExternalModelEditor.ExternalProcessSettingsTab"), settingsP.getView());
		tabbedPane.setMnemonicAt(3, KeyEvent.VK_E);

		timeP = new ExternalModelTimePanel();
		tabbedPane.add(EcolegoLabels.TIME, timeP.getView());
		tabbedPane.setMnemonicAt(4, KeyEvent.VK_T);

		libP = new FunctionLibrariesPanel();
		tabbedPane.add(EcolegoMessages.getString("FunctionEditor.LibrariesTab"), libP.getView());
		tabbedPane.setMnemonicAt(5, KeyEvent.VK_L);

		panel.add(tabbedPane, BorderLayout.CENTER);
		return panel;
	}

	@Override
	public Dimension getInitialSize() {
		return new Dimension(600, 600);
	}

	public void readValues(DataModel dataModel, ExternalModel externalModel) {
		model = dataModel.getBlockModel();
		setModel(dataModel);
		setOriginal(externalModel);
		// In EDIT mode the panels work on a clone, so the original stays unchanged until update;
		// in other modes the given object is edited directly.
		if (getMode().equals(Mode.EDIT)) {
			setWorkingCopy(DataObjectFactory.clone(externalModel));
		} else {
			setWorkingCopy(externalModel);
		}
		// The working copy's parent is the block model that storeValues will later add it to or
		// update it in.
		getWorkingCopy().setParent(model);
		// Read all values to the panel editors
		propertiesP.readValues(dataModel, getWorkingCopy());
		blockUIP.readValues(dataModel, getWorkingCopy());
		codeP.readValues(dataModel, getWorkingCopy());
		timeP.readValues(dataModel, getWorkingCopy());
		libP.readValues(dataModel);
		settingsP.readValues(dataModel, getWorkingCopy());
	}

	@Override
	public boolean storeValues() {
		DataModel dataModel = model.getParent();
		// The current validation flag is saved and validation turned off while the panels write
		// their values; the finally block restores the saved flag whether storing succeeds, is
		// vetoed or throws.
		boolean wasAdjusting = dataModel.isValidationEnabled();
		dataModel.setValidationEnabled(false);
		try {
			// Store all values from panel editors
			try {
				propertiesP.storeValues(model.getParent(), getWorkingCopy());
				blockUIP.storeValues(model.getParent(), getWorkingCopy());
				codeP.storeValues(model.getParent(), getWorkingCopy());
				timeP.storeValues(model.getParent(), getWorkingCopy());
				settingsP.storeValues(model.getParent(), getWorkingCopy());
				// Add or update the model with the stored working copy
				if (getMode().equals(Mode.CREATE)) {
					// CREATE adds the working copy as a new model; any other mode replaces the
					// original with it.
					model.add(getWorkingCopy());
				} else {
					model.update(getOriginal(), getWorkingCopy());
				}
				return true;
			} catch (PropertyVetoException e) {
				// If any call above throws PropertyVetoException, the later calls are skipped, the
				// name-in-use dialog is shown and the editor reports failure.
				Resources.log("External model name change vetoed", e);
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
		// Release all model references
		propertiesP.release();
		blockUIP.release();
		codeP.release();
		timeP.release();
		settingsP.release();

		model = null;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Forwards the validity change with its old and new values unchanged.
		firePropertyChange("validity", evt.getOldValue(), evt.getNewValue());
	}
}
