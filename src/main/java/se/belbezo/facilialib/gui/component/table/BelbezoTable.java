/*
 * Extends JXTable with automatic column packing, per-cell tooltips, clipboard and delete editing
 * of cells, a column-visibility popup on the header, and scrolling back to an edited row. A single
 * AutoPackHandler moves with the model in setModel. It repacks columns after model changes and
 * clears the tooltip cache that checkUpdateTooltipInfo fills. Cut, copy, paste and delete are
 * stored in the action map and reused by the cell popup menu. Paste and delete bracket their
 * writes with setEditInProgress on an IEditableTableModel. EcolegoColumnFactory reads default
 * visibility and prototype values from an IBeanTableModel, and packs a column from the preferred
 * widths of its rendered header and cells.
 */
package se.belbezo.facilialib.gui.component.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.search.AbstractSearchable;
import org.jdesktop.swingx.search.SearchFactory;
import org.jdesktop.swingx.search.TableSearchable;
import org.jdesktop.swingx.table.ColumnFactory;
import org.jdesktop.swingx.table.TableColumnExt;

import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ExtendedToolTip;
import se.belbezo.facilialib.gui.component.ExtendedToolTipManager;
import se.belbezo.facilialib.gui.component.ITableTooltipGenerator;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.resources.Resources;

/**
 * A small extension to JXTable.
 */
public class BelbezoTable extends JXTable
{
    /**
     * Read by AutoPackHandler on each model event; when false, model changes leave column widths
     * alone.
     */
    boolean autoPack;
    /**
     * Listener that setModel detaches from the old model and attaches to the new one, so only the
     * current model drives packing.
     */
    TableModelListener autoPackHandler;
    ITableTooltipGenerator toolTipGenerator;
    /**
     * Built in configureHeaders and refilled on every right-click by configureHeaderMenu.
     */
    private JPopupMenu headerMenu;

    /**
     * Cached tooltip text for the cell at toolTipRow/toolTipCol; null when the mouse is outside
     * any cell or the generator gave nothing.
     */
    String toolTipText;
    /**
     * When set, it takes over from the column-class parsing in convert for every pasted value.
     */
    IStringConverter stringConverter;
    /** Turns pasted text into the value of a model cell. */
    public interface IStringConverter { Object convert(String value, int row, int col); }
    public void setStringConverter(IStringConverter stringConverter) { this.stringConverter = stringConverter; }
    /**
     * View coordinates of the cell whose tooltip is cached; -1 means nothing is cached, so the
     * next hover recomputes the text.
     */
    int toolTipRow = -1, toolTipCol = -1;

    /**
     * Reveals the column header popup menu.
     */
    public class ColumnPopupMenuHandler extends MouseAdapter
    {
        /**
         * Reveals the column header popup menu.
         *
         * @param e a mouse event.
         */
        @Override
        public void mouseClicked(MouseEvent e)
        {
            if (SwingUtilities.isRightMouseButton(e))
            {
                // The menu is rebuilt on each right-click, so it lists the visibility actions of
                // the columns as they are now.
                configureHeaderMenu();
                headerMenu.show(getTableHeader(),e.getX(), e.getY());
            }
        }
    }

    /**
     * Creates a new BelbezoTable instance.
     */
    public BelbezoTable()
    {
        this(null);
    }

    /**
     * Creates a new BelbezoTable instance.
     *
     * @param model a table model.
     */
    public BelbezoTable(TableModel model)
    {
        super();
        // Set before any model is installed, so the columns created from the model are configured
        // by this factory.
        setColumnFactory(new EcolegoColumnFactory());
        autoPackHandler = new AutoPackHandler();
        if (model != null)
        {
            setModel(model);
        }
        else
        {
            // The default model was created inside super(), before autoPackHandler was assigned,
            // so the handler has to be attached to it here.
            getModel().addTableModelListener(autoPackHandler);
        }
        configureToolTips();
        configureHeaders();
        // Standard JTable client property: editing ends when focus leaves the table, so a
        // half-typed value is not left in an open editor.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setFillsViewportHeight(true);
        // Falls back to false when the "general.auto-pack" preference is not set.
        setAutoPack(Resources.getBooleanPreference("general.auto-pack", false));
        setSearchable(new EcolegoTableSearchable(this));
        getColumnModel().addColumnModelListener(new EditFinalizer());
        getActionMap().put("cut", new CutAction());
        getActionMap().put("copy", new CopyAction());
        getActionMap().put("paste", new PasteAction());
        getActionMap().put("delete-selected", new DeleteSelectedAction());
        // Binds the Delete key in the default input map to the action stored just above, under the
        // same name.
        getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "delete-selected");

        JPopupMenu menu = ComponentFactory.createPopupMenu();
        menu.add(ComponentFactory.createMenuItem(getActionMap().get("cut")));
        menu.add(ComponentFactory.createMenuItem(getActionMap().get("copy")));
        // Paste and delete get explicit labels from Labels, while cut and copy keep the names
        // their actions carry.
        menu.add(ComponentFactory.createMenuItem(getActionMap().get("paste"), Labels.PASTE, menu));
        menu.add(ComponentFactory.createMenuItem(getActionMap().get("delete-selected"), Labels.DELETE, menu));
        // "column.packSelected" is an action that JXTable registers itself, so the menu item packs
        // the selected column.
        menu.add(ComponentFactory.createMenuItem(getActionMap().get("column.packSelected")));

        setComponentPopupMenu(menu);
    }

    private void configureHeaders()
    {
        JTableHeader header = getTableHeader();
        headerMenu = new JPopupMenu();
        header.addMouseListener(new ColumnPopupMenuHandler());
        header.setComponentPopupMenu(headerMenu);
    }

    private void configureHeaderMenu()
    {
        headerMenu.removeAll();
        // JXTable calls createDefaultColumnControl to build this control, so for this class it is
        // normally a BelbezoColumnControlButton.
        JComponent button = getColumnControl();
        // Only BelbezoColumnControlButton supplies visibility actions; with any other control the
        // menu stays empty.
        if (button instanceof BelbezoColumnControlButton)
        {
            List<? extends Action> actions = ((BelbezoColumnControlButton) button).getColumnVisibilityActions();
            for (Action action : actions)
            {
                headerMenu.add(ComponentFactory.createMenuItem(action));
            }
        }
    }

    protected JComponent createDefaultColumnControl()
    {
        // Using this subclass is what gives configureHeaderMenu its list of column visibility
        // actions.
        return new BelbezoColumnControlButton(this);
    }

    /**
     * Handles left mouse clicks that should change the row and/or column selection.
     * @param e the mouse event.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void processMouseEvent(MouseEvent e)
    {
        // Only a plain left press is handled here; shift and control presses go straight to the
        // default extend or toggle selection.
        if ((e.getID() == MouseEvent.MOUSE_PRESSED) &&
                SwingUtilities.isLeftMouseButton(e) &&
                (!e.isShiftDown()) &&
                (!e.isControlDown()))
        {
            Point pt = e.getPoint();
            int row = rowAtPoint(pt);
            int col = columnAtPoint(pt);
            // A press on a cell that is already selected keeps a multi-cell selection intact, and
            // a press on any other cell replaces the selection with that single cell before
            // default processing runs.
            if ((row >= 0) && (col >= 0) && (!super.isCellSelected(row, col)))
            {
                changeSelection(row, col, false, false);
            }
        }
        super.processMouseEvent(e);
    }

    private void configureToolTips()
    {
        InputMap inputMap = getInputMap(JComponent.WHEN_FOCUSED);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UNDEFINED, 1234), "fjoff");
        // Tooltips are handled by ExtendedToolTipManager rather than by Swing's ToolTipManager;
        // see setToolTipText.
        ExtendedToolTipManager.sharedInstance().registerComponent(this);

        setTooltipGenerator(createDefaultTooltipGenerator());
    }

    protected ITableTooltipGenerator createDefaultTooltipGenerator()
    {
        return new DefaultTooltipGenerator();
    }

    public void setTooltipGenerator(ITableTooltipGenerator tooltipGenerator)
    {
        this.toolTipGenerator = tooltipGenerator;
    }

    /**
     * Overridden to ensure that the parent of this component (if any) don't try
     * to manage tool tip texts.
     * @param text ignored.
     */
    @Override
    public void setToolTipText(String text)
    {
        // The text is discarded. The call removes the table from Swing's ToolTipManager, so only
        // the extended manager shows tooltips, and those come from getToolTipText(MouseEvent).
        ToolTipManager.sharedInstance().unregisterComponent(this);
    }

    /**
     * Sets the new table model for this table. Eventual auto packer listeners are managed and updated.
     * @param model the table model that is to be visualized in this table.
     */
    @Override
    public void setModel(TableModel model)
    {
        // The handler is moved rather than added again, so an old model no longer triggers
        // repacking of this table.
        if (getModel() != null)
        {
            getModel().removeTableModelListener(autoPackHandler);
        }
        super.setModel(model);
        if (getModel() != null)
        {
            getModel().addTableModelListener(autoPackHandler);
        }

    }

    /**
     * Searches through the table for a value.
     */
    public void find()
    {
        SearchFactory.getInstance().showFindInput(this, getSearchable());
    }

    /**
     * @return true iff the table columns are automatically packed when the model changes.
     */
    public boolean isAutoPack()
    {
        return this.autoPack;
    }

    /**
     * Set to true if the table columns should be automatically packed when the model changes.
     * Be aware that the content (the rows) must be limited to guarantee
     * that performance is acceptable.
     *
     * @param autoPack the new setting.
     */
    public void setAutoPack(boolean autoPack)
    {
        this.autoPack = autoPack;
    }

    /**
     * Overridden to use an improved tooltip object.
     */
    @Override
    public JToolTip createToolTip()
    {
        // ExtendedToolTip.instance() supplies the tooltip object, which is bound to this table
        // before it is returned.
        JToolTip tip = ExtendedToolTip.instance();
        tip.setComponent(this);
        return tip;
    }

    /**
     * Overridden to use the tooltip generator for the cell under the mouse.
     * @param me the original event.
     * @return the tooltip text of the cell, or null.
     */
    @Override
    public String getToolTipText(MouseEvent me)
    {
        // The cached text is reused while the mouse stays on the same cell; the generator runs
        // only when the cell changes.
        checkUpdateTooltipInfo(me.getPoint());
        return toolTipText;
    }

    /**
     * For now nothing more than super.packAll, but we're doing weird things
     * in AutoPackHandler...
     */
    @Override
    public void packAll()
    {
        super.packAll();
    }

    /**
     * Updates the current tooltip name/row info.
     *
     * @param pos the mouse position.
     */
    private void checkUpdateTooltipInfo(Point pos)
    {
        boolean shouldUpdate = false;
        int row = rowAtPoint(pos);
        int col = columnAtPoint(pos);
        // Example: while the mouse moves inside view cell (3,2) the text is computed once; moving
        // to (4,2) resets the cache and asks the generator again.
        if ((row != toolTipRow) || (col != toolTipCol))
        {
            toolTipRow = row;
            toolTipCol = col;
            toolTipText = null;

            // rowAtPoint and columnAtPoint return -1 outside the cells, for instance below the
            // last row, and the tooltip then stays null.
            if ((toolTipRow != -1) && (toolTipCol != -1))
            {
                // The generator receives model indices, so its text follows the data even after
                // sorting or column reordering.
                int modelRow = convertRowIndexToModel(toolTipRow);
                int modelCol = convertColumnIndexToModel(toolTipCol);
                if ((modelRow != -1) && (modelCol != -1))
                {
                    toolTipText = createToolTipText(modelRow, modelCol);
                }
            }
        }
    }

    private String createToolTipText(int row, int col)
    {
        // With no generator set, no cell has a tooltip.
        if (toolTipGenerator != null)
        {
            return toolTipGenerator.getTooltipText(row, col);
        }

        return null;
    }

    /**
     * @param viewIndex -1 is allowed.
     */
    public void scrollTo(int viewIndex)
    {
        if (viewIndex != -1)
        {
            // Column 0 is used only to get the vertical position of the row; including the spacing
            // makes the whole row band visible.
            Rectangle cellRect = getCellRect(viewIndex, 0, true);
            scrollRectToVisible(cellRect);
        }
    }

    @Override
    public boolean getScrollableTracksViewportHeight()
    {
        Container viewport = getParent();
        if (!(viewport instanceof JViewport))
        {
            return false;
        }

        // Returns true only while the rows need less height than the viewport, so the table
        // stretches to fill it; example: preferred height 200 in a 300-pixel viewport gives true,
        // while 400 gives false and the table scrolls.
        return getPreferredSize().height < viewport.getHeight();
    }

    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column)
    {
        Object value = getValueAt(row, column);
        boolean isSelected = isCellSelected(row, column);
        // Asks the editor for its component directly, with the cell's current value and selection
        // state.
        Component comp = editor.getTableCellEditorComponent(this, value, isSelected, row, column);
        if (comp instanceof JComponent)
        {
            JComponent jComp = (JComponent) comp;
            Component next = jComp.getNextFocusableComponent();
            // An existing focus successor is kept; only an editor that has none is pointed back at
            // the table.
            if (next == null)
            {
                jComp.setNextFocusableComponent(this);
            }
        }
        return comp;
    }

    private void delete()
    {
        // Both arrays are in view order. They are converted to model indices below, because the
        // writes go straight to the model.
        int[] rows = getSelectedRows();
        int[] cols = getSelectedColumns();
        TableModel tableModel = getModel();

        if (rows == null)
        {
            return;
        }
        if (cols == null)
        {
            return;
        }

        try
        {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            List<Integer> modelRows = new ArrayList<Integer>();
            List<Integer> modelCols = new ArrayList<Integer>();

            for (int i = 0; i < rows.length; i++)
            {
                int m = convertRowIndexToModel(rows[i]);
                if (m != -1)
                {
                    modelRows.add(m);
                }
            }
            for (int i = 0; i < cols.length; i++)
            {
                int m = convertColumnIndexToModel(cols[i]);
                if (m != -1)
                {
                    modelCols.add(m);
                }
            }

            // Sorting lets the loops below clear cells from the highest model row and column down
            // to the lowest.
            Collections.sort(modelRows);
            Collections.sort(modelCols);


            // The flag stays set for the whole batch of writes and is cleared in the finally
            // block, even when a write throws.
            if (tableModel instanceof IEditableTableModel)
            {
                ((IEditableTableModel) tableModel).setEditInProgress(true);
            }

            for (int r = modelRows.size() - 1; r >= 0; r--)
            {
                for (int c = modelCols.size() - 1; c >= 0; c--)
                {
                    int mr = modelRows.get(r);
                    int mc = modelCols.get(c);
                    if ((mr != -1) && (mc != -1))
                    {
                        // Editability is checked on the view indices converted back from the
                        // model, so table-level isCellEditable overrides also apply.
                        boolean editable = isCellEditable(convertRowIndexToView(mr), convertColumnIndexToView(mc));
                        if (editable)
                        {
                            // A cleared cell receives null. Example: view rows {0,2} that map to
                            // model rows {5,1} in model column 3 clear (5,3) first and then (1,3).
                            tableModel.setValueAt(null, mr, mc);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // A failing write stops the remaining writes but does not escape the action; cursor
            // and flag are still restored below.
            ex.printStackTrace();
        }
        finally
        {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            if (tableModel instanceof IEditableTableModel)
            {
                ((IEditableTableModel) tableModel).setEditInProgress(false);
            }
        }
    }

    private class EditFinalizer implements TableColumnModelListener
    {
        public void columnAdded(TableColumnModelEvent e) {}
        public void columnMarginChanged(ChangeEvent e)
        {
            // Resizing a column ends any active edit through GUIUtil.stopEditing, so the editor
            // does not stay at an outdated position or width.
            GUIUtil.stopEditing(BelbezoTable.this);
        }
        public void columnMoved(TableColumnModelEvent e)
        {
            // Moving a column ends editing in the same way.
            GUIUtil.stopEditing(BelbezoTable.this);
        }
        public void columnRemoved(TableColumnModelEvent e) {}
        public void columnSelectionChanged(ListSelectionEvent e) {}
    }

    public class AutoPackHandler implements TableModelListener
    {
        public void tableChanged(TableModelEvent e)
        {
            if (autoPack)
            {
                // Deferred with invokeLater, so packAll runs in a later event-dispatch turn, after
                // every listener, including the table itself, has handled the change.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        packAll();
                    }
                });
            }
            // The cache is cleared on every model change, packing or not, so a tooltip over the
            // same cell is regenerated from the new data.
            toolTipRow = -1;
            toolTipCol = -1;
        }
    }

    public class EcolegoTableSearchable extends TableSearchable
    {
        public EcolegoTableSearchable(JXTable table)
        {
            super(table);
        }

        /**
         * Finds whether there's a match for pattern at the specified position and, if
         * so, returns a corresponding SearchResult.
         *
         * @param pattern the pattern to match.
         * @param row the view row.
         * @param column the view column.
         * @return A SearchResult corresponding to the match, or null if there is no match.
         */
        protected AbstractSearchable.SearchResult findMatchAt(Pattern pattern, int row, int column)
        {
            // Row and column are view indices, and the value is read through the table, so the
            // search follows the displayed order.
            Object value = BelbezoTable.this.getValueAt(row, column);

            if (value != null)
            {
                String toString = value.toString();
                if (toString != null)
                {
                    Matcher matcher = pattern.matcher(value.toString());

                    // find() accepts a match anywhere in the text; example: pattern "art" matches
                    // "Compartment".
                    if (matcher.find())
                    {
                        return createSearchResult(matcher, row, column);
                    }
                }
            }

            return null;
        }
    }

    public class CutAction extends javax.swing.AbstractAction
    {
        public CutAction()
        {
            ActionRepository.decorate(this, "CutAction");
        }

        public void actionPerformed(ActionEvent e)
        {
            // The event is redirected to this table, so the copy action exports this table's
            // selection. The cells are cleared only after the copy.
            TransferHandler.getCopyAction().actionPerformed(GUIUtil.convertEvent(e, BelbezoTable.this));
            delete();
        }
    }
    public class CopyAction extends javax.swing.AbstractAction
    {
        public CopyAction()
        {
            ActionRepository.decorate(this, "CopyAction");
        }

        public void actionPerformed(ActionEvent e)
        {
            // What gets copied is whatever the table's TransferHandler exports for the current
            // selection.
            TransferHandler.getCopyAction().actionPerformed(GUIUtil.convertEvent(e, BelbezoTable.this));
        }
    }

    public class PasteAction extends javax.swing.AbstractAction
    {
        public PasteAction()
        {
            ActionRepository.decorate(this, "PasteAction");
        }

        public void actionPerformed(ActionEvent e)
        {
            // JTable returns the lowest selected row and column, so pasting starts at the top-left
            // of the selection.
            int startRow = getSelectedRow();
            int startCol = getSelectedColumn();
            TableModel tableModel = getModel();

            if (startRow == -1)
            {
                return;
            }
            if (startCol == -1)
            {
                return;
            }

            setCursor(new Cursor(Cursor.WAIT_CURSOR));

            if (tableModel instanceof IEditableTableModel)
            {
                ((IEditableTableModel) tableModel).setEditInProgress(true);
            }

            try
            {
                String data = null;
                try
                {
                    data = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this).getTransferData(DataFlavor.stringFlavor);
                }
                catch (Exception ex)
                {
                    Dialogs.error("Failed to read from system clipboard.");
                }

                // Lines split on "\n" fill successive rows and fields split on "\t" fill
                // successive columns. StringTokenizer drops empty tokens, so two adjacent tabs do
                // not leave an empty field.
                StringTokenizer rowTokenizer = new StringTokenizer(data, "\n");

                int r = startRow;
                while (rowTokenizer.hasMoreTokens())
                {
                    String row = rowTokenizer.nextToken();
                    // Lines past the last view row are dropped. Example: a two-line paste starting
                    // at view row 5 of a 6-row table writes row 5 only.
                    if (r >= getRowCount())
                    {
                        break;
                    }
                    else
                    {
                        StringTokenizer colTokenizer = new StringTokenizer(row, "\t");
                        int c = startCol;
                        while (colTokenizer.hasMoreTokens())
                        {
                            String value = colTokenizer.nextToken();
                            if (c >= getColumnCount())
                            {
                                // Fields past the last view column are dropped for that line only;
                                // the next line starts again at startCol.
                                break;
                            }

                            int mr = convertRowIndexToModel(r);
                            int mc = convertColumnIndexToModel(c);
                            // A cell that is not editable in the model is skipped, but c still
                            // advances, so the fields that follow keep their own columns.
                            if ((mr != -1) && (mc != -1) && tableModel.isCellEditable(mr, mc))
                            {
                                // convert can return null, so an unparseable field writes null
                                // into the cell.
                                tableModel.setValueAt(convert(value, tableModel, mr, mc), mr, mc);
                            }
                            c++;
                        }
                    }
                    r++;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                if (tableModel instanceof IEditableTableModel)
                {
                    ((IEditableTableModel) tableModel).setEditInProgress(false);
                }
            }
        }
    }

    protected Object convert(String value, TableModel tableModel, int row, int col)
    {
        // The converter gets the model row and column and takes over for every column class.
        if (stringConverter != null) return stringConverter.convert(value, row, col);
        Class<?> columnClass = tableModel.getColumnClass(col);

        try
        {
            if (columnClass == String.class)
            {
                return value;
            }
            else if (columnClass == Double.class)
            {
                // Accepts a comma as decimal separator: "1,5" becomes 1.5. "1,234.5" becomes
                // "1.234.5", fails to parse and gives null.
                value = value.replace(',', '.');
                return Double.parseDouble(value);
            }
            else if (columnClass == Integer.class)
            {
                // Example: "12" gives 12, while "12a" throws NumberFormatException and the method
                // returns null.
                return Integer.parseInt(value);
            }
            else if (columnClass == Object.class)
            {
                return value;
            }
            // Column classes other than String, Double, Integer and Object always give null.
            return null;
        }
        catch (NumberFormatException ignored)
        {}

        return null;
    }

    /**
     * Clears the values of the selected, editable cells.
     */
    public class DeleteSelectedAction extends AbstractAction
    {
        public DeleteSelectedAction()
        {
            super(Labels.DELETE);
            // Same Delete key that the constructor binds in the input map to this action.
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("DELETE"));
            putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
            putValue(LONG_DESCRIPTION, BelbezoLibMessages.getString("BelbezoTable.DeleteSelectedCellsDescription"));
        }

        public void actionPerformed(ActionEvent e)
        {
            delete();
        }
    }

    private class EcolegoColumnFactory extends ColumnFactory
    {
        @Override
        public void configureTableColumn(TableModel model, TableColumnExt columnExt)
        {
            super.configureTableColumn(model, columnExt);
            int index = columnExt.getModelIndex();
            // The model is read from the table rather than from the parameter; only an
            // IBeanTableModel overrides the defaults.
            if (BelbezoTable.this.getModel() instanceof IBeanTableModel)
            {
                IBeanTableModel beanModel = (IBeanTableModel) BelbezoTable.this.getModel();
                // Visibility and prototype value are looked up by model index, so they stay with
                // the data when columns are reordered.
                columnExt.setVisible(beanModel.isVisibleByDefault(index));
                // The JXTable column factory sizes a column from its prototype value when one is
                // set.
                columnExt.setPrototypeValue(beanModel.getPrototypeValue(index));
            }
        }

        public void packColumn(JXTable table, TableColumnExt columnExt, int margin, int max)
        {
            if (!columnExt.isVisible())
            {
                // A hidden column has no view index, so packing it is refused.
                throw new IllegalStateException("column must be visible to pack");
            }
            int column = table.convertColumnIndexToView(columnExt.getModelIndex());
            int width = 0;
            TableCellRenderer headerRenderer = getHeaderRenderer(table, columnExt);
            if (headerRenderer != null)
            {
                Component comp = headerRenderer.getTableCellRendererComponent(table, columnExt.getHeaderValue(), false, false, 0, column);
                // The header's rendered width is the starting minimum.
                width = comp.getPreferredSize().width;
            }
            // One renderer, the one for this column, is used for every row.
            TableCellRenderer renderer = getCellRenderer(table, columnExt);
            int rowCount = 0;
            if (table.getModel().getRowCount() > 0)
            {
                rowCount = getRowCount(table);
            }
            for (int r = 0; r < rowCount; r++)
            {
                Component comp = renderer.getTableCellRendererComponent(table, table.getValueAt(r, column), false, false, r, column);
                // Example: header 60 and widest cell 90 give 90 here; with margin 4 the result is
                // 98, and a max of 80 caps it at 80.
                width = Math.max(width, comp.getPreferredSize().width);
            }
            if (margin < 0)
            {
                // A negative margin means the factory's default pack margin is used.
                margin = getDefaultPackMargin();
            }
            width += 2 * margin;
            // A max of -1 means no upper limit.
            if ((max != -1) && (width > max))
            {
                width = max;
            }
            columnExt.setPreferredWidth(width);
        }
    }

    private class DefaultTooltipGenerator implements ITableTooltipGenerator
    {
        public String getTooltipText(int row, int col)
        {
            // Returns the table-wide tooltip text from the no-argument getToolTipText, whatever
            // the row and column.
            return getToolTipText();
        }
    }

    /**
     * Model row of the cell being edited, or -1 when no edit started through editCellAt is open.
     */
    int editedModelRow = -1;
    
    @Override
    public boolean editCellAt(int row, int column, EventObject e)
    {
        if (super.editCellAt(row, column, e))
        {
            // The model index is stored because committing the edit may re-sort or re-filter rows
            // and so change the view index.
            editedModelRow = convertRowIndexToModel(row);
            return true;
        }
        editedModelRow = -1;
        return false;
    }
    
    @Override
    public void editingStopped(ChangeEvent e)
    {
        super.editingStopped(e);
        if (editedModelRow != -1)
        {
            // Example: editing view row 2, which is model row 7, then re-sorting moves it to view
            // row 15, and the table scrolls there; a row that the filter now hides converts to -1
            // and nothing scrolls.
            int newViewRow = convertRowIndexToView(editedModelRow);
            if (newViewRow != -1)
            {
                scrollRowToVisible(newViewRow);
            }
        }
        // Reset on every stop, so a later stop with no edit open does not scroll.
        editedModelRow = -1;
    }

}
