/*
 * Shows the rows of an ImportModel's table model, each pairing a database instance with a model
 * block, and lets the user re-pick either side through a dialog opened from the cell. Selecting a
 * row pushes that row's instance and block into the model's selection model. A Swing timer, a busy
 * painter and a highlight predicate animate the up-to-date column of the row the model reports as
 * being searched, and a property listener starts or stops the timer. Rows are added through
 * background workers that run a matcher, handed to a progress dialog, and whose published results
 * are appended to the table model. matchT is built in createComponents, so that method must have
 * run before the constructor body, which sets the table model.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.PainterHighlighter;
import org.jdesktop.swingx.painter.BusyPainter;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.newdb.util.DatabaseToModelMatcher;
import se.belbezo.ecolego.newdb.util.ModelToDatabaseMatcher;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.gui.view.values.DatabaseInstanceCellRenderer;

public class ImportMatchPanel extends AbstractPanel
{

	/**
	 * Assigned only in createComponents; every method here, the constructor body included,
	 * dereferences it.
	 */
	JXTable matchT;
	private final ImportModel<?> model;

	public ImportMatchPanel(ImportModel<?> importModel)
	{		
		this.model = importModel;

		// Each change of the model's up-to-date-search-row property re-checks whether the spinner
		// timer should run.
		this.model.addPropertyChangeListener("up-to-date-search-row", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				checkUpToDateSearch();
			}
		});
		// The table model is attached last, after createComponents has installed the renderers,
		// editors and highlighter.
		this.matchT.setModel(importModel.getTableModel());
	}

	@Override
	protected JComponent createView()
	{
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());

		JScrollPane pane = ComponentFactory.createScrollPane(this.matchT);
		panel.add(pane);

		return panel;
	}

	@Override
	protected void createComponents()
	{
		this.matchT = ComponentFactory.createTable();
		this.matchT.setCellSelectionEnabled(true);

		DatabaseInstanceCellRenderer instanceRenderer = new DatabaseInstanceCellRenderer();
		this.matchT.setDefaultRenderer(DatabaseInstance.class, instanceRenderer);
		this.matchT.setDefaultEditor(DatabaseInstance.class, new SelectInstanceEditor());
		// The up-to-date state is shown as a plain cell of its colour, by a SwingX renderer: JXTable
		// paints each unselected cell of a DefaultTableCellRenderer in the colour it first painted.
		this.matchT.setDefaultRenderer(java.awt.Color.class, new org.jdesktop.swingx.renderer.DefaultTableRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// Passing null as the value leaves the cell without text. Setting the background
				// after the super call replaces whatever colour the renderer chose, even for a
				// selected cell, so a red value gives a plain red cell.
				Component cell = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
				cell.setBackground((java.awt.Color) value);
				return cell;
			}
		});
		// With reordering off, view column indexes stay equal to model indexes. The timer and
		// getInstances rely on this when they pass ImportTableModel column constants straight to
		// the table.
		this.matchT.getTableHeader().setReorderingAllowed(false);

		// The row height fits the instance renderer plus the vertical gap between cells, so
		// instance cells are not clipped.
		int prefHeight = instanceRenderer.getPreferredSize().height + matchT.getIntercellSpacing().height;
		this.matchT.setRowHeight(prefHeight);

		this.matchT.setDefaultEditor(EntryDataObject.class, new SelectBlockEditor());
		// Both editors end their edit when their dialog closes; focus returning to this dialog while
		// one is open (say to > on activation) must not stop the edit with the dialog's old choice.
		this.matchT.putClientProperty("terminateEditOnFocusLost", Boolean.FALSE);

		this.matchT.setPreferredScrollableViewportSize(new Dimension(100, 100));

		this.matchT.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{

			public void valueChanged(ListSelectionEvent e)
			{
				int row = GUIUtil.getSelectedRow(matchT);
				// The row is -1 when nothing is selected. The model check covers a selection event
				// fired before the constructor has set the field. The target is set before the
				// source.
				if (row != -1 && model != null)
				{
					model.getSelectionModel().setSelectedTarget(model.getTableModel().getInstance(row));
					model.getSelectionModel().setSelectedSource(model.getTableModel().getBlock(row));
				}

			}
		});

		// The timer is built with delay 0. setDelay below only changes the repeat delay, so the
		// first tick comes at once and later ticks come every 500 ms.
		upToDateNotificationTimer = new Timer(0, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (ImportMatchPanel.this.model != null)
				{
					// Each tick advances the spinner one frame, whether or not a row is being
					// searched. Only the up-to-date cell of the searched row is repainted. A model
					// row of -1, or one with no view row, means there is nothing to repaint.
					upToDateNotificationPainter.setFrame(upToDateNotificationPainter.getFrame() + 1);
					int row = ImportMatchPanel.this.model.getUpToDateSearchRow();
					if (row != -1)
						row = matchT.convertRowIndexToView(row);
					if (row != -1)
						matchT.repaint(matchT.getCellRect(row, ImportModel.ImportTableModel.COLUMN_UP_TO_DATE, false));
				}

			}
		});

		upToDateNotificationTimer.setDelay(500);
		upToDateNotificationTimer.start();
		upToDateNotificationPainter = new BusyPainter(15);

		// The painter is drawn only in the up-to-date column of the model row that the model
		// currently reports as being searched. Every other cell gets no highlight.
		HighlightPredicate predicate = new HighlightPredicate()
		{
			public boolean isHighlighted(Component component, ComponentAdapter adapter)
			{
				int col = adapter.convertColumnIndexToModel(adapter.column);
				if (col == ImportModel.ImportTableModel.COLUMN_UP_TO_DATE)
				{
					int row = adapter.convertRowIndexToModel(adapter.row);
					return row == ImportMatchPanel.this.model.getUpToDateSearchRow();
				}
				return false;
			}

		};

		matchT.addHighlighter(new PainterHighlighter(predicate, upToDateNotificationPainter));
	}

	private Timer upToDateNotificationTimer;
	private BusyPainter upToDateNotificationPainter;

	/**
	 * The timer runs only while the model reports a search, so the spinner stops advancing once
	 * the search ends.
	 */
	private void checkUpToDateSearch()
	{
		if (this.model.isUpToDateSearching())
			upToDateNotificationTimer.start();
		else
			upToDateNotificationTimer.stop();
	}

	/**
	 * Shows the cell as its rendered form and does the real editing in a dialog. It is opened
	 * after the editor is installed and commits only when the dialog returns a parameter.
	 */
	public class SelectBlockEditor extends AbstractCellEditor implements TableCellEditor
	{
		SelectParameterDialog selectBlockDialog = new SelectParameterDialog();

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			int r = table.convertRowIndexToModel(row);
			final ImportInfo importRow = model.getTableModel().getEntryAt(r);
			// getParameter is read as soon as showDialog returns, so the user's choice must
			// already be available by then.
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					selectBlockDialog.showDialog(importRow.block, importRow.instance);
					// stopCellEditing makes the table read getCellEditorValue, which asks the
					// dialog again. That is why release comes only after the edit has been stopped
					// or cancelled. On cancel the cell keeps its old value.
					if (selectBlockDialog.getParameter() != null)
						stopCellEditing();
					else
						cancelCellEditing();
					selectBlockDialog.release();
				}
			});
			// The rendered form is returned with focus set, so the cell looks unchanged while the
			// dialog is open.
			TableCellRenderer renderer = table.getCellRenderer(row, column);

			return renderer.getTableCellRendererComponent(table, value, isSelected, true, row, column);
		}

		public Object getCellEditorValue()
		{
			return selectBlockDialog.getParameter();
		}

	}

	/**
	 * Works like SelectBlockEditor, but its dialog also gets the database model and the selection
	 * model of the import model.
	 */
	public class SelectInstanceEditor extends AbstractCellEditor implements TableCellEditor
	{
		private final SelectInstanceDialog selectInstanceDialog = new SelectInstanceDialog();
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{			
			int r = table.convertRowIndexToModel(row);
			final ImportInfo importRow = model.getTableModel().getEntryAt(r);
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					selectInstanceDialog.showDialog(model.getDatabaseModel(),model.getSelectionModel(),importRow.block, importRow.instance);
					if (selectInstanceDialog.getParameter() != null)
						stopCellEditing();
					else
						cancelCellEditing();
					selectInstanceDialog.release();
				}
			});
			TableCellRenderer renderer = table.getCellRenderer(row, column);

			return renderer.getTableCellRendererComponent(table, value, isSelected, true, row, column);
		}

		public Object getCellEditorValue()
		{
			return selectInstanceDialog.getParameter();
		}
	}

	public void removeInstance(DatabaseInstance instance)
	{
		this.model.getTableModel().removeInstance(instance);
	}

	public void removeBlock(InventoryReference block)
	{
		this.model.getTableModel().removeBlock(block);
	}

	/**
	 * This and hasSelectedBlocks run the same test: is any row selected, whatever that row holds.
	 */
	public boolean hasSelectedInstances()
	{
		return matchT.getSelectedRow() != -1;
	}

	public boolean hasSelectedBlocks()
	{
		return matchT.getSelectedRow() != -1;
	}

	/**
	 * Rows without an instance are skipped, so three selected rows where one has no instance give
	 * an array of two. With no selection the array is empty.
	 */
	public DatabaseInstance[] getSelectedInstances()
	{
		List<DatabaseInstance> instances = new ArrayList<DatabaseInstance>(this.matchT.getRowCount());
		int[] rows = GUIUtil.getSelectedRows(this.matchT);
		if (rows != null)
		{
			for (int row : rows)
			{
				DatabaseInstance instance = this.model.getTableModel().getInstance(row);
				if (instance != null)
				{
					instances.add(instance);
				}
			}
		}
		return instances.toArray(new DatabaseInstance[instances.size()]);
	}

	public InventoryReference[] getSelectedBlocks()
	{
		List<InventoryReference> instances = new ArrayList<InventoryReference>(this.matchT.getRowCount());
		int[] rows = GUIUtil.getSelectedRows(this.matchT);
		if (rows != null)
		{
			for (int row : rows)
			{
				InventoryReference instance = this.model.getTableModel().getBlock(row);
				if (instance != null)
				{
					instances.add(instance);
				}
			}
		}
		return instances.toArray(new InventoryReference[instances.size()]);
	}

	public boolean hasInstances()
	{
		return this.matchT.getRowCount() > 0;
	}

	public boolean hasBlocks()
	{
		return this.matchT.getRowCount() > 0;
	}

	/**
	 * Reads instances through the table, in view row order, and skips empty cells.
	 */
	public DatabaseInstance[] getInstances()
	{
		List<DatabaseInstance> instances = new ArrayList<DatabaseInstance>(this.matchT.getRowCount());

		for (int i = 0; i < this.matchT.getRowCount(); i++)
		{
			DatabaseInstance obj = (DatabaseInstance) this.matchT.getValueAt(i, ImportModel.ImportTableModel.COLUMN_INSTANCE);
			if (obj != null)
			{
				instances.add(obj);
			}
		}
		return instances.toArray(new DatabaseInstance[instances.size()]);
	}

	/**
	 * Asks the table model for each index below the table's row count and drops nulls.
	 */
	public InventoryReference[] getBlocks()
	{
		List<InventoryReference> refs = new ArrayList<InventoryReference>(this.matchT.getRowCount());

		for (int i = 0; i < this.matchT.getRowCount(); i++)
		{
			InventoryReference ref = this.model.getTableModel().getBlock(i);
			if (ref != null)
			{
				refs.add(ref);
			}
		}
		return refs.toArray(new InventoryReference[refs.size()]);
	}

	public int getNumberOfRows()
	{
		return this.model.getTableModel().getRowCount();
	}

	public ImportInfo getRow(int i)
	{
		return this.model.getTableModel().getEntryAt(i);
	}

	public void clear()
	{
		this.model.getTableModel().clear();
	}

	/**
	 * The worker and a progress dialog over the workbench frame share one message. The rows appear
	 * as the worker publishes them.
	 */
	public void addInstances(DatabaseInstance[] objects)
	{
		
		ImportTableModelWorker worker = new ImportTableModelWorker(objects);
		new ProgressDialog(Workbench.getFrame(), EcolegoMessages.getString("ImportPanel.SynchronizingProgressMessage"), worker);
	}

	/**
	 * Matches each database instance against the project's data model. One instance can yield
	 * several ImportInfo rows, and each is published as soon as it is found.
	 */
	private class ImportTableModelWorker extends ReportingSwingWorker<Void, ImportInfo>
	{
		private final DatabaseInstance[] refs;

		public ImportTableModelWorker(DatabaseInstance... refs)
		{
			this.refs = refs;
		}

		@Override
		protected Void doInBackground() throws Exception
		{
			DataModel dataModel = Util.getProject().getDataModel();
			DatabaseToModelMatcher matcher = new DatabaseToModelMatcher(model.getDatabaseModel(), dataModel);
			int count = 0;
			for (DatabaseInstance instance : refs)
			{
				// Progress is reported before each item is matched. For 4 instances it goes 0, 25,
				// 50, 75. An empty array skips the loop, so there is no division by zero.
				setProgress(count * 100 / refs.length);

				List<ImportInfo> info = matcher.matchInstanceToParameter(instance, dataModel);
				for (ImportInfo r : info)
				{
					publish(r);
				}
				count++;
			}

			return null;
		}

		@Override
		protected void process(List<ImportInfo> chunks)
		{
			for (ImportInfo row : chunks)
			{
				model.getTableModel().addRow(row);
			}
		}

		@Override
		public void done()
		{
			// get rethrows any failure from doInBackground. It is only logged, and rows published
			// before the failure stay in the table.
			try
			{
				get();
			}
			catch (Exception e)
			{
				Resources.log("Error importing parameters", e);
				e.printStackTrace();
			}
		}
	}

	public void addBlocks(InventoryReference[] objects)
	{
		ImportBlocksWorker worker = new ImportBlocksWorker(objects);
		new ProgressDialog(Workbench.getFrame(), EcolegoMessages.getString("ImportPanel.SynchronizingProgressMessage"), worker);
	}

	/**
	 * Same flow as ImportTableModelWorker, but each block yields exactly one published row.
	 */
	private class ImportBlocksWorker extends ReportingSwingWorker<Void, ImportInfo>
	{
		private final InventoryReference[] refs;

		public ImportBlocksWorker(InventoryReference... refs)
		{
			this.refs = refs;
		}

		@Override
		protected Void doInBackground() throws Exception
		{
			ModelToDatabaseMatcher matcher = new ModelToDatabaseMatcher(model.getDatabaseModel());
			int count = 0;
			for (InventoryReference ref : refs)
			{
				setProgress(count * 100 / refs.length);

				// Unlike the instance matcher, this one needs no project data model.
				ImportInfo info = matcher.matchInstanceToParameter(ref);
				publish(info);
				count++;
			}

			return null;
		}

		@Override
		protected void process(List<ImportInfo> chunks)
		{
			for (ImportInfo row : chunks)
			{
				model.getTableModel().addRow(row);
			}
		}

		@Override
		public void done()
		{
			try
			{
				get();
			}
			catch (Exception e)
			{
				Resources.log("Error importing parameters", e);
				e.printStackTrace();
			}
		}
	}
}
