/*
 * Lets the user choose export options and custom tags for a database export, and runs the check
 * that builds database definitions from the selected sources. The export model supplies the
 * selection, property and database models. A change in the selection re-evaluates whether the
 * create-definition action is enabled, and a tag selection is copied straight into the export
 * model. The action runs a background worker under a progress dialog, which publishes a match for
 * each relevant parameter and applies each match to the export model on the event thread.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.editors.instances.DatabaseEditTagPanel;
import se.belbezo.newdb.gui.view.imports.DatabaseMatchResult;

public class DatabaseExportSettingPanel extends AbstractExportSettingPanel {

	@SuppressWarnings("rawtypes")
	public class SelectionHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			validateActions();
		}
	}

	@SuppressWarnings("rawtypes")
	public class CustomTagHandler implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// The whole current tag selection replaces the model's custom tags on each change, not
			// just the item that was added or removed.
			Set<String> customTags = customTagsP.getSelectedItems();
			if (exportModel != null) {
				exportModel.setCustomTags(customTags);
			}
		}
	}

	private static final String CREATE_DEFINITION = "create-definition";
	private DatabaseEditTagPanel customTagsP;
	private final DatabaseExportModel exportModel;

	@SuppressWarnings("rawtypes")
	public DatabaseExportSettingPanel(DatabaseExportModel exportModel) {
		this.exportModel = exportModel;
		// The tag panel is created in createComponents with no database model and receives the
		// export model's one here.
		customTagsP.setDatabaseModel(exportModel.getDatabaseModel());
		customTagsP.addListSelectionListener(new CustomTagHandler());
		exportModel.getSelectionModel().addPropertyChangeListener(new SelectionHandler());
	}

	public void validateActions() {
		// The action is looked up by key, so createActions must have registered it first; its
		// enabled state follows canCreateDefinition on every call.
		getActionMap().get(CREATE_DEFINITION).setEnabled(exportModel.canCreateDefinition());
	}

	@Override
	protected void createActions() {
		// Registered before the superclass's own actions; validateActions and the button built in
		// createActionPanel both fetch it from the action map by this key.
		getActionMap().put(CREATE_DEFINITION, new CreateDefinitionAction());
		super.createActions();
	}

	public void init() {
		super.init(exportModel.getPropertyModel());
		customTagsP.init();
	}

	@Override
	protected JComponent createView() {
		// One growing column: the action button row, a 3dlu gap, then the option list in a row
		// that takes all spare height.
		BelbezoPanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("pref:grow", "pref,3dlu,0dlu:grow"));
		CellConstraints cc = new CellConstraints();
		builder.add(createActionPanel(), cc.xy(1, 1, "f,f"));
		builder.add(createSelectPanel(), cc.xy(1, 3, "f,f"));
		builder.setDefaultDialogBorder();
		return builder.getPanel();
	}

	private JPanel createActionPanel() {
		BelbezoPanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("pref:grow", "pref"));
		CellConstraints cc = new CellConstraints();

		builder.add(ComponentFactory.createButton(getActionMap().get(CREATE_DEFINITION)), cc.xy(1, 1, "f,f"));
		return builder.getPanel();
	}

	private JPanel createSelectPanel() {
		// Seven content rows at the odd indices 1 to 13, separated by 3dlu gaps; the checkboxes
		// are inherited fields.
		BelbezoPanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("pref:grow",
				"pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref"));
		CellConstraints cc = new CellConstraints();
		builder.add(exportGuidCB, cc.xy(1, 1, "f,f"));
		builder.add(exportIdCB, cc.xy(1, 3, "f,f"));
		builder.add(exportTypeCB, cc.xy(1, 5, "f,f"));
		builder.add(createTagsForSubSystemCB, cc.xy(1, 7, "f,f"));
		builder.add(createTagForScenarioCB, cc.xy(1, 9, "f,f"));
		builder.addLabel(EcolegoMessages.getString("DatabaseExportSettingPanel.CustomTagsLabel"), cc.xy(1, 11, "f,f"));
		builder.add(customTagsP.getView(), cc.xy(1, 13, "f,t"));

		return builder.getPanel();
	}

	@SuppressWarnings("serial")
	private class CreateDefinitionAction extends AbstractAction {
		public CreateDefinitionAction() {
			ActionRepository.decorate(this, "CreateDefinitionAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Runs the worker with the panel's dialog as owner, so progress is shown while
			// definitions are built and matched.
			ProgressDialog.execute(getDialog(), EcolegoMessages.getString("DatabaseExportSettingPanel.CreateDefinitionDialogTitle"),
					new CreateDefinitionWorker());
		}
	}

	@Override
	protected void createComponents() {
		super.createComponents();
		// Created after the inherited components, with a null database model that the constructor
		// replaces.
		customTagsP = new DatabaseEditTagPanel(null);
	}

	@SuppressWarnings("rawtypes")
	private class CreateDefinitionWorker extends ReportingSwingWorker<Void, DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance>> {

		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground() throws Exception {
			IDatabaseModel databaseModel = DefaultDatabaseModel.getModel();
			List<InventoryReference> refs = exportModel.getSelectionModel().getSelectedSources();
			// create the export definitions (the key is the name of the entry)
			Map<String, DatabaseDefinition> defs = new HashMap<String, DatabaseDefinition>();
			for (InventoryReference ref : refs) {
				EntryDataObject<?> edo = (EntryDataObject<?>) ref.getInventory();
				// Only the first reference to a given entry name produces a definition; later
				// references with the same name are skipped, so exportDefinition runs once per
				// entry.
				if (!defs.containsKey(edo.getName())) {
					DatabaseDefinition def = EcolegoDatabaseUtil.exportDefinition(databaseModel,
							edo,
							exportModel.isEnabledIndicesOnly());
					defs.put(edo.getName(), def);
				}
			}
			// check values
			for (InventoryReference ref : exportModel.getParameters()) {
				// is the parameter part of the selected definition
				if (defs.containsKey(ref.getInventory().getName())) {
					// do the index values match
					DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance> match = exportModel.match(ref);
					// publish hands the match to process on the event thread, possibly batched;
					// parameters whose entry was not selected are never matched.
					publish(match);
				}
			}
			return null;
		}

		@Override
		public void process(List<DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance>> infos) {
			for (DatabaseMatchResult.MatchItem<InventoryReference, DatabaseInstance> info : infos) {
				// Matches are applied to the export model in the order they were published.
				exportModel.updateMatch(info);
			}
		}
	}
}
