/*
 * Shows database instances beside the values of the selected instance and imports entries from an
 * instance into one parameter. readValues binds the panel to a parameter: it listens to the
 * parameter's "name" and "index-lists" properties, points both sub-panels at the default database
 * model and updates the import action. Import is enabled only when an instance is selected, a
 * parameter is bound and the instance definition has matching index lists. A run of the import
 * fires an "import" event to listeners added to this panel. release detaches the listeners and
 * unbinds the parameter. createView, readValues and release use the sub-panels built in
 * createComponents.
 */
package se.belbezo.ecolego.ui.workbench.editors.parameters;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.EcolegoDatabaseInstancePanel;
import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.EcolegoDatabaseValuesPanel;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.view.values.DatabaseValuesPanel;

/**
 * The panel used for QuickSearch.
 */
public class DatabaseQuickSearchPanel extends AbstractPanel {
	/**
	 * ACTION_IMPORT is a key in the action map, while PROPERTY_IMPORT is the event name fired
	 * through support; both are "import".
	 */
	private static final String ACTION_IMPORT = "import";
	private static final String PROPERTY_IMPORT = "import";

	/**
	 * Defines the possible ways to prioritize parameter values when doing a
	 * QuickSearch on several {@link DatabaseInstance}s.
	 */
	enum EMatchPriority {
		NAME(EcolegoLabels.NAME),
		INDICES(EcolegoLabels.INDICES), INSERT_DATE(EcolegoLabels.INSERT_DATE),
		USABILITY(EcolegoLabels.USABILITY),
		HAS_VALUE(EcolegoMessages.getString("DatabaseQuickSearchPanel.HasValuePriority")),
		HAS_PDF(EcolegoMessages.getString("DatabaseQuickSearchPanel.HasPdfPriority"));

		/**
		 * Display label returned by toString, so lists show the label instead of the constant
		 * name.
		 */
		private String name;

		EMatchPriority(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private EntryDataObject<?> parameter;

	/**
	 * Keeps the instance panel's text equal to the bound parameter's name while it changes.
	 */
	private final PropertyChangeListener nameHandler = new PropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent evt) {
			instanceP.setText(evt.getNewValue().toString());
		}
	};
	private final PropertyChangeListener indexListHandler = new PropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent evt) {
			setIndexLists((EcolegoIndexList[]) evt.getNewValue());
		}
	};
	/**
	 * Listeners added through addPropertyChangeListener below are registered here, and this
	 * support fires the "import" event with this panel as source.
	 */
	private final PropertyChangeSupport support = new PropertyChangeSupport(
			this);
	private EcolegoDatabaseInstancePanel instanceP;
	private DatabaseValuesPanel valueP;

	/*
	 * 
	 * @see
	 * java.beans.PropertyChangeSupport#addPropertyChangeListener(java.beans
	 * .PropertyChangeListener )
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	/*
	 * 
	 * @see
	 * java.beans.PropertyChangeSupport#removePropertyChangeListener(java
	 * .beans .PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	/*
	 * 
	 * @see se.belbezo.facilialib.gui.component.AbstractPanel#createActions()
	 */
	@Override
	protected void createActions() {
		getActionMap().put(ACTION_IMPORT, new ImportAction());
	}

	/*
	 * 
	 * @see se.belbezo.facilialib.gui.component.AbstractPanel#createView()
	 */
	@Override
	protected JPanel createView() {
		// The instance list is on the left and the values panel on the right.
		JSplitPane pane = ComponentFactory.createSplitPane(
				JSplitPane.HORIZONTAL_SPLIT, instanceP.getView(), valueP
				.getView());
		pane.setBorder(BorderFactory.createEmptyBorder());

		// A single growing cell that the split pane fills in both directions.
		FormLayout layout = new FormLayout("0dlu:grow", "0dlu:grow");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();
		builder.add(pane, cc.xy(1, 1, "f,f"));
		builder.setDefaultDialogBorder();
		return builder.getPanel();
	}

	/**
	 * Instance panel for quick search: its tool bar sits on the east side and holds only the
	 * import button, and editing an instance does nothing.
	 */
	private class QuickSearchInstancesPanel extends
	EcolegoDatabaseInstancePanel {

		public QuickSearchInstancesPanel(IDatabaseModel databaseModel) {
			super(databaseModel);
		}

		/** Places the tool bar on the east side. */
		protected int getToolBarLocation() {
			return SwingConstants.EAST;
		}

		/** Editing instances is not supported here. */
		@Override
		protected void editInstance() {
		}

		/** Creates a tool bar holding only the import button. */
		@Override
		protected JToolBar createToolBar() {
			JToolBar toolBar = ComponentFactory.createToolBar();
			toolBar
			.add(ComponentFactory
					.createToolBarButton(
							DatabaseQuickSearchPanel.this.getActionMap().get(
									ACTION_IMPORT), EcolegoMessages.getString("DatabaseQuickSearchPanel.ImportValuesButton")));
			return toolBar;
		}

	}

	/*
	 * 
	 * @see se.belbezo.facilialib.gui.component.AbstractPanel#createComponents()
	 */
	@Override
	protected void createComponents() {
		// Both sub-panels start without a database model; readValues and release set the default
		// model.
		instanceP = new QuickSearchInstancesPanel(null);
		valueP = new EcolegoDatabaseValuesPanel(null);
		instanceP.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				// Each change in the instance panel refreshes whether import is enabled and shows
				// the first instance of the workbench "selected-instances" selection in the values
				// panel. An empty selection leaves the values panel as it was.
				checkActions();
				// the values panel shows the selected instance, as the database Values view does
				List<DatabaseInstance> instances = (List) Workbench.getSelectionManager().getSelection("selected-instances");
				if (!CollectionUtil.isEmpty(instances)) {
					valueP.setSelectedInstance(instances.get(0));
				}
			}
		});
	}

	/** Decides if the import button should be enabled. */
	private void checkActions() {

		DatabaseInstance instance = instanceP.getSelectedInstance();
		// The index-list check runs only when both an instance and a parameter are present.
		boolean canImport = instance != null && parameter != null;
		if (canImport) {
			canImport &= EcolegoDatabaseUtil.hasMatchingIndexLists(parameter,
					instance.getDefinition());
		}
		getActionMap().get(ACTION_IMPORT).setEnabled(canImport);
	}

	public void readValues(DataModel dataModel, EntryDataObject<?> parameter) {
		// Detaches the listeners from any previously bound parameter, so a replaced parameter no
		// longer updates this panel.
		release();
		this.parameter = parameter;

		if (parameter != null) {
			this.parameter.addPropertyChangeListener("name", nameHandler);
			this.parameter.addPropertyChangeListener("index-lists",
					indexListHandler);
			valueP.setDatabaseModel(DefaultDatabaseModel.getModel());
			instanceP.setDatabaseModel(DefaultDatabaseModel.getModel());
			setIndexLists(parameter.getIndexLists());
			instanceP.setText(parameter.getName());
			instanceP.setType(DataObjectFactory.getTypeName(parameter));
			checkActions();
		} else {
			release();
		}

	}

	@Override
	public void release() {
		if (parameter != null) {
			parameter.removePropertyChangeListener("name", nameHandler);
			parameter
			.removePropertyChangeListener("index-lists", indexListHandler);
		}
		// Even without a parameter both panels are reset to the default model, and checkActions
		// then disables import because parameter is null.
		valueP.setDatabaseModel(DefaultDatabaseModel.getModel());
		instanceP.setDatabaseModel(DefaultDatabaseModel.getModel());
		parameter = null;
		checkActions();
	}

	public void setIndexLists(EcolegoIndexList ... lists) {
	}

	/** The import Action. */
	private class ImportAction extends AbstractAction {
		public ImportAction() {
			ActionRepository.decorate(this, "QuickImportAction");
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			// Runs only while checkActions has enabled the action, so an instance and a parameter
			// are present. Entries come from the selected instance into the bound parameter
			// through the default database model, and the false-to-true "import" event lets
			// listeners react afterwards.
			DatabaseInstance instance = instanceP.getSelectedInstance();
			EcolegoDatabaseUtil.importEntries(DefaultDatabaseModel.getModel(), parameter, null, instance);
			support.firePropertyChange(PROPERTY_IMPORT, false, true);
		}
	}

}
