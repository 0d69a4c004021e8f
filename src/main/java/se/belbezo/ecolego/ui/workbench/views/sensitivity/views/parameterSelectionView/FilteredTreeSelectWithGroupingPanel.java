/*
 * Lets the user pick model inventory references into a right-hand tree and bundle the picked items
 * into named groups held in one GroupModel. The right tree's renderer, the popup menu and the
 * group, ungroup, auto-group and auto-select actions all read and change that single group model
 * through the current right-side selection. After a change, notifyGroupsChanged re-fires the
 * selected tree paths so the renderer redraws their group suffixes, and validateActions re-derives
 * which actions are enabled. The selection listeners are attached in init, while createButtonPanel
 * must run createActions before anything looks the actions up by name.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.parameterSelectionView;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.lf5.viewer.categoryexplorer.TreeModelAdapter;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.GroupModel;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.FilteredTreeSelectPanel;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.component.tree.IconTreeCellRenderer;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.StringUtil;

/**
 * A filter + tree panel with the ability to group and ungroup elements from the
 * right panel
 */
public class FilteredTreeSelectWithGroupingPanel extends FilteredTreeSelectPanel {

    /**
     * Answers a tree model change by firing a "rootVisible" property change whose old value is the
     * inverse of the current one, so the tree's property listeners see a change and re-lay out its
     * rows even though the flag itself stays the same.
     */
    public class TreeModelHandler extends TreeModelAdapter {

        @Override
        public void treeNodesChanged(TreeModelEvent e) {

            JTree t = findRightTree();
            t.firePropertyChange("rootVisible", !t.isRootVisible(),
                    t.isRootVisible());
        }

    }

    /**
     * Draws right-tree rows with their group membership appended, reading the same GroupModel
     * instance the actions change, so a repaint is enough to show new groupings.
     */
    private class OutputTreeCellRenderer extends IconTreeCellRenderer {
        private final GroupModel<InventoryReference> groupModel;

        public OutputTreeCellRenderer(
                GroupModel<InventoryReference> groupModel) {
            this.groupModel = groupModel;
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean selected, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {

            // The superclass call sets up icon, selection colours and default text; this method
            // then only replaces the text and the foreground.
            super.getTreeCellRendererComponent(tree, value, selected, expanded,
                    leaf, row, hasFocus);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            Object nodeValue = node.getUserObject();
            String grpText = "";
            Color color = Color.BLACK;
            String objectText = nodeValue != null ? nodeValue.toString() : "";

            String nodeText = objectText;
            // Nodes without an InventoryReference payload are folder rows; they get a summary of
            // the groups of their leaves rather than a group list of their own.
            if (nodeValue == null || StringUtil.isEmpty(nodeValue.toString())
                    || !(nodeValue instanceof InventoryReference)) {

                // out of model
                int hasGroupCount = 0, nChilds = 0;
                // Only the first group of each leaf is collected, so the set tells whether all
                // grouped leaves share one leading group.
                Set<String> groupNames = new HashSet<String>();

                // find how many leaf children has _all_ the same group
                for (int k = 0; k < node.getChildCount(); k++) {

                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) node
                            .getChildAt(k);

                    // The scan reaches only two levels, direct children and grandchildren, and
                    // counts only InventoryReference payloads in nChilds.
                    if (child.getChildCount() > 0) {

                        for (int k2 = 0; k2 < child.getChildCount(); k2++) {
                            DefaultMutableTreeNode child2 = (DefaultMutableTreeNode) child
                                    .getChildAt(k2);
                            Object uk2 = child2.getUserObject();
                            if (uk2 instanceof InventoryReference) {
                                String[] groupsk = groupModel
                                        .getGroups((InventoryReference) uk2);
                                if (groupsk.length > 0) {
                                    hasGroupCount++;
                                    groupNames.add(groupsk[0]);
                                }
                                nChilds++;
                            }
                        }
                    } else {

                        // Is leaf node at top level
                        Object uk = child.getUserObject();
                        if (uk instanceof InventoryReference) {
                            String[] groupsk = groupModel
                                    .getGroups((InventoryReference) uk);
                            if (groupsk.length > 0) {
                                hasGroupCount++;
                                groupNames.add(groupsk[0]);
                            }
                            nChilds++;
                        }

                    }
                }

                // Get common group for all children
                if (hasGroupCount == nChilds && groupNames.size() == 1) {

                    // All counted leaves are grouped and share one first group name, e.g. three
                    // leaves whose first group is "A" render as "folder (A)".
                    grpText = " (" + groupNames.iterator().next()
                            + ")";
                } else if (hasGroupCount > 0 && hasGroupCount <= nChilds) {

                    // Every grouped leaf is also counted in nChilds, so this branch covers any
                    // folder with at least one grouped leaf that does not meet the case above,
                    // such as a mix of grouped and ungrouped leaves or two different group names.
                    grpText = "{...}";

                }

            } else {

                // Model element
                if (groupModel != null) {

                    InventoryReference ir = (InventoryReference) nodeValue;
                    // Only fully indexed references, whose index count equals the inventory's
                    // dimension, show groups; partly indexed references keep their plain text.
                    if (ir.getIndices().length == ir.getInventory()
                            .getDimension()) {

                        // Append group to tree
                        String[] groups = groupModel.getGroups(ir);
                        int ngroups = groups.length;
                        if (ngroups > 0) {
                            // Builds " {g1, g2}" from the group list, e.g. groups ["A", "B"] give
                            // " {A, B}"; an empty list adds nothing.
                            grpText += " {";
                        }
                        for (int k = 0; k < ngroups; k++) {

                            grpText += groups[k];
                            if (k < ngroups - 1) {
                                grpText += ", ";
                            } else {
                                grpText += "}";
                            }
                        }

                    }
                }

            }

            // A null payload renders as empty text, even though the folder branch above may have
            // computed a group summary.
            nodeText = nodeValue != null ? nodeText + grpText : "";

            setText(nodeText);
            setForeground(color);

            return this;
        }
    }

    /**
     * Keys under which the actions are stored both in this panel's action map and in the global
     * ActionRepository.
     */
    public static final String ACTION_GROUP = "group";
    public static final String ACTION_UNGROUP = "ungroup";
    public static final String ACTION_GROUP_AUTO = "group-auto";
    public static final String ACTION_SELECT_REQUIRED = "select-required";

    public class RightTreePopupFactory implements IPopupMenuFactory {

        /**
         * Offers ungroup when any selected reference is already grouped, and otherwise the
         * auto-group and manual group actions, so the two choices never appear together.
         */
        @Override
        public JPopupMenu createMenu(Object o) {

            JPopupMenu menu = ComponentFactory.createPopupMenu();
            Object[] sel = getRightSelectedObjects();
            boolean someHasGroup = hasSomeGroups(sel);
            if (someHasGroup) {

                menu.add(FilteredTreeSelectWithGroupingPanel.this.getActionMap()
                        .get(ACTION_UNGROUP));

            } else {

                menu.add(FilteredTreeSelectWithGroupingPanel.this.getActionMap()
                        .get(ACTION_GROUP_AUTO));
                menu.add(FilteredTreeSelectWithGroupingPanel.this.getActionMap()
                        .get(ACTION_GROUP));
            }
            return menu;
        }

    }

    public class LeftTreePopupFactory implements IPopupMenuFactory {

        @Override
        public JPopupMenu createMenu(Object o) {

            return null;
        }

    }

    /**
     * Listens on the right tree; it refreshes the action states on every click so the popup and
     * its labels match the current selection.
     */
    public class RightClickHandler extends MouseAdapter {

        private final IPopupMenuFactory factory;
        private final JComponent component;

        public RightClickHandler(JComponent component) {

            // The component passed in, not necessarily the tree itself, is where the popup is
            // anchored.
            this.component = component;
            this.factory = new RightTreePopupFactory();
        }

        @Override
        public void mouseClicked(MouseEvent e) {

            // Recompute state
            validateActions();

            if (SwingUtilities.isRightMouseButton(e)) {

                // The argument to createMenu is not used by the right-tree factory, which reads
                // the selection itself.
                JPopupMenu menu = factory.createMenu(getRightController()
                        .getSelectedObjects());
                GUIUtil.showMenu(component, menu, e);
            }
        }
    }

    /**
     * The single group store shared with the renderer; it is final and only filled through copy so
     * the renderer's reference stays valid.
     */
    private final GroupModel<InventoryReference> groups = new GroupModel<InventoryReference>();
    /**
     * Created lazily by createActions; null means the actions are not yet registered.
     */
    private Action[] actions;
    /**
     * Set by createButtonPanel and rebuilt in place by addButtonComponent.
     */
    private JPanel buttonPanel;

    public FilteredTreeSelectWithGroupingPanel(ITypeFilter filter) {
        super(filter);

        init();

    }

    public FilteredTreeSelectWithGroupingPanel() {
        super();

        init();

    }

    /**
     * Runs after the superclass constructor, so the right component and its tree must already
     * exist.
     */
    private void init() {

        setQuoteFilter(true);
        // Attaches right-click handling to every tree found inside the right component.
        setMouseHandler(getRightComponent());

        JTree t = findRightTree();
        t.setCellRenderer(new OutputTreeCellRenderer(groups));

    }

    /**
     * Depth-first search for a tree, returning the component itself when it is a tree; the search
     * descends into the first child that is a JComponent and returns whatever that branch yields,
     * or null.
     */
    private JTree findTree(JComponent comp) {

        if (comp instanceof JTree) {
            return (JTree) comp;
        }
        for (Component c : comp.getComponents()) {
            if (c instanceof JTree) {
                return (JTree) c;
            } else if (c instanceof JComponent) {
                return findTree((JComponent) c);
            }
        }
        return null;
    }

    private JTree findRightTree() {

        return findTree(getRightComponent());
    }

    /**
     * Copies the given groupings into the existing store rather than swapping the reference, so
     * the renderer, which holds the original instance, sees them.
     */
    public void setGroupModel(GroupModel<InventoryReference> groupModel) {
        this.groups.copy(groupModel);
    }

    /**
     * Walks the component hierarchy; each tree found directly under the outer component gets a
     * handler that anchors its popup on that outer component.
     */
    private void setMouseHandler(JComponent rightComponent) {

        if (rightComponent instanceof JTree) {

            ((JTree) rightComponent).addMouseListener(new RightClickHandler(
                    rightComponent));

        } else {

            for (Component c : rightComponent.getComponents()) {

                if (c instanceof JTree) {

                    ((JTree) c).addMouseListener(new RightClickHandler(
                            rightComponent));
                } else if (c instanceof JComponent) {
                    setMouseHandler((JComponent) c);
                }

            }
        }
    }

    /**
     * createActions must run first because the buttons below look up the group and auto-select
     * actions by name in the action map.
     */
    protected JPanel createButtonPanel() {

        createActions();

        // One column; the leading "0dlu:grow" row takes the spare height and pushes the buttons to
        // the bottom, and odd rows are 1dlu gaps. Buttons sit on rows 4 to 12, then a 4dlu gap and
        // the empty row 14 separate the move buttons from the group buttons on rows 16 and 18.
        PanelBuilder builder = new BelbezoPanelBuilder(
                new FormLayout(
                        "pref",
                        "0dlu:grow,pref,1dlu,pref,1dlu,pref,1dlu,pref,1dlu,pref,1dlu,pref,4dlu,pref,1dlu,pref,1dlu,pref,1dlu,pref"));
        CellConstraints cc = new CellConstraints();

        // The select-required action's button shows the short auto label instead of the action's
        // own name.
        AbstractButton reqButton = ComponentFactory
                .createButton(getActionMap().get(ACTION_SELECT_REQUIRED));
        reqButton.setText(EcolegoLabels.AUTO);
        builder.add(reqButton, cc.xy(1, 4));

        builder.add(ComponentFactory.createButton(getActionMap().get(
                "move-all-right")), cc.xy(1, 6));
        builder.add(ComponentFactory.createButton(getActionMap().get(
                "move-right")), cc.xy(1, 8));
        builder.add(ComponentFactory.createButton(
                getActionMap().get("move-left")), cc.xy(1, 10));
        builder.add(ComponentFactory.createButton(getActionMap().get(
                "move-all-left")), cc.xy(1, 12));

        builder.add(
                ComponentFactory.createButton(getActionMap().get(ACTION_GROUP)),
                cc.xy(1, 16));
        builder.add(
                ComponentFactory.createButton(getActionMap()
                        .get(ACTION_UNGROUP)), cc.xy(1, 18));

        buttonPanel = builder.getPanel();

        return buttonPanel;
    }

    /**
     * Requires createButtonPanel to have run; the builder installs a new one-column layout on the
     * same panel and lays out all existing components plus the new one from the top, dropping the
     * original row positions and the grow row.
     */
    public void addButtonComponent(Component c) {

        List<Component> components = new ArrayList<Component>();
        components.addAll(Arrays.asList(buttonPanel.getComponents()));
        components.add(c);

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "pref", ""), buttonPanel);
        Iterator<Component> i = components.iterator();
        CellConstraints cc = new CellConstraints();

        // Holds the row index despite its name; each component takes one row and a 3dlu gap row
        // follows all but the last, e.g. three components use rows 1, 3 and 5.
        int col = 0;
        while (i.hasNext()) {
            Component comp = i.next();
            String cons = "pref";
            // Text fields get a growable row so they can take spare height; other components keep
            // their preferred height.
            if (comp instanceof JTextField) {
                cons = "4dlu:grow";
            }
            builder.appendRow(cons);
            col++;
            builder.add(comp, cc.xy(1, col, "f,c"));
            if (i.hasNext()) {
                builder.appendRow("3dlu");
                col++;
            }

        }

        // The panel is invalidated and the split pane revalidated so the new layout is applied.
        buttonPanel.invalidate();
        splitPane.revalidate();
    }

    /**
     * Idempotent: the first call registers each action globally and in this panel's action map,
     * and later calls return the cached array.
     */
    public Action[] createActions() {

        if (actions == null) {
            ActionRepository.registerAction(ACTION_GROUP,
                    new GroupAction());
            getActionMap().put(ACTION_GROUP,
                    ActionRepository.get(ACTION_GROUP));

            ActionRepository.registerAction(ACTION_UNGROUP,
                    new UngroupAction());
            getActionMap().put(ACTION_UNGROUP,
                    ActionRepository.get(ACTION_UNGROUP));

            ActionRepository.registerAction(ACTION_GROUP_AUTO,
                    new GroupAutoAction());
            getActionMap().put(ACTION_GROUP_AUTO,
                    ActionRepository.get(ACTION_GROUP_AUTO));

            ActionRepository.registerAction(ACTION_SELECT_REQUIRED,
                    new MoveAutoAction());
            getActionMap().put(ACTION_SELECT_REQUIRED,
                    ActionRepository.get(ACTION_SELECT_REQUIRED));

            // The returned array holds the three grouping actions only; the auto-select action is
            // reachable through its key.
            actions = new Action[] {
                    ActionRepository.get(ACTION_GROUP),
                    ActionRepository.get(ACTION_UNGROUP),
                    ActionRepository.get(ACTION_GROUP_AUTO) };
        }

        return actions;
    }

    /**
     * Selection-based states are computed before the data-based ones, so the auto-select action
     * ends up enabled by whether either side holds any objects.
     */
    public void validateActions() {

        validateSelectionActions();
        validateModelDataActions();
    }

    @Override
    public void validateModelDataActions() {
        super.validateModelDataActions();

        boolean hasLeft = this.getLeftObjects().length > 0;
        boolean hasRight = this.getRightObjects().length > 0;

        // Enabled when either list holds any object, selected or not.
        ActionRepository.get(ACTION_SELECT_REQUIRED).setEnabled(
                hasLeft | hasRight);

    }

    @Override
    public void validateSelectionActions() {
        // Both the instance in this panel's action map and the one held in the repository under
        // the same key are refreshed, since the two lookups need not give the same object. The
        // casts require createActions to have run.
        super.validateSelectionActions();

        ((GroupAction) getActionMap().get(ACTION_GROUP)).validate();
        ((GroupAction) ActionRepository.get(ACTION_GROUP)).validate();
        ((UngroupAction) getActionMap().get(ACTION_UNGROUP)).validate();
        ((UngroupAction) ActionRepository.get(ACTION_UNGROUP)).validate();
        ((GroupAutoAction) getActionMap().get(ACTION_GROUP_AUTO)).validate();
        ((GroupAutoAction) ActionRepository.get(ACTION_GROUP_AUTO)).validate();
    }

    /**
     * Empties the right side and then refills it with only the parameters the enabled outputs of
     * the selected project depend on.
     */
    public class MoveAutoAction extends AbstractAction {

        public MoveAutoAction() {

            ActionRepository.decorate(this, "MoveAutoAction");
            setEnabled(false);
            validate();

        }

        /**
         * Enabled by a selection on either side; validateModelDataActions later resets it by
         * whether either side has any objects.
         */
        public void validate() {

            setEnabled(getRightSelectedObjects().length > 0
                    || getLeftSelectedObjects().length > 0);
        }

        @Override
        public void actionPerformed(ActionEvent arg0) {
            // Move everything to the left side...
            moveAllLeft();

            // Then move the required ones to the right...
            Object[] requiredAll = getRequiredObjects();
            // Filter left side
            ArrayList<Object> requiredLeft = new ArrayList<Object>();

            // Only required objects present on the left after the move are added, so required
            // parameters not listed on the left are skipped.
            Object[] leftObjects = getLeftObjects();
            for (Object r : leftObjects) {
                if (ArrayUtil.contains(requiredAll, r)) {
                    requiredLeft.add(r);
                }
            }
            getRightController().addObjects(requiredLeft.toArray());
        }

        private Object[] getRequiredObjects() {

            EcolegoProject p = EcolegoWorkbench.getSelectionManager()
                    .getSelectedProject();
            // Walks dependencies with an empty scenario index.
            DataObjectFinder.DependencyWalker walker = p.getDataModel().getFinder().new DependencyWalker(
                    ScenarioIndexWrapper.EMPTY);

            List<EntryDataObject<?>> outputs = p.getDataModel()
                    .getSimulationSettings().getEnabledOutputs();

            // A set so parameters needed by several outputs are added once.
            Set<InventoryReference> requiredParameters = new HashSet<InventoryReference>();
            for (EntryDataObject<?> out : outputs) {

                requiredParameters.addAll(walker.findParametersFor(out));
            }

            return requiredParameters.toArray(new InventoryReference[0]);
        }

    }

    /**
     * Groups the selection at once under the proposed name, without asking the user.
     */
    public class GroupAutoAction extends GroupAction {

        /**
         * The superclass constructor already calls the overriding validate; the name set last
         * resets the label to the plain auto-group text until the next validate.
         */
        public GroupAutoAction() {

            super();
            validate();

            this.putValue(Action.NAME, EcolegoMessages
                    .getString("FilteredTreeSelectWithGroupingPanel.AutoGroupButton"));

        }

        @Override
        public void validate() {

            Object[] sel = getRightSelectedObjects();
            boolean someHasGroup = hasSomeGroups(sel);

            // Enabled only when none of the selected references is grouped; this must come before
            // updateActionName, which reads isEnabled.
            setEnabled(!someHasGroup);

            someHasGroup = hasSomeGroups(sel);

            if (groups != null && !someHasGroup) {

                updateActionName();
            } else {

                // Some of the selected elements are already grouped
                this.putValue(Action.NAME, EcolegoMessages
                        .getString("FilteredTreeSelectWithGroupingPanel.AutoGroupButton"));
            }

        }

        /**
         * When enabled and the proposed name is not blank, the label becomes the "auto group as"
         * message filled with that name, e.g. "...A1[x]..."; otherwise the current label is kept.
         */
        public void updateActionName() {

            String actionName = (String) getValue(Action.NAME);

            if (isEnabled()) {

                String propActionName = actionName;

                // Selection has no group...

                String propName = getGroupName();
                if (!propName.trim().isEmpty()) {
                    propActionName = String.format(
                            EcolegoMessages
                                    .getString("FilteredTreeSelectWithGroupingPanel.AutoGroupAsButton"),
                            propName);

                    this.putValue(Action.NAME, propActionName);
                }

            } else {

                this.putValue(Action.NAME, actionName);
            }
        }

        /**
         * Replaces the dialog of the base action with the computed proposal.
         */
        @Override
        protected String getGroupName() {
            return getProposedGroupName();
        }
    }

    public class UngroupAction extends AbstractAction {

        public UngroupAction() {

            this.putValue(Action.NAME, EcolegoMessages
                    .getString("FilteredTreeSelectWithGroupingPanel.UngroupButton"));

            validate();

        }

        /**
         * Enabled when the selection is non-empty and at least one selected reference is grouped.
         */
        public void validate() {

            Object[] sel = getRightSelectedObjects();
            boolean someHasGroup = hasSomeGroups(sel);

            UngroupAction.this.setEnabled(sel != null && sel.length > 0
                    && someHasGroup);

        }

        /**
         * Removes each selected reference from the group store, then redraws the selected rows and
         * re-derives action states.
         */
        @Override
        public void actionPerformed(ActionEvent e) {

            Object[] sel = getRightSelectedObjects();
            for (Object o : sel) {
                if (o instanceof InventoryReference) {
                    groups.removeElement((InventoryReference) o);
                }
            }
            notifyGroupsChanged();
            validateActions();

        }
    }

    public class GroupAction extends AbstractAction {

        public GroupAction() {

            this.putValue(Action.NAME, EcolegoMessages
                    .getString("FilteredTreeSelectWithGroupingPanel.GroupAsButton"));

            validate();
        }

        /**
         * Enabled for a non-empty selection in which no reference is grouped yet.
         */
        public void validate() {

            Object[] sel = getRightSelectedObjects();
            boolean someHasGroup = hasSomeGroups(sel);
            setEnabled(groups != null && sel != null && sel.length > 0
                    && !someHasGroup);

        }

        @Override
        public void actionPerformed(ActionEvent e) {

            String groupName = "";

            groupName = getGroupName();

            // A null name, as when the dialog is cancelled, or a blank one leaves the groups
            // unchanged.
            if (groupName != null && !groupName.trim().isEmpty()) {

                // Do group
                performGrouping(groupName);
                validateActions();
            }

        }

        /**
         * Asks for a name pre-filled with the proposal; if the answer is taken, a counter starting
         * at 1 is appended, e.g. with "Grp" and "Grp1" taken the result is "Grp2".
         */
        protected String getGroupName() {

            String defName = JOptionPane.showInputDialog(
                    FilteredTreeSelectWithGroupingPanel.this,
                    EcolegoMessages
                            .getString("FilteredTreeSelectWithGroupingPanel.GroupNameDialogMessage"),
                    getProposedGroupName());

            // Prevent groups from having same name
            int c = 1;
            String groupName = defName;
            while (groups.getGroups().contains(groupName)) {

                groupName = defName + (c++);
            }
            return groupName;
        }

        protected void performGrouping(String groupName) {
            Object[] sel = getRightSelectedObjects();
            boolean somehasGroup = hasSomeGroups(sel);

            for (Object o : sel) {

                if (o instanceof InventoryReference) {

                    // If any selected reference is already grouped, the whole selection is
                    // ungrouped instead of grouped; validate normally keeps the action disabled in
                    // that case.
                    if (somehasGroup) {
                        // Ungroup
                        ungroup(o);
                    } else {
                        group(o, groupName);
                    }

                }
            }
            notifyGroupsChanged();
        }

        private void group(Object o, String groupName) {

            groups.addElement(groupName, (InventoryReference) o);

        }

        private void ungroup(Object o) {

            groups.removeElement((InventoryReference) o);

        }

    }

    /**
     * Re-sets each selected node's own user object through the model; a DefaultTreeModel then
     * reports the node as changed, so the renderer recomputes its group text. Only selected rows
     * are refreshed.
     */
    public void notifyGroupsChanged() {

        // Hack to refresh the tree data

        JTree t = findRightTree();

        // With no selection there is nothing to refresh.
        TreePath[] selPaths = t.getSelectionPaths();
        if (selPaths == null) {
            return;
        }
        for (TreePath p : selPaths) {

            Object c = p.getLastPathComponent();
            if (c instanceof DefaultMutableTreeNode) {

                t.getModel().valueForPathChanged(p,
                        ((DefaultMutableTreeNode) c).getUserObject());
            }
        }
    }

    /**
     * Enables the whole panel only for a non-empty right selection in which no reference is
     * grouped.
     */
    @Override
    public void validate() {

        Object[] sel = getRightSelectedObjects();
        boolean someHasGroup = hasSomeGroups(sel);
        setEnabled(sel != null && sel.length > 0 && !someHasGroup);
    }

    /**
     * A null selection counts as ungrouped; entries that are not InventoryReference are ignored,
     * and one grouped reference is enough for true.
     */
    protected boolean hasSomeGroups(Object[] sel) {

        if (sel == null) {
            return false;
        }

        boolean someHasGroup = false;
        for (Object o : sel) {

            if (o instanceof InventoryReference && isGrouped(o)) {

                someHasGroup = true;
            }
        }
        return someHasGroup;
    }

    private boolean isGrouped(Object o) {
        return groups.hasGroup((InventoryReference) o);
    }

    /**
     * Derives a default name from what the selected references share: the inventory id, else the
     * subsystem, else the generic group label, followed by a counter and any shared first and
     * second index.
     */
    public String getProposedGroupName() {
        String groupName = "";
        Object[] sel = getRightSelectedObjects();

        String commonSubSystem = null;
        String[] commonInds = new String[] { "", "" };
        String commonid = "";

        // A null selection gets the fixed proposed-name message, without the duplicate check
        // below.
        if (sel == null) {
            return EcolegoMessages
                    .getString("FilteredTreeSelectWithGroupingPanel.ProposedGroupName");
        }

        // Each common value starts as "" for "not seen yet", takes the first reference's value and
        // turns null at the first mismatch; once null it stays null because the else branch runs
        // again.
        commonSubSystem = "";

        for (Object o : sel) {

            if (o instanceof InventoryReference) {

                InventoryReference ir = (InventoryReference) o;

                // Subsystems are compared through their string form.
                if (!ir.getInventory().getSubSystem().toString()
                        .equals(commonSubSystem)) {

                    if (commonSubSystem != null && commonSubSystem.equals("")) {
                        commonSubSystem = ir.getInventory().getSubSystem()
                                .toString();
                    } else {
                        commonSubSystem = null;
                    }
                }

                Object[] inds = ir.getIndices();

                if (!ir.getInventory().getId().equals(commonid)) {

                    if (commonid != null && commonid.equals("")) {
                        commonid = ir.getInventory().getId();
                    } else {
                        commonid = null;
                    }
                }

                // A reference with fewer indices clears that position, so only indices present on
                // every selected reference count as shared.
                if (inds.length > 0) {

                    if (!inds[0].toString().equals(commonInds[0])) {
                        if (commonInds[0] != null && commonInds[0].equals("")) {
                            commonInds[0] = inds[0].toString();
                        } else {
                            commonInds[0] = null;
                        }
                    }

                } else {
                    commonInds[0] = null;
                }

                if (inds.length > 1) {

                    if (!inds[1].toString().equals(commonInds[1])) {
                        if (commonInds[1] != null && commonInds[1].equals("")) {
                            commonInds[1] = inds[1].toString();
                        } else {
                            commonInds[1] = null;
                        }
                    }

                } else {
                    commonInds[1] = null;
                }

            }

        }

        // An empty, non-null selection leaves all three values as "", giving the name "1[][]".
        String defName = "";
        if (commonid != null) {
            defName += commonid;
        } else if (commonSubSystem != null) {
            defName += commonSubSystem;
        } else {
            defName += EcolegoLabels.GROUP;
        }

        String indsString = "";
        // A shared second index with no shared first one gives "[][y]"; both shared give "[x][y]";
        // only the first gives "[x]".
        if (commonInds[1] != null) {

            indsString += commonInds[0] != null ? "[" + commonInds[0] + "]"
                    : "[]";
            indsString += "[" + commonInds[1] + "]";

        } else {
            indsString += commonInds[0] != null ? "[" + commonInds[0] + "]"
                    : "";
        }

        // Prevent groups from having same name
        int groupNumber = 1;
        // Numbering starts at 1 and rises until the name is free, e.g. selecting A[x][y] and
        // A[x][z] gives "A1[x]", or "A2[x]" when "A1[x]" already exists.
        groupName = defName + groupNumber + indsString;
        while (groups.getGroups().contains(groupName)) {

            groupName = defName + (++groupNumber) + indsString;
        }
        return groupName;
    }
}
