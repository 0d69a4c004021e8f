/*
 * Shows one parameter's values in a multi-dimensional table and marks the cells whose value in a
 * chosen database instance differs. setParameter loads the parameter into the table and clears the
 * previous highlighting. When an instance is given, it also starts a MatchWorker that imports that
 * instance's entries into a scratch parameter in the background. When the worker finishes, it
 * hands the scratch parameter to DatabaseValueHighlighter and repaints, after which differing
 * cells show the old text, an arrow and the database text in red. tableP and highlighter are
 * created in createComponents, which must have run before setParameter.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.ui.component.valuecontainer.MultiDimensionalValueContainerEntryModel;
import se.belbezo.ecolego.ui.component.valuecontainer.MultiDimensionalValueContainerPanel;
import se.belbezo.ecolego.ui.workbench.editors.parameters.ParameterEntryBeanModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.IDatabaseModel;

public class UpdateValuePanel extends AbstractPanel {

	private MultiDimensionalValueContainerPanel<ParameterEntry> tableP;
	private DatabaseValueHighlighter highlighter;
	private SwingWorker<?, ?> worker;
	private IDatabaseModel databaseModel;

	public void setParameter(final IDatabaseModel databaseModel, final InventoryReference ref, final DatabaseInstance instance) {
		this.databaseModel = databaseModel;
		
		// Cleared first so the table never shows differences computed for the previous parameter
		// while the new comparison runs.
		highlighter.setDatabaseParameter(null);
		if (ref != null)
			tableP.setContainer((EntryDataObject) ref.getInventory());
		else
			tableP.setContainer(null);

		GUIUtil.assertFinished(worker);
		worker = null;
		
		// With no instance no worker starts, so the table shows plain values.
		if (instance != null) {
			worker = new MatchWorker((EcolegoParameter)ref.getInventory(), instance);
			worker.execute();
		} 
	}
	
	@Override
	protected JComponent createView() {
		return tableP.getView();
	}
	
	@Override
	protected void createComponents() {
		tableP = new MultiDimensionalValueContainerPanel<ParameterEntry>();
		tableP.setBeanModel(new ParameterEntryBeanModel());
		highlighter = new DatabaseValueHighlighter();
		tableP.getTable().addHighlighter(highlighter);
		tableP.getTable().setPreferredScrollableViewportSize(new Dimension(100, 100));
	}
	
	public class MatchWorker extends SwingWorker<EcolegoParameter, Void> {
		private final EcolegoParameter parameter;
		private final DatabaseInstance instance;

		public MatchWorker(final EcolegoParameter parameter, DatabaseInstance instance) {
			this.parameter = parameter;
			this.instance = instance;
		}

		@Override
		protected EcolegoParameter doInBackground() throws Exception {
			// The scratch parameter reuses the shown parameter's index lists, so the imported
			// values land on the same rows and columns that the highlighter looks up.
			EcolegoParameter p = new EcolegoParameter("test", null, parameter.getIndexLists());
			// databaseModel is the outer field as read when the task runs, which is the one from
			// the latest setParameter call.
			EcolegoDatabaseUtil.importEntries(databaseModel, p, null, instance);
			return p;
		}

		@Override
		protected void done() {
			// Runs on the event thread. If the import failed, get throws, the trace is printed and
			// the highlighter keeps its null parameter, so nothing is marked.
			try {
				EcolegoParameter p = get();
				
				highlighter.setDatabaseParameter(p);

				tableP.getTable().repaint();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class DatabaseValueHighlighter extends AbstractHighlighter {
		EcolegoParameter parameter;

		public DatabaseValueHighlighter() {
			setHighlightPredicate(new HighlightPredicate() {
				@Override
				public boolean isHighlighted(Component renderer,
						ComponentAdapter adapter) {
					return parameter != null;
				}
			});
		}

		@Override
		protected Component doHighlight(Component component,
				ComponentAdapter adapter) {
			// The adapter gives view indexes, but the model lookup needs model indexes; the
			// renderer calls below keep using the view indexes.
			int row = adapter.convertRowIndexToModel(adapter.row);
			int col = adapter.convertColumnIndexToModel(adapter.column);

			// Model column 0 is never compared or recoloured.
			if (col != 0) {
				JXTable table = (JXTable) adapter.getComponent();
				MultiDimensionalValueContainerEntryModel<ParameterEntry> model = (MultiDimensionalValueContainerEntryModel<ParameterEntry>) table
						.getModel();
				Object oldValue = adapter.getValue();
				Object value = model.getValueAt(parameter, row, col);
				if (value != null) {
					if (!value.equals(oldValue)) {
						// The old text is read before rendering again because the renderer may
						// hand back the same label. A label cell then ends up showing text such as
						// "1.5 <- 2.0".
						if(component instanceof JLabel) {
							String oldText = ((JLabel)component).getText();
							component = table.getCellRenderer(adapter.row, adapter.column)
									.getTableCellRendererComponent(table, value,
											false, false, adapter.row, adapter.column);
							String newText = ((JLabel)component).getText();
							((JLabel)component).setText(oldText + " <- " + newText);
						} else
							component = table.getCellRenderer(adapter.row, adapter.column)
								.getTableCellRendererComponent(table, value,
										false, false, adapter.row, adapter.column);
						component.setForeground(Color.red);
					}
				}
			}
			return component;
		}

		public void setDatabaseParameter(EcolegoParameter databaseParameter) {
			parameter = databaseParameter;
		}
	}

}
