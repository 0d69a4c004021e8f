/*
 * Shows the entries of one database instance in a single-selection table and lets the user open
 * the selected row for editing. The table's model is the database model's shared entry search
 * results, installed by setDatabaseModel. A listener on that model's "searching" property starts
 * and stops a timer. While the timer runs, each tick advances a busy painter drawn in the
 * first-column cells of rows whose entry has not yet been set. Two toggle actions rebuild the
 * table's row filter, and hover tooltips are built as HTML from an entry's values, comments and
 * references.
 */
package se.belbezo.newdb.gui.view.values;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.PainterHighlighter;
import org.jdesktop.swingx.painter.BusyPainter;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ITableTooltipGenerator;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.table.BelbezoTable;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.DatabaseCollection;
import se.belbezo.newdb.domain.DatabaseComment;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseIndex;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseReference;
import se.belbezo.newdb.domain.DatabaseValue;
import se.belbezo.newdb.domain.DatabaseValueType;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.components.ListRenderer;
import se.belbezo.newdb.util.DatabaseUtil;

public class DatabaseValuesPanel extends AbstractPanel {

	private static final String ACTION_EDIT_VALUE = "edit-value";
	private static final String ACTION_HIDE_EMPTY_ROWS = "hide-empty-rows";
	private static final String ACTION_HIDE_DEFAULT_ROWS = "hide-default-rows";

	BelbezoTable valuesT;
	EntrySearchTableModel valuesTableModel;
	
	BusyPainter painter;
	Timer searchNotificationTimer;
	
	private IDatabaseModel databaseModel;
	private boolean hideDefaultRows;
	private boolean hideEmptyRows;

	/**
	 * Builds the tooltip for a cell. The branch is chosen by the column's kind: comments,
	 * references, a typed value, or any other column.
	 */
	public class ValueTooltipGenerator implements ITableTooltipGenerator {
		@Override
		public String getTooltipText(int row, int col) {
			// Either index being -1 means there is no cell, so there is no tooltip.
			if (row == -1 || col == -1) {
				return null;
			}
			else {
				DatabaseEntry entry = valuesTableModel.getEntry(row).entry;
				
				// A row without an entry gets no tooltip in any column.
				if(entry == null) {
					return null;
				}
				
				// Comments column: lists every comment attached to the entry. Without a database
				// model the ids cannot be resolved, so no tooltip is shown.
				if(valuesTableModel.isComments(col)) {
					if(databaseModel != null) {
						List<DatabaseComment> comments = databaseModel.getComments(entry.getCommentIds());
						StringBuilder buffer = new StringBuilder("<HTML>");
						
						if(!CollectionUtil.isEmpty(comments)) {
							buffer.append(DatabaseUtil.getFormattedCommentText(comments));
						}
		
						buffer.append("</HTML>");
						return buffer.toString();
					}
					else
						return null;
				}
				else if(valuesTableModel.isReferences(col)) {
					if(databaseModel != null) {
						// Despite the variable name, this list holds the entry's references.
						List<DatabaseReference> comments = databaseModel.getReferences(entry.getReferenceIds());
						StringBuilder buffer = new StringBuilder("<HTML>");
						
						if(!CollectionUtil.isEmpty(comments)) {
							buffer.append(DatabaseUtil.getFormattedReferenceText(comments));
						}
		
						buffer.append("</HTML>");
						return buffer.toString();
					}
					else
						return null;
				}
				else if(entry != null && valuesTableModel.getValueType(col) != null) {
					DatabaseValueType type = valuesTableModel.getValueType(col);
					DatabaseValue value = entry.getValue(type);
					
					if(value != null) {
						StringBuilder buffer = new StringBuilder("<HTML>");

						// Collections render as a table of at most 20 points. For example, 25
						// x-values give 20 rows followed by one "..." row.
						if(value.getValue() instanceof DatabaseCollection) {
							DatabaseCollection data = (DatabaseCollection)value.getValue();
							
							List<Double> x = data.getXValues();
							List<Double> y = data.getYValues();
							
							buffer.append("<table>");
							
							if(data.isCyclic())
								buffer.append("<tr><th>Cyclic</th><td>Yes</td></tr>");
							if(data.getInterpolationType() != null)
								buffer.append("<tr><th>Interpolation</th><td>").append(data.getInterpolationType()).append("</td></tr>");

							// An empty or missing Y list switches to a single-column list of X
							// values.
							boolean xy = !CollectionUtil.isEmpty(y);

							if(xy) {
								buffer.append("<tr><th>X</th><th>Y</th></tr>");

								for(int i = 0; i < Math.min(20, x.size()); i++) {
									buffer.append("<tr><td>").append(x.get(i)).append("</td><td>");

									// If Y is shorter than X, or a Y item is null, that Y cell
									// stays blank.
									if(i < y.size() && y.get(i) != null)
										buffer.append(y.get(i));

									buffer.append("</td></tr>");
								}

								if(x.size() > 20)
									buffer.append("<tr><td>...</td><td>...</td></tr>");
							}
							else {
								buffer.append("<tr><th colspan=\"2\"></th></tr>");

								for(int i = 0; i < Math.min(20, x.size()); i++) {
									buffer.append("<tr><td colspan=\"2\">").append(x.get(i)).append("</td></tr>");
								}

								if(x.size() > 20)
									buffer.append("<tr><td colspan=\"2\">...</td></tr>");
							}
							
							buffer.append("</table>");
						}
						else
							buffer.append("<b>").append(value.getValue()).append("</b>");
						
						// Comments on the value itself, not on the entry, are appended below the
						// value after a blank gap.
						if(databaseModel != null) {
							List<DatabaseComment> comments = databaseModel.getComments(value.getCommentIds()); 
							if(!CollectionUtil.isEmpty(comments)) {
								buffer.append("<br></br><br></br>");
								buffer.append(DatabaseUtil.getFormattedCommentText(comments));
							}
						}
						
						buffer.append("</HTML>");
						return buffer.toString();
					}
					else
						return null;
				}
				else {
					// Other columns fall back to the cell's plain toString text.
					Object value = valuesTableModel.getValueAt(row, col);
					if(value != null) {
						return value.toString();
					}
					else
						return null;
				}
			}
		}
	}
	
	/**
	 * valuesT must already exist when this runs, because setDatabaseModel installs the model on
	 * it.
	 */
	public DatabaseValuesPanel(IDatabaseModel databaseModel) {
		this.setDatabaseModel(databaseModel);
	}
	
	/**
	 * Registers the actions under the keys that createToolBar and validateActions later look up.
	 */
	@Override
	protected void createActions() {
		getActionMap().put(ACTION_EDIT_VALUE, new EditValueAction());
		getActionMap().put(ACTION_HIDE_EMPTY_ROWS, new HideEmptyRowsAction());
		getActionMap().put(ACTION_HIDE_DEFAULT_ROWS, new HideDefaultRowsAction());
		super.createActions();
	}

	@Override
	protected void createComponents() {
		valuesT = ComponentFactory.createTable();
		valuesT.setTooltipGenerator(new ValueTooltipGenerator());
		
		valuesT.setDefaultRenderer(List.class, new ListRenderer());
		valuesT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Re-evaluates action enablement only after a selection change has settled, not on each
		// intermediate drag step.
		valuesT.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if(!e.getValueIsAdjusting())
					validateActions();
			}
		});
		valuesT.setDefaultRenderer(AbstractRef.class, new RefCellRenderer());
		
		valuesT.addHighlighter(new ValueCommentHighlighter());
		valuesT.setDefaultRenderer(DatabaseCollection.class, new CollectionCellRenderer());

		// A left double-click does the same as the edit button.
		valuesT.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2))
					editValue();
			}
		});

		// Create search notifiers
		searchNotificationTimer = new Timer(0, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Advances the busy animation and repaints only the strip under the first view
				// column, where the painter is drawn.
				painter.setFrame(painter.getFrame() + 1);
				valuesT.repaint(0, 0, valuesT.getColumn(0).getWidth(), valuesT.getHeight());
			}
		});
		// Ticks every 500 ms once started. setDelay does not change the initial delay, which stays
		// at the 0 passed to the constructor.
		searchNotificationTimer.setDelay(500);
		
    	painter = new BusyPainter(15);
    	HighlightPredicate predicate = new HighlightPredicate() {
            public boolean isHighlighted(Component component, ComponentAdapter adapter) {
            	// Converts the view position to model indices first. Only cells in model column 0
            	// are highlighted, and only while a search runs and that row's entry is not yet
            	// set.
            	int col = adapter.convertColumnIndexToModel(adapter.column);
            	if(col == 0) {
            		int row = adapter.convertRowIndexToModel(adapter.row);
            		return valuesTableModel.isSearching() && !valuesTableModel.isEntrySet(row);
            	}
            	else 
            		return false;
            }
        };
    	valuesT.addHighlighter(new PainterHighlighter(predicate, painter));
		
		valuesT.setPreferredScrollableViewportSize(new Dimension(200, 200));
	}

	private void setHideEmptyRows(boolean hide) {
		hideEmptyRows = hide;
		updateFilters();
	}
	
	private void setHideDefaultRows(boolean hide) {
		hideDefaultRows = hide;
		updateFilters();
	}
	
	/**
	 * Rebuilds the whole filter from both flags on every change. The active filters are
	 * AND-combined, so a row must pass each one. With no active filters, null removes filtering
	 * entirely.
	 */
	private void updateFilters() {
		List filters = new ArrayList();
		
		if(hideEmptyRows)
			filters.add(new HideEmptyRowFilter());
		if(hideDefaultRows)
			filters.add(new HideDefaultRowsFilter());
		
		valuesT.setRowFilter(filters.size() > 0 ? RowFilter.andFilter(filters) : null);
	}
	
	@Override
	protected JPanel createView() {
		JPanel view = ComponentFactory.createPanel(new BorderLayout());

		view.add(ComponentFactory.createScrollPane(valuesT), BorderLayout.CENTER);

		return view;
	}

	@Override
	protected JToolBar createToolBar() {
		JToolBar toolBar = ComponentFactory.createToolBar();
		
		toolBar
				.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_EDIT_VALUE), BelbezoLibMessages
						.getString("DatabaseValuesPanel.EditSelectedValueButton")));
		toolBar
				.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_HIDE_EMPTY_ROWS), BelbezoLibMessages
						.getString("DatabaseValuesPanel.HideEmptyRowsButton")));
		toolBar
				.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_HIDE_DEFAULT_ROWS), BelbezoLibMessages
						.getString("DatabaseValuesPanel.HideDefaultRowsButton")));

		return toolBar;
	}

	@Override
	public void validateActions() {
		Action editAction = getActionMap().get(ACTION_EDIT_VALUE);
		if(editAction != null) {
			editAction.setEnabled(canEdit());
		}
	}

	/**
	 * Editing needs a selected row; whether that row has an entry is settled in editValue.
	 */
	private boolean canEdit() {
		return valuesT.getSelectedRow() != -1;
	}

	/**
	 * Uses the model row, because sorting or filtering makes view and model rows differ. If the
	 * entry does not exist yet, it is created only when the instance may be edited. Otherwise an
	 * error dialog is shown and no editor opens.
	 */
	protected void editValue() {
		if(canEdit()) {
			// Find index in model (not view)
			int row = valuesT.convertRowIndexToModel(valuesT.getSelectedRow());
			
			// Find or create entry and edit it
			DatabaseInstance instance = valuesTableModel.getDatabaseInstance();
			DatabaseIndex[] indices = valuesTableModel.getIndicesAt(row);
			DatabaseEntry entry = databaseModel.getEntry(instance, indices); 
			if(entry == null) {
				if(!DatabaseUtil.canEditInstance(databaseModel, instance)) {
					Dialogs.error(BelbezoLibMessages.getString("DatabaseValuesPanel.OnlyDraftCanBeEditedErrorMessage"));
				}
				else
					entry = databaseModel.createEntryFor(instance, indices);
			}
			
			if(entry != null)
				Workbench.getEditorManager().editValue(null, entry);
		}
	}

	/**
	 * Toggle action: selecting sets hideEmptyRows and reapplies the filters, and unselecting
	 * clears the flag. The toggle starts selected.
	 */
	public class HideEmptyRowsAction extends AbstractStateAction {

		public HideEmptyRowsAction() {
			super("HideEmptyRowsAction");
			setSelected(true);
		}

		@Override
		public void actionSelected(ItemEvent e) {
			setHideEmptyRows(true);
		}

		@Override
		public void actionUnselected(ItemEvent e) {
			setHideEmptyRows(false);
		}
	}
	
	/**
	 * Same toggle pattern as HideEmptyRowsAction, but for hideDefaultRows. It also starts
	 * selected.
	 */
	public class HideDefaultRowsAction extends AbstractStateAction {

		public HideDefaultRowsAction() {
			super("HideDefaultRowsAction");
			setSelected(true);
		}

		@Override
		public void actionSelected(ItemEvent e) {
			setHideDefaultRows(true);
		}

		@Override
		public void actionUnselected(ItemEvent e) {
			setHideDefaultRows(false);
		}
	}
	
	/**
	 * Starts disabled; validateActions enables it once a row is selected.
	 */
	public class EditValueAction extends AbstractAction {
		public EditValueAction() {
			ActionRepository.decorate(this, "EditAction");
			putValue(Action.NAME, Labels.dottify(Labels.EDIT));
			
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			editValue();
		}
	}

	/**
	 * The filter identifier is the model row index. A row is kept only if it has an entry holding
	 * at least one value or a distribution, so rows without an entry are hidden as well.
	 */
	public class HideEmptyRowFilter extends RowFilter {
		@Override
		public boolean include(Entry entry) {
			int row = (Integer)entry.getIdentifier();
			EntrySearchTableModel.Row r = valuesTableModel.getEntry(row);
			if(r == null || r.entry == null) {
				return false;
			}		
			DatabaseEntry e = r.entry;
			return e.getValues().values().size() > 0 || e.getDistribution() != null;
		}
	}	

	/**
	 * Keeps a row only if its entry exists and none of its indices is null. For example, indices
	 * [a, null] hide the row, while [a, b] keep it.
	 */
	public class HideDefaultRowsFilter extends RowFilter {
		@Override
		public boolean include(Entry entry) {
			int row = (Integer)entry.getIdentifier();
			EntrySearchTableModel.Row r = valuesTableModel.getEntry(row);
			if(r == null || r.entry == null) {
				return false;
			}		
			DatabaseEntry e = r.entry;
			for(Object o : e.getIndices()) {
				if(o == null) {
					return false;
				}
			}
			return true;
		}
	}	
	
	/**
	 * Driven by the model's "searching" property. When a search ends, the timer stops and a full
	 * repaint clears the leftover busy frames.
	 */
	public void updateSearchNotification() {
		if(valuesTableModel != null) {
			if(valuesTableModel.isSearching()) {
				searchNotificationTimer.start();
			}
			else {
				searchNotificationTimer.stop();
				valuesT.repaint();
			}
		}
	}

	public IDatabaseModel getDatabaseModel() {
		return databaseModel;
	}

	/**
	 * A null model only clears the field; the table keeps its previous model.
	 */
	public void setDatabaseModel(IDatabaseModel databaseModel) {
		this.databaseModel = databaseModel;
		
		if(databaseModel != null) {
			valuesTableModel = databaseModel.getEntrySearchResults();
			valuesT.setModel(valuesTableModel);
			valuesTableModel.addPropertyChangeListener("searching", evt -> updateSearchNotification());
		}
	}

	/**
	 * Starts a search on the model's shared search results. The table shows its results because it
	 * is bound to that same object. The call is ignored when there is no model.
	 */
	public void setSelectedInstance(DatabaseInstance instance) {
		if(databaseModel != null) {
			databaseModel.getEntrySearchResults().searchEntries(instance);
		}
	}
}
