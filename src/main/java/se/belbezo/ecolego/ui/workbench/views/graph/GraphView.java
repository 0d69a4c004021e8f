/*
 * Shows the project's block model as an editable JGraphX diagram and attaches the editing, layout,
 * zoom, print, export and background-image actions to it. The mouse handler keeps the last pointer
 * position in currentMousePoint. Most actions read that position: through getSelectedSubSystem to
 * find the target sub-system, through getCurrentGraphInfo to get a container-relative point, or
 * through addObject to place a new block. notifyProjectChanged swaps the graph inside the single
 * graphComponent and moves the background and selection listeners from the old project to the new
 * one. SelectedObjectsHandler keeps the graph selection and the workbench selection in step in
 * both directions. createContent must run before the other members, because graphComponent, the
 * selection handler and subSystemP are created there.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.io.mxCodec;
import com.mxgraph.layout.mxCompactTreeLayout;
import com.mxgraph.layout.mxGraphLayout;
import com.mxgraph.layout.mxStackLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxCellRenderer;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;
import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.util.mxResources;
import com.mxgraph.util.mxXmlUtils;
import com.mxgraph.util.png.mxPngEncodeParam;
import com.mxgraph.util.png.mxPngImageEncoder;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.swingx.JXScrollMap;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.GroupSubSystem;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.ImageRepository;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.matrix.AbstractRootSelectionPanel;
import se.belbezo.ecolego.ui.component.matrix.GraphRootSelectionPanel;
import se.belbezo.ecolego.ui.workbench.actions.DecoratedAction;
import se.belbezo.ecolego.ui.workbench.dialogs.GetFromLibraryDialog;
import se.belbezo.ecolego.ui.workbench.views.AbstractModelView;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.AbstractPopupMenuFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;

public class GraphView extends AbstractModelView 
{
	/**
	 * Action-map keys. createActions registers them and GraphPopupMenuFactory looks them up again.
	 * ActionMap keys are plain Objects, so the two waypoint keys declared as Object work the same
	 * way as the String ones.
	 */
	public static final String ACTION_LAYOUT = "layout";
	public static final String ACTION_SET_BACKGROUND = "set-background";
	public static final String ACTION_LAYOUT_COMPACT_TREE = "layout-compact-tree";
	public static final String ACTION_LAYOUT_EDGE_LABEL = "layout-edge-label";
	public static final String ACTION_LAYOUT_FAST_ORGANIC = "layout-fast-organic";
	public static final String ACTION_LAYOUT_HIERARCHICAL = "layout-hierarchical";
	public static final String ACTION_LAYOUT_STACK = "layout-stack";
	public static final Object ACTION_ADD_WAYPOINT = "add-waypoint";
	public static final Object ACTION_REMOVE_WAYPOINT = "remove-waypoint";
	public static final String ACTION_TOGGLE_GRID = "toggle-grid";

	/**
	 * ID and TITLE are passed to the superclass constructor to identify and label the view.
	 */
	public static String TITLE = Labels.GRAPH;
	public static String ID = "Graph";

	/**
	 * Created in createContent and stays null before that. notifyProjectChanged later replaces the
	 * graph inside it, but never the component itself.
	 */
	private EcolegoGraphComponent graphComponent;
	/**
	 * Last pointer position over the graph control, in view (pixel) coordinates. It is updated on
	 * every move and drag and is null until the mouse first moves there. The popup menu, the
	 * add-block actions, the library actions and the waypoint actions all read it.
	 */
	private Point currentMousePoint;
	/**
	 * Created on first use by createBackgroundHandler, so the instance that is later removed is
	 * the same one that was added.
	 */
	private BackgroundHandler backgroundHandler;
	/**
	 * One instance listens to both the graph's selection model and the workbench selection
	 * manager.
	 */
	private SelectedObjectsHandler selectedObjectsHandler;

	public GraphView()
	{
		super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/window/GraphView16.png"));
	}

	/**
	 * Assumes createContent has already built subSystemP and createActions has registered the
	 * three zoom keys; otherwise null would be added. The view's own items come before the
	 * inherited toolbar entries.
	 */
	protected void addToolbarActions()
	{
		getToolBar().add(subSystemP);
		addAction(getActionMap().get("zoom-selection"));
		addAction(getActionMap().get("zoom-in"));
		addAction(getActionMap().get("zoom-out"));
		super.addToolbarActions();
	}

	/**
	 * Returns null until the pointer has moved over the graph control at least once, so callers
	 * such as the library actions do nothing before then.
	 */
	public GraphInfo getCurrentGraphInfo()
	{
		if (currentMousePoint != null) {
			return getGraphInfo(currentMousePoint);
		}

		return null;
	}

	/**
	 * Resolves the container under a view point and the point's position inside that container.
	 * Returns null only when no project is loaded and the graph has no current root. The container
	 * is chosen in this order: an expanded swimlane under the point; otherwise the parent of
	 * whatever cell is hit; otherwise the current root, or the root sub-system's cell when the
	 * graph has no current root.
	 */
	public GraphInfo getGraphInfo(Point point)
	{
		mxCell rootCell = (mxCell) graphComponent.getGraph().getCurrentRoot();

		if (rootCell == null) {
			if (Util.getProject() == null)
				return null;
			else {
				ISubSystem currentRootSubSystem = Util.getDataModel().getRootSubSystem();
				EcolegoGraph graph = (EcolegoGraph) graphComponent.getGraph();
				// The graph has no current root at the top level, so the root sub-system's own
				// cell is looked up to act as the container.
				rootCell = graph.getCell((IBlock)currentRootSubSystem);
			}
		}

		// Graph coordinates are unscaled, untranslated and snapped by getPoint, so they can be
		// compared with the container origin below.
		mxPoint graphPoint = getPoint(point);
		// The third argument makes a hit anywhere inside an expanded swimlane's body count as that
		// swimlane, not only a hit on its header.
		mxCell cellAtCursor = (mxCell) graphComponent.getCellAt(point.x, point.y, true);
		mxCell swimlaneAtCursor = null;

		if (cellAtCursor != null) {
			// An expanded sub-system receives new content itself. A collapsed sub-system or an
			// ordinary block is treated like any other child, so the drop goes to its parent.
			if (graphComponent.getGraph().isSwimlane(cellAtCursor) && cellAtCursor.isCollapsed() == false)
				swimlaneAtCursor = cellAtCursor;
			else
				swimlaneAtCursor = (mxCell) cellAtCursor.getParent();
		}
		else
			swimlaneAtCursor = rootCell;

		// Point relative to the containing swimlane
		mxCellState swimlaneState = graphComponent.getGraph().getView().getState(swimlaneAtCursor);
		Object o = swimlaneState != null ? swimlaneState.getOrigin()
				: swimlaneAtCursor.getGeometry() != null ? swimlaneAtCursor.getGeometry() : new mxPoint();
		// The view state's origin is the container's absolute position in unscaled graph units;
		// without a state, its geometry (an mxGeometry extends mxPoint) is read instead. A graph point
		// (130, 90) inside a swimlane at (100, 50) gives (30, 40). A container without geometry
		// leaves the point unchanged.
		mxPoint relPoint = new mxPoint(
				graphPoint.getX() - ((mxPoint) o).getX(),
				graphPoint.getY() - ((mxPoint) o).getY());
		// The pair of container and relative point is the form in which library insertion and
		// drag-and-drop receive a target position.
		return new GraphInfo(swimlaneAtCursor, relPoint);
	}

	protected AbstractRootSelectionPanel createSubSystemPanel()
	{
		return new GraphRootSelectionPanel();
	}

	/**
	 * Returns early when the same project is set again, so listeners are never attached twice. The
	 * old project's listeners are removed before setGraph, while getGraph still returns the old
	 * graph; otherwise the removals would hit the new graph and the old models would keep
	 * notifying this view.
	 */
	public void notifyProjectChanged(EcolegoProject old, EcolegoProject newProject)
	{
		if (newProject == old)
			return;

		if (old != null) {
			old.getDataModel().getBlockModel().removePropertyChangeListener("background-image-file-name", createBackgroundHandler());
			graphComponent.getGraph().getSelectionModel().removeListener(selectedObjectsHandler);
			graphComponent.getGraph().getView().removeListener(createBackgroundHandler());
		}

		if (newProject != null) {
			// The new graph must be installed before the listeners below, because they are
			// attached through graphComponent.getGraph().
			graphComponent.setGraph(newProject.getPresentationModel().getGraphModel());
			graphComponent.setImageRepository(newProject.getImageRepository());
			newProject.getDataModel().getBlockModel().addPropertyChangeListener("background-image-file-name", createBackgroundHandler());
			graphComponent.getGraph().getSelectionModel().addListener(null, selectedObjectsHandler);
			graphComponent.getGraph().getView().addListener(null, createBackgroundHandler());
			// The sub-system selector receives both the tree model and the new graph, so
			// navigation in the panel and in the diagram use the same graph.
			subSystemP.setModels(newProject.getPresentationModel().getTreeConnectionModel(), graphComponent.getGraph());
		}
		else {
			// With no project, an empty plain mxGraph is shown. getSelectedObjects,
			// getTransferTarget and the selection handler check for EcolegoGraph, so they do
			// nothing against it.
			graphComponent.setGraph(new mxGraph());
			graphComponent.setImageRepository(null);
			subSystemP.setModels(null, null);
		}

		// Recomputes the background for the new top level. The view is then reloaded so cell
		// states exist for the new model before anything calls getState on it.
		setSubSystem((SubSystemBlock) (newProject != null ? newProject.getDataModel().getRootSubSystem() : null));
		graphComponent.getGraph().getView().reload();
	}

	/**
	 * Always returns one shared handler. The same instance must be passed to both add and remove
	 * for removal to work.
	 */
	private BackgroundHandler createBackgroundHandler()
	{
		if (backgroundHandler == null)
			backgroundHandler = new BackgroundHandler();

		return backgroundHandler;
	}

	/**
	 * Recomputes the background in two cases: when a block model reports a
	 * background-image-file-name change, and on the view's up and down events, which mxGraphView
	 * fires when its current root changes. The second case lets entering or leaving a sub-system
	 * show that sub-system's own background.
	 */
	public class BackgroundHandler implements PropertyChangeListener, mxEventSource.mxIEventListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			configureBackground();
		}

		public void invoke(Object sender, mxEventObject evt)
		{
			if ("up".equals(evt.getName()) || "down".equals(evt.getName())) {
				configureBackground();
			}
		}
	}

	/**
	 * Delegates to configureBackground, which works out the shown sub-system from the graph's
	 * current root.
	 */
	private void setSubSystem(SubSystemBlock subSystem)
	{
		configureBackground();
	}

	/**
	 * The shown sub-system is the object behind the current root cell when there is one, otherwise
	 * the project's root sub-system. An image is used only when all three hold: the visible flag
	 * is on, a file name is set and the project's image repository returns an image for that name.
	 * In any other case a null background is set, which clears a previously shown image.
	 */
	private void configureBackground()
	{
		EcolegoProject project = Util.getProject();
		Object root = graphComponent.getGraph().getCurrentRoot();
		ImageIcon background = null;
		SubSystemBlock subSystem = null;

		if (root instanceof mxCell)
			subSystem = (SubSystemBlock) ((EcolegoGraph) graphComponent.getGraph()).getObject(root);
		else if (project != null)
			subSystem = (SubSystemBlock) project.getDataModel().getRootSubSystem();

		if (subSystem != null && subSystem.isBackgroundImageVisible()) {
			String name = subSystem.getBackgroundImageFileName();

			if (name != null) {
				Image image = project.getImageRepository().getImage(name);

				if (image != null)
					background = new ImageIcon(image, "Hej");
			}
		}

		graphComponent.setBackgroundImage(background);
		graphComponent.repaint();
	}

	/**
	 * Kept empty on purpose. Listeners are registered in createContent and notifyProjectChanged,
	 * once the component and the project exist.
	 */
	protected void installListeners() {}

	/**
	 * Builds the graph component and its supporting pieces, and must run before any other member
	 * uses graphComponent. Mouse listeners go on the inner graph control, so recorded points are
	 * in the same coordinate space that getCellAt and getPoint expect.
	 */
	public JComponent createContent()
	{
		graphComponent = new EcolegoGraphComponent();

		MouseInputListener mouseHandler = new MouseHandler();
		graphComponent.getGraphControl().addMouseListener(mouseHandler);
		graphComponent.getGraphControl().addMouseMotionListener(mouseHandler);
		graphComponent.getViewport().setOpaque(true);
		graphComponent.getViewport().setBackground(Color.WHITE);
		// The grid state is restored from the stored preference. setGrid writes the same value
		// back.
		setGrid(Resources.getBooleanPreference("graph.show-grid"));
		new EcolegoRubberband(graphComponent);
		selectedObjectsHandler = new SelectedObjectsHandler();
		// Listens for workbench selection changes so selections made in other views are mirrored
		// in the diagram.
		Workbench.getSelectionManager().addPropertyChangeListener("selected-data-objects", selectedObjectsHandler);
		// Created before super.createContent is returned, so the toolbar setup can add it.
		subSystemP = new GraphRootSelectionPanel();
		return super.createContent();
	}

	/**
	 * The viewComponent argument is not used. The graph component is itself a scroll pane and is
	 * returned directly, with a JXScrollMap overview in its lower trailing corner that scrolls
	 * together with the viewport.
	 */
	protected JScrollPane createScrollPane(JComponent viewComponent)
	{
		JXScrollMap scrollMap = new JXScrollMap(graphComponent.getViewport());
		scrollMap.setSynchronizedScrolling(true);
		graphComponent.setCorner("LOWER_TRAILING_CORNER", scrollMap);
		return graphComponent;
	}

	private class MouseHandler extends MouseInputAdapter
	{
		public void mouseMoved(MouseEvent me)
		{
			// This is the only place currentMousePoint is written. mouseDragged forwards here so
			// the position stays current during drags.
			currentMousePoint = me.getPoint();
		}

		public void mouseDragged(MouseEvent e)
		{
			mouseMoved(e);
		}

		public void mousePressed(MouseEvent me)
		{
			getCurrentGraphInfo();
			// Double-clicks on a block open its editor. Nothing happens while no project is
			// loaded.
			if (Util.getProject() == null)
				return;

			mxCell cell = (mxCell) graphComponent.getCellAt(me.getX(), me.getY());
			Object object = getGraph().getObject(cell);
			if (me.getClickCount() == 2) {
				if (object instanceof IDataObject) {
					mxCellState state = graphComponent.getGraph().getView().getState(cell);
					mxRectangle rect = state.getLabelBounds();
					// Double clicks on the label are left to in-place editing
					if (!rect.getRectangle().contains(me.getPoint())) {
						Util.edit((IDataObject) object);

						return;
					}
				}
			}
		}

		public void mouseReleased(MouseEvent me)
		{
			// Right-clicks open the context menu for the cell at the last recorded position.
			// Releases before any move, or without a project, are ignored.
			if (Util.getProject() == null || currentMousePoint == null)
				return;

			if (SwingUtilities.isRightMouseButton(me)) {
				Object cell = graphComponent.getCellAt(currentMousePoint.x, currentMousePoint.y);
				JPopupMenu menu = getPopupMenuFactory().createMenu(cell);
				GUIUtil.showMenu(graphComponent, menu, me);
			}
		}
	}

	/**
	 * Two-way bridge between the graph's selection model (invoke) and the workbench selection
	 * manager (propertyChange). Each side sets the other, which would fire the first side again.
	 * The silent flag stops that echo: while one direction is being applied, the other returns at
	 * once. The flag is reset in finally, so an exception or the early return below cannot leave
	 * it stuck on.
	 */
	private class SelectedObjectsHandler implements PropertyChangeListener, mxEventSource.mxIEventListener
	{
		boolean silent;

		public void invoke(Object sender, mxEventObject evt)
		{
			if (!silent) {
				try {
					silent = true;
					// Pushes the domain objects of all selected cells to the workbench.
					List<IDataObject> selection = getSelectedObjects();
					Util.setObjects(selection);
				}
				finally {
					silent = false;
				}
			}
		}

		public void propertyChange(PropertyChangeEvent evt)
		{
			if (!silent) {
				try {
					silent = true;
					// This return still passes through the finally block, so silent goes back to
					// false.
					if (!(graphComponent.getGraph() instanceof EcolegoGraph))
						return;

					EcolegoGraph graph = (EcolegoGraph) graphComponent.getGraph();
					List<IDataObject> d = Util.getObjects();

					// A null or empty workbench selection clears the diagram selection. Otherwise
					// only objects that are blocks and have a cell in this graph are selected;
					// everything else is skipped without notice.
					if (CollectionUtil.isEmpty(d))
						graph.clearSelection();
					else {
						List<Object> cells = new ArrayList<Object>();

						for (IDataObject o : d) {
							if (o instanceof IBlock) {
								mxCell cell = graph.getCell((IBlock)o);
								if (cell != null)
									cells.add(cell);
							}
						}

						graph.setSelectionCells(cells);
					}
				}
				finally {
					silent = false;
				}
			}
		}
	}

	/**
	 * Wraps the current selection in a new sub-system: a group when group is true, a plain
	 * sub-system otherwise. The selection's components and sub-systems are collected first. The
	 * new sub-system is then placed at the mouse point, and each collected object is moved into
	 * it. A veto from an object is printed and that object stays where it was while the rest are
	 * still moved. When no mouse point has been recorded, addObject places nothing, but the
	 * objects are still reassigned.
	 */
	public void createSubSystemFromSelection(boolean group)
	{
		List<IDataObject> objects = getSelectedObjects();
		List<IDataObject> components = new ArrayList<IDataObject>(DataObjectFinder.getComponents(objects));
		components.addAll(DataObjectFinder.getSubSystem(objects));
		DataModel dataModel = Util.getDataModel();
		ISubSystem subSystem = null;

		if (group)
			subSystem = dataModel.getFactory().createGroupSubSystem();
		else
			subSystem = dataModel.getFactory().createSubSystem();

		addObject(subSystem);

		if (!CollectionUtil.isEmpty(components)) {
			for (IDataObject c : components) {
				try {
					c.setSubSystem(subSystem);
				}
				catch (PropertyVetoException ignored) {
					ignored.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs the superclass registrations first, then maps each key used by the popup menu and
	 * toolbar to its action. The two toggle actions are taken from the shared ActionRepository
	 * rather than created here.
	 */
	public void createActions()
	{
		super.createActions();
		ActionMap map = getActionMap();
		map.put("add-parameter", new AddParameterAction());
		map.put("add-compartment", new AddCompartmentAction());
		map.put("add-discrete-event", new AddDiscreteEventAction());
		map.put("add-general-variable", new AddGeneralVariableAction());
		map.put("add-recorder", new AddMinMaxAction());
		map.put("add-running-mean", new AddRunningMeanAction());
		map.put("add-snapshot", new AddSnapshotAction());
		map.put("add-expression", new AddExpressionAction());
		map.put("add-source-sink", new AddSourceAction());
		map.put("add-delay", new AddDelayAction());
		map.put("add-lookup-table", new AddLookupTableAction());
		map.put("add-index-operation", new AddIndexOperationAction());
		map.put("add-aggregate", new AddAggregateAction());
		map.put("add-group", new AddGroupAction());
		map.put("add-sub-system", new AddSubSystemAction());
		map.put("add-transport-sub-system", new AddTransportSubSystemAction());
		map.put("add-transport-operation", new AddTransportOperationAction());
		map.put("add-transport-number", new AddTransportNumberAction());
		map.put("add-transport-element-counter", new AddTransportElementCounterAction());
		map.put("get-from-library", new GetFromLibraryAction());
		map.put("add-again-from-library", new AddAgainFromLibraryAction());
		map.put("replace-from-library", new ReplaceWithLibraryAction());
		map.put("zoom-in", new ZoomInAction());
		map.put("zoom-out", new ZoomOutAction());
		map.put("zoom-selection", new ZoomSelectionAction());
		map.put("set-background", new SetBackgroundAction());
		map.put(ACTION_LAYOUT_COMPACT_TREE, new CompactTreeLayoutAction());
		map.put(ACTION_LAYOUT_EDGE_LABEL, new EdgeLabelLayoutAction());
		map.put(ACTION_LAYOUT_FAST_ORGANIC, new FastOrganicLayoutAction());
		map.put(ACTION_LAYOUT_HIERARCHICAL, new HierarchicalLayoutAction());
		map.put(ACTION_LAYOUT_STACK, new StackLayoutAction());
		map.put(ACTION_ADD_WAYPOINT, new AddWaypointAction());
		map.put(ACTION_REMOVE_WAYPOINT, new RemoveWaypointAction());
		map.put("print", new PrintAction());
		map.put(ACTION_TOGGLE_GRID, new ToggleGridAction());
		map.put("toggle-input", ActionRepository.get("toggle-input"));
		map.put("toggle-output", ActionRepository.get("toggle-output"));
	}

	/**
	 * Opens the editor for the first selected object only, passing its parent's parent as the
	 * editing context. An empty selection does nothing.
	 */
	public void edit()
	{
		List<IDataObject> selected = getSelectedObjects();

		if (!CollectionUtil.isEmpty(selected)) {
			IDataObject d = selected.get(0);
			Workbench.getEditorManager().editValue(d.getParent().getParent(), d);
		}
	}

	public void selectAll()
	{
		graphComponent.getGraph().selectAll();
	}

	public IPopupMenuFactory createPopupMenuFactory()
	{
		return new GraphPopupMenuFactory();
	}

	public int getInitSide()
	{
		return 4;
	}

	public class AutoZoomAction extends AbstractStateAction
	{
		public AutoZoomAction()
		{
			super("AutoZoomAction");
		}

		public void actionSelected(ItemEvent e)
		{
			graphComponent.setZoomPolicy(2);
		}

		public void actionUnselected(ItemEvent e)
		{
			graphComponent.setZoomPolicy(0);
		}
	}

	public class ZoomInAction extends AbstractAction
	{
		public ZoomInAction()
		{
			ActionRepository.decorate(this, "ZoomInAction");
		}

		public void actionPerformed(ActionEvent ae)
		{
			graphComponent.zoomIn();
		}
	}

	public class ZoomOutAction extends AbstractAction
	{
		public ZoomOutAction()
		{
			ActionRepository.decorate(this, "ZoomOutAction");
		}

		public void actionPerformed(ActionEvent ae)
		{
			graphComponent.zoomOut();
		}
	}

	/**
	 * Resets the scale to the actual size through zoomActual. It is decorated from the
	 * RestoreZoomAction entry.
	 */
	public class ZoomSelectionAction extends AbstractAction
	{
		public ZoomSelectionAction()
		{
			ActionRepository.decorate(this, "RestoreZoomAction");
		}

		public void actionPerformed(ActionEvent ae)
		{
			graphComponent.zoomActual();
		}
	}

	public class GraphPopupMenuFactory extends AbstractPopupMenuFactory
	{
		/**
		 * Builds a fresh menu on each call. value is the domain object behind the cell and is null
		 * when the click is on empty space. Each section below depends on what was hit: the target
		 * of new blocks, connection items, edge waypoint items, object actions in the Apply
		 * submenu, deletion and sub-system conversion, and finally items that always appear (grid,
		 * print, zoom, layout, navigation).
		 */
		public JPopupMenu createMenuImpl(Object target)
		{
			ActionMap map = getActionMap();
			JPopupMenu menu = ComponentFactory.createPopupMenu("");
			mxCell cell = (mxCell) target;
			Object value = getGraph().getObject(cell);
			// A click inside an expanded sub-system behaves like a click on empty space for adding
			// blocks, because new blocks go into that sub-system.
			boolean isExpandedSubSystem = cell != null && graphComponent.getGraph().isSwimlane(cell)
					&& cell.isCollapsed() == false;

			if (value != null)
				menu.add(ComponentFactory.createMenuItem(map.get("edit")));

			if (value == null || isExpandedSubSystem) {
				// In ODE mode compartments, expressions and sources/sinks are offered directly and
				// the rest are grouped under a submenu. Otherwise a shorter flat list is offered.
				if (Initializer.isODE()) {
					menu.add(ComponentFactory.createMenuItem(map.get("add-compartment")));
					menu.add(ComponentFactory.createMenuItem(map.get("add-expression")));
					menu.add(ComponentFactory.createMenuItem(map.get("add-source-sink")));

					JMenu otherMenu = ComponentFactory.createMenu(new DecoratedAction("OtherMenuAction"));
					otherMenu.add(ComponentFactory.createMenuItem(map.get("add-aggregate")));
					otherMenu.add(ComponentFactory.createMenuItem(map.get("add-delay")));
					otherMenu.add(ComponentFactory.createMenuItem(map.get("add-discrete-event")));
					otherMenu.add(ComponentFactory.createMenuItem(map.get("add-general-variable")));
					otherMenu.add(ComponentFactory.createMenuItem(map.get("add-index-operation")));
					otherMenu.add(ComponentFactory.createMenuItem(map.get("add-lookup-table")));
					otherMenu.add(ComponentFactory.createMenuItem(map.get("add-recorder")));
					otherMenu.add(ComponentFactory.createMenuItem(map.get("add-parameter")));
					otherMenu.add(ComponentFactory.createMenuItem(map.get("add-running-mean")));
					otherMenu.add(ComponentFactory.createMenuItem(map.get("add-snapshot")));
					otherMenu.add(ComponentFactory.createMenuItem(map.get("add-transport-sub-system")));
					GUIUtil.sortLastSection(otherMenu);

					menu.add(otherMenu);
				}
				else {
					menu.add(ComponentFactory.createMenuItem(map.get("add-aggregate")));
					menu.add(ComponentFactory.createMenuItem(map.get("add-expression")));
					menu.add(ComponentFactory.createMenuItem(map.get("add-general-variable")));
					menu.add(ComponentFactory.createMenuItem(map.get("add-index-operation")));
					menu.add(ComponentFactory.createMenuItem(map.get("add-lookup-table")));
					menu.add(ComponentFactory.createMenuItem(map.get("add-recorder")));
					menu.add(ComponentFactory.createMenuItem(map.get("add-parameter")));
					menu.add(ComponentFactory.createMenuItem(map.get("add-snapshot")));
					GUIUtil.sortLastSection(menu);
				}
			}

			// Only sources/sinks and compartments get a Connect-to submenu.
			if (value instanceof SourceSink || value instanceof Compartment) {
				JMenu connectToMenu = GUIUtil.createConnectToMenu(value);
				menu.add(connectToMenu);
			}

			// Waypoint items need both an edge and a recorded point. Removal is offered only when
			// the pointer is over an existing edge handle, because removeWaypoint works on the
			// handle at that point.
			if (cell != null && cell.isEdge() && currentMousePoint != null) {
				ComponentFactory.addSeparator(menu);
				menu.add(ComponentFactory.createMenuItem(map.get(ACTION_ADD_WAYPOINT)));

				if (graphComponent.isEdgeHandle(currentMousePoint.x, currentMousePoint.y))
					menu.add(ComponentFactory.createMenuItem(map.get(ACTION_REMOVE_WAYPOINT)));

			}
			else {
				ComponentFactory.addSeparator(menu);
				menu.add(ComponentFactory.createMenuItem(map.get("add-group")));
				menu.add(ComponentFactory.createMenuItem(map.get("add-sub-system")));

				// Adding to and replacing from the library are offered only on sub-systems.
				// Fetching from the library is offered on any non-edge target.
				if (value instanceof ISubSystem) {
					menu.add(ComponentFactory.createMenuItem(map.get("add-to-library")));
					menu.add(ComponentFactory.createMenuItem(map.get("replace-from-library")));
				}

				menu.add(ComponentFactory.createMenuItem(map.get("get-from-library")));
			}

			ComponentFactory.addSeparator(menu);
			JMenu applyMenu = ComponentFactory.createMenu(EcolegoLabels.APPLY);

			// Object-level operations need a target object. On empty space the Apply submenu holds
			// only the background action, which applies to the sub-system under the pointer.
			if (value != null) {
				applyMenu.add(ComponentFactory.createMenuItem(getActionMap().get("toggle-enabled")));
				applyMenu.add(ComponentFactory.createMenuItem(getActionMap().get("toggle-visible")));
				applyMenu.add(ComponentFactory.createMenuItem(getActionMap().get("toggle-editable")));
				applyMenu.add(ComponentFactory.createMenuItem(getActionMap().get("convert")));
				applyMenu.add(ComponentFactory.createMenuItem(getActionMap().get("find-references")));
				applyMenu.add(ComponentFactory.createMenuItem(getActionMap().get("merge")));
				applyMenu.add(ComponentFactory.createMenuItem(getActionMap().get("extract-general-variable")));
				applyMenu.add(ComponentFactory.createMenuItem(getActionMap().get("add-tag")));
				applyMenu.add(ComponentFactory.createMenuItem(getActionMap().get("remove-tag")));
				applyMenu.add(ComponentFactory.createMenuItem(getActionMap().get("set-category")));
				applyMenu.add(ComponentFactory.createMenuItem(getActionMap().get("remove-category")));
				applyMenu.add(ComponentFactory.createMenuItem(getActionMap().get("add-comment")));
				applyMenu.add(ComponentFactory.createMenuItem(getActionMap().get("remove-comment")));
				applyMenu.add(ComponentFactory.createMenuItem(getActionMap().get("resolve-comment")));
			}
			else
				applyMenu.add(ComponentFactory.createMenuItem(map.get("set-background")));

			menu.add(applyMenu);

			if (value != null) {
				ComponentFactory.addSeparator(menu);
				menu.add(ComponentFactory.createMenuItem(getActionMap().get("delete")));

				if (value instanceof ISubSystem) {
					// The checks use exact class equality, so subclasses of GroupSubSystem or
					// SubSystemBlock get neither conversion item. Every ISubSystem still gets the
					// destroy item.
					if (value.getClass() == GroupSubSystem.class)
						menu.add(ComponentFactory.createMenuItem(ActionRepository.get("convert-to-sub-system")));
					else if (value.getClass() == SubSystemBlock.class)
						menu.add(ComponentFactory.createMenuItem(ActionRepository.get("convert-to-group")));

					menu.add(ComponentFactory.createMenuItem(ActionRepository.get("destroy-sub-system")));
				}

			}

			menu.addSeparator();
			menu.add(ComponentFactory.createMenuItem(map.get(ACTION_TOGGLE_GRID)));
			menu.add(ComponentFactory.createMenuItem(map.get("print")));

			JMenu zoomMenu = ComponentFactory.createMenu(EcolegoLabels.ZOOM);
			zoomMenu.add(ComponentFactory.createMenuItem(map.get("zoom-in")));
			zoomMenu.add(ComponentFactory.createMenuItem(map.get("zoom-out")));
			zoomMenu.add(ComponentFactory.createMenuItem(map.get("zoom-selection")));
			menu.add(zoomMenu);

			JMenu layoutMenu = ComponentFactory.createMenu(EcolegoLabels.LAYOUT);
			layoutMenu.add(ComponentFactory.createMenuItem(map.get(ACTION_LAYOUT_COMPACT_TREE)));
			layoutMenu.add(ComponentFactory.createMenuItem(map.get(ACTION_LAYOUT_FAST_ORGANIC)));
			layoutMenu.add(ComponentFactory.createMenuItem(map.get(ACTION_LAYOUT_HIERARCHICAL)));
			layoutMenu.add(ComponentFactory.createMenuItem(map.get(ACTION_LAYOUT_STACK)));
			menu.add(layoutMenu);

			JMenu navigateMenu = ComponentFactory.createMenu(EcolegoLabels.NAVIGATE);
			navigateMenu.add(ComponentFactory.createMenuItem(map.get("enter-sub-system")));
			navigateMenu.add(ComponentFactory.createMenuItem(map.get("exit-sub-system")));
			navigateMenu.add(ComponentFactory.createMenuItem(map.get("home-sub-system")));
			menu.add(navigateMenu);

			// The XML/PNG export is only shown when the application runs in debug mode.
			if (ApplicationInfo.isDebug()) {
				menu.add(new ExportAction());
			}

			return menu;
		}
	}

	/**
	 * Shared flow for adding a block. It takes the sub-system under the mouse, lets the subclass
	 * create the block there through the project's factory, then places it at the mouse point with
	 * addObject. It expects a loaded project and a recorded mouse point, because
	 * getSelectedSubSystem reads both.
	 */
	public abstract class AddComponentAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			EcolegoProject project = Util.getProject();
			DataModel dataModel = project.getDataModel();
			IDataObject comp = null;
			ISubSystem subSystem = getSelectedSubSystem();
			comp = createComponent(dataModel.getFactory(), subSystem);
			addObject(comp);
		}

		protected abstract IDataObject createComponent(DataObjectFactory factory, ISubSystem sub);
	}

	/**
	 * Like its sibling Add*Action classes, it only supplies an ActionRepository decoration key and
	 * the matching factory call. AddComponentAction handles positioning.
	 */
	private class AddParameterAction extends AddComponentAction
	{
		public AddParameterAction()
		{
			ActionRepository.decorate(this, "CreateParameterAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createParameter(sub);
		}
	}

	private class AddMinMaxAction extends AddComponentAction
	{
		public AddMinMaxAction()
		{
			ActionRepository.decorate(this, "CreateMinMaxAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createMinMax(sub);
		}
	}

	private class AddRunningMeanAction extends AddComponentAction
	{
		public AddRunningMeanAction()
		{
			ActionRepository.decorate(this, "CreateRunningMeanAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createRunningMean(sub);
		}
	}

	private class AddSnapshotAction extends AddComponentAction
	{
		public AddSnapshotAction()
		{
			ActionRepository.decorate(this, "CreateSnapshotAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createSnapshot(sub);
		}
	}

	private class AddDiscreteEventAction extends AddComponentAction
	{
		public AddDiscreteEventAction()
		{
			ActionRepository.decorate(this, "CreateDiscreteEventAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createDiscreteEvent(sub);
		}
	}

	private class AddCompartmentAction extends AddComponentAction
	{
		public AddCompartmentAction()
		{
			ActionRepository.decorate(this, "CreateCompartmentAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createCompartment(sub);
		}
	}

	private class AddExpressionAction extends AddComponentAction
	{
		public AddExpressionAction()
		{
			ActionRepository.decorate(this, "CreateExpressionAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createExpression(sub);
		}
	}

	private class AddIndexOperationAction extends AddComponentAction
	{
		public AddIndexOperationAction()
		{
			ActionRepository.decorate(this, "CreateIndexOperationAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createIndexOperation(sub);
		}
	}

	private class AddAggregateAction extends AddComponentAction
	{
		public AddAggregateAction()
		{
			ActionRepository.decorate(this, "CreateAggregateAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createAggregate(sub);
		}
	}

	private class AddGeneralVariableAction extends AddComponentAction
	{
		public AddGeneralVariableAction()
		{
			ActionRepository.decorate(this, "CreateGeneralVariableAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createGeneralVariable(sub);
		}
	}

	private class AddSourceAction extends AddComponentAction
	{
		public AddSourceAction()
		{
			ActionRepository.decorate(this, "CreateSourceAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createSource(sub);
		}
	}

	private class AddDelayAction extends AddComponentAction
	{
		public AddDelayAction()
		{
			ActionRepository.decorate(this, "CreateDelayAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createDelay(sub);
		}
	}

	private class AddLookupTableAction extends AddComponentAction
	{
		public AddLookupTableAction()
		{
			ActionRepository.decorate(this, "CreateLookupTableAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createLookupTable(sub);
		}
	}

	/**
	 * Wraps the current selection in a new plain sub-system.
	 */
	private class AddSubSystemAction extends AbstractAction
	{
		public AddSubSystemAction()
		{
			ActionRepository.decorate(this, "CreateSubSystemAction");
		}

		public void actionPerformed(ActionEvent e)
		{
			createSubSystemFromSelection(false);
		}
	}

	/**
	 * Same as AddSubSystemAction, but the new container is a group sub-system.
	 */
	private class AddGroupAction extends AbstractAction
	{
		public AddGroupAction()
		{
			ActionRepository.decorate(this, "CreateGroupSubSystemAction");
		}

		public void actionPerformed(ActionEvent e)
		{
			createSubSystemFromSelection(true);
		}
	}

	/**
	 * The subSystem field carries the sub-system built in createComponent over to actionPerformed.
	 * There the begin, end, number and element-counter blocks are created inside it and added to
	 * the block model. Only the sub-system itself goes through addObject, so the four inner blocks
	 * get no mouse-based position.
	 */
	private class AddTransportSubSystemAction extends AddComponentAction
	{
		TransportSubSystem subSystem;

		public AddTransportSubSystemAction()
		{
			ActionRepository.decorate(this, "CreateTransportSubSystemAction");
		}

		public ISubSystem createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			subSystem = factory.createTransportSubSystem(sub);
			return subSystem;
		}

		public void actionPerformed(ActionEvent ae)
		{
			try {
				super.actionPerformed(ae);
				DataModel dataModel = Util.getDataModel();
				TransportBegin begin = null;
				TransportEnd end = null;
				TransportNumber number = null;
				TransportElementCounter counter = null;

				begin = dataModel.getFactory().createTransportBegin(subSystem);
				end = dataModel.getFactory().createTransportEnd(subSystem);
				number = dataModel.getFactory().createTransportNumber(subSystem);
				counter = dataModel.getFactory().createTransportElementCounter(subSystem);

				dataModel.getBlockModel().add(begin);
				dataModel.getBlockModel().add(end);
				dataModel.getBlockModel().add(number);
				dataModel.getBlockModel().add(counter);
			}
			finally {
				// Cleared in finally even if creation fails, so a later run never fills a
				// sub-system left over from an earlier one.
				subSystem = null;
			}
		}
	}

	/**
	 * The sub-system under the mouse must be a TransportSubSystem, or the cast throws. The same
	 * holds for the two transport actions below.
	 */
	private class AddTransportOperationAction extends AddComponentAction
	{
		public AddTransportOperationAction()
		{
			ActionRepository.decorate(this, "CreateTransportOperationAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createTransportOperation((TransportSubSystem)sub);
		}

	}

	private class AddTransportNumberAction extends AddComponentAction
	{
		public AddTransportNumberAction()
		{
			ActionRepository.decorate(this, "CreateTransportNumberAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createTransportNumber((TransportSubSystem)sub);
		}

	}

	private class AddTransportElementCounterAction extends AddComponentAction
	{
		public AddTransportElementCounterAction()
		{
			ActionRepository.decorate(this, "CreateTransportElementCounterAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createTransportElementCounter((TransportSubSystem)sub);
		}

	}

	private class AddModelInputAction extends AddComponentAction
	{
		public AddModelInputAction()
		{
			ActionRepository.decorate(this, "CreateModelInputAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createModelInput(sub);
		}
	}

	private class AddModelOutputAction extends AddComponentAction
	{
		public AddModelOutputAction()
		{
			ActionRepository.decorate(this, "CreateModelOutputAction");
		}

		public IComponent createComponent(DataObjectFactory factory, ISubSystem sub)
		{
			return factory.createModelOutput(sub);
		}
	}

	private class SetBackgroundAction extends AbstractAction
	{
		public SetBackgroundAction()
		{
			super(EcolegoLabels.SET_BACKGROUND);
		}

		/**
		 * The chosen file is handed to the project's image repository. The sub-system under the
		 * mouse then stores only the file's name, and configureBackground later looks the image up
		 * in the repository by that name. Cancelling the chooser changes nothing.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			File imageFile = FileChooserUtil.showOpenFileChooserDialog(GraphView.this,
					new FileFilter[]{FileChooserUtil.IMAGE_FILTER});

			if (imageFile != null) {
				SubSystemBlock subSystemBlock = (SubSystemBlock) getSelectedSubSystem();
				EcolegoProject project = Util.getProject();
				ImageRepository rep = project.getImageRepository();
				rep.addFile(imageFile);
				subSystemBlock.setBackgroundImageVisible(true);
				subSystemBlock.setBackgroundImageFileName(imageFile.getName());
			}
		}
	}

	public EcolegoGraph getGraph()
	{
		return (EcolegoGraph) graphComponent.getGraph();
	}

	public EcolegoGraphComponent getGraphComponent()
	{
		return graphComponent;
	}

	public JComponent getViewComponent()
	{
		return graphComponent;
	}

	public Point getCurrentMousePoint()
	{
		return currentMousePoint;
	}

	/**
	 * Builds the subclass's layout and applies it, through Util.layout, to the cell of the
	 * sub-system under the mouse. Only that container's contents are rearranged, not the whole
	 * diagram.
	 */
	public abstract class AbstractLayoutAction extends AbstractAction
	{
		public AbstractLayoutAction(String name)
		{
			super(name);
		}

		public void actionPerformed(ActionEvent e)
		{
			EcolegoGraph graph = (EcolegoGraph) graphComponent.getGraph();
			mxGraphLayout layout = createLayout(graph);
			ISubSystem subSystem = getSelectedSubSystem();
			Object node = graph.getCell((IBlock)subSystem);
			Util.layout(node, graph, layout);
		}

		protected abstract mxGraphLayout createLayout(mxGraph graph);
	}

	public class CompactTreeLayoutAction extends AbstractLayoutAction
	{
		public CompactTreeLayoutAction()
		{
			super(EcolegoMessages.getString("GraphView.TreeLayoutButton"));
		}

		/**
		 * Edge routing, edge reset and parent resizing are all off. Existing edge control points
		 * and the container's size are kept, and only the vertices are moved into the tree
		 * arrangement.
		 */
		protected mxGraphLayout createLayout(mxGraph graph)
		{
			mxCompactTreeLayout layout = new mxCompactTreeLayout(graph);
			layout.setEdgeRouting(false);
			layout.setResetEdges(false);
			layout.setResizeParent(false);
			return layout;
		}
	}

	public class EdgeLabelLayoutAction extends AbstractLayoutAction
	{
		public EdgeLabelLayoutAction()
		{
			super(EcolegoMessages.getString("GraphView.EdgeLabelLayoutButton"));
		}

		protected mxGraphLayout createLayout(mxGraph graph)
		{
			return new EdgeLabelLayout(graph);
		}
	}

	public class FastOrganicLayoutAction extends AbstractLayoutAction
	{
		public FastOrganicLayoutAction()
		{
			super(EcolegoMessages.getString("GraphView.OrganicLayoutButton"));
		}

		protected mxGraphLayout createLayout(mxGraph graph)
		{
			return Util.createOrganicLayout(graph);
		}
	}

	public class HierarchicalLayoutAction extends AbstractLayoutAction
	{
		public HierarchicalLayoutAction()
		{
			super(EcolegoMessages.getString("GraphView.HierarchicalLayoutButton"));
		}

		protected mxGraphLayout createLayout(mxGraph graph)
		{
			return Util.createHierarchicalLayout(graph);
		}
	}

	public class StackLayoutAction extends AbstractLayoutAction
	{
		public StackLayoutAction()
		{
			super(EcolegoMessages.getString("GraphView.StackLayoutButton"));
		}

		protected mxGraphLayout createLayout(mxGraph graph)
		{
			// A vertical stack (horizontal is false) with 50 units of spacing between cells.
			return new ResizingStackLayout(graph, false, 50);
		}

		/**
		 * Turns on resizeParent so the container grows to fit the stacked children.
		 * getContainerSize takes its size from the graph component's layout area.
		 */
		public class ResizingStackLayout extends mxStackLayout
		{

			public ResizingStackLayout(mxGraph graph, boolean horizontal, int spacing)
			{
				super(graph, horizontal, spacing);
				resizeParent = true;
			}

			public mxRectangle getContainerSize()
			{
				return graphComponent.getLayoutAreaSize();
			}
		}
	}

	public class ExportAction extends AbstractAction
	{
		public ExportAction()
		{
			ActionRepository.decorate(this, "ExportAction");
		}

		/**
		 * Debug export. The graph is rendered at scale 1 on white, and the model is encoded to XML
		 * with a line break after every '>' for readability. The XML is shown in an editable
		 * dialog. The text as left in the dialog is written to a file of the same name with an xml
		 * extension, then URL-encoded and stored as a compressed text chunk inside the PNG written
		 * to the chosen file. Any exception is printed and the export stops.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			File file = FileChooserUtil.showOpenFileChooserDialog(Workbench.getFrame());
			FileOutputStream outputStream = null;

			try {
				mxGraph graph = graphComponent.getGraph();
				BufferedImage image = mxCellRenderer.createBufferedImage(graph, null, 1,
						Color.white, graphComponent.isAntiAlias(), null, graphComponent.getCanvas());
				mxCodec codec = new mxCodec();
				String xml = mxXmlUtils.getXml(codec.encode(graph.getModel()));
				StringBuilder buffer = new StringBuilder();

				// Example: "<a><b/></a>" becomes "<a>\n<b/>\n</a>\n".
				for (int i = 0; i < xml.length(); i++) {
					buffer.append(xml.charAt(i));

					if (xml.charAt(i) == '>')
						buffer.append('\n');
				}

				JTextArea pane = ComponentFactory.createTextArea(10, 20);
				pane.setText(buffer.toString());
				JOptionPane.showMessageDialog(GraphView.this, ComponentFactory.createScrollPane(pane));
				// The text is read back after the dialog closes, so edits made in it are what get
				// saved.
				xml = pane.getText();
				File xmlFile = IOUtil.changeExtension(file, "xml");
				PrintStream out = new PrintStream(new FileOutputStream(xmlFile));
				out.println(xml);
				out.close();

				// The model XML is embedded in the PNG as a compressed text chunk
				xml = URLEncoder.encode(xml, "UTF-8");
				mxPngEncodeParam param = mxPngEncodeParam.getDefaultEncodeParam(image);
				param.setCompressedText(new String[]{"mxGraphModel", xml});
				outputStream = new FileOutputStream(file);
				mxPngImageEncoder encoder = new mxPngImageEncoder(outputStream, param);

				if (image != null) {
					encoder.encode(image);
				}
				else {
					Dialogs.message(graphComponent, mxResources.get("noImageData"));
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (outputStream != null)
						outputStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Persists the choice, turns snapping on or off through gridEnabled (which getPoint's snap
	 * depends on), shows or hides the grid, and repaints.
	 */
	public void setGrid(boolean enabled)
	{
		Resources.putBooleanPreference("graph.show-grid", enabled);
		mxGraph graph = graphComponent.getGraph();
		graph.setGridEnabled(enabled);
		graphComponent.setGridVisible(enabled);
		graphComponent.repaint();
	}

	public class ToggleGridAction extends AbstractStateAction
	{
		/**
		 * The initial checked state comes from the same preference that createContent used, so
		 * menu and display agree on start-up.
		 */
		public ToggleGridAction()
		{
			super("ToggleGridAction");
			setSelected(Resources.getBooleanPreference("graph.show-grid"));
		}

		public void actionSelected(ItemEvent e)
		{
			setGrid(true);
		}

		public void actionUnselected(ItemEvent e)
		{
			setGrid(false);
		}

		/**
		 * Left empty: the work happens in actionSelected and actionUnselected when the checked
		 * state changes.
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
		}
	}

	public class PrintAction extends AbstractAction
	{
		public PrintAction()
		{
			ActionRepository.decorate(this, "PrintAction");
		}

		public void actionPerformed(ActionEvent e)
		{
			PrinterJob pj = PrinterJob.getPrinterJob();

			// Nothing is printed if the user cancels the print dialog.
			if (pj.printDialog()) {
				PageFormat pf = graphComponent.getPageFormat();
				// A new default Paper replaces the page format's paper and gets 36-point margins
				// on every side. On Java's default US Letter sheet of 612 by 792 points, that
				// gives an imageable area starting at (36, 36) of 540 by 720.
				Paper paper = new Paper();
				double margin = 36;
				paper.setImageableArea(margin, margin, paper.getWidth() - margin * 2, paper.getHeight()
						- margin * 2);
				pf.setPaper(paper);
				pj.setPrintable(graphComponent, pf);

				try {
					pj.print();
				}
				catch (PrinterException e2) {
					Dialogs.exception(GraphView.this, EcolegoMessages.getString("GraphView.FailedToPrintErrorDialogTitle"),
							EcolegoMessages.getString("GraphView.FailedToPrintErrorDialogMessage"), e2);
				}
			}
		}
	}

	/**
	 * Get an object from the library and place it in the graph at the current mouse position.
	 */
	private class GetFromLibraryAction extends AbstractAction
	{
		public GetFromLibraryAction()
		{
			ActionRepository.decorate(this, "GetFromLibraryAction");
		}

		/**
		 * Passes the container under the last mouse position and the point inside it. Before the
		 * mouse has moved, or without a project, nothing happens.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			GraphInfo info = getCurrentGraphInfo();

			if (info != null)
				GetFromLibraryDialog.getFromLibrary(info);
		}
	}

	private class AddAgainFromLibraryAction extends AbstractAction
	{
		public AddAgainFromLibraryAction()
		{
			ActionRepository.decorate(this, "AddAgainFromLibraryAction");
		}

		/**
		 * Same target as GetFromLibraryAction, but goes through addAgainFromLibrary.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			GraphInfo info = getCurrentGraphInfo();

			if (info != null)
				GetFromLibraryDialog.addAgainFromLibrary(info);
		}
	}

	private class ReplaceWithLibraryAction extends AbstractAction
	{
		public ReplaceWithLibraryAction()
		{
			ActionRepository.decorate(this, "ReplaceWithLibraryAction");
		}

		public void actionPerformed(ActionEvent ae)
		{
			// Replacement applies to the sub-system under the mouse. The root sub-system is never
			// replaced.
			ISubSystem subSystem = GraphView.this.getSelectedSubSystem();

			if (subSystem != null && !subSystem.isRoot())
				GetFromLibraryDialog.replaceWithLibrary(subSystem);
		}
	}

	private class AddWaypointAction extends AbstractAction
	{
		public AddWaypointAction()
		{
			ActionRepository.decorate(this, "AddWaypointAction");
		}

		public void actionPerformed(ActionEvent e)
		{
			// Uses the position recorded when the popup was opened, since moves over the menu are
			// not delivered to the graph control. The cell there is the edge the menu was built
			// for.
			if (currentMousePoint != null) {
				mxCell cell = (mxCell) graphComponent.getCellAt(currentMousePoint.x, currentMousePoint.y);
				graphComponent.addWaypoint(cell, currentMousePoint.x, currentMousePoint.y);
			}
		}
	}

	private class RemoveWaypointAction extends AbstractAction
	{
		public RemoveWaypointAction()
		{
			ActionRepository.decorate(this, "RemoveWaypointAction");
		}

		public void actionPerformed(ActionEvent e)
		{
			// Removes the waypoint whose handle lies at the recorded position.
			if (currentMousePoint != null)
				graphComponent.removeWaypoint(currentMousePoint.x, currentMousePoint.y);
		}
	}

	/**
	 * Places a new block at the last mouse position, converted to coordinates relative to its own
	 * sub-system's cell. Without a recorded position nothing is added. With the point at (150,
	 * 120) and the sub-system's origin at (100, 50), the block goes to (50, 70). If the cell has
	 * no view state, the absolute point is used.
	 */
	private void addObject(IDataObject comp)
	{
		if (currentMousePoint != null) {
			EcolegoProject project = Util.getProject();
			ISubSystem subSystem = comp.getSubSystem();
			EcolegoGraph graph = project.getPresentationModel().getGraphModel();
			mxCell subSystemCell = graph.getCell((IBlock)subSystem);
			mxCellState state = graph.getView().getState(subSystemCell);
			mxPoint graphPoint = getPoint(currentMousePoint);
			mxPoint position;

			if (state == null)
				position = graphPoint;
			else
				position = new mxPoint(graphPoint.getX() - state.getOrigin().getX(), graphPoint.getY() - state.getOrigin().getY());

			project.getPresentationModel().getGraphModel().addBlock((IBlock)comp, 
					position.getX(), position.getY(), true);

		}
	}

	/**
	 * "Selected" here means the sub-system under the last mouse position, not the graph selection.
	 * A loaded project and a recorded mouse point are required, because getSubSystem reads p.x and
	 * p.y directly.
	 */
	public ISubSystem getSelectedSubSystem()
	{
		return getSubSystem(currentMousePoint);
	}

	/**
	 * A hit sub-system cell yields that sub-system, collapsed or expanded. Any other hit block
	 * yields the sub-system that owns it. Empty space yields the object behind the current root,
	 * or the model's root sub-system at the top level. Unlike getGraphInfo, a collapsed sub-system
	 * counts as the target itself rather than handing the target to its parent.
	 */
	private ISubSystem getSubSystem(Point p)
	{
		EcolegoProject project = Util.getProject();
		EcolegoGraph graph = project.getPresentationModel().getGraphModel();
		mxCell cellAtCursor = (mxCell) graphComponent.getCellAt(p.x, p.y);
		ISubSystem subSystem = null;

		if (cellAtCursor != null) {
			IDataObject objectAtCursor = graph.getObject(cellAtCursor);

			if (objectAtCursor instanceof ISubSystem)
				subSystem = (ISubSystem) objectAtCursor;
			else
				subSystem = objectAtCursor.getSubSystem();
		}
		else { 
			mxCell rootCell = (mxCell) graphComponent.getGraph().getCurrentRoot();
			
			if (rootCell != null)
				subSystem = (ISubSystem) ((EcolegoGraph)graphComponent.getGraph()).getObject(rootCell);
			else
				subSystem = Util.getDataModel().getRootSubSystem();
		}

		return subSystem;
	}

	public List<IDataObject> getSelectedObjects()
	{
		// Always returns a list, never null. It is empty when nothing is selected or when the
		// shown graph is the plain placeholder used without a project.
		List<IDataObject> selection = new ArrayList<IDataObject>();

		if (graphComponent.getGraph() instanceof EcolegoGraph) {
			EcolegoGraph graph = (EcolegoGraph) graphComponent.getGraph();
			Object[] cells = graph.getSelectionCells();

			if (cells != null) {
				for (Object o : cells)
					selection.add(graph.getObject(o));
			}
		}

		return selection;
	}

	/**
	 * The paste or transfer target is the GraphInfo at the last mouse position. It is null without
	 * a project graph or before the mouse has moved.
	 */
	public Object getTransferTarget()
	{
		if (!(graphComponent.getGraph() instanceof EcolegoGraph))
			return null;

		return getCurrentGraphInfo();
	}

	/**
	 * For drops, the drop point is used instead of the last mouse position, and it is resolved the
	 * same way through getGraphInfo.
	 */
	protected Object getTargetObject(TransferHandler.DropLocation dropLocation)
	{
		if (!(graphComponent.getGraph() instanceof EcolegoGraph))
			return null;

		Point p = dropLocation.getDropPoint();
		return getGraphInfo(p);
	}

	// Converts a view point into snapped graph coordinates
	public mxPoint getPoint(Point p)
	{
		boolean addOffset = true;
		mxGraph graph = graphComponent.getGraph();
		double s = graph.getView().getScale();
		mxPoint tr = graph.getView().getTranslate();
		// Half a grid is subtracted even when snapping is off, using integer halving, so a grid of
		// 5 gives 2. Example: scale 2, translate (10, 10), grid 10, view point (254, 146) gives
		// 127 - 10 - 5 = 112 and 73 - 10 - 5 = 58. With snapping on, these round to (110, 60), the
		// grid cell that contains the pointer. With snapping off the result stays (112, 58).
		double off = (addOffset) ? graph.getGridSize() / 2 : 0;
		double x = graph.snap(p.x / s - tr.getX() - off);
		double y = graph.snap(p.y / s - tr.getY() - off);

		return new mxPoint(x, y);
	}

}
