/*
 * Editor for a material with a Properties tab and a half-life tab backed by RadionuclidePanel.
 * readValues edits a clone in EDIT mode and the given object otherwise, places it under the
 * material model, and fills both panels; the half-life tab is enabled only when the working copy
 * is an INuclide. storeValues writes both panels back with validation turned off, then adds or
 * updates the material, and it reports a vetoed name or an unparsable half-life with a dialog and
 * returns false.
 */
package se.belbezo.ecolego.ui.workbench.editors.material;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.ecolego.ui.workbench.editors.PropertiesPanel;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.resources.Resources;

public class MaterialEditor extends AbstractEditor<DataModel, IMaterial> {

	protected MaterialModel model;

	protected PropertiesPanel propertiesP;

	protected RadionuclidePanel halfLifeP;

	private JTabbedPane tabbedPane;

	public JPanel createContent() {

		JPanel mainP = EcolegoComponentFactory.createPanel(new BorderLayout());

		tabbedPane = EcolegoComponentFactory.createTabbedPane();

		propertiesP = new PropertiesPanel();
		halfLifeP = new RadionuclidePanel();

		propertiesP.buildMaterialPanel();
		tabbedPane.addTab(EcolegoLabels.PROPERTIES, propertiesP.getView());
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_P);

		// The half-life panel gets index 1, which readValues later enables or disables and which
		// gets the mnemonic H.
		tabbedPane.addTab(EcolegoLabels.HALFLIFE, halfLifeP.buildPanel());
		tabbedPane.setMnemonicAt(1, KeyEvent.VK_H);

		// With no constraint, BorderLayout places the tabs in the center.
		mainP.add(tabbedPane);

		return mainP;
	}

	public void readValues(DataModel dataModel, IMaterial material) {

		setModel(dataModel);
		setOriginal(material);
		if (getMode().equals(Mode.EDIT)) {
			setWorkingCopy(DataObjectFactory.clone(material));
		} else {
			setWorkingCopy(material);
		}
		// The material model must be fetched before the working copy's parent is set.
		model = dataModel.getMaterialModel();
		getWorkingCopy().setParent(model);

		// Going back to the first tab on each read keeps a disabled half-life tab from staying
		// selected.
		tabbedPane.setSelectedIndex(0);

		// ---- Properties read
		propertiesP.readValues(dataModel, getWorkingCopy());

		// ---- Nuclide read
		if (getWorkingCopy() instanceof INuclide) {

			halfLifeP.readValues(dataModel, (INuclide) getWorkingCopy());

			// The half-life tab is usable only for nuclides; other materials see it disabled and
			// their half-life fields are never read or stored.
			tabbedPane.setEnabledAt(1, true);

		} else {
			tabbedPane.setEnabledAt(1, false);
		}

	}

	public boolean storeValues() {

		DataModel dataModel = getModel();

		boolean wasAdjusting = dataModel.isValidationEnabled();

		dataModel.setValidationEnabled(false);
		try {
			try {
				// ---- Properties stored
				propertiesP.storeValues(model.getParent(), getWorkingCopy());

				// ---- Nuclide stored
				if (getWorkingCopy() instanceof INuclide) {
					// This can throw NumberFormatException from parsing the half-life; by then the
					// properties above are already written to the working copy, and neither add
					// nor update runs.
					halfLifeP.storeValues(model.getParent(), (INuclide) getWorkingCopy());
				}

				if (getMode().equals(AbstractEditor.Mode.CREATE)) {
					model.add(getWorkingCopy());
				} else {
					model.update(getOriginal(), getWorkingCopy());
				}

				return true;

			} catch (PropertyVetoException e) {

				Resources.log("Material name change vetoed", e);
				EcolegoDialogs.showNameInUseDialog(this);
				return false;

			} catch (NumberFormatException e) {

				// The half-life text is not a number, e.g. empty or partly typed.
				Resources.log("Half-life not a number", e);
				// The message template is filled with the half-life label and the parse error
				// text.
				EcolegoDialogs.error(this, EcolegoLabels.HALFLIFE, String.format(EcolegoMessages.getString("SettingContainerValidator.IllegalParameterValue"), EcolegoLabels.HALFLIFE, e.getMessage()));
				return false;

			}
		} finally {
			dataModel.setValidationEnabled(wasAdjusting);
		}
	}

	public void disconnect() {
		super.disconnect();

		propertiesP.release();
		halfLifeP.release();

		model = null;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		firePropertyChange("validity", evt.getOldValue(), evt.getNewValue());
	}
}
