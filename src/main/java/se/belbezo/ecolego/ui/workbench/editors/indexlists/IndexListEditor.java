/*
 * Edits one index list of a data model in three tabs: properties, values and mapping. readValues
 * chooses the list to work on, cloning it in edit mode, and hands that working copy to all three
 * panels. storeValues has each panel write into the copy, then adds the copy to the index list
 * model when creating, or passes it with the original to update when editing. The mapping tab is
 * disabled for subset lists. Validity changes from the properties panel are passed on as this
 * editor's own validity events.
 */
package se.belbezo.ecolego.ui.workbench.editors.indexlists;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.ecolego.ui.workbench.editors.PropertiesPanel;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.resources.Resources;

public class IndexListEditor extends AbstractEditor<DataModel, EcolegoIndexList> implements PropertyChangeListener {

	protected EcolegoIndexListModel model;
	protected PropertiesPanel propertiesP;
	protected IndexListValuePanel indexListValueP;
	private IndexListMappingPanel indexListMappingP;
	protected JTabbedPane tabbedPane;
	Map<DefaultIndex, DefaultIndex> indexMemory;

	@Override
	public JPanel createContent() {
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		// The order in which tabs are added fixes the indices 0, 1 and 2 that setMnemonicAt and
		// the mapping-tab toggle in readValues rely on.
		tabbedPane = EcolegoComponentFactory.createTabbedPane();

		propertiesP = new PropertiesPanel();
		propertiesP.addPropertyChangeListener("validity", this);
		propertiesP.buildIndexListPanel();
		tabbedPane.add(EcolegoLabels.PROPERTIES, propertiesP.getView());
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_P);

		indexListValueP = new IndexListValuePanel();
		tabbedPane.add(EcolegoLabels.VALUES, indexListValueP.buildPanel());
		tabbedPane.setMnemonicAt(1, KeyEvent.VK_V);

		indexListMappingP = new IndexListMappingPanel();
		tabbedPane.add(EcolegoLabels.MAPPING, indexListMappingP.buildPanel());
		tabbedPane.setMnemonicAt(2, KeyEvent.VK_M);

		indexMemory = new HashMap<DefaultIndex, DefaultIndex>();
		panel.add(tabbedPane, BorderLayout.CENTER);
		return panel;
	}

	@Override
	public void readValues(DataModel dataModel, EcolegoIndexList e) {
		// model is kept for storeValues, which reaches the data model through model.getParent(),
		// so readValues must run before storeValues.
		model = dataModel.getIndexListModel();
		setModel(dataModel);
		setOriginal(e);
		// The mode must be set before this call. In edit mode the panels work on a clone, so the
		// given list is not changed before storeValues; in any other mode they edit the given list
		// directly.
		if (getMode().equals(Mode.EDIT))
			setWorkingCopy(DataObjectFactory.clone(e));
		else
			setWorkingCopy(e);
		propertiesP.readValues(dataModel, getWorkingCopy());
		indexListValueP.readValues(dataModel, getWorkingCopy());
		indexListMappingP.readValues(dataModel, getWorkingCopy());
		// Subset lists cannot be mapped, so tab 2 is disabled for them; reading a plain list
		// enables it again.
		boolean canMap = !getWorkingCopy().isSubSet();
		tabbedPane.setEnabledAt(2, canMap);
	}

	@Override
	public boolean storeValues() {
		DataModel dataModel = model.getParent();
		// Validation on the data model is switched off while the panels write and the model is
		// changed; the finally block restores the earlier setting even when a veto is thrown.
		boolean wasAdjusting = dataModel.isValidationEnabled();
		dataModel.setValidationEnabled(false);
		try {
			propertiesP.storeValues(model.getParent(), getWorkingCopy());
			indexListValueP.storeValues(model.getParent(), getWorkingCopy());
			indexListMappingP.storeValues(model.getParent(), getWorkingCopy());
			// Creating adds the working copy itself; editing passes both the original and the
			// edited working copy to update.
			if (getMode().equals(Mode.CREATE))
				model.add(getWorkingCopy());
			else
				model.update(getOriginal(), getWorkingCopy());
			return true;
		} catch (PropertyVetoException e) {
			// A veto from any panel or from the model is reported as a name already in use, and
			// storing returns false.
			Resources.log("Index list change vetoed", e);
			EcolegoDialogs.showNameInUseDialog(this);
			return false;
		} finally {
			dataModel.setValidationEnabled(wasAdjusting);
		}
	}

	@Override
	public void disconnect() {
		super.disconnect();
		propertiesP.release();
		indexListValueP.release();
		// Silent, so emptying the combo in release changes no mapping.
		indexListMappingP.silent = true;
		indexListMappingP.release();
		// Cleared last; storeValues cannot run after disconnect because it needs model.
		model = null;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Registered only for the properties panel's validity events, so each event is re-fired as
		// this editor's validity with the same old and new values.
		firePropertyChange("validity", evt.getOldValue(), evt.getNewValue());
	}

	/**
	 * Demo entry point: builds a data model with a four-index list, four compartments, three
	 * transfers and six materials, then opens the editor on that list.
	 */
	public static void main(String[] args) {
		EcolegoDefaults.install();
		IndexListEditor editor = new IndexListEditor();
		DataModel dataModel = new DataModel();
		EcolegoIndexList list = dataModel.getFactory().createIndexList();
		list.add(new DefaultIndex("Hej"));
		list.add(new DefaultIndex("På"));
		list.add(new DefaultIndex("Dig"));
		list.add(new DefaultIndex("Du"));
		dataModel.getBlockModel().add(dataModel.getFactory().createCompartment("A"));
		dataModel.getBlockModel().add(dataModel.getFactory().createCompartment("B"));
		dataModel.getBlockModel().add(dataModel.getFactory().createCompartment("C"));
		dataModel.getBlockModel().add(dataModel.getFactory().createCompartment("D"));
		dataModel.getBlockModel().add(dataModel.getFactory().createTransfer());
		dataModel.getBlockModel().add(dataModel.getFactory().createTransfer());
		dataModel.getBlockModel().add(dataModel.getFactory().createTransfer());
		dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial());
		dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial());
		dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial());
		dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial());
		dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial());
		dataModel.getMaterialModel().add(dataModel.getFactory().createMaterial());
		editor.readValues(dataModel, list);
		editor.setVisible(true);
	}
}
