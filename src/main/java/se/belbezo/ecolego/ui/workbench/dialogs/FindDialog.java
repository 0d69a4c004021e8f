/*
 * Builds a single search window that filters the model's data objects and lists the matches in a
 * read-only table. The user can filter by eight text fields, a category, a type and five three-way
 * on/off choices. The window is created once by showDialog and then reused, so field contents and
 * the last results survive hiding and reshowing. The search button runs search, which copies the
 * inputs into a SearchDataModelFilter, collects what a SearchDataModelEngine yields into the
 * searchResults list behind the table, and installs a MatchHighlighter built from the same filter.
 * Selecting rows pushes the chosen objects to the workbench selection manager.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.Highlighter;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.block.AbstractBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.filter.CategoryFilter;
import se.belbezo.ecolego.ui.component.filter.TypeFilter;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.views.ViewTableModel;
import se.belbezo.facilialib.collections.DefaultListenableList;
import se.belbezo.facilialib.collections.IListenableList;
import se.belbezo.facilialib.domain.common.AnnotationFactory;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.gui.component.CategoryComboBox;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.HTMLText;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.component.OnOffPanel;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.StringUtil;


/**
 * A dialog for finding objects matching user defined criteria.
 *
 *
 */
public class FindDialog implements IConfirmable {

    /**
     * Key under which the search action is stored in actionMap; createContent fetches the action
     * by this same key for the search button, so both uses must agree.
     */
    public static final String ACTION_SEARCH = "search";

    /**
     * Single shared window, created lazily by showDialog on first use and never cleared, so later
     * calls reuse it with its earlier inputs and results.
     */
    private static FindDialog instance;

    /*
     * Model stuff.
     */

    IListenableList<IDataObject> searchResults = new DefaultListenableList<IDataObject>();

    /*
     * ## Components
     */

    ActionMap actionMap;

    /**
     * Top-level window; it is a frame kept on top rather than a modal dialog, and both confirm and
     * cancel only hide it.
     */
    JFrame dialog;

    /**
     * Results table; its model was given searchResults as its beans, so clearing and refilling
     * that list is what changes the rows shown.
     */
    JXTable searchResultsT;

    /**
     * Text criteria; search passes each field's text to the matching filter setter as it stands,
     * empty text included, and leaves the matching rules to SearchDataModelFilter.
     */
    JTextField nameTF;

    JTextField subSystemTF;

    JTextField sourceTF;

    JTextField targetTF;

    JTextField equationTF;

    JTextField unitTF;

    JTextField fullNameTF;

    JTextField commentTF;

    /**
     * Category choice; index 0 holds the CategoryFilter.ALL_CATEGORIES sentinel, which search
     * treats as no category criterion.
     */
    CategoryComboBox categoryCB;

    /**
     * Type choice; index 0 holds TypeFilter.ALL_TYPES, followed by the type names in sorted order.
     */
    JComboBox typeCB;

    JCheckBox enabledCB;

    /**
     * The on/off panels start in OnOffPanel.NONE; search sets a flag on the filter only when a
     * panel is on or off, so the neutral state sets nothing for that property.
     */
    OnOffPanel enabledOFP;

    JCheckBox lockedCB;

    OnOffPanel lockedOFP;

    JCheckBox visibleCB;

    OnOffPanel visibleOFP;

    JCheckBox editableCB;

    OnOffPanel editableOFP;

    JCheckBox inUseCB;

    OnOffPanel inUseOFP;

    /**
     * Bottom button panel; it calls this object's confirm and cancel.
     */
    ConfirmPanel confirmP;

    JButton searchB;

    /*
     * ## Constructors
     */

    public FindDialog()
    {
        // Order matters: the action must exist before createContent builds the search button from
        // actionMap, and every component must exist before layoutComponents places it.
        createActions();
        createContent();
        layoutComponents();
        // Packing to preferred sizes has to follow layout; a null reference component centres the
        // window on the screen.
        dialog.pack();
        dialog.setLocationRelativeTo(null);
    }


    /*
     * ## Boring initiation
     */

    private void createActions()
    {
        // The map holds only the search action, which is looked up again when the button is
        // created.
        actionMap = new ActionMap();
        actionMap.put(ACTION_SEARCH, new SearchAction());
    }

    @SuppressWarnings("unchecked")
    private void createContent()
    {
        // Table columns come from SearchResultsBeanModel; the adapter reads its rows from the
        // listenable searchResults list set as its beans.
        IBeanModel<IDataObject> searchResultsBeanModel = new SearchResultsBeanModel();
        tableModel = new ViewTableModel<IDataObject>(searchResultsBeanModel);
        tableModel.setBeans(searchResults);
        searchResultsT = EcolegoComponentFactory.createTable(tableModel);
        // Row selection drives the workbench selection through SelectionHandler.
        searchResultsT.getSelectionModel().addListSelectionListener(new SelectionHandler());

        nameTF = ComponentFactory.createTextField();
        subSystemTF = ComponentFactory.createTextField();
        sourceTF = ComponentFactory.createTextField();
        targetTF = ComponentFactory.createTextField();
        equationTF = ComponentFactory.createTextField();
        unitTF = ComponentFactory.createTextField();
        fullNameTF = ComponentFactory.createTextField();
        commentTF = ComponentFactory.createTextField();
        categoryCB = new CategoryComboBox();
        categoryCB.setCategories(AnnotationFactory.getCategories());
        // The sentinel is inserted ahead of the real categories and then selected, so the window
        // opens with no category criterion.
        categoryCB.getModel().insertElementAt(CategoryFilter.ALL_CATEGORIES, 0);
        categoryCB.setSelectedIndex(0);
        // Type names are copied to an array and sorted in natural order, so names B, A, C are
        // listed as A, B, C after the ALL_TYPES entry.
        Object [] types = DataObjectFactory.getTypeNames().toArray();
        Arrays.sort(types);
        typeCB = ComponentFactory.createComboBox(types);
        ((DefaultComboBoxModel)typeCB.getModel()).insertElementAt(TypeFilter.ALL_TYPES, 0);
        // Selecting the ALL_TYPES entry means no type criterion applies until the user picks a
        // real type.
        typeCB.setSelectedIndex(0);

        enabledCB = ComponentFactory.createCheckBox();
        // Each panel offers two labelled states plus a neutral one, and it is created in the
        // neutral state.
        enabledOFP = ComponentFactory.createOnOffPanel(EcolegoLabels.ENABLED, EcolegoLabels.DISABLED, OnOffPanel.NONE);
        lockedCB = ComponentFactory.createCheckBox();
        lockedOFP = ComponentFactory.createOnOffPanel("Locked", "Unlocked", OnOffPanel.NONE);
        visibleCB = ComponentFactory.createCheckBox();
        visibleOFP = ComponentFactory.createOnOffPanel(EcolegoLabels.VISIBLE, "Hidden", OnOffPanel.NONE);
        editableCB = ComponentFactory.createCheckBox();
        editableOFP = ComponentFactory.createOnOffPanel(EcolegoLabels.EDITABLE, "Ineditable", OnOffPanel.NONE);
        inUseCB = ComponentFactory.createCheckBox();
        inUseOFP = ComponentFactory.createOnOffPanel("In use", "Not in use", OnOffPanel.NONE);
        // The button uses the SearchAction from the action map and takes its text from the
        // action's name.
        searchB = ComponentFactory.createButton(actionMap.get(ACTION_SEARCH));
        // Passing this object lets the confirm panel call confirm and cancel defined below.
        confirmP = ComponentFactory.createConfirmPanel(this);

        dialog = ComponentFactory.createFrame(EcolegoLabels.SEARCH);
        // Keeps the search window above other windows.
        dialog.setAlwaysOnTop(true);
    }

    private void layoutComponents()
    {
        // Columns are labels, a text-field column at least 80dlu wide, a second label column, the
        // choice column, and a last column that takes all spare width. Rows alternate content with
        // 3dlu gaps, and row 17 grows to hold the results table.
        FormLayout layout = new FormLayout("pref,3dlu,max(pref;80dlu),3dlu,pref,3dlu,pref, 3dlu, 0dlu:grow",
                                           "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref:grow,3dlu,pref");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();

        // Left block: one label and one text field on each odd row from 1 to 15.
        builder.addLabel(EcolegoLabels.NAME, cc.xy(1, 1));
        builder.add(nameTF, cc.xy(3, 1));
        builder.addLabel(EcolegoLabels.SUB_SYSTEM, cc.xy(1, 3));
        builder.add(subSystemTF, cc.xy(3, 3));
        builder.addLabel(EcolegoLabels.SOURCE, cc.xy(1, 5));
        builder.add(sourceTF, cc.xy(3, 5));
        builder.addLabel(EcolegoLabels.TARGET, cc.xy(1, 7));
        builder.add(targetTF, cc.xy(3, 7));
        builder.addLabel(EcolegoLabels.EQUATION, cc.xy(1, 9));
        builder.add(equationTF, cc.xy(3, 9));
        builder.addLabel(EcolegoLabels.UNIT, cc.xy(1, 11));
        builder.add(unitTF, cc.xy(3, 11));
        builder.addLabel(EcolegoLabels.FULL_NAME, cc.xy(1, 13));
        builder.add(fullNameTF, cc.xy(3, 13));
        builder.addLabel(EcolegoLabels.COMMENT, cc.xy(1, 15));
        builder.add(commentTF, cc.xy(3, 15));

        // Right block: category and type choices in rows 1 and 3, then the five on/off panels in
        // rows 5 to 13 with no separate labels.
        builder.addLabel(EcolegoLabels.CATEGORY, cc.xy(5, 1));
        builder.add(categoryCB, cc.xy(7, 1));
        builder.addLabel(EcolegoLabels.TYPE, cc.xy(5, 3));
        builder.add(typeCB, cc.xy(7, 3));

        builder.add(enabledOFP, cc.xy(7, 5));
        builder.add(visibleOFP, cc.xy(7, 7));
        builder.add(lockedOFP, cc.xy(7, 9));
        builder.add(inUseOFP, cc.xy(7, 11));
        builder.add(editableOFP, cc.xy(7, 13));

        // The search button sits in the growing last column, aligned right and bottom, level with
        // the comment row.
        builder.add(searchB, cc.xy(9, 15, "r,b"));
        // The scrolled table spans all nine columns and fills its cell both ways, so it takes the
        // extra height of the growing row.
        builder.add(ComponentFactory.createScrollPane(searchResultsT),
                    cc.xyw(1, 17, 9, "f,f"));

        JPanel mainP = builder.getPanel();
        // The form goes in the centre and the confirm buttons run along the bottom of the frame.
        dialog.getContentPane().add(mainP, BorderLayout.CENTER);
        dialog.getContentPane().add(confirmP, BorderLayout.SOUTH);
    }

    /*
     * ## Implementation
     */

    private void search()
    {
        // A new filter is built for every search and also handed to the highlighter, so highlights
        // follow the criteria of the last search rather than what the fields hold now.
        SearchDataModelFilter filter = new SearchDataModelFilter();
        filter.setNameFilter(nameTF.getText());
        filter.setSubSystemFilter(subSystemTF.getText());
        filter.setSourceFilter(sourceTF.getText());
        filter.setTargetFilter(targetTF.getText());
        filter.setCommentFilter(commentTF.getText());
        filter.setFullNameFilter(fullNameTF.getText());
        filter.setUnitFilter(unitTF.getText());
        filter.setEquationFilter(equationTF.getText());
        // Identity comparison against the sentinel: the category is set only when a real category
        // is selected, otherwise the filter's category setter is not called.
        if (categoryCB.getSelectedItem() != CategoryFilter.ALL_CATEGORIES)
            filter.setCategory(categoryCB.getCategory());
        // The same rule applies to type: the selected string is passed only when it is not
        // TypeFilter.ALL_TYPES.
        if (typeCB.getSelectedItem() != TypeFilter.ALL_TYPES)
            filter.setType((String)typeCB.getSelectedItem());
        // Each on/off panel maps to a Boolean: on gives TRUE, off gives FALSE, and the neutral
        // state calls no setter for that property.
        if (enabledOFP.isOn())
            filter.setEnabled(Boolean.TRUE);
        else if (enabledOFP.isOff())
            filter.setEnabled(Boolean.FALSE);
        if (visibleOFP.isOn())
            filter.setVisible(Boolean.TRUE);
        else if (visibleOFP.isOff())
            filter.setVisible(Boolean.FALSE);
        if (editableOFP.isOn())
            filter.setEditable(Boolean.TRUE);
        else if (editableOFP.isOff())
            filter.setEditable(Boolean.FALSE);
        if (lockedOFP.isOn())
            filter.setLocked(Boolean.TRUE);
        else if (lockedOFP.isOff())
            filter.setLocked(Boolean.FALSE);
        if (inUseOFP.isOn())
            filter.setInUse(Boolean.TRUE);
        else if (inUseOFP.isOff())
            filter.setInUse(Boolean.FALSE);
        // The engine is iterated to the end, collecting every matching object before the shared
        // list is touched.
        SearchDataModelEngine engine = new SearchDataModelEngine(filter);
        List<IDataObject> results = new ArrayList<IDataObject> ();
        for (IDataObject d : engine)
            results.add(d);
        // The listenable list is cleared and refilled in place, because it is the same list the
        // table model was given as its beans.
        searchResults.clear();
        searchResults.addAll(results);
        // Replaces any earlier highlighter with one bound to this search's filter.
        searchResultsT.setHighlighters(new Highlighter[]{new MatchHighlighter(filter)});
    }

    /**
     * Swing action behind the search button; the label passed to super becomes the button text.
     */
    private class SearchAction extends AbstractAction {

        public SearchAction()
        {
            super(EcolegoLabels.SEARCH);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Runs on the event dispatch thread, so the whole search runs synchronously there.
            search();
        }

    }


    /**
     * Mirrors the table selection into the workbench selection.
     */
    private class SelectionHandler implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e)
        {
            // Ignores intermediate events while the selection is still changing and acts once it
            // settles.
            if (!e.getValueIsAdjusting()) {
                // A set holds each bean once; its iteration order is not the row order.
                Set<IDataObject> selected = new HashSet<IDataObject>();
                int [] indices = GUIUtil.getSelectedRows(searchResultsT);
                for (int i=0; i<indices.length; i++)
                    selected.add(tableModel.getBeanAt(indices[i]));
                // The cast requires the workbench selection manager to be an
                // EcolegoSelectionManager; any other type raises ClassCastException here.
                EcolegoSelectionManager manager = (EcolegoSelectionManager) Workbench.getSelectionManager();
                // The list built from the set holds each selected object once; an empty selection
                // sends an empty list.
                manager.setSelectedDataObjects(new ArrayList<IDataObject> (selected));
            }
        }

    }

    /*
     * Implements the IBeanModel interface.
     */

    private static class SearchResultsBeanModel implements IBeanModel<IDataObject> {

        /**
         * The table never creates rows from this model, so there is no empty value.
         */
        public IDataObject createEmptyValue()
        {
            return null;
        }

        /**
         * Maps a column index to the bean's value; attributes that do not apply to the bean, such
         * as source on a non-connection, yield null, as does an unknown index.
         */
        public Object getAttribute(int attributeNumber, IDataObject bean)
        {
            switch (attributeNumber) {
            case COLUMN_COMMENT:
                return bean.getDescription();
            case COLUMN_EDITABLE:
                return bean.isEditable();
            case COLUMN_ENABLED:
                return bean.isEnabled();
            case COLUMN_EQUATION:
                // Only entry objects have equations here; they are fetched through
                // DataObjectFinder and joined into one string.
                if (bean instanceof EntryDataObject) {
                    Collection<Equation> equations = DataObjectFinder.getEquations((EntryDataObject)bean);
                    return StringUtil.toString(equations);
                }
                else
                    return null;
            case COLUMN_FULL_NAME:
                return bean.getFullName();
            case COLUMN_CATEGORY:
                return bean.getCategory();
            case COLUMN_IN_USE:
                // Use is checked with the finder of the data model that owns the bean.
                return DataModel.getDataModel(bean).getFinder().isInUse(bean);
            case COLUMN_LOCKED:
                // An object that is not editable is shown as locked.
                return !bean.isEditable();
            case COLUMN_NAME:
                return bean.getName();
            case COLUMN_SOURCE:
                // Source and target come only from connections; any other object gives null.
                if (bean instanceof IConnection)
                    return ((IConnection)bean).getSource();
                else
                    return null;
            case COLUMN_SUBSYSTEM:
                return bean.getSubSystem();
            case COLUMN_TARGET:
                if (bean instanceof IConnection)
                    return ((IConnection)bean).getTarget();
                else
                    return null;
            case COLUMN_TYPE:
                // The type shown is the name DataObjectFactory gives the bean's class, the same
                // factory that supplies the names in typeCB.
                return DataObjectFactory.getTypeName(bean.getClass());
            case COLUMN_UNIT:
                return bean.getUnit();
            case COLUMN_VISIBLE:
                return bean.isVisible();
            }
            return null;
        }

        /**
         * Declared class per column, mirroring what getAttribute returns, for example Boolean for
         * the five flag columns.
         */
        public Class<?> getAttributeClass(int attributeNumber)
        {
            switch (attributeNumber) {
            case COLUMN_COMMENT:
                return HTMLText.class;
            case COLUMN_EDITABLE:
                return Boolean.class;
            case COLUMN_ENABLED:
                return Boolean.class;
            case COLUMN_EQUATION:
                return String.class;
            case COLUMN_FULL_NAME:
                return String.class;
            case COLUMN_CATEGORY:
                return ICategory.class;
            case COLUMN_IN_USE:
                return Boolean.class;
            case COLUMN_LOCKED:
                return Boolean.class;
            case COLUMN_NAME:
                return String.class;
            case COLUMN_SOURCE:
                return IComponent.class;
            case COLUMN_SUBSYSTEM:
                return ISubSystem.class;
            case COLUMN_TARGET:
                return IComponent.class;
            case COLUMN_TYPE:
                return String.class;
            case COLUMN_UNIT:
                return IUnit.class;
            case COLUMN_VISIBLE:
                return Boolean.class;
            }
            return null;
        }

        public int getAttributeCount()
        {
            // Must equal the number of COLUMN_ constants, 0 to 14, so that every index has a
            // value, class, name and prototype.
            return 15;
        }

        /**
         * Column headers; most come from EcolegoLabels, while locked and in use use literal
         * strings.
         */
        public String getAttributeName(int attributeNumber)
        {
            switch (attributeNumber) {
            case COLUMN_COMMENT:
                return NAME_COMMENT;
            case COLUMN_EDITABLE:
                return NAME_EDITABLE;
            case COLUMN_ENABLED:
                return NAME_ENABLED;
            case COLUMN_EQUATION:
                return NAME_EQUATION;
            case COLUMN_FULL_NAME:
                return NAME_FULL_NAME;
            case COLUMN_CATEGORY:
                return NAME_CATEGORY;
            case COLUMN_IN_USE:
                return NAME_IN_USE;
            case COLUMN_LOCKED:
                return NAME_LOCKED;
            case COLUMN_NAME:
                return NAME_NAME;
            case COLUMN_SOURCE:
                return NAME_SOURCE;
            case COLUMN_SUBSYSTEM:
                return NAME_SUBSYSTEM;
            case COLUMN_TARGET:
                return NAME_TARGET;
            case COLUMN_TYPE:
                return NAME_TYPE;
            case COLUMN_UNIT:
                return NAME_UNIT;
            case COLUMN_VISIBLE:
                return NAME_VISIBLE;
            }
            return null;
        }

        /**
         * Sample value per column; the flag columns share PROTOTYPE_ENABLED, and source and target
         * share PROTOTYPE_BLOCK.
         */
        public Object getPrototypeValue(int attributeNumber)
        {
            switch (attributeNumber) {
            case COLUMN_COMMENT:
                return PROTOTYPE_COMMENT;
            case COLUMN_EDITABLE:
                return PROTOTYPE_ENABLED;
            case COLUMN_ENABLED:
                return PROTOTYPE_ENABLED;
            case COLUMN_EQUATION:
                return PROTOTYPE_EQUATION;
            case COLUMN_FULL_NAME:
                return PROTOTYPE_FULL_NAME;
            case COLUMN_CATEGORY:
                return PROTOTYPE_CATEGORY;
            case COLUMN_IN_USE:
                return PROTOTYPE_IN_USE;
            case COLUMN_LOCKED:
                return PROTOTYPE_ENABLED;
            case COLUMN_NAME:
                return PROTOTYPE_NAME;
            case COLUMN_SOURCE:
                return PROTOTYPE_BLOCK;
            case COLUMN_SUBSYSTEM:
                return PROTOTYPE_SUB_SYSTEM;
            case COLUMN_TARGET:
                return PROTOTYPE_BLOCK;
            case COLUMN_TYPE:
                return PROTOTYPE_TYPE;
            case COLUMN_UNIT:
                return PROTOTYPE_UNIT;
            case COLUMN_VISIBLE:
                return PROTOTYPE_ENABLED;
            }
            return null;
        }

        /**
         * Every cell is read-only, which is why setAttribute below does nothing.
         */
        public boolean isEditable(int attributeNumber, IDataObject bean)
        {
            return false;
        }

        /**
         * All fifteen columns are shown initially.
         */
        public boolean isVisibleByDefault(int attributeNumber)
        {
            return true;
        }

        public void setAttribute(Object attributeValue,
                                 int attributeNumber, IDataObject bean)
        {
        }


        /*
         * ## Class members
         */

        public static final int COLUMN_NAME = 0;
        /**
         * Column indices run from 0 for name to 14 for editable and fix the column order; the
         * switches in this class and in MatchHighlighter key on them.
         */
        public static final int COLUMN_SUBSYSTEM = 1;
        public static final int COLUMN_SOURCE = 2;
        public static final int COLUMN_TARGET = 3;
        public static final int COLUMN_EQUATION = 4;
        public static final int COLUMN_UNIT = 5;
        public static final int COLUMN_FULL_NAME = 6;
        public static final int COLUMN_COMMENT = 7;
        public static final int COLUMN_CATEGORY = 8;
        public static final int COLUMN_TYPE = 9;
        public static final int COLUMN_ENABLED = 10;
        public static final int COLUMN_VISIBLE = 11;
        public static final int COLUMN_LOCKED = 12;
        public static final int COLUMN_IN_USE = 13;
        public static final int COLUMN_EDITABLE = 14;

        /**
         * Header texts, one for each column index.
         */
        public static final String NAME_NAME = EcolegoLabels.NAME;
        public static final String NAME_SUBSYSTEM = EcolegoLabels.SUB_SYSTEM;
        public static final String NAME_SOURCE = EcolegoLabels.SOURCE;
        public static final String NAME_TARGET = EcolegoLabels.TARGET;
        public static final String NAME_EQUATION = EcolegoLabels.EQUATION;
        public static final String NAME_UNIT = EcolegoLabels.UNIT;
        public static final String NAME_FULL_NAME = EcolegoLabels.FULL_NAME;
        public static final String NAME_COMMENT = EcolegoLabels.COMMENT;
        public static final String NAME_CATEGORY = EcolegoLabels.CATEGORY;
        public static final String NAME_TYPE = EcolegoLabels.TYPE;
        public static final String NAME_ENABLED = EcolegoLabels.ENABLED;
        public static final String NAME_VISIBLE = EcolegoLabels.VISIBLE;
        public static final String NAME_LOCKED = "Locked";
        public static final String NAME_IN_USE = "In use";
        public static final String NAME_EDITABLE = EcolegoLabels.EDITABLE;

        /**
         * Minimal anonymous block used as the prototype for the source and target columns; it
         * implements only the two members below, with no image file and a black colour.
         */
        private static final AbstractBlock PROTOTYPE_BLOCK = new AbstractBlock(null, EcolegoLabels.COMPARTMENT_TYPE, null) {

            public String getDefaultImageFileName()
            {
                return "";
            }

            public Color getDefaultBlockColor()
            {
                return Color.black;
            }

        };

        /**
         * Sample equation used as the equation column's prototype.
         */
        private static final Object PROTOTYPE_EQUATION = new Equation("a quite long equation");

        private static final Object PROTOTYPE_PDF = new PDF("lognormal(1.0,2.0,3.0,4.0)");

        /**
         * No per-column property is supplied.
         */
        public String getProperty(int i)
        {
            return null;
        }

    }

    /*
     * ## Implements IConfirmable
     */

    public void cancel()
    {
        // Cancel only hides the window; the instance keeps its inputs and results for the next
        // showDialog.
        dialog.setVisible(false);
    }

    public void confirm()
    {
        // Confirm behaves exactly like cancel, since the window has nothing to apply.
        dialog.setVisible(false);
    }

    /*
     * ## Static stuff
     */

    private BeanTableModelAdapter<IDataObject> tableModel;

    /**
     * Builds the single instance on the first call and shows it; later calls only make the
     * existing window visible again.
     */
    public static void showDialog()
    {
        if (instance == null)
            instance = new FindDialog();
        instance.dialog.setVisible(true);
    }

    public static void main(String [] args) throws Exception
    {
        // The application is initialised before the window is built, because construction reads
        // the categories and the type names.
        Initializer.init();
        showDialog();
    }

    /**
     * Highlights the result cells whose values match the search
     * criteria.
     */

    public class MatchHighlighter extends AbstractHighlighter {

        /**
         * Filter of the search that created this highlighter; it does not change when the fields
         * are edited afterwards.
         */
        SearchDataModelFilter filter;

        public MatchHighlighter(SearchDataModelFilter filter)
        {
            this.filter = filter;
        }

        @Override
        protected Component doHighlight(Component component, ComponentAdapter adapter) {
            // View indices are converted to model indices so the right bean and column are tested
            // even after rows are sorted or columns moved.
            int col = adapter.convertColumnIndexToModel(adapter.column);
            int row = adapter.convertRowIndexToModel(adapter.row);
            // Reads the bean from the outer table model, so this highlighter only fits
            // searchResultsT.
            IDataObject dataObject = tableModel.getBeanAt(row);
            boolean highlight = false;
            // Each column is tested by the filter method for its own criterion; for example, a
            // cell in the name column is tinted when nameMatches holds for its object. Any other
            // column index is left untinted.
            switch (col)
            {
            case SearchResultsBeanModel.COLUMN_CATEGORY:
                highlight = filter.categoryMatches(dataObject);
                break;
            case SearchResultsBeanModel.COLUMN_COMMENT:
                highlight = filter.commentMatches(dataObject);
                break;
            case SearchResultsBeanModel.COLUMN_ENABLED:
                highlight = filter.enabledMatches(dataObject);
                break;
            case SearchResultsBeanModel.COLUMN_EQUATION:
                highlight = filter.equationMatches(dataObject);
                break;
            case SearchResultsBeanModel.COLUMN_FULL_NAME:
                highlight = filter.fullNameMatches(dataObject);
                break;
            case SearchResultsBeanModel.COLUMN_IN_USE:
                highlight = filter.inUseMatches(dataObject);
                break;
            case SearchResultsBeanModel.COLUMN_NAME:
                highlight = filter.nameMatches(dataObject);
                break;
            case SearchResultsBeanModel.COLUMN_SOURCE:
                highlight = filter.sourceMatches(dataObject);
                break;
            case SearchResultsBeanModel.COLUMN_SUBSYSTEM:
                highlight = filter.subSystemMatches(dataObject);
                break;
            case SearchResultsBeanModel.COLUMN_TARGET:
                highlight = filter.targetMatches(dataObject);
                break;
            case SearchResultsBeanModel.COLUMN_TYPE:
                highlight = filter.typeMatches(dataObject);
                break;
            case SearchResultsBeanModel.COLUMN_UNIT:
                highlight = filter.unitMatches(dataObject);
                break;
            case SearchResultsBeanModel.COLUMN_VISIBLE:
                highlight = filter.visibleMatches(dataObject);
                break;
            case SearchResultsBeanModel.COLUMN_EDITABLE:
                highlight = filter.editableMatches(dataObject);
                break;
            case SearchResultsBeanModel.COLUMN_LOCKED:
                highlight = filter.lockedMatches(dataObject);
                break;
            default:
                break;
            }
            // Light green marks a match; any other cell keeps the background its renderer gave it.
            if (highlight)
                component.setBackground(new Color(192, 255, 192));
            return component;
        }

    }


}
