/*
 * Presents the elements of a Swing ListModel as the rows of a table model. Each column's name,
 * class, value, editability and write-back are delegated to an IBeanModel, applied to that row's
 * element. A private listener registered on the current list model turns list insertions, removals
 * and content changes into the matching table row events, so a JTable over this adapter follows
 * the list without being told. The editable flag can veto editing for every cell before the bean
 * model is consulted.
 */
package se.belbezo.facilialib.gui.component.table;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import se.belbezo.newdb.domain.DatabaseReview;

public class ListModelAdapter<V> extends AbstractTableModel {

    protected IBeanModel<V> beanModel;
    private ListModel<V> listModel;
    /**
     * When false, isCellEditable returns false for every cell without asking the bean model; when
     * true, the bean model decides per cell.
     */
    boolean editable = true;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Leaves beanModel and listModel unset, so beanModel must be assigned before
     * any column is queried.
     */
    public ListModelAdapter() {
        changeHandler = createChangeHandler();
        beanModel = null;
    }

    /**
     * @param newListModel the list model whose elements become the table rows.
     */
    public ListModelAdapter(ListModel<V> newListModel, IBeanModel<V> beanModel) {
        super();
        changeHandler = createChangeHandler();
        this.beanModel = beanModel;
        setListModel(newListModel);
    }

    protected ListDataListener createChangeHandler() {
        return new ListDataChangeHandler();
    }

    public ListModel<V> getListModel() {
        return listModel;
    }

    /**
     * Passing the same instance again returns at once, so the listener is never registered twice
     * on one model. The old model loses the listener before the switch, so its later changes stop
     * producing row events here. fireTableDataChanged then makes views re-read getRowCount from
     * the new model, and a null model leaves a table of zero rows.
     */
    public void setListModel(ListModel<V> newListModel) {
        ListModel<V> oldListModel = getListModel();
        if (oldListModel == newListModel) {
            return;
        }
        if (oldListModel != null) {
            oldListModel.removeListDataListener(changeHandler);
        }
        listModel = newListModel;
        fireTableDataChanged();
        if (newListModel != null) {
            newListModel.addListDataListener(changeHandler);
        }
    }
    /**
     * Listens to the list model; a change triggers
     * row updates.
     */
    private ListDataListener changeHandler;

    public V getItem(int index) {
        return listModel.getElementAt(index);
    }

    /**
     * Works only when the list model is a DefaultListModel, since the cast fails otherwise; the
     * result follows DefaultListModel.indexOf, which gives -1 when the review is absent.
     */
    public int indexOf(DatabaseReview review) {
        return ((DefaultListModel) listModel).indexOf(review);
    }

    @Override
    public int getRowCount() {
        return (listModel != null) ? listModel.getSize() : 0;
    }

    @Override
    public int getColumnCount() {
        return beanModel.getAttributeCount();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Row index equals list index, so a cell is the bean model's attribute col of list element
        // row.
        return beanModel.getAttribute(col, listModel.getElementAt(row));
    }

    @Override
    public Class<?> getColumnClass(int col) {
        return beanModel.getAttributeClass(col);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        if (!editable) {
            return false;
        }
        return beanModel.isEditable(col, listModel.getElementAt(row));
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        beanModel.setAttribute(value, col, listModel.getElementAt(row));
        // The cell event lets views repaint the value the bean model just wrote into the element.
        this.fireTableCellUpdated(row, col);
    }

    @Override
    public String getColumnName(int col) {
        return beanModel.getAttributeName(col);
    }

    /**
     * These protected hooks sit between the list listener and the table events, so a subclass can
     * change how list intervals map to rows.
     */
    protected void notifyRowsInserted(int from, int to) {
        this.fireTableRowsInserted(from, to);
    }

    protected void notifyRowsDeleted(int from, int to) {
        this.fireTableRowsDeleted(from, to);
    }

    protected void notifyRowsUpdated(int firstRow, int lastRow) {
        this.fireTableRowsUpdated(firstRow, lastRow);
    }

    /**
     * Forwards each list event's index0 and index1 unchanged as an inclusive row range; for
     * example, elements added at list positions 3 and 4 become rows 3 to 4 inserted.
     */
    @SuppressWarnings("serial")
    private final class ListDataChangeHandler implements ListDataListener {
        // Instance Creation *************************************************

        /**
         * Constructs a <code>ListDataChangeHandler</code> listening
         * to changes in the list model and updating the table.
         */
        private ListDataChangeHandler() {
        }

        @Override
        public void intervalAdded(ListDataEvent evt) {
            notifyRowsInserted(evt.getIndex0(), evt.getIndex1());
        }

        @Override
        public void intervalRemoved(ListDataEvent evt) {
            notifyRowsDeleted(evt.getIndex0(), evt.getIndex1());
        }

        @Override
        public void contentsChanged(ListDataEvent evt) {
            int firstRow = evt.getIndex0();
            int lastRow = evt.getIndex1();
            notifyRowsUpdated(firstRow, lastRow);
        }
    }
}
