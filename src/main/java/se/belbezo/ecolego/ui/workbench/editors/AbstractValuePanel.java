/*
 * Displays and edits the multi-dimensional values of one entry data object as a dimension chooser
 * above a value table and a tool area for equations, distributions and links below it. readValues
 * wires an object into all three parts and registers listeners for its "editable" and "unit"
 * properties, and release undoes that wiring and saves the table view settings as preferences
 * keyed by bean model class. The nested DimensionPanel turns the chosen dimension into that many
 * index-list combo boxes, and it writes every change of dimension, list or list order straight
 * back to the edited object before asking the panel to refresh. Components must be created before
 * the view is built, because the view lays out the table panel's own view.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.EntryLink;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.ResultLink;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.table.EquationTableCellEditor;
import se.belbezo.ecolego.ui.component.table.PDFCellEditor;
import se.belbezo.ecolego.ui.component.table.ResultLinkCellEditor;
import se.belbezo.ecolego.ui.component.table.ValueCellEditor;
import se.belbezo.ecolego.ui.component.valuecontainer.MultiDimensionalValueContainerEntryModel;
import se.belbezo.ecolego.ui.component.valuecontainer.MultiDimensionalValueContainerPanel;
import se.belbezo.ecolego.ui.workbench.editors.blocks.BlockValuePanel;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

/**
 * An AbstractValuePanel is a panel that consists of a tool bar for entering numerical data,
 * a component that allows the user to specify the dimension of the data and a multi-dimensional
 * table.
 */
public class AbstractValuePanel extends AbstractPanel implements IValuePanel {

    /**
     * The editing tool container handling different editing tools (equations etc) 
     */
    protected EditingToolContainer editingToolContainer;
    /**
     * Multi-dimensional table panel, including dialogs and TableModel
     */
    protected MultiDimensionalValueContainerPanel<? extends ValueContainerEntry> tableP;
    /**
     * The panel  containing menus for dimension and index lists
     */
    protected DimensionPanel dimensionP;
    /**
     * The data model being edited
     */
    protected DataModel dataModel;
    /**
     * The current edited object
     */
    protected EntryDataObject<?> editedObject;
    /**
     * One instance serves the panel's whole life, so release can remove exactly the listener that
     * readValues added.
     */
    protected UnitHandler unitHandler = new UnitHandler();
    /**
     * Created lazily by createEditableHandler and then reused, so adding and removing the
     * "editable" listener use the same instance.
     */
    private EditableHandler editableHandler;
    protected JLabel valuePanelL;

    public AbstractValuePanel() {
        super();
    }

    protected void createActions() {
    }

    /**
     * Set the bean model used for displaying data and attributes for an object
     * @param <V> the type of data
     * @see IBeanModel
     */
    public <V extends ValueContainerEntry> void setBeanModel(IBeanModel<V> beanModel) {
        // Assumes the table model is a MultiDimensionalValueContainerEntryModel; any other model
        // makes this cast fail with a ClassCastException.
        MultiDimensionalValueContainerEntryModel<V> model = (MultiDimensionalValueContainerEntryModel<V>)getTableModel();
        model.setBeanModel(beanModel);
    }

    /**
     * Store table state for the current bean model.
     * Table settings include whether defaults and indices are hidden and whether
     * more headers are shown
     */
    public void storeTableState() {
        // With no edited object nothing is saved, so calling this after release has no effect.
        if (editedObject != null) {
            MultiDimensionalValueContainerEntryModel<?> model = (MultiDimensionalValueContainerEntryModel<?>)getTableModel();
            if (model.getBeanModel() != null) {
                String clazz;
                clazz = model.getBeanModel().getClass().getSimpleName();
            	// Keys are grouped by the bean model's simple class name: a bean model class named
            	// X stores "view.table.X.hide-defaults", "view.table.X.hide-indices" and
            	// "view.table.X.more-headers".
            	String prefix = "view.table." + clazz + ".";
	        	Resources.putBooleanPreference(prefix + "hide-defaults", model.isHideDefaults());
	        	Resources.putBooleanPreference(prefix + "hide-indices", model.isHideIndices());
	        	Resources.putBooleanPreference(prefix + "more-headers", model.isMoreHeaders());
            }
        }
    }

    /**
     * Inits table state for the current bean model.
     * Table settings include whether defaults and indices are hidden and whether
     * more headers are shown
     * @see #storeTableState()
     */
    public void initTableState() {
        if (editedObject != null) {
            MultiDimensionalValueContainerEntryModel<?> model = (MultiDimensionalValueContainerEntryModel<?>)getTableModel();
            if (model.getBeanModel() != null) {
                String clazz;
                clazz = model.getBeanModel().getClass().getSimpleName();
                String prefix = "view.table." + clazz + ".";
	            // Each setting falls back to false when no stored value is read.
	            boolean hideDefaults = false;
	            boolean hideIndices = false;
	            boolean moreHeaders = false;
	            // Reads run in order, so if the second read throws, the first value is kept and
	            // the last two stay false.
	            try {
		            hideDefaults = Resources.getBooleanPreference(prefix + "hide-defaults");
		            hideIndices = Resources.getBooleanPreference(prefix + "hide-indices");
		            moreHeaders = Resources.getBooleanPreference(prefix + "more-headers");
	            } catch (Exception e) {
	            	Resources.log("Failed to read value panel preferences", e);
	            }
	            // Applied even after a failed read, so the table always ends up in a known state.
	            model.setHideDefaults(hideDefaults);
	            model.setHideIndices(hideIndices);
	            model.setMoreHeaders(moreHeaders);
            }
        }
    }

    /**
     * Returns the value panels table
     */
    public JXTable getTable() {
        return tableP.getTable();
    }

    /**
     * Returns the value panels table model
     */
    public IValuePanelTableModel<?> getTableModel() {
        // Requires createComponents to have run; the cast assumes the table's model implements
        // IValuePanelTableModel.
        return (IValuePanelTableModel<?>)tableP.getTable().getModel();
    }

    /**
     * The order matters: the object and data model must be set before the table, dimension and
     * tool parts read from them, and the table state can only be restored once the table container
     * is set, because it is keyed by the model's bean model class.
     */
    public void readValues(DataModel model, IDataObject d) {
        editedObject = (EntryDataObject<?>) d;
        // The cached handler is reused, so reading the same object twice adds the same listener
        // instance again rather than a new one.
        editedObject.addPropertyChangeListener("editable", createEditableHandler());
        setEditable(editedObject.isEditable());

        dataModel = model;
        readTableData();
        readDimensionData(model);
        readEditingToolData(model);
        // Runs before packAll so column widths are fitted to whichever columns the restored
        // settings leave visible.
        initTableState();
        tableP.getTable().packAll();
        // Registered last, so unit changes raised while the values are being read do not trigger a
        // table refresh.
        editedObject.addPropertyChangeListener("unit",unitHandler);
    }

    /**
     * Reads in the editing tool data and resets the current editing tool
     * so that no tool is active.
     * @param model
     */
    protected void readEditingToolData(DataModel model) {
        this.editingToolContainer.readValues(model, editedObject);
        // Clears any tool left active by a previously edited object.
        this.editingToolContainer.setCurrentEditingTool(EditingToolContainer.NO_TOOL);
    }

    /**
     * Read in dimension data from the edited object.
     * This typically sets the range for the number of index lists to put on the value
     * and which lists to select in the table display.
     * 
     * @param model the data model
     */
    protected void readDimensionData(DataModel model) {
        // A hidden dimension panel, see setCanChooseIndexList, is not loaded at all and keeps its
        // old combo box contents.
        if (dimensionP != null && dimensionP.isVisible())
          dimensionP.readValues(editedObject, model);
    }

    protected void readTableData() {
        // Raw cast: the table panel's container type is generic and the edited object's entry type
        // is only known as a wildcard.
        tableP.setContainer((EntryDataObject) editedObject);
    }

    /**
     * @param visible the dimension panel default is <code>true</code>
     */
    public void setCanChooseIndexList(boolean visible) {
        // Must be called after createView, since dimensionP is only created there.
        dimensionP.setVisible(visible);
    }
    
    public void storeValues() {
        // Does nothing after release or before the first readValues.
        if (editedObject != null)
        	storeValues(dataModel, editedObject);
    }

    /**
     * Store the table state and stop any ongoing table editing.
     * @param model current data model
     * @param editedObject edited object
     */
    public void storeValues(DataModel model, IDataObject editedObject) {
        // Stopping the edit commits any value still open in a cell editor.
        this.storeTableState();
        GUIUtil.stopEditing(this.getTable());
    }

    /**
     * Release current data objects etc
     */
    public void release() {
        this.storeTableState();
        GUIUtil.stopEditing(this.getTable());
        //The editor must unload anything listening to the container here
        tableP.setContainer(null);
        // Passing nulls detaches the tool container from the old object and model.
        editingToolContainer.readValues(null, null);
        if (editedObject != null) {
        	editedObject.removePropertyChangeListener("unit",unitHandler);
        	// createEditableHandler returns the cached instance, so this removes the listener
        	// added in readValues rather than a new one.
        	editedObject.removePropertyChangeListener("editable", createEditableHandler());
        }
        if(dimensionP!=null){
            dimensionP.release();
        }
        // Cleared last so the storeTableState call above could still see the object and its bean
        // model.
        editedObject=null;
        dataModel=null;
    }


    /**
     * Create the editing tool container and table panel.
     * Typically these are the equation and PDF editors and the data table respectively.
     */
    protected void createComponents() {
        editingToolContainer = new EditingToolContainer();
        tableP = new MultiDimensionalValueContainerPanel();
        JXTable table = tableP.getTable();
        // Keeps a cell edit open when focus leaves the table, for example while the user works in
        // the editing tool container below it.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.FALSE);
        // Selection changes drive which editing tool is shown; see EditorToolHandler.
        table.getSelectionModel().addListSelectionListener(new EditorToolHandler());

        ValueCellEditor valueEditor = new ValueCellEditor();
        valueEditor.setEditingTool(editingToolContainer);
        // Every editor registered here shares the same tool container, so editing any cell type
        // can use the tool area under the table.
        table.setDefaultEditor(Number.class, valueEditor);

        EquationTableCellEditor equationEditor = new EquationTableCellEditor(true);

        equationEditor.setEditingTool(editingToolContainer);
        table.setDefaultEditor(Equation.class, equationEditor);

        PDFCellEditor pdfEditor = new PDFCellEditor();

        pdfEditor.setEditingTool(editingToolContainer);
        table.setDefaultEditor(PDF.class, pdfEditor);

        ResultLinkCellEditor linkEditor = new ResultLinkCellEditor();
        linkEditor.setEditingTool(editingToolContainer);
        table.setDefaultEditor(EntryLink.class, linkEditor);
        // The same object edits EntryLink cells and renders ResultLink cells.
        table.setDefaultRenderer(ResultLink.class, linkEditor);
    }

    /**
     * Returns <code>true</code> if the changing table selection should show the selected value's associated
     * tool in the editing tool container. E.g. selecting an equation should show the equation editor.
     */
    public boolean shouldAddEditingToolHandler() {
        return true;
    }

    /**
     * Build the value panels UI: the dimension panel at the top, the table panel
     * in the middle and the editing tool container at the bottom.
     * @see #createTablePanel()
     */
    protected JPanel createView() {
        dimensionP = new DimensionPanel(this);
        // A local panel that wraps the field tableP's view; createTablePanel reads the field, so
        // createComponents must already have run.
        JPanel tableP = createTablePanel();

        // Single growing column; the table row has a 20dlu minimum and takes the spare height,
        // while the dimension and tool rows keep their preferred heights.
        FormLayout layout = new FormLayout("0dlu:grow",
                                           "pref, 3dlu, 20dlu:grow, 3dlu, pref");

        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.setDefaultDialogBorder();

        builder.add(dimensionP, cc.xy(1, 1, "f,f"));
        builder.add(tableP, cc.xy(1, 3, CellConstraints.FILL, CellConstraints.FILL));
        builder.add(editingToolContainer.getView(), cc.xy(1, 5));
        return builder.getPanel();
    }

    /**
     * Get the values table panel: a titled separator above the table.
     */
    protected JPanel createTablePanel() {
        FormLayout layout = new FormLayout("0dlu:grow",
                                           "pref, 3dlu, 0dlu:grow");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        DefaultComponentFactory factory = (DefaultComponentFactory)builder.getComponentFactory();
        // Kept in a field so callers can change the title text through getValuePanelLabel.
        valuePanelL = factory.createTitle(EcolegoLabels.DATA);
        builder.add(factory.createSeparator(valuePanelL), cc.xy(1, 1));
        builder.add(tableP.getView(), cc.xy(1, 3, "f,f"));
        return builder.getPanel();
    }

    /**
     * @return the currently selected EcolegoIndexLists for the value
     * @see DimensionPanel#getIndexLists()
     */
    public EcolegoIndexList[] getIndexLists() {
        return dimensionP.getIndexLists();
    }

    /**
     * Returns one shared instance so add and remove calls match.
     */
    private PropertyChangeListener createEditableHandler() {
        if (editableHandler == null) editableHandler = new EditableHandler();
        return editableHandler;
    }

    private class EditableHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Reads the current flag from the object instead of the event value, so the panel
            // always mirrors the object's present state.
            boolean editable = AbstractValuePanel.this.editedObject.isEditable();
            AbstractValuePanel.this.setEditable(editable);
        }
    }

    /**
     * Only the dimension panel is switched here; it may still be null if called before createView.
     */
    protected void setEditable(boolean editable) {
        if (dimensionP != null)
          dimensionP.setEditable(editable);
    }


    /**
     * A DimensionPanel displays combo boxes that allow the user to switch dimension
     * and select different index lists to view the data with.
     */
    public static class DimensionPanel extends JPanel {
        /**
         * Selected index equals the number of index lists: 0 is scalar, 1 vector, n means n lists.
         */
        protected JComboBox dimensionCB;
        /**
         * One combo model per index-list position, reused across rebuilds so selections survive
         * buildPanel.
         */
        protected List<DefaultComboBoxModel> indexModels;
        /**
         * Set while combo models are being filled or selected programmatically so the item
         * handlers ignore the resulting events.
         */
        private boolean quiet;
        private boolean editable = true;
        private EntryDataObject<?> editedObject;
        private DataModel dataModel;

        private final IValuePanel valuePanel;

        public DimensionPanel(IValuePanel valuePanel) {
            super();
            this.valuePanel = valuePanel;
            indexModels = new ArrayList<DefaultComboBoxModel>();
            createContent();
            buildPanel();
        }

        private void buildPanel() {
            // Old index combo boxes get empty models first, so the discarded boxes, which still
            // carry listeners, no longer hold the shared models that the new boxes will use.
            for (Component comp : this.getComponents()) {
                if (comp instanceof JComboBox && comp != dimensionCB)
                  ((JComboBox) comp).setModel(new DefaultComboBoxModel());
            }
            // The layout is rebuilt from scratch each time, with new combo boxes and switch
            // buttons for the current list count.
            this.removeAll();
            FormLayout layout = new FormLayout("right:max(40dlu;pref),10dlu",
                                               "pref, 3dlu, pref");
            PanelBuilder builder = new BelbezoPanelBuilder(layout, this);
            CellConstraints cc = new CellConstraints();

                        // Per list: a combo column, a button column with gaps between neighbours,
                        // then a 3dlu gap. With two lists the columns are 1 dimension box, 2
                        // 10dlu, 3 combo, 4 gap, 5 button, 6 gap, 7 combo, 8 gap, 9 grow.
                        for(int i = 0; i < indexModels.size(); i++){
                        	builder.appendColumn("max(40dlu;pref)");
                        	if(i < indexModels.size() - 1){
                        		builder.appendColumn("3dlu");
                        		builder.appendColumn("pref");
                        	}
                        	builder.appendColumn("3dlu");
                        }
                        builder.appendColumn("0dlu:grow");

            // The separator spans every column counted after the appends above.
            builder.addSeparator(EcolegoLabels.DIMENSION, cc.xyw(1, 1, builder.getColumnCount(), "f,f"));
            builder.add(dimensionCB, cc.xy(1, 3));

            // One listener is shared by all index boxes built in this pass.
            ItemListener indexSelectionHandler = new IndexSelectionHandler();
            // Index boxes start in column 3, after the dimension box and its 10dlu gap, and
            // advance by two so the gap columns are skipped.
            int pos = 3;

            for(int i = 0; i < indexModels.size(); i++){
            	JComboBox box = ComponentFactory.createComboBox(indexModels.get(i));

            	box.addItemListener(indexSelectionHandler);
            	box.setEnabled(editable);
            	builder.add(box, cc.xy(pos, 3));
            	pos += 2;
            	if( i < indexModels.size() - 1){
            		// Each button swaps a list with its right neighbour, so n lists get n-1
            		// buttons.
            		AbstractButton button = ComponentFactory.createButton(new SwitchIndexListsAction(i, i + 1));
            		button.setEnabled(editable);
            		builder.add(button, cc.xy(pos, 3));
            		pos += 2;
            	}
            }
            this.revalidate();
            this.repaint();
        }

        private void createContent() {
            ItemListener dimensionHandler = new DimensionHandler();

            dimensionCB = EcolegoComponentFactory.createComboBox(new Object[0]);
            dimensionCB.addItemListener(dimensionHandler);
        }

        public void release() {
            editedObject = null;
            dataModel = null;
            dimensionCB.setModel(new DefaultComboBoxModel());
            indexModels.clear();

        }

        public void readValues(EntryDataObject<?> editedObject, DataModel model) {
            // Suppresses DimensionHandler while the dimension box model and selection are replaced
            // below.
            quiet = true;
            this.editedObject = editedObject;
            dataModel = model;
            String[] dimensionItems = null;

            // The chooser offers at least the object's current dimension even when fewer lists are
            // allowed now, so the existing selection stays valid.
            int max = Math.max(editedObject.getDimension(),
                               DataObjectFactory.
                               findHighestAllowedDimension(editedObject,
                                                           model.getIndexListModel()));

            // Items are indexed by dimension: with max 3 the labels are scalar, vector, "2
            // dependencies" and "3 dependencies".
            dimensionItems = new String[max + 1];
            dimensionItems[0] = SCALAR;
            if (max > 0) {
                dimensionItems[1] = VECTOR;
                for (int i = 2; i < dimensionItems.length; i++) {
                    dimensionItems[i] =
                            String.format("%d dependencies", i);
                }
            }

            dimensionCB.setModel(new DefaultComboBoxModel(dimensionItems));
            int n = editedObject.getDimension();
            // Selecting by index works because item n stands for dimension n.
            dimensionCB.setSelectedIndex(n);
            // Index-list models must be filled before buildPanel, which creates one box per model.
            this.setAvailableIndexLists();
            this.buildPanel();
            quiet = false;
        }

        protected void setAvailableIndexLists() {
            quiet = true;
            EcolegoIndexList[] availableLists =
                    DataObjectFactory.
                    getAvailableIndexLists(editedObject,
                                           dataModel.getIndexListModel());
            EcolegoIndexList[] objectLists = editedObject.getIndexLists();

            // One slot per dimension chosen in the box, not per list the object has, so a new
            // dimension can add or drop slots.
            EcolegoIndexList[] selectedItems = new EcolegoIndexList[dimensionCB.getSelectedIndex()];

            EcolegoIndexList allTransfers =
                    dataModel.getIndexListModel().getAllTransfersIndexList();
            EcolegoIndexList allComps =
                    dataModel.getIndexListModel().getAllCompartmentsIndexList();

            for (int i = 0; i < selectedItems.length; i++) {
                // Slots the object already fills keep its list; new slots take the first available
                // list that passes the rules below, and stay null if none passes.
                if (objectLists.length <= i) {
                    //Get the first "reasonable" candidate
                    for (EcolegoIndexList candidate : availableLists) {
                        boolean possibleCandidate = true;

                        // Don't allow two lists with the same root
                        for (int j = 0; j < i; j++)
                          possibleCandidate &=
                                  candidate.getRootIndexList() != rootOf(selectedItems[j]);

                        // Don't allow all transfers with all compartments
                        if (possibleCandidate &&
                            candidate.getRootIndexList() == allTransfers) {
                            for (int j = 0; j < i; j++)
                              possibleCandidate &=
                                      rootOf(selectedItems[j]) !=
                                      allComps;
                        }

                        // Don't allow all compartments with all transfers
                        if (possibleCandidate &&
                            candidate.getRootIndexList() == allComps) {
                            for (int j = 0; j < i; j++)
                              possibleCandidate &=
                                      rootOf(selectedItems[j]) !=
                                      allTransfers;
                        }

                        // The first list that passes wins, so availableLists order decides the
                        // default.
                        if (possibleCandidate) {
                            selectedItems[i] = candidate;
                            break;
                        }
                    }
                } else {
                    //Use existing list
                    selectedItems[i] = objectLists[i];
                }
            }


            for (int i = 0; i < selectedItems.length; i++) {
                DefaultComboBoxModel model;
                // Existing models are reused so the boxes already shown keep listening to the same
                // models.
                if (indexModels.size() > i) {
                    model = indexModels.get(i);
                } else {
                    model = new DefaultComboBoxModel();
                    indexModels.add(model);
                }

                model.removeAllElements();
                for (EcolegoIndexList candidate : availableLists) {
                    // A list sharing the root of this slot's selection is offered, so the user can
                    // switch within a root; other lists are dropped if their root is used by any
                    // slot, before or after this one.
                    boolean possibleCandidate = true;
                    if (candidate.getRootIndexList() !=
                        rootOf(selectedItems[i])) {
                        for (int j = 0; j < selectedItems.length; j++)
                              possibleCandidate &=
                                      candidate.getRootIndexList() != rootOf(selectedItems[j]);
                    }

                    // Don't allow all transfers with all compartments
                    if (possibleCandidate &&
                        candidate.getRootIndexList() == allTransfers) {
                        // The transfers/compartments rule only checks earlier slots, unlike the
                        // root rule above.
                        for (int j = 0; j < i; j++)
                          possibleCandidate &=
                                  rootOf(selectedItems[j]) !=
                                  allComps;
                    }

                    // Don't allow all compartments with all transfers
                    if (possibleCandidate &&
                        candidate.getRootIndexList() == allComps) {
                        for (int j = 0; j < i; j++)
                          possibleCandidate &=
                                  rootOf(selectedItems[j]) !=
                                  allTransfers;
                    }

                    if (possibleCandidate)
                      model.addElement(candidate);
                }

                // A null selection from the first pass leaves this box without a selected item.
                model.setSelectedItem(selectedItems[i]);
            }

            // Models for slots beyond the new dimension are removed from the end.
            for (int i = indexModels.size() - 1; i >= selectedItems.length; i--)
              indexModels.remove(i);

            quiet = false;
        }


        /**
         * Null-tolerant so empty slots compare as a null root.
         */
        private static EcolegoIndexList rootOf(EcolegoIndexList list) {
            return list == null ? null : list.getRootIndexList();
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
            // The dimension box keeps its component, so it is enabled directly; index boxes and
            // buttons get the flag when buildPanel recreates them.
            dimensionCB.setEnabled(editable);
            buildPanel();
        }

        /**
         * 
         * @return the current selected index lists
         */
        public EcolegoIndexList[] getIndexLists() {
            // Length follows the dimension box, and entries are whatever each model has selected,
            // possibly null.
            int n = dimensionCB.getSelectedIndex();
            EcolegoIndexList[] indexLists = new EcolegoIndexList[n];
            for (int i = 0; i < n; i++)
              indexLists[i] =
                      (EcolegoIndexList)indexModels.get(i).getSelectedItem();
            return indexLists;
        }

        public class DimensionHandler implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                // Deselection events and events raised while quiet is set are ignored.
                if (e.getStateChange() == ItemEvent.SELECTED && !quiet) {
                    setAvailableIndexLists();
                    EcolegoIndexList[] indexLists = getIndexLists();
                    JComponent c = valuePanel.getComponent();

                    // A pending cell edit is committed before the object's shape changes under it.
                    GUIUtil.stopEditing(c);
                    editedObject.setIndexLists(indexLists);

                    // Rebuilt after recomputing so the number of boxes matches the new dimension.
                    buildPanel();
                    valuePanel.refresh();
                }
            }
        }
        
        public class SwitchIndexListsAction extends AbstractAction{
        	
        	/**
        	 * Adjacent positions in the index-list array; buildPanel always creates the action
        	 * with to equal to from plus one.
        	 */
        	int from, to;
        	
        	public SwitchIndexListsAction(int from, int to) {
        		ActionRepository.decorate(this, "SwitchAction");
        		this.from = from;
        		this.to = to;
        	}
			
        	public void actionPerformed(ActionEvent e) {
				// The object's array is cloned before swapping, so the array it returned is not
				// changed in place.
				EcolegoIndexList[] oldIndexLists = editedObject.getIndexLists();
				EcolegoIndexList[] newIndexLists = oldIndexLists.clone();
				newIndexLists[from] = oldIndexLists[to];
				newIndexLists[to] = oldIndexLists[from];
				GUIUtil.stopEditing(valuePanel.getComponent());
				editedObject.setIndexLists(newIndexLists);
				// The combo models are swapped too, so each box follows its list to its new
				// position.
				DefaultComboBoxModel oldModel = indexModels.get(from);
				indexModels.set(from, indexModels.get(to));
				indexModels.set(to, oldModel);
				buildPanel();
				valuePanel.refresh();
			}
        	
        }

        public class IndexSelectionHandler implements ItemListener {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED && !quiet) {
                    // Held through the update because setAvailableIndexLists refills and reselects
                    // the models, which fires further item events.
                    quiet = true;
                    EcolegoIndexList[] indexLists = getIndexLists();
                    JComponent c = valuePanel.getComponent();

                    GUIUtil.stopEditing(c);
                    editedObject.setIndexLists(indexLists);
                    // The table refreshes with the new lists before the choices in every box are
                    // recomputed around the new selection.
                    valuePanel.refresh();
                    setAvailableIndexLists();
                    quiet = false;
                }
            }
        }
    }

    /**
     * Unit handler ensures that the table is refreshed when an
     * object's unit is changed and thereby rescaled.
     */
    public class UnitHandler implements PropertyChangeListener {
    	
    	/**
    	 * Guards against re-entry: a unit event raised during the refresh is ignored, and finally
    	 * clears the flag even if the refresh throws.
    	 */
    	boolean unitChanging;
    	
        public void propertyChange(PropertyChangeEvent evt) {
        	if(!unitChanging){
        		try{
        			unitChanging = true;
        			GUIUtil.stopEditing(getTable());
        			tableP.refresh();
        		}finally{
        			unitChanging = false;
        		}
        	}
        }
    }

    /**
     * Select the editing tool for the selected row and column.
     */
    public class EditorToolHandler implements ListSelectionListener {
        int lastCol = -1;
        int lastRow = -1;

        public void valueChanged(ListSelectionEvent e) {
            // Only the final selection of a drag or key sequence is handled.
            if (!e.getValueIsAdjusting()) {
                int c = getTable().getSelectedColumn();
                final int r = getTable().getSelectedRow();
                // View indices are converted to model indices so the tool matches the underlying
                // cell when columns are moved or rows sorted.
                int col = c != -1 ? getTable().convertColumnIndexToModel(c) : -1;
                int row =  r != -1 ? getTable().convertRowIndexToModel(r) : -1;

                // Repeated events for the same cell are skipped, so the tool is not reset without
                // cause.
                if (col != lastCol || row != lastRow) {
                    lastCol = col;
                    lastRow = row;
                    if (row != -1 && col != -1) {
                        MultiDimensionalValueContainerEntryModel<?> model = (MultiDimensionalValueContainerEntryModel<?>)getTable().getModel();

                        // The tool is chosen by the model's value class at that cell, the same
                        // class that picks the table's default editor.
                        editingToolContainer.showTool(model.getClass(row, col));
                        // Scrolling is deferred until the current selection event has finished; it
                        // uses the view indices r and c, not the model ones.
                        EventQueue.invokeLater(new Runnable(){
                        	public void run(){
                        		tableP.scrollTo(r,c);
                        	}
                        });
                    }
                }
            }
        }

    }

    public static void main(String[] args) {
        EcolegoDefaults.install();
        // Stand-alone demo: builds a test project and shows a block value panel for its first
        // parameter.
        EcolegoProject project = new EcolegoProject("adf");
        TestUtil.createMultiDimTestModel(project);
        BlockValuePanel panel = new BlockValuePanel();
        JPanel p = (JPanel)panel.getView();

        panel.readValues(project.getDataModel(),
                         (IDataObject)project.getDataModel().getFinder().
                         getParameters().get(0));
        GUIUtil.showPanel(p);
    }

    /* Default order on alphabetical columns places the DEFAULT cells first if sorted ascending, OR
     * last if sorted descending to ensure traversal through blocks.*/
    private class DefaultRowSortComparator implements Comparator {
        private final int col;

        public DefaultRowSortComparator(int col) {
            this.col = col;
        }

        public int compare(Object o1, Object o2) {
            // Null values compare as greater than any other value.
            if (o1 == null) {
                return 1;
            } else if (o2 == null) {
                return -1;
            } else if (o1.toString().equals(EcolegoLabels.DEFAULT)) {
                // A DEFAULT cell compares as smaller under an ascending sort of this column and as
                // larger otherwise.
                return getTable().getSortOrder(col).equals(SortOrder.
                        ASCENDING) ? -1 : 1;
            } else if (o2.toString().equals(EcolegoLabels.DEFAULT)) {
                return getTable().getSortOrder(col).equals(SortOrder.
                        ASCENDING) ? 1 : -1;
            } else {
                // All other values compare by their string form.
                return o1.toString().compareTo(o2.toString());
            }
        }
    }

    /**
     * Null until createTablePanel has run.
     */
    public JLabel getValuePanelLabel() {
        return valuePanelL;
    }
    
    public void refresh(){
    	tableP.refresh();
    }
        
    /**
     * Returned to the DimensionPanel so it can stop table editing before it changes the object's
     * index lists.
     */
    public JComponent getComponent() {
    	return this.tableP.getTable();
    }
}
