/*
 * Lets the user pick, from a tree of the model's subsystems and entry data objects, which objects
 * are scenario dependent. showDialog calls readValues, which builds the tree and preselects the
 * objects that are currently scenario dependent. confirm writes the choice back through the
 * model's factory using the data model stored by readValues, so readValues must have run with a
 * model first. release clears the tree and the stored model by reading null.
 */
package se.belbezo.ecolego.ui.workbench.views.scenario;

import java.awt.Dimension;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.presentation.model.EntryDataObjectTreeNodeFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.FilteredTreeSelectPanel;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.AbstractDialog;

public class SelectScenarioDependentSettingsDialog extends AbstractDialog {

	private FilteredTreeSelectPanel<EntryDataObject<?>> selectPanel;
	private EntryDataObjectTreeNodeFactory factory;
	private DataModel dataModel;

	public SelectScenarioDependentSettingsDialog() {
		getDialog().setTitle(EcolegoMessages.getString("SelectScenarioDependentSettingsDialog.Title"));
	}

	@Override
	public void createComponents() {
		// The filter accepts only user objects that are EntryDataObject instances.
		selectPanel = new FilteredTreeSelectPanel<EntryDataObject<?>>(new FilteredTreeSelectPanel.ITypeFilter() {
			public boolean filter(Object userObject) {
				return userObject instanceof EntryDataObject;
			}
		});
	}

	@Override
	public JPanel createView() {
		return selectPanel;
	}

	public void showDialog(DataModel model) {
		readValues(model);
		getDialog().setSize(new Dimension(400, 400));
		super.showDialog();
	}

	public void readValues(DataModel model) {
		dataModel = model;
		if (model == null) {
			factory = null;
			selectPanel.setModel(null);
		} else {
			// A fresh node factory builds the tree from the root subsystem each time values are
			// read.
			factory = new ScenarioObjectTreeNodeFactory();
			DefaultMutableTreeNode root = factory.createTreeNode(null, model.getRootSubSystem());
			selectPanel.setModel(new DefaultTreeModel(root));
			// The objects already marked scenario dependent are preselected, so confirming
			// unchanged keeps them.
			Collection<?> scenarioDeps = model.getFinder().getScenarioDependentObjects();
			selectPanel.setSelectedObjects(scenarioDeps);
		}
	}

	@Override
	public void release() {
		readValues(null);
	}

	@Override
	public void confirm() {
		try {
			// Validation is switched off for the batch of updates and is restored in finally even
			// if an update throws.
			dataModel.setValidationEnabled(false);
			List<EntryDataObject<?>> selected = selectPanel.storeValues();
			Collection<EntryDataObject<?>> all = dataModel.getFinder().getEntryDataObjects().values();
			// Visits every entry data object in the model, not only those shown in the tree. Each
			// object that allows multiple dimensions is set dependent if it was selected and
			// cleared otherwise. For example, if A and B both qualify and only A is selected, A
			// becomes dependent and B does not.
			for (EntryDataObject<?> edo : all) {
				if (DataObjectFactory.isMultipleDimensionsAllowed(edo)) {
					dataModel.getFactory().setScenarioDependent(edo, selected.contains(edo));
				}
			}
		} finally {
			dataModel.setValidationEnabled(true);
		}
		// Runs only after validation has been switched back on.
		super.confirm();
	}

	/*
	 * Private class that filters values for this tree model
	 */
	private class ScenarioObjectTreeNodeFactory extends EntryDataObjectTreeNodeFactory {
		public ScenarioObjectTreeNodeFactory() {
			super(true);
		}

		/**
		 * Subsystems are always accepted so the tree keeps its hierarchy. Entry objects must be
		 * editable, visible and allow multiple dimensions. Anything else is rejected.
		 */
		public boolean accept(Object object) {
			boolean result = false;
			if (object instanceof ISubSystem) {
				result = true;
			} else if (object instanceof EntryDataObject) {
				EntryDataObject< ? > edo = (EntryDataObject< ? >) object;
				result = edo.isEditable() && edo.isVisible() && DataObjectFactory.isMultipleDimensionsAllowed(edo);
			}
			return result;
		}

	}
}
