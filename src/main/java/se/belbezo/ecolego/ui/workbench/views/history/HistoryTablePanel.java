package se.belbezo.ecolego.ui.workbench.views.history;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.model.ChangeTracker;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.ViewTableModel;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.MultiLineTableRenderer;

/**
 * Table of the selected project's edits, sorted by date. It follows the project's "data-changing"
 * flag.
 */
public class HistoryTablePanel extends JPanel {

	public static String TITLE = "History";
	public static String ID = "History";

	private HistoryBeanModel beanModel;
	private ViewTableModel<ChangeTracker.Edit> tableModel;

	private JXTable table;
	private boolean selectionChanging;
	private MassiveDataChangeHandler massiveDataChangeHandler;

	public boolean isSelectionChanging() {
		return selectionChanging;
	}

	public void setSelectionChanging(boolean selectionChanging) {
		this.selectionChanging = selectionChanging;
	}

	/**
	 * Create HistoryTablePanel.
	 */
	public HistoryTablePanel() {
		createActions();
		createContent();
	}

	/**
	 * Receive notification that project changed.
	 * 
	 * @param oldProject
	 *            old project.
	 * @param newProject
	 *            new project.
	 */
	public void notifyProjectChanged(EcolegoProject oldProject, EcolegoProject newProject) {

		// A repeated notification for the same project is ignored, so the handler is never
		// registered twice.
		if (oldProject != newProject) {
			if (oldProject != null) {
				// Detach from the old project first, so that project's bulk-change events no
				// longer reach this table.
				oldProject.removePropertyChangeListener("data-changing",
						massiveDataChangeHandler);
			}
			if (newProject != null) {
				// Created once and reused, so the removal on the next switch finds the same
				// instance that was added.
				if (massiveDataChangeHandler == null) {
					massiveDataChangeHandler = new MassiveDataChangeHandler();
				}
				newProject.addPropertyChangeListener("data-changing", massiveDataChangeHandler);

				tableModel.setBeans(newProject.getChangeTracker().getEdits());
			} else {
				// With no project, the table is emptied.
				tableModel.setBeans(null);
			}

			validateActions();
		}
	}

	/**
	 * Create actions.
	 */
	protected void createActions() {
	}

	/**
	 * Create content.
	 */
	public void createContent() {
		setLayout(new BorderLayout());

		beanModel = new HistoryBeanModel();
		tableModel = new ViewTableModel<ChangeTracker.Edit>(beanModel);
		table = ComponentFactory.createTable(tableModel);

		// Initial sort is by the DATE column, oldest first.
		table.setSortOrder(HistoryBeanModel.DATE, SortOrder.ASCENDING);
		table.setDefaultRenderer(SourceValidationMessage.class, new MultiLineTableRenderer());

		// Listen for selection changes.
		SelectedObjectsHandler selectedObjectsHandler = new SelectedObjectsHandler();
		// One handler serves both directions: workbench selection changes and table row selection.
		EcolegoWorkbench.getSelectionManager().addPropertyChangeListener(selectedObjectsHandler);
		table.getSelectionModel().addListSelectionListener(selectedObjectsHandler);

		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		add(ComponentFactory.createScrollPane(table));

	}

	/**
	 * Helper method to validate contextual action.
	 */
	private void validateActions() {
	}

	/**
	 * Set selected objects.
	 * 
	 * @param dataObjects
	 *            objects to select.
	 */
	public void setSelectedObjects(List<IDataObject> dataObjects) {
	}

	/**
	 * Class that listens to selection changes.
	 */
	protected class SelectedObjectsHandler implements PropertyChangeListener, ListSelectionListener {

		/**
		 * Called if changes to the table.
		 * 
		 * @param e
		 *            event.
		 */
		public void valueChanged(ListSelectionEvent e) {
		}

		/**
		 * Receive notification that something is selected in the workspace.
		 * 
		 * @param event
		 *            event.
		 */
		public void propertyChange(PropertyChangeEvent event) {
		}
	}

	/**
	 * A property change listener for handling property value change for the
	 * project. Passes the data changing state on to the table model.
	 */
	private class MassiveDataChangeHandler implements PropertyChangeListener {

		/**
		 * This method gets called when a property changes.
		 * 
		 * @param evt
		 *            A PropertyChangeEvent object describing the event source
		 *            and the property that has changed.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			// The event's new value must be a non-null Boolean; unboxing null throws.
			boolean dataChanging = (Boolean) evt.getNewValue();
			tableModel.setDataChanging(dataChanging);
		}
	}
}
