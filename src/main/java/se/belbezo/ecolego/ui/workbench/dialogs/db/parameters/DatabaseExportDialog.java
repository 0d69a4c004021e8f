/*
 * A reusable Swing dialog picks model parameters, matches each one to an instance in the current
 * database project, and exports them with their index lists and entries. One DatabaseExportModel,
 * built in createComponents, is shared by the parameter, match, setting and compare panels, and
 * the OK button follows its "ok-to-export" state. Adding parameters to the export side runs a
 * background worker that matches each reference and feeds the results into the model on the event
 * thread. Confirming runs a second worker that writes index lists, then instances and tags, then
 * entries. The base confirm is called only when that export finished without an exception.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ISelectionController;
import se.belbezo.facilialib.gui.component.SelectPanel;
import se.belbezo.facilialib.gui.component.TogglePanel;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabasePropertyValue;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.view.imports.DatabaseMatchResult;

public class DatabaseExportDialog extends AbstractDialog {

	public static final String TITLE = EcolegoMessages.getString("DatabaseExportDialog.Title");
	/**
	 * Created lazily by show() and then reused, so any state left from an earlier showing has to
	 * be reset by readValues.
	 */
	private static DatabaseExportDialog instance;

	private ModelParameterPanel modelP;
	private ISelectionController modelController;

	private DatabaseExportPanel matchP;
	private ISelectionController matchController;
	private DatabaseExportSettingPanel settingP;
	private DatabaseExportModel exportModel;

	private SelectPanel selectP;
	private DatabaseModelComparePanel valuesP;

	public DatabaseExportDialog() {
		// Dialog
		getDialog().setTitle(TITLE);
		// The dialog keeps a 64-pixel margin within the screen and is capped at 1024x768. For
		// example, 1920x1080 becomes 1856x1016, which is then capped to 1024x768, while a 1024x768
		// screen gives 960x704.
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		size.width -= 64;
		size.height -= 64;
		if (size.width > 1024) {
			size.width = 1024;
		}
		if (size.height > 768) {
			size.height = 768;
		}
		getDialog().setSize(size);
		getDialog().setLocationRelativeTo(Workbench.getFrame());
		setOkLabel(EcolegoLabels.EXPORT);
	}

	/**
	 * exportModel is null until createComponents has run, so this must not be called before the
	 * components exist.
	 */
	public void setDatabaseModel(IDatabaseModel databaseModel) {
		this.exportModel.setDatabaseModel(databaseModel);
	}

	/**
	 * Reads valuesP, selectP and settingP, so it depends on createComponents having built them
	 * first. The data comparison section starts collapsed.
	 */
	protected JComponent createView() {
		TogglePanel toggleP = new TogglePanel();
		toggleP.setToggleText(EcolegoLabels.TOGGLE);
		toggleP.setTitle(EcolegoLabels.DATA);
		toggleP.setContentPane(valuesP.getView());
		toggleP.setCollapsed(true);
		JPanel topP = ComponentFactory.createPanel(new BorderLayout());
		topP.add(selectP, BorderLayout.CENTER);
		topP.add(settingP.getView(), BorderLayout.EAST);
		topP.add(toggleP.getView(), BorderLayout.SOUTH);
		return topP;
	}

	protected void createComponents() {
		// The selection model of this export model is handed to modelP, so both sides of the
		// select panel work on the same selection.
		exportModel = new DatabaseExportModel(DefaultDatabaseModel.getModel());
		modelP = new ModelParameterPanel(exportModel.getSelectionModel());
		modelController = new ModelParameterController();
		matchP = new DatabaseExportPanel(exportModel);
		matchController = new ExportParameterController();
		// Two listeners set the OK state: this one from matchP.isOkToExport, the one below from
		// exportModel.isOkToExport. Whichever event fires last decides.
		matchP.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				setOkEnabled(matchP.isOkToExport());
			}
		});
		this.selectP = new SelectPanel(modelP.getView(), modelController, matchP.getView(), matchController);
		selectP.setDefaultDividerLocation(0.3);
		settingP = new DatabaseExportSettingPanel(exportModel);
		exportModel.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Only this property name changes the OK state; other model events are ignored
				// here.
				if ("ok-to-export".equals(evt.getPropertyName())) {
					setOkEnabled(exportModel.isOkToExport());
				}
			}
		});
		valuesP = new DatabaseModelComparePanel();
		// Sets the initial OK state, because no event has fired yet.
		setOkEnabled(exportModel.isOkToExport());
	}

	public static void show() {
		if (instance == null) {
			instance = new DatabaseExportDialog();
		}
		instance.readValues();
		instance.showDialog();
	}

	/**
	 * Resets the reused dialog before each showing. The title is formatted with the current
	 * project name, modelP is rebound to the model's selection model, earlier matches are cleared,
	 * and the compare panel is pointed at the export model's database model.
	 */
	private void readValues() {
		String database = DefaultDatabaseModel.getModel().getCurrentProject().getName();
		getDialog().setTitle(String.format(EcolegoMessages.getString("DatabaseExportDialog.DatabaseTitle"), database));
		modelP.setProject(Util.getProject(), null, false);
		modelP.setSelectionModel(exportModel.getSelectionModel());
		exportModel.clear();
		settingP.init();

		valuesP.setDatabaseModel(exportModel.getDatabaseModel());
		valuesP.setSelectionModel(exportModel.getSelectionModel());
	}

	@Override
	public void confirm() {
		try {
			// super.confirm is not called here. The export worker calls it from done once the
			// export has succeeded. A failure while starting the progress dialog is only printed.
			ProgressDialog.execute(EcolegoMessages.getString("DatabaseExportDialog.ExportProgressMessage"), new ExportParameterWorker());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left-hand controller of the select panel, passing each operation to modelP with the varargs
	 * wrapped in a list.
	 */
	private class ModelParameterController implements ISelectionController<InventoryReference> {
		public void addObjects(InventoryReference... objects) {
			modelP.addParameters(Arrays.asList(objects));
		}

		public InventoryReference[] getSelectedObjects() {
			return modelP.getSelectedParameters();
		}

		public void removeObjects(InventoryReference... objects) {
			modelP.removeParameters(Arrays.asList(objects));
		}

		public void setObjects(InventoryReference... objects) {
			modelP.setParameters(Arrays.asList(objects));
		}

		public InventoryReference[] getObjects() {
			return modelP.getParameters();
		}

		public boolean hasSelectedObjects() {
			return modelP.hasSelectedParameters();
		}

		public boolean hasObjects() {
			return modelP.hasParameters();
		}
	}

	/**
	 * Right-hand controller. Removals and queries go to exportModel, while setObjects does
	 * nothing.
	 */
	private class ExportParameterController implements ISelectionController<InventoryReference> {
		public InventoryReference[] getSelectedObjects() {
			return matchP.getSelectedParameters();
		}

		public void addObjects(InventoryReference... objects) {
			MatchInstanceWorker worker = new MatchInstanceWorker(objects);
			// The references are not added directly; they reach the model only as matches
			// published by the worker.
			new ProgressDialog(getDialog(), EcolegoMessages.getString("DatabaseExportDialog.MatchingInstancesProgressMessage"), worker);
		}

		public void removeObjects(InventoryReference... objects) {
			exportModel.removeParameters(objects);
		}

		public void setObjects(InventoryReference... objects) {
			// NOP
		}

		public InventoryReference[] getObjects() {
			return exportModel.getParameters();
		}

		public boolean hasSelectedObjects() {
			return matchP.hasSelectedParameters();
		}

		public boolean hasObjects() {
			return exportModel.hasParameters();
		}
	}

	/**
	 * doInBackground matches each reference off the event thread and publishes the results.
	 * process receives them in batches on the event thread and adds them to the model. An empty
	 * array publishes nothing.
	 */
	private class MatchInstanceWorker extends ReportingSwingWorker<Void, DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance>> {

		private final InventoryReference[] ecoParams;

		public MatchInstanceWorker(InventoryReference[] ecoParams) {
			this.ecoParams = ecoParams;
		}

		@Override
		protected Void doInBackground() throws Exception {

			for (InventoryReference ref : ecoParams) {
				DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance> match = exportModel.match(ref);
				publish(match);
			}

			return null;
		}

		@Override
		public void process(List<DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance>> infos) {
			for (DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance> info : infos) {
				exportModel.addMatch(info);
			}
		}
	}

	private class ExportParameterWorker extends ReportingSwingWorker<Map<InventoryReference, DatabaseInstance>, Void> {

		private Exception exception;

		public ExportParameterWorker() {
			// NOP
		}

		public Exception getException() {
			return exception;
		}

		protected Map<InventoryReference, DatabaseInstance> doInBackground() throws Exception {
			Map<InventoryReference, DatabaseInstance> exported = new HashMap<InventoryReference, DatabaseInstance>();
			// Export index lists
			IDatabaseModel databaseModel = exportModel.getDatabaseModel();
			// The matcher's sources are the parameters chosen for export.
			Set<InventoryReference> entries = exportModel.getMatcher().getSources();
			// The set removes duplicate lists by equals, so a list used by several entries is
			// exported once.
			Set<EcolegoIndexList> lists = new HashSet<EcolegoIndexList>();
			for (InventoryReference inventoryReference : entries) {
				EntryDataObject<?> edo = (EntryDataObject<?>) inventoryReference.getInventory();
				for (EcolegoIndexList list : edo.getIndexLists()) {
					lists.add(list);
				}
			}
			// One counter spans both loops. For example, three entries that share two distinct
			// lists give n = 5: the lists report steps 0 and 1, and the entries report steps 2 to
			// 4.
			int n = entries.size() + lists.size();
			int i = 0;
			for (EcolegoIndexList list : lists) {
				// All index lists are written before any instance or entry.
				EcolegoDatabaseUtil.exportIndexList(databaseModel, list, false);
				getProgressSupport().notifyProgress(i++, n, list.getName());
			}
			// Export instance entries
			for (InventoryReference inventoryReference : entries) {

				DatabaseInstance target = exportModel.getMatcher().getTarget(inventoryReference);
				// An id of -1 means the instance is not yet stored in the database
				boolean instanceExists = (target.getId() != -1);
				if (!instanceExists) {
					// Replace unstored tags with existing or newly created ones
					List<DatabaseTag> tags = target.getTags();
					// Unstored tags are replaced in place by index. For example, with tags [a(id
					// 5), b(id -1)], b is looked up by name, created if it is absent, and then
					// swapped in. The list passed to createInstance is read again through
					// target.getTags().
					for (int t = 0; t < tags.size(); t++) {
						DatabaseTag tag = tags.get(t);
						if (tag.getId() == -1) {
							String tagName = tag.getName();
							tag = databaseModel.getTag(tagName);
							if (tag == null) {
								tag = databaseModel.createTag(tagName);
							}
							tags.set(t, tag);
						}
					}
					// Export instance itself
					target = databaseModel.createInstance(target.getDefinition(), target.getGuid(), target.getTags(), target.getOwner());
					// Export the instance properties
					List<DatabasePropertyValue> propertyValues = EcolegoDatabaseUtil.getInstanceProperties(databaseModel, inventoryReference.getInventory());
					databaseModel.setPropertyValues(target, propertyValues);
				}
				getProgressSupport().notifyProgress(i++, n, target.getDefinition().getName());
				// instanceExists tells the utility whether the target was already in the database
				// before this export.
				EcolegoDatabaseUtil.exportEntries(databaseModel, inventoryReference, target, instanceExists);
				exported.put(inventoryReference, target);
			}
			return exported;
		}

		/**
		 * Runs on the event thread. get() rethrows any failure from doInBackground, which skips
		 * the GUID assignment and the base confirm and stores the exception instead.
		 */
		public void done() {
			try {
				Map<InventoryReference, DatabaseInstance> exported = get();
				// Boolean.TRUE.equals treats a null property value as false, so GUIDs are assigned
				// only when the property is explicitly true.
				if (Boolean.TRUE.equals(exportModel.getPropertyModel().acceptProperty(EcolegoDatabaseUtil.PROPERTY_EXPORT_GUID))) {
					for (InventoryReference ref : exported.keySet()) {
						EcolegoDatabaseUtil.assignDBGUID(exported.get(ref), ref);
					}
				}
				// Calls the base class's confirm rather than the override above, which would start
				// another export.
				DatabaseExportDialog.super.confirm();
			} catch (Exception e) {
				exception = e;
				e.printStackTrace();
			}
		}
	}
}
