/*
 * Shows a graph of the relationships around one selected component or connection of the open
 * project, and keeps the graph's selection in step with the workbench selection. When the
 * workbench selection changes, a scheduler asks a supplier for a CreateGraphTask, which builds the
 * new graph off the event thread and applies it on the event thread; folding a cell starts the
 * same task for that cell's object. The model announces each new graph through "model-changed",
 * and the view then rewires the selection listener and puts that graph into the component.
 * SelectedObjectsHandler carries selection both ways, with a flag that stops each direction from
 * echoing back into the other.
 */
package se.belbezo.ecolego.ui.workbench.views.relationships;

import com.mxgraph.model.mxCell;
import com.mxgraph.swing.handler.mxGraphHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.model.BlockGraph;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.ecolego.ui.workbench.views.graph.EcolegoGraphComponent;
import se.belbezo.ecolego.ui.workbench.views.graph.EcolegoGraphHandler;
import se.belbezo.ecolego.ui.workbench.views.info.SelectedObjectContentScheduler;
import se.belbezo.ecolego.util.ComponentExporter;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.AbstractPopupMenuFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;

public class RelationshipView extends AbstractView {

    public static String TITLE = "Relationships";
    public static String ID = "Relationships";

    private static final String ACTION_LAYOUT = "layout";
    private static final String ACTION_DIRECTION_INCOMING = "direction-incoming";
    private static final String ACTION_DIRECTION_OUTGOING = "direction-outgoing";
    private static final String ACTION_DIRECTION_BOTH = "direction-both";

    /**
     * Created lazily by createContentHandler on the first real project change; it turns workbench
     * selections into graph rebuilds and can be switched off while this view pushes its own
     * selection out.
     */
    private SelectedObjectContentScheduler contentHandler;

    private EcolegoGraphComponent graphComponent;

    /**
     * Holds the current project, the direction filter and the graph; it replaces its graph on each
     * rebuild rather than editing it in place.
     */
    private RelationshipModel model;

    /**
     * Shared by every graph the model produces, so its silent flag spans graph swaps.
     */
    private SelectedObjectsHandler selectedObjectsHandler;

    public RelationshipView() {
        // The body needs graphComponent and the action map to exist already, because
        // addToolbarActions and setDirection read both and would throw a NullPointerException if
        // either were missing.
        super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/RelationshipView16.png"));
        addToolbarActions();
        // Starts in BOTH so the three toggle actions and the model agree before any graph is
        // built.
        setDirection(RelationshipModel.EDirection.BOTH);
        notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());
    }

    @Override
    public JComponent createContent() {
        graphComponent = new EcolegoGraphComponent() {
            @Override
            protected mxGraphHandler createGraphHandler() {
                return new EcolegoGraphHandler(this) {
                    // Folding a cell rebuilds the graph around the object of that cell
                    public void fold(Object cell) {
                        contentHandler.execute(new CreateGraphTask((IDataObject) ((mxCell) cell).getValue()));
                    }
                };
            }
        };
        // Expanded cells are drawn with the icon mxGraph uses for collapsed cells.
        graphComponent.setExpandedIcon(mxGraphComponent.DEFAULT_COLLAPSED_ICON);
        graphComponent.getViewport().setOpaque(true);
        graphComponent.getViewport().setBackground(Color.WHITE);
        selectedObjectsHandler = new SelectedObjectsHandler();
        model = new RelationshipModel();
        // Each rebuild produces a new graph object, so the selection listener must be added to the
        // new graph's selection model, and the handler reset so no drag or preview state refers to
        // cells of the old graph.
        model.addPropertyChangeListener("model-changed", e -> {
            model.getGraph().getSelectionModel().addListener(null, selectedObjectsHandler);
            graphComponent.setGraph(model.getGraph());
            graphComponent.getGraphHandler().reset();
        });
        // Shows the model's first graph until the first "model-changed" event replaces it.
        graphComponent.setGraph(model.getGraph());
        graphComponent.setConnectable(false);
        graphComponent.setDragEnabled(false);
        MouseInputListener mouseHandler = createMouseHandler();
        // Subclasses can override createMouseHandler to return null and so leave out the
        // right-click menu.
        if (mouseHandler != null) {
            graphComponent.getGraphControl().addMouseListener(mouseHandler);
            graphComponent.getGraphControl().addMouseMotionListener(mouseHandler);
        }
        return graphComponent;
    }

    @Override
    public JComponent getViewComponent() {
        return graphComponent;
    }

    protected void addToolbarActions() {
        addAction(graphComponent.getActionMap().get("zoom-selection"));
        addAction(graphComponent.getActionMap().get("zoom-in"));
        addAction(graphComponent.getActionMap().get("zoom-out"));
        addAction(getActionMap().get(ACTION_DIRECTION_INCOMING));
        addAction(getActionMap().get(ACTION_DIRECTION_OUTGOING));
        addAction(getActionMap().get(ACTION_DIRECTION_BOTH));
    }

    /**
     * Sets the current project.
     * 
     * @param old the old project (<code>null</code> if there is no project open)
     * @param newProject the new project (<code>null</code> if there is no open project)
     */
    @Override
    public void notifyProjectChanged(EcolegoProject old, EcolegoProject newProject) {
        // Compares references, so passing the same project again, or null twice, changes nothing
        // and does not create the content handler.
        if (newProject == old) {
            return;
        }
        model.setProject(newProject);
        if (newProject != null) {
            // The component draws block images from the project's repository, so the repository is
            // cleared when no project is open.
            graphComponent.setImageRepository(newProject.getImageRepository());
        } else {
            graphComponent.setImageRepository(null);
        }
        createContentHandler().setProject(newProject);
    }

    protected MouseInputListener createMouseHandler() {
        return new MouseHandler();
    }

    private SelectedObjectContentScheduler createContentHandler() {
        if (contentHandler == null) {
            // The supplier returns a task only when the last workbench selection was of data
            // objects and the first of them is a component or connection; for any other selection
            // it returns null, and no task is built. For example, selecting a connection and then
            // a parameter gives a task for the connection, then null.
            contentHandler = new SelectedObjectContentScheduler(graphComponent, () -> {
                EcolegoSelectionManager manager = (EcolegoSelectionManager) Workbench.getSelectionManager();
                String type = manager.getLastSelectionType();
                Collection<?> selected = null;
                if ("selected-data-objects".equals(type)) {
                    selected = manager.getSelectedDataObjects();
                    Object first = CollectionUtil.getFirst(selected);
                    if (first instanceof IComponent || first instanceof IConnection) {
                        return new CreateGraphTask((IDataObject) first);
                    }
                }
                return null;
            });
        }
        return contentHandler;
    }

    /**
     * Marks exactly one of the three toggle actions as selected, so toolbar and popup items show
     * the same state. Example: with the model at BOTH, calling this with OUTGOING clears incoming
     * and both, sets outgoing, and passes OUTGOING to the model; calling it again with OUTGOING
     * only resets the toggles.
     */
    public void setDirection(RelationshipModel.EDirection direction) {
        AbstractStateAction incoming = (AbstractStateAction) getActionMap().get(ACTION_DIRECTION_INCOMING);
        AbstractStateAction outgoing = (AbstractStateAction) getActionMap().get(ACTION_DIRECTION_OUTGOING);
        AbstractStateAction both = (AbstractStateAction) getActionMap().get(ACTION_DIRECTION_BOTH);
        incoming.setSelected(direction == RelationshipModel.EDirection.INCOMING);
        outgoing.setSelected(direction == RelationshipModel.EDirection.OUTGOING);
        both.setSelected(direction == RelationshipModel.EDirection.BOTH);
        if (direction != model.getDirection()) {
            model.setDirection(direction);
        }
    }

    @Override
    public void createActions() {
        super.createActions();
        ActionMap map = getActionMap();
        // The popup menu and edit() look these actions up by key, so the keys here must match the
        // constants used there.
        map.put("edit", new EditAction());
        map.put(ACTION_LAYOUT, new LayoutAction());
        map.put(ACTION_DIRECTION_INCOMING, new DirectionAction("IncomingDirectionAction",
                RelationshipModel.EDirection.INCOMING));
        map.put(ACTION_DIRECTION_OUTGOING, new DirectionAction("OutgoingDirectionAction",
                RelationshipModel.EDirection.OUTGOING));
        map.put(ACTION_DIRECTION_BOTH, new DirectionAction("BothDirectionsAction", RelationshipModel.EDirection.BOTH));
    }

    @Override
    public IPopupMenuFactory createPopupMenuFactory() {
        return new RelationshipPopupMenuFactory();
    }

    @Override
    public int getInitSide() {
        return 4;
    }

    @Override
    public void setSelectedObjects(List<? extends IDataObject> d) {
        // Only a BlockGraph can map data objects to cells; for any other graph the call does
        // nothing. Non-block objects and blocks with no cell in the current graph are skipped, so
        // a list of two blocks where only one is drawn selects one cell, and a list with none
        // clears the selection.
        if (graphComponent.getGraph() instanceof BlockGraph) {
            BlockGraph graph = (BlockGraph) graphComponent.getGraph();
            List<Object> cells = new ArrayList<Object>();
            for (IDataObject o : d) {
                if (o instanceof IBlock) {
                    mxCell cell = graph.getCell(o);
                    if (cell != null) {
                        cells.add(cell);
                    }
                }
            }
            graph.setSelectionCells(cells);
        }
    }

    @Override
    public List<IDataObject> getSelectedObjects() {
        // Maps selected cells back to data objects, dropping cells that have no object, and
        // returns an empty list rather than null when nothing matches.
        List<IDataObject> selection = new ArrayList<IDataObject>();
        if (graphComponent.getGraph() instanceof BlockGraph) {
            BlockGraph graph = (BlockGraph) graphComponent.getGraph();
            Object[] cells = graph.getSelectionCells();
            if (cells != null) {
                for (Object o : cells) {
                    IDataObject d = graph.getObject(o);
                    if (d != null) {
                        selection.add(d);
                    }
                }
            }
        }
        return selection;
    }

    /*
     * (non-Javadoc)
     * 
     * @see se.belbezo.ecolego.ui.workbench.views.AbstractView#edit()
     */
    @Override
    public void edit() {
        List<IDataObject> selected = getSelectedObjects();
        IDataObject first = CollectionUtil.getFirst(selected);
        // Only the first selected object is edited. The editor is opened on the object's
        // grandparent as its container, so both parent links must be set; the workbench selection
        // is then narrowed to that single object.
        if (first != null) {
            Workbench.getEditorManager().editValue(first.getParent().getParent(), first);
            ((EcolegoSelectionManager) Workbench.getSelectionManager())
                    .setSelectedDataObjects(Arrays.asList(new IDataObject[]{first}));
        }
    }

    /**
     * Does the same as edit() for a given block, and does nothing for null.
     */
    public void edit(IBlock block) {
        if (block != null) {
            Workbench.getEditorManager().editValue(block.getParent().getParent(), block);
            ((EcolegoSelectionManager) Workbench.getSelectionManager())
                    .setSelectedDataObjects(Arrays.asList(new IDataObject[]{block}));
        }
    }

    public class RelationshipPopupMenuFactory extends AbstractPopupMenuFactory {
        /**
         * The argument is the cell under the mouse and may be null when the click hit empty space;
         * the edit item and its separator appear only when the cell maps to a data object.
         */
        public JPopupMenu createMenuImpl(Object b) {
            ActionMap map = getActionMap();
            JPopupMenu menu = ComponentFactory.createPopupMenu("");
            mxCell cell = (mxCell) b;
            Object value = model.getGraph().getObject(cell);
            if (value != null) {
                menu.add(ComponentFactory.createMenuItem(map.get("edit")));
                menu.addSeparator();
            }
            // The results item is added only while results can be shown, so the menu's length
            // changes with the project's state.
            if (isResultAvailable()) {
                menu.add(ComponentFactory.createMenuItem(map.get("show-results")));
            }
            menu.add(ComponentFactory.createMenuItem(graphComponent.getActionMap().get("toggle-grid")));
            menu.add(ComponentFactory
                    .createMenuItem(graphComponent.getActionMap().get(EcolegoGraphComponent.ACTION_PRINT)));
            JMenu zoomMenu = ComponentFactory.createMenu(Labels.ZOOM);
            zoomMenu.add(ComponentFactory.createMenuItem(graphComponent.getActionMap().get("zoom-in")));
            zoomMenu
                    .add(ComponentFactory.createMenuItem(graphComponent.getActionMap().get("zoom-out")));
            zoomMenu.add(ComponentFactory.createMenuItem(graphComponent.getActionMap().get(
                    "zoom-selection")));
            menu.add(zoomMenu);
            JMenu directionMenu = ComponentFactory.createMenu(Labels.DIRECTION);
            directionMenu.add(ComponentFactory.createMenuItem(map.get(ACTION_DIRECTION_BOTH)));
            directionMenu.add(ComponentFactory.createMenuItem(map.get(ACTION_DIRECTION_OUTGOING)));
            directionMenu.add(ComponentFactory.createMenuItem(map.get(ACTION_DIRECTION_INCOMING)));
            menu.add(directionMenu);
            JMenu toolsMenu = ComponentFactory.createMenu("Tools");
            // A new ExportAction is made each time the menu opens, since it has no entry in the
            // action map.
            toolsMenu.add(ComponentFactory.createMenuItem(new ExportAction()));
            toolsMenu.add(ComponentFactory.createMenuItem(map.get(ACTION_LAYOUT)));
            menu.add(toolsMenu);
            return menu;
        }
    }

    protected class MouseHandler extends MouseInputAdapter {
        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseReleased(MouseEvent me) {
            Point point = me.getPoint();
            // Only the right button opens the menu, and it does so on release.
            if (SwingUtilities.isRightMouseButton(me)) {
                Object cell = graphComponent.getCellAt(point.x, point.y);
                JPopupMenu menu = getPopupMenuFactory().createMenu(cell);
                GUIUtil.showMenu(graphComponent, menu, me);
            }
        }
    }

    /**
     * Splits a rebuild into three stages: the updater is made on the calling thread, the graph is
     * computed in doInBackground off the event thread, and the result is applied in done on the
     * event thread.
     */
    private class CreateGraphTask extends SwingWorker<Void, Void> {
        private RelationshipModel.ModelUpdater modelUpdater;

        public CreateGraphTask(IDataObject selectedObject) {
            modelUpdater = model.createModelUpdater(selectedObject);
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.SwingWorker#doInBackground()
         */
        @Override
        public Void doInBackground() throws Exception {
            modelUpdater.updateGraph();
            return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.SwingWorker#done()
         */
        @Override
        protected void done() {
            // The result is applied before get(), so it is applied even when the background step
            // failed; get() then rethrows that failure, which is printed and skips the repaint and
            // the scroll.
            modelUpdater.applyResult();
            try {
                // Will throw an exception if there was a problem
                get();
                graphComponent.revalidate();
                graphComponent.repaint();
                mxCell selectedCell = modelUpdater.getSelectedCell();
                if (selectedCell != null) {
                    // Brings the cell of the object the graph was built around into view, when the
                    // updater names one.
                    graphComponent.scrollCellToVisible(selectedCell, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each instance binds one fixed direction to a toggle; the key goes to AbstractStateAction.
     */
    class DirectionAction extends AbstractStateAction {

        RelationshipModel.EDirection direction;

        /**
         * Creates a new <code>DirectionAction</code> object.
         */
        public DirectionAction(String key, RelationshipModel.EDirection direction) {
            super(key);
            this.direction = direction;
        }

        /*
         * (non-Javadoc)
         * 
         * @see se.belbezo.facilialib.gui.util.AbstractStateAction#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Goes through setDirection rather than the model so that the other two toggles are
            // cleared as well.
            setDirection(direction);
        }
    }

    class LayoutAction extends AbstractAction {
        public LayoutAction() {
            super(Labels.LAYOUT);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Re-runs the model's layout on the current graph without rebuilding it.
            model.layout();
        }
    }

    public class ExportAction extends AbstractAction {

        public ExportAction() {
            super(Labels.EXPORT);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent ae) {
            // Exports whatever graph the component shows at the time of the click.
            ComponentExporter.createExporter(graphComponent).export();
        }
    }

    /**
     * Links two selection sources: invoke handles selection changes in the graph, and
     * propertyChange handles selection changes arriving from the workbench.
     */
    public class SelectedObjectsHandler implements PropertyChangeListener, mxEventSource.mxIEventListener {
        // Guards against re-entrant selection updates between the graph and the workbench
        private boolean silent;

        @Override
        public void invoke(Object sender, mxEventObject evt) {
            // A graph selection change caused by propertyChange is ignored here, so it is not sent
            // back to the workbench.
            if (silent) {
                return;
            }
            try {
                silent = true;
                // The content handler is disabled while this view publishes its selection, so the
                // workbench change it causes does not rebuild the graph under the user's click;
                // finally re-enables it even if publishing throws.
                contentHandler.setEnabled(false);
                List<IDataObject> selection = getSelectedObjects();
                Util.setObjects(selection);
            } finally {
                contentHandler.setEnabled(true);
                silent = false;
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Ignores the change that invoke's own publishing sets off, which keeps the two
            // directions from looping.
            if (silent) {
                return;
            }
            try {
                silent = true;
                List<IDataObject> d = Util.getObjects();
                // An empty or absent workbench selection clears the graph's selection; otherwise
                // only the blocks drawn in this graph are selected.
                if (CollectionUtil.isEmpty(d)) {
                    model.getGraph().clearSelection();
                } else {
                    setSelectedObjects(d);
                }
            } finally {
                silent = false;
            }
        }
    }
}
