/*
 * Builds the editor panel that configures a dynamic table from simulation results. Picking outputs
 * in the outputs panel, or calling readValues, runs handleOutputsSelected. That method asks a
 * DynamicTableConfiguration for an ordered list of column types and for the items of each type.
 * The order fills the order panel. The items fill one check-box list per dependency inside a
 * multi-split pane, next to the statistics and time panels. The split layout is rebuilt from a
 * text model on each run, and format and digit controls sit below it.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.CheckBoxList;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXMultiSplitPane;
import org.jdesktop.swingx.MultiSplitLayout;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.DynamicTable;
import se.belbezo.ecolego.presentation.DynamicTableConfiguration;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.OutputIndexList;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.ui.component.ResultSelectPanel;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.DoubleArrayTextField;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.list.GenericListModel;
import se.belbezo.facilialib.gui.component.pdfeditor.StatisticsInfo;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;

public class DynamicTableDataPanel extends AbstractPanel implements
        IEditorPanel<PresentationModel, Table> {

    /**
     * Offers Labels.SCIENTIFIC and Labels.DECIMAL, in that order.
     */
    protected JComboBox<String> formatCB;
    /**
     * Accepts whole numbers from 0 to 250.
     */
    protected BoundedIntegerTextField noDigitsTF;

    private DynamicTable table;
    /**
     * Set by readValues for the length of a load and restored afterwards through setSilent.
     */
    private boolean silent;
    OutputsPanel outputP;
    StatisticsPanel statisticsP;
    TimePanel timeP;
    /**
     * Holds dependency panels by dependency name so a later run reuses a panel instead of adding a
     * second component for the same name.
     */
    Map<String, DependencyPanel> dependencyPanels;
    JXMultiSplitPane splitPane;
    ResultModel resultModel;
    /**
     * Maps a pane name such as "statistics", "time" or a dependency name to the constraint id used
     * both when adding the component and in the layout model.
     */
    Map<String, String> splitIds;
    OrderPanel orderP;

    @Override
    protected void createComponents() {
        outputP = new OutputsPanel();
        statisticsP = new StatisticsPanel();
        timeP = new TimePanel();
        orderP = new OrderPanel();
        dependencyPanels = new HashMap<>();
        splitIds = new HashMap<>();
        // The statistics and time views are added here once, so getId hands out "ID0" to
        // statistics and "ID1" to time before any dependency gets an id.
        splitPane = new JXMultiSplitPane(new MultiSplitLayout(true));
        splitPane.add(statisticsP.getView(), getId("statistics"));
        splitPane.add(timeP.getView(), getId("time"));

        formatCB = ComponentFactory.createComboBox(new String[] {Labels.SCIENTIFIC, Labels.DECIMAL});
        noDigitsTF = ComponentFactory.createBoundedIntegerTextField(0, 250);
    }

    @Override
    public JPanel createView() {
        // Outputs and the split pane share the spare height in the two growing rows, while the
        // order panel and the format controls keep their preferred height.
        PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("0dlu:grow",
                "0dlu:grow,3dlu,0dlu:grow,3dlu,pref,3dlu,pref"));
        CellConstraints cc = new CellConstraints();
        builder.add(outputP.getView(), cc.xy(1, 1, "f,f"));
        builder.add(splitPane, cc.xy(1, 3, "f,f"));
        builder.add(orderP.getView(), cc.xy(1, 5, "f,f"));
        builder.add(buildTableControlP(), cc.xy(1, 7, "f,f"));
        return builder.getPanel();
    }

    protected JPanel buildTableControlP() {
        FormLayout layout = new FormLayout(
                "left:max(40dlu;pref), 3dlu, left:max(40dlu;pref), 3dlu, right:max(40dlu;pref), 3dlu, left:max(40dlu;pref)",
                "pref,3dlu,pref");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.addSeparator(Labels.FORMAT);
        builder.addLabel(Labels.FORMAT, cc.xy(1, 3));
        builder.add(formatCB, cc.xy(3, 3, "f,c"));
        builder.addLabel(Labels.DIGITS, cc.xy(5, 3));
        builder.add(noDigitsTF, cc.xy(7, 3, "f,c"));
        return builder.getPanel();
    }

    @Override
    public void storeValues(PresentationModel model, Table value) throws PropertyVetoException {
    }

    /**
     * Loads the table and its result model, then rebuilds the dependent panes for the current
     * output selection. The cast throws ClassCastException for any Table that is not a
     * DynamicTable. resultModel must be set before handleOutputsSelected, because getTime reads
     * it.
     */
    @Override
    public void readValues(PresentationModel presentationModel, Table t) {
        boolean wasSilent = setSilent(true);
        try {
            table = (DynamicTable) t;
            resultModel = presentationModel.getTablesModel().getResultModel();
            statisticsP.readValues(t);
            timeP.readValues(t);
            outputP.readValues(t);

            handleOutputsSelected();
        } finally {
            // Restored in finally so an exception during loading still puts back the earlier
            // silent state.
            setSilent(wasSilent);
        }
    }

    /**
     * Returns the previous value so a caller can restore it, which lets nested silent sections
     * undo only their own change.
     */
    protected boolean setSilent(boolean silent) {
        boolean wasSilent = this.silent;
        this.silent = silent;
        return wasSilent;
    }

    public DynamicTable getTable() {
        return table;
    }

    @Override
    public JComponent buildPanel() {
        return null;
    }

    /**
     * Reruns the whole configuration for the outputs now on the right side of the selector. The
     * configuration steps run in a fixed order: find references and dependencies, then create the
     * type order, then find the items for each type. The first two getters are read only after
     * that.
     */
    private void handleOutputsSelected() {
        List<OutputReference> refs = outputP.getSelectedOutputs();
        DynamicTableConfiguration conf = new DynamicTableConfiguration(table);
        conf.findReferencesAndDependencies(refs);
        conf.createTypeOrder();
        conf.findItemsForTypes();
        List<String> typeOrder = conf.getTypeOrder();
        Map<String, List<?>> deps = conf.getTypeItems();
        orderP.init(typeOrder);

        // "_statistics_" and "_time_" are the same type keys that OrderPanel maps to its fixed
        // labels.
        boolean stats = typeOrder.contains("_statistics_");
        boolean time = typeOrder.contains("_time_");
        if(time) {
            // A failure to read time points gives an empty list, so the time list then shows only
            // the all entry.
            timeP.init(getTime(refs));
        }
        // With fewer than two type-item groups the whole split pane is hidden, statistics and time
        // panes included.
        if (deps.size() < 2) {
            splitPane.setVisible(false);
        } else {
            StringBuilder layout = new StringBuilder();
            layout.append("(ROW");
            // setting up dependencies
            for (String depName : deps.keySet()) {
                DependencyPanel panel = dependencyPanels.get(depName);
                if (panel == null) {
                    panel = new DependencyPanel(depName);
                    splitPane.add(panel.getView(), getId(depName));
                    dependencyPanels.put(depName, panel);
                }

                panel.readValues(deps.get(depName));
            }

            // Each visible pane gets an equal share of a total weight of 0.5. Example: statistics
            // and time plus two dependencies give count 4 and weight 0.125 each.
            int count = (stats ? 1 : 0) + (time ? 1 : 0) + deps.size();
            double weight = 0.5 / (double) count;
            if (stats) {
                layout.append("(LEAF name=" + getId("statistics") + " weight=" + weight + ")");
            }
            if (time) {
                layout.append("(LEAF name=" + getId("time") + " weight=" + weight + ")");
            }
            for (String dep : deps.keySet()) {
                layout.append("(LEAF name=" + getId(dep) + " weight=" + weight + ")");
            }

            layout.append(")");
            // For that example the parsed text is "(ROW(LEAF name=ID0 weight=0.125)(LEAF name=ID1
            // weight=0.125)(LEAF name=ID2 weight=0.125)(LEAF name=ID3 weight=0.125))". Each name
            // must match the constraint id under which the component was added.
            MultiSplitLayout.Node modelRoot = MultiSplitLayout.parseModel(layout.toString());
            splitPane.getMultiSplitLayout().setModel(modelRoot);
            splitPane.setVisible(true);
            splitPane.revalidate();
        }
    }

    /**
     * Gives each distinct name a stable id built from the map size at first request: the first
     * name gets "ID0", the second "ID1", and so on. A repeated name returns its stored id.
     */
    private String getId(String dep) {
        String id = splitIds.get(dep);
        if (id == null) {
            id = "ID" + splitIds.size();
            splitIds.put(dep, id);
        }
        return id;
    }

    /**
     * Collects the index-list names of every selected output, merged through a set so a list
     * shared by several outputs is looked up once. It then maps each name to its index names
     * across the outputs' context references. An empty reference list yields an empty map.
     */
    private Map<String, List<String>> getDependencies(List<OutputReference> refs) {
        Set<String> dependencies = new HashSet<>();
        for (OutputReference ref : refs) {
            OutputInfo info = resultModel.getOutputInfo(ref);
            for (OutputIndexList list : info.getAllIndexNames()) {
                dependencies.add(list.getName());
            }
        }

        Collection<ContextReference> contextReferences = SimulationUtil.getContextReferences(refs,
                true);
        Map<String, List<String>> allDependencies = new HashMap<>();
        for (String dep : dependencies) {
            allDependencies.put(dep,
                    SimulationUtil.getIndexNames(resultModel, dep, contextReferences));
        }
        return allDependencies;
    }

    /**
     * True as soon as one context reference of the outputs is probabilistic. An empty reference
     * list gives false.
     */
    private boolean isStats(List<OutputReference> refs) {
        Collection<ContextReference> contextReferences = SimulationUtil.getContextReferences(refs,
                true);
        for (ContextReference ctxRef : contextReferences) {
            if (resultModel.isProbabilistic(ctxRef)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when at least one output is time dependent. An empty list gives false.
     */
    private boolean isTime(List<OutputReference> refs) {
        for (OutputReference ref : refs) {
            if (resultModel.isTimeDependent(ref)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads one shared time axis for all context references of the outputs. A RepositoryException
     * is logged and turned into an empty list instead of being thrown.
     */
    private List<Double> getTime(List<OutputReference> refs) {
        Collection<ContextReference> contextReferences = SimulationUtil.getContextReferences(refs,
                true);

        try {
            double[] time = resultModel.getTime(contextReferences);
            return CollectionUtil.asList(time);
        } catch (RepositoryException e) {
            Resources.log("Failed to get time", e);
            return Collections.emptyList();
        }
    }

    /**
     * Releases the statistics, time and outputs panels and drops the result model reference.
     * readValues sets it again.
     */
    @Override
    public void release() {
        super.release();
        statisticsP.release();
        timeP.release();
        outputP.release();
        resultModel = null;
    }

    /**
     * Starts the application, then opens a project file from the desktop, adds a new dynamic table
     * named "A" and shows this panel for it in a window. The work runs on the event dispatch
     * thread, and any exception is printed.
     */
    public static void main(String[] args) throws Exception {
        Initializer.init(false);
        EcolegoWorkbench.getWorkbench();

        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {

                    EcolegoProject project = (EcolegoProject) Workspace.getWorkspace()
                            .openProject(
                                    new File(IOUtil.getDesktop(), "Invertebrates.eas"));
                    DynamicTableDataPanel dynamicTableP = new DynamicTableDataPanel();
                    JComponent panel = dynamicTableP.getView();

                    DynamicTable table = new DynamicTable("A");
                    project.getPresentationModel().getTablesModel().add(table);
                    dynamicTableP.readValues(project.getPresentationModel(), table);
                    GUIUtil.showPanel(panel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows every statistic known to StatisticsInfo as a checkable list, with a field for
     * percentile values.
     */
    private class StatisticsPanel extends AbstractPanel {

        private DoubleArrayTextField percentilesTF;
        private CheckBoxList list;

        @Override
        protected JComponent createView() {
            PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("50dlu:grow",
                    "pref,3dlu,0dlu:grow,3dlu,pref,3dlu,pref"));
            CellConstraints cc = new CellConstraints();
            builder.addSeparator(Labels.STATISTICS, cc.xy(1, 1, "f,f"));
            builder.add(ComponentFactory.createScrollPane(list), cc.xy(1, 3, "f,f"));
            builder.addSeparator("Percentiles", cc.xy(1, 5, "f,F"));
            builder.add(percentilesTF, cc.xy(1, 7, "f,c"));
            return builder.getPanel();

        }

        public void readValues(Table t) {

        }

        @Override
        protected void createComponents() {
            percentilesTF = ComponentFactory.createDoubleArrayTextField();
            list = new CheckBoxList();
            GenericListModel<StatisticsInfo<?>> model = new GenericListModel<>();
            List<StatisticsInfo<?>> all = new ArrayList<>(StatisticsInfo.getAll());
            // Sorted alphabetically by name so the list order does not depend on the order getAll
            // returns.
            all.sort((a, b) -> a.getName().compareTo(b.getName()));
            model.setData(all);
            list.setModel(model);
        }
    }

    /**
     * Holds one checkable list of index items for a single dependency, titled with the dependency
     * name.
     */
    private class DependencyPanel extends AbstractPanel {
        private JLabel label;
        private CheckBoxList list;

        public DependencyPanel(String name) {
            label.setText(name);
        }

        @Override
        protected JComponent createView() {
            BelbezoPanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("50dlu:grow",
                    "pref,3dlu,0dlu:grow"));
            CellConstraints cc = new CellConstraints();
            // The separator's first child is its title label. It is kept so the constructor can
            // replace "Dependency" with the real name.
            label = (JLabel) builder.addSeparator("Dependency", cc.xy(1, 1, "f,f")).getComponent(0);
            builder.add(ComponentFactory.createScrollPane(list), cc.xy(1, 3, "f,f"));
            return builder.getPanel();
        }

        @Override
        protected void createComponents() {
            list = new CheckBoxList();
        }

        /**
         * Puts the all entry at the top, followed by the given items. A fresh model is set on each
         * call, so checks made earlier are not carried over.
         */
        public void readValues(List<?> indices) {
            GenericListModel model = new GenericListModel();
            model.add(CheckBoxList.ALL_ENTRY);
            model.addAll(indices);
            list.setModel(model);
        }
    }

    /**
     * Wraps the result selector whose right-hand list is the set of outputs the table is built
     * from.
     */
    private class OutputsPanel extends AbstractPanel {

        ResultSelectPanel outputsP;

        @Override
        protected JComponent createView() {
            PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("50dlu:grow",
                    "pref,3dlu,0dlu:grow"));
            CellConstraints cc = new CellConstraints();
            builder.addSeparator(Labels.OUTPUTS, cc.xy(1, 1, "f,f"));
            builder.add(outputsP.getView(), cc.xy(1, 3, "f,f"));
            return builder.getPanel();

        }

        public List<OutputReference> getSelectedOutputs() {
            // Fixed-size list view of the selector's right-hand objects, in their order there.
            return Arrays.asList(outputsP.getRightObjects());
        }

        @Override
        protected void createComponents() {
            outputsP = new ResultSelectPanel();
            // Index selection is hidden, so only outputs are picked here. Dependency indices are
            // chosen in the dependency panes instead.
            outputsP.setIndicesHidden(true);
            // Each change of the selected results rebuilds the outer panel's order and dependency
            // panes.
            outputsP.addPropertyChangeListener("selected-results",
                    p -> DynamicTableDataPanel.this.handleOutputsSelected());
        }

        public void readValues(Table t) {

        }
    }

    /**
     * Lets the user pick time points: either explicit points in the list or the first or last
     * point through two radio buttons.
     */
    private class TimePanel extends AbstractPanel {

        private AbstractButton firstB;
        private AbstractButton lastB;
        private CheckBoxList timePointL;

        @Override
        protected JComponent createView() {
            PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("50dlu:grow",
                    "pref,3dlu,0dlu:grow,3dlu,pref,3dlu,pref"));
            CellConstraints cc = new CellConstraints();
            builder.addSeparator(Labels.TIME, cc.xy(1, 1, "f,f"));
            builder.add(ComponentFactory.createScrollPane(timePointL), cc.xy(1, 3, "f,f"));
            builder.add(firstB, cc.xy(1, 5, "f,f"));
            builder.add(lastB, cc.xy(1, 7, "f,f"));
            return builder.getPanel();
        }

        /**
         * Replaces the list contents with the all entry followed by the given times, which drops
         * any earlier checks.
         */
        public void init(List<Double> times) {
            GenericListModel model = new GenericListModel();
            model.add(CheckBoxList.ALL_ENTRY);
            model.addAll(times);
            timePointL.setModel(model);

        }

        public void readValues(Table t) {
        }

        @Override
        protected void createComponents() {
            SelectionHandler handler = new SelectionHandler();
            firstB = ComponentFactory.createRadioButton(Labels.FIRST);
            firstB.addItemListener(handler);
            lastB = ComponentFactory.createRadioButton("Last");
            // Last is selected by default, which matches the state the handler restores when no
            // time point is checked.
            lastB.setSelected(true);
            lastB.addItemListener(handler);
            timePointL = new CheckBoxList();
            timePointL.getCheckBoxListSelectionModel().addListSelectionListener(handler);
        }

        /**
         * Keeps the buttons and the list mutually exclusive. loopCheck blocks the events that its
         * own setSelected and clearSelection calls fire back into this handler.
         */
        private class SelectionHandler implements ItemListener, ListSelectionListener {
            private boolean loopCheck;

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!loopCheck) {
                    // Only the final event of a selection gesture is handled. An empty checked set
                    // falls back to Last, and any checked point clears both buttons.
                    if (!e.getValueIsAdjusting()) {
                        try {
                            loopCheck = true;
                            if (timePointL.getCheckBoxListSelectionModel().isSelectionEmpty()) {
                                firstB.setSelected(false);
                                lastB.setSelected(true);
                            } else {
                                firstB.setSelected(false);
                                lastB.setSelected(false);
                            }
                        } finally {
                            loopCheck = false;
                        }
                    }
                }
            }

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (!loopCheck) {
                    try {
                        loopCheck = true;

                        // Any item event from firstB, whether a select or a deselect, ends with
                        // First selected. Events from lastB end with Last selected. Both paths
                        // uncheck every time point.
                        if (e.getSource() == firstB) {
                            firstB.setSelected(true);
                            lastB.setSelected(false);
                            timePointL.getCheckBoxListSelectionModel().clearSelection();
                        } else {
                            firstB.setSelected(false);
                            lastB.setSelected(true);
                            timePointL.getCheckBoxListSelectionModel().clearSelection();
                        }

                    } finally {
                        loopCheck = false;
                    }
                }
            }
        }
    }

    /**
     * Shows the column type order as a row of labels with a "<>" button between each neighbouring
     * pair.
     */
    private class OrderPanel extends AbstractPanel {

        private JLabel timeL;
        private JLabel outputL;
        private JLabel statisticsL;
        Map<String, JLabel> labels;
        List<String> order;
        JPanel labelP;

        @Override
        protected void createComponents() {
            timeL = ComponentFactory.createLabel(Labels.TIME);
            outputL = ComponentFactory.createLabel(Labels.OUTPUT);
            statisticsL = ComponentFactory.createLabel(Labels.STATISTICS);
            labels = new HashMap<>();
            // These keys match the type names the configuration reports. Any other type name gets
            // a label on first use in init.
            labels.put("_outputs_", outputL);
            labels.put("_statistics_", statisticsL);
            labels.put("_time_", timeL);
        }

        @Override
        public JPanel createView() {
            labelP = new JPanel(new FlowLayout(FlowLayout.LEFT));
            PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("0dlu:grow", "pref,3dlu,pref"));
            CellConstraints cc = new CellConstraints();
            builder.addSeparator("Order",cc.xy(1,1,"f,f"));
            builder.add(labelP, cc.xy(1, 3,"f,f"));
            return builder.getPanel();
        }

        /**
         * Clears the row and rebuilds it from the given order. Labels are cached by name, so a
         * type keeps the same label instance across calls. Example: three types give label,
         * button, label, button, label.
         */
        public void init(List<String> order) {
            labelP.removeAll();
            this.order = order;
            for (int i = 0; i < order.size(); i++) {
                String name = order.get(i);
                JLabel label = labels.get(name);
                if (label == null) {
                    label = ComponentFactory.createLabel(name);
                    labels.put(name, label);
                }
                labelP.add(label);
                if (i < order.size() - 1) {
                    labelP.add(ComponentFactory.createButton("<>"));
                }
            }

        }

    }
}
