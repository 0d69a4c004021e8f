package se.belbezo.ecolego.ui.workbench.views;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.datatransfer.EcolegoTransferable;
import se.belbezo.ecolego.domain.datatransfer.TransferManager;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.model.Settings;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.actions.HelpAction;
import se.belbezo.ecolego.ui.workbench.dialogs.ConvertDialog;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.DefaultComment;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.domain.common.UserFactory;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.AbstractPopupMenuFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.component.comments.EditSingleCommentDialog;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.SelectionManager;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;

@SuppressWarnings("serial")
public abstract class AbstractView extends JPanel {
	
	/**
	 * Read once per instance from preferences; it picks 24-pixel rather than 16-pixel toolbar
	 * height and the full-size rather than tiny button style, both in createToolBar and in
	 * addAction.
	 */
	private final boolean useLargeIcons = Resources.getBooleanPreference("docking.large-icons");
    
    /**
     * These strings are the ActionMap keys. installKeyboardShortcuts binds them, and the popup
     * factory and subclasses look actions up by them.
     */
    public static final String ACTION_HELP = "help";
    
    public static final String ACTION_CREATE = "create";
    
    public static final String ACTION_TOGGLE_ENABLED = "toggle-enabled";
    public static final String ACTION_TOGGLE_VISIBLE = "toggle-visible";
    public static final String ACTION_TOGGLE_EDITABLE = "toggle-editable";
    /**
     * Typed as Object rather than String; it still works as an ActionMap key, because ActionMap
     * keys are plain Objects.
     */
    public static final Object ACTION_TOGGLE_PINNED = "toggle-pinned";
    public static final String ACTION_EDIT = "edit";
    
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_SELECT_ALL = "select-all";
    public static final String ACTION_CUT = "cut";
    public static final String ACTION_COPY = "copy";
    public static final String ACTION_PASTE = "paste";
    /**
     * createActions registers none of cut, copy, paste, find, find-references, print or convert.
     * The popup factory checks find and print for null and shows them only when a subclass has put
     * them in the map.
     */
    public static final String ACTION_FIND = "find";
    public static final String ACTION_FIND_REFERENCES = "find-references";
    public static final String ACTION_MERGE = "merge";
    public static final String ACTION_EXTRACT_GENERAL_VARIABLE = "extract-general-variable";
    public static final String ACTION_ADD_TAG = "add-tag";
    public static final String ACTION_REMOVE_TAG = "remove-tag";
    public static final String ACTION_SET_CATEGORY = "set-category";
    public static final String ACTION_REMOVE_CATEGORY = "remove-category";
    public static final String ACTION_PRINT = "print";
    public static final String ACTION_CONVERT = "convert";
    public static final String ACTION_ADD_COMMENT= "add-comment";
    public static final String ACTION_REMOVE_COMMENT= "remove-comment";
    public static final String ACTION_RESOLVE_COMMENT= "resolve-comment";
    
    /**
     * Set in the constructor from createPopupMenuFactory. PopupMenuTrigger reads this field
     * directly, so it bypasses the lazy creation in the getter.
     */
    private IPopupMenuFactory popupMenuFactory;
    
    /**
     * Index 0 always holds a fixed-height dummy label. Buttons added through addAction are placed
     * after it.
     */
    private JToolBar toolBar;
    
    private String viewTitle;
    private Icon viewIcon;
    private String viewId;
    
    /**
     * Kept so that dispose can remove the same listener instance it registered. It stays null when
     * no selection manager existed at construction.
     */
    private PropertyChangeListener currentProjectHandler;

    /**
     * Only stored and returned by the protected accessors; nothing in this class reads it.
     */
    private boolean selectionChanging;

    /**
     * Overridable methods (createActions, createContent, createPopupMenuFactory) run from here,
     * before a subclass's own field initializers and constructor body have run. Overrides
     * therefore must not rely on subclass fields.
     */
    public AbstractView(String id, String title, Icon icon) {
        super();
        setViewId(id);
        setViewIcon(icon);
        setViewTitle(title);
        createToolBar();
        createContentPane();
        // The popup factory is created after the content, so createContent cannot use it yet.
        setPopupMenuFactory(createPopupMenuFactory());
        SelectionManager selectionManager = Workbench.getSelectionManager();
        // The selection manager can be absent, for example when no workbench exists. In that case
        // the view never hears about project switches.
        if (selectionManager != null) {
            currentProjectHandler = new CurrentProjectHandler();
            selectionManager.addPropertyChangeListener("selected-project", currentProjectHandler);
        }
    }

    /**
     * Creates a factory on demand if none is set, for example after setPopupMenuFactory(null).
     */
    public IPopupMenuFactory getPopupMenuFactory() {
        if (popupMenuFactory == null) {
            popupMenuFactory = createPopupMenuFactory();
        }
        return popupMenuFactory;
    }

    public void setPopupMenuFactory(IPopupMenuFactory popupMenuFactory) {
        this.popupMenuFactory = popupMenuFactory;
    }

    public abstract int getInitSide();
    
    private void createToolBar() {
        toolBar = EcolegoComponentFactory.createToolBar();
        toolBar.setBorder(BorderFactory.createEmptyBorder());
        toolBar.setOpaque(false);
        toolBar.setFloatable(false);
        // The 1-pixel-wide label at this height keeps the toolbar the same height as its buttons
        // even while it holds no buttons.
        int size = useLargeIcons ? 24 : 16;
        JLabel dummy = ComponentFactory.createLabel();
        dummy.setPreferredSize(new Dimension(1, size));
        toolBar.add(dummy);
    }

    public JToolBar getToolBar() {
        return toolBar;
    }

    /**
     * Appends at the end. With n components, pos is n-1 and the button goes in at index n; on a
     * fresh toolbar (only the dummy label) that is index 1.
     */
    protected AbstractButton addAction(Action action) {
        return addAction(getToolBar().getComponentCount() - 1, action);
    }
    
    protected AbstractButton addAction(int pos, Action action) {
        return addAction(getToolBar(), pos, action, useLargeIcons);
    }

    /**
     * Static so that other toolbars can use the same button styling. The caller's pos is shifted
     * by one to skip the dummy label at index 0: pos 0 puts the button right after the label, and
     * pos -1 puts it before the label.
     */
    public static AbstractButton addAction(JToolBar toolBar, int pos, Action action, boolean useLargeIcons) {
        AbstractButton button = useLargeIcons ? ComponentFactory.createToolBarButton(action, "", toolBar) : ComponentFactory
                .createTinyToolBarButton(action, toolBar);
        button.setMargin(new Insets(0, 0, 0, 3));
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        button.setOpaque(false);
        int size = useLargeIcons ? 24 : 16;
        // Width is the icon size plus 3, which matches the 3-pixel right margin above. A large
        // icon gives a 27x24 button and a small one gives 19x16.
        button.setPreferredSize(new Dimension(3 + size, size));
        toolBar.add(button, pos + 1);
        return button;
    }

    protected IPopupMenuFactory createPopupMenuFactory() {
        return new ViewPopupMenuFactory();
    }

    /**
     * Actions must be registered before installKeyboardShortcuts scans the ActionMap, or their
     * keys stay unbound. Content is created after both steps, so it can look the actions up.
     */
    private void createContentPane() {
        createActions();
        installKeyboardShortcuts();
        setLayout(new BorderLayout());
        add(createContent());
    }

    /**
     * Bindings use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so a shortcut fires while focus is on any
     * child of the view. Actions without an ACCELERATOR_KEY are skipped. Running this again after
     * adding actions binds the new ones. If two actions share a keystroke, whichever comes later
     * in allKeys order wins.
     */
    public final void installKeyboardShortcuts() {
        InputMap inputMap = getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = getActionMap();

        for (Object key : actionMap.allKeys()) {
            Action action = actionMap.get(key);
            // ACCELERATOR_KEY is specified by Swing to hold a KeyStroke, which makes this cast
            // hold for correctly built actions.
            KeyStroke stroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
            if (stroke != null)
                inputMap.put(stroke, key);
        }
    }

    public abstract JComponent createContent();
    
    /**
     * Counterpart of the constructor's registration. After removing the listener, it calls
     * notifyProjectChanged with null as the new project, so a subclass can detach from the project
     * it was showing.
     */
    public void dispose() {
        SelectionManager selectionManager = Workbench.getSelectionManager();
        if (selectionManager != null) {
            selectionManager.removePropertyChangeListener("selected-project", currentProjectHandler);
            EcolegoProject old = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
            notifyProjectChanged(old, null);
        }
    }

    /**
     * Empty hook that CreateAction calls. Subclasses override it to create objects.
     */
    public void create() {
    }
    
    /**
     * Empty hook that EditAction calls.
     */
    public void edit() {
        
    }
    
    /**
     * Needs a selected project once the user confirms. Validation is switched off for the whole
     * batch and restored to its earlier value in finally, even if a removal throws.
     */
    public void delete() {
        List<?> values = getSelectedObjects();
        if (EcolegoDialogs.showConfirmRemove(this, values)) {
            EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
            boolean wasEnabled = project.getDataModel().isValidationEnabled();
            try {
                project.getDataModel().setValidationEnabled(false);
                for (int i = 0; i < values.size(); i++) {
                    Object value = values.get(i);
                    if (value instanceof IDataObject) {
                        IDataObject d = (IDataObject) value;
                        @SuppressWarnings("unchecked")
                        DataObjectModel<IDataObject> parent = (DataObjectModel<IDataObject>) d.getParent();
                        // Objects no longer contained in their parent model are skipped, so a
                        // stale or repeated entry is not removed twice.
                        if (parent != null && parent.contains(d)) 
                            parent.remove(d);
                    } else if (value instanceof InventoryReference) {
                        InventoryReference ref = (InventoryReference) value;
                        // An inventory reference is removed by passing its stored indices to its
                        // inventory, rather than by removing the reference itself.
                        ref.getInventory().remove(ref.getIndices());
                    }
                }
            } finally {
                project.getDataModel().setValidationEnabled(wasEnabled);
            }
        }
    }
    
    public void convert() {
        ConvertDialog.showDialog(getSelectedObjects());
    }
    
    /**
     * The new state is the opposite of the first selected object's state, applied to every object.
     * A mixed selection therefore becomes uniform: [enabled, disabled] becomes [disabled,
     * disabled]. An empty selection does nothing.
     */
    public void toggleEnabled() {
        List<? extends IDataObject> values = getSelectedObjects();
        if (values.size() > 0) {
            boolean enable = !values.get(0).isEnabled();
            EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
            boolean wasValidationEnabled = project.getDataModel().isValidationEnabled();
            try {
                project.getDataModel().setValidationEnabled(false);
                for (int i = 0; i < values.size(); i++) {
                    Object value = values.get(i);
                    if (value instanceof IDataObject) {
                        IDataObject d = (IDataObject) value;
                        d.setEnabled(enable);
                    } else if (value instanceof InventoryReference) {
                        InventoryReference ref = (InventoryReference) value;
                        ref.getInventory().setEnabled(enable);
                    }
                }
            } finally {
                project.getDataModel().setValidationEnabled(wasValidationEnabled);
            }
        }
    }
    
    /**
     * Same scheme as toggleEnabled: the first object's visibility is negated and then applied to
     * every selected object, with validation paused and restored.
     */
    public void toggleVisible() {
        List<? extends IDataObject> values = getSelectedObjects();
        if (values.size() > 0) {
            boolean visible = !values.get(0).isVisible();
            EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
            boolean wasValidationEnabled = project.getDataModel().isValidationEnabled();
            try {
                project.getDataModel().setValidationEnabled(false);
                for (int i = 0; i < values.size(); i++) {
                    Object value = values.get(i);
                    if (value instanceof IDataObject) {
                        IDataObject d = (IDataObject) value;
                        d.setVisible(visible);
                    } else if (value instanceof InventoryReference) {
                        InventoryReference ref = (InventoryReference) value;
                        ref.getInventory().setVisible(visible);
                    }
                }
            } finally {
                project.getDataModel().setValidationEnabled(wasValidationEnabled);
            }
        }
    }
    
    /**
     * Same scheme for editability: the first object decides, and every selected object gets the
     * negated value.
     */
    public void toggleEditable() {
        List<? extends IDataObject> values = getSelectedObjects();
        if (values.size() > 0) {
            boolean editable = !values.get(0).isEditable();
            EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
            boolean wasValidationEnabled = project.getDataModel().isValidationEnabled();
            try {
                project.getDataModel().setValidationEnabled(false);
                for (int i = 0; i < values.size(); i++) {
                    Object value = values.get(i);
                    if (value instanceof IDataObject) {
                        IDataObject d = (IDataObject) value;
                        d.setEditable(editable);
                    } else if (value instanceof InventoryReference) {
                        InventoryReference ref = (InventoryReference) value;
                        ref.getInventory().setEditable(editable);
                        }
                    }
            } finally {
                project.getDataModel().setValidationEnabled(wasValidationEnabled);
            }
        }
    }
    
    /**
     * Unlike the other toggles, each object flips its own "pinned" property. A missing value
     * counts as unpinned, so [TRUE, null] becomes [FALSE, TRUE]. An empty list only pauses and
     * restores validation.
     */
    public void togglePinned() {
    	List<? extends IDataObject> selected = getSelectedObjects();
    	if (selected != null) {
    		EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
    		boolean wasValidationEnabled = project.getDataModel().isValidationEnabled();
    		try {
    			project.getDataModel().setValidationEnabled(false);
    			for (IDataObject d : selected) {
    				Boolean pinned = d.getBoolean("pinned");
    				d.setProperty("pinned", pinned != null ? !pinned : Boolean.TRUE);
    			}
    		} finally {
    			project.getDataModel().setValidationEnabled(wasValidationEnabled);
    		}
    	}
    }

    public void selectAll() {
    }
    
    public void scrollTo(Object o) {
    }
    
    /**
     * Default is an empty list. Subclasses override this to define what every selection-based
     * command and the transfer handler act on.
     */
    public List<? extends IDataObject> getSelectedObjects() {
        return Collections.emptyList();
    }
    
    public void setSelectedObjects(List<? extends IDataObject> dataObjects) {
    }
    
    protected void setSelectionChanging(boolean changing) {
        this.selectionChanging = changing;
    }
     
    protected boolean isSelectionChanging() {
        return selectionChanging;
    }
     
    /**
     * True for any non-null selection, including an empty one. With the default implementation it
     * is always true.
     */
    public boolean canExport() {
        return getSelectedObjects() != null;
    }
 
    /**
     * Checks the clipboard content against the current project and subsystem, using the
     * clipboard's pending action. It returns false when the clipboard is empty or no project is
     * selected.
     */
    public boolean canImport() {
        Transferable t = TransferManager.getInstance().getClipboardTransferable();
        if (t != null) {
            EcolegoProject targetProject = EcolegoWorkbench.getSelectionManager().getSelectedProject();
            ISubSystem targetObject = EcolegoWorkbench.getSelectionManager().getSubSystem();
            if (targetProject != null) {
                return TransferManager.getInstance().isValidTransfer(targetProject, targetObject, t, TransferManager.getInstance().getClipboardAction());
            } 
        }
        return false;
    }

    /**
     * True only for a non-empty selection in which every item is an EcolegoParameter or an
     * Expression. The loop stops at the first item that fails.
     */
    public boolean canConvert() {
        List<?> selectedObjects = getSelectedObjects();
        if (selectedObjects.size() > 0) {
            boolean canConvert = true;
            for (int i = 0; i < selectedObjects.size() && canConvert; i++) {
                Object o = selectedObjects.get(i);
                canConvert &= o instanceof EcolegoParameter || o instanceof Expression;
            }
            return canConvert;
        }
        return false;
    }

    /**
     * True only for a non-empty selection that holds no transport begin, end or number object. Any
     * such item makes the whole selection undeletable.
     */
    public boolean canDelete() {
        List<?> selectedObjects = getSelectedObjects();
        if (selectedObjects.size() > 0) {
            boolean canDelete = true;
            for (int i = 0; i < selectedObjects.size() && canDelete; i++) {
                Object o = selectedObjects.get(i);
                canDelete &= !(o instanceof TransportBegin || o instanceof TransportEnd || o instanceof TransportNumber);
            }
            return  canDelete;
        }
        return false;
    }
    
    /**
     * The keys registered here are what the popup factory and installKeyboardShortcuts look up. An
     * override that skips this call leaves those lookups returning null.
     */
    protected void createActions() {
        ActionMap actionMap = getActionMap();
        // getClass() is the runtime subclass, so help is resolved per concrete view.
        actionMap.put(ACTION_HELP, new HelpAction(getClass()));
        
        actionMap.put(ACTION_CREATE, new CreateAction());
        actionMap.put(ACTION_EDIT, new EditAction());
        actionMap.put(ACTION_DELETE, new DeleteAction());
        
        actionMap.put(ACTION_TOGGLE_ENABLED, new ToggleEnabledAction());
        actionMap.put(ACTION_TOGGLE_VISIBLE, new ToggleVisibleAction());
        actionMap.put(ACTION_TOGGLE_EDITABLE, new ToggleEditableAction());
        actionMap.put(ACTION_TOGGLE_PINNED, new TogglePinnedAction());
        actionMap.put(ACTION_SELECT_ALL, new SelectAllAction());
        actionMap.put(ACTION_MERGE, new MergeAction());
        actionMap.put(ACTION_EXTRACT_GENERAL_VARIABLE, new ExtractGeneralVariableAction());
        actionMap.put(ACTION_ADD_TAG, new AddTagAction());
        actionMap.put(ACTION_REMOVE_TAG, new RemoveTagAction());
        actionMap.put(ACTION_SET_CATEGORY, new SetCategoryAction());
        actionMap.put(ACTION_REMOVE_CATEGORY, new RemoveCategoryAction());
        actionMap.put(ACTION_ADD_COMMENT, new AddCommentAction());
        actionMap.put(ACTION_REMOVE_COMMENT, new RemoveCommentAction());
        actionMap.put(ACTION_RESOLVE_COMMENT, new ResolveCommentAction());
    }
    
    /**
     * Mouse listener that subclasses attach to their lists or trees. It opens the view's popup
     * menu on right-button release.
     */
    public class PopupMenuTrigger extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {
            // When a workbench exists but no project is selected, no menu is shown. Without a
            // workbench the check is skipped.
            if (Workbench.isCreated() && EcolegoWorkbench.getSelectionManager().getSelectedProject() == null)
                return;
            if (SwingUtilities.isRightMouseButton(e)) {
                // The row under the pointer is selected first, so the menu's actions, which read
                // getSelectedObjects, apply to what was clicked.
                selectIfUnselected(e);
                Object source = null;
                if (e.getComponent() instanceof JTree) {
                    JTree tree = (JTree) e.getComponent();
                    // For trees, the anchor of the selection becomes the menu's source object. For
                    // any other component the source stays null.
                    TreePath path = tree.getAnchorSelectionPath();
                    if (path != null)
                        source = path.getLastPathComponent();
                }
                JPopupMenu menu = popupMenuFactory.createMenu(source);
                if (menu != null)
                    GUIUtil.showMenu(AbstractView.this, menu, e);
            }
        }

        /**
         * The selection changes only when the clicked row or path is not already selected, so
         * right-clicking inside a multi-selection keeps it. Only JXList and JXTree are handled; a
         * click on empty space leaves the selection alone.
         */
        private void selectIfUnselected(MouseEvent e) {
            Component c = e.getComponent();
            if (c instanceof JXList) {
                JXList list = (JXList) c;
                int row = list.locationToIndex(e.getPoint());
                if (row != -1 && !list.isSelectedIndex(row))
                    list.setSelectedIndex(row);
            } else if (c instanceof JXTree) {
                JXTree tree = (JXTree) c;
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path != null && !tree.getSelectionModel().isPathSelected(path))
                    tree.setSelectionPath(path);
            }
        }
    }
    
    /**
     * Builds the default menu without using its argument. The order is create, edit, separator,
     * then find, print and convert when present, then a separator only if one of those three was
     * added, then select all, and a delete section only when canDelete holds.
     */
    class ViewPopupMenuFactory extends AbstractPopupMenuFactory {
        
        @Override
        public JPopupMenu createMenuImpl(Object object) {
            JPopupMenu menu = ComponentFactory.createPopupMenu("");
            menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_CREATE)));
            menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_EDIT)));
            menu.addSeparator();
            Action find = getActionMap().get(ACTION_FIND);
            if (find != null)
                menu.add(find);
            Action print = getActionMap().get(ACTION_PRINT);
            if (print != null)
                menu.add(print);
            boolean canConvert = canConvert();
            if (canConvert)
                menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_CONVERT)));
            if (find != null || print != null || canConvert)
                menu.addSeparator();
            menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_SELECT_ALL)));
            
            if (canDelete()) {
                menu.addSeparator();
                menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_DELETE)));
            }
            return menu;
        }
    }

    /**
     * Default drop target is null, for any location. Views that accept drops onto a specific
     * object override this.
     */
    protected Object getTargetObject(TransferHandler.DropLocation dropLocation) {
        return null;
    }

    /**
     * Default ignores the drop location and targets the currently selected project.
     */
    protected EcolegoProject getTargetProject(TransferHandler.DropLocation dropLocation) {
        return EcolegoWorkbench.getSelectionManager().getSelectedProject();
    }

    /**
     * Bridges the selection manager's property change to notifyProjectChanged, casting both old
     * and new values to EcolegoProject; either may be null.
     */
    private class CurrentProjectHandler implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            notifyProjectChanged((EcolegoProject) evt.getOldValue(), (EcolegoProject) evt.getNewValue());
        }
    }

    /**
     * Like the other actions below, it takes its decoration from the repository under its own key.
     * Any ACCELERATOR_KEY set there is what installKeyboardShortcuts binds.
     */
    private class CreateAction extends AbstractAction {

        public CreateAction() {
            ActionRepository.decorate(this, "CreateAction");
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            create();
        }
    }

    public class EditAction extends AbstractAction {

        public EditAction() {
            ActionRepository.decorate(this, "EditAction");
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            edit();
        }
    }

    public class DeleteAction extends AbstractAction {

        public DeleteAction() {
            ActionRepository.decorate(this, "DeleteAction");
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            delete();
        }
    }

    public class ToggleEnabledAction extends AbstractAction {

        public ToggleEnabledAction() {
            ActionRepository.decorate(this, "ToggleEnabledAction");
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            toggleEnabled();
        }
    }

    public class ToggleVisibleAction extends AbstractAction {

        public ToggleVisibleAction() {
            ActionRepository.decorate(this, "ToggleVisibleAction");
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            toggleVisible();
        }
    }

    public class ToggleEditableAction extends AbstractAction {

        public ToggleEditableAction() {
            ActionRepository.decorate(this, "ToggleEditableAction");
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            toggleEditable();
        }
    }

    /**
     * Private like CreateAction, so only this class creates it; it is reached through the
     * ACTION_TOGGLE_PINNED key.
     */
    private class TogglePinnedAction extends AbstractAction {

		public TogglePinnedAction() {
			ActionRepository.decorate(this, "TogglePinnedAction");
		}
    	
		@Override
		public void actionPerformed(ActionEvent e) {
			togglePinned();
		}
	}

	/**
	 * Merges the selection as entry data objects, then calls replace for each later object with
	 * the first object as the second argument. For three selected objects that is replace(s1, s0)
	 * and replace(s2, s0). Any exception, including a failed cast, is reported as an error dialog.
	 */
	public class MergeAction extends AbstractAction {

		public MergeAction() {
			ActionRepository.decorate(this, "MergeAction");
		}
    	
        @SuppressWarnings("unchecked")
		@Override
        public void actionPerformed(ActionEvent e) {
            List<? extends IDataObject> selected = getSelectedObjects();
            try {
                DataModel dataModel = Util.getDataModel();
                dataModel.getFactory().merge((List<EntryDataObject>) selected, false);
                for (int i = 1; i < selected.size(); i++) {
                    Util.getDataModel().getFactory().replace((EntryDataObject) selected.get(i), (EntryDataObject) selected.get(0), true);
                }
            } catch (Exception ex) {
                Dialogs.error(ex.getMessage());
            }
        }
    }

	/**
	 * Passes the whole selection to the factory's extractGeneralVariable. Failures are shown as an
	 * error dialog with the exception's message.
	 */
	public class ExtractGeneralVariableAction extends AbstractAction {

		public ExtractGeneralVariableAction() {
			ActionRepository.decorate(this, "ExtractGeneralVariableAction");
		}

		@SuppressWarnings("unchecked")
		@Override
		public void actionPerformed(ActionEvent e) {
			List<? extends IDataObject> selected = getSelectedObjects();
			try {
				Util.getDataModel().getFactory().extractGeneralVariable((List<EntryDataObject>) selected);
			} catch (Exception ex) {
				Dialogs.error(ex.getMessage());
			}
		}
	}

	/**
	 * Offers every tag in the model except those that all selected objects already share. The
	 * TreeSet keeps the offered tags sorted. The data model is taken from the first selected
	 * object.
	 */
	public class AddTagAction extends AbstractAction {

		public AddTagAction() {
			ActionRepository.decorate(this, "AddTagAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			List<? extends IDataObject> selected = getSelectedObjects();
			if (selected.size() > 0) {
				DataModel dataModel = DataModel.getDataModel(selected.get(0));
				Set<ITag> tags = new TreeSet<>(dataModel.getAnnotationModel().getAllTags());
				Set<ITag> commonTags = DomainUtil.getCommonTags(selected);
				tags.removeAll(commonTags);
				JComboBox box = ComponentFactory.createComboBox(tags.toArray());
				box.setEditable(true);
				if (Dialogs.confirm(box)) {
					Object t = box.getSelectedItem();
					ITag tag = null;
					// The combo box is editable, so the result may be typed text. Text is resolved
					// through the annotation model, and a null result means nothing is added.
					if (t instanceof String)
						tag = dataModel.getAnnotationModel().getTag((String) t);
					else if (t instanceof ITag)
						tag = (ITag) t;
					if (tag != null) {
						boolean wasValidating = dataModel.isValidationEnabled();
						try {
							for (IDataObject d : selected) {
								// Objects that already carry the tag are skipped, so the tag is
								// never added twice to one object.
								if (!d.getTags().contains(tag))
									d.addTag(tag);
							}
						} finally {
							dataModel.setValidationEnabled(wasValidating);
						}
					}
				}
			}
		}
	}

	/**
	 * Only tags shared by every selected object can be removed. An empty selection or no shared
	 * tag shows the error message.
	 */
	public class RemoveTagAction extends AbstractAction {

		public RemoveTagAction() {
			ActionRepository.decorate(this, "RemoveTagAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			List<? extends IDataObject> selected = getSelectedObjects();
			Set<ITag> common = DomainUtil.getCommonTags(selected);
			if (common.size() == 0)
				Dialogs.error(EcolegoMessages.getString("AbstractView.NoCommonTagErrorMessage"));
			else {
				ITag tag = (ITag) Dialogs.showInputDialog(Workbench.getFrame(), EcolegoMessages.getString("AbstractView.RemoveTagDialogMessage"),
						EcolegoMessages.getString("AbstractView.RemoveTagDialogTitle"), common.toArray(), null);
				if (selected.size() > 0) {
					DataModel dataModel = DataModel.getDataModel(selected.get(0));
					// A cancelled choice leaves tag null, and nothing is removed.
					if (tag != null) {
						boolean wasValidating = dataModel.isValidationEnabled();
						try {
							for (IDataObject d : selected) {
								if (d.getTags().contains(tag))
									d.removeTag(tag);
							}
						} finally {
							dataModel.setValidationEnabled(wasValidating);
						}
					}
				}
			}
		}
	}

	/**
	 * The comment dialog is created once per action instance, on first use, and reused afterwards.
	 * It is reset with an empty comment before each showing.
	 */
	public class AddCommentAction extends AbstractAction {

		private EditSingleCommentDialog dialog;

		public AddCommentAction() {
			ActionRepository.decorate(this, "AddCommentAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			List<? extends IDataObject> selected = getSelectedObjects();
			if (selected.size() > 0) {
				DataModel.getDataModel(selected.get(0));
				if (dialog == null)
					dialog = new EditSingleCommentDialog();
				dialog.readValues(new DefaultComment(""));
				dialog.showDialog();
				if (dialog.isConfirmed()) {
					IComment comment = dialog.storeValues();
					for (IDataObject d : selected) {
						// Each object receives its own DefaultComment built from the entered one,
						// so no two objects share a comment instance.
						d.addComment(new DefaultComment(comment));
					}
				}
			}
		}
	}

	/**
	 * Groups the comments of all selected objects by text and asks which text to remove. Every
	 * comment with that text is removed from its own parent. For example, if A has "x" and B has
	 * "x" and "y", the choices are "x" and "y", and picking "x" removes it from both.
	 */
	public class RemoveCommentAction extends AbstractAction {

		public RemoveCommentAction() {
			ActionRepository.decorate(this, "RemoveCommentAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			List<? extends IDataObject> selected = getSelectedObjects();
			Map<String, List<IComment>> commentsByText = selected.stream().map(d -> d.getComments()).flatMap(c -> c.stream())
					.collect(Collectors.groupingBy(IComment::getText));
			if (!commentsByText.isEmpty()) {
				String[] array = commentsByText.keySet().toArray(new String[commentsByText.size()]);
				Arrays.sort(array);
				String text = "Select a comment";
				String title = "Remove comment";
				// Cancelling returns null, and nothing is removed.
				String comment = (String) Dialogs.showInputDialog(null, text, title, array, null);
				if (comment != null) {
					List<IComment> commentsToRemove = commentsByText.get(comment);
					for (IComment c: commentsToRemove) {
						IDataObject parent = ((IDataObject) c.getParent());
						parent.removeComment(c);
					}
				}
			} else {
				Dialogs.message("No comments found to remove.");
			}
		}
	}

	/**
	 * Same grouping as RemoveCommentAction, but only for unresolved comments. Each chosen comment
	 * is replaced in its parent by a copy marked resolved by the default user.
	 */
	public class ResolveCommentAction extends AbstractAction {

		public ResolveCommentAction() {
			ActionRepository.decorate(this, "ResolveCommentAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			List<? extends IDataObject> selected = getSelectedObjects();
			Map<String, List<IComment>> commentsByText = selected.stream().map(d -> d.getComments()).flatMap(c -> c.stream())
					.filter(c -> !c.isResolved())
					.collect(Collectors.groupingBy(IComment::getText));
			if (!commentsByText.isEmpty()) {
				String[] array = commentsByText.keySet().toArray(new String[commentsByText.size()]);
				Arrays.sort(array);
				String text = "Select a comment";
				String title = "Resolve comment";
				String comment = (String) Dialogs.showInputDialog(null, text, title, array, null);
				if (comment != null) {
					List<IComment> commentsToRemove = commentsByText.get(comment);
					for (IComment c: commentsToRemove) {
						IDataObject parent = ((IDataObject) c.getParent());
						// The stored comment is replaced by a marked copy through updateComment,
						// rather than marked in place.
						DefaultComment resolved = new DefaultComment(c);
						resolved.setResolved(UserFactory.getInstance().getDefaultUser());
						parent.updateComment(c, resolved);
					}
				}
			} else {
				Dialogs.message("No unresolved comments found.");
			}
		}
	}

	/**
	 * Offers every category in the first object's model, sorted by the TreeSet. Typed text is
	 * resolved through the annotation model. The chosen category overwrites any existing category
	 * on each selected object.
	 */
	public class SetCategoryAction extends AbstractAction {

		public SetCategoryAction() {
			ActionRepository.decorate(this, "SetCategoryAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			List<? extends IDataObject> selected = getSelectedObjects();
			if (selected.size() > 0) {
				DataModel dataModel = DataModel.getDataModel(selected.get(0));
				Set<ICategory> categories = new TreeSet<>(dataModel.getAnnotationModel().getAllCategories());
				JComboBox box = ComponentFactory.createComboBox(categories.toArray());
				box.setEditable(true);
				if (Dialogs.confirm(box)) {
					Object t = box.getSelectedItem();
					ICategory category = null;
					if (t instanceof String)
						category = dataModel.getAnnotationModel().getCategory((String) t);
					else if (t instanceof ICategory)
						category = (ICategory) t;
					if (category != null) {
						boolean wasValidating = dataModel.isValidationEnabled();
						try {
							for (IDataObject d : selected) {
								d.setCategory(category);
							}
						} finally {
							dataModel.setValidationEnabled(wasValidating);
						}
					}
				}
			}
		}
	}

	/**
	 * Asks for confirmation, then sets each selected object's category to null.
	 */
	public class RemoveCategoryAction extends AbstractAction {

		public RemoveCategoryAction() {
			ActionRepository.decorate(this, "RemoveCategoryAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			List<? extends IDataObject> selected = getSelectedObjects();
			if (selected.size() > 0) {
				String message = "Are you sure you want to clear the category for the selected objects?";
				if (Dialogs.confirm(message)) {
					DataModel dataModel = DataModel.getDataModel(selected.get(0));
					boolean wasValidating = dataModel.isValidationEnabled();
					try {
						for (IDataObject d : selected) {
							d.setCategory(null);
						}
					} finally {
						dataModel.setValidationEnabled(wasValidating);
					}
				}
			}
		}
	}

	public class SelectAllAction extends AbstractAction {

		public SelectAllAction() {
			ActionRepository.decorate(this, "SelectAllAction");
		}

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			selectAll();
		}
	}

    /**
     * Transfer handler that subclasses install on their components. Drop targets come from the
     * overridable getTargetProject and getTargetObject, and all checks and moves go through
     * TransferManager.
     */
    public class ViewTransferHandler extends TransferHandler {

        @Override
        public boolean canImport(TransferSupport support) {
            // The drop location is always shown, even when the check below rejects the drop.
            support.setShowDropLocation(true);
            TransferManager manager = TransferManager.getInstance();
            Transferable t = support.getTransferable();
            EcolegoProject targetProject = getTargetProject(support.getDropLocation());
            Object targetObject = getTargetObject(support.getDropLocation());
            return manager.isValidTransfer(targetProject, targetObject, t, support.getDropAction());
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            TransferManager manager = TransferManager.getInstance();
            List<? extends IDataObject> objects = getSelectedObjects();
            if (objects != null && objects.size() > 0) {
                EcolegoProject project = EcolegoProject.getProject(objects.get(0));
                return manager.createTransferable(project, objects);
            } 
            return null;
        }

        @Override
        public int getSourceActions(JComponent c) {
            return COPY_OR_MOVE;
        }

        @Override
        public boolean importData(TransferSupport support) {
            TransferManager manager = TransferManager.getInstance();
            // The -1 is always overwritten. A drop uses the drop action, while a paste uses the
            // action stored when the clipboard was filled.
            int dropAction = -1;
            if (support.isDrop()) {
                dropAction = support.getDropAction();    
            } else {
                dropAction = manager.getClipboardAction();
            }
            Transferable transferable = support.getTransferable(); 
            if (manager.isValidContent(transferable)) {
                EcolegoProject targetProject = null;
                // A drop resolves its target from the drop location. A paste uses the current
                // selection's project and subsystem.
                if (support.isDrop()) {
                    targetProject = getTargetProject(support.getDropLocation());
                } else {
                    targetProject = EcolegoWorkbench.getSelectionManager().getSelectedProject();
                }
                Object targetObject = null;
                if (support.isDrop()) {
                    targetObject = getTargetObject(support.getDropLocation());
                } else {
                    targetObject = EcolegoWorkbench.getSelectionManager().getSubSystem();
                }
                if (manager.isEcolegoContent(transferable.getTransferDataFlavors())) {
                    EcolegoTransferable.TransferData data = manager.getTransferData(transferable);
                    // Ecolego content is dispatched by type. Blocks are moved only into a
                    // subsystem target, and only that path returns true. Other Ecolego types, and
                    // blocks aimed at a non-subsystem target, are not transferred.
                    if (data.getType() == EcolegoTransferable.ETransferType.CONNECTIONS) {
                        // Transferring connections is not supported
                        return false;
                    } else if (data.getType() == EcolegoTransferable.ETransferType.BLOCKS) {
                        if (targetObject instanceof ISubSystem) {
                            ISubSystem targetSubSystem = (ISubSystem) targetObject;
                            manager.transfer(targetProject, targetSubSystem, transferable, dropAction);
                            return true;
                        }
                    }
                } else {
                    // Content that is valid but not Ecolego-specific is handed to transfer with
                    // the target as is. The method still returns false on this path.
                    manager.transfer(targetProject, targetObject, transferable, dropAction); 
                }
            }
            return false;
        }
    }

    public String getViewTitle() {
        return viewTitle;
    }

    public void setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
    }

    /**
     * Subclasses return the component that represents the view; this class never calls it.
     */
    public abstract JComponent getViewComponent();
    
    public Icon getViewIcon() {
        return viewIcon;
    }

    public void setViewIcon(Icon viewIcon) {
        this.viewIcon = viewIcon;
    }
    
    public String getViewId() {
        return viewId;
    }
    
    /**
     * Not registered by createActions. A subclass must put it in the ActionMap itself under
     * ACTION_CONVERT.
     */
    public class ConvertAction extends AbstractAction {

        public ConvertAction() {
            ActionRepository.decorate(this, "ConvertAction");
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            convert();
        }
    }
    
    /**
     * Default is null; subclasses override it.
     */
    public Object getTransferTarget() {
        return null;
    }
    
    /**
     * Empty hook, called by the project listener on each switch and by dispose with a null new
     * project.
     */
    public void notifyProjectChanged(EcolegoProject old, EcolegoProject project) {
    }
    
    /**
     * Empty hooks that subclasses override to save and restore view state; nothing in this class
     * calls them.
     */
    public void storeState() {
    }
    
    public void initState() {
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }
    
    /**
     * Moves one step forward in the neighbour order defined by findObject.
     */
    public Object getNextObject(Object o) {
        return findObject(o, 1);
    }

    /**
     * Moves one step back in the same order.
     */
    public Object getPreviousObject(Object o) {
        return findObject(o, -1);
    }
    
    /**
     * Settings objects follow a fixed cycle. Outside analysis mode, simulation and probabilistic
     * settings alternate whatever the step, and any other settings lead to simulation settings. In
     * analysis mode, a positive step goes simulation, then probabilistic, then sensitivity, then
     * back to simulation, and a negative step goes the reverse way.
     */
    private Object findObject(Object o, int step) {
        DataModel dataModel = Util.getDataModel();
        if (o instanceof Settings) {
            if (!Initializer.isAnalysis()) {
                if (o instanceof SimulationSettings)
                    return dataModel.getProbabilisticSettings();
                return dataModel.getSimulationSettings();
            }
            if (o instanceof SimulationSettings)
                return step > 0 ? dataModel.getProbabilisticSettings() : dataModel.getSensitivityAnalysisSettings();
            if (o instanceof ProbabilisticSettings)
                return step > 0 ? dataModel.getSensitivityAnalysisSettings() : dataModel.getSimulationSettings();
            if (o instanceof SensitivityAnalysisSettings)
                return step > 0 ? dataModel.getSimulationSettings() : dataModel.getProbabilisticSettings();
        } else if (o instanceof IBlock) {
            IBlock block = (IBlock) o;
            DataObjectFinder finder = dataModel.getFinder();
            // A copy is needed because the helper sorts the list in place; sorting must not
            // reorder the finder's or model's own collection.
            List<IDataObject> bySub = new ArrayList<>(finder.getBySubSystem(block.getSubSystem()));
            return findObject(step, block, bySub);
        } else if (o instanceof IDataObject) {
            IDataObject d = (IDataObject) o;
            if (d.getParent() instanceof DataObjectModel<?>) {
                // Objects whose parent is not a DataObjectModel have no neighbours and get null.
                return findObject(step, d, new ArrayList((DataObjectModel<?>) d.getParent()));
            }
        }
        return null;
    }

    /**
     * Returns null unless there are at least two candidates. The list is sorted by name and the
     * index wraps at both ends: with [a, b, c], the next after c is index 3, which wraps to 0 (a),
     * and the previous before a is index -1, which wraps to 2 (c).
     */
    private Object findObject(int step, Object block, List bySub) {
        Object nextObject = null;
        if (bySub.size() > 1) {
            Collections.sort(bySub, DomainUtil.DATA_OBJECT_NAME_COMPARATOR);
            // If the object is missing from the list, indexOf gives -1. A step of 1 then lands on
            // the first element, and a step of -1 gives -2, which wraps to the last.
            int index = bySub.indexOf(block) + step;
            if (index < 0)
                index = bySub.size() - 1;
            else if (index >= bySub.size())
                index = 0;
            nextObject = bySub.get(index);
        }
        return nextObject;
    }
    
}
