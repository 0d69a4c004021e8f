/*
 * Shows the result tree with a panel of checkbox lists under it for picking index values, and
 * turns the combined selection into output references and simulation contexts. A tree selection
 * change collects the selected outputs' infos. IndexPanel then rebuilds one checkbox list per
 * index name, shows or hides itself inside a split pane, and stores the contexts and the
 * references. A change to a checkbox list recomputes only the references. Both stored values are
 * published as property change events to registered listeners. createComponents must run before
 * createView, because the view uses the tree and the index panel.
 */
package se.belbezo.ecolego.ui.workbench.views.results;

import com.jidesoft.swing.CheckBoxList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.model.ResultTreeModel;
import se.belbezo.ecolego.simulation.OutputIndexList;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.valuecontainer.IndexListIterator;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.gui.util.BooleanPreferenceAction;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.util.CollectionUtil;

/**
 * Class to display a result tree and a panel to select result indices.
 */
public class ResultPanel extends AbstractPanel {
    /**
     * ESelectionMode
     */
    static public enum ESelectionMode {
        SINGLE_SELECTION, MULTIPLE_SELECTION;
    }

    /**
     * Shared, fixed-size list that getSelectedIndices puts in for an index whose row 0 "all
     * entries" checkbox is ticked in multiple mode; it must not be modified.
     */
    private static final List<String> ALL_INDICES_SELECTED = Arrays.asList("*");

    /**
     * Key under which createActions registers ToggleShowDependenciesAction in the action map.
     */
    final static public String ACTION_TOGGLE_SHOW_DEPENDENCIES = "toggle-show-dependencies";

    /**
     * Fired when the user changes the index or tree selection
     */
    final static public String PROPERTY_SELECTED_REFERENCES = "selected-references";

    /**
     * Fired whenever the selection changes
     */
    final static public String PROPERTY_SELECTED_CONTEXTS = "selected-contexts";

    private JXTree tree;

    /**
     * Wraps the shared ResultTreeModel singleton and serves as the tree's model.
     */
    protected TreeModelTransformer<DefaultMutableTreeNode> filteredModel;

    private IndexPanel indexP;

    private JSplitPane splitPane;

    /**
     * Null until the first store; each store replaces the list rather than changing it, so
     * listeners receive distinct old and new values.
     */
    private List<OutputReference> selectedReferences;

    private final BelbezoPropertyChangeSupport support;

    private Set<ContextReference> selectedContexts;

    /**
     * Moves between the outer view's center and the top of splitPane as the index panel is shown
     * or hidden.
     */
    private JScrollPane treeScrollPane;

    /**
     * IndexModel reads this on every call, so it decides whether row 0 is the "all entries" row.
     */
    private ESelectionMode selectionMode = ESelectionMode.MULTIPLE_SELECTION;

    /**
     * When true, selected tree references are reported without index expansion, and the index
     * panel is never shown.
     */
    private boolean hideIndexPanel;

    public ResultPanel() {
        super();
        // Events are fired with this panel as their source.
        support = new BelbezoPropertyChangeSupport(this);
    }

    /**
     * Overwritten method to create the necessary actions for the component.
     */
    @Override
    public void createActions() {
        getActionMap().put(ACTION_TOGGLE_SHOW_DEPENDENCIES, new ToggleShowDependenciesAction());
    }

    @Override
    public void createComponents() {
        tree = ComponentFactory.createTree();
        tree.setOpaque(true);

        // The tree displays the shared ResultTreeModel singleton through this transformer rather
        // than using it directly.
        filteredModel = new TreeModelTransformer<>(tree, ResultTreeModel.getInstance());
        tree.setModel(filteredModel);

        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(final TreeSelectionEvent e) {
                // While the shared model reports that its data is changing, selection events do
                // not recompute outputs; the only effect is that an emptied selection hides the
                // index panel.
                if (!ResultTreeModel.getInstance().isDataChanging()) {
                    storeSelectedOutputInfos();
                } else {
                    if (tree.isSelectionEmpty()) {
                        indexP.setVisible(false);
                    }
                }
            }
        });

        // With the root hidden, the first visible level holds the context nodes that
        // findSelectedContexts reads at path component 1.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        indexP = new IndexPanel();
    }

    @Override
    public JPanel createView() {
        // The panel starts with only the tree scroll pane in it; IndexPanel.setVisible swaps it
        // for splitPane.
        final JPanel panel = ComponentFactory.createPanel(new BorderLayout());

        treeScrollPane = ComponentFactory.createScrollPane(tree);
        panel.add(treeScrollPane);

        // The split pane is only added to the view while the index panel is shown
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, null, indexP.getView());
        // A resize weight of 1 gives all extra height to the tree, so the index panel keeps its
        // size when the view grows.
        splitPane.setResizeWeight(1);
        splitPane.setBorder(BorderFactory.createEmptyBorder());

        return panel;
    }

    /**
     * Changes only the tree's selection model; checkbox lists already built keep the selection
     * mode they were created with.
     */
    public void setSelectionMode(final ESelectionMode mode) {
        selectionMode = mode;
        if (mode == ESelectionMode.SINGLE_SELECTION) {
            tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        } else {
            tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        }
    }

    public JXTree getTree() {
        return tree;
    }

    public List<OutputReference> getSelectedOutputReferences() {
        return selectedReferences;
    }

    public Set<ContextReference> getSelectedContexts() {
        return selectedContexts;
    }

    public boolean isHideIndexPanel() {
        return hideIndexPanel;
    }

    /**
     * Takes effect at the next setSelectedOutputs or findSelectedOutputReferences call.
     */
    public void setHideIndexPanel(boolean hideIndexPanel) {
        this.hideIndexPanel = hideIndexPanel;
    }

    /**
     *
     * Return a list with the selected OutputReference's.
     * An empty list will be returned if no output was selected.
     *
     * @return <tt>List</tt> with selected references
     */
    protected List<OutputReference> findSelectedOutputReferences() {
        // Expands each selected non-sub-system reference into one reference per value produced by
        // IndexListIterator over the checked values of its output's index names; with
        // hideIndexPanel set, the reference is added as it is.
        final ResultModel resultModel = ResultTreeModel.getInstance().getResultModel();
        final TreePath[] paths = tree.getSelectionPaths();

        if ((paths == null) || (resultModel == null)) {
            return Collections.emptyList();
        }

        final Map<String, List<String>> selectedLists = indexP.getSelectedIndices();
        final List<OutputReference> refs = new ArrayList<>();
        for (final TreePath path : paths) {
            final Object o = GUIUtil.getUserObject(path);

            if ((o instanceof OutputReference) && !"sub-system".equals(((OutputReference) o).getType())) {
                final OutputReference ref = (OutputReference) o;
                if (hideIndexPanel) {
                    refs.add(ref);
                } else {
                    final OutputInfo info = resultModel.getOutputInfo(ref);
                    if (info != null) {
                        final ContextReference ctxRef = ref.getContextId();
                        final List<List<String>> relevantLists = new ArrayList<>();
                        for (final OutputIndexList list : info.getAllIndexNames()) {
                            final List<String> selectedList = selectedLists.get(list.getName());
                            if (CollectionUtil.isEmpty((selectedList))) {
                                // If any index name of any selected output has no checked value,
                                // the whole result is empty, and references already collected are
                                // dropped.
                                return Collections.emptyList();
                            } else {
                                relevantLists.add(selectedList);
                            }
                        }
                        final IndexListIterator i = new IndexListIterator(null,
                                relevantLists.toArray(new List[relevantLists.size()]));
                        final String id = info.getId();
                        while (i.hasNext()) {
                            // Each reference keeps its source's context and gets an inventory
                            // string built from the output id and the current index combination.
                            refs.add(OutputReference.create(ctxRef, InventoryReference.toString(id, i.next())));
                        }
                    }
                }
            }
        }
        return refs;
    }

    /**
     * Returns the currently selected OutputInfo's.
     *
     * @return ret <tt>List</tt>
     */
    protected List<OutputInfo> getSelectedOutputInfos() {
        // Uses the same filtering as findSelectedOutputReferences, but returns the OutputInfo of
        // each selected non-sub-system reference; references with no info in the model are
        // skipped.
        final List<OutputInfo> outputs = new ArrayList<>();
        final TreeSelectionModel model = tree.getSelectionModel();

        final ResultModel resultModel = ResultTreeModel.getInstance().getResultModel();

        if (resultModel == null) {
            return Collections.emptyList();
        }

        TreePath[] paths;
        paths = model.getSelectionPaths();

        if (paths != null) {
            for (final TreePath path : paths) {
                final Object o = GUIUtil.getUserObject(path);
                if (o instanceof OutputReference) {
                    final OutputReference ref = (OutputReference) o;
                    if (!"sub-system".equals(ref.getType())) {
                        final OutputInfo info = resultModel.getOutputInfo(ref);
                        if (info != null) {
                            outputs.add(info);
                        }
                    }
                }
            }
        }
        return outputs;
    }

    private void storeSelectedOutputReferences() {
        final List<OutputReference> refs = findSelectedOutputReferences();
        // The previous value is passed as the old value so listeners can compare the selections.
        final List<OutputReference> old = selectedReferences;
        selectedReferences = refs;
        support.firePropertyChange(PROPERTY_SELECTED_REFERENCES, old, selectedReferences);
    }

    private void storeSelectedContexts() {
        final Set<ContextReference> refs = findSelectedContexts();
        final Set<ContextReference> old = selectedContexts;
        selectedContexts = refs;
        support.firePropertyChange(PROPERTY_SELECTED_CONTEXTS, old, selectedContexts);
    }

    /**
     * Fires nothing itself; setSelectedOutputs ends by storing the contexts and then the
     * references, so each handled tree selection change produces both events.
     */
    private void storeSelectedOutputInfos() {
        final List<OutputInfo> outputs = getSelectedOutputInfos();
        indexP.setSelectedOutputs(outputs);
    }

    /**
     * Returns the context at path component 1 of each selected path, so every first-level node
     * must hold a ContextReference. For example, root > ctx > output yields ctx, and a path of
     * count 1 adds nothing. The set collapses several selections under one context into one entry.
     */
    public Set<ContextReference> findSelectedContexts() {
        final TreePath[] paths = tree.getSelectionPaths();

        final Set<ContextReference> archives = new HashSet<>();
        if (paths != null) {
            for (final TreePath path : paths) {
                if ((path != null) && (path.getPathCount() > 1)) { // component 0 is the root
                    final ContextReference ref = (ContextReference) ((DefaultMutableTreeNode) path
                            .getPathComponent(1)).getUserObject();
                    archives.add(ref);
                }
            }
        }
        return archives;
    }

    // ----------------------------------------------------
    // Property change listener support.
    // ---------------------------------------------------
    public void addPropertyChangeListener(final PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(final PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener l) {
        support.addPropertyChangeListener(propertyName, l);
    }

    public void removePropertyChangeListener(final String propertyName,
            final PropertyChangeListener l) {
        support.removePropertyChangeListener(propertyName, l);
    }

    /**
     * In multiple mode, row 0 is CheckBoxList.ALL_ENTRY and the data shifts down by one. For a
     * list of 3 values, getSize is 4 and row 2 returns data.get(1).
     */
    private class IndexModel extends AbstractListModel {
        final OutputIndexList data;

        public IndexModel(final OutputIndexList list) {
            super();
            data = list;
        }

        @Override
        public int getSize() {
            if (selectionMode == ESelectionMode.SINGLE_SELECTION) {
                return data.size();
            } else {
                return data.size() + 1;
            }
        }

        @Override
        public Object getElementAt(final int index) {
            if (selectionMode == ESelectionMode.SINGLE_SELECTION) {
                return data.get(index);
            } else {
                if (index == 0) {
                    return CheckBoxList.ALL_ENTRY;
                } else {
                    return data.get(index - 1);
                }
            }
        }
    }

    /**
     * Keeps one CheckBoxList per index name in a TreeMap, so the lists are laid out in name order.
     */
    public class IndexPanel extends AbstractPanel implements ListSelectionListener {
        final Map<String, CheckBoxList> lists;
        /**
         * The divider is positioned only the first time the panel is shown; after that, the
         * position the user chooses is kept.
         */
        private boolean isDividerSet;

        public IndexPanel() {
            super();
            lists = new TreeMap<>();
        }

        /**
         * Swaps the layout instead of toggling visibility. Showing moves treeScrollPane into
         * splitPane and puts splitPane at the center; hiding puts treeScrollPane back. Each check
         * of getParent makes a repeated call do nothing.
         */
        public void setVisible(final boolean visible) {
            final JPanel outerView = (JPanel) ResultPanel.this.getView();
            if (visible) {
                if (splitPane.getParent() == null) {
                    splitPane.setLeftComponent(treeScrollPane);
                    outerView.add(splitPane, BorderLayout.CENTER);
                    outerView.revalidate();
                    outerView.repaint();
                    if (!isDividerSet) {
                        isDividerSet = true;

                        // Calculates how much we can allot to the Index
                        // Panel. The
                        // panel will be set no larger than the preferred size
                        // of the
                        // index panel or half of the outer view.
                        final int total = outerView.getHeight() - splitPane.getDividerSize() - 1;
                        int maxSize = 0;
                        for (final CheckBoxList list : lists.values()) {
                            final int height = list.getPreferredSize().height;
                            if (height > maxSize) {
                                maxSize = height;
                            }
                        }
                        // Example: with an outer height of 600 and a divider of 5, total is 594; a
                        // tallest list of 200 gives min(200, 297) = 200, so the divider goes to
                        // 394.
                        splitPane.setDividerLocation(total - Math.min(maxSize, (total / 2           )));
                    }
                }
            } else {
                if (splitPane.getParent() != null) {
                    outerView.remove(splitPane);
                    // Adding treeScrollPane here takes it out of splitPane and restores the plain
                    // tree view.
                    outerView.add(treeScrollPane, BorderLayout.CENTER);
                    outerView.revalidate();
                    outerView.repaint();
                }
            }
        }

        /**
         * Maps each index name to its checked values, or to ALL_INDICES_SELECTED when "all
         * entries" is ticked in multiple mode. A list with nothing checked maps to an empty list,
         * which makes findSelectedOutputReferences return nothing. The values are cast to String.
         */
        public Map<String, List<String>> getSelectedIndices() {
            final Map<String, List<String>> indices = new HashMap<>();
            for (final String name : lists.keySet()) {
                final CheckBoxList list = lists.get(name);
                if ((selectionMode == ESelectionMode.MULTIPLE_SELECTION)
                        && list.getCheckBoxListSelectionModel().isSelectedIndex(0)) {
                    indices.put(name, ALL_INDICES_SELECTED);
                } else {
                    final List<String> selected = new ArrayList<>();
                    for (final Object o : list.getCheckBoxListSelectedValues()) {
                        selected.add((String) o);
                    }
                    indices.put(name, selected);
                }
            }
            return indices;
        }

        @Override
        protected JComponent createView() {
            // GridLayout with no arguments uses one row, so the lists' scroll panes sit side by
            // side in equal columns.
            return new JPanel(new GridLayout());
        }

        /**
         * Merges the index names of all given outputs, keeping the first OutputIndexList seen for
         * each name. Lists whose name is still in use keep their current checks. New lists get a
         * default check: row 0 in single mode, and row 1, the first real value, in multiple mode.
         * The view is then rebuilt and the results are stored.
         */
        public void setSelectedOutputs(final List<OutputInfo> infos) {
            final Map<String, OutputIndexList> indexLists = new HashMap<>();
            for (final OutputInfo info : infos) {
                for (final OutputIndexList list : info.getAllIndexNames()) {
                    final String name = list.getName();
                    if (!indexLists.containsKey(name)) {
                        indexLists.put(name, list);
                    }
                }
            }

            // Remove list of unknown names
            for (final Iterator<String> i = lists.keySet().iterator(); i.hasNext();) {
                final String name = i.next();
                if (!indexLists.containsKey(name)) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // looping over the TreeMap's key set.
                    i.remove();
                }
            }

            // Add missing lists
            for (final String name : indexLists.keySet()) {
                if (!lists.containsKey(name)) {
                    final CheckBoxList list = new CheckBoxList(new IndexModel(indexLists.get(name)));
                    if (selectionMode == ESelectionMode.SINGLE_SELECTION) {
                        if (list.getModel().getSize() > 0) {
                            // The default check is set before this panel is added as a listener,
                            // so it fires no event; the references are stored at the end of the
                            // method anyway.
                            list.setCheckBoxListSelectedIndex(0);
                        }
                        list.getCheckBoxListSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    } else {
                        if (list.getModel().getSize() > 1) {
                            // The 0 index will select "All entries".
                            list.setCheckBoxListSelectedIndex(1);
                        }
                        list.getCheckBoxListSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                    }
                    list.getCheckBoxListSelectionModel().addListSelectionListener(this);
                    lists.put(name, list);
                }
            }
            final JComponent view = getView();
            view.removeAll();
            for (final String name : lists.keySet()) {
                view.add(new JScrollPane(lists.get(name)));
            }
            view.revalidate();
            view.repaint();
            // Hidden when hideIndexPanel is set or when the selected outputs have no indices.
            setVisible(!hideIndexPanel && lists.size() > 0);
            storeSelectedContexts();
            storeSelectedOutputReferences();
        }

        @Override
        public void valueChanged(final ListSelectionEvent e) {
            // Events fired while the user is still adjusting the checks are skipped, so references
            // are recomputed once the change ends.
            if (!e.getValueIsAdjusting()) {
                storeSelectedOutputReferences();
            }
        }
    }

    /**
     * Toggle the display of dependencies in the archive browser.
     */
    private class ToggleShowDependenciesAction extends BooleanPreferenceAction {
        /**
         * Bound to the "results.show-dependencies" preference key.
         */
        public ToggleShowDependenciesAction() {
            super("results.show-dependencies", "ToggleShowDependenciesAction");
        }

        @Override
        public void actionPerformed(final ActionEvent ae) {
            super.actionPerformed(ae);

            // getRowCount counts only visible rows, so only nodes under expanded parents are
            // marked as changed and redrawn.
            final int n = tree.getRowCount();
            for (int r = 0; r < n; r++) {
                final TreeNode node = (TreeNode) tree.getPathForRow(r).getLastPathComponent();
                ResultTreeModel.getInstance().nodeChanged(node);
            }
        }
    }

    /**
     * Standalone launch: it initializes the application, opens a project file from the user's
     * documents folder, loads it into the shared tree model and shows the panel.
     */
    public static void main(final String[] args) throws Exception {
        Initializer.init();
        final EcolegoProject project = (EcolegoProject) Workspace.getWorkspace()
                .openProject(new File(IOUtil.getMyDocuments(), "PREDO_Forsmark.eas"));
        final ResultPanel view = new ResultPanel();
        ResultTreeModel.getInstance().notifyProjectChanged(null, project);
        se.belbezo.ecolego.util.GUIUtil.showPanel(view.getView());
    }
}
