/*
 * Edits how a Table is named and formatted through a preview JXTable. Preview column 0 holds the
 * row info, and preview columns 1 and up map to table columns 0 and up. readValues loads a table
 * into the preview model, the format controls and the row name, then selects the first data column
 * on the event queue; selecting a column fills the column name field. Edits in the name fields and
 * format controls are written back to the table or the preview model. The shared silent flag stops
 * these handlers from reacting to the panel's own programmatic updates. storeValues flushes the
 * column and row names.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.IColumnInfo;
import se.belbezo.ecolego.presentation.IRowInfo;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.TimeTable;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.table.DecimalFormatCellRenderer;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;
import se.belbezo.ecolego.ui.workbench.views.table.ResultTableModelAdapter;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.resources.Resources;

/**
 * The base versions handle only a name per column and a name for the rows; the protected build,
 * read and store methods are the points a subclass can override to add its own fields.
 */
public class AbstractTableDataPanel extends AbstractPanel implements
		IEditorPanel<PresentationModel, Table> {
	private static final String ACTION_ADD_COLUMN = "add-column"; //$NON-NLS-1$
	private static final String ACTION_REMOVE_COLUMN = "remove-column"; //$NON-NLS-1$
	private static final String ACTION_CLONE_COLUMN = "clone-column"; //$NON-NLS-1$

	protected JTextField columnInfoNameTF;
	private JPanel columnInfoP;

	protected JTextField rowInfoNameTF;

	private JPanel rowInfoP;

	protected JComboBox formatCB;

	protected BoundedIntegerTextField noDigitsTF;

	private JXTable previewT;

	private ResultTableModelAdapter previewTableModel;

	private Table table;

	/**
	 * True while the panel itself sets fields and selection. Every change handler checks it and
	 * does nothing, so programmatic setText or setSelectedIndex calls are not written back as user
	 * edits.
	 */
	private boolean silent;

	/**
	 * Preview column index last handled by setSelectedColumn. Column 0 is the row-info column, so
	 * a value above 0 means table column selectedColumn - 1 is being edited.
	 */
	private int selectedColumn;

	private ChangeHandler columnChangeHandler;

	private ChangeHandler rowChangeHandler;

	private ActionMap actionMap;

	/**
	 * Decides only whether the add, clone and remove buttons are placed in the table controls; the
	 * actions are created either way.
	 */
	private final boolean canChangeColumns;

	public AbstractTableDataPanel() {
		this(true);
	}

	/**
	 * The layout is not built here. buildPanel must run before any column is selected, because
	 * setSelectedColumn shows or hides columnInfoP.
	 */
	public AbstractTableDataPanel(boolean canAddColumns) {
		this.canChangeColumns = canAddColumns;
		createActions();
		createContent();
	}

	@Override
	protected void createActions() {
		actionMap = new ActionMap();
		actionMap.put(ACTION_ADD_COLUMN, new AddColumnAction());
		actionMap.put(ACTION_CLONE_COLUMN, new CloneColumnAction());
		actionMap.put(ACTION_REMOVE_COLUMN, new RemoveColumnAction());
	}

	private void createContent() {
		this.columnChangeHandler = new ColumnChangeHandler();
		this.rowChangeHandler = new RowChangeHandler();
		columnInfoNameTF = EcolegoComponentFactory.createTextField();
		// The column name is stored both when Enter is pressed and when the field loses focus.
		columnInfoNameTF.addFocusListener(columnChangeHandler);
		columnInfoNameTF.addActionListener(columnChangeHandler);
		rowInfoNameTF = EcolegoComponentFactory.createTextField();
		rowInfoNameTF.addActionListener(rowChangeHandler);
		rowInfoNameTF.addFocusListener(rowChangeHandler);
		FormatHandler formatHandler = new FormatHandler();
		formatCB = ComponentFactory.createComboBox(new String[] { EcolegoLabels.SCIENTIFIC,
				EcolegoLabels.DECIMAL });
		formatCB.addItemListener(formatHandler);
		formatCB.addFocusListener(formatHandler);
		// The digit count is limited to 0 through 250.
		noDigitsTF = EcolegoComponentFactory.createBoundedIntegerTextField(0, 250);
		noDigitsTF.addActionListener(formatHandler);
		noDigitsTF.addFocusListener(formatHandler);
		previewTableModel = new ResultTableModelAdapter();
		previewT = EcolegoComponentFactory.createTable(getPreviewTableModel());
		// Only whole columns can be selected, one at a time, and columns cannot be sorted or
		// dragged. This keeps each view column index equal to its model index, which the offset of
		// 1 used throughout depends on.
		previewT.setColumnSelectionAllowed(true);
		previewT.setRowSelectionAllowed(false);
		previewT.getColumnModel().getSelectionModel().addListSelectionListener(
				new ColumnSelectionHandler());
		previewT.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		previewT.setSortable(false);
		previewT.getTableHeader().setReorderingAllowed(false);
	}

	public JPanel buildPanel() {
		CellConstraints cc = new CellConstraints();
		columnInfoP = buildColumnInfoPanel();
		// Column info stays hidden until a data column is selected.
		if (columnInfoP != null)
			columnInfoP.setVisible(false);
		rowInfoP = buildRowInfoPanel();
		JPanel tableControls = buildTableControlP();

		FormLayout layout = new FormLayout("pref,10dlu,1dlu:grow",
				"pref,3dlu,pref,pref,3dlu,pref,3dlu,1dlu:grow");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		builder.setDefaultDialogBorder();
		// With a column panel, the row and column panels sit side by side in layout columns 1 and
		// 3; without one, the row panel spans all three.
		if (columnInfoP != null) {
			builder.add(rowInfoP, cc.xyw(1, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
			builder.add(columnInfoP, cc
					.xyw(3, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
			builder.addSeparator(EcolegoLabels.ROWS, cc.xy(1, 1, CellConstraints.FILL, CellConstraints.FILL));
			builder.addSeparator(EcolegoLabels.COLUMN, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.FILL));
		} else {
			builder.add(rowInfoP, cc
					.xyw(1, 3, 3, CellConstraints.FILL, CellConstraints.FILL));
			builder.addSeparator(EcolegoLabels.ROWS, cc.xyw(1, 1, 3, CellConstraints.FILL, CellConstraints.FILL));
		}
		builder.addSeparator(EcolegoLabels.TABLE, cc.xyw(1, 4, 3));

		builder.add(tableControls, cc.xyw(1, 6, 3));

		builder.add(ComponentFactory.createScrollPane(previewT),
				cc.xyw(1, 8, 3, CellConstraints.FILL, CellConstraints.FILL));
		return builder.getPanel();
	}

	protected JPanel buildTableControlP() {
		FormLayout layout = new FormLayout(
				"left:max(40dlu;pref), 3dlu, left:max(40dlu;pref), 3dlu, right:max(40dlu;pref), 3dlu, left:max(40dlu;pref), 3dlu, right:max(40dlu;pref), 3dlu, left:max(40dlu;pref), 3dlu, left:max(40dlu;pref), 3dlu, pref:grow",
				"pref");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.addLabel(EcolegoLabels.FORMAT, cc.xy(1, 1));
		builder.add(formatCB, cc.xy(3, 1, CellConstraints.FILL, CellConstraints.CENTER));
		builder.addLabel(EcolegoLabels.DIGITS, cc.xy(5, 1));
		builder.add(noDigitsTF, cc.xy(7, 1, CellConstraints.FILL, CellConstraints.CENTER));
		if (canChangeColumns) {
            builder.add(ComponentFactory.createButton(actionMap.get(ACTION_ADD_COLUMN)), cc.xy(9, 1, CellConstraints.FILL, CellConstraints.FILL));
            builder.add(ComponentFactory.createButton(actionMap.get(ACTION_CLONE_COLUMN)), cc.xy(11, 1, CellConstraints.FILL, CellConstraints.FILL));
            builder.add(ComponentFactory.createButton(actionMap.get(ACTION_REMOVE_COLUMN)), cc.xy(13, 1, CellConstraints.FILL, CellConstraints.FILL));
		}
		return builder.getPanel();
	}

	protected JPanel buildColumnInfoPanel() {
        return ComponentFactory.createPanel();
	}

	protected JPanel buildRowInfoPanel() {
	    return ComponentFactory.createPanel();
	}

	protected void setSelectedColumn(int n) {
		// Returns early for the same index, so repeated selection events for one column do not
		// reread its info.
		if (selectedColumn != n) {
			// Silent mode keeps readColumnInfo's setText from firing ColumnChangeHandler. The
			// previous flag is restored afterwards, so a caller that was already silent stays
			// silent.
			boolean wasSilent = setSilent(true);
			try {
				selectedColumn = n;
				// Removing is enabled only for a data column, since column 0 is the row-info
				// column.
				actionMap.get(ACTION_REMOVE_COLUMN).setEnabled(previewT.getSelectedColumn() > 0);
				columnInfoP.setVisible(n > 0);
				// Example: selecting preview column 3 reads the info of table column 2.
				if (n > 0)
					readColumnInfo(n - 1);
			} finally {
				setSilent(wasSilent);
			}
		}
	}

	public void showRowInfoPanel(boolean show) {
	}

	public void showColumnInfoPanel(boolean show) {
		columnInfoP.setVisible(show);
	}

	/**
	 * Returns the previous value so callers can restore it in a finally block.
	 */
	protected boolean setSilent(boolean silent) {
		boolean wasSilent = this.silent;
		this.silent = silent;
		return wasSilent;
	}

	protected void readColumnInfo(int column) {
		IColumnInfo info = getTable().getColumnInfo(column);
		columnInfoNameTF.setText(info.getName());
	}

	protected void readRowInfo() {
        IRowInfo rowInfo = getTable().getRowInfo();
        rowInfoNameTF.setText(rowInfo.getName());
	}

	public void readValues(PresentationModel presentationModel, Table t) {
		boolean wasSilent = setSilent(true);
		try {
			this.table = t;
			getPreviewTableModel().setData(t);
			DecimalFormat format = t.getFormat();
			previewT.setDefaultRenderer(Double.class, new DecimalFormatCellRenderer(format));
			noDigitsTF.setValue(format.getMaximumFractionDigits());
			// A pattern containing E is shown as scientific (index 0) and any other as decimal
			// (index 1), matching the two patterns FormatHandler writes.
			if (format.toPattern().indexOf("E") != -1)
				formatCB.setSelectedIndex(0);
			else
				formatCB.setSelectedIndex(1);
			readRowInfo();
			// Deferred to the event queue so it runs after the preview table has taken the new
			// data. Selecting column 1, the first data column, fires ColumnSelectionHandler, which
			// loads that column's name. setSelectedColumn sets silent again itself.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (table.getColumnCount() > 0)
						previewT.getColumnModel().getSelectionModel().setSelectionInterval(1, 1);
					else
						previewT.getColumnModel().getSelectionModel().clearSelection();
				}
			});
		} finally {
			setSilent(wasSilent);
		}
	}

	protected void storeColumn() {
		// No selection, or column 0, has no column info to store.
		if (selectedColumn > 0) {
			int selected = selectedColumn;
			IColumnInfo info = storeColumnInfo(selected - 1);
			// The new info replaces the preview model's column, and that model's column name then
			// becomes the header. The same column is selected again afterwards.
			getPreviewTableModel().setColumnInfo(selected, info);
			String headerName = getPreviewTableModel().getColumnName(selected);
			previewT.getColumnModel().getColumn(selected).setHeaderValue(headerName);
			previewT.getColumnModel().getSelectionModel().setSelectionInterval(selected, selected);
		}
	}

	/**
	 * Row info belongs to preview column 0, so that column's header is refreshed from the model.
	 */
	protected void storeRow() {
		IRowInfo<?> info = storeRowInfo();
		getPreviewTableModel().setRowInfo(info);
		String headerName = getPreviewTableModel().getColumnName(0);
		previewT.getColumnModel().getColumn(0).setHeaderValue(headerName);
	}

	/**
	 * Creates a new info object from the name field text through the table's column factory,
	 * rather than changing the existing info.
	 */
	protected IColumnInfo storeColumnInfo(int col) {
        return getTable().getColumnFactory().createColumnInfo(
                columnInfoNameTF.getText());
	}

	protected IRowInfo<?> storeRowInfo() {
        return getTable().getColumnFactory().createRowInfo(
                rowInfoNameTF.getText());
	}

	/**
	 * Flushes the pending column and row names into the preview model, using the table loaded by
	 * readValues.
	 */
	public void storeValues(PresentationModel presentationModel, Table data) {
		storeColumn();
		storeRow();
	}

	/**
	 * After this the table is null, so the change and format handlers do nothing.
	 */
	public void release() {
		getPreviewTableModel().setData(null);
		this.table = null;
	}

	private class ColumnSelectionHandler implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			// Waits until the selection settles, so intermediate adjusting events do not switch
			// the edited column.
			if (!e.getValueIsAdjusting())
				setSelectedColumn(previewT.getSelectedColumn());
		}
	}

	private class ColumnChangeHandler implements ChangeHandler {
		public void changeOccured() {
			// Skips events during programmatic updates and before any table is loaded.
			if (!isSilent() && getTable() != null)
				storeColumn();
		}
	}

	private class RowChangeHandler implements ChangeHandler {
		Timer timer;

		public void changeOccured() {
			if (!isSilent() && getTable() != null)
				scheduleStoreRow();
		}

		/**
		 * Debounces row edits. Each change stops any running timer and starts a new one-shot 300
		 * ms timer, so an Enter followed by a focus loss stores the row once, 300 ms after the
		 * last event.
		 */
		private void scheduleStoreRow() {
			if (timer != null && timer.isRunning())
				timer.stop();
			timer = new Timer(300, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (table != null) {
						storeRow();
						timer = null;
					}
				}
			});
			timer.setRepeats(false);
			timer.start();
		}
	}

	private class FormatHandler implements ItemListener, ActionListener, FocusListener {
		private void handleFormatChange() {
			if (!isSilent()) {
				Integer digits = noDigitsTF.getValue();
				// A null from the digits field, or no loaded table, leaves the format unchanged.
				if (digits == null || table == null)
					return;
				// Index 0 gives the scientific pattern and index 1 the decimal one; the digit
				// count is applied separately by setFormat.
				String pattern = formatCB.getSelectedIndex() == 0 ? "0.E0" : "0.0";
				// The chosen pattern and digit count are also saved as user preferences.
				Resources.putStringPreference("table.pattern", pattern);
				Resources.putIntPreference("table.no-digits", digits);
				table.setFormat(pattern, digits);
				previewT.revalidate();
				previewT.repaint();
			}
		}

		public void itemStateChanged(ItemEvent e) {
			// Reacts only to SELECTED, since a combo change also fires a DESELECTED event for the
			// old item.
			if (e.getStateChange() == ItemEvent.SELECTED)
				handleFormatChange();
		}

		public void actionPerformed(ActionEvent e) {
			handleFormatChange();
		}

		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent e) {
			handleFormatChange();
		}
	}

	/**
	 * Demo entry that builds the panel around a new time table in a fresh project and shows it.
	 */
	public static void main(String[] args) throws Exception {
		Initializer.init(false);
		EcolegoProject project = new EcolegoProject("dfjkal");
		AbstractTableDataPanel timeTableP = new AbstractTableDataPanel();
		// buildPanel runs before readValues because the deferred column selection needs
		// columnInfoP.
		JPanel panel = timeTableP.buildPanel();
		TimeTable table = project.getPresentationModel().getFactory().createTimeTable();
		project.getPresentationModel().getTablesModel().add(table);
		timeTableP.readValues(project.getPresentationModel(), table);
		GUIUtil.showPanel(panel);
	}

	public JXTable getPreviewTable() {
		return previewT;
	}

	public Table getTable() {
		return this.table;
	}

	public ChangeHandler getColumnChangeHandler() {
		return columnChangeHandler;
	}

	public ChangeHandler getRowChangeHandler() {
		return rowChangeHandler;
	}

	private class AddColumnAction extends AbstractAction {
		public AddColumnAction() {
			super("Add column");
		}

		public void actionPerformed(ActionEvent e) {
			if (getPreviewTableModel() != null) {
				getPreviewTableModel().addColumn();
				// Selects the last preview column, which loads its info through the selection
				// listener.
				int lastColumn = previewT.getColumnCount() - 1;
				previewT.getColumnModel().getSelectionModel().setSelectionInterval(lastColumn,
						lastColumn);
			}
		}
	}

	private class CloneColumnAction extends AbstractAction {
		public CloneColumnAction() {
			super("Clone column");
		}

		public void actionPerformed(ActionEvent e) {
			if (getPreviewTableModel() != null) {
				int col = previewT.getSelectedColumn();
				if (col > 0) {
					// Preview column col maps to table column col - 1, and col is selected again
					// afterwards.
					getPreviewTableModel().cloneColumn(col - 1);
					previewT.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
				}
			}
		}
	}

	private class RemoveColumnAction extends AbstractAction {
		public RemoveColumnAction() {
			super("Remove column");
		}

		public void actionPerformed(ActionEvent e) {
			if (getPreviewTableModel() != null) {
				int col = previewT.getSelectedColumn();
				if (col > 0) {
					getPreviewTableModel().removeColumn(col - 1);
					// Selects the column that moved into the removed one's place, or the new last
					// column. Example: with preview columns 0 to 3, removing column 3 leaves 3
					// columns; 3 is not below 3, so column 2 is selected.
					if (col < previewT.getColumnCount()) {
						previewT.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
					} else {
						previewT.getColumnModel().getSelectionModel().setSelectionInterval(col - 1,
								col - 1);
					}
				}
			}
		}
	}

	public ResultTableModelAdapter getPreviewTableModel() {
		return previewTableModel;
	}

	public boolean isSilent() {
        return silent;
    }
}
