/*
 * Builds the filter bar for a tree of simulation results: a name text field drives a pattern
 * filter, and a block-type combo box drives a type filter. getFilters gathers whichever of these
 * filters is in use, plus any custom filters, into one shared list. refreshFilters then installs a
 * single filter on the tree model transformer that requires every filter in that list to accept a
 * node. readValuesImpl binds the panel to a result model. It rebuilds the type list from that
 * model, and a listener adds new block types to the combo box as results arrive.
 */
package se.belbezo.ecolego.ui.workbench.views.results;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.simulation.model.ResultModelListener;
import se.belbezo.ecolego.ui.component.filter.AbstractFilterPanel;
import se.belbezo.ecolego.ui.component.filter.PatternFilter;
import se.belbezo.ecolego.ui.component.filter.PatternFilterListener;
import se.belbezo.ecolego.ui.component.filter.TypeFilter;
import se.belbezo.ecolego.ui.component.filter.TypeFilterListener;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

/**
 * Filter panel whose filter counts as active when the name field has text, when the type combo box
 * is past its first entry, or when any custom filter is registered.
 */
@SuppressWarnings("unchecked")
public class ResultViewFilterPanel extends AbstractFilterPanel<ResultModel, JXTree, TreeModelTransformer.Filter> {

    @Override
    public List<String> getActiveFiltersText() {
        // Only the name and type filters are described here; custom filters add no text.
        List<String> filterText = new ArrayList<>();
        if (nameTF.getDocument().getLength() > 0) {
            filterText.add(nameFilter.toString());
        }
        // Index 0 is the all-types entry in every combo model this class builds, so any index
        // above 0 means a specific type is chosen.
        if (typeCB.getSelectedIndex() > 0) {
            filterText.add(typeFilter.toString());
        }
        return filterText;
    }

    /**
     * Reacts only to results-added events, and grows the type combo box with the block types of
     * the new outputs.
     */
    public class ResultModelHandler implements ResultModelListener {
        @Override
        public void changeOccured( ResultModelEvent event ) {
            if( event.getType() == ResultModelEvent.TYPE_RESULTS_ADDED ) {
                event.getSource();
                ContextReference ctxRef = event.getContextReference();
                // A set, so each new type is handled once even when many of the added ids share a
                // block type.
                Set<String> types = new HashSet<>();
                for( String id : event.getIds() ) {
                    // An id with no output info, or an output with no block type, adds nothing.
                    OutputInfo info = resultModel.getOutputInfo( ctxRef, id );
                    if( info != null ) {
                        String type = info.getBlockType();
                        if( type != null ) {
                            types.add( type );
                        }
                    }
                }

                // insert new types in sorted order after the "all types" entry
                DefaultComboBoxModel typeModel = (DefaultComboBoxModel)typeCB.getModel();
                for( String type : types ) {
                    // getIndexOf returns -1 only for a type not yet in the model, so existing
                    // entries are never duplicated.
                    if( typeModel.getIndexOf( type ) == -1 ) {
                        boolean inserted = false;
                        // Starts at 1 so the all-types entry stays first, and inserts before the
                        // first entry that sorts after the new type (case-sensitive
                        // String.compareTo). Example: [All, Decay, Sink] with "Flux": "Decay"
                        // sorts before it, "Sink" after it, so it goes in at index 2, giving [All,
                        // Decay, Flux, Sink].
                        for( int i=1; i<typeModel.getSize() && !inserted; ++i ) {
                            String t = (String)typeModel.getElementAt( i );
                            if( t.compareTo( type ) > 0 ) {
                                typeModel.insertElementAt( type, i );
                                inserted = true;
                            }
                        }
                        // No larger entry was found, including the case where the model holds only
                        // the all-types entry, so the type goes at the end.
                        if( !inserted ) {
                            typeModel.addElement( type );
                        }
                    }
                }
            }
        }
    }

    /**
     * The same String instance is put first in every combo model built here, and OutputTypeFilter
     * recognises it by reference.
     */
    private static final String ALL_TYPES = EcolegoMessages
            .getString("ResultViewFilterPanel.AllTypesFilterOption");

    private JTextField nameTF;
    private JComboBox typeCB;

    /**
     * Receives the combined filter, or null, in refreshFilters.
     */
    private final TreeModelTransformer<DefaultMutableTreeNode> treeModel;

    private ResultModel resultModel;

    /**
     * One listener instance is kept so that readValuesImpl can remove it from the previous result
     * model before adding it to the next one.
     */
    private final ResultModelListener resultModelListener;

    /**
     * Rebuilt in place by getFilters, and read at filtering time by the combined filter built in
     * refreshFilters.
     */
    private final List<TreeModelTransformer.Filter> filters;

    private PatternFilter nameFilter;
    private TypeFilter typeFilter;

    /**
     * setCustomFilters replaces this with the caller's list, so later changes the caller makes to
     * that list are seen here.
     */
    private List<TreeModelTransformer.Filter> customFilters;

    /**
     * Only stores the tree model and sets up lists; the text field, combo box and filters stay
     * null until createComponents runs.
     */
    public ResultViewFilterPanel( TreeModelTransformer<DefaultMutableTreeNode> treeModel ) {
        this.treeModel = treeModel;
        resultModelListener = new ResultModelHandler();
        filters = new ArrayList<>();
        customFilters = new ArrayList<>();
    }

    @Override
    protected void createComponents() {
        // The filters must exist before the listeners below are created, because those listeners
        // take them as arguments.
        this.nameFilter = createNameFilter();
        this.typeFilter = createTypeFilter();

        nameTF = ComponentFactory.createSearchTextField();
        nameTF.getDocument().addDocumentListener((new PatternFilterListener(nameTF, this, nameFilter)));
        nameTF.getDocument().addDocumentListener(new FilterActiveTextComponentHandler());
        // Starting type list is the all-types entry followed by every block type name;
        // readValuesImpl later replaces this with the types found in the bound result model.
        DefaultComboBoxModel model = new DefaultComboBoxModel<>();
        model.addElement(ALL_TYPES);
        GUIUtil.copyInto(model, DataObjectFactory.getBlockTypeNames());

        typeCB = ComponentFactory.createComboBox(model);
        typeCB.addItemListener(new TypeFilterListener(typeCB, this, typeFilter));
        typeCB.addItemListener(new FilterActiveComboBoxHandler());
    }

    /**
     * Overridable hook so a subclass can supply a different name filter.
     */
    protected PatternFilter createNameFilter() {
        return new PatternFilter(0);
    }

    protected TypeFilter createTypeFilter() {
        return new OutputTypeFilter();
    }

    /**
     * Fills the same list object on each call, in the order name filter, type filter, then custom
     * filters. Callers that keep the returned list will see it change on later calls.
     */
    @Override
    public List getFilters() {
        filters.clear();
        if (this.nameTF.getDocument().getLength() > 0) {
            filters.add(this.nameFilter);
        }
        if (this.typeCB.getSelectedIndex() > 0) {
            filters.add(this.typeFilter);
        }
        filters.addAll(customFilters);
        return filters;
    }

    /**
     * Adding or removing a filter rechecks the active state, so a first custom filter alone makes
     * the panel active.
     */
    public void addCustomFilter(TreeModelTransformer.Filter filter) {
        customFilters.add(filter);
        checkIsFilterActive();
    }

    public void removeCustomFilter(TreeModelTransformer.Filter filter) {
        customFilters.remove(filter);
        checkIsFilterActive();
    }

    public void setCustomFilters(List<TreeModelTransformer.Filter> filters) {
        customFilters = filters;
        checkIsFilterActive();
    }

    @Override
    public JPanel createView() {
        // Two growing columns separated by a 1-pixel column: the text field goes in column 1 and
        // the combo box in column 3.
        FormLayout layout = new FormLayout("20dlu:grow,1px,20dlu:grow", "pref");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.setBorder(BorderFactory.createEmptyBorder());
        CellConstraints cc = new CellConstraints();
        builder.add(nameTF, cc.xy(1,1));
        builder.add(typeCB, cc.xy(3,1));
        return builder.getPanel();
    }

    @Override
    public void readValuesImpl( ResultModel resultModel ) {
        if( this.resultModel != null ) {
            this.resultModel.removeResultModelListener( resultModelListener );
        }
        this.resultModel = resultModel;
        if( resultModel != null ) {
            this.resultModel.addResultModelListener( resultModelListener );
            // Read before the model is replaced so the current choice can be carried over.
            String selected = (String)typeCB.getSelectedItem();

            Set<String> types = resultModel.getBlockTypes();
            DefaultComboBoxModel typeModel = new DefaultComboBoxModel<>();
            typeModel.addElement( ALL_TYPES );
            GUIUtil.copyInto( typeModel, types );

            // The old choice is kept only if the new model has that type. Otherwise the new combo
            // model keeps its default selection, the first element added, which is the all-types
            // entry.
            if( types.contains( selected ) ) {
                typeModel.setSelectedItem( selected );
            }
            typeCB.setModel( typeModel );
        }
    }

    public JTextField getNameTextField() {
        return nameTF;
    }

    public JComboBox getTypeComboBox() {
        return typeCB;
    }

    @Override
    protected void checkIsFilterActive() {
        // Same three conditions that getFilters uses to decide which filters to include.
        boolean active = 	this.nameTF.getDocument().getLength() > 0 ||
                this.typeCB.getSelectedIndex() > 0 ||
                customFilters.size() > 0;
        setFilterActive(active);
    }

    @Override
    public void refreshFilters() {
        // filterActive is the flag kept by the base class through setFilterActive.
        if (filterActive) {
            // Called for its side effect of refreshing the shared filters list that the combined
            // filter below reads.
            getFilters();
            TreeModelTransformer.Filter allFilters = new TreeModelTransformer.Filter() {
                @Override
                public boolean acceptNode( TreePath parent, Object node, boolean leaf ) {
                    // A logical AND: a node passes only if every filter accepts it. The list is
                    // read when each node is tested, not copied when the filter is built.
                    for (TreeModelTransformer.Filter f : filters) {
                        if (f.acceptNode(parent, node , leaf) == false) {
                            return false;
                        }
                    }
                    return true;
                }
            };
            treeModel.setFilter(allFilters);
        } else {
            // A null filter lets the tree model show every node.
            treeModel.setFilter(null);
        }
    }

    /**
     * Type filter for output references that looks up each output's block type in the currently
     * bound result model.
     */
    private class OutputTypeFilter extends TypeFilter {
        public OutputTypeFilter() {
            super(0);
        }

        @Override
        protected boolean test( Object object ) {
            // Reference comparison against the all-types constant: it matches because the combo
            // models hold that exact instance.
            if( this.type == ResultViewFilterPanel.ALL_TYPES ) {
                return true;
            } else if( object instanceof OutputReference ) {
                String thatType = resultModel.getBlockType( (OutputReference) object );
                // Accepts only when the result model reports the same block type for the output; a
                // null block type from the model does not match.
                return type.equals( thatType );
            }
            return false;
        }
    }

}
