/*
 * Shows each block of a data model that is not a subsystem beside the glossary item it best
 * matches, and lets the user reconcile the two in either direction. readValues copies the blocks
 * into detached DefaultDataObject instances, and Matcher indexes the glossary by similar name,
 * alias and full name, then classifies each copy as a complete match, a name match with differing
 * properties, an alias, similar-name or full-name match, or no match. MatchTableModel exposes six
 * fixed columns plus one column per property whose match toggle is on; cell edits and the per-row
 * update and add actions change either the copies or the glossary items, then rematch. A listener
 * on the glossary keeps matches current while the glossary changes, and storeValues writes the
 * copies back to the original blocks, which it looks up by GUID. createComponents and
 * createActions must run before readValues, createToolBar or refreshFilters, since those use the
 * table, the model and the action map.
 */
package se.belbezo.ecolego.ui.workbench.editors.glossary;

import com.jgoodies.validation.ValidationResult;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;
import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.IconValue;
import org.jdesktop.swingx.renderer.JRendererLabel;
import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.validation.NameValidator;
import se.belbezo.ecolego.ui.component.DataObjectStringValue;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.EcolegoTable;
import se.belbezo.ecolego.ui.component.ToolTipTextFactory;
import se.belbezo.ecolego.ui.workbench.views.info.InformationTextGenerator;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.DefaultSymbol;
import se.belbezo.facilialib.domain.common.DefaultUnit;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.HTMLText;
import se.belbezo.facilialib.gui.component.HtmlTextStringValue;
import se.belbezo.facilialib.gui.component.ITableTooltipGenerator;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.SymbolStringValue;
import se.belbezo.facilialib.gui.component.UnitStringValue;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.BooleanPreferenceAction;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.facilialib.util.Util;

/**
 * Displays all data objects in the model that matches a glossary item. Displays new properties of the glossary item that
 * does not match the data object by name or alias.
 */
public class GlossaryMatchPanel extends AbstractPanel {

    /**
     * Sentinel unit placed on copies whose source block has an auto-managed unit. It is compared
     * by identity (!=) in the model and the matcher, so such units are not edited, are left out of
     * matching, and are not written back to blocks or glossary items.
     */
    private static final IUnit UNIT_AUTO_MANAGED = new DefaultUnit("- " + Labels.AUTO_MANAGED + " -");

    /**
     * Keys shared by createActions, which registers the actions, and by createToolBar and
     * createFilters, which look them up. A key used without its matching registration makes
     * getActionMap().get return null.
     */
    private static final Object ACTION_HIDE_MATCHED = "hide-matched";
    private static final Object ACTION_HIDE_COMPARTMENTS = "hide-compartments";
    private static final Object ACTION_MATCH_FULL_NAME = "match-full-name";
    private static final Object ACTION_MATCH_UNIT = "match-unit";
    private static final Object ACTION_MATCH_DESCRIPTION = "match-description";
    private static final Object ACTION_MATCH_SYMBOL = "match-symbol";
    private static final Object ACTION_MATCH_CATEGORY = "match-category";

    /**
     * Created in createComponents. Its row and column indexes are view indexes, which the actions
     * and the highlighter convert to model indexes before asking the model.
     */
    EcolegoTable table;
    /**
     * Single model instance shared by the table, the highlighter, the tooltips and the actions.
     * getTableModel creates it lazily.
     */
    private MatchTableModel model;

    /**
     * Kept from readValues so the type column and the tooltips can find the original block for a
     * copy by GUID. release sets it back to null.
     */
    private DataModel dataModel;

    /**
     * Read by GlossaryItemCellEditor to fill its combo box with the current glossary items.
     */
    private Glossary glossary;

    public GlossaryMatchPanel() {
    }

    @Override
    protected JComponent createView() {
        // Requires createComponents to have run first, because the scroll pane wraps the already
        // created table.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(ComponentFactory.createScrollPane(table));
        return panel;
    }

    public JToolBar createToolBar() {
        // Adds the two row-filter toggles first, then the five toggles that choose which
        // properties count when matching. Each action must already be in the action map, which
        // createActions fills.
        JToolBar toolBar = ComponentFactory.createToolBar();

        toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_HIDE_MATCHED), null, getView()));
        toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_HIDE_COMPARTMENTS), null, getView()));

        toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_MATCH_FULL_NAME), null, getView()));
        toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_MATCH_SYMBOL), null, getView()));
        toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_MATCH_UNIT), null, getView()));
        toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_MATCH_CATEGORY), null, getView()));
        toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_MATCH_DESCRIPTION), null,
                getView()));

        return toolBar;
    }

    @Override
    protected void createComponents() {
        // Goes through getTableModel, so a model that a caller obtained earlier is the same one
        // the table shows.
        model = getTableModel();
        // The cast requires ComponentFactory.createTable to return that table subclass; any other
        // JTable type makes this line throw ClassCastException.
        table = (EcolegoTable) ComponentFactory.createTable(model);
        table.setTooltipGenerator(new ToolTipGenerator());

        // Renderers are chosen by the class getColumnClass reports: Match.Type shows star icons,
        // Class shows the block type icon, and GlossaryItem shows the item name plus a glossary
        // icon when the cell holds an item.
        table.setDefaultRenderer(Match.Type.class, new DefaultTableRenderer(null, new MatchIconValue()));
        table.setDefaultRenderer(Class.class, new DefaultTableRenderer(null, new TypeIconValue()));

        table.setDefaultRenderer(GlossaryItem.class, new DefaultTableRenderer(new DataObjectStringValue(),
                new GlossaryItemIconValue()));

        // The item column is editable through a combo box that lists every glossary item, so the
        // user can pick a different item for a block.
        table.setDefaultEditor(GlossaryItem.class, new GlossaryItemCellEditor());
    }

    /**
     * Shows the differing glossary item value in italics below the block value by doubling the row height.
     */
    protected class DuplicateRowHighlighter extends AbstractHighlighter {
        /**
         * The panel stacks the cell's normal component in NORTH above the italic item text in
         * SOUTH. This one panel is reused for every highlighted cell.
         */
        private final JPanel panel;
        private final JRendererLabel renderer;

        /**
         * Placeholder that fills the NORTH slot. Each highlight removes whatever component is
         * stored here and puts the current cell component in its place, so the panel holds one
         * cell component at a time.
         */
        private Component dummy;

        private final UnitStringValue unitStringValue = new UnitStringValue();
        private final SymbolStringValue symbolStringValue = new SymbolStringValue();
        private final HtmlTextStringValue htmlStringValue = new HtmlTextStringValue();

        /**
         * Model row currently shown at double height, or -1 when none is. defaultHeight is
         * captured on the first highlight and used to restore rows.
         */
        int expandedRow = -1;
        int defaultHeight = -1;
        int currentRow = -1;

        /**
         * The predicate passed to the superclass decides which cells reach doHighlight.
         */
        public DuplicateRowHighlighter(HighlightPredicate predicate) {
            super(predicate);
            panel = new JPanel(new BorderLayout());
            renderer = new JRendererLabel();
            dummy = new JRendererLabel();

            panel.add(renderer, BorderLayout.SOUTH);
            panel.add(dummy, BorderLayout.NORTH);
        }

        /**
         * For a name or property cell on a row whose match is neither NONE nor COMPLETE, compares
         * the block's value with the item's value. When they differ, the cell is returned inside
         * the panel with the item value in italics below, and the row is made twice as tall. At
         * most one row is expanded at a time.
         */
        @Override
        protected Component doHighlight(Component component, ComponentAdapter adapter) {
            JTable table = (JTable) adapter.getComponent();
            // Model lookups use model order, so the view row and column are converted first;
            // without this a sorted or filtered table would compare values from the wrong block.
            int row = table.convertRowIndexToModel(adapter.row);
            int col = table.convertColumnIndexToModel(adapter.column);

            // Runs only on the first call. It records the table's row height and copies the
            // background, border and an italic version of the font from the cell component, so the
            // second line matches the cell styling.
            if (defaultHeight == -1) {
                defaultHeight = table.getRowHeight();
                renderer.setBackground(component.getBackground());
                renderer.setFont(component.getFont().deriveFont(Font.ITALIC));
                renderer.setBorder(((JComponent) component).getBorder());
            }

            // Painting any other row collapses the previously expanded one by resetting the whole
            // table to defaultHeight. For example, with row 3 expanded, painting row 7 resets all
            // heights and sets expandedRow to -1 before row 7 is checked.
            if (row != expandedRow && expandedRow != -1) {
                table.setRowHeight(defaultHeight);
                expandedRow = -1;
            }

            Match match = model.getMatch(row);

            // COLUMN_NAME is index 5, so this covers the name column and every optional property
            // column (6 and up); the fixed columns 0 to 4 never get a second line. NONE is
            // excluded because it carries no item.
            if (col >= MatchTableModel.COLUMN_NAME && match != null && match != Match.NONE
                    && match.getType() != Match.Type.COMPLETE) {
                IDataObject block = model.getBlock(row);
                Object blockProperty = model.getProperty(col, block);
                GlossaryItem item = model.getItem(row);
                // getProperty reads the same column from the glossary item as from the block,
                // because both are IDataObject.
                Object o = model.getProperty(col, item);

                // Only a differing value gets the second line; equal values return the component
                // unchanged even on a partially matched row.
                if (!Util.safeEquals(o, blockProperty)) {
                    String text = null;
                    // The text is formatted with the same string values used for units, HTML
                    // descriptions and symbols elsewhere. A null item value leaves the text null,
                    // so the second line is empty.
                    if (o != null) {
                        Class<?> clazz = model.getColumnClass(col);

                        if (clazz == IUnit.class) {
                            text = unitStringValue.getString(o);
                        } else if (clazz == HTMLText.class) {
                            text = htmlStringValue.getString(o);
                        } else if (clazz == ISymbol.class) {
                            text = symbolStringValue.getString(o);
                        } else {
                            text = o.toString();
                        }
                    }
                    renderer.setText(text);
                    // A Swing component has one parent, so the previous occupant is removed before
                    // the current cell component is added to NORTH and remembered for the next
                    // swap.
                    panel.remove(dummy);
                    panel.add(component, BorderLayout.NORTH);
                    dummy = component;

                    // The height is doubled only when this row is not already expanded.
                    // GUIUtil.setRowHeight gets the view row because row heights belong to the
                    // view.
                    if (row != expandedRow) {
                        GUIUtil.setRowHeight(table, adapter.row, defaultHeight * 2);
                        expandedRow = row;
                    }
                    component = panel;
                }

            }
            return component;
        }
    }

    /**
     * Lazily creates the model. createComponents calls this too, so callers before and after
     * component creation share the same instance.
     */
    public MatchTableModel getTableModel() {
        if (model == null) {
            model = new MatchTableModel();
        }
        return model;
    }

    @Override
    protected void createActions() {
        getActionMap().put(ACTION_HIDE_MATCHED, new HideMatchedBlocksAction());
        getActionMap().put(ACTION_HIDE_COMPARTMENTS, new HideCompartmentsAction());

        getActionMap().put(ACTION_MATCH_FULL_NAME, new MatchFullNameAction());
        getActionMap().put(ACTION_MATCH_UNIT, new MatchUnitAction());
        getActionMap().put(ACTION_MATCH_DESCRIPTION, new MatchDescriptionAction());
        getActionMap().put(ACTION_MATCH_CATEGORY, new MatchCategoryAction());
        getActionMap().put(ACTION_MATCH_SYMBOL, new MatchSymbolAction());
    }

    public void readValues(DataModel dataModel, Glossary glossary) {
        // The references are kept for the GUID lookups and the item editor. The model is then
        // rebuilt and packAll sizes columns to their new contents. Requires createComponents to
        // have run, since model and table are dereferenced.
        this.dataModel = dataModel;
        this.glossary = glossary;
        model.readValues(dataModel, glossary);
        table.packAll();
    }

    public void storeValues(DataModel dataModel, Glossary glossary) {
        // Copies the edited values of the copies into the blocks of the given data model; the
        // model's own stored references are not used here.
        model.storeValues(dataModel, glossary);
    }

    @Override
    public void release() {
        // Passing nulls to the model drops its copies and matcher and unregisters its listener
        // from the old glossary.
        this.dataModel = null;
        this.glossary = null;
        model.readValues(null, null);
    }

    public void refreshFilters() {
        // Rebuilds the filter from the current toggle states and replaces the table's filter, so
        // hidden rows reappear as soon as a toggle is cleared.
        RowFilter filters = createFilters();
        table.setRowFilter(filters);
    }

    @SuppressWarnings("unchecked")
    public RowFilter createFilters() {
        // The casts require both entries to be AbstractStateAction, which createActions guarantees
        // for these keys.
        boolean hideMatched = ((AbstractStateAction) getActionMap().get(ACTION_HIDE_MATCHED)).isSelected();
        boolean hideCompartments = ((AbstractStateAction) getActionMap().get(ACTION_HIDE_COMPARTMENTS)).isSelected();

        List filters = new ArrayList();

        if (hideMatched) {
            filters.add(new HideMatchedFilter());
        }
        if (hideCompartments) {
            filters.add(new HideCompartmentsFilter());
        }
        // andFilter over an empty list includes every row, so with both toggles off nothing is
        // hidden.
        return RowFilter.andFilter(filters);
    }

    /**
     * Reads the match column of each row and keeps rows whose type is anything but COMPLETE. A
     * null type, as when no matcher exists, is kept.
     */
    @SuppressWarnings("unchecked")
    private class HideMatchedFilter extends RowFilters.GeneralFilter {
        public HideMatchedFilter() {
            super(MatchTableModel.COLUMN_MATCH);
        }

        @Override
        protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry, int index) {
            Match.Type type = (Match.Type) entry.getValue(index);
            return type != Match.Type.COMPLETE;
        }
    }

    /**
     * Reads the type column, which holds the class of the original block rather than of the copy.
     */
    @SuppressWarnings("unchecked")
    private class HideCompartmentsFilter extends RowFilters.GeneralFilter {
        public HideCompartmentsFilter() {
            super(MatchTableModel.COLUMN_TYPE);
        }

        @Override
        protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry, int index) {
            Class<?> clazz = (Class<?>) entry.getValue(index);
            // A row is hidden when its class is SourceSink or Compartment or a supertype of
            // either, or when it implements IConnection or IModelInterface.
            return !clazz.isAssignableFrom(SourceSink.class) && !clazz.isAssignableFrom(Compartment.class)
                    && !IConnection.class.isAssignableFrom(clazz) && !IModelInterface.class.isAssignableFrom(clazz);
        }
    }

    /**
     * Table model of the blocks and their glossary matches.
     */
    public class MatchTableModel extends AbstractTableModel {
        /**
         * Fixed column indexes. NO_FIXED_COLUMNS is both the count of fixed columns and the first
         * index handed out to optional property columns.
         */
        private static final int COLUMN_MATCH = 0;
        private static final int COLUMN_ITEM = 1;
        private static final int COLUMN_UPDATE_BLOCK = 2;
        private static final int COLUMN_UPDATE_ITEM = 3;
        private static final int COLUMN_TYPE = 4;
        private static final int COLUMN_NAME = 5;
        private static final int NO_FIXED_COLUMNS = 6;

        /**
         * Recomputed by calculateNumberOfColumns from the matcher's flags.
         */
        private int noColumns = NO_FIXED_COLUMNS;

        /**
         * Index of each optional column, or -1 when that property is not matched. Indexes are
         * handed out from 6 upward in a fixed order; with only full name and category on,
         * fullNameColumn is 6, categoryColumn is 7 and noColumns is 8.
         */
        private int categoryColumn = -1;
        private int fullNameColumn = -1;
        private int unitColumn = -1;
        private int symbolColumn = -1;
        private int descriptionColumn = -1;

        /**
         * Holds detached copies, sorted by name, not the data model's blocks. All edits here touch
         * only the copies until storeValues writes them back.
         */
        DataObjectModel<IDataObject> blocks;
        Glossary glossary;
        /**
         * Rebuilt on every readValues that has a data model, and set to null when there is none.
         */
        Matcher matcher;

        /**
         * One instance of each action serves every row. getValueAt returns them as cell values,
         * and each action finds its row through the table's editing row.
         */
        Action updateBlockAction = new UpdateBlockAction();
        Action updateGlossaryAction = new UpdateGlossaryAction();
        Action addToGlossaryAction = new AddToGlossaryAction();

        /**
         * Registered on the glossary by readValues and removed from it at the next readValues, so
         * only the current glossary triggers rematching.
         */
        PropertyChangeListener glossaryHandler = new GlossaryChangeHandler();

        /**
         * Returns edo on row.
         */
        public IDataObject getBlock(int row) {
            // Returns the copy at a model row, or null before any data has been read.
            return blocks != null ? blocks.get(row) : null;
        }

        public GlossaryItem getItem(int row) {
            // Returns null when there is no matcher or the row has no match; for a NONE match the
            // item is null too.
            Match match = getMatch(row);
            if (match != null) {
                return match.getItem();
            }
            return null;
        }

        public Match getMatch(int row) {
            // The matcher's map is keyed by the copies held in blocks, so only objects from that
            // list find a match.
            if (blocks != null && matcher != null) {
                return matcher.getMatch(blocks.get(row));
            }
            return null;
        }

        public void readValues(DataModel dataModel, Glossary glossary) {
            // Detaches from the previous glossary first, so edits to it no longer rematch these
            // rows.
            if (this.glossary != null) {
                this.glossary.removePropertyChangeListener(glossaryHandler);
            }

            if (dataModel != null) {
                // Copies each non-subsystem block into a DefaultDataObject with the same GUID,
                // name and subsystem, plus symbol, full name, category, unit and description.
                blocks = new DataObjectModel<IDataObject>();
                for (IDataObject edo : dataModel.getBlockModel()) {
                    if (!(edo instanceof ISubSystem)) {
                        DefaultDataObject clone = new DefaultDataObject(edo.getGUID(), edo.getName(), edo
                                .getSubSystem());
                        clone.setSymbol(edo.getSymbol());
                        clone.setFullName(edo.getFullName());
                        clone.setCategory(edo.getCategory());
                        // if isUnitAutoManaged for a model it can not be modified by hand
                        if (DomainUtil.isUnitAutoManaged(edo)) {
                            // The sentinel stands in for the real unit, which keeps the unit cell
                            // read-only and stops the unit from being matched or written back.
                            clone.setUnit(UNIT_AUTO_MANAGED);
                        } else {
                            clone.setUnit(edo.getUnit());
                        }
                        clone.setDescription(edo.getDescription());
                        blocks.add(clone);
                    }
                }
                // Sorts by name without firing events; the structure change fired at the end
                // refreshes the table.
                blocks.silentSort(DomainUtil.DATA_OBJECT_NAME_COMPARATOR);
                // The Matcher constructor iterates the glossary, so the glossary must be non-null
                // whenever the data model is.
                matcher = new Matcher(glossary, blocks);
                calculateNumberOfColumns();
            } else {
                blocks = null;
                matcher = null;
            }
            this.glossary = glossary;

            if (glossary != null) {
                glossary.addPropertyChangeListener(glossaryHandler);
            }
            // A structure change is needed because the number of optional columns can differ from
            // the previous data.
            fireTableStructureChanged();
        }

        public void storeValues(DataModel dataModel, Glossary glossary) {
            // Requires readValues with a data model to have run, and each copy's GUID must exist
            // in this data model. The name is always copied; other properties only when their
            // match toggle is on.
            DataObjectFinder finder = dataModel.getFinder();
            for (IDataObject d : blocks) {
                IDataObject original = (IDataObject) finder.getByGUID(d.getGUID());
                try {
                    original.setName(d.getName());
                } catch (Exception e) {
                    // it was valid when added to the table
                    e.printStackTrace();
                }

                if (matcher != null) {
                    if (matcher.isMatchFullName()) {
                        original.setFullName(d.getFullName());
                    }
                    if (matcher.isMatchSymbol()) {
                        original.setSymbol(d.getSymbol());
                    }
                    if (matcher.isMatchUnit()) {
                        // The sentinel is skipped, so an auto-managed unit on the original is left
                        // as it was.
                        if (d.getUnit() != UNIT_AUTO_MANAGED) {
                            original.setUnit(d.getUnit());
                        }
                    }
                    if (matcher.isMatchDescription()) {
                        original.setDescription(d.getDescription());
                    }
                    if (matcher.isMatchCategory()) {
                        original.setCategory(d.getCategory());
                    }
                }

            }
        }

        @Override
        public int getRowCount() {
            // Zero rows before data is read or after release.
            return blocks != null ? blocks.size() : 0;
        }

        @Override
        public int getColumnCount() {
            return noColumns;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            IDataObject block = blocks.get(rowIndex);
            Match match = matcher.getMatch(block);

            switch (columnIndex) {
            case COLUMN_MATCH: {
                return match != null ? match.getType() : null;
            }
            case COLUMN_ITEM: {
                return match != null ? match.getItem() : null;
            }
            case COLUMN_UPDATE_BLOCK: {
                return updateBlockAction;
            }
            case COLUMN_UPDATE_ITEM: {
                // The glossary column offers the update action when the row has an item that
                // differs from the block, and the add action otherwise. isCellEditable decides
                // whether the offered action can be used.
                if (canUpdateGlossary(rowIndex)) {
                    return updateGlossaryAction;
                }
                return addToGlossaryAction;
            }
            case COLUMN_TYPE: {
                // All copies are DefaultDataObject, so the block type comes from the original
                // found by GUID; the type icon and the compartment filter depend on this.
                IDataObject original = (IDataObject) dataModel.getFinder().getByGUID(block.getGUID());
                return original.getClass();
            }
            case COLUMN_NAME: {
                return getProperty(columnIndex, block);
            }
            default: {
                return getProperty(columnIndex, block);
            }
            }
        }

        /**
         * Maps a column index to a property of any IDataObject; the highlighter calls it with
         * glossary items too. Indexes of the fixed non-name columns, or of disabled columns, give
         * null.
         */
        private Object getProperty(int columnIndex, IDataObject block) {
            if (columnIndex == COLUMN_NAME) {
                return block.getName();
            }

            if (columnIndex == fullNameColumn) {
                return block.getFullName();
            }

            if (columnIndex == unitColumn) {
                return block.getUnit();
            }

            if (columnIndex == symbolColumn) {
                // A missing symbol is replaced by one created from the object by
                // DefaultSymbol.createSymbol, so the cell shows a derived symbol rather than an
                // empty one.
                ISymbol symbol = block.getSymbol();
                if (symbol == null) {
                    symbol = DefaultSymbol.createSymbol(block);
                }
                return symbol;
            }

            if (columnIndex == categoryColumn) {
                return block.getCategory();
            }

            if (columnIndex == descriptionColumn) {
                return block.getDescription();
            }

            return null;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
            case COLUMN_MATCH: {
                return Labels.MATCH;
            }
            case COLUMN_ITEM: {
                return EcolegoLabels.GLOSSARY_ITEM_TYPE;
            }
            case COLUMN_NAME: {
                return EcolegoLabels.NAME;
            }
            case COLUMN_TYPE: {
                // A single space gives the icon-only type column a blank header.
                return " ";
            }
            case COLUMN_UPDATE_BLOCK: {
                return EcolegoLabels.BLOCK;
            }
            case COLUMN_UPDATE_ITEM: {
                return EcolegoLabels.GLOSSARY_TYPE;
            }
            default: {
                if (column == fullNameColumn) {
                    return Labels.FULL_NAME;
                } else if (column == unitColumn) {
                    return Labels.UNIT;
                } else if (column == symbolColumn) {
                    return Labels.SYMBOL;
                } else if (column == categoryColumn) {
                    return Labels.CATEGORY;
                } else if (column == descriptionColumn) {
                    return Labels.DESCRIPTION;
                }
                return null;
            }
            }
        }

        @Override
        public Class<?> getColumnClass(int column) {
            switch (column) {
            case COLUMN_MATCH: {
                return Match.Type.class;
            }
            case COLUMN_ITEM: {
                return GlossaryItem.class;
            }
            case COLUMN_NAME: {
                return String.class;
            }
            case COLUMN_TYPE: {
                return Class.class;
            }
            case COLUMN_UPDATE_BLOCK: {
                return Action.class;
            }
            case COLUMN_UPDATE_ITEM: {
                return Action.class;
            }
            default: {
                if (column == fullNameColumn) {
                    return String.class;
                } else if (column == unitColumn) {
                    return IUnit.class;
                } else if (column == symbolColumn) {
                    return ISymbol.class;
                } else if (column == categoryColumn) {
                    return ICategory.class;
                } else if (column == descriptionColumn) {
                    return HTMLText.class;
                }
                return null;
            }
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            switch (column) {
            case COLUMN_MATCH: {
                return false;
            }
            case COLUMN_ITEM: {
                return true;
            }
            case COLUMN_NAME: {
                return true;
            }
            case COLUMN_UPDATE_BLOCK: {
                return canUpdateBlock(row);
            }
            case COLUMN_UPDATE_ITEM: {
                return canUpdateGlossary(row) || canAddToGlossary(row);
            }
            default: {
                if (column == fullNameColumn || column == symbolColumn || column == categoryColumn
                        || column == descriptionColumn) {
                    return true;
                } else if (column == unitColumn) {
                    return blocks.get(row).getUnit() != UNIT_AUTO_MANAGED;
                }
                return false;
            }
            }
        }

        /**
         * True when the row has an item but not a COMPLETE match, so a BY_NAME, BY_ALIAS, SIMILAR
         * or BY_FULL_NAME match qualifies. A NONE match has no item and gives false.
         */
        private boolean canUpdateGlossary(int row) {
            IDataObject block = getBlock(row);
            Match match = matcher.getMatch(block);
            return match.getItem() != null && Match.Type.COMPLETE != match.getType();
        }

        /**
         * Uses the same test as canUpdateGlossary: an item that is present but not completely
         * matched.
         */
        private boolean canUpdateBlock(int row) {
            IDataObject block = getBlock(row);
            Match match = matcher.getMatch(block);
            return match.getItem() != null && Match.Type.COMPLETE != match.getType();
        }

        private boolean canAddToGlossary(int row) {
            // True when the glossary has no item under the copy's exact name, so adding would not
            // create a duplicate name.
            IDataObject block = getBlock(row);
            return block != null && glossary.getByName(block.getName()) == null;
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            IDataObject block = getBlock(row);
            switch (column) {
            case COLUMN_NAME: {
                String name = (String) aValue;
                // A name that fails validation or is already used in the subsystem is silently
                // dropped and the cell keeps its old value.
                if (checkName(block, name)) {
                    try {
                        block.setName(name);
                    } catch (Exception e) {
                    }
                }
                break;
            }
            case COLUMN_ITEM: {
                // select another GlossaryItem name
                GlossaryItem item = (GlossaryItem) aValue;
                if (item != null && checkName(block, item.getName())) {
                    try {
                        block.setName(item.getName());
                        block.setFullName(item.getFullName());
                        block.setSymbol(item.getSymbol());
                    } catch (Exception e) {
                    }
                }
                break;
            }
            default:

                break;
            }

            if (column == fullNameColumn) {
                block.setFullName((String) aValue);
            }
            if (column == unitColumn) {
                block.setUnit((IUnit) aValue);
            }
            if (column == symbolColumn) {
                block.setSymbol((ISymbol) aValue);
            }
            if (column == categoryColumn) {
                block.setCategory((ICategory) aValue);
            }
            if (column == descriptionColumn) {
                block.setDescription((String) aValue);
            }

            // Rematching after each edit keeps the match column and the highlighting in step with
            // the new value.
            matcher.match(block);
            fireTableRowsUpdated(row, row);
        }

        /**
         * Copies the row's item into its copy: the name when checkName allows it, and each other
         * property only when its toggle is on, keeping any auto-managed sentinel unit. Nothing
         * happens unless canUpdateBlock is true.
         */
        public void updateBlock(int row) {
            if (canUpdateBlock(row)) {
                GlossaryItem item = getItem(row);
                IDataObject block = getBlock(row);
                // checkName also rejects the copy's own current name, because that id is already
                // in blocks; a BY_NAME row therefore keeps its unchanged name while its other
                // properties are still updated.
                if (checkName(block, item.getName())) {
                    try {
                        block.setName(item.getName());
                    } catch (PropertyVetoException e) {
                        e.printStackTrace();
                    }
                }
                if (matcher.isMatchFullName()) {
                    block.setFullName(item.getFullName());
                }
                if (matcher.isMatchSymbol()) {
                    block.setSymbol(item.getSymbol());
                }
                if (matcher.isMatchCategory()) {
                    block.setCategory(item.getCategory());
                }
                if (matcher.isMatchUnit()) {
                    if (block.getUnit() != UNIT_AUTO_MANAGED) {
                        block.setUnit(item.getUnit());
                    }
                }
                if (matcher.isMatchDescription()) {
                    block.setDescription(item.getDescription());
                }
                // Rematches the copy so a row whose enabled properties now agree turns COMPLETE.
                matcher.match(block);
                fireTableRowsUpdated(row, row);
            }
        }

        private boolean checkName(IDataObject block, String name) {
            // True only when NameValidator reports no problems and no copy already has the id that
            // DefaultDataObject.computeId builds from the name and the copy's subsystem.
            ValidationResult result = new ValidationResult();
            NameValidator.validateDataEntryObjectName(result, name);
            String id = DefaultDataObject.computeId(name, block.getSubSystem());
            return result.isEmpty() && blocks.getById(id) == null;
        }

        public void updateGlossary(int row) {
            // Copies the copy's values into the glossary item: the name unconditionally, other
            // properties only when their toggle is on. Unlike updateBlock it does not call
            // matcher.match; it only refreshes the row.
            GlossaryItem item = getItem(row);
            IDataObject block = getBlock(row);
            if (item != null && block != null) {
                try {
                    item.setName(block.getName());
                } catch (PropertyVetoException e) {
                    e.printStackTrace();
                }
                if (matcher.isMatchFullName()) {
                    item.setFullName(block.getFullName());
                }
                if (matcher.isMatchSymbol()) {
                    item.setSymbol(block.getSymbol());
                }
                if (matcher.isMatchCategory()) {
                    item.setCategory(block.getCategory());
                }
                if (matcher.isMatchUnit()) {
                    if (block.getUnit() != UNIT_AUTO_MANAGED) {
                        item.setUnit(block.getUnit());
                    }
                }
                if (matcher.isMatchDescription()) {
                    item.setDescription(block.getDescription());
                }

                fireTableRowsUpdated(row, row);
            }
        }

        /**
         * Creates a glossary item named after the copy, fills in the enabled properties, and adds
         * it to the glossary. The whole table is refreshed because a new item can change matches
         * on other rows.
         */
        public void addBlockToGlossary(int row) {
            if (canAddToGlossary(row)) {
                IDataObject block = getBlock(row);
                GlossaryItem item = DataObjectFactory.createGlossaryItem(glossary, block.getName());
                // The auto-managed sentinel is kept out of the new item, as in the other copy
                // paths.
                if (matcher.isMatchFullName()) {
                    item.setFullName(block.getFullName());
                }
                if (matcher.isMatchSymbol()) {
                    item.setSymbol(block.getSymbol());
                }
                if (matcher.isMatchCategory()) {
                    item.setCategory(block.getCategory());
                }
                if (matcher.isMatchUnit()) {
                    if (block.getUnit() != UNIT_AUTO_MANAGED) {
                        item.setUnit(block.getUnit());
                    }
                }
                if (matcher.isMatchDescription()) {
                    item.setDescription(block.getDescription());
                }
                glossary.add(item);
                fireTableDataChanged();
            }
        }

        /**
         * Rematches blocks when items are added to or removed from the glossary or when item properties change.
         */
        private class GlossaryChangeHandler implements PropertyChangeListener {

            @SuppressWarnings("unchecked")
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // item added or removed
                if (evt.getSource() == glossary) {
                    if (EventUtil.isAdded(evt)) {
                        matcher.itemAdded((GlossaryItem) evt.getNewValue());
                        fireTableDataChanged();
                    } else if (EventUtil.isRemoved(evt)) {
                        matcher.itemRemoved((GlossaryItem) evt.getOldValue());
                        fireTableDataChanged();
                    }
                }

                // item property changed
                else if ("name" == evt.getPropertyName()) {
                    matcher.itemRenamed((String) evt.getOldValue(), (String) evt.getNewValue(),
                            (GlossaryItem) evt.getSource());
                    fireTableDataChanged();
                }

                else if ("full-name" == evt.getPropertyName()) {
                    matcher.itemFullNameChanged((String) evt.getOldValue(), (String) evt.getNewValue(),
                            (GlossaryItem) evt.getSource());
                    fireTableDataChanged();
                } else if ("unit" == evt.getPropertyName()) {
                    matcher.itemUnitChanged((IUnit) evt.getOldValue(), (IUnit) evt.getNewValue(),
                            (GlossaryItem) evt.getSource());
                    fireTableDataChanged();
                } else if ("category" == evt.getPropertyName()) {
                    matcher.itemCategoryChanged((ICategory) evt.getOldValue(), (ICategory) evt.getNewValue(),
                            (GlossaryItem) evt.getSource());
                    fireTableDataChanged();
                } else if ("comment" == evt.getPropertyName()) {
                    matcher.itemDescriptionChanged((String) evt.getOldValue(), (String) evt.getNewValue(),
                            (GlossaryItem) evt.getSource());
                    fireTableDataChanged();
                } else if ("symbol" == evt.getPropertyName()) {
                    matcher.itemSymbolChanged((ISymbol) evt.getOldValue(), (ISymbol) evt.getNewValue(),
                            (GlossaryItem) evt.getSource());
                    fireTableDataChanged();
                }

                // aliases changed
                else if ("aliases" == evt.getPropertyName()) {
                    matcher.itemAliasesChanged((List<String>) evt.getOldValue(), (List<String>) evt.getNewValue(),
                            (GlossaryItem) evt.getSource());
                    fireTableDataChanged();
                }
            }
        }

        private void rematch() {
            // Used when a match toggle changes: every copy is rematched, the optional column
            // indexes are recomputed, and a structure change makes the table add or drop columns.
            matcher.matchAll();
            calculateNumberOfColumns();
            fireTableStructureChanged();
        }

        private void calculateNumberOfColumns() {
            // Optional columns are appended in the fixed order full name, unit, symbol, category,
            // description. With all five on, they get indexes 6 to 10 and noColumns is 11. Without
            // a matcher only the count is reset.
            noColumns = NO_FIXED_COLUMNS;

            if (matcher != null) {
                if (matcher.isMatchFullName()) {
                    fullNameColumn = noColumns++;
                } else {
                    fullNameColumn = -1;
                }
                if (matcher.isMatchUnit()) {
                    unitColumn = noColumns++;
                } else {
                    unitColumn = -1;
                }
                if (matcher.isMatchSymbol()) {
                    symbolColumn = noColumns++;
                } else {
                    symbolColumn = -1;
                }
                if (matcher.isMatchCategory()) {
                    categoryColumn = noColumns++;
                } else {
                    categoryColumn = -1;
                }
                if (matcher.isMatchDescription()) {
                    descriptionColumn = noColumns++;
                } else {
                    descriptionColumn = -1;
                }
            }
        }

        public void setMatchFullName(boolean selected) {
            // Does nothing before data has been read, because there is no matcher yet.
            if (matcher != null) {
                matcher.setMatchFullName(selected);
                rematch();
            }
        }

        public void setMatchSymbol(boolean selected) {
            if (matcher != null) {
                matcher.setMatchSymbol(selected);
                rematch();
            }
        }

        public void setMatchUnit(boolean selected) {
            if (matcher != null) {
                matcher.setMatchUnit(selected);
                rematch();
            }
        }

        public void setMatchDescription(boolean selected) {
            if (matcher != null) {
                matcher.setMatchDescription(selected);
                rematch();
            }
        }

        public void setMatchCategory(boolean selected) {
            if (matcher != null) {
                matcher.setMatchCategory(selected);
                rematch();
            }
        }

    }

    // ----------------------------------------------------------------------

    /**
     * Performs a match between data objects and glossary items.
     */
    public static class Matcher {

        /**
         * edo to match
         */
        Map<IDataObject, Match> matches = new HashMap<IDataObject, Match>();

        /**
         * Maps similar names ("N2O" -> "n2o")
         */
        Map<String, Set<GlossaryItem>> bySimilar = new HashMap<String, Set<GlossaryItem>>();

        /**
         * Maps alias to one or more glossary items.
         */
        Map<String, Set<GlossaryItem>> byAlias = new HashMap<String, Set<GlossaryItem>>();

        /**
         * Maps full name to one or more glossary items.
         */
        Map<String, Set<GlossaryItem>> byFullName = new HashMap<String, Set<GlossaryItem>>();

        /**
         * Start from the stored preferences. The setters change only the flag; a caller must then
         * call matchAll, as MatchTableModel.rematch does, for existing matches to reflect it.
         */
        private boolean matchFullName;
        private boolean matchSymbol;
        private boolean matchUnit;
        private boolean matchDescription;
        private boolean matchCategory;

        /**
         * blocks is the same list the table model holds, so matchAll sees the copies as they are
         * after edits.
         */
        Glossary glossary;
        private final DataObjectModel<IDataObject> blocks;

        public Matcher(Glossary glossary, DataObjectModel<IDataObject> blocks) {
            this.glossary = glossary;
            this.blocks = blocks;

            matchFullName = Resources.getBooleanPreference("glossary.match-full-name");
            matchSymbol = Resources.getBooleanPreference("glossary.match-symbol");
            matchUnit = Resources.getBooleanPreference("glossary.match-unit");
            matchDescription = Resources.getBooleanPreference("glossary.match-description");
            matchCategory = Resources.getBooleanPreference("glossary.match-category");

            for (GlossaryItem item : glossary) {
                itemAdded(item);
            }
            for (IDataObject d : blocks) {
                match(d);
            }
        }

        public void itemRenamed(String oldValue, String newValue, GlossaryItem source) {
            // Moves the item between similar-name keys; exact-name lookups go through
            // glossary.getByName, so there is no exact-name index to update.
            CacheUtil.removeFromSetCache(makeSimilar(oldValue), source, bySimilar);
            CacheUtil.addToSetCache(makeSimilar(newValue), source, bySimilar);

            // Blocks are collected first and rematched after the scan over the map's keys: those
            // that matched this item, and those whose name equals the old or new name.
            if (matches.size() > 0) {
                List<IDataObject> edos = new ArrayList<IDataObject>(matches.size());
                for (IDataObject edo : matches.keySet()) {
                    if (matches.get(edo).getItem() == source || edo.getName().equals(oldValue)
                            || edo.getName().equals(newValue)) {
                        edos.add(edo);
                    }
                }

                // rematch all edos with changed items or that match name on old or new value
                for (IDataObject edo : edos) {
                    match(edo);
                }
            }
        }

        public void itemFullNameChanged(String oldValue, String newValue, GlossaryItem source) {
            // Empty full names are never indexed, so they are neither removed nor added.
            if (!StringUtil.isEmpty(oldValue)) {
                CacheUtil.removeFromSetCache(oldValue, source, byFullName);
            }

            if (!StringUtil.isEmpty(newValue)) {
                CacheUtil.addToSetCache(newValue, source, byFullName);
            }

            // The index is kept current even when full names are not matched, but blocks are
            // rematched only while that toggle is on.
            if (matchFullName) {
                if (matches.size() > 0) {
                    List<IDataObject> edos = new ArrayList<IDataObject>(matches.size());

                    // With an empty new full name only blocks that already matched this item are
                    // rematched.
                    boolean checkFullName = !StringUtil.isEmpty(newValue);

                    for (IDataObject edo : matches.keySet()) {
                        if (matches.get(edo).getItem() == source) {
                            edos.add(edo);
                        } else if (checkFullName) {
                            if (newValue.equals(edo.getFullName())) {
                                edos.add(edo);
                            }
                        }
                    }

                    // rematch all edos with changed items or that match the new full name
                    for (IDataObject edo : edos) {
                        match(edo);
                    }
                }
            }
        }

        public void itemSymbolChanged(ISymbol oldValue, ISymbol newValue, GlossaryItem source) {
            // Only COMPLETE and BY_NAME rows can change when a symbol changes. A complete block
            // holding the old symbol may drop to BY_NAME, and a BY_NAME block holding the new
            // symbol may become complete; for example an item symbol changed from a to b rematches
            // complete blocks with a and BY_NAME blocks with b.
            if (matchSymbol) {
                if (matches.size() > 0) {
                    List<IDataObject> edos = new ArrayList<IDataObject>(matches.size());

                    for (IDataObject edo : matches.keySet()) {
                        Match match = matches.get(edo);
                        Match.Type type = match.getType();
                        if (type == Match.Type.COMPLETE) {
                            if (Util.safeEquals(edo.getSymbol(), oldValue)) {
                                edos.add(edo);
                            }
                        } else if (type == Match.Type.BY_NAME) {
                            if (Util.safeEquals(edo.getSymbol(), newValue)) {
                                edos.add(edo);
                            }
                        }
                    }

                    // rematch all edos that match the old or new value
                    for (IDataObject edo : edos) {
                        match(edo);
                    }
                }
            }
        }

        public void itemUnitChanged(IUnit oldValue, IUnit newValue, GlossaryItem source) {
            // Follows the symbol case, but copies holding the auto-managed sentinel are skipped
            // because their unit is never compared.
            if (matchUnit) {
                if (matches.size() > 0) {
                    List<IDataObject> edos = new ArrayList<IDataObject>(matches.size());

                    for (IDataObject edo : matches.keySet()) {
                        Match match = matches.get(edo);
                        Match.Type type = match.getType();
                        // skip blocks with auto-managed units
                        if (edo.getUnit() != UNIT_AUTO_MANAGED) {
                            if (type == Match.Type.COMPLETE) {
                                if (Util.safeEquals(edo.getUnit(), oldValue)) {
                                    edos.add(edo);
                                }
                            } else if (type == Match.Type.BY_NAME) {
                                if (Util.safeEquals(edo.getUnit(), newValue)) {
                                    edos.add(edo);
                                }
                            }
                        }
                    }

                    // rematch all edos that match the old or new value
                    for (IDataObject edo : edos) {
                        match(edo);
                    }
                }
            }
        }

        public void itemCategoryChanged(ICategory oldValue, ICategory newValue, GlossaryItem source) {
            // Follows the symbol case for categories: complete blocks with the old category and
            // BY_NAME blocks with the new one are rematched.
            if (matchCategory) {
                if (matches.size() > 0) {
                    List<IDataObject> edos = new ArrayList<IDataObject>(matches.size());

                    for (IDataObject edo : matches.keySet()) {
                        Match match = matches.get(edo);
                        Match.Type type = match.getType();
                        if (type == Match.Type.COMPLETE) {
                            if (Util.safeEquals(edo.getCategory(), oldValue)) {
                                edos.add(edo);
                            }
                        } else if (type == Match.Type.BY_NAME) {
                            if (Util.safeEquals(edo.getCategory(), newValue)) {
                                edos.add(edo);
                            }
                        }
                    }

                    // rematch all edos that match the old or new value
                    for (IDataObject edo : edos) {
                        match(edo);
                    }
                }
            }
        }

        public void itemDescriptionChanged(String oldValue, String newValue, GlossaryItem source) {
            // Follows the symbol case for descriptions, which reach here from the item's "comment"
            // property.
            if (matchDescription) {
                if (matches.size() > 0) {
                    List<IDataObject> edos = new ArrayList<IDataObject>(matches.size());

                    for (IDataObject edo : matches.keySet()) {
                        Match match = matches.get(edo);
                        Match.Type type = match.getType();
                        if (type == Match.Type.COMPLETE) {
                            if (Util.safeEquals(edo.getDescription(), oldValue)) {
                                edos.add(edo);
                            }
                        } else if (type == Match.Type.BY_NAME) {
                            if (Util.safeEquals(edo.getDescription(), newValue)) {
                                edos.add(edo);
                            }
                        }
                    }

                    // rematch all edos that match the old or new value
                    for (IDataObject edo : edos) {
                        match(edo);
                    }
                }
            }
        }

        public void itemAliasesChanged(List<String> oldValues, List<String> newValues, GlossaryItem source) {
            // Diffs the two lists; a null list counts as empty. For old [A, B] and new [B, C], A
            // is removed and C is added, while B is untouched.
            List<String> removedAliases = new ArrayList<String>();

            if (oldValues != null) {
                for (String oldAlias : oldValues) {
                    if (newValues == null || !newValues.contains(oldAlias)) {
                        // alias removed
                        removedAliases.add(oldAlias);
                    }
                }
            }

            List<String> newAliases = new ArrayList<String>();

            if (newValues != null) {
                for (String newAlias : newValues) {
                    if (oldValues == null || !oldValues.contains(newAlias)) {
                        // added
                        newAliases.add(newAlias);
                    }
                }
            }

            // remove removed and add added aliases
            for (String removedAlias : removedAliases) {
                CacheUtil.removeFromSetCache(removedAlias, source, byAlias);
            }
            for (String newAlias : newAliases) {
                CacheUtil.addToSetCache(newAlias, source, byAlias);
            }

            if (matches.size() > 0) {
                List<IDataObject> edos = new ArrayList<IDataObject>(matches.size());

                for (IDataObject edo : matches.keySet()) {
                    Match match = matches.get(edo);
                    if (match.getItem() == edo && match.getType() == Match.Type.BY_ALIAS) {
                        edos.add(edo);
                    } else {
                        // edo name is among the added or removed aliases
                        String name = edo.getName();
                        // A block whose name is one of the added or removed aliases may gain or
                        // lose an alias match, so it is rematched.
                        if (removedAliases.contains(name) || newAliases.contains(name)) {
                            edos.add(edo);
                        }
                    }
                }

                // rematch all edos with changed aliases
                for (IDataObject edo : edos) {
                    match(edo);
                }
            }

        }

        public void itemAdded(GlossaryItem item) {
            // Indexes the new item under its similar name, its non-empty full name and each alias,
            // then rematches blocks that could now match it.
            String similar = makeSimilar(item.getName());
            CacheUtil.addToSetCache(similar, item, bySimilar);

            if (!StringUtil.isEmpty(item.getFullName())) {
                CacheUtil.addToSetCache(item.getFullName(), item, byFullName);
            }

            if (item.getAliases() != null) {
                for (String alias : item.getAliases()) {
                    CacheUtil.addToSetCache(alias, item, byAlias);
                }
            }

            // A block is rematched when its name equals the item's name, is similar to it, or when
            // its full name equals a non-empty item full name.
            if (matches.size() > 0) {
                List<IDataObject> edos = new ArrayList<IDataObject>(matches.size());
                String name = item.getName();
                String fullName = item.getFullName();
                boolean checkFullName = !StringUtil.isEmpty(fullName);
                for (IDataObject edo : matches.keySet()) {
                    if (edo.getName().equals(name)) {
                        edos.add(edo);
                    } else if (makeSimilar(edo.getName()).equals(similar)) {
                        edos.add(edo);
                    } else if (checkFullName) {
                        if (fullName.equals(edo.getFullName())) {
                            edos.add(edo);
                        }
                    }
                }

                // rematch edos
                for (IDataObject edo : edos) {
                    match(edo);
                }
            }
        }

        public void itemRemoved(GlossaryItem item) {
            // Removes the item from every index before rematching, so the rematch can no longer
            // find it.
            CacheUtil.removeFromSetCache(makeSimilar(item.getName()), item, bySimilar);

            if (!StringUtil.isEmpty(item.getFullName())) {
                CacheUtil.removeFromSetCache(item.getFullName(), item, byFullName);
            }

            if (!CollectionUtil.isEmpty(item.getAliases())) {
                for (String alias : item.getAliases()) {
                    CacheUtil.removeFromSetCache(alias, item, byAlias);
                }
            }

            // rematch edos that matched this item
            List<IDataObject> edos = new ArrayList<IDataObject>(matches.size());
            for (IDataObject edo : matches.keySet()) {
                if (matches.get(edo).getItem() == item) {
                    edos.add(edo);
                }
            }

            // rematch edos
            for (IDataObject edo : edos) {
                match(edo);
            }
        }

        public void removeItem(GlossaryItem item) {
            // Clears the item from every index and then removes it from the glossary. No rematch
            // is done here.
            CacheUtil.removeFromSetCache(makeSimilar(item.getName()), item, bySimilar);

            if (!StringUtil.isEmpty(item.getFullName())) {
                CacheUtil.removeFromSetCache(item.getFullName(), item, byFullName);
            }

            if (item.getAliases() != null) {
                for (String alias : item.getAliases()) {
                    CacheUtil.removeFromSetCache(alias, item, byAlias);
                }
            }

            glossary.remove(item);
        }

        public Match getMatch(IDataObject block) {
            // Returns null for an object that was never matched, such as one not in the blocks
            // list.
            return matches.get(block);
        }

        public void matchAll() {
            match(blocks);
        }

        /**
         * Clears every match first, so a block not in the list ends with no entry; a null list
         * leaves the map empty.
         */
        public void match(List<IDataObject> blocks) {
            matches.clear();
            if (blocks != null) {
                for (IDataObject edo : blocks) {
                    match(edo);
                }
            }
        }

        /**
         * Matches the block against the glossary by name, alias, similar name or full name.
         */
        private void match(IDataObject edo) {
            // Precedence: an exact name gives COMPLETE or BY_NAME; otherwise an alias, then a
            // similar name, then a full name (only when that toggle is on and the block's full
            // name is non-empty); otherwise NONE. Where several items share a key,
            // CollectionUtil.getFirst picks one.
            String name = edo.getName();
            GlossaryItem item = glossary.getByName(name);
            Match match = Match.NONE;
            // BY_NAME means the names agree but at least one enabled property differs; COMPLETE
            // means every enabled property agrees. A unit is compared only when the copy does not
            // hold the auto-managed sentinel.
            if (item != null) {
                // match by name
                if ((matchFullName && !Util.safeEquals(item.getFullName(), edo.getFullName()))
                        || (matchCategory && !Util.safeEquals(item.getCategory(), edo.getCategory()))
                        || (matchDescription && !Util.safeEquals(item.getDescription(), edo.getDescription()))
                        || (matchSymbol && !Util.safeEquals(item.getSymbol(), edo.getSymbol()))
                        || (matchUnit && edo.getUnit() != UNIT_AUTO_MANAGED && !Util.safeEquals(item.getUnit(), edo
                                .getUnit()))) {
                    // incomplete match
                    match = new Match(Match.Type.BY_NAME, item);
                } else {
                    // complete match
                    match = new Match(Match.Type.COMPLETE, item);
                }
            } else {
                // Alias lookup is an exact, case-sensitive match on the block name.
                Set<GlossaryItem> aliased = byAlias.get(name);
                if (!CollectionUtil.isEmpty(aliased)) {
                    match = new Match(Match.Type.BY_ALIAS, CollectionUtil.getFirst(aliased));
                } else {
                    // Similar names ignore case and underscores; for example a block named
                    // Half_Life gives halflife and matches an item named HALFLIFE.
                    Set<GlossaryItem> similar = bySimilar.get(makeSimilar(name));
                    if (!CollectionUtil.isEmpty(similar)) {
                        match = new Match(Match.Type.SIMILAR, CollectionUtil.getFirst(similar));
                    } else if (matchFullName && !StringUtil.isEmpty(edo.getFullName())) {
                        Set<GlossaryItem> fullNamed = byFullName.get(edo.getFullName());
                        if (!CollectionUtil.isEmpty(fullNamed)) {
                            match = new Match(Match.Type.BY_FULL_NAME, CollectionUtil.getFirst(fullNamed));
                        }
                    }
                }
            }
            match.setBlock(edo);
            // The result replaces any earlier entry for this block.
            this.matches.put(edo, match);
        }

        /**
         * @return the matchFullName
         */
        public boolean isMatchFullName() {
            return matchFullName;
        }

        /**
         * If item property full name should be considered when determining match.
         * 
         * @param matchFullName
         *            the matchFullName to set
         */
        public void setMatchFullName(boolean matchFullName) {
            this.matchFullName = matchFullName;
        }

        /**
         * If item symbol should be considered when determining match.
         */
        public boolean isMatchSymbol() {
            return matchSymbol;
        }

        public void setMatchSymbol(boolean matchSymbol) {
            this.matchSymbol = matchSymbol;
        }

        /**
         * Returns true if unit should be considered when determining match.
         */
        public boolean isMatchUnit() {
            return matchUnit;
        }

        public void setMatchUnit(boolean matchUnit) {
            this.matchUnit = matchUnit;
        }

        /**
         * Returns true if description should be considered when determining match.
         */
        public boolean isMatchDescription() {
            return matchDescription;
        }

        public void setMatchDescription(boolean matchDescription) {
            this.matchDescription = matchDescription;
        }

        /**
         * Returns true if category should be considered when determining match.
         */
        public boolean isMatchCategory() {
            return matchCategory;
        }

        public void setMatchCategory(boolean matchCategory) {
            this.matchCategory = matchCategory;
        }

        private static String makeSimilar(String name) {
            // Lowercases with the default locale and removes every underscore. A null name gives
            // null, which is then used as a map key like any other.
            return name != null ? name.toLowerCase().replace("_", "") : null;
        }

    }

    // ----------------------------------------------------------------------

    /**
     * A glossary match lets the user decide if he or she wants to update the glossary item the data object or ignore
     * changes made in one of the objects.
     */
    public static class Match {

        /**
         * Shared match with no item, used for blocks that match nothing; the highlighter tests for
         * it by identity.
         */
        static final Match NONE = new Match(Type.NONE, null);

        /**
         * Constants run from best match to none; MatchIconValue shows five stars down to one in
         * this order and none for NONE.
         */
        public static enum Type {
            /**
             * Every enabled property agrees with the item of the same name.
             */
            COMPLETE(Labels.FULL),
            /**
             * Matches by name but has different values for a property.
             */
            BY_NAME(Labels.NAME),
            /**
             * Matches by alias.
             */
            BY_ALIAS(EcolegoLabels.ALIAS),

            /**
             * Matches by similar name.
             */
            SIMILAR(Labels.SIMILAR),
            /**
             * Matches by full name.
             */
            BY_FULL_NAME(Labels.FULL_NAME),
            /**
             * No match was found.
             */
            NONE(Labels.NONE);

            /**
             * Display label, returned by toString and searched by getByName.
             */
            String name;

            private Type(String name) {
                this.name = name;
            }

            @Override
            public String toString() {
                return name;
            }

            /**
             * Compares labels, not constant names, and returns null when no label is equal.
             */
            public static Type getByName(String name) {
                for (Type o : values()) {
                    if (o.name.equals(name)) {
                        return o;
                    }
                }
                return null;
            }
        }

        /**
         * Package-visible and mutable through the setters.
         */
        GlossaryItem item;

        Type type;

        private IDataObject block;

        Match(Type type, GlossaryItem item) {
            this.type = type;
            this.item = item;
        }


        public void setBlock(IDataObject edo) {
            this.block = edo;
        }

        public GlossaryItem getItem() {
            return item;
        }

        /**
         * @param item
         *            the item to set
         */
        public void setItem(GlossaryItem item) {
            this.item = item;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public IDataObject getBlock() {
            return block;
        }

    }

    // ----------------------------------------------------------------------

    private static class TypeIconValue implements IconValue {

        public TypeIconValue() {
        }

        @Override
        public Icon getIcon(Object value) {
            // Expects the type column's Class value; the icon name comes from DataObjectFactory
            // for that class and is loaded through Resources.
            Class<?> clazz = (Class<?>) value;
            String icon = DataObjectFactory.getCollapsedTreeIcon(clazz);
            return Resources.getImageIcon(icon);
        }
    }

    // ----------------------------------------------------------------------

    private static class MatchIconValue implements IconValue {

        private static final Image IMAGE_STAR = Resources
                .getImage("se/belbezo/ecolego/resources/images/misc/Star12.png");

        /**
         * Both the width of one star and the icon height, in pixels.
         */
        private static final int SIZE = 12;

        /**
         * Star counts follow the order of Match.Type, from five for COMPLETE down to one for
         * BY_FULL_NAME.
         */
        private static final Icon ICON_COMPLETE = createIcon(5);
        private static final Icon ICON_BY_NAME = createIcon(4);
        private static final Icon ICON_BY_ALIAS = createIcon(3);
        private static final Icon ICON_SIMILAR = createIcon(2);
        private static final Icon ICON_BY_FULL_NAME = createIcon(1);

        @Override
        public Icon getIcon(Object value) {
            Match.Type type = (Match.Type) value;
            // NONE and null get no icon.
            if (type != null) {
                switch (type) {
                case COMPLETE:
                    return ICON_COMPLETE;
                case BY_NAME:
                    return ICON_BY_NAME;
                case BY_ALIAS:
                    return ICON_BY_ALIAS;
                case SIMILAR:
                    return ICON_SIMILAR;
                case BY_FULL_NAME:
                    return ICON_BY_FULL_NAME;
                default:
                    break;
                }
            }
            return null;
        }

        private static Icon createIcon(final int n) {
            // Paints n stars side by side. The offset d = (h - 12) / 2 from the component height
            // centres the stars vertically and is also used as the left inset, while the x and y
            // arguments are not used; for h = 20, d = 4 and three stars sit at x = 4, 16 and 28.
            return new Icon() {

                @Override
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    int h = c.getHeight();
                    int d = (h - SIZE) >> 1;
                    for (int i = 0; i < n; i++) {
                        g.drawImage(IMAGE_STAR, d + i * SIZE, d, null);
                    }
                }

                @Override
                public int getIconWidth() {
                    // Width grows with the star count; five stars make 60 pixels.
                    return n * SIZE;
                }

                @Override
                public int getIconHeight() {
                    return SIZE;
                }
            };
        }
    }

    // ----------------------------------------------------------------------

    private class GlossaryItemCellEditor extends ComboBoxCellEditor {

        public GlossaryItemCellEditor() {
            super(ComponentFactory.createComboBox(new DefaultComboBoxModel()));
        }

        @SuppressWarnings("unchecked")
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The combo model is rebuilt from the current glossary, sorted by name, on every edit,
            // so items added since the last edit are offered. Requires readValues to have set the
            // glossary.
            List<GlossaryItem> item = new ArrayList<GlossaryItem>(glossary);
            Collections.sort(item, DomainUtil.DATA_OBJECT_NAME_COMPARATOR);
            DefaultComboBoxModel model = new DefaultComboBoxModel(item.toArray());
            ((JComboBox) getComponent()).setModel(model);
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

    }

    // ----------------------------------------------------------------------

    private class GlossaryItemIconValue implements IconValue {

        private final Icon glossaryIcon = Resources
                .getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Glossary16.png");

        public GlossaryItemIconValue() {
        }

        @Override
        public Icon getIcon(Object value) {
            // Cells without an item show no icon, only the empty text.
            return value != null ? glossaryIcon : null;
        }

    }

    // ----------------------------------------------------------------------

    public class UpdateBlockAction extends AbstractAction {

        public UpdateBlockAction() {
            super(Labels.UPDATE);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // The row comes from the table's editing row and is converted to a model index, since
            // the table may be sorted or filtered. With no cell being edited the row is -1 and
            // nothing happens.
            int row = table.getEditingRow();
            if (row != -1) {
                int r = table.convertRowIndexToModel(row);
                model.updateBlock(r);
            }
        }

        @Override
        public String toString() {
            // Text falls back from the long to the short description and then to an empty string.
            Object s = getValue(LONG_DESCRIPTION);
            if (s == null) {
                s = getValue(SHORT_DESCRIPTION);
            }
            return s == null ? "" : s.toString();
        }

    }

    // ----------------------------------------------------------------------

    public class UpdateGlossaryAction extends AbstractAction {

        public UpdateGlossaryAction() {
            super(Labels.UPDATE);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Same row lookup as UpdateBlockAction, then the copy's values are pushed into the
            // row's glossary item.
            int row = table.getEditingRow();
            if (row != -1) {
                int r = table.convertRowIndexToModel(row);
                model.updateGlossary(r);
            }
        }

        @Override
        public String toString() {
            Object s = getValue(LONG_DESCRIPTION);
            if (s == null) {
                s = getValue(SHORT_DESCRIPTION);
            }
            return s == null ? "" : s.toString();
        }

    }

    // ----------------------------------------------------------------------

    public class AddToGlossaryAction extends AbstractAction {

        public AddToGlossaryAction() {
            super(Labels.ADD);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // Same row lookup, then the copy is added to the glossary when no item has its name.
            int row = table.getEditingRow();
            if (row != -1) {
                int r = table.convertRowIndexToModel(row);
                model.addBlockToGlossary(r);
            }
        }

        @Override
        public String toString() {
            Object s = getValue(LONG_DESCRIPTION);
            if (s == null) {
                s = getValue(SHORT_DESCRIPTION);
            }
            return s == null ? "" : s.toString();
        }

    }

    // ----------------------------------------------------------------------

    /**
     * Tooltips for the match table; the type column shows the tooltip of the original block.
     */
    private class ToolTipGenerator implements ITableTooltipGenerator {

        InformationTextGenerator generator;

        @Override
        public String getTooltipText(int row, int col) {
            // The copy in the type column has no type information of its own, so the tooltip
            // describes the original block found by GUID.
            if (col == MatchTableModel.COLUMN_TYPE) {
                if (model != null && dataModel != null) {
                    IDataObject block = model.getBlock(row);
                    IDataObject original = (IDataObject) dataModel.getFinder().getByGUID(block.getGUID());
                    return ToolTipTextFactory.getToolTip(original);
                }
            }

            // Used for every other column, and also for the type column when no data has been
            // read.
            return ToolTipTextFactory.getToolTip(model.getValueAt(row, col));
        }
    }

    // ----------------------------------------------------------------------

    private class HideMatchedBlocksAction extends AbstractStateAction {

        public HideMatchedBlocksAction() {
            super("HideMatchedBlocksAction");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // After the inherited handling, the row filter is rebuilt from the toggles' current
            // selection.
            super.actionPerformed(e);
            refreshFilters();
        }
    }

    private class HideCompartmentsAction extends AbstractStateAction {

        public HideCompartmentsAction() {
            super("HideCompartmentsAction");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Same as the hide-matched toggle: the row filter is rebuilt after the inherited
            // handling.
            super.actionPerformed(e);
            refreshFilters();
        }
    }

    private class HideConnectionsAction extends AbstractStateAction {

        public HideConnectionsAction() {
            super("HideConnectionsAction");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            refreshFilters();
        }
    }

    private class HideInputOutputsAction extends AbstractStateAction {

        public HideInputOutputsAction() {
            super("HideInputsOutputsAction");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            refreshFilters();
        }
    }

    // ----------------------------------------------------------------------

    public class MatchFullNameAction extends BooleanPreferenceAction {

        public MatchFullNameAction() {
            super("glossary.match-full-name", "MatchFullNameAction");
        }

        @Override
        public void setSelected(boolean selected) {
            // After the inherited selection handling, passes isSelected() to the model, which
            // updates the matcher, rematches every copy and rebuilds the columns. While the model
            // is still null only the inherited part runs.
            super.setSelected(selected);
            if (model != null) {
                model.setMatchFullName(isSelected());
            }
        }
    }

    // ----------------------------------------------------------------------

    public class MatchSymbolAction extends BooleanPreferenceAction {

        public MatchSymbolAction() {
            super("glossary.match-symbol", "MatchSymbolAction");
        }

        @Override
        public void setSelected(boolean selected) {
            // Same as the full-name toggle, for symbols.
            super.setSelected(selected);
            if (model != null) {
                model.setMatchSymbol(isSelected());
            }
        }
    }

    // ----------------------------------------------------------------------

    public class MatchUnitAction extends BooleanPreferenceAction {

        public MatchUnitAction() {
            super("glossary.match-unit", "MatchUnitAction");
        }

        @Override
        public void setSelected(boolean selected) {
            // Same as the full-name toggle, for units; copies holding the auto-managed sentinel
            // stay out of unit matching.
            super.setSelected(selected);
            if (model != null) {
                model.setMatchUnit(isSelected());
            }
        }
    }

    // ----------------------------------------------------------------------

    public class MatchDescriptionAction extends BooleanPreferenceAction {

        public MatchDescriptionAction() {
            super("glossary.match-description", "MatchDescriptionAction");
        }

        @Override
        public void setSelected(boolean selected) {
            // Same as the full-name toggle, for descriptions.
            super.setSelected(selected);
            if (model != null) {
                model.setMatchDescription(isSelected());
            }
        }
    }

    // ----------------------------------------------------------------------

    public class MatchCategoryAction extends BooleanPreferenceAction {

        public MatchCategoryAction() {
            super("glossary.match-category", "MatchCategoryAction");
        }

        @Override
        public void setSelected(boolean selected) {
            // Same as the full-name toggle, for categories.
            super.setSelected(selected);
            if (model != null) {
                model.setMatchCategory(isSelected());
            }
        }
    }

}
