/*
 * Builds a context view that shows contaminants on the left and, on the right, a food table above
 * a people table, all arranged in nested split panes. The food and people tables are backed by
 * index lists in the current project's data model, and their edits are written straight into those
 * lists. On each project change the view moves a single DietHandler listener from the old data
 * model to the new one. That handler copies additions, removals, renames and enable changes from
 * the Fishes, Invertebrates and Phytoplankton species lists into the Fish prey and Invertebrate
 * prey lists, and keeps the C_prey and p_lipid equations in step with them. updateIndexPanel
 * re-reads both tables whenever the view's indices need refreshing.
 */
package se.belbezo.forfun.ui.view.context;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.actions.HelpAction;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.HTMLText;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.player.main.PlayerDefaults;
import se.belbezo.player.ui.view.context.ContaminantsPanel;
import se.belbezo.player.ui.view.context.PlayerContextView;

public class ForFunContextView extends PlayerContextView {

    public static final String ID = "player-context";

    /**
     * Food panel; it is created in createContent and refilled from the project by
     * updateIndexPanel.
     */
    private FoodPanel foodP;
    private IndividualsPanel individualsP;
    /**
     * A single listener instance is reused across projects, so the same object can be removed from
     * the old data model and added to the new one.
     */
    private DietHandler dietHandler;

    /**
     * The only action this view offers is help, keyed to this class.
     */
    public Action[] createActions() {
        return new Action[] { new HelpAction(getClass()) };
    }

    @Override
    public void createContent() {
        // The parent builds its content first; the contaminants panel it may have set is then
        // replaced by this view's own variant. buildView reads every field set here, so they must
        // be assigned before it runs.
        super.createContent();
        contaminantsIndexP = new ForFunContaminantsPanel();
        foodP = new FoodPanel();
        individualsP = new IndividualsPanel();
        dietHandler = new DietHandler();
    }

    protected JComponent buildView() {
        // Food sits above People in one split, and that split sits to the right of Contaminants. A
        // resize weight of 0.5 on each split shares any extra space equally between the two sides.
        JSplitPane verticalP = ComponentFactory.createSplitPane(JSplitPane.VERTICAL_SPLIT,
                PlayerDefaults.createTitledPanel("Food", foodP.getView()),
                PlayerDefaults.createTitledPanel("People", individualsP.getView()));
        verticalP.setResizeWeight(0.5);
        JSplitPane horizontalP = ComponentFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                PlayerDefaults.createTitledPanel("Contaminants", contaminantsIndexP.getView()),
                verticalP);
        horizontalP.setResizeWeight(0.5);
        // The scenario panel is still placed in the titled split pane but starts out hidden.
        scenarioP.getView().setVisible(false);
        JSplitPane splitPane = GUIUtil.createTitledSplitPane(EcolegoLabels.SCENARIOS, horizontalP,
                scenarioP.getView());
        PlayerDefaults.makeTransparent(splitPane);
        return splitPane;
    }

    @Override
    public void notifyProjectChanged(EcolegoProject oldProject, EcolegoProject newProject) {
        // The parent handles its own project bookkeeping first; then the diet listener is moved to
        // the new data model.
        super.notifyProjectChanged(oldProject, newProject);
        if (oldProject != null) {
            oldProject.getDataModel().removePropertyChangeListener(dietHandler);
        }
        if (newProject != null) {
            // The current project gets the single DietHandler on its data model, so edits to organism
            // lists keep the prey lists in step.
            newProject.getDataModel().removePropertyChangeListener(dietHandler);
            // Removing the handler first means a repeat call for the same project does not
            // register it twice.
            newProject.getDataModel().addPropertyChangeListener(dietHandler);
        }
    }

    /*
     * Keeps food items in sync: "Fish prey", "Invertebrate prey". What to be in the lists depends on relation between
     * food (fish, invertebrate or phytoplankton species) and predator (Fishes, Invertebrates or n/a).
     */
    private class DietHandler implements PropertyChangeListener {

        /**
         * Dispatches on the event source. An index list means an index was added to or removed
         * from that list. An index means one of its properties changed. A subsystem with the
         * library-imported-date property means a library import, after which the prey lists are
         * rebuilt. Events from any other source, and list events from lists with other names, are
         * ignored.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() instanceof EcolegoIndexList) {
                EcolegoIndexList orgList = (EcolegoIndexList)evt.getSource();
                EcolegoIndexList fishPreyList = orgList.getParent().getByName("Fish prey");
                EcolegoIndexList invertebratePreyList = orgList.getParent().getByName("Invertebrate prey");

                // These flags only say which organism list fired the event; whether it was an add
                // or a remove is decided inside handleIndexAddedOrRemoved.
                boolean fishAdded = orgList.getName().equals("Fishes");
                boolean invertebrateAdded = orgList.getName().equals("Invertebrates");
                boolean planktonAdded = orgList.getName().equals("Phytoplankton species");

                // Fish prey takes fishes, invertebrates and phytoplankton, while Invertebrate prey
                // takes only invertebrates and phytoplankton. For that reason a Fishes change
                // touches one prey list and the other two organism lists touch both.
                if (fishAdded) {
                    handleIndexAddedOrRemoved(evt, fishPreyList);
                }
                if (invertebrateAdded || planktonAdded) {
                    handleIndexAddedOrRemoved(evt, invertebratePreyList);
                    handleIndexAddedOrRemoved(evt, fishPreyList);
                }
            }
            else if (evt.getSource() instanceof IIndex) {
                IIndex index = (IIndex)evt.getSource();
                // The changed index's parent list tells which organism list it belongs to; the
                // prey lists are then looked up as siblings of that list.
                EcolegoIndexList list = (EcolegoIndexList)index.getParent();
                boolean fishIndexChanged = list.getName().equals("Fishes");
                boolean invertebrateIndexChanged = list.getName().equals("Invertebrates");
                boolean planktonIndexChanged = list.getName().equals("Phytoplankton species");
                EcolegoIndexList fishPrey = list.getParent().getByName("Fish prey");
                EcolegoIndexList invertebratePrey = list.getParent().getByName("Invertebrate prey");

                if (fishIndexChanged) {
                    handleIndexRenamedOrDisabled(evt, index, list, fishPrey);
                }
                if (invertebrateIndexChanged || planktonIndexChanged) {
                    handleIndexRenamedOrDisabled(evt, index, list, invertebratePrey);
                    handleIndexRenamedOrDisabled(evt, index, list, fishPrey);
                }

            }
            else if (evt.getSource() instanceof ISubSystem && "library-imported-date".equals(evt.getPropertyName())) {
                ISubSystem subSystem = (ISubSystem)evt.getSource();
                DataModel dataModel = DataModel.getDataModel(subSystem);
                DataObjectFinder finder = dataModel.getFinder();
                Expression pLipid = (Expression)finder.getByName(subSystem, "p_lipid");
                // Only subsystems that have a p_lipid expression are synchronised. Validation is
                // switched off during the bulk edits and set back to its earlier value in the
                // finally block.
                if (pLipid != null) {
                    boolean wasEnabled = dataModel.isValidationEnabled();
                    try {
                        dataModel.setValidationEnabled(false);
                        EcolegoIndexList fishPreyIndexList = dataModel.getIndexListModel().getByName("Fish prey");
                        EcolegoIndexList invertebratePreyIndexList = dataModel.getIndexListModel().getByName("Invertebrate prey");
                        EcolegoIndexList fishIndexList = dataModel.getIndexListModel().getByName("Fishes");
                        EcolegoIndexList invertebrateIndexList = dataModel.getIndexListModel().getByName("Invertebrates");
                        EcolegoIndexList planktonIndexList = dataModel.getIndexListModel().getByName("Phytoplankton species");

                        // Make sure prey index lists are populated/sync'd with predators.
                        addIndices(fishPreyIndexList, fishIndexList);
                        // Each call adds only the names that are missing, so a repeated import
                        // does not create duplicate prey indices.
                        addIndices(fishPreyIndexList, invertebrateIndexList);
                        addIndices(fishPreyIndexList, planktonIndexList);
                        addIndices(invertebratePreyIndexList, invertebrateIndexList);
                        addIndices(invertebratePreyIndexList, planktonIndexList);

                        // Update expressions to work with new indices.
                        EcolegoIndexList preyList = pLipid.getIndexList(0);
                        Expression cPrey = (Expression)finder.getByName(subSystem, "C_prey");
                        for (IIndex index : preyList) {
                            String suffix = getSuffix(index);
                            cPrey.put(new ExpressionEntry(new Equation("C_" + suffix + "[" + index + "]")), index);
                            pLipid.put(new ExpressionEntry(new Equation("p_lipid_" + suffix + "[" + index + "]")), index);
                        }
                    }
                    finally {
                        dataModel.setValidationEnabled(wasEnabled);
                    }
                }
            }
        }

        /**
         * Copies each index of the second list that has no same-named index in the first list,
         * making a new DefaultIndex from it. Nothing happens if either list is null, and calling
         * it again adds nothing new.
         */
        private void addIndices(EcolegoIndexList fishPreyIndexList, EcolegoIndexList fishIndexList) {
            if ((fishPreyIndexList != null) && (fishIndexList != null)) {
                for (IIndex i : fishIndexList) {
                    if (fishPreyIndexList.getByName(i.getName()) == null) {
                        fishPreyIndexList.add(new DefaultIndex(i));
                    }
                }
            }
        }

        /**
         * With validation off, an added organism index is copied into the given prey list. Each
         * data object already indexed by that prey list and named C_prey or p_lipid then gets an
         * equation for the new prey index; other users are left as they are. A removed organism
         * index takes away the prey index with the same name. Validation is restored to its
         * earlier state afterwards, and a null prey list does nothing.
         */
        private void handleIndexAddedOrRemoved(PropertyChangeEvent evt, EcolegoIndexList invertebratePreyList) {
            if (invertebratePreyList != null) {
                DataModel dataModel = DataModel.getDataModel(invertebratePreyList);
                boolean wasEnabled = dataModel.isValidationEnabled();
                try {
                    dataModel.setValidationEnabled(false);
                    if (EventUtil.isAdded(evt)) {
                        // The users are collected from the finder before the new prey index is
                        // added to the list.
                        List<EntryDataObject<?>> users = dataModel.getFinder().getByIndexList(invertebratePreyList);
                        IIndex orgIndex = (IIndex)evt.getNewValue();
                        DefaultIndex preyIndex = new DefaultIndex(orgIndex);
                        invertebratePreyList.add(preyIndex);
                        for (EntryDataObject<?> edo : users) {
                            if (edo.getName().equals("C_prey")) {
                                ((Expression)edo).put(new ExpressionEntry(new Equation("C_" + getSuffix(preyIndex) + "[" + preyIndex + "]")),
                                        preyIndex);
                            }
                            else if (edo.getName().equals("p_lipid")) {
                                ((Expression)edo).put(new ExpressionEntry(new Equation("p_lipid_" + getSuffix(preyIndex) + "[" + preyIndex + "]")),
                                        preyIndex);
                            }
                        }
                    }
                    else if (EventUtil.isRemoved(evt)) {
                        IIndex invertebrateIndex = (IIndex)evt.getOldValue();
                        // The prey index is matched by name, so this relies on prey names
                        // mirroring organism names.
                        IIndex preyIndex = invertebratePreyList.getByName(invertebrateIndex.getName());
                        invertebratePreyList.remove(preyIndex);
                    }
                }
                finally {
                    dataModel.setValidationEnabled(wasEnabled);
                }
            }
        }

        /**
         * Maps an index to the equation suffix for its organism type. For a prey-list index the
         * organism lists are searched by name in a fixed order, and the first hit wins: Fishes,
         * then Invertebrates, then Phytoplankton species for Fish prey, and Invertebrates, then
         * Phytoplankton species for Invertebrate prey. For example, a Fish prey index found only
         * in Invertebrates gives invertebrate. An index whose parent is Phytoplankton species
         * itself, or that matches nothing, gives null.
         */
        private String getSuffix(IIndex index) {
            EcolegoIndexList parent = (EcolegoIndexList)index.getParent();
            String parentName = parent.getName();
            if ("Fishes".equals(parentName))
                return "fish";
            if ("Fish prey".equals(parentName)) {
                // Determine suffix for prey of type 'Fishes'
                EcolegoIndexList fishList = parent.getParent().getByName("Fishes");
                if (fishList.getByName(index.getName()) != null)
                    return "fish";
                // Determine suffix for prey of type 'Invertebrates'
                EcolegoIndexList invertebrateList = parent.getParent().getByName("Invertebrates");
                if (invertebrateList.getByName(index.getName()) != null)
                    return "invertebrate";
                // Determine suffix for prey of type 'Phytoplankton species'
                EcolegoIndexList planktonList = parent.getParent().getByName("Phytoplankton species");
                if (planktonList.getByName(index.getName()) != null)
                    return "phytoplankton";
            }
            if ("Invertebrates".equals(parentName))
                return "invertebrate";
            if ("Invertebrate prey".equals(parentName)) {
                // Determine suffix for prey of type 'Invertebrates'
                EcolegoIndexList invertebrateList = parent.getParent().getByName("Invertebrates");
                if (invertebrateList.getByName(index.getName()) != null)
                    return "invertebrate";
                // Determine suffix for prey of type 'Phytoplankton species'
                EcolegoIndexList planktonList = parent.getParent().getByName("Phytoplankton species");
                if (planktonList.getByName(index.getName()) != null)
                    return "phytoplankton";
            }
            return null;
        }
    }

    /**
     * Applies an organism index change to its same-named prey index. An implicitlyEnabled change
     * copies the organism's implicit enabled state onto the prey index. A name change finds the
     * prey by the event's old name and gives it the new name, and a vetoed rename is only logged.
     * Any other property changes nothing. Validation is turned off for the edit and restored to
     * its previous value afterwards.
     */
    private void handleIndexRenamedOrDisabled(PropertyChangeEvent evt, IIndex orgIndex, EcolegoIndexList orgList, EcolegoIndexList preyList) {
        if (preyList != null) {
            DataModel dataModel = DataModel.getDataModel(orgList);
            boolean wasEnabled = dataModel.isValidationEnabled();
            try {
                dataModel.setValidationEnabled(false);
                if ("implicitlyEnabled".equals(evt.getPropertyName())) {
                    IIndex preyIndex = preyList.getByName(orgIndex.getName());
                    preyIndex.setEnabled(orgIndex.isImplicitlyEnabled());
                }
                else if ("name".equals(evt.getPropertyName())) {
                    // The prey index still has the old name at this point, so it is looked up by
                    // the event's old value rather than by the organism's current name.
                    IIndex preyIndex = preyList.getByName((String)evt.getOldValue());
                    try {
                        preyIndex.setName((String)evt.getNewValue());
                    }
                    catch (PropertyVetoException e) {
                        Resources.log("Prey name", e);
                    }
                }
            }
            finally {
                dataModel.setValidationEnabled(wasEnabled);
            }
        }
    }

    @Override
    protected JComponent buildMaterialPanel() {
        return null;
    }

    protected void updateInfoPanel(EcolegoProject newProject) {
    }

    /**
     * Both tables are re-read from the new project. A null project empties them, because each
     * readValues handles null.
     */
    @Override
    protected void updateIndexPanel(EcolegoProject newProject) {
        foodP.readValues(newProject);
        individualsP.readValues(newProject);
    }

    /**
     * The action starts disabled and is switched on by ForFunContaminantsPanel.validateActions.
     * The dialog is created on first use and reused after that.
     */
    private static class AddContaminantAction extends AbstractAction {

        AddContaminantDialog dialog;

        public AddContaminantAction() {
            ActionRepository.decorate(this, "AddAction");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            DataModel model = EcolegoWorkbench.getSelectionManager().getSelectedProject().getDataModel();
            if (model != null) {
                if (dialog == null) {
                    dialog = new AddContaminantDialog();
                }
                // The new material gets its parent before the dialog is shown. It is added to the
                // material model only if the dialog is not cancelled.
                IMaterial material = model.getFactory().createMaterial("Contaminant");
                material.setParent(model.getMaterialModel());
                dialog.showDialog(model, material);
                if (!dialog.isCancelled() && material != null) {
                    boolean organic = dialog.isOrganic();
                    try {
                        model.getMaterialModel().add(material);
                        // action causes index to be added.
                        EcolegoIndexListModel iModel = model.getIndexListModel();
                        IIndex mIndex = iModel.getAllMaterialIndexList().getByName(material.getName());
                        // The dialog's organic choice decides which subset gets a clone of the
                        // material's index: Organic or Metal. Any failure here is reported in an
                        // exception dialog rather than thrown.
                        EcolegoIndexList sub = organic ? iModel.getByName("Organic") : iModel.getByName("Metal");
                        sub.add(DataObjectFactory.clone(mIndex));
                    }
                    catch (Exception ex) {
                        Dialogs.exception("Error adding new contaminant", ex);
                    }
                }
            }
        }
    }

    public class RemoveContaminantAction extends AbstractAction {

        public RemoveContaminantAction() {
            ActionRepository.decorate(this, "RemoveAction");
        }

        /**
         * Only selected tree nodes whose user object is a material are removed; other nodes are
         * ignored. Nothing happens when no material is selected or the confirmation is declined.
         */
        public void actionPerformed(ActionEvent e) {
            TreePath[] selected = contaminantsIndexP.getSelectionPaths();
            List<IMaterial> toRemove = new ArrayList<IMaterial>();
            for (TreePath path : selected) {
                Object o = GUIUtil.getUserObject(path);
                if (o instanceof IMaterial) {
                    toRemove.add((IMaterial)o);
                }
            }
            if (toRemove.size() > 0) {
                String text = "Are you sure that you want to permanently remove " + StringUtil.toString(toRemove) + "?";
                if (Dialogs.confirm(getViewComponent(), text)) {
                    DataModel model = EcolegoWorkbench.getSelectionManager().getSelectedProject().getDataModel();
                    model.getMaterialModel().removeAll(toRemove);
                }
            }
        }
    }

    /**
     * The contaminants panel re-checks its add and remove actions whenever the tree selection
     * changes or new data is set.
     */
    private class ForFunContaminantsPanel extends ContaminantsPanel {

        protected void createComponents() {
            super.createComponents();
            // The select panel's right component is treated as a tree; its selection drives
            // whether remove is enabled.
            JTree right = (JTree)getSelectPanel().getRightComponent();
            right.addTreeSelectionListener((evt) -> {
                validateActions();
            });
        };

        public void setData(List<? extends IDataObject> list) {
            super.setData(list);
            validateActions();
        }

        protected void createActions() {
            getActionMap().put("add-contaminant", new AddContaminantAction());
            getActionMap().put("remove-contaminant", new RemoveContaminantAction());
        }

        protected JToolBar createToolBar() {
            JToolBar toolBar = ComponentFactory.createToolBar();
            toolBar.add(ComponentFactory.createButton(getActionMap().get("add-contaminant")));
            toolBar.add(ComponentFactory.createButton(getActionMap().get("remove-contaminant")));
            return toolBar;
        }

        protected int getToolBarLocation() {
            return SwingConstants.EAST;
        }

        public void validateActions() {
            // Add needs a project whose material model is not empty. Remove needs a project and a
            // non-empty selection of tree paths.
            getActionMap().get("add-contaminant").setEnabled((Util.getProject() != null) && (!Util.getProject().getDataModel().getMaterialModel().isEmpty()));
            TreePath[] paths = contaminantsIndexP.getSelectionPaths();
            getActionMap().get("remove-contaminant").setEnabled((Util.getProject() != null) && (!ArrayUtil.isEmpty(paths)));
        }
    }

    /**
     * Panel for the food table. Its toolbar holds a combo box of food types, which are the subsets
     * of the Food index list; new food items go into the type selected there.
     */
    private static class FoodPanel extends AbstractPanel {

        JXTable table;
        FoodTableModel tableModel;
        JComboBox<EcolegoIndexList> foodTypeCB;

        public void readValues(EcolegoProject project) {
            tableModel.readValues(project);
            // The combo box model is rebuilt from the freshly read food types. The previous
            // selection is kept only if that list object is still among them, and the combo box is
            // disabled when no type exists.
            Object selected = foodTypeCB.getSelectedItem();
            DefaultComboBoxModel<EcolegoIndexList> foodTypeModel = new DefaultComboBoxModel<EcolegoIndexList>();
            List<EcolegoIndexList> lists = tableModel.getAvailableFoodTypes();
            GUIUtil.copyInto(foodTypeModel, lists);
            foodTypeCB.setModel(foodTypeModel);
            if (lists.contains(selected)) {
                foodTypeCB.setSelectedItem(selected);
            }
            foodTypeCB.setEnabled(foodTypeModel.getSize() > 0);

            validateActions();
        }

        public void validateActions() {
            getActionMap().get("add-food").setEnabled(tableModel.canAdd());
            // Remove is enabled for any non-empty row selection.
            getActionMap().get("remove-food").setEnabled(tableModel.canRemove(GUIUtil.getSelectedRows(table)));
        }

        protected void createActions() {
            getActionMap().put("add-food", new AddFoodAction());
            getActionMap().put("remove-food", new RemoveFoodAction());
        }

        protected JToolBar createToolBar() {
            JToolBar toolBar = ComponentFactory.createToolBar();
            toolBar.add(ComponentFactory.createButton(getActionMap().get("add-food")));
            toolBar.add(foodTypeCB);
            toolBar.add(ComponentFactory.createButton(getActionMap().get("remove-food")));
            toolBar.add(Box.createHorizontalGlue());
            return toolBar;
        }

        protected int getToolBarLocation() {
            return SwingConstants.EAST;
        }

        protected JComponent createView() {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(ComponentFactory.createScrollPane(table));
            return panel;
        }

        protected void createComponents() {
            tableModel = new FoodTableModel();
            table = ComponentFactory.createTable(tableModel);
            // The Type column declares IDataObject as its class, so it is edited with this
            // combo-box editor.
            table.setDefaultEditor(IDataObject.class, new FoodTypeCellEditor());
            foodTypeCB = ComponentFactory.createComboBox(new EcolegoIndexList[0]);
            // The maximum size stops the combo box from stretching across the toolbar.
            foodTypeCB.setMaximumSize(new Dimension(150, 20));
            GUIUtil.bindToActionValidator(table, this);

        }

        public class FoodTypeCellEditor extends DefaultCellEditor {

            /**
             * Field initialisers run after the super constructor call, so editorComponent already
             * holds the combo box created in the constructor below.
             */
            private final DefaultComboBoxModel model = (DefaultComboBoxModel)((JComboBox)editorComponent).getModel();

            public FoodTypeCellEditor() {
                super(ComponentFactory.createComboBox(new DefaultComboBoxModel()));
            }

            public Component getTableCellEditorComponent(JTable table, Object o, boolean isSelected, int row, int column) {
                // The choices are refilled from the table model's current food types each time
                // editing starts with a non-null value.
                if (o != null) {
                    model.removeAllElements();
                    GUIUtil.copyInto(model, ((FoodTableModel)table.getModel()).getAvailableFoodTypes());
                }
                return super.getTableCellEditorComponent(table, o, isSelected, row, column);
            }
        }

        private class AddFoodAction extends AbstractAction {

            public AddFoodAction() {
                ActionRepository.decorate(this, "AddAction");
            }

            public void actionPerformed(ActionEvent e) {
                // Adds a new food item of the type selected in the combo box; the action's enabled
                // state comes from canAdd.
                tableModel.add((EcolegoIndexList)foodTypeCB.getSelectedItem());
            }
        }

        private class RemoveFoodAction extends AbstractAction {

            public RemoveFoodAction() {
                ActionRepository.decorate(this, "RemoveAction");
                setEnabled(false);
            }

            public void actionPerformed(ActionEvent e) {
                tableModel.remove(GUIUtil.getSelectedRows(table));
            }
        }
    }

    /**
     * Table model whose rows are the indices of every subset of the Food list, grouped by subset
     * in sorted order. Enabled and name edits go to the Food index with the same name, while type
     * and description edits act on the subset index itself.
     */
    private static class FoodTableModel extends AbstractTableModel {

        private List<IIndex> indices;
        private EcolegoIndexList foodList;
        private List<EcolegoIndexList> foodSubSetLists;

        public void readValues(EcolegoProject project) {
            foodList = null;
            indices = new ArrayList<IIndex>();
            foodSubSetLists = new ArrayList<EcolegoIndexList>();
            if (project != null) {
                EcolegoIndexListModel indexListModel = project.getDataModel().getIndexListModel();
                foodList = indexListModel.getByName("Food");
                if (foodList != null) {
                    // Only subset lists whose root list is this very Food list are kept. Each
                    // subset's indices are appended to the rows in turn.
                    foodSubSetLists = (List)indexListModel.stream().filter((list) -> {
                        return list.isSubSet() && (list.getRootIndexList() == foodList);
                    }).sorted().collect(Collectors.toList());
                    foodSubSetLists.forEach((list) -> {
                        indices.addAll(list);
                    });
                }
            }
            // The event is fired even when no project or no Food list exists, so the table is
            // emptied.
            fireTableDataChanged();
        }

        public List<EcolegoIndexList> getAvailableFoodTypes() {
            return foodSubSetLists;
        }

        public boolean canRemove(int[] selectedRows) {
            if (ArrayUtil.isEmpty(selectedRows))
                return false;
            return true;
        }

        public boolean canAdd() {
            return (foodList != null) && !foodSubSetLists.isEmpty();
        }

        /**
         * A unique name based on the type's name is made against Food, and the new index goes into
         * Food before its clone goes into the chosen subset. The row is appended at the end: with
         * 3 rows, size becomes 4 and row 3 is reported inserted. Until the next readValues, the
         * row order can therefore differ from the grouping by subset.
         */
        public void add(EcolegoIndexList list) {
            String name = DataObjectFactory.createName(list.getName(), foodList);
            IIndex index = new DefaultIndex(name);
            foodList.add(index);
            IIndex subIndex = DataObjectFactory.clone(index);
            list.add(subIndex);
            indices.add(subIndex);
            int row = indices.size();
            fireTableRowsInserted(row - 1, row - 1);
        }

        /**
         * Selected rows are turned into indices before anything is removed, so removals do not
         * shift the positions still to be read. Each one is removed from Food by name and dropped
         * from the rows. The finally block always sets validation to enabled, rather than
         * restoring its earlier state.
         */
        public void remove(int[] selectedRows) {
            List<IIndex> toRemove = new ArrayList<IIndex>();
            for (int i : selectedRows) {
                toRemove.add(indices.get(i));
            }
            if (toRemove.size() > 0) {
                DataModel dataModel = DataModel.getDataModel(foodList);
                dataModel.setValidationEnabled(false);
                try {
                    for (IIndex index : toRemove) {
                        IIndex superIndex = foodList.getByName(index.getName());
                        foodList.remove(superIndex);
                        indices.remove(index);
                    }
                }
                finally {
                    dataModel.setValidationEnabled(true);
                }
            }
            fireTableDataChanged();
        }

        public int getRowCount() {
            return indices != null ? indices.size() : 0;
        }

        public int getColumnCount() {
            return 4;
        }

        /**
         * The columns are: 0 the enabled flag, 1 the name, 2 the owning subset list (the food
         * type), and 3 the description.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            IIndex index = indices.get(rowIndex);
            switch (columnIndex) {
            case 0:
                return index.isEnabled();
            case 1:
                return index.getName();
            case 2:
                return index.getParent();
            case 3:
                return index.getDescription();
            default:
                return null;
            }
        }

        public String getColumnName(int column) {
            switch (column) {
            case 0:
                return Labels.ENABLED;
            case 1:
                return Labels.NAME;
            case 2:
                return Labels.TYPE;
            case 3:
                return Labels.DESCRIPTION;
            default:
                return null;
            }
        }

        /**
         * Boolean gives a check box and IDataObject selects FoodTypeCellEditor for the type
         * column; HTMLText is used for the description.
         */
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
            case 0:
                return Boolean.class;
            case 1:
                return String.class;
            case 2:
                return IDataObject.class;
            case 3:
                return HTMLText.class;
            default:
                return null;
            }
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        /**
         * Enabled and name are set on the same-named index in Food. A type change moves the subset
         * index to the chosen list, and only when that is a different list object. The description
         * is set on the subset index itself.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            IIndex index = indices.get(rowIndex);
            IIndex parentIndex = foodList.getByName(index.getName());
            switch (columnIndex) {
            case 0:
                parentIndex.setEnabled((Boolean)aValue);
                break;
            case 1:
                try {
                    parentIndex.setName((String)aValue);
                }
                catch (PropertyVetoException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                EcolegoIndexList oldParent = (EcolegoIndexList)index.getParent();
                if (oldParent != aValue) {
                    oldParent.remove(index);
                    ((EcolegoIndexList)aValue).add(index);
                }
                break;
            case 3:
                index.setDescription((String)aValue);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Panel for the people table, which is backed by the project's Individuals index list.
     */
    private static class IndividualsPanel extends AbstractPanel {

        JXTable table;
        private IndividualsTableModel tableModel;

        public void readValues(EcolegoProject project) {
            tableModel.readValues(project);
            validateActions();
        }

        public void validateActions() {
            getActionMap().get("add-individual").setEnabled(tableModel.canAdd());
            getActionMap().get("add-individuals").setEnabled(tableModel.canAdd());
            // Remove is enabled whenever any row is selected; both add actions need the
            // Individuals list to exist.
            getActionMap().get("remove-individual").setEnabled(table.getSelectedRow() != -1);
        }

        protected void createActions() {
            getActionMap().put("add-individual", new AddIndividualAction());
            getActionMap().put("add-individuals", new AddIndividualsAction());
            getActionMap().put("remove-individual", new RemoveIndividualAction());
        }

        protected int getToolBarLocation() {
            return SwingConstants.EAST;
        }

        protected JToolBar createToolBar() {
            JToolBar toolBar = ComponentFactory.createToolBar();
            toolBar.add(ComponentFactory.createButton(getActionMap().get("add-individual")));
            toolBar.add(ComponentFactory.createButton(getActionMap().get("add-individuals")));
            toolBar.add(ComponentFactory.createButton(getActionMap().get("remove-individual")));
            return toolBar;
        }

        protected JComponent createView() {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(ComponentFactory.createScrollPane(table));
            panel.add(ComponentFactory
                    .createLabel("<HTML>Note: This panel is only relevant when modelling exposure to populations using the population intake or body population models, and is empty until you have added one of them. </HTML>"),
                    BorderLayout.SOUTH);
            return panel;
        }

        protected void createComponents() {
            tableModel = new IndividualsTableModel();
            table = ComponentFactory.createTable(tableModel);
            GUIUtil.bindToActionValidator(table, this);
        }

        private class AddIndividualAction extends AbstractAction {

            public AddIndividualAction() {
                ActionRepository.decorate(this, "AddAction");
                setEnabled(false);
            }

            public void actionPerformed(ActionEvent e) {
                tableModel.add();
            }
        }

        private class AddIndividualsAction extends AbstractAction {

            public AddIndividualsAction() {
                ActionRepository.decorate(this, "AddManyAction");
                setEnabled(false);
            }

            public void actionPerformed(ActionEvent e) {
                // The dialog suggests 10; a result of -1 is treated as no input, and nothing is
                // added.
                int i = Dialogs.showInputDialog(Workbench.getFrame(), "Please enter the number of individuals to add", Labels.ADD, 10);
                if (i != -1) {
                    tableModel.add(i);
                }
            }
        }

        private class RemoveIndividualAction extends AbstractAction {

            public RemoveIndividualAction() {
                super("Remove");
                setEnabled(false);
            }

            public void actionPerformed(ActionEvent e) {
                tableModel.remove(GUIUtil.getSelectedRows(table));
            }
        }
    }

    /**
     * Table model that reads and writes the Individuals index list directly; its row count is 0
     * when there is no project or no such list.
     */
    private static class IndividualsTableModel extends AbstractTableModel {

        EcolegoIndexList individualsList;

        public void readValues(EcolegoProject project) {
            individualsList = null;
            if (project != null) {
                individualsList = project.getDataModel().getIndexListModel().getByName("Individuals");
            }
            fireTableDataChanged();
        }

        public boolean canAdd() {
            return individualsList != null;
        }

        /**
         * Selected rows are collected as indices first, so removing them does not shift the
         * remaining positions. The finally block always sets validation to enabled.
         */
        public void remove(int[] selectedRows) {
            List<IIndex> indices = new ArrayList<IIndex>();
            for (int i : selectedRows) {
                indices.add(individualsList.get(i));
            }
            if (indices.size() > 0) {
                DataModel dataModel = DataModel.getDataModel(individualsList);
                dataModel.setValidationEnabled(false);
                try {
                    for (IIndex index : indices) {
                        individualsList.remove(index);
                    }
                }
                finally {
                    dataModel.setValidationEnabled(true);
                }
            }
            fireTableDataChanged();
        }

        /**
         * Adds one index named from the base Person, made unique against the list by createName,
         * with validation off during the add.
         */
        public void add() {
            DataModel dataModel = DataModel.getDataModel(individualsList);
            dataModel.setValidationEnabled(false);
            try {
                String name = DataObjectFactory.createName("Person", individualsList);
                IIndex index = new DefaultIndex(name);
                individualsList.add(index);
                fireTableDataChanged();
            }
            finally {
                dataModel.setValidationEnabled(true);
            }
        }

        /**
         * Adds n indices whose base names run from Person 1 to Person n, each made unique against
         * the list; for example, n = 3 gives the bases Person 1, Person 2 and Person 3. A value of
         * n of zero or less adds nothing but still refreshes the table.
         */
        public void add(int n) {
            DataModel dataModel = DataModel.getDataModel(individualsList);
            dataModel.setValidationEnabled(false);
            try {
                for (int i = 0; i < n; i++) {
                    String name = DataObjectFactory.createName("Person " + (i + 1), individualsList);
                    IIndex index = new DefaultIndex(name);
                    individualsList.add(index);
                }
                fireTableDataChanged();
            }
            finally {
                dataModel.setValidationEnabled(true);
            }
            fireTableDataChanged();
        }

        public int getRowCount() {
            return individualsList == null ? 0 : individualsList.size();
        }

        public int getColumnCount() {
            return 3;
        }

        /**
         * Column 1 shows the index's string form and column 2 shows its comment, even though that
         * column is labelled as the description.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
            case 0:
                return individualsList.get(rowIndex).isEnabled();
            case 1:
                return individualsList.get(rowIndex).toString();
            case 2:
                return individualsList.get(rowIndex).getComment();
            default:
                return null;
            }
        }

        public String getColumnName(int column) {
            switch (column) {
            case 0:
                return Labels.ENABLED;
            case 1:
                return Labels.NAME;
            case 2:
                return Labels.DESCRIPTION;
            default:
                return null;
            }
        }

        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
            case 0:
                return Boolean.class;
            case 1:
                return String.class;
            case 2:
                return HTMLText.class;
            default:
                return null;
            }
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        /**
         * Edits act on the index in the Individuals list itself. A vetoed rename is only printed,
         * and column 2 writes the comment.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            IIndex index = individualsList.get(rowIndex);
            switch (columnIndex) {
            case 0:
                index.setEnabled((Boolean)aValue);
                break;
            case 1:
                try {
                    index.setName((String)aValue);
                }
                catch (PropertyVetoException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                index.setComment((String)aValue);
                break;
            default:
                break;
            }
        }
    }
}
