/*
 * Shows the model value of a selected parameter beside the database values of its matched
 * instance, side by side. A match selection model drives it: each property change pushes the
 * selected source and target into the two value panels. The divider then moves to show whichever
 * sides are present, and the pane is hidden when neither is.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.view.imports.MatchSelectionModel;

public class DatabaseModelComparePanel extends AbstractPanel {
	/** the panel that display the parameter values */
	private ModelValuesPanel modelValueP;
	/** the panel that holds the database values */
	private EcolegoDatabaseValuesPanel databaseValueP;
	/** the containing pane */
	private JSplitPane valuesPane;
	/** the selection model */
	private MatchSelectionModel<InventoryReference, DatabaseInstance> selectionModel;
	/** the property hander */
	private SelectedParameterHandler handler;

	public class SelectedParameterHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Both panels are updated first, even with null selections, before the layout is
			// chosen.
			databaseValueP.setSelectedInstance(selectionModel.getSelectedTarget());
			modelValueP.setParameter(selectionModel.getSelectedSource());
			boolean instance = selectionModel.getSelectedTarget() != null;
			boolean parameter = selectionModel.getSelectedSource() != null;
			if (instance && parameter) {
				valuesPane.setDividerLocation(0.5);
				valuesPane.setVisible(true);
			}
			else if (instance) {
				// A divider at the far left collapses the model values and gives the database side
				// the full width.
				valuesPane.setDividerLocation(0.0);
				valuesPane.setVisible(true);
			}
			else if (parameter){
				// A divider at the far right gives the model values the full width.
				valuesPane.setDividerLocation(1.0);
				valuesPane.setVisible(true);
			}
			else {
				valuesPane.setVisible(false);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see se.belbezo.facilialib.gui.component.AbstractPanel#createView()
	 */
	@Override
	protected JComponent createView() {
		// Model values on the left, database values on the right; relies on createComponents
		// having built both panels.
		valuesPane = ComponentFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT, modelValueP.getView(), databaseValueP.getView());
		return valuesPane;
	}

	/*
	 * (non-Javadoc)
	 * @see se.belbezo.facilialib.gui.component.AbstractPanel#createComponents()
	 */
	@Override
	protected void createComponents() {
		modelValueP = new ModelValuesPanel();
		databaseValueP = new EcolegoDatabaseValuesPanel(null);
		handler = new SelectedParameterHandler();
	}

	public void setDatabaseModel(IDatabaseModel databaseModel) {
		databaseValueP.setDatabaseModel(databaseModel);
	}

	public void setSelectionModel(MatchSelectionModel<InventoryReference, DatabaseInstance> selectionModel) {
		// The handler is detached from the previous model so only the current one drives the
		// panel; null detaches without attaching.
		if (this.selectionModel != null) {
			this.selectionModel.removePropertyChangeListener(handler);
		}
		this.selectionModel = selectionModel;
		if (this.selectionModel != null) {
			this.selectionModel.addPropertyChangeListener(handler);
		}
	}
}
