/*
 * Builds the filter bar for the matrix view and turns its controls into a single tree filter that
 * is installed on the matrix model. createComponents pairs each control with a filter object and
 * two listeners: one updates the filter, the other re-checks whether any filter is active.
 * refreshFilters gathers the filters whose controls are set into the shared filters list. It wraps
 * them in one filter that lets pinned nodes through when the pinned box is ticked and otherwise
 * requires every gathered filter to accept the node. The inner FilterPanel lays the controls out
 * in a collapsible two-row panel.
 */
package se.belbezo.ecolego.ui.workbench.views.matrix;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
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
import se.belbezo.facilialib.gui.component.JMatrix;
import se.belbezo.facilialib.gui.component.MoreOptionPanel;
import se.belbezo.facilialib.gui.component.matrix.DefaultMatrixModel;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.util.Util;

public class MatrixViewFilterPanel extends AbstractFilterPanel<ResultModel, JMatrix, TreeModelTransformer.Filter> {
    protected JTextField nameTF;
    protected JComboBox typeCB;
    protected JCheckBox pinnedCB;
    protected JCheckBox enabledCB;
    protected JCheckBox visibleCB;
    protected JCheckBox connectedCB;

    private PatternFilter nameFilter;
    private TypeFilter typeFilter;
    private BooleanPropertyFilter pinnedFilter;
    private BooleanPropertyFilter enabledFilter;
    private BooleanPropertyFilter visibleFilter;
    private ConnectedFilter connectedFilter;

    /**
     * Shared between getFilters, which clears and refills it, and the combined filter from
     * refreshFilters, which reads it on every node test, so any later getFilters call changes what
     * the installed filter checks.
     */
    private List<TreeModelTransformer.Filter> filters;

    @Override
    protected void checkIsFilterActive() {
        // The pinned box is left out because in refreshFilters it only lets extra nodes through.
        // The visible box counts when it is unticked, since ticking Show hidden switches the
        // hiding filter off. With the defaults from createComponents, the ticked connected box
        // alone makes this true.
        boolean active = nameTF.getDocument().getLength() > 0 ||
                         typeCB.getSelectedIndex() > 0 ||
                         enabledCB.isSelected() ||
                         !visibleCB.isSelected() ||
                         connectedCB.isSelected();
        setFilterActive(active);
    }

    public List<String> getActiveFiltersText() {
        // Uses the same conditions and order as getFilters, so the texts match the filters
        // actually applied.
        List<String> filterText = new ArrayList<>();
        if (nameTF.getDocument().getLength() > 0)
            filterText.add(nameFilter.toString());
        if (typeCB.getSelectedIndex() > 0)
            filterText.add(typeFilter.toString());
        if (enabledCB.isSelected())
            filterText.add(enabledFilter.toString());
        if (!visibleCB.isSelected())
            filterText.add(visibleFilter.toString());
        if (connectedCB.isSelected())
            filterText.add(connectedFilter.toString());
        return filterText;
    }

    @Override
    protected void createComponents() {
        nameFilter = createNameFilter();
        typeFilter = createTypeFilter();

        nameTF = ComponentFactory.createSearchTextField();
        nameTF.getDocument().addDocumentListener(new PatternFilterListener(nameTF, this, nameFilter));
        nameTF.getDocument().addDocumentListener(new FilterActiveTextComponentHandler());

        typeCB = createTypeComboBox();
        // Sized to the entry count so the whole type list opens without scrolling.
        typeCB.setMaximumRowCount(typeCB.getModel().getSize());
        typeCB.addItemListener(new TypeFilterListener(typeCB, this, typeFilter));
        typeCB.addItemListener(new FilterActiveComboBoxHandler());

        pinnedCB = createPinnedCheckBox();
        // The default state is set before the item listeners are attached, so it fires no filter
        // update during construction, and the filter's own active flag is set by hand to match.
        pinnedCB.setSelected(true);
        pinnedFilter = createPinnedFilter();
        pinnedFilter.setActive(true);
        pinnedCB.addItemListener(new PinnedFilterListener(pinnedCB, this, pinnedFilter));
        pinnedCB.addItemListener(new FilterActiveCheckBoxHandler());

        enabledCB = createEnabledCheckBox();
        enabledFilter = createEnabledFilter();
        enabledCB.addItemListener(new PinnedFilterListener(enabledCB, this, enabledFilter));
        enabledCB.addItemListener(new FilterActiveCheckBoxHandler());

        visibleCB = createVisibleCheckBox();
        visibleCB.setSelected(true);
        visibleFilter = createVisibleFilter();
        visibleFilter.setActive(true);
        // This box works inverted: visibleFilter is applied only while Show hidden is unticked, as
        // getFilters shows.
        visibleCB.addItemListener(new PinnedFilterListener(visibleCB, this, visibleFilter, true));
        visibleCB.addItemListener(new FilterActiveCheckBoxHandler());

        connectedCB = createConnectedCheckBox();
        connectedCB.setSelected(true);
        connectedFilter = createConnectedFilter();
        connectedFilter.setActive(true);
        connectedCB.addItemListener(new PinnedFilterListener(connectedCB, this, connectedFilter));
        connectedCB.addItemListener(new FilterActiveCheckBoxHandler());

        // Created last and filled only by getFilters.
        filters = new ArrayList<>();
    }

    protected JCheckBox createPinnedCheckBox() {
        return ComponentFactory.createCheckBox(EcolegoLabels.PINNED);
    }

    protected JCheckBox createEnabledCheckBox() {
        return ComponentFactory.createCheckBox(EcolegoLabels.ENABLED);
    }

    protected JCheckBox createVisibleCheckBox() {
        return ComponentFactory.createCheckBox("Show hidden");
    }

    protected JCheckBox createConnectedCheckBox() {
        return ComponentFactory.createCheckBox(EcolegoLabels.CONNECTED_INPUT);
    }

    protected JComboBox createTypeComboBox() {
        // Offers only types that implement both IBlock and IComponent, sorted by type name.
        List<String> names = DataObjectFactory.getTypeClasses().stream().
            filter(clazz -> Util.implementing(clazz, IBlock.class) && Util.implementing(clazz, IComponent.class)).
            map(DataObjectFactory::getTypeName).
            sorted().
            collect(Collectors.toList());
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // The all-types entry sits at index 0, which is why the other methods treat any index
        // above 0 as a type filter being set.
        model.addElement(TypeFilter.ALL_TYPES);
        GUIUtil.copyInto(model, names);
        return ComponentFactory.createComboBox(model);
    }

    protected PatternFilter createNameFilter() {
        return new PatternFilter(0);
    }

    protected TypeFilter createTypeFilter() {
        return new TypeFilter(0);
    }

    protected JPanel createView() {
        return (JPanel) new FilterPanel().getView();
    }

    public List getFilters() {
        // Rebuilds the list in place rather than returning a new one, because the filter built in
        // refreshFilters keeps reading this same list. The pinned filter is never added here.
        // Example: with text typed, Show hidden unticked and the other boxes at their defaults,
        // the list holds the name, visible and connected filters, in that order.
        filters.clear();
        if (nameTF.getDocument().getLength() > 0)
            filters.add(nameFilter);
        if (typeCB.getSelectedIndex() > 0)
            filters.add(typeFilter);
        if (enabledCB.isSelected())
            filters.add(enabledFilter);
        if (!visibleCB.isSelected())
            filters.add(visibleFilter);
        if (connectedCB.isSelected())
            filters.add(connectedFilter);
        return filters;
    }

    @Override
    public void refreshFilters() {
        getFilters();
        // When the pinned box is ticked, a node accepted by the pinned filter passes no matter
        // what the other filters say.
        final TreeModelTransformer.Filter orFilter = pinnedCB.isSelected() ? pinnedFilter : null;
        // A new combined filter is built and set on the matrix model on each refresh, replacing
        // the previous one.
        TreeModelTransformer.Filter allFilters = new TreeModelTransformer.Filter() {
            @Override
            public boolean acceptNode(TreePath parent, Object node, boolean leaf) {
                if (orFilter != null) {
                    if (orFilter.acceptNode(parent, node, leaf))
                        return true;
                }
                for (TreeModelTransformer.Filter f : filters) {
                    if (!f.acceptNode(parent, node, leaf))
                        return false;
                }
                return true;
            }
        };

        ((DefaultMatrixModel) filteredComponent.getModel()).setFilter(allFilters);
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
     * Lays the controls out inside MoreOptionPanel; lessP, toggleB and moreP used in createView
     * are inherited from that base class.
     */
    private class FilterPanel extends MoreOptionPanel {
        public JPanel createLessPanel() {
            // Two equally growing columns split by a 1px gap hold the search field and the type
            // box on one row.
            FormLayout layout = new FormLayout("20dlu:grow,1px,20dlu:grow", "pref");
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
            // Four growing columns with 1px gaps, one per check box, each box filling its cell.
            FormLayout layout = new FormLayout("20dlu:grow,1px,20dlu:grow,1px,20dlu:grow,1px,20dlu:grow", "pref");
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
            // Row one holds the short panel with the toggle button right-aligned beside it; row
            // two holds the extra options spanning all three columns.
            PanelBuilder builder = new PanelBuilder(new FormLayout("pref:grow,3dlu,pref",
                    "pref:grow,pref:grow"));
            builder.add(lessP, cc.xy(1, 1, "f,f"));
            builder.add(toggleB, cc.xy(3, 1, "r,c"));
            builder.add(moreP, cc.xyw(1, 2, 3, "f,f"));
            return builder.getPanel();
        }
    }

    /**
     * Standalone launcher that shows the panel on its own after installing the application
     * defaults.
     */
    public static void main(String[] args) throws Exception {
        EcolegoDefaults.install();
        MatrixViewFilterPanel panel = new MatrixViewFilterPanel();
        GUIUtil.showPanel(panel.getView());
    }
}
