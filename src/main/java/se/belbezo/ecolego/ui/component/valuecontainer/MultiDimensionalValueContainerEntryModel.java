/*
 * Presents an EntryDataObject, a container of entries addressed by one index per dimension, as a
 * two-dimensional Swing table whose cells each show one bean-model attribute of one entry. refresh
 * builds one IndexListComboBoxModel per index list plus one over the attribute names. The first
 * header in allHeaders supplies the columns, the second the rows, and any others become selectors
 * whose chosen item fixes that dimension. Each cell is turned into an index tuple by getIndices
 * and into an attribute position by getAttribute, and values are read and written through the bean
 * model. Non-attribute headers carry a DEFAULT element in first position unless defaults are
 * hidden; choosing it leaves that dimension out of the tuple.
 */
package se.belbezo.ecolego.ui.component.valuecontainer;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ComboBoxModel;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.table.IDefaultableTableModel;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanelTableModel;
import se.belbezo.ecolego.ui.workbench.editors.parameters.ParameterEntryBeanModel;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.valuecontainer.DefaultIndexList;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.facilialib.gui.component.table.IEditableTableModel;
import se.belbezo.facilialib.gui.event.ChangeSupport;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.Util;

/**
 * Column 0 always holds row labels; the remaining columns come from the column header, or form a
 * single value column when there is no column header.
 */
public class MultiDimensionalValueContainerEntryModel<V extends ValueContainerEntry> extends AbstractTableModel implements IDefaultableTableModel,
        IValuePanelTableModel<V>, IEditableTableModel{

    /**
     * Keys under which the constructor registers the four actions in actionMap; views fetch them
     * through getAction.
     */
    public static final String ACTION_SWAP_ROW_COLUMN = "shift-left";

    public static final String ACTION_HIDE_DEFAULTS = "hide-defaults";

    public static final String ACTION_HIDE_INDICES = "hide-indices";

    public static final String ACTION_MORE_HEADERS = "more-headers";

    /**
     * Marker element returned by header models at the default position; getIndices compares it by
     * identity, so this exact object must be what they return.
     */
    public static final String DEFAULT = EcolegoLabels.DEFAULT;

    /**
     * Property names fired through support when the matching setter actually changes its flag.
     */
    public static final String PROPERTY_HIDE_INDICES = "hideIndices";
    public static final String PROPERTY_HIDE_DEFAULTS = "hideDefaults";
    public static final String PROPERTY_MORE_HEADERS = "moreHeaders";

    /**
     * One shared mapper whose attribute is set right before each read, so callers must set it and
     * then read, in that order.
     */
    BeanModelValueMapper valueMapper;
    DefaultCounter counter;

    /**
     * Attribute names shown as a header. updateHeaders clears and refills this list in place and
     * it is never reassigned, because header models and several methods detect the attribute
     * header by identity with it.
     */
    IIndexList<Object> ATTRIBUTES;
    /**
     * Every attribute name in bean-model order, so indexOf a name gives the index the bean model
     * expects. For example, with attributes a, b, c where only a and c are visible, ATTRIBUTES is
     * [a, c] but c still maps to 2.
     */
    IIndexList<Object> ALL_ATTRIBUTES;

    /**
     * Current header order as set by setOrder: position 0 is the column header, position 1 the row
     * header, and the rest feed getComboBoxModels.
     */
    List<IndexListComboBoxModel> allHeaders;

    /**
     * Looked up by the container's index list in getIndices and by ATTRIBUTES in getAttribute;
     * refresh fills it only when data is present and indices are not hidden.
     */
    Map<IIndexList, IndexListComboBoxModel> indexListToHeaders;

    /**
     * Null if there are less than 2 indexlists.
     */
    IndexListComboBoxModel columnHeader;
    /**
     * If a value represents a single value it will be located at the first row,
     * it will then also be set to the FIRST indexlist.
     */
    IndexListComboBoxModel rowHeader;

    int dimension;

    EntryDataObject<V> data;
    IBeanModel<V> beanModel;

    private final ActionMap actionMap;
    /**
     * True while refresh builds and restores header selections, so setSelectedItem fires no table
     * events during that time.
     */
    private boolean silent;
    /**
     * When set, used as the element list of the attribute header instead of ATTRIBUTES; it is read
     * only when a header model is created, so it takes effect at the next refresh.
     */
    private List<String> headerFilter;

    private boolean hideIndices;
    private boolean hideDefaults;
    private boolean moreHeaders;

    BelbezoPropertyChangeSupport support;
    private boolean editInProgress;

    public MultiDimensionalValueContainerEntryModel() {
        this(null, false, false);
    }
    public MultiDimensionalValueContainerEntryModel(IBeanModel<V> beanModel, final boolean hideIndices, final boolean hideDefaults) {
        this.beanModel = beanModel;
        this.support = new BelbezoPropertyChangeSupport(this);
        // Both attribute lists are created once here; all later code only clears and refills them.
        this.ATTRIBUTES = new DefaultIndexList(EcolegoLabels.HEADERS);
        this.ALL_ATTRIBUTES = new DefaultIndexList(EcolegoLabels.HEADERS);
        this.actionMap = new ActionMap();
        // Actions are registered before init because refresh calls validateActions, which enables
        // or disables them.
        this.actionMap.put(ACTION_SWAP_ROW_COLUMN, new SwapRowColumnAction());
        this.actionMap.put(ACTION_HIDE_DEFAULTS, new HideDefaultsAction());
        this.actionMap.put(ACTION_HIDE_INDICES, new HideIndicesAction());
        this.actionMap.put(ACTION_MORE_HEADERS, new MoreHeadersAction());

        this.valueMapper = new BeanModelValueMapper();
        this.counter = new DefaultCounter();
        this.indexListToHeaders = new HashMap<IIndexList, IndexListComboBoxModel>();

        this.init();
    }

    /**
     * Replacing the bean model rebuilds the attribute headers and drops the current container, so
     * setContainer must be called again afterwards.
     */
    public void setBeanModel(IBeanModel beanModel) {
        this.beanModel = beanModel;
        this.init();
    }

    public void init(){
        // Headers are rebuilt before setContainer(null) triggers refresh, which builds the
        // attribute header from ATTRIBUTES.
        this.updateHeaders();
        setContainer(null);
    }

    public void updateHeaders() {
        ATTRIBUTES.clear();
        ALL_ATTRIBUTES.clear();
        if(beanModel != null){
            for(int i = 0; i < beanModel.getAttributeCount(); i++){
                // moreHeaders makes every attribute visible, while ALL_ATTRIBUTES receives each
                // one regardless.
                final boolean visible = beanModel.isVisibleByDefault(i) || moreHeaders;
                final String name = beanModel.getAttributeName(i);
                if(visible){
                    ATTRIBUTES.add(name);
                }
                ALL_ATTRIBUTES.add(name);
            }
        }
    }

    public String getTableName() {
        return beanModel.getClass().getSimpleName();
    }
    /**
     * The list is stored as given and used by header models built later, so call this before
     * setContainer or refresh.
     */
    public void setHeaderFilter(List<String> visibleHeaders) {
        this.headerFilter = visibleHeaders;
    }

    public void setContainer(EntryDataObject<V> data) {
        this.data = data;
        refresh();
    }

    public void setHideIndices(final boolean s){
        if(s != hideIndices) {
            ((AbstractStateAction)getAction(ACTION_HIDE_INDICES)).setSelected(s);
            hideIndices = s;
            support.firePropertyChange(PROPERTY_HIDE_INDICES, !s, s);
            // Hiding indices and hiding defaults exclude each other: turning one on while the
            // other is on switches the other off, and that nested call does the refresh. For
            // example, with hideDefaults true, setHideIndices(true) calls setHideDefaults(false),
            // which finds the pair no longer both on and refreshes once.
            if(hideIndices && hideDefaults){
                setHideDefaults(false);
            } else {
                refresh();
            }
        }
    }

    public void setHideDefaults(final boolean s){
        if(s != hideDefaults) {
            ((AbstractStateAction)getAction(ACTION_HIDE_DEFAULTS)).setSelected(s);
            hideDefaults = s;
            support.firePropertyChange(PROPERTY_HIDE_DEFAULTS, !s, s);
            if(hideIndices && hideDefaults){
                setHideIndices(false);
            }else {
                refresh();
            }
        }
    }

    public boolean isHideIndices() {
        return hideIndices;
    }

    public boolean isHideDefaults() {
        return hideDefaults;
    }
    public boolean isMoreHeaders() {
        return moreHeaders;
    }

    public void setMoreHeaders(final boolean s){
        if(s != moreHeaders) {
            ((AbstractStateAction)getAction(ACTION_MORE_HEADERS)).setSelected(s);
            moreHeaders = s;
            support.firePropertyChange(PROPERTY_MORE_HEADERS, !s, s);
            // ATTRIBUTES must hold the new set before refresh builds the attribute header model
            // from it.
            updateHeaders();
            refresh();
        }
    }

    /**
     * Rebuilds the header models from the current container, keeping previous selections where possible.
     */
    public void refresh(){
        // Order built: with data of dimension 2 or more and indices shown, one header per
        // dimension followed by the attribute header. Otherwise the attribute header goes first,
        // so dimension 1 gives [attributes, index list], and dimension 0 or hidden indices give
        // [attributes] alone.
        List<IndexListComboBoxModel> indices = new ArrayList<>();
        indexListToHeaders.clear();
        if(data != null){
            // New models select their first item and then have earlier selections restored while
            // this is set; setOrder fires one structure change afterwards, and the finally block
            // clears the flag even on failure.
            silent = true;
            try {
                // Every refresh creates new model objects, so selections are carried over by index
                // list name.
                Map<String, Object> previousSelections = new HashMap<>();
                if(allHeaders != null) {
                    for(IndexListComboBoxModel oldHeader : allHeaders){
                        previousSelections.put(oldHeader.getIndexList().getName(), oldHeader.getSelectedItem());
                    }
                }
                if(data != null && !hideIndices){
                    for(int i = 0; i < data.getDimension(); i++) {
                        indices.add(new IndexListComboBoxModel(data.getIndexList(i)));
                    }
                }
                if(data != null && data.getDimension() >= 2 && !hideIndices){
                    indices.add(new IndexListComboBoxModel(ATTRIBUTES));
                } else {
                    indices.add(0, new IndexListComboBoxModel(ATTRIBUTES));
                }

                if(!hideIndices) {
                    for(IndexListComboBoxModel model : indices){
                        Object previousSelection = previousSelections.get(model.getIndexList().getName());
                        // A previous selection is restored only if it is still among the model's
                        // listed elements.
                        if(model.contains(previousSelection)){
                            model.setSelectedItem(previousSelection);
                        }
                        indexListToHeaders.put(model.getIndexList(), model);
                    }
                }
            } finally {
                silent = false;
            }
        } else {
            // Without data only the attribute header exists, and getRowCount returns 0 anyway.
            indices.add(new IndexListComboBoxModel(ATTRIBUTES));
        }
        setOrder(indices);
        validateActions();
    }

    private void validateActions() {
        // Scalar means no container or zero dimension; in that case only the more-headers toggle
        // stays enabled.
        final boolean scalar = data == null || data.getDimension() == 0;
        actionMap.get(ACTION_HIDE_DEFAULTS).setEnabled(!scalar);
        actionMap.get(ACTION_HIDE_INDICES).setEnabled(!scalar);
        actionMap.get(ACTION_SWAP_ROW_COLUMN).setEnabled(!scalar);
    }

    private void setOrder(List<IndexListComboBoxModel> order) {
        // Replaced only when Util.safeEquals finds the lists different; then the column and row
        // headers are re-derived from positions 0 and 1, and the table is told its columns
        // changed.
        if(!Util.safeEquals(order, allHeaders)) {
            allHeaders = order;
            if(order.size() > 1){
                columnHeader = order.get(0);
                rowHeader = order.get(1);
            } else {
                columnHeader = null;
                rowHeader = order.get(0);
            }
            fireTableStructureChanged();
        }
    }

    /**
     * Always returns null.
     */
    public V getEntryAt(int row){
        return null;

    }

    @Override
    public int getRowCount() {
        // A non-null row header yields its size, which already counts the DEFAULT row when
        // defaults are shown; for example, 4 people with defaults shown give 5 rows.
        if(data == null) return 0;
        if(rowHeader == null) return 1;
        if(this.hideIndices){
            return rowHeader.getSize();
        }
        if(rowHeader.getIndexList() == ATTRIBUTES) {
            return rowHeader.getSize();
        } else {
            return rowHeader.getSize();
        }
    }
    @Override
    public int getColumnCount() {
        // Without a column header the table has a label column and one value column.
        if(columnHeader == null) return 2;
        if(columnHeader.getIndexList() == ATTRIBUTES) {
            // One extra column for the row labels at column 0.
            return columnHeader.getSize() + 1;
        } else {
            return columnHeader.getSize() + 1;
        }
    }

    @Override
    public String getColumnName(int col) {
        if(columnHeader == null){
            if(col == 0) return EcolegoLabels.NAME;
            // With hidden indices on a dimensioned container getIndices passes no index, so the
            // single column shows the default entry's values.
            if(hideIndices && data != null && data.getDimension() > 0) {
                return EcolegoLabels.DEFAULT;
            } else {
                return EcolegoLabels.VALUE;
            }
        } else {
            if(col == 0) {
                // Column 0 is titled with the name of the row header's index list.
                return rowHeader.getIndexList().getName();
            }
            if(columnHeader.getIndexList() == ATTRIBUTES){
                return columnHeader.getElementAt(col - 1).toString();
            } else {
                return columnHeader.getElementAt(col - 1).toString();
            }
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        return getValueAt(data, row, col);
    }

    /**
     * Takes a container argument for the value read, while the index tuple and attribute are still
     * computed from the current layout and the current container.
     */
    public Object getValueAt(EntryDataObject<V> data, int row, int col) {
        if(data == null) return null;

        if(col == 0){
            if(rowHeader.getIndexList() == ATTRIBUTES) {
                return rowHeader.getElementAt(row).toString();
            } else {
                if(hideDefaults) {
                    return rowHeader.getElementAt(row).toString();
                } else {
                    // The first element is 'Default'.
                    if(row == 0){
                        return DEFAULT;
                    } else {
                        return rowHeader.getElementAt(row).toString();
                    }
                }
            }
        } else {
            // The index tuple and attribute are computed per cell, and valueMapper is set
            // immediately before counter reads through it.
            Object[] indices = getIndices(row, col);
            int attribute = getAttribute(row, col);
            valueMapper.setAttribute(attribute);
            return counter.getValue(valueMapper, (EntryDataObject<?>) data, indices);
        }
    }

    /**
     * Gives the bean model's class for the cell's attribute, or Object for label cells and unknown
     * names.
     */
    public Class<?> getClass(int row, int col) {
        int attribute = getAttribute(row, col);
        if(attribute == -1){
            return Object.class;
        } else {
            return beanModel.getAttributeClass(attribute);
        }
    }
    public int getAttribute(int row, int col) {
        // Column 0 holds labels, so it never maps to an attribute.
        if(col == 0){
            if(rowHeader.getIndexList() == ATTRIBUTES) {
                return -1;
            } else {
                // This might be the attribute header as well.
                if(row == 0){
                    return -1;
                } else {
                    return -1;
                }
            }
        }
        // No column header means the row header lists attribute names, one per row.
        if(columnHeader == null) {
            String header = (String)rowHeader.getElementAt(row);
            return ALL_ATTRIBUTES.indexOf(header);
        } else {
            if(columnHeader.getIndexList() == ATTRIBUTES) {
                String header = (String) columnHeader.getElementAt(col - 1);
                return ALL_ATTRIBUTES.indexOf(header);
            } else {
                // This is a singleton and should be indicated on the first row.
                if(rowHeader.getIndexList() == ATTRIBUTES) {
                    String header = (String)rowHeader.getElementAt(row);
                    return ALL_ATTRIBUTES.indexOf(header);
                }

                // Neither axis shows attributes, so the attribute header is one of the selectors
                // and its current choice applies to every cell; refresh puts it in
                // indexListToHeaders whenever indices are shown.
                IndexListComboBoxModel list = indexListToHeaders.get(ATTRIBUTES);
                String header = (String) list.getSelectedItem();
                return ALL_ATTRIBUTES.indexOf(header);
            }
        }
    }

    /**
     * True when headers are mapped and the first header is the column header; setOrder makes the
     * latter hold whenever there are at least two headers.
     */
    public boolean isAttributeHeader(){
        return !CollectionUtil.isEmpty(indexListToHeaders) && allHeaders.get(0) == columnHeader;
    }

    /**
     * Get indices for the cel (row, col)
     * @return the indices of the cell, leaving out those that are set to default
     */
    public Object[] getIndices(int row, int col) {
        // This method may be quite slow, as it is called often by getValueAt(int, int).

        Object[] indices = new Object[data.getDimension()];
        // count tracks filled positions; dimensions left at default are skipped, and the array is
        // compacted at the end.
        int count = 0;
        for (int i = 0; i < indices.length; i++) {
            IIndexList indexList = data.getIndexList(i);
            IndexListComboBoxModel header = indexListToHeaders.get(indexList);
            if(header != null) {
                if(header == columnHeader) {
                    // With defaults shown, column 1 is the DEFAULT column, so only columns from 2
                    // onward add an index, and element col-1 then skips DEFAULT. For example, with
                    // nuclides as the column header, column 2 reads element 1, the first nuclide.
                    if((col > 0 && hideDefaults) || col > 1) {
                        indices[count++] = columnHeader.getElementAt(col - 1);
                    }
                } else if(header == rowHeader) {
                    // With defaults hidden, every row names a real index.
                    if(hideDefaults) {
                        indices[count++] = rowHeader.getElementAt(row);
                    } else {
                        // If the first row is set to default and the indexlist is not attributes, the indices is invalid.
                        if(row == 0) continue;
                        indices[count++] = rowHeader.getElementAt(row);
                    }
                } else {
                    Object selected = header.getSelectedItem();
                    // Identity comparison with the DEFAULT constant; a selector left on DEFAULT
                    // adds nothing.
                    if(selected != DEFAULT) {
                        indices[count++] = selected;
                    }
                }
            }
        }
        // Worked example: dimensions nuclides, people and scenario, with nuclides as columns,
        // people as rows and the scenario selector on its first index. With defaults shown, cell
        // (0, 2) skips people and gives [first nuclide, first scenario], length 2 instead of 3.
        if(count != indices.length){
            Object[] newIndices = new Object[count];
            System.arraycopy(indices, 0, newIndices, 0, count);
            return newIndices;
        }
        return indices;
    }

    public IBeanModel<V> getBeanModel(){
        return beanModel;
    }

    /**
     * This is not actually a concrete bean.
     * @return a temporary bean
     */
    public InventoryReference getBean(int r, int c) {
        if(data == null) {
            return null;
        }
        // Builds a new reference from the container and the cell's index tuple on each call.
        return new InventoryReference(data, getIndices(r, c));
    }

    @Override
    public Class<?> getColumnClass(int col) {
        // JTable picks default renderers by column class, so this lets the label column get
        // header-style rendering.
        if(col == 0 && rowHeader != null){
            return JTableHeader.class;
        }
        return Object.class;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        Object[] indices = getIndices(row, col);
        final int attribute = getAttribute(row, col);
        // Label cells and names not found in ALL_ATTRIBUTES are never editable.
        if(attribute == -1)
            return false;
        // The entry is null when none is stored at these indices; the bean model then decides from
        // the attribute alone.
        V entry = data.get(indices);
        return beanModel.isEditable(attribute, entry);
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        if(data == null) return;
        Object[] indices = getIndices(row, col);
        int attribute = getAttribute(row, col);
        if(attribute == -1) return;
        // Unchanged values return early, so no empty entry is created and no event fires.
        if(Util.safeEquals(getValueAt(row, col), value)) return;
        V entry = data.get(indices);
        // Editing a cell with no entry at its exact indices creates one from the bean model's
        // empty value and stores it there before the attribute is set.
        if(entry == null){
            entry = createEmptyValue();
            data.put(entry, indices);
        }
        beanModel.setAttribute(value, attribute, entry);
        // During a bulk edit the event is deferred until setEditInProgress(false).
        if (!editInProgress)
            fireTableDataChanged();
    }

    @Override
    public boolean isDefault(int row, int col) {
        if(data == null && hideDefaults) {
            return false;
        }
        // True when the entry stored at exactly the cell's indices is missing or lacks this
        // attribute, meaning whatever the cell shows is not stored at those indices.
        int attribute = getAttribute(row, col);
        if(attribute > -1){
            Object[] indices = getIndices(row, col);
            valueMapper.setAttribute(attribute);
            return valueMapper.getValue(data, indices) == null;
        } else{
            return false;
        }
    }
    public boolean isDefaultRow(int row) {
        if(hideDefaults) return false;
        if(rowHeader == null || rowHeader.getIndexList() == ATTRIBUTES) {
            return false;
        } else {
            // On a non-attribute row header with defaults shown, row 0 is the DEFAULT row.
            return row == 0;
        }
    }
    public boolean isDefaultColumn(int col) {
        if(hideDefaults) return false;
        if(columnHeader == null || columnHeader.getIndexList() == ATTRIBUTES) {
            return false;
        } else {
            // Column 0 holds labels, so the DEFAULT element sits at column 1.
            return col == 1;
        }
    }
    public V createEmptyValue() {
        return beanModel.createEmptyValue();
    }
    public Object getPrototypeValue(int attribute) {
        if(attribute < dimension) return new Object();
        return beanModel.getPrototypeValue(attribute);
    }
    public boolean isVisibleByDefault(int attribute) {
        return beanModel.isVisibleByDefault(attribute);
    }

    public String getProperty(int attribute) {
        return beanModel.getProperty(attribute);
    }

    public Action getAction(String key) {
        return actionMap.get(key);
    }

    /**
     * Combo and list model over one index list. For the attribute header its elements are names;
     * for the others they are the listed indices, with DEFAULT prepended when defaults are shown.
     */
    public class IndexListComboBoxModel extends AbstractListModel implements ComboBoxModel, Serializable{

        IIndexList objects;
        List indices;
        Object selectedObject;

        /**
         * Separate from the outer model's support; notifies ChangeListeners on every selection
         * change.
         */
        ChangeSupport support = new ChangeSupport(this);

        public IndexListComboBoxModel() {
            this(null);
        }
        public boolean contains(Object previousSelection) {
            // Checks the listed elements only, so DEFAULT and elements not listed count as absent.
            return this.indices != null && indices.contains(previousSelection);
        }
        public IndexListComboBoxModel(IIndexList objects) {
            setIndexList(objects);
        }
        public int getSelectedIndex(){
            // Position in the full index list, not in the displayed element list.
            return objects.indexOf(selectedObject);
        }
        public IIndexList<?> getIndexList() {
            return objects;
        }
        private void setIndexList(IIndexList objects) {
            this.objects = objects;
            // The attribute header lists the filter or ATTRIBUTES itself; other headers list what
            // getEnabled returns.
            if(objects == ATTRIBUTES) {
                if(MultiDimensionalValueContainerEntryModel.this.headerFilter != null){
                    indices = MultiDimensionalValueContainerEntryModel.this.headerFilter;
                } else {
                    indices = objects;
                }
            } else {
                indices = objects.getEnabled();
            }
            // Starts at the list's first element, not DEFAULT; with hidden indices nothing is
            // selected.
            if(!hideIndices && objects.size() > 0) {
                setSelectedItem(objects.get(0));
            }
        }
        @Override
        public String toString(){
            return objects != null ?objects.getName() : "";
        }
        @Override
        public void setSelectedItem(Object anObject){
            // Acts only on a real change, with null handled on both sides.
            if(selectedObject != null && !selectedObject.equals(anObject) || selectedObject == null && anObject != null) {
                fireChangeEvent();
                selectedObject = anObject;
                // Outside refresh, a new selection changes which slice the table shows, so both
                // the list and the whole table are notified; -1, -1 is the range Swing combo
                // models use for a selection change.
                if(!silent) {
                    fireContentsChanged(this, -1, -1);
                    fireTableDataChanged();
                }
            }
        }
        private void fireChangeEvent() {
            support.fireStateChange();
        }

        public void addChangeListener(ChangeListener listener){
            support.addChangeListener(listener);
        }
        public void removeChangeListener(ChangeListener listener){
            support.removeChangeListener(listener);
        }

        @Override
        public Object getSelectedItem() {
            return selectedObject;
        }

        @Override
        public int getSize() {
            // Example: four listed people give size 5 with defaults shown, 4 with defaults hidden,
            // and 1 when indices are hidden.
            if(objects == ATTRIBUTES) {
                return indices.size();
            } else {
                if(hideIndices) return 1;
                if(hideDefaults){
                    return indices.size();
                }
                return indices.size() + 1;
            }
        }

        @Override
        public Object getElementAt(int index) {
            if(objects == ATTRIBUTES) {
                return indices.get(index);
            } else {
                if(hideDefaults) {
                    return indices.get(index);
                }
                // Index 0 is DEFAULT and the rest shift by one, so element 1 is the first listed
                // index.
                if(index == 0){
                    return DEFAULT;
                }
                return indices.get(index - 1);
            }
        }

    }
    /**
     * Rotates the headers: the first moves to the end, so the old row header becomes the column
     * header and the next header supplies the rows. For example, [nuclides, people, scenario,
     * attributes] becomes [people, scenario, attributes, nuclides], and with two headers this
     * swaps rows and columns. The same model objects are kept, so indexListToHeaders stays valid.
     */
    public void shiftColumns() {
        List<IndexListComboBoxModel> newOrder = new ArrayList<>(allHeaders);
        IndexListComboBoxModel first = newOrder.get(0);
        newOrder.remove(first);
        newOrder.add(first);
        setOrder(newOrder);
    }

    private class SwapRowColumnAction extends AbstractAction{

        public SwapRowColumnAction() {
            ActionRepository.decorate(this, "SwapRowColumnAction");
        }
        public void actionPerformed(ActionEvent e) {
            shiftColumns();
        }
    }
    private class HideIndicesAction extends AbstractStateAction{

        public HideIndicesAction() {
            super("HideIndicesAction");
        }

        public void actionPerformed(ActionEvent e) {
            // super.actionPerformed runs before isSelected is read, and the state is then applied
            // through the setter.
            super.actionPerformed(e);
            setHideIndices(isSelected());
        }
    }
    private class HideDefaultsAction extends AbstractStateAction{

        public HideDefaultsAction() {
            super("HideDefaultsAction");
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            setHideDefaults(isSelected());
        }
    }
    private class MoreHeadersAction extends AbstractStateAction{

        public MoreHeadersAction() {
            super("MoreHeadersAction");
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            setMoreHeaders(isSelected());
        }
    }

    /**
     * Demo that runs Initializer.init, builds three index lists, passes them to a parameter, and
     * shows that parameter in a panel set up with a ParameterEntryBeanModel.
     */
    public static void main(String[] args) throws Exception{
        Initializer.init(false);
        // Test
        EcolegoIndexList people = new EcolegoIndexList("People");
        people.add(new DefaultIndex("Man"));
        people.add(new DefaultIndex("Woman"));
        people.add(new DefaultIndex("Child"));
        people.add(new DefaultIndex("Senior"));

        EcolegoIndexList nuclide = new EcolegoIndexList(EcolegoLabels.NUCLIDES);
        nuclide.add(new DefaultIndex("Cs-137"));
        nuclide.add(new DefaultIndex("Xe-135"));
        nuclide.add(new DefaultIndex("Pb-237"));
        nuclide.add(new DefaultIndex("I-17"));

        EcolegoIndexList scenario = new EcolegoIndexList(EcolegoLabels.SCENARIO);
        scenario.add(new DefaultIndex("Uppsala"));
        scenario.add(new DefaultIndex("Jönköping"));
        scenario.add(new DefaultIndex("Umeå"));
        scenario.add(new DefaultIndex("Rissne"));
        scenario.add(new DefaultIndex("Höör"));

        EcolegoParameter p = new EcolegoParameter("Hello", null, nuclide, people, scenario);
        MultiDimensionalValueContainerPanel<ParameterEntry> panel = new MultiDimensionalValueContainerPanel<>();
        panel.setBeanModel(new ParameterEntryBeanModel());
        panel.setContainer(p);
        GUIUtil.showPanel(panel.getView());


    }

    /**
     * Reads one attribute from the entry stored at exactly the given indices, returning null when
     * there is no entry or the attribute is -1.
     */
    private class BeanModelValueMapper implements IValueMapper<EntryDataObject<?>>{

        private int attribute;

        public void setAttribute(int i) {
            attribute = i;
        }

        @Override
        public Object getValue(EntryDataObject<?> data, Object... indices) {
            V entry = (V)data.get(indices);
            if (entry != null && attribute > -1)
                return beanModel.getAttribute(attribute, entry);
            return null;
        }
    }

    /**
     * Headers past the column and row ones are the selectors the view shows as combo boxes;
     * subList is a view backed by the current allHeaders list.
     */
    public List<? extends ComboBoxModel> getComboBoxModels() {
        if (allHeaders.size() > 2){
            return allHeaders.subList(2, allHeaders.size());
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * i counts from the first selector, so it maps to position i + 2.
     */
    public String getComboBoxName(int i) {
        if (allHeaders.size() > 2){
            return allHeaders.get(i + 2).getIndexList().getName();
        }
        return "";
    }

    public EntryDataObject<V> getContainer() {
        return data;
    }

    /**
     * Set this when the table is being filled with data. Will delay
     * data update events until it is cleared.
     *
     */
    public void setEditInProgress(boolean b) {
        // Clearing the flag fires one data change covering the edits whose events setValueAt held
        // back.
        editInProgress = b;
        if (!editInProgress)
            fireTableDataChanged();
    }

    public boolean isEditInProgress() {
        return editInProgress;
    }

}
