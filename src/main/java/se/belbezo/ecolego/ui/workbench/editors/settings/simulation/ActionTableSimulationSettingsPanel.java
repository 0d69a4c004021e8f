/*
 * Edits the simulation's action table as a two-column table in which each row pairs a trigger with
 * a script name. readValues copies each registered action from the data model's ActionTable into a
 * listenable list of ActionEntry beans shown in the JXTable, then installs combo-box editors and a
 * trigger sorter. The toolbar actions add or remove entries in that list, and storeValues clears
 * the ActionTable and registers one run-script action per entry. readValues must run before the
 * create and delete actions or storeValues, since they use the list and script model it sets.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.simulation;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.model.Action;
import se.belbezo.ecolego.domain.model.ActionTable;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EActionTrigger;
import se.belbezo.ecolego.domain.model.RunScriptAction;
import se.belbezo.ecolego.domain.model.ScriptInfo;
import se.belbezo.ecolego.domain.model.ScriptModel;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.ui.workbench.views.ViewTableModel;
import se.belbezo.facilialib.collections.DefaultListenableList;
import se.belbezo.facilialib.collections.IListenableList;
import se.belbezo.facilialib.domain.common.PropertyObject;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.component.table.PropertyObjectBeanModel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.PropertyInfo;

public class ActionTableSimulationSettingsPanel extends AbstractPanel {
	/**
	 * Keys into the panel's action map: createActions registers them, and createToolBar and
	 * validateActions look them up.
	 */
	private static final Object	ACTION_CREATE	= "create";
	private static final Object	ACTION_DELETE	= "delete";

	/**
	 * Working copy of the action rows, used both as the table model's beans and as the target of
	 * create and delete; null until readValues runs and again after release.
	 */
	private IListenableList<ActionEntry> actions;
	private BeanTableModelAdapter<ActionEntry> tableModel;
	private JXTable table;
	/**
	 * Scripts the user can choose from; it supplies the editor's choices, the default script of a
	 * new row and the rule for enabling create.
	 */
	private ScriptModel scriptModel;

	@Override
	protected JComponent createView() {
		FormLayout layout = new FormLayout("0dlu:grow", "0dlu:grow");

		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();

		builder.add(ComponentFactory.createScrollPane(table), cc.xy(1, 1, "f,f"));

		builder.setDefaultDialogBorder();

		return builder.getPanel();
	}

	@Override
	protected void createComponents() {
		// Column order follows this array, so trigger is column 0 (the column the sorter uses) and
		// script name is column 1; every cell is editable.
		PropertyObjectBeanModel<ActionEntry> beanModel = new PropertyObjectBeanModel<ActionEntry>(new PropertyInfo[] { ActionEntry.PROPERTY_TRIGGER, ActionEntry.PROPERTY_SCRIPT_NAME }) {
			@Override
			public boolean isEditable(int attributeNumber, ActionEntry entry) {
				return true;
			}
		};

		tableModel = new ViewTableModel<ActionEntry>(beanModel);
		table = ComponentFactory.createTable(tableModel);
		
		GUIUtil.bindToActionValidator(table, this);
	}

	protected JToolBar createToolBar() {
		JToolBar toolBar = ComponentFactory.createToolBar();
		toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_CREATE)));
		toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_DELETE)));
		return toolBar;
	}

	@Override
	protected void createActions() {
		getActionMap().put(ACTION_CREATE, new CreateAction());
		getActionMap().put(ACTION_DELETE, new DeleteAction());
	}

	@Override
	public void release() {
		scriptModel = null;
		actions = null;
		super.release();
	}

	public void validateActions() {
		// Creation needs at least one script because CreateAction takes the first script's name.
		boolean canAdd = !CollectionUtil.isEmpty(scriptModel);
		boolean canDelete = !table.getSelectionModel().isSelectionEmpty();

		getActionMap().get(ACTION_CREATE).setEnabled(canAdd);
		getActionMap().get(ACTION_DELETE).setEnabled(canDelete);
	}

	public void readValues(SimulationSettings settings) {
		DataModel dataModel = DataModel.getDataModel(settings);
		scriptModel = dataModel.getScriptModel();
		actions = new DefaultListenableList<ActionEntry>();

		ActionTable actionTable = dataModel.getActionTable();

		// Rows are built trigger by trigger, keeping each trigger's actions in their returned
		// order; each action is cast to RunScriptAction, so any other action type throws
		// ClassCastException here.
		for (EActionTrigger trigger : actionTable.getTriggers()) {
			for (Action action : actionTable.getActions(trigger)) {
				String name = ((RunScriptAction) action).getScriptName();
				actions.add(new ActionEntry(trigger, name));
			}
		}

		tableModel.setBeans(actions);

		// Editors are chosen by column class: the trigger column gets a combo of all trigger
		// values, and the String script column gets a combo of the script names read at this call,
		// so scripts added later appear only after the next readValues.
		TableCellEditor triggerEditor = new DefaultCellEditor(ComponentFactory.createComboBox(new DefaultComboBoxModel(EActionTrigger.values())));
		table.setDefaultEditor(EActionTrigger.class, triggerEditor);

		TableCellEditor actionEditor = new DefaultCellEditor(ComponentFactory.createComboBox(scriptModel.getNames().toArray()));
		table.setDefaultEditor(String.class, actionEditor);
		
		// Sort the trigger column by the enum's declaration order
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
		Comparator<EActionTrigger> comparator = (a, b) -> {
			return Integer.compare(a.ordinal(), b.ordinal());
		};
		sorter.setComparator(0, comparator);
		table.setRowSorter(sorter);

		validateActions();
	}

	public void storeValues(SimulationSettings settings) {
		DataModel dataModel = DataModel.getDataModel(settings);
		scriptModel = dataModel.getScriptModel();
		ActionTable actionTable = dataModel.getActionTable();
		// Clearing first makes the list the whole new content: two entries give exactly two
		// registered run-script actions, and an empty list leaves the table empty.
		actionTable.clear();

		for (ActionEntry entry : actions) {
			actionTable.register(entry.getTrigger(), dataModel.getFactory().createRunScriptAction(entry.getScriptName()));
		}
	}

	private static class ActionEntry extends PropertyObject {
		public static final PropertyInfo<EActionTrigger>	PROPERTY_TRIGGER		= new PropertyInfo<EActionTrigger>("trigger", "Trigger", EActionTrigger.AFTER_SIMULATION, "");
		public static final PropertyInfo<String>			PROPERTY_SCRIPT_NAME	= new PropertyInfo<String>("scriptName", "Script", String.class, "");

		public ActionEntry(EActionTrigger trigger, String scriptName) {
			setProperty(PROPERTY_TRIGGER, trigger);
			setProperty(PROPERTY_SCRIPT_NAME, scriptName);
		}

		public String getScriptName() {
			return getProperty(PROPERTY_SCRIPT_NAME);
		}

		public EActionTrigger getTrigger() {
			return getProperty(PROPERTY_TRIGGER);
		}
	}

	private class CreateAction extends AbstractAction {
		public CreateAction() {
			ActionRepository.decorate(this, "CreateAction");
		}

		public void actionPerformed(ActionEvent e) {
			// New rows default to AFTER_SIMULATION with the first script; validateActions disables
			// this action when there is no script, so get(0) has an element.
			ActionEntry entry = new ActionEntry(EActionTrigger.AFTER_SIMULATION, scriptModel.get(0).getName());

			actions.add(entry);
		}
	}

	private class DeleteAction extends AbstractAction {
		public DeleteAction() {
			ActionRepository.decorate(this, "DeleteAction");
		}

		public void actionPerformed(ActionEvent e) {
			// Removes the list element at the selected row index; validateActions enables this
			// action only while a row is selected.
			int row = GUIUtil.getSelectedRow(table);

			actions.remove(row);
		}
	}
}
