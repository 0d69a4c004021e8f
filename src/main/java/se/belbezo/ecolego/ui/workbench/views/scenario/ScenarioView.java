/*
 * Shows the project's scenarios in a table built on AbstractTableView with a ScenarioBeanModel,
 * and installs per-type renderers and editors for the settings columns. createActions registers
 * the select-objects action. The popup menu factory and validateActions both look that action up
 * by key in the action map, so it has to be registered before either of them runs. The action
 * opens a dialog for choosing which data objects are scenario dependent; the dialog is built once
 * and reused.
 */
package se.belbezo.ecolego.ui.workbench.views.scenario;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

import org.jdesktop.swingx.table.TableColumnExt;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.ScenarioModel;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.AbstractTableView;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

public class ScenarioView extends AbstractTableView<Scenario> {
	public static final String ACTION_SELECT_OBJECTS = "select-objects";
	public static String TITLE = Labels.SCENARIOS;
	public static String ID = "Scenarios";

	public ScenarioView() {
		super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/ScenarioView16.png"),
				new ScenarioBeanModel());

		// Passes null as the previous project and the currently selected project as the new one,
		// so the view starts on whatever project is selected when it is built.
		notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());
	}

	@Override
	protected IPopupMenuFactory createPopupMenuFactory() {
		return new ScenarioViewPopupMenuFactory();
	}

	/*
	 * Popup menu factory for this view
	 */
	private class ScenarioViewPopupMenuFactory extends TableViewPopupMenuFactory {
		@SuppressWarnings("unused")
		private ScenarioViewPopupMenuFactory() {}

		@Override
		public JPopupMenu createMenuImpl(Object event) {
			JPopupMenu menu = super.createMenuImpl(event);
			menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_SELECT_OBJECTS)));
			return menu;
		}
	}

	@Override
	public JComponent createContent() {
		JComponent content = super.createContent();
		// JTable picks these renderers by column class, so they apply to any column whose class is
		// one of these settings types.
		table.setDefaultRenderer(SimulationSettings.class, new SimulationSettingsTableRenderer());
		table.setDefaultRenderer(ProbabilisticSettings.class, new ProbabilisticSettingsTableRenderer());
		table.setDefaultRenderer(SensitivityAnalysisSettings.class, new SensitivityAnalysisSettingsTableRenderer());

		table.setDefaultEditor(SimulationSettings.class, new SimulationSettingsTableEditor());
		table.setDefaultEditor(ProbabilisticSettings.class, new ProbabilisticSettingsTableEditor());
		table.setDefaultEditor(SensitivityAnalysisSettings.class, new SensitivityAnalysisSettingsTableEditor());
		// Simulation type cells get a combo box instead of a settings dialog.
		table.setDefaultEditor(SimulationSettings.SimulationType.class, new SimulationTypeCellEditor());

		table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			public void columnSelectionChanged(ListSelectionEvent arg0) {}

			public void columnRemoved(TableColumnModelEvent arg0) {}

			public void columnMoved(TableColumnModelEvent arg0) {}

			public void columnMarginChanged(ChangeEvent arg0) {}

			// The new column's view index comes from getToIndex. The identifier is compared by
			// reference against the model's constants. Matching columns are made non-resizable,
			// and their maximum width is capped at their preferred width so they keep their
			// initial size.
			public void columnAdded(TableColumnModelEvent arg0) {
				int index = arg0.getToIndex();
				TableColumnExt col = (TableColumnExt) table.getColumnModel().getColumn(index);
				if (col.getIdentifier() == ScenarioBeanModel.NAME_ENABLED || col.getIdentifier() == ScenarioBeanModel.NAME_SS || col.getIdentifier() == ScenarioBeanModel.NAME_PS || col.getIdentifier() == ScenarioBeanModel.NAME_SA) {
					col.setResizable(false);
					col.setMaxWidth(col.getPreferredWidth());
				}
			}
		});

		return content;
	}

	@Override
	public int getInitSide() {
		return 4;
	}

	@Override
	public void createActions() {
		super.createActions();

		getActionMap().put(ACTION_SELECT_OBJECTS, new SelectObjectsAction());
	}

	public ScenarioModel getModel(EcolegoProject project) {
		return project.getDataModel().getScenarioModel();
	}

	public JComponent getViewComponent() {
		return table;
	}

	@Override
	public Action getTargetCreateAction() {
		return ActionRepository.get("create-scenario");
	}

	@Override
	public void validateActions() {
		super.validateActions();
		// With zero rows there are no scenarios, so the select-objects action is disabled.
		boolean dataAvailable = (table.getRowCount() > 0);
		getActionMap().get(ACTION_SELECT_OBJECTS).setEnabled(dataAvailable);
	}

	/*
	 * Action that opens the dialog for selecting scenario dependent objects
	 */
	public class SelectObjectsAction extends AbstractAction {
		/**
		 * Built lazily on the first invocation and then reused; each showDialog call rereads the
		 * data model passed in.
		 */
		private SelectScenarioDependentSettingsDialog dialog;

		public SelectObjectsAction() {
			super(EcolegoLabels.dottify(Labels.SELECT));

		}

		public void actionPerformed(ActionEvent e) {
			if (dialog == null) {
				dialog = new SelectScenarioDependentSettingsDialog();
			}
			dialog.showDialog(Util.getDataModel());
		}
	}
}
