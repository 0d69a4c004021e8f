/*
 * Swing panel that filters a project tree by name, block type, and the enabled, visible, connected
 * and pinned flags. Each control feeds a filter object through its own listener and, through a
 * second listener, re-checks whether any filter is active. refreshFilters joins the current
 * filters into one tree filter and installs it on the tree's model. A pinned node passes whatever
 * the other filters say, while every other node must pass all of them. The layout shows the name
 * field and type box at all times and puts the four check boxes in an expandable "more" section.
 */
package se.belbezo.ecolego.ui.workbench.views.project;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.filter.AbstractFilterPanel;
import se.belbezo.ecolego.ui.component.filter.BooleanPropertyFilter;
import se.belbezo.ecolego.ui.component.filter.ConnectedFilter;
import se.belbezo.ecolego.ui.component.filter.EnabledPropertyFilter;
import se.belbezo.ecolego.ui.component.filter.PatternFilter;
import se.belbezo.ecolego.ui.component.filter.PatternFilterListener;
import se.belbezo.ecolego.ui.component.filter.PinnedFilterListener;
import se.belbezo.ecolego.ui.component.filter.TypeFilter;
import se.belbezo.ecolego.ui.component.filter.TypeFilterListener;
import se.belbezo.ecolego.ui.component.filter.VisiblePropertyFilter;
import se.belbezo.ecolego.ui.workbench.views.blocks.BlockViewFilterPanel;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.MoreOptionPanel;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer.Filter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

/**
 * The checks are unchecked because the combo box and model types are raw and the tree model is
 * cast.
 */
@SuppressWarnings("unchecked")
public class ProjectViewFilterPanel extends AbstractFilterPanel<ResultModel, JXTree, Filter> {

    /**
     * These controls hold the user's choices, and the rules in getFilters, getActiveFiltersText
     * and checkIsFilterActive read their state directly.
     */
    protected JTextField nameTF;
    protected JComboBox typeCB;
    protected JCheckBox pinnedCB;
    protected JCheckBox enabledCB;
    protected JCheckBox visibleCB;
    protected JCheckBox connectedCB;

    /**
     * Each filter is built once in createComponents and reused, so its state persists across
     * refreshes.
     */
    private PatternFilter nameFilter;
    private TypeFilter typeFilter;
    private BooleanPropertyFilter pinnedFilter;
    private BooleanPropertyFilter enabledFilter;
    private BooleanPropertyFilter visibleFilter;
    private ConnectedFilter connectedFilter;

    /**
     * Shared list that getFilters clears and refills in place; the installed tree filter iterates
     * this same list, so a later getFilters call changes what that tree filter checks.
     */
    private List<Filter> filters;

    @Override
    protected void checkIsFilterActive() {
        // Index 0 of the type box is the all-types entry, so only a real type counts, and the
        // visible filter applies when its box is unchecked; pinned is left out because it only
        // widens what is shown.
        boolean active = nameTF.getDocument().getLength() > 0 || typeCB.getSelectedIndex() > 0 || enabledCB.isSelected() || !visibleCB.isSelected() || connectedCB
                .isSelected();
        setFilterActive(active);
    }

    @Override
    public List<String> getActiveFiltersText() {
        List<String> filterText = new ArrayList<String>();
        if(nameTF.getDocument().getLength() > 0) {
            filterText.add(nameFilter.toString());
        }
        if(typeCB.getSelectedIndex() > 0) {
            filterText.add(typeFilter.toString());
        }
        if(enabledCB.isSelected()) {
            filterText.add(enabledFilter.toString());
        }
        if(!visibleCB.isSelected()) {
            filterText.add(visibleFilter.toString());
        }
        if(connectedCB.isSelected()) {
            filterText.add(connectedFilter.toString());
        }
        return filterText;
    }

    @Override
    protected void createComponents() {
        // The name and type filters must exist before their listeners are created below.
        nameFilter = createNameFilter();
        typeFilter = createTypeFilter();

        nameTF = ComponentFactory.createSearchTextField();
        nameTF.getDocument().addDocumentListener(new PatternFilterListener(nameTF, this, nameFilter));
        // Each control gets two listeners: one passes the change to its filter and this panel, and
        // the other re-runs the active-state check.
        nameTF.getDocument().addDocumentListener(new FilterActiveTextComponentHandler());

        typeCB = createTypeComboBox();
        // Setting the visible row count to the item count lets the drop-down show every type
        // without scrolling.
        typeCB.setMaximumRowCount(typeCB.getModel().getSize());
        typeCB.addItemListener(new TypeFilterListener(typeCB, this, typeFilter));
        typeCB.addItemListener(new FilterActiveComboBoxHandler());

        pinnedCB = createPinnedCheckBox();
        // Pinned, visible and connected start checked, and their filters are set active; with
        // connected checked, the connected filter applies from the start.
        pinnedCB.setSelected(true);// Pinned should be selected as default.
        pinnedFilter = createPinnedFilter();
        pinnedFilter.setActive(true);// Force active.
        pinnedCB.addItemListener(new PinnedFilterListener(pinnedCB, this, pinnedFilter));
        pinnedCB.addItemListener(new FilterActiveCheckBoxHandler());

        enabledCB = createEnabledCheckBox();
        enabledFilter = createEnabledFilter();
        enabledCB.addItemListener(new PinnedFilterListener(enabledCB, this, enabledFilter));
        enabledCB.addItemListener(new FilterActiveCheckBoxHandler());

        visibleCB = createVisibleCheckBox();
        visibleCB.setSelected(true);// Visible is activated at start
        visibleFilter = createVisibleFilter();
        visibleFilter.setActive(true);// Force active
        visibleCB.addItemListener(new PinnedFilterListener(visibleCB, this, visibleFilter, true));
        visibleCB.addItemListener(new FilterActiveCheckBoxHandler());

        connectedCB = createConnectedCheckBox();
        connectedCB.setSelected(true);
        connectedFilter = createConnectedFilter();
        connectedFilter.setActive(true);// Forces active.
        connectedCB.addItemListener(new PinnedFilterListener(connectedCB, this, connectedFilter));
        connectedCB.addItemListener(new FilterActiveCheckBoxHandler());

        // Starts empty and is filled by getFilters.
        filters = new ArrayList<Filter>();
    }

    protected JCheckBox createPinnedCheckBox() {
        return ComponentFactory.createCheckBox(EcolegoLabels.PINNED);
    }

    protected JCheckBox createEnabledCheckBox() {
        return ComponentFactory.createCheckBox(EcolegoLabels.ENABLED);
    }

    protected JCheckBox createVisibleCheckBox() {
        return ComponentFactory.createCheckBox(EcolegoLabels.VISIBLE);
    }

    protected JCheckBox createConnectedCheckBox() {
        return ComponentFactory.createCheckBox(EcolegoLabels.CONNECTED_INPUT);
    }

    /**
     * Puts the all-types entry first so that index 0 means no type filter, followed by the block
     * type names in the order returned.
     */
    protected JComboBox createTypeComboBox() {
        List<String> names = DataObjectFactory.getBlockTypeNames();
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        model.addElement(TypeFilter.ALL_TYPES);
        GUIUtil.copyInto(model, names);
        return ComponentFactory.createComboBox(model);
    }

    /**
     * These create methods are protected so a subclass can supply other controls or filters
     * without changing createComponents.
     */
    protected PatternFilter createNameFilter() {
        return new PatternFilter(0);
    }

    protected TypeFilter createTypeFilter() {
        return new TypeFilter(0);
    }

    @Override
    protected JPanel createView() {
        // The inner panel builds the layout from the controls made in createComponents, so
        // createComponents must run first.
        return (JPanel) new FilterPanel().getView();
    }

    @Override
    public List getFilters() {
        // Rebuilds the list from the controls on every call; with an empty name, all types,
        // enabled unchecked, visible checked and connected unchecked, it returns an empty list.
        filters.clear();
        if(nameTF.getDocument().getLength() > 0) {
            filters.add(nameFilter);
        }
        if(typeCB.getSelectedIndex() > 0) {
            filters.add(typeFilter);
        }
        if(enabledCB.isSelected()) {
            filters.add(enabledFilter);
        }
        if(!visibleCB.isSelected()) {
            filters.add(visibleFilter);
        }
        if(connectedCB.isSelected()) {
            filters.add(connectedFilter);
        }
        return filters;
    }

    @Override
    @SuppressWarnings("unchecked") public void refreshFilters() {
        // Called for its side effect of refilling the filters field that the filter below reads.
        getFilters();
        // Checking the pinned box makes the pinned filter an OR override; unchecking it sets this
        // to null, so pinned nodes get no special treatment.
        final Filter orFilter = pinnedCB.isSelected() ? pinnedFilter : null;

        Filter allFilters = new Filter() {
            @Override
            public boolean acceptNode(TreePath parent, Object node, boolean leaf) {
                // For example, with pinned and connected checked, a pinned node that fails the
                // connected filter is still shown, while an unpinned one is hidden.
                if(orFilter != null && orFilter.acceptNode(parent, node, leaf)) {
            // Always show pinned data objects,
                    // if the pinned option is selected.
                    return true;
                }
                // Every filter in the list must accept the node; an empty list accepts every node.
                for(Filter f : filters) {
                    if(!f.acceptNode(parent, node, leaf) ){
                        return false;
                    }
                }
                return true;
            }
        };

        // Assumes the tree's model is a TreeModelTransformer, and the cast fails otherwise.
        TreeModelTransformer<DefaultMutableTreeNode> treeModel = (TreeModelTransformer<DefaultMutableTreeNode>) filteredComponent.getModel();

        // Replacing the filter in one step means the previous combination is dropped rather than
        // merged.
        treeModel.setFilter(allFilters);

    }

    protected BooleanPropertyFilter createPinnedFilter() {
        return new BooleanPropertyFilter(IDataObject.PINNED, 0);
    }

    protected BooleanPropertyFilter createEnabledFilter() {
        return new EnabledPropertyFilter(0);
    }

    protected BooleanPropertyFilter createVisibleFilter() {
        return new VisiblePropertyFilter(0);
    }

    protected ConnectedFilter createConnectedFilter() {
        return new ConnectedFilter(0);
    }

    public PatternFilter getNameFilter() {
        return nameFilter;
    }

    public TypeFilter getTypeFilter() {
        return typeFilter;
    }

    public BooleanPropertyFilter getPinnedFilter() {
        return pinnedFilter;
    }

    /**
     * Installs the defaults, then passes the view of a BlockViewFilterPanel to GUIUtil.showPanel.
     */
    public static void main(String args[]) throws Exception {
        EcolegoDefaults.install();
        BlockViewFilterPanel panel = new BlockViewFilterPanel();
        GUIUtil.showPanel(panel.getView());
    }

    /**
     * Uses the MoreOptionPanel split: the less panel is always shown, and the more panel is shown
     * or hidden by the inherited toggle button.
     */
    private class FilterPanel extends MoreOptionPanel {
        public FilterPanel() {
            super();
        }

        public JPanel createLessPanel() {
            // Two growing columns with a one-pixel gap give the name field and type box equal
            // shares of the width.
            FormLayout layout = new FormLayout("20dlu:grow,1px,20dlu:grow",
                    "pref");
            PanelBuilder builder = new BelbezoPanelBuilder(layout);
            builder.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            CellConstraints cc = new CellConstraints();
            builder.add(nameTF, cc.xy(1, 1));
            builder.add(typeCB, cc.xy(3, 1));
            return builder.getPanel();
        }

        public JPanel createMorePanel() {
            JPanel moreP = new JPanel(new GridLayout(0, 1));
            CellConstraints cc = new CellConstraints();
            // Four growing columns at odd positions, with one-pixel gaps, hold the four check
            // boxes in a single row.
            FormLayout layout = new FormLayout("20dlu:grow,1px,20dlu:grow,1px,20dlu:grow,1px,20dlu:grow",
                    "pref");
            BelbezoPanelBuilder builder = new BelbezoPanelBuilder(layout);
            builder.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            builder.add(enabledCB, cc.xy(1, 1, "f,f"));
            builder.add(visibleCB, cc.xy(3, 1, "f,f"));
            builder.add(connectedCB, cc.xy(5, 1, "f,f"));
            builder.add(pinnedCB, cc.xy(7, 1, "f,f"));
            moreP.add(builder.getPanel());
            return moreP;
        }

        protected JComponent createView() {
            CellConstraints cc = new CellConstraints();
            // Row one holds the less panel and the toggle button at the right; row two spans all
            // three columns so the more panel uses the full width.
            PanelBuilder builder = new PanelBuilder(new FormLayout("pref:grow,3dlu,pref", "pref:grow,pref:grow"));
            builder.add(lessP, cc.xy(1, 1, "f,f"));
            builder.add(toggleB, cc.xy(3, 1, "r,c"));
            builder.add(moreP, cc.xyw(1, 2, 3, "f,f"));
            return builder.getPanel();
        }
    }
}
