/*
 * Presents a project's block hierarchy as an editable Swing matrix: blocks sit on the diagonal,
 * and connections sit in off-diagonal cells, where a cell's y index names the source and its x
 * index the target. createContent builds the JMatrix along with its scroll, filter and subsystem
 * panels. notifyProjectChanged plugs the project's tree connection model into them, and the inner
 * actions create, insert, hide, arrange or delete rows and connections through that model.
 * Selection flows both ways between the matrix and the workbench selection manager, guarded by the
 * inherited selection-changing flag. validateActions recomputes the enabled state of every action
 * whenever the selection, the focused cell or the project changes, and all of this depends on the
 * matrix field having been created in createContent first.
 */
package se.belbezo.ecolego.ui.workbench.views.matrix;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.action.AbstractActionExt;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.GroupSubSystem;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.ecolego.domain.datatransfer.EcolegoTransferable;
import se.belbezo.ecolego.domain.datatransfer.TransferManager;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.matrix.AbstractRootSelectionPanel;
import se.belbezo.ecolego.ui.component.matrix.MatrixRootSelectionPanel;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.TransferActionHandler;
import se.belbezo.ecolego.ui.workbench.actions.DecoratedAction;
import se.belbezo.ecolego.ui.workbench.dialogs.GetFromLibraryDialog;
import se.belbezo.ecolego.ui.workbench.views.AbstractModelView;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.AbstractPopupMenuFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.component.JMatrix;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.matrix.IMatrixModel;
import se.belbezo.facilialib.gui.component.matrix.IMatrixSelectionModel;
import se.belbezo.facilialib.gui.component.matrix.ITickMarkSource;
import se.belbezo.facilialib.gui.component.matrix.ITreeConnectionModel;
import se.belbezo.facilialib.gui.component.matrix.MatrixCell;
import se.belbezo.facilialib.gui.component.matrix.MatrixRegion;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;

public class MatrixView extends AbstractModelView {
    /**
     * Public keys for actions that createActions puts into this view's action map; the toolbar,
     * the popup menu and validateActions look actions up by these same strings, so a changed key
     * must be changed everywhere it is used.
     */
    public static final String ACTION_INSERT_BELOW = "insert-below";
    public static final String ACTION_INSERT_ABOVE = "insert-above";
    public static final String ACTION_ARRANGE_MATRIX = "arrange-matrix";
    public static final String ACTION_HIDE = "hide-selected";
    public static final String ACTION_TOGGLE_RULER = "toggle-ruler";

    /**
     * Passed with ID to the superclass constructor; ID is the fixed string "Matrix".
     */
    public static String TITLE = Labels.MATRIX;
    public static String ID = "Matrix";

    /**
     * Assigned only in createContent; every other method dereferences it directly, so none of them
     * may run before the content has been created.
     */
    JMatrix matrix;

    /**
     * Created lazily on the first real project change and then reused, so the very same listener
     * instance can later be removed from the old project.
     */
    private PropertyChangeListener actionValidatorHandler;
    /**
     * Sits above the matrix in the content panel and filters the matrix it is given in
     * createContent.
     */
    private MatrixViewFilterPanel filterView;

    public MatrixView() {
        super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/Ecolego16.png"));
    }

    @Override
    protected void addToolbarActions() {
        // Add the sub-system selection field
        getToolBar().add(subSystemP);
        // The four zoom keys resolve here only because createContent copies those actions from the
        // matrix's own action map into this view's map.
        addAction(getActionMap().get("auto-zoom"));
        addAction(getActionMap().get("zoom-selection"));
        addAction(getActionMap().get("zoom-in"));
        addAction(getActionMap().get("zoom-out"));
        addAction(getActionMap().get("cut"));
        addAction(getActionMap().get("copy"));
        addAction(getActionMap().get("paste"));
        addAction(getActionMap().get("toggle-palette"));
        addAction(getActionMap().get("toggle-ruler"));
        addAction(getActionMap().get("insert-above"));
        addAction(getActionMap().get("insert-below"));
    }

    @Override
    protected AbstractRootSelectionPanel createSubSystemPanel() {
        return new MatrixRootSelectionPanel();
    }

    @Override
    public int getInitSide() {
        return 8;
    }

    @Override
    public void notifyProjectChanged(EcolegoProject old, EcolegoProject newProject) {
        // Reinstalling the same project would needlessly clear the selection and rebind the
        // models, so an unchanged project keeps everything as it is.
        if (newProject == old) {
            return;
        }

        if (actionValidatorHandler == null) {
            // Only property changes whose new or old value is an IModelInterface trigger a full
            // validateActions; other project events leave the enabled states untouched.
            actionValidatorHandler = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getNewValue() instanceof IModelInterface ||
                            evt.getOldValue() instanceof IModelInterface) {
                        validateActions();
                    }
                }
            };
        }

        // Detaching first stops the previous project from revalidating this view's actions after
        // the switch.
        if (old != null) {
            old.removePropertyChangeListener(actionValidatorHandler);
        }

        // The selected paths point at nodes of the old tree model, so the selection is cleared
        // before the model is replaced.
        matrix.getSelectionModel().clearSelection();

        if (newProject != null) {
            newProject.addPropertyChangeListener(actionValidatorHandler);

            ITreeConnectionModel treeModel = newProject.getPresentationModel().getTreeConnectionModel();

            // The child-connection setting is reapplied from the resource default every time a
            // project is installed, so a setting changed on the shared model does not carry over.
            treeModel.setShowChildConnections(Resources.getDefaultBoolean("matrix.show-child-connections"));

            matrix.setTreeModel(treeModel);

            // The subsystem panel receives both the tree model and the matrix model derived from
            // it; with no project, both are cleared to null.
            subSystemP.setModels(treeModel, matrix.getModel());
        } else {
            matrix.setTreeModel(null);

            subSystemP.setModels(null, null);
        }

        // Runs for both a new project and no project; validateActions reads the current project
        // from Util rather than from the argument, and with none it disables the project-dependent
        // actions.
        validateActions();
    }

    @Override
    protected void installListeners() {
        new TransferActionHandler(this);

        // One handler serves both directions: it listens to the workbench selection manager and to
        // the matrix selection, and the selection-changing flag keeps each update from echoing
        // back.
        SelectedMatrixObjectsHandler selectedObjectsHandler = createSelectedObjectsHandler();
        Workbench.getSelectionManager().addPropertyChangeListener(selectedObjectsHandler);
        matrix.getSelectionModel().addTreeSelectionListener(selectedObjectsHandler);

        // Which add actions are possible depends on the selection, so every tree selection change
        // recomputes the enabled states.
        matrix.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                validateActions();
            }
        });

        // The focused cell decides between diagonal and connection actions, so a change of the
        // "focused-cell" property also revalidates.
        matrix.addPropertyChangeListener("focused-cell", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                validateActions();
            }
        });
    }

    /**
     * Protected factory used by installListeners; overriding it lets a subclass install its own
     * SelectedMatrixObjectsHandler subtype.
     */
    protected SelectedMatrixObjectsHandler createSelectedObjectsHandler() {
        return new SelectedMatrixObjectsHandler();
    }

    @Override
    public JComponent createContent() {
        // The matrix must exist before super.createContent, because afterwards the code expects it
        // to sit in a JViewport inside a JScrollPane.
        matrix = createMatrix();

        // The zoom-selection actions are in the matrix action map, but we need them in our
        // action map also.
        ActionRepository.registerAction("zoom-selection", matrix.getActionMap().get("zoom-selection"));
        // The matrix owns the zoom actions; registering them in the shared repository and copying
        // them into this view's map lets the toolbar, the popup menu and validateActions find them
        // by key.
        ActionRepository.registerAction("zoom-in", matrix.getActionMap().get("zoom-in"));
        ActionRepository.registerAction("zoom-out", matrix.getActionMap().get("zoom-out"));
        ActionRepository.registerAction("auto-zoom", matrix.getActionMap().get("auto-zoom"));

        getActionMap().put("zoom-selection", ActionRepository.get("zoom-selection"));
        getActionMap().put("zoom-in", ActionRepository.get("zoom-in"));
        getActionMap().put("zoom-out", ActionRepository.get("zoom-out"));
        getActionMap().put("auto-zoom", ActionRepository.get("auto-zoom"));

        JComponent component = super.createContent();

        // filtering
        filterView = new MatrixViewFilterPanel();
        // The filter panel works on this matrix and is placed in the NORTH slot of the content
        // built by the superclass.
        filterView.setFilteredComponent(matrix);
        component.add(filterView.getView(), BorderLayout.NORTH);

        // Disable wheel scrolling on the enclosing scroll pane
        JScrollPane pane = (JScrollPane) ((JViewport) matrix.getParent()).getParent();
        pane.setWheelScrollingEnabled(false);

        // This view's subsystem panel is a MatrixRootSelectionPanel; notifyProjectChanged later
        // hands it the tree model and the matrix model.
        subSystemP = new MatrixRootSelectionPanel();
        return component;
    }

    /**
     * Builds the interactive matrix: display options come from stored preferences, the mouse
     * handler supplies double-click editing, popups and palette clicks, and the transfer handler
     * with drag enabled supports drag and drop.
     */
    protected JMatrix createMatrix() {
        JMatrix matrix = ComponentFactory.createMatrix();
        matrix.addMouseListener(new MouseHandler());
        matrix.setHighlightCurrentRegion(Resources.getBooleanPreference("matrix.highlight-region"));
        matrix.setHighlightNames(Resources.getBooleanPreference("matrix.highlight-names"));
        matrix.setDrawImages(Resources.getBooleanPreference("matrix.show-images"));
        matrix.setAntialias(Resources.getBooleanPreference("matrix.antialias"));
        // A cell can hold more connections than this limit; getNodeAt and isSelected therefore
        // bounds-check the connection index against the model's full list.
        matrix.setMaxNumberOfConnectionsPerCell(Resources.getIntPreference("matrix.max-number-connections-per-cell"));
        matrix.setRulerTickMarkSource(new EcolegoTickMarkSource());
        matrix.setRulerVisible(Resources.getBooleanPreference("matrix.ruler"));
        // Transfer handler
        matrix.setTransferHandler(new MatrixViewTransferHandler());
        matrix.setDragEnabled(true);

        return matrix;
    }

    /**
     * Builds a non-interactive, auto-sized matrix rooted at the node for the given subsystem, with
     * no mouse handler, no transfer handler and antialiasing always on regardless of the
     * preference.
     */
    public static JMatrix createMatrix(MatrixTreeConnectionModel adapter, ISubSystem subSystem) {
        JMatrix matrix = ComponentFactory.createMatrix(adapter);
        matrix.setAutoSize(true);
        matrix.setRoot(adapter.getTreeNodeFactory().getNodeForValue(subSystem));
        matrix.setHighlightNames(Resources.getBooleanPreference("matrix.highlight-names"));
        matrix.setDrawImages(Resources.getBooleanPreference("matrix.show-images"));
        matrix.setAntialias(true);
        return matrix;
    }

    @Override
    public void createActions() {
        super.createActions();

        ActionMap map = getActionMap();

        map.put("add-aggregate", new AddAggregateAction());
        map.put("add-parameter", new AddParameterAction());
        map.put("add-compartment", new AddCompartmentAction());
        map.put("add-discrete-event", new AddDiscreteEventAction());
        // The recorder key is backed by the min/max component action, and further down the
        // source-sink key is backed by AddSourceAction.
        map.put("add-recorder", new AddMinMaxAction());
        map.put("add-running-mean", new AddRunningMeanAction());
        map.put("add-snapshot", new AddSnapshotAction());
        map.put("add-expression", new AddExpressionAction());
        map.put("add-source-sink", new AddSourceAction());
        map.put("add-delay", new AddDelayAction());
        map.put("add-lookup-table", new AddLookupTableAction());
        map.put("add-index-operation", new AddIndexOperationAction());
        map.put("add-general-variable", new AddGeneralVariableAction());
        map.put("add-group", new AddGroupAction());
        map.put("add-sub-system", new AddSubSystemAction());
        map.put("add-transport-sub-system", new AddTransportSubSystemAction());
        map.put("add-transport-operation", new AddTransportOperationAction());
        map.put("add-transport-number", new AddTransportNumberAction());
        map.put("add-transport-element-counter", new AddTransportElementCounterAction());
        map.put("add-model-input", new AddModelInputAction());
        map.put("add-model-output", new AddModelOutputAction());
        map.put("add-external-sub-system", new AddExternalSubSystemAction());
        map.put("add-external-model-result", new AddExternalModelResultAction());
        map.put("add-transfer", new AddTransferAction());
        map.put("add-connector", new AddConnectorAction());
        map.put("add-influence", new AddInfluenceAction());
        map.put("insert-above", new InsertAboveAction());
        map.put("insert-below", new InsertBelowAction());
        map.put("hide-selected", new HideSelectedAction());
        map.put("arrange-matrix", new ArrangeMatrixAction());
        map.put("toggle-ruler", new ToggleRulerAction());
        map.put("get-from-library", new GetFromLibraryAction());
        map.put("add-again-from-library", new AddAgainFromLibraryAction());

        // The input and output toggles are shared from the global repository instead of being
        // created per view.
        map.put("toggle-input", ActionRepository.get("toggle-input"));
        map.put("toggle-output", ActionRepository.get("toggle-output"));
    }

    @Override
    public IPopupMenuFactory createPopupMenuFactory() {
        return new MatrixPopupMenuFactory();
    }

    /**
     * Turns an existing empty row into a new subsystem or group. The parent subsystem comes from
     * the row's parent path, and the empty node itself becomes the new subsystem's node.
     */
    private void addSubSystem(TreePath emptyPath, boolean group) {
        DefaultMutableTreeNode empty = (DefaultMutableTreeNode) emptyPath.getLastPathComponent();

        ISubSystem subSystem = getParentSubSystem(emptyPath);

        DataModel dataModel = Util.getDataModel();

        ISubSystem sub = null;
        if (group)
            sub = dataModel.getFactory().createGroupSubSystem(subSystem);
        else
            sub = dataModel.getFactory().createSubSystem(subSystem);

        // Add to the block model without letting the tree model create nodes, then set the node
        MatrixTreeConnectionModel model = (MatrixTreeConnectionModel) matrix.getTreeModel();
        // Under CREATE_NOTHING the tree model does not add its own node when the block model
        // grows; without this the new subsystem would get a second row. The finally restores the
        // previous mode even if adding fails.
        MatrixTreeConnectionModel.CreationMode old = model.getCreationMode();
        try {
            model.setCreationMode(MatrixTreeConnectionModel.CreationMode.CREATE_NOTHING);

            dataModel.getBlockModel().add((IBlock) sub);
        } finally {
            model.setCreationMode(old);
        }
        // Binding happens after the mode is restored, which attaches the subsystem to the empty
        // node the user chose.
        model.setTreeNode(empty, sub);
    }

    /**
     * A null cell counts as not diagonal.
     */
    private boolean isDiagonal(MatrixCell cell) {
        return cell != null && cell.x == cell.y;
    }

    /**
     * A connection needs two different, non-empty endpoints. Collapse is read from each endpoint's
     * diagonal entry: for cell (x=2, y=5), isCollapsed(2,2) and isCollapsed(5,5) are checked. The
     * cell must not be null.
     */
    public boolean canConnect(MatrixCell cell) {
        boolean collapsed = matrix.getModel().isCollapsed(cell.x, cell.x) ||
                matrix.getModel().isCollapsed(cell.y, cell.y);
        return !isDiagonal(cell) && !collapsed &&
                !isEmpty(cell.y) && !isEmpty(cell.x);
    }

    /**
     * The y index names the source row and the x index the target column: for cell (x=3, y=1), row
     * 1 is the source and row 3 the target, and Transfer.canAddTransfer makes the decision. A null
     * or diagonal cell gives false.
     */
    public boolean canAddTransfer(MatrixCell p) {
        boolean canAdd = false;
        if (p != null && p.x != p.y) {
            Object source = ((DefaultMutableTreeNode) matrix.getModel().getValueAt(p.y)).getUserObject();
            Object target = ((DefaultMutableTreeNode) matrix.getModel().getValueAt(p.x)).getUserObject();
            canAdd = Transfer.canAddTransfer((IDataObject) source, (IDataObject) target);
        }
        return canAdd;
    }

    /**
     * A subsystem endpoint stands in for its model output on the source side and its model input
     * on the target side; any other object type leaves that side null, and
     * Connector.canAddConnector decides with whatever was resolved.
     */
    public boolean canAddConnector(MatrixCell p) {
        boolean canAdd = false;
        if (p != null && p.x != p.y) {
            IDataObject source = (IDataObject) ((DefaultMutableTreeNode) matrix.getModel().getValueAt(p.y)).getUserObject();
            IDataObject target = (IDataObject) ((DefaultMutableTreeNode) matrix.getModel().getValueAt(p.x)).getUserObject();

            ModelOutput output = null;
            if (source instanceof ISubSystem) {
                output = DataModel.getDataModel(source).getFinder().getModelOutput((ISubSystem) source);
            } else if (source instanceof ModelOutput) {
                output = (ModelOutput) source;
            }

            ModelInput input = null;
            if (target instanceof ISubSystem) {
                input = DataModel.getDataModel(target).getFinder().getModelInput((ISubSystem) target);
            } else if (target instanceof ModelInput) {
                input = (ModelInput) target;
            }

            canAdd = Connector.canAddConnector(output, input);
        }
        return canAdd;
    }

    /**
     * Influences link plain components only: both user objects must be non-null, so empty rows are
     * excluded, and neither may be a subsystem.
     */
    public boolean canAddLink(MatrixCell p) {
        boolean canAdd = false;
        if (p != null && p.x != p.y) {
            Object source = ((DefaultMutableTreeNode) matrix.getModel().getValueAt(p.y)).getUserObject();
            Object target = ((DefaultMutableTreeNode) matrix.getModel().getValueAt(p.x)).getUserObject();
            canAdd = source != null && !(source instanceof ISubSystem) &&
                    target != null && !(target instanceof ISubSystem);
        }
        return canAdd;
    }

    /**
     * Chooses one of three ways to create a subsystem. A focused row that is not selected is
     * converted in place; a single selected empty row is converted in place; otherwise the
     * selected rows are wrapped in a new subsystem. With no selection but a focused cell, paths
     * holds just the focused path, so an empty focused row is converted and a filled one is
     * wrapped.
     */
    public void createSubSystemFromSelection(boolean group) {
        TreePath[] paths = getSortedSelectedPaths();
        TreePath focusedPath = getFocusedPath();

        // Determine if the focused path is selected or not
        boolean focusedPathIsSelected = false;
        if (focusedPath != null) {
            for (TreePath path : paths) {
                if (focusedPath.equals(path)) {
                    focusedPathIsSelected = true;
                    break;
                }
            }
        }

        if (!focusedPathIsSelected && focusedPath != null) {
            addSubSystem(focusedPath, group);
        } else {
            if (paths != null && paths.length == 1 && isPathEmpty(paths[0])) {
                addSubSystem(paths[0], group);
            } else {
                createSubSystem(paths, group);
            }
        }
    }

    /**
     * Wraps the selected rows in a new subsystem inserted directly above the first of them. The
     * paths must be sorted, as getSortedSelectedPaths returns them, so that the first path is the
     * topmost.
     */
    private void createSubSystem(TreePath[] selectedPaths, boolean group) {
        MatrixTreeConnectionModel treeModel = (MatrixTreeConnectionModel) matrix.getTreeModel();

        // Rows are about to shift, so the selection and the focus are dropped to avoid pointing at
        // moved cells.
        matrix.getSelectionModel().clearSelection();
        matrix.setFocusedCell(null);

        // Create a new empty path
        DefaultMutableTreeNode firstNode = (DefaultMutableTreeNode) selectedPaths[0].getLastPathComponent();
        // Inserting above the first node puts the new empty node at that node's old index. For
        // example, with selected children at 2 and 5, the empty node lands at 2 and the originals
        // move to 3 and 6.
        int indexOfEmpty = firstNode.getParent().getIndex(firstNode);
        treeModel.insertEmpty(selectedPaths[0], false);
        DefaultMutableTreeNode empty = (DefaultMutableTreeNode) firstNode.getParent().getChildAt(indexOfEmpty);

        // Create the subsystem
        ISubSystem parentSubSystem = getParentSubSystem(selectedPaths[0]);
        DataModel dataModel = Util.getDataModel();

        ISubSystem sub = null;
        if (group)
            sub = dataModel.getFactory().createGroupSubSystem(parentSubSystem);
        else
            sub = dataModel.getFactory().createSubSystem(parentSubSystem);

        // Add to the block model without letting the tree model create nodes, then set the node
        MatrixTreeConnectionModel.CreationMode old = treeModel.getCreationMode();
        try {
            treeModel.setCreationMode(MatrixTreeConnectionModel.CreationMode.CREATE_NOTHING);

            // With CREATE_NOTHING set, neither the added subsystem nor the subsystem changes below
            // make the tree model create or move nodes; the view binds and moves the nodes itself.
            dataModel.getBlockModel().add((IBlock) sub);
            treeModel.setTreeNode(empty, sub);

            // Move the selected objects into the new sub system
            for (TreePath path : selectedPaths) {
                IDataObject object = (IDataObject) GUIUtil.getUserObject(path);
                try {
                    if (object != null) {
                        object.setSubSystem(sub);
                    }
                } catch (PropertyVetoException shouldNeverHappen) {
                    Resources.log("Failed to change sub-systems", shouldNeverHappen);
                    shouldNeverHappen.printStackTrace();
                }
            }
        } finally {
            treeModel.setCreationMode(old);
        }

        // Move the selected nodes under the new sub system node
        DefaultMutableTreeNode subSystemNode = (DefaultMutableTreeNode) firstNode.getParent().getChildAt(indexOfEmpty);
        int pos = 0;
        for (TreePath path : selectedPaths) {
            treeModel.move(subSystemNode, pos++,
                    (DefaultMutableTreeNode) path.getLastPathComponent());
        }
    }

    /**
     * Node for the focused cell, which the popup menu receives as its bean; it is null when
     * nothing is focused.
     */
    private Object getSelectedBean() {
        MatrixCell p = matrix.getFocusedCell();
        return getNodeAt(p);
    }

    /**
     * A diagonal cell gives its row node. An off-diagonal cell gives the connection at index
     * p.connection in the source/target list, or null when the index is -1 or past the end. For
     * example, a cell with 5 connections and index 2 yields connections[2].
     */
    private DefaultMutableTreeNode getNodeAt(MatrixCell p) {
        DefaultMutableTreeNode bean = null;
        if (p != null) {
            if (p.x == p.y) {
                bean = getNodeAt(p.x);
            } else {
                int size = matrix.getModel().getSize();
                if (p.x >= 0 && p.y >= 0 && p.x < size && p.y < size) {
                    Object[] connections = matrix.getModel().getConnectionsAt(p.source, p.target);
                    // The model can have more connections per cell than the shown ones, therefore the if test
                    if (connections != null && connections.length > p.connection && p.connection != -1) {
                        try {
                            bean = (DefaultMutableTreeNode) connections[p.connection];
                        } catch (RuntimeException e) {
                            throw e;
                        }
                    }
                }
            }
        }
        return bean;
    }

    /**
     * Returns null for an index outside 0 to size-1 or for a missing path, so callers can test the
     * result instead of catching an exception.
     */
    private DefaultMutableTreeNode getNodeAt(int i) {
        int size = matrix.getModel().getSize();
        if (i >= 0 && i < size) {
            TreePath path = matrix.getModel().getPathAt(i);
            if (path != null) {
                return (DefaultMutableTreeNode) path.getLastPathComponent();
            }
        }
        return null;
    }

    public DefaultMutableTreeNode getNodeAt(Point p) {
        return (DefaultMutableTreeNode) matrix.getNodeAt(p);
    }

    /**
     * The parent of the path must hold an ISubSystem; a path with no parent makes getParentPath
     * return null and this call throws.
     */
    private ISubSystem getParentSubSystem(TreePath firstPath) {
        return (ISubSystem) ((DefaultMutableTreeNode)
                firstPath.getParentPath().getLastPathComponent()).getUserObject();
    }

    /**
     * Uses the focused cell's x index, so for an off-diagonal cell this is the path of the target
     * column.
     */
    private TreePath getFocusedPath() {
        MatrixCell p = matrix.getFocusedCell();
        if (p != null) {
            return matrix.getModel().getPathAt(p.x);
        } else
            return null;
    }

    @Override
    public List<IDataObject> getSelectedObjects() {
        return matrix.getSelectedObjects();
    }

    @Override
    public ISubSystem getSelectedSubSystem() {
        MatrixRegion focusedRegion = matrix.getCurrentRegion();
        if (focusedRegion != null) {
            TreePath path = focusedRegion.getPath();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            return (ISubSystem) node.getUserObject();
        } else
            return null;
    }

    /**
     * With two or more selected paths they are sorted by child index; a single path is returned as
     * it is. With no selection the focused path stands in alone, and null means neither a
     * selection nor a focus exists.
     */
    TreePath[] getSortedSelectedPaths() {
        MatrixTreeConnectionModel model = (MatrixTreeConnectionModel)
                matrix.getTreeModel();

        TreePath[] paths = matrix.getSelectionModel().getSelectionPaths();
        if (paths != null && paths.length != 0) {
            if (paths.length == 1) {
                return paths;
            }

            // Sort paths according to model index
            Arrays.sort(paths, new PathComparator(model));
        } else {
            TreePath focusedPath = getFocusedPath();
            if (focusedPath == null)
                return null;
            paths = new TreePath[]{focusedPath};
        }
        return paths;
    }

    private boolean isFocusedCellSelected() {
        if (matrix.getSelectionModel().isSelectionEmpty())
            return false;

        TreePath focusedPath = getFocusedPath();
        return matrix.getSelectionModel().isPathSelected(focusedPath);
    }

    public JMatrix getMatrix() {
        return matrix;
    }

    /**
     * An empty row is a node whose user object is null; these placeholder rows come from
     * insertEmpty and can later be filled.
     */
    private boolean isEmpty(int y) {
        return ((DefaultMutableTreeNode) matrix.getModel().getValueAt(y)).getUserObject() == null;
    }

    private boolean isPathEmpty(TreePath path) {
        return ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() == null;
    }

    /**
     * Paste target: cell info for the focused cell, or null when no cell is focused.
     */
    @Override
    public Object getTransferTarget() {
        MatrixCell point = matrix.getFocusedCell();
        if (point != null) {
            return getCellInfo(point);
        } else
            return null;
    }

    /**
     * Orders paths by each node's index among its own parent's children. For example, nodes at
     * indices 4 and 1 compare as 4 - 1 = 3, so the second node sorts first; paths under different
     * parents are compared by their local indices alone.
     */
    class PathComparator implements Comparator<TreePath> {
        TreeModel model;

        public PathComparator(TreeModel model) {
            this.model = model;
        }

        public int compare(TreePath o1, TreePath o2) {
            int i1 = model.getIndexOfChild(o1.getParentPath().getLastPathComponent(), o1.getLastPathComponent());
            int i2 = model.getIndexOfChild(o2.getParentPath().getLastPathComponent(), o2.getLastPathComponent());
            return (i1 - i2);
        }
    }

    @Override
    public void delete() {
        MatrixCell focusedCell = matrix.getFocusedCell();

        List<IDataObject> objectsToDelete = new ArrayList<IDataObject>();
        List<DefaultMutableTreeNode> emptyPathsToDelete = new ArrayList<DefaultMutableTreeNode>();

        // With no focus, or when the focused cell is itself selected, the selection decides what
        // is deleted; a focused but unselected cell deletes only its own content.
        if (focusedCell == null || isSelected(focusedCell)) {
            // Use selection instead of cell content
            objectsToDelete = getSelectedObjects();

            TreePath[] paths = matrix.getSelectionModel().getSelectionPaths();
            if (paths != null) {
                for (TreePath path : paths) {
                    if (isPathEmpty(path)) {
                        emptyPathsToDelete.add((DefaultMutableTreeNode) path.getLastPathComponent());
                    }
                }
            }
        } else {
            // A diagonal cell deletes its block, or its row if the row is empty; an off-diagonal
            // cell deletes only when it points at a specific connection.
            if (focusedCell.x == focusedCell.y || focusedCell.connection != -1) {
                if (focusedCell.x == focusedCell.y && isEmpty(focusedCell.x)) {
                    emptyPathsToDelete.add((DefaultMutableTreeNode) matrix.getModel().getPathAt(focusedCell.x).getLastPathComponent());
                } else {
                    objectsToDelete.add((IDataObject) getNodeAt(focusedCell).getUserObject());
                }
            } else {
                // Nothing to delete
                return;
            }
        }

        // The confirmation dialog appears only when the preference asks for it and at least one
        // data object is involved; deleting only empty rows never prompts.
        if (!isAskBeforeRemove() || objectsToDelete.size() == 0) {
            // No confirmation needed
        } else if (!EcolegoDialogs.showConfirmRemove(Workbench.getFrame(), objectsToDelete)) {
            return;
        }

        TreePath[] paths = matrix.getSelectionModel().getSelectionPaths();
        matrix.getSelectionModel().clearSelection();
        // The new focus is clamped into the smaller matrix. For example, with 10 cells, 3 selected
        // paths and focus (9,9), newSize is 7 and the focus becomes (6,6).
        int newSize = matrix.getCellCount();
        if (paths != null) {
            newSize -= paths.length;
        }

        if (focusedCell != null && newSize > 0) {
            int newFocusX = Math.min(focusedCell.x, newSize - 1);
            int newFocusY = Math.min(focusedCell.y, newSize - 1);
            MatrixCell newFocusedCell = new MatrixCell(newFocusX, newFocusY);
            // We set the focused cell to prevent the matrix from losing focus.
            matrix.setFocusedCell(newFocusedCell);
        }

        MatrixTreeConnectionModel treeConnectionModel = (MatrixTreeConnectionModel) matrix.getTreeModel();
        for (DefaultMutableTreeNode path : emptyPathsToDelete) {
            treeConnectionModel.remove(path);
        }

        DataModel dataModel = Util.getDataModel();
        BlockModel blockModel = dataModel.getBlockModel();
        boolean wasEnabled = dataModel.isValidationEnabled();
        try {
            // Validation is switched off while the blocks are removed and restored to its previous
            // setting in finally, even if a removal throws.
            dataModel.setValidationEnabled(false);
            for (IDataObject block : objectsToDelete) {
                blockModel.remove(block);
            }
        } finally {
            dataModel.setValidationEnabled(wasEnabled);
        }
    }

    /**
     * A diagonal cell is selected when its row path is selected. An off-diagonal cell is selected
     * only when a connection index is set, lies within the cell's connection list, and that
     * connection is selected between the source and target paths.
     */
    public boolean isSelected(MatrixCell cell) {
        if (cell.x == cell.y) {
            // diagonal
            TreePath path = matrix.getModel().getPathAt(cell.x);
            return matrix.getSelectionModel().isPathSelected(path);
        } else {
            TreePath sourcePath = matrix.getModel().getPathAt(cell.source);
            TreePath targetPath = matrix.getModel().getPathAt(cell.target);

            Object[] connections = matrix.getModel().getConnectionsAt(cell.source, cell.target);
            if (connections != null && cell.connection >= 0 && connections.length > cell.connection) {
                return matrix.getSelectionModel().isConnectionSelected(sourcePath, targetPath, connections[cell.connection]);
            } else
                return false;
        }
    }

    @Override
    public void edit() {
        MatrixCell cell = matrix.getFocusedCell();
        DefaultMutableTreeNode node = getNodeAt(cell);
        if (node != null && node.getUserObject() != null) {
            edit((IBlock) node.getUserObject());
        }
    }

    public void edit(IBlock block) {
        if (block != null) {
            // The editor receives the block's grandparent together with the block, and the block
            // then becomes the workbench's only selected data object.
            Workbench.getEditorManager().editValue(block.getParent().getParent(), block);
            ((EcolegoSelectionManager) Workbench.getSelectionManager()).setSelectedDataObjects(
                    Arrays.asList((IDataObject) block));
        }
    }

    /**
     * Inserts count empty rows at the same reference path, each call inserting relative to it. For
     * example, count 3, position 4 and below false places three empty rows above row 4.
     */
    public void insertEmpty(int count, int position, boolean below) {
        MatrixTreeConnectionModel model = (MatrixTreeConnectionModel) matrix.getTreeModel();

        TreePath path = matrix.getModel().getPathAt(position);

        for (int i = 0; i < count; i++) {
            model.insertEmpty(path, below);
        }
    }

    @Override
    public void selectAll() {
        TreeSelectionModel selModel = matrix.getSelectionModel();
        int n = matrix.getModel().getSize();
        TreePath[] paths = new TreePath[n];
        for (int i = 0; i < n; i++) {
            paths[i] = matrix.getModel().getPathAt(i);
        }
        selModel.setSelectionPaths(paths);
    }

    @Override
    public JMatrix getViewComponent() {
        return matrix;
    }

    @Override
    public boolean canImport() {
        MatrixCell focusedCell = matrix.getFocusedCell();
        if (focusedCell != null) {
            Transferable data = TransferManager.getInstance().getClipboardTransferable();
            int action = TransferManager.getInstance().getClipboardAction();
            if (data != null) {
                return canImportToCell(data, action, focusedCell);
            }
        }
        return false;
    }

    private boolean canImportToCell(Transferable t, int action, MatrixCell point) {
        boolean canImport = false;
        if (point != null) {
            EcolegoProject project = Util.getProject();
            MatrixCellInfo cell = getCellInfo(point);
            canImport = TransferManager.getInstance().isValidTransfer(project, cell, t, action);
        }
        return canImport;
    }

    @Override
    public void setSelectedObjects(List<? extends IDataObject> dataObjects) {
        if (isSelectionChanging())
            return;

        setSelectionChanging(true);
        try {
            IMatrixSelectionModel selectionModel = matrix.getSelectionModel();

            MatrixTreeConnectionModel model = (MatrixTreeConnectionModel) matrix.getTreeModel();

            selectionModel.clearSelection();
            if (dataObjects != null && dataObjects.size() != 0) {
                // Blocks and connections are selected separately: components by their tree paths,
                // connections through the selection model's connection selection.
                List<IComponent> components = DataObjectFinder.getComponents(dataObjects);
                List<IConnection> connections = DataObjectFinder.getConnections(dataObjects);

                if (components.size() > 0) {
                    selectComponents(selectionModel, model, components);
                }

                if (connections.size() > 0) {
                    selectConnections(selectionModel, model, connections);
                }
            }
        } finally {
            setSelectionChanging(false);
        }
    }

    /**
     * A null model means no project is loaded, and nothing is selected. One object can appear at
     * several paths, so every path returned for it is selected.
     */
    private void selectComponents(IMatrixSelectionModel selectionModel, MatrixTreeConnectionModel model, List<IComponent> components) {
        if (model == null)
            return;

        List<TreePath> paths = new ArrayList<TreePath>();
        for (IDataObject o : components) {
            TreePath[] pathsToObject = model.getTreeNodeFactory().getPathsTo(o);
            if (pathsToObject != null) {
                for (TreePath p : pathsToObject) {
                    paths.add(p);
                }
            }
        }

        selectionModel.addSelectionPaths(paths.toArray(new TreePath[paths.size()]));
    }

    /**
     * Each connection is selected between the paths of its source and target; a connection that
     * has no tree node is skipped.
     */
    private void selectConnections(IMatrixSelectionModel selectionModel, MatrixTreeConnectionModel model,
                                   List<IConnection> connections) {
        TreePath source, target;
        source = target = null;
        IConnection con = null;
        for (int i = 0; i < connections.size(); i++) {
            con = connections.get(i);
            source = model.getTreeNodeFactory().getPathTo(con.getSource());
            target = model.getTreeNodeFactory().getPathTo(con.getTarget());

            Object node = model.getTreeNodeFactory().getNodeForValue(con);
            if (node != null) {
                selectionModel.addSelectedConnection(source, target, node);
            }
        }
    }

    @Override
    public Object getTargetObject(TransferHandler.DropLocation location) {
        Point p = location.getDropPoint();
        matrix.getCellAtPoint(p);

        return null;
    }

    @Override
    public EcolegoProject getTargetProject(TransferHandler.DropLocation dropLocation) {
        return super.getTargetProject(dropLocation);
    }

    /**
     * Recomputes every action's enabled state from the current project, the selected objects and
     * the focused cell.
     */
    private void validateActions() {
        EcolegoProject project = Util.getProject();
        boolean projectSelected = project != null;

        AbstractActionExt autoZoom = (AbstractActionExt) getActionMap().get("auto-zoom");
        autoZoom.setEnabled(projectSelected);
        // Manual zoom makes sense only while auto-zoom is off, so its selected state disables zoom
        // in, zoom out and zoom to selection.
        boolean canZoom = projectSelected && !autoZoom.isSelected();

        // Delete and the enable and visibility toggles need every non-null selected object to be
        // editable; an empty selection leaves them enabled.
        boolean editable = true;
        List<IDataObject> objects = getSelectedObjects();
        for (IDataObject o : objects) {
            if (o != null)
                editable &= o.isEditable();
        }

        getActionMap().get("delete").setEnabled(editable);
        getActionMap().get("toggle-enabled").setEnabled(editable);
        getActionMap().get("toggle-visible").setEnabled(editable);

        getActionMap().get("zoom-selection").setEnabled(canZoom);
        getActionMap().get("zoom-in").setEnabled(canZoom);
        getActionMap().get("zoom-out").setEnabled(canZoom);

        getActionMap().get("insert-above").setEnabled(projectSelected);
        getActionMap().get("insert-below").setEnabled(projectSelected);

        MatrixCell focusedCell = matrix.getFocusedCell();
        // getCellInfo returns null without a focused cell, which sends control to the branch that
        // disables everything, including the insert actions enabled just above.
        MatrixCellInfo info = getCellInfo(focusedCell);

        if (projectSelected && info != null) {
            boolean diagonal = focusedCell.x == focusedCell.y;
            boolean offDiagonal = focusedCell.x != focusedCell.y;

            boolean canAddDiagonalBlock = diagonal;
            // Compartments and transport subsystems may go only into ordinary diagonal cells;
            // transport-specific blocks may go only into transport subsystems, and external model
            // results only into external models.
            boolean canAddCompartment = canAddDiagonalBlock && !info.isTransport() && !info.isExternalModel();
            boolean canAddTransportBlock = canAddDiagonalBlock && !info.isTransport() && !info.isExternalModel();
            boolean canAddTransportOperation = canAddDiagonalBlock && info.isTransport();
            boolean canAddTransportNumber = canAddDiagonalBlock && info.isTransport();
            boolean canAddTransportElementCounter = canAddDiagonalBlock && info.isTransport();
            boolean canAddExternalModelResult = canAddDiagonalBlock && info.isExternalModel();

            // A transport subsystem holds at most one transport number and one element counter, so
            // each is offered only while the finder finds none.
            if (info.isTransport()) {
                canAddTransportNumber &=
                        project.getDataModel().getFinder().getTransportNumber((TransportSubSystem) info.getSubSystem()) == null;
                canAddTransportElementCounter &=
                        project.getDataModel().getFinder().getTransportElementCounter((TransportSubSystem) info.getSubSystem()) == null;
            }

            ISubSystem sub = info.getSubSystem();
            // Model inputs and outputs are offered only on the diagonal of a non-root subsystem,
            // and only while the subsystem has none of that kind yet.
            boolean canAddModelInput = projectSelected && diagonal && sub != null && !sub.isRoot();
            boolean canAddModelOutput = projectSelected && diagonal && sub != null && !sub.isRoot();

            if (projectSelected && sub != null && !sub.isRoot()) {
                canAddModelInput &= project.getDataModel().getFinder().getModelInput(info.getSubSystem()) == null;
                canAddModelOutput &= project.getDataModel().getFinder().getModelOutput(info.getSubSystem()) == null;
            }


            // Off-diagonal cells enable the three connection kinds according to canAddLink,
            // canAddConnector and canAddTransfer for the focused cell.
            boolean canAddInfluence = projectSelected && offDiagonal && canAddLink(focusedCell);
            boolean canAddConnector = projectSelected && offDiagonal && canAddConnector(focusedCell);
            boolean canAddTransfer = projectSelected && offDiagonal && canAddTransfer(focusedCell);

            getActionMap().get("add-to-library").setEnabled(diagonal);
            getActionMap().get("add-sub-system").setEnabled(diagonal);
            getActionMap().get("get-from-library").setEnabled(diagonal);

            getActionMap().get("insert-below").setEnabled(projectSelected);
            getActionMap().get("insert-above").setEnabled(projectSelected);
            getActionMap().get("arrange-matrix").setEnabled(projectSelected);
            getActionMap().get("hide-selected").setEnabled(projectSelected);

            getActionMap().get("add-influence").setEnabled(canAddInfluence);
            getActionMap().get("add-connector").setEnabled(canAddConnector);
            getActionMap().get("add-transfer").setEnabled(canAddTransfer);

            getActionMap().get("add-model-output").setEnabled(canAddModelOutput);
            getActionMap().get("add-model-input").setEnabled(canAddModelInput);
            getActionMap().get("add-external-model-result").setEnabled(canAddExternalModelResult);
            getActionMap().get("add-transport-element-counter").setEnabled(canAddTransportElementCounter);
            getActionMap().get("add-transport-number").setEnabled(canAddTransportNumber);
            getActionMap().get("add-transport-operation").setEnabled(canAddTransportOperation);
            getActionMap().get("add-transport-sub-system").setEnabled(canAddTransportBlock);
            getActionMap().get("add-general-variable").setEnabled(canAddDiagonalBlock);
            getActionMap().get("add-index-operation").setEnabled(canAddDiagonalBlock);
            getActionMap().get("add-aggregate").setEnabled(canAddDiagonalBlock);
            getActionMap().get("add-lookup-table").setEnabled(canAddDiagonalBlock);
            getActionMap().get("add-delay").setEnabled(canAddDiagonalBlock);
            getActionMap().get("add-source-sink").setEnabled(canAddDiagonalBlock);
            getActionMap().get("add-expression").setEnabled(canAddDiagonalBlock);
            getActionMap().get("add-recorder").setEnabled(canAddDiagonalBlock);
            getActionMap().get("add-running-mean").setEnabled(canAddDiagonalBlock);
            getActionMap().get("add-snapshot").setEnabled(canAddDiagonalBlock);
            getActionMap().get("add-discrete-event").setEnabled(canAddDiagonalBlock);
            getActionMap().get("add-compartment").setEnabled(canAddCompartment);
            getActionMap().get("add-parameter").setEnabled(canAddDiagonalBlock);
        } else {
            getActionMap().get("add-to-library").setEnabled(false);
            getActionMap().get("add-sub-system").setEnabled(false);
            getActionMap().get("get-from-library").setEnabled(false);

            getActionMap().get("insert-below").setEnabled(false);
            getActionMap().get("insert-above").setEnabled(false);
            getActionMap().get("arrange-matrix").setEnabled(false);
            getActionMap().get("hide-selected").setEnabled(false);

            getActionMap().get("add-influence").setEnabled(false);
            getActionMap().get("add-connector").setEnabled(false);
            getActionMap().get("add-transfer").setEnabled(false);
            getActionMap().get("add-external-model-result").setEnabled(false);

            getActionMap().get("add-model-output").setEnabled(false);
            getActionMap().get("add-model-input").setEnabled(false);
            getActionMap().get("add-transport-element-counter").setEnabled(false);
            getActionMap().get("add-transport-number").setEnabled(false);
            getActionMap().get("add-transport-operation").setEnabled(false);
            getActionMap().get("add-transport-sub-system").setEnabled(false);
            getActionMap().get("add-general-variable").setEnabled(false);
            getActionMap().get("add-index-operation").setEnabled(false);
            getActionMap().get("add-aggregate").setEnabled(false);
            getActionMap().get("add-lookup-table").setEnabled(false);
            getActionMap().get("add-delay").setEnabled(false);
            getActionMap().get("add-source-sink").setEnabled(false);
            getActionMap().get("add-expression").setEnabled(false);
            getActionMap().get("add-recorder").setEnabled(false);
            getActionMap().get("add-running-mean").setEnabled(false);
            getActionMap().get("add-snapshot").setEnabled(false);
            getActionMap().get("add-discrete-event").setEnabled(false);
            getActionMap().get("add-compartment").setEnabled(false);
            getActionMap().get("add-parameter").setEnabled(false);
        }
    }

    /**
     * Packs the source and target row nodes, and for an off-diagonal cell the focused connection
     * node, into a MatrixCellInfo over the current tree model. On the diagonal, source and target
     * are the same node; a null cell gives null.
     */
    protected MatrixCellInfo getCellInfo(MatrixCell point) {
        MatrixCellInfo cell = null;
        if (point != null) {
            DefaultMutableTreeNode source = getNodeAt(point.source);
            DefaultMutableTreeNode target = getNodeAt(point.target);
            DefaultMutableTreeNode connection = point.source != point.target ?
                    getNodeAt(point) : null;
            MatrixTreeConnectionModel model = (MatrixTreeConnectionModel) matrix.getTreeModel();
            cell = new MatrixCellInfo(model, source, target, connection);
        }
        return cell;
    }

    /**
     * Builds the context menu for the focused cell, not for the cell under the mouse. The bean
     * argument only decides whether the delete section appears; with no focused cell the factory
     * returns null.
     */
    public class MatrixPopupMenuFactory extends AbstractPopupMenuFactory {
        public JPopupMenu createMenuImpl(Object bean) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) bean;
            ActionMap map = getActionMap();

            JPopupMenu menu = ComponentFactory.createPopupMenu("");

            MatrixCell p = matrix.getFocusedCell();
            if (p == null)
                return null;
            MatrixCellInfo info = getCellInfo(p);
            MatrixTreeConnectionModel model = (MatrixTreeConnectionModel) info.getModel();
            DataModel dataModel = model.getDataModel();

            // The diagonal offers add actions by context: external models get a short fixed list,
            // ODE mode gets main items plus an "other" submenu, and any other mode gets one flat
            // list.
            if (info.isOnDiagonal()) {
                if (!info.isEmpty()) {
                    menu.add(ComponentFactory.createMenuItem(map.get("edit")));
                }

                if (info.isExternalModel()) {
                    menu.add(ComponentFactory.createMenuItem(map.get("add-expression")));
                    menu.add(ComponentFactory.createMenuItem(map.get("add-external-model-result")));
                    menu.add(ComponentFactory.createMenuItem(map.get("add-general-variable")));
                    menu.add(ComponentFactory.createMenuItem(map.get("add-lookup-table")));

                    // Model input and output items are left out for the root subsystem and once
                    // the subsystem already has one.
                    if (!info.getSubSystem().isRoot()) {
                        if (dataModel.getFinder().getModelInput(info.getSubSystem()) == null)
                            menu.add(ComponentFactory.createMenuItem(map.get("add-model-input")));
                        if (dataModel.getFinder().getModelOutput(info.getSubSystem()) == null)
                            menu.add(ComponentFactory.createMenuItem(map.get("add-model-output")));
                    }

                    menu.add(ComponentFactory.createMenuItem(map.get("add-parameter")));
                } else if (Initializer.isODE()) {
                    if (!info.isTransport()) {
                        menu.add(ComponentFactory.createMenuItem(map.get("add-compartment")));
                    }

                    menu.add(ComponentFactory.createMenuItem(map.get("add-expression")));
                    menu.add(ComponentFactory.createMenuItem(map.get("add-source-sink")));

                    if (info.isTransport()) {
                        menu.add(ComponentFactory.createMenuItem(map.get("add-transport-operation")));

                        // The number and counter items disappear once the transport subsystem
                        // already contains one of each.
                        if (dataModel.getFinder().getTransportNumber((TransportSubSystem) info.getSubSystem()) == null)
                            menu.add(ComponentFactory.createMenuItem(map.get("add-transport-number")));

                        if (dataModel.getFinder().getTransportElementCounter((TransportSubSystem) info.getSubSystem()) == null)
                            menu.add(ComponentFactory.createMenuItem(map.get("add-transport-element-counter")));
                    }

                    final JMenu otherMenu = ComponentFactory.createMenu(new DecoratedAction("OtherMenuAction"));

                    otherMenu.add(ComponentFactory.createMenuItem(map.get("add-aggregate")));
                    otherMenu.add(ComponentFactory.createMenuItem(map.get("add-delay")));
                    otherMenu.add(ComponentFactory.createMenuItem(map.get("add-discrete-event")));

                    if (!info.isTransport() && !info.isExternalModel())
                        otherMenu.add(ComponentFactory.createMenuItem(map.get("add-external-sub-system")));

                    otherMenu.add(ComponentFactory.createMenuItem(map.get("add-general-variable")));
                    otherMenu.add(ComponentFactory.createMenuItem(map.get("add-index-operation")));
                    otherMenu.add(ComponentFactory.createMenuItem(map.get("add-lookup-table")));
                    otherMenu.add(ComponentFactory.createMenuItem(map.get("add-recorder")));

                    if (!info.getSubSystem().isRoot()) {
                        if (dataModel.getFinder().getModelInput(info.getSubSystem()) == null)
                            otherMenu.add(ComponentFactory.createMenuItem(map.get("add-model-input")));
                        if (dataModel.getFinder().getModelOutput(info.getSubSystem()) == null)
                            otherMenu.add(ComponentFactory.createMenuItem(map.get("add-model-output")));
                    }

                    otherMenu.add(ComponentFactory.createMenuItem(map.get("add-parameter")));

                    otherMenu.add(ComponentFactory.createMenuItem(map.get("add-running-mean")));
                    otherMenu.add(ComponentFactory.createMenuItem(map.get("add-snapshot")));

                    if (!info.isTransport())
                        otherMenu.add(ComponentFactory.createMenuItem(map.get("add-transport-sub-system")));

                    GUIUtil.sortLastSection(otherMenu);
                    menu.add(otherMenu);
                } else {
                    menu.add(ComponentFactory.createMenuItem(map.get("add-delay")));
                    menu.add(ComponentFactory.createMenuItem(map.get("add-expression")));

                    if (!info.isTransport() && !info.isExternalModel())
                        menu.add(ComponentFactory.createMenuItem(map.get("add-external-sub-system")));

                    menu.add(ComponentFactory.createMenuItem(map.get("add-general-variable")));
                    menu.add(ComponentFactory.createMenuItem(map.get("add-index-operation")));
                    menu.add(ComponentFactory.createMenuItem(map.get("add-lookup-table")));
                    menu.add(ComponentFactory.createMenuItem(map.get("add-recorder")));

                    if (!info.getSubSystem().isRoot()) {
                        if (dataModel.getFinder().getModelInput(info.getSubSystem()) == null)
                            menu.add(ComponentFactory.createMenuItem(map.get("add-model-input")));
                        if (dataModel.getFinder().getModelOutput(info.getSubSystem()) == null)
                            menu.add(ComponentFactory.createMenuItem(map.get("add-model-output")));
                    }

                    menu.add(ComponentFactory.createMenuItem(map.get("add-parameter")));
                    menu.add(ComponentFactory.createMenuItem(map.get("add-snapshot")));

                    GUIUtil.sortLastSection(menu);
                }

                // In ODE mode, sources, sinks and compartments also get a submenu for connecting
                // them to other blocks.
                if (Initializer.isODE() && (info.getObject() instanceof SourceSink || info.getObject() instanceof Compartment)) {
                    JMenu connectToMenu = GUIUtil.createConnectToMenu(info.getObject());
                    menu.add(connectToMenu);
                    menu.addSeparator();
                }

                if (!info.isTransport() && !info.isExternalModel()) {
                    ComponentFactory.addSeparator(menu);
                    menu.add(ComponentFactory.createMenuItem(map.get("add-group")));
                    menu.add(ComponentFactory.createMenuItem(map.get("add-sub-system")));
                }

                // A subsystem can be stored in the library or replaced from it; an empty
                // non-transport row can be filled from the library.
                if (info.getObject() instanceof ISubSystem) {
                    menu.add(ComponentFactory.createMenuItem(map.get("add-to-library")));
                    menu.add(ComponentFactory.createMenuItem(map.get("replace-from-library")));
                } else if (info.isEmpty() && !info.isTransport()) {
                    menu.add(ComponentFactory.createMenuItem(map.get("get-from-library")));
                }
            } else {
                // Off-diagonal cells offer only connection items, each shown only when its can-add
                // test passes for the focused cell; transfers also require ODE mode.
                if (!info.isEmpty())
                    menu.add(ComponentFactory.createMenuItem(map.get("edit")));

                if (Initializer.isODE() && canAddTransfer(p))
                    menu.add(ComponentFactory.createMenuItem(map.get("add-transfer")));

                if (canAddConnector(p))
                    menu.add(ComponentFactory.createMenuItem(map.get("add-connector")));

                if (canAddLink(p))
                    menu.add(ComponentFactory.createMenuItem(map.get("add-influence")));

                GUIUtil.sortLastSection(menu);
            }

            if (info.isOnDiagonal()) {
                ComponentFactory.addSeparator(menu);

                menu.add(ComponentFactory.createMenuItem(map.get("insert-above")));
                menu.add(ComponentFactory.createMenuItem(map.get("insert-below")));
            }

            if (!info.isEmpty()) {
                ComponentFactory.addSeparator(menu);

                JMenu applyMenu = GUIUtil.createApplyMenu(MatrixView.this);
                menu.add(applyMenu);
            }

            // Inside a transport subsystem the begin, end and number blocks cannot be removed;
            // everywhere else removal is offered whenever a bean node exists.
            boolean canRemove = !info.isTransport() ||
                    !(info.getObject() instanceof TransportBegin) &&
                    !(info.getObject() instanceof TransportEnd) &&
                    !(info.getObject() instanceof TransportNumber);
            if (canRemove && node != null) {
                ComponentFactory.addSeparator(menu);

                menu.add(ComponentFactory.createMenuItem(getActionMap().get("delete")));

                // Conversion compares exact classes, so subclasses of GroupSubSystem or
                // SubSystemBlock get no convert item, though they still get destroy.
                if (node.getUserObject() instanceof ISubSystem) {
                    if (node.getUserObject().getClass() == GroupSubSystem.class) {
                        menu.add(ComponentFactory.createMenuItem(ActionRepository.get("convert-to-sub-system")));
                    } else if (node.getUserObject().getClass() == SubSystemBlock.class) {
                        menu.add(ComponentFactory.createMenuItem(ActionRepository.get("convert-to-group")));
                    }
                    menu.add(ComponentFactory.createMenuItem(ActionRepository.get("destroy-sub-system")));
                }
            }

            // The arrange, palette, ruler, zoom and navigation items appear in every menu,
            // whatever cell is focused.
            menu.addSeparator();

            menu.add(ComponentFactory.createMenuItem(map.get("arrange-matrix")));
            menu.add(ComponentFactory.createMenuItem(map.get("toggle-palette")));
            menu.add(ComponentFactory.createMenuItem(map.get("toggle-ruler")));

            JMenu zoomMenu = ComponentFactory.createMenu(EcolegoLabels.ZOOM);
            zoomMenu.add(ComponentFactory.createMenuItem(map.get("auto-zoom")));
            zoomMenu.add(ComponentFactory.createMenuItem(map.get("zoom-in")));
            zoomMenu.add(ComponentFactory.createMenuItem(map.get("zoom-out")));
            zoomMenu.add(ComponentFactory.createMenuItem(map.get("zoom-selection")));
            menu.add(zoomMenu);

            JMenu navigateMenu = ComponentFactory.createMenu(EcolegoLabels.NAVIGATE);
            navigateMenu.add(ComponentFactory.createMenuItem(map.get("enter-sub-system")));
            navigateMenu.add(ComponentFactory.createMenuItem(map.get("exit-sub-system")));
            navigateMenu.add(ComponentFactory.createMenuItem(map.get("home-sub-system")));
            menu.add(navigateMenu);

            return menu;
        }
    }

    private class MouseHandler extends MouseInputAdapter {
        /**
         * A left double-click edits the block under the pointer; an empty row has a null user
         * object, which edit(IBlock) ignores. All mouse handling is skipped when no project is
         * loaded.
         */
        public void mousePressed(MouseEvent me) {
            if (Util.getProject() == null)
                return;

            if (SwingUtilities.isLeftMouseButton(me) && me.getClickCount() == 2) {
                DefaultMutableTreeNode node = getNodeAt(me.getPoint());
                if (node != null) {
                    IBlock block = (IBlock) node.getUserObject();
                    edit(block);
                }
            }
        }

        public void mouseReleased(MouseEvent me) {
            if (Util.getProject() == null)
                return;

            // The popup opens on release for the focused cell's node. A single click with the
            // palette visible instead adds the palette's current item to the clicked cell.
            if (SwingUtilities.isRightMouseButton(me)) {
                JPopupMenu menu = getPopupMenuFactory().createMenu(getSelectedBean());
                GUIUtil.showMenu(matrix, menu, me);
            } else if (me.getClickCount() == 1 && isPaletteVisible()) {
                MatrixCell cell = matrix.getCellAtPoint(me.getPoint());
                MatrixCellInfo matrixCell = getCellInfo(cell);
                getPalette().addFromPaletteTo(matrixCell);
            }
        }
    }

    private class EcolegoTickMarkSource implements ITickMarkSource {
        /**
         * A ruler label is the toString of the matrix value at that index; indexes outside the
         * matrix and null values give no label.
         */
        public String getLabel(int cell) {
            if (cell >= 0 && cell < matrix.getModel().getSize()) {
                Object value = matrix.getModel().getValueAt(cell);
                return value == null ? null : value.toString();
            } else
                return null;
        }
    }

    /**
     * Shared flow for adding one component to the focused diagonal cell: the selection is cleared,
     * the subclass creates the component in the cell's subsystem, and MatrixViewUtil places it. A
     * focused cell is required; validateActions disables these actions without one.
     */
    protected abstract class AddComponentAction extends AbstractAction {
        public void actionPerformed(ActionEvent ae) {
            matrix.getSelectionModel().clearSelection();

            MatrixCell cell = matrix.getFocusedCell();
            MatrixCellInfo info = getCellInfo(cell);
            if (info.isOnDiagonal()) {
                MatrixTreeConnectionModel model = (MatrixTreeConnectionModel) info.getModel();
                DataModel dataModel = model.getDataModel();

                IComponent comp = createComponent(dataModel.getFactory(), info.getSubSystem());

                MatrixViewUtil.addComponent(comp, info, model);
            }
        }

        protected abstract IComponent createComponent(DataObjectFactory factory, ISubSystem sub);
    }

    private class AddMinMaxAction extends AddComponentAction {
        public AddMinMaxAction() {
            ActionRepository.decorate(this, "CreateMinMaxAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createMinMax(sub);
        }
    }

    private class AddExpressionAction extends AddComponentAction {
        public AddExpressionAction() {
            ActionRepository.decorate(this, "CreateExpressionAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createExpression(sub);
        }
    }

    private class AddParameterAction extends AddComponentAction {
        public AddParameterAction() {
            ActionRepository.decorate(this, "CreateParameterAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createParameter(sub);
        }
    }

    private class AddDelayAction extends AddComponentAction {
        public AddDelayAction() {
            ActionRepository.decorate(this, "CreateDelayAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createDelay(sub);
        }
    }

    private class AddLookupTableAction extends AddComponentAction {
        public AddLookupTableAction() {
            ActionRepository.decorate(this, "CreateLookupTableAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createLookupTable(sub);
        }
    }

    private class AddCompartmentAction extends AddComponentAction {
        public AddCompartmentAction() {
            ActionRepository.decorate(this, "CreateCompartmentAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createCompartment(sub);
        }
    }

    private class AddSourceAction extends AddComponentAction {
        public AddSourceAction() {
            ActionRepository.decorate(this, "CreateSourceAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createSource(sub);
        }
    }

    private class AddGeneralVariableAction extends AddComponentAction {
        public AddGeneralVariableAction() {
            ActionRepository.decorate(this, "CreateGeneralVariableAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createGeneralVariable(sub);
        }
    }

    private class AddAggregateAction extends AddComponentAction {
        public AddAggregateAction() {
            ActionRepository.decorate(this, "CreateAggregateAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createAggregate(sub);
        }
    }

    private class AddIndexOperationAction extends AddComponentAction {
        public AddIndexOperationAction() {
            ActionRepository.decorate(this, "CreateIndexOperationAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createIndexOperation(sub);
        }
    }

    private class AddRunningMeanAction extends AddComponentAction {
        public AddRunningMeanAction() {
            ActionRepository.decorate(this, "CreateRunningMeanAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createRunningMean(sub);
        }
    }

    private class AddDiscreteEventAction extends AddComponentAction {
        public AddDiscreteEventAction() {
            ActionRepository.decorate(this, "CreateDiscreteEventAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createDiscreteEvent(sub);
        }
    }

    /**
     * The cast needs the focused cell's subsystem to be an ExternalSubSystem; validateActions
     * enables this action only when the cell info reports an external model.
     */
    private class AddExternalModelResultAction extends AddComponentAction {
        public AddExternalModelResultAction() {
            ActionRepository.decorate(this, "CreateExternalModelResultAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createExternalModelResult((ExternalSubSystem) sub);
        }
    }

    /**
     * The cast needs a transport subsystem; validateActions enables this only inside one that does
     * not yet have a transport number.
     */
    private class AddTransportNumberAction extends AddComponentAction {
        public AddTransportNumberAction() {
            ActionRepository.decorate(this, "CreateTransportNumberAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createTransportNumber((TransportSubSystem) sub);
        }
    }

    /**
     * Enabled only inside a transport subsystem that does not yet have an element counter, which
     * is what the cast relies on.
     */
    private class AddTransportElementCounterAction extends AddComponentAction {
        public AddTransportElementCounterAction() {
            ActionRepository.decorate(this, "CreateTransportElementCounterAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createTransportElementCounter((TransportSubSystem) sub);
        }
    }

    /**
     * Enabled only when the cell info reports a transport subsystem, which the cast requires.
     */
    private class AddTransportOperationAction extends AddComponentAction {
        public AddTransportOperationAction() {
            ActionRepository.decorate(this, "CreateTransportOperationAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createTransportOperation((TransportSubSystem) sub);
        }
    }

    /**
     * Enabled only for a non-root subsystem that has no model input yet; the output action below
     * follows the same rule.
     */
    private class AddModelInputAction extends AddComponentAction {
        public AddModelInputAction() {
            ActionRepository.decorate(this, "CreateModelInputAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createModelInput(sub);
        }
    }

    private class AddModelOutputAction extends AddComponentAction {
        public AddModelOutputAction() {
            ActionRepository.decorate(this, "CreateModelOutputAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createModelOutput(sub);
        }
    }

    private class AddSnapshotAction extends AddComponentAction {
        public AddSnapshotAction() {
            ActionRepository.decorate(this, "CreateSnapshotAction");
        }

        public IComponent createComponent(DataObjectFactory factory, ISubSystem sub) {
            return factory.createSnapshot(sub);
        }
    }

    private class AddSubSystemAction extends AbstractAction {
        public AddSubSystemAction() {
            ActionRepository.decorate(this, "CreateSubSystemAction");
        }

        /**
         * Works only from a diagonal cell and hands off to createSubSystemFromSelection, which
         * decides between converting an empty row and wrapping the selection.
         */
        public void actionPerformed(ActionEvent ae) {
            MatrixCellInfo cell = getCellInfo(matrix.getFocusedCell());
            if (cell.isOnDiagonal()) {
                createSubSystemFromSelection(false);
            }
        }
    }

    private class AddGroupAction extends AbstractAction {
        public AddGroupAction() {
            ActionRepository.decorate(this, "CreateGroupSubSystemAction");
        }

        public void actionPerformed(ActionEvent ae) {
            MatrixCellInfo cell = getCellInfo(matrix.getFocusedCell());
            if (cell.isOnDiagonal()) {
                createSubSystemFromSelection(true);
            }
        }
    }

    /**
     * Creates a transport subsystem in the focused row, together with its begin, end, number and
     * element counter blocks.
     */
    private class AddTransportSubSystemAction extends AbstractAction {
        public AddTransportSubSystemAction() {
            ActionRepository.decorate(this, "CreateTransportSubSystemAction");
        }

        public void actionPerformed(ActionEvent ae) {
            MatrixCellInfo info = getCellInfo(matrix.getFocusedCell());
            if (info.isOnDiagonal()) {
                DefaultMutableTreeNode empty;

                TreePath focusedPath = getFocusedPath();
                // The parent subsystem is read before any row is inserted; inserting a sibling
                // leaves that parent unchanged.
                ISubSystem subSystem = getParentSubSystem(focusedPath);

                MatrixTreeConnectionModel model = (MatrixTreeConnectionModel) matrix.getTreeModel();

                // Create a new empty path
                if (!info.isEmpty()) {
                    model.insertEmpty(focusedPath, false);
                    focusedPath = getFocusedPath();
                }
                empty = (DefaultMutableTreeNode) focusedPath.getLastPathComponent();

                MatrixTreeConnectionModel.CreationMode old = model.getCreationMode();
                // This mode is set before the try but restored in its finally, so the view builds
                // the transport's node and its four child nodes itself without duplicates from the
                // tree model.
                model.setCreationMode(MatrixTreeConnectionModel.CreationMode.CREATE_NOTHING);

                // Create the transport sub-system
                DataModel dataModel = Util.getDataModel();
                TransportBegin begin = null;
                TransportEnd end = null;
                TransportNumber number = null;
                TransportElementCounter counter = null;
                try {
                    TransportSubSystem transport = dataModel.getFactory().createTransportSubSystem(subSystem);
                    dataModel.getBlockModel().add(transport);

                    begin = dataModel.getFactory().createTransportBegin(transport);
                    end = dataModel.getFactory().createTransportEnd(transport);
                    number = dataModel.getFactory().createTransportNumber(transport);
                    counter = dataModel.getFactory().createTransportElementCounter(transport);

                    dataModel.getBlockModel().add(begin);
                    dataModel.getBlockModel().add(end);
                    dataModel.getBlockModel().add(number);
                    dataModel.getBlockModel().add(counter);

                    // setTreeNode returns the node now bound to the transport, and the children
                    // are appended to that node in the order begin, end, number, counter.
                    DefaultMutableTreeNode transportNode = model.setTreeNode(empty, transport);
                    transportNode.add(model.createComponentNode(transportNode, begin));
                    transportNode.add(model.createComponentNode(transportNode, end));
                    transportNode.add(model.createComponentNode(transportNode, number));
                    transportNode.add(model.createComponentNode(transportNode, counter));
                } finally {
                    model.setCreationMode(old);
                }
            }

        }
    }

    private class AddExternalSubSystemAction extends AbstractAction {
        public AddExternalSubSystemAction() {
            ActionRepository.decorate(this, "CreateExternalSubSystemAction");
        }

        /**
         * Creates an external subsystem and its external model in the focused row, inserting an
         * empty row above a filled one as in the transport action.
         */
        public void actionPerformed(ActionEvent ae) {
            MatrixCellInfo info = getCellInfo(matrix.getFocusedCell());
            if (info.isOnDiagonal()) {
                DefaultMutableTreeNode empty;

                TreePath focusedPath = getFocusedPath();
                ISubSystem subSystem = getParentSubSystem(focusedPath);

                MatrixTreeConnectionModel model = (MatrixTreeConnectionModel) matrix.getTreeModel();

                // Create a new empty path
                if (!info.isEmpty()) {
                    model.insertEmpty(focusedPath, false);
                    focusedPath = getFocusedPath();
                }
                empty = (DefaultMutableTreeNode) focusedPath.getLastPathComponent();

                MatrixTreeConnectionModel.CreationMode old = model.getCreationMode();
                model.setCreationMode(MatrixTreeConnectionModel.CreationMode.CREATE_NOTHING);

                // Create the external sub-system and its external model
                DataModel dataModel = Util.getDataModel();
                ExternalModel externalModel = null;
                try {
                    ExternalSubSystem external = dataModel.getFactory().createExternalSubSystem(subSystem);
                    dataModel.getBlockModel().add(external);

                    externalModel = dataModel.getFactory().createExternalModel(external);
                    dataModel.getBlockModel().add(externalModel);

                    // Besides the external model node, two empty child rows with null user objects
                    // are added under the new subsystem node.
                    DefaultMutableTreeNode exportNode = model.setTreeNode(empty, external);
                    exportNode.add(model.createComponentNode(exportNode, externalModel));

                    exportNode.add((MutableTreeNode) model.getTreeNodeFactory().createTreeNode(exportNode, null));
                    exportNode.add((MutableTreeNode) model.getTreeNodeFactory().createTreeNode(exportNode, null));
                } finally {
                    model.setCreationMode(old);
                }
            }
        }

    }

    private class GetFromLibraryAction extends AbstractAction {
        public GetFromLibraryAction() {
            ActionRepository.decorate(this, "GetFromLibraryAction");
        }

        /**
         * Library insertion works only on a diagonal cell; the dialog receives the focused cell's
         * info as its target.
         */
        public void actionPerformed(ActionEvent ae) {
            MatrixCell focusedCell = matrix.getFocusedCell();
            MatrixCellInfo cell = getCellInfo(focusedCell);
            if (cell.isOnDiagonal()) {
                GetFromLibraryDialog.getFromLibrary(cell);
            }
        }
    }

    private class AddAgainFromLibraryAction extends AbstractAction {
        public AddAgainFromLibraryAction() {
            ActionRepository.decorate(this, "AddAgainFromLibraryAction");
        }

        public void actionPerformed(ActionEvent ae) {
            MatrixCell focusedCell = matrix.getFocusedCell();
            MatrixCellInfo cell = getCellInfo(focusedCell);
            if (cell.isOnDiagonal()) {
                GetFromLibraryDialog.addAgainFromLibrary(cell);
            }
        }
    }

    /**
     * Shared flow for adding one connection in the focused off-diagonal cell: the y row supplies
     * the source block and the x column the target, and the subclass creates the connection.
     */
    protected abstract class AddConnectionAction extends AbstractAction {
        public void actionPerformed(ActionEvent ae) {
            MatrixCell focusedCell = matrix.getFocusedCell();
            MatrixCellInfo info = getCellInfo(focusedCell);

            if (info.isOffDiagonal()) {
                matrix.getSelectionModel().clearSelection();

                DataModel dataModel = Util.getDataModel();
                DataObjectFactory factory = dataModel.getFactory();
                dataModel.getBlockModel();

                IMatrixModel model = matrix.getModel();
                MatrixTreeConnectionModel treeModel = (MatrixTreeConnectionModel) matrix.getTreeModel();

                DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode) model.getValueAt(focusedCell.y);
                DefaultMutableTreeNode targetNode = (DefaultMutableTreeNode) model.getValueAt(focusedCell.x);
                IBlock source = (IBlock) sourceNode.getUserObject();
                IBlock target = (IBlock) targetNode.getUserObject();

                IConnection con = createConnection(factory, source, target);

                // The nodes are looked up again from the connection's own endpoints, because a
                // connector made from subsystem rows joins their model output and input rather
                // than the subsystems themselves.
                sourceNode = treeModel.getTreeNodeFactory().getNodeForValue(con.getSource());
                targetNode = treeModel.getTreeNodeFactory().getNodeForValue(con.getTarget());

                treeModel.addConnection(sourceNode, targetNode, con);
            }
        }

        public abstract IConnection createConnection(DataObjectFactory factory, IBlock source, IBlock target);
    }

    private class AddTransferAction extends AddConnectionAction {
        public AddTransferAction() {
            ActionRepository.decorate(this, "CreateTransferAction");
        }

        public IConnection createConnection(DataObjectFactory factory, IBlock source, IBlock target) {
            return factory.createTransfer((IComponent) source, (IComponent) target);
        }
    }

    private class AddConnectorAction extends AddConnectionAction {
        public AddConnectorAction() {
            ActionRepository.decorate(this, "CreateConnectorAction");
        }

        /**
         * A subsystem endpoint is replaced by its model output on the source side and its model
         * input on the target side, matching the check in canAddConnector.
         */
        public IConnection createConnection(DataObjectFactory factory, IBlock source, IBlock target) {
            IComponent output = null;
            if (source instanceof ISubSystem) {
                output = DataModel.getDataModel(source).getFinder().getModelOutput((ISubSystem) source);
            } else {
                output = (IComponent) source;
            }

            IComponent input = null;
            if (target instanceof ISubSystem) {
                input = DataModel.getDataModel(target).getFinder().getModelInput((ISubSystem) target);
            } else {
                input = (IComponent) target;
            }

            return factory.createConnector(null, output, input, true);
        }
    }

    private class AddInfluenceAction extends AddConnectionAction {
        public AddInfluenceAction() {
            ActionRepository.decorate(this, "CreateInfluenceAction");
        }

        public IConnection createConnection(DataObjectFactory factory, IBlock source, IBlock target) {
            return factory.createInfluence((IComponent) source, (IComponent) target);
        }
    }

    /**
     * Runs process on the selected paths, clearing the selection first; with no selection it uses
     * the path of the focused cell's column, so a focused cell is required.
     */
    public abstract class SelectionAction extends AbstractAction {
        public SelectionAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
            TreeSelectionModel selModel = matrix.getSelectionModel();

            TreePath[] paths = null;
            if (selModel.isSelectionEmpty()) {
                int i = matrix.getFocusedCell().x;
                TreePath pathToEmptyCell = matrix.getModel().getPathAt(i);
                paths = new TreePath[]{pathToEmptyCell};
            } else {
                paths = selModel.getSelectionPaths();
                selModel.clearSelection();
            }

            process(paths);
        }

        public abstract void process(TreePath[] paths);
    }

    /**
     * Starts disabled until validateActions enables it. With a selection, it inserts as many empty
     * rows as there are selected paths above the first selected index; for example, rows 3, 4 and
     * 6 selected give three empty rows above row 3.
     */
    public class InsertAboveAction extends AbstractAction {
        public InsertAboveAction() {
            ActionRepository.decorate(this, "InsertAboveAction");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae) {
            int count = matrix.getSelectionModel().getSelectionCount();
            if (count > 0) {
                int min = matrix.getFirstSelectionIndex();
                if (min != -1) {
                    insertEmpty(count, min, false);
                }
            } else {
                MatrixCell p = matrix.getFocusedCell();
                if (p != null && p.x == p.y) {
                    insertEmpty(1, p.x, false);    // above the focused cell
                } else {
                    insertEmpty(1, 0, false);      // Insert first
                }
                // Move the focus one step down, following the shifted cell
                if (p != null) {
                    MatrixCell newFocus = new MatrixCell(p.x + 1, p.y + 1);
                    matrix.setFocusedCell(newFocus);
                }
            }
        }
    }

    /**
     * Inserts below the last selected index, one empty row per selected path; with no selection it
     * inserts below the focused diagonal cell or after the last row. Rows added below leave the
     * focus in place.
     */
    public class InsertBelowAction extends AbstractAction {
        public InsertBelowAction() {
            ActionRepository.decorate(this, "InsertBelowAction");
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae) {
            int count = matrix.getSelectionModel().getSelectionCount();
            int max = matrix.getLastSelectionIndex();
            if (max != -1) {
                insertEmpty(count, max, true);
            } else {
                MatrixCell p = matrix.getFocusedCell();
                if (p != null && p.x == p.y) {
                    insertEmpty(1, p.x, true); // focused cell remains focused
                } else {
                    insertEmpty(1, matrix.getCellCount() - 1, true); // insert last
                }
            }
        }
    }

    /**
     * Edits one specific connection; the action's display name is the connection's name. Passing
     * con to edit(IBlock) compiles only because an IConnection can be used as an IBlock.
     */
    public class EditConnectionAction extends AbstractAction {
        private final IConnection con;

        public EditConnectionAction(IConnection con) {
            super(con.getName());
            this.con = con;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            edit(con);
        }
    }

    public class HideSelectedAction extends AbstractAction {
        public HideSelectedAction() {
            super("HideAction");
        }

        /**
         * Hides every selected row, or the focused diagonal row when nothing is selected; an
         * off-diagonal focus with no selection hides nothing.
         */
        public void actionPerformed(ActionEvent actionEvent) {
            TreePath[] paths = matrix.getSelectionModel().getSelectionPaths();
            MatrixCell p = matrix.getFocusedCell();

            matrix.getSelectionModel().clearSelection();

            matrix.setFocusedCell(null);  // a hidden cell can not be focused

            MatrixTreeConnectionModel treeConnectionModel = (MatrixTreeConnectionModel) matrix.getTreeModel();

            if (paths != null && paths.length > 0) {
                for (TreePath path : paths) {
                    treeConnectionModel.hide(path);
                }
            } else {
                if (p != null && p.x == p.y) {
                    TreePath path = matrix.getModel().getPathAt(p.x);
                    treeConnectionModel.hide(path);
                }
            }
        }
    }

    public class ArrangeMatrixAction extends AbstractAction {
        /**
         * Created on first use and then reused, so later invocations show the same dialog for
         * whichever project is current.
         */
        private ArrangeMatrixDialog dialog;

        public ArrangeMatrixAction() {
            ActionRepository.decorate(this, "MatrixOrderAction");
        }

        public void actionPerformed(ActionEvent e) {
            if (dialog == null) {
                dialog = new ArrangeMatrixDialog();
            }
            dialog.showDialog(Util.getProject());
        }
    }

    /**
     * Keeps the palette's visibility in the "matrix.palette" preference, so the stored choice is
     * restored as the initial state.
     */
    private class TogglePaletteAction extends AbstractStateAction {
        public TogglePaletteAction() {
            super("TogglePaletteAction");
            setSelected(getDefault());
        }

        private boolean getDefault() {
            return Resources.getBooleanPreference("matrix.palette");
        }

        private void setDefault(boolean on) {
            Resources.putBooleanPreference("matrix.palette", on);
        }

        public void actionSelected(ItemEvent e) {
            setDefault(true);
            setPaletteVisible(true);
        }

        public void actionUnselected(ItemEvent e) {
            setDefault(false);
            setPaletteVisible(false);
        }
    }

    /**
     * Stores the ruler state in the same "matrix.ruler" preference that createMatrix reads for the
     * initial ruler visibility.
     */
    private class ToggleRulerAction extends AbstractStateAction {
        public ToggleRulerAction() {
            super("ToggleRulerAction");
            setSelected(getDefault());
        }

        private boolean getDefault() {
            return Resources.getBooleanPreference("matrix.ruler");
        }

        private void setDefault(boolean on) {
            Resources.putBooleanPreference("matrix.ruler", on);
        }

        public void actionSelected(ItemEvent e) {
            setDefault(true);
            matrix.setRulerVisible(true);
        }

        public void actionUnselected(ItemEvent e) {
            setDefault(false);
            matrix.setRulerVisible(false);
        }
    }

    /**
     * Keeps the matrix selection and the workbench selection in step, using the view's
     * selection-changing flag to stop the two directions from feeding each other.
     */
    public class SelectedMatrixObjectsHandler implements PropertyChangeListener, TreeSelectionListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Only the "selected-data-objects" property is handled, and its new value is assumed
            // to be a list of data objects.
            if ("selected-data-objects".equals(evt.getPropertyName())) {
                List<IDataObject> dataObjects = (List<IDataObject>) evt.getNewValue();
                setSelectedObjects(dataObjects);
            }
        }

        /**
         * Pushes the matrix's selected objects to the workbench unless this change was itself
         * caused by setSelectedObjects.
         */
        public void valueChanged(TreeSelectionEvent e) {
            if (isSelectionChanging())
                return;

            setSelectionChanging(true);
            try {
                List<IDataObject> objects = matrix.getSelectedObjects();
                ((EcolegoSelectionManager) Workbench.getSelectionManager()).setSelectedDataObjects(objects);
            } finally {
                setSelectionChanging(false);
            }
        }
    }

    public class MatrixViewTransferHandler extends AbstractView.ViewTransferHandler {
        public MatrixViewTransferHandler() {
            super();
        }

        /**
         * A drop is accepted only for this program's own data flavors, and only when
         * TransferManager accepts that content and drop action for the cell under the drop point.
         */
        public boolean canImport(TransferSupport support) {
            TransferManager manager = TransferManager.getInstance();
            if (manager.isEcolegoContent(support.getDataFlavors())) {
                Transferable t = support.getTransferable();
                MatrixCell cell = matrix.getCellAtPoint(support.getDropLocation().getDropPoint());

                return canImportToCell(t, support.getDropAction(), cell);
            }
            return false;
        }

        /**
         * Packs the selected data objects into a transferable for the current project.
         */
        protected Transferable createTransferable(JComponent c) {
            List<IDataObject> objects = getSelectedObjects();
            IMatrixSelectionModel sel = matrix.getSelectionModel();

            // Leave out connections when no connections are selected
            if(sel.getSelectedConnections() == null) {
                Iterator<IDataObject> i = objects.iterator();
                while(i.hasNext()) {
                    if (i.next() instanceof IConnection) {
                        i.remove();
                    }
                }
            }

            TransferManager manager = TransferManager.getInstance();
            EcolegoProject project = Util.getProject();
            return manager.createTransferable(project, objects);
        }

        /**
         * Imports dropped or pasted content. A drop uses the drop point's cell and the drop
         * action; a paste uses the focused cell and the clipboard action.
         */
        public boolean importData(TransferSupport support) {
            TransferManager manager = TransferManager.getInstance();
            if (manager.isEcolegoContent(support.getDataFlavors())) {
                Transferable transferable = support.getTransferable();
                if (manager.isValidContent(transferable)) {
                    EcolegoTransferable.TransferData data = manager.getTransferData(transferable);
                    EcolegoProject targetProject = Util.getProject();

                    MatrixCell cell = null;
                    Point dropPoint = null;
                    int dropAction;
                    if (support.isDrop()) {
                        dropAction = support.getDropAction();
                        dropPoint = support.getDropLocation().getDropPoint();
                        cell = matrix.getCellAtPoint(dropPoint);
                    } else {
                        dropAction = manager.getClipboardAction();
                        cell = matrix.getFocusedCell();
                    }

                    // Connections go from the y row to the x column. A SubSystemBlock endpoint is
                    // replaced by its model output as source or its model input as target before
                    // transferring.
                    if (data.getType() == EcolegoTransferable.ETransferType.CONNECTIONS) {
                        IDataObject sourceObject = (IDataObject) getNodeAt(cell.y).getUserObject();
                        IDataObject targetObject = (IDataObject) getNodeAt(cell.x).getUserObject();
                        IDataObject targetConnectionObject = null;
                        if (cell.x != cell.y && getNodeAt(cell) != null) {
                            targetConnectionObject = (IDataObject) getNodeAt(cell).getUserObject();
                        }

                        if (sourceObject instanceof SubSystemBlock) {
                            DataObjectFinder finder = DataModel.getDataModel(sourceObject).getFinder();
                            sourceObject = finder.getModelOutput((ISubSystem) sourceObject);
                        }
                        if (targetObject instanceof SubSystemBlock) {
                            DataObjectFinder finder = DataModel.getDataModel(targetObject).getFinder();
                            targetObject = finder.getModelInput((ISubSystem) targetObject);
                        }

                        IComponent source = (IComponent) sourceObject;
                        IComponent target = (IComponent) targetObject;
                        IConnection connection = (IConnection) targetConnectionObject;

                        manager.transfer(targetProject, source, target, transferable, dropAction);
                        return true;
                    } else if (data.getType() == EcolegoTransferable.ETransferType.BLOCKS) {
                        DefaultMutableTreeNode targetNode = getNodeAt(cell.x);
                        manager.transfer(targetProject, new MatrixCellInfo((MatrixTreeConnectionModel) matrix.getTreeModel(),
                                targetNode), transferable, dropAction);
                        return true;
                    }
                }
            }
            // Content that is not this program's, is not valid, or has any other transfer type is
            // rejected.
            return false;
        }
    }
}
