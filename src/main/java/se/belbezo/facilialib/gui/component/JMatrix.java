/*
 * Shows a tree connection model as a square grid of cells. A DefaultMatrixModel is built over the
 * tree model; it indexes the nodes along the diagonal and gives the connections for each (row,
 * column) cell. The selection model holds the selected tree paths and connections. paintComponent
 * draws the cells through the renderers, or with simple drawing when a renderer is missing. One
 * cell size is used everywhere: either 40 px times the zoom factor, or, with auto size, the
 * shorter side of the viewport divided by the node count. getCellBounds, getCellAtPoint, getNodeAt
 * and the painting all work from that size plus the ruler offset. Mouse presses and arrow keys set
 * the focused cell and then call select(). A model change drops a focused cell that is now out of
 * range.
 */
package se.belbezo.facilialib.gui.component;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Painter;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import se.belbezo.facilialib.gui.component.matrix.DefaultMatrixModel;
import se.belbezo.facilialib.gui.component.matrix.DefaultMatrixSelectionModel;
import se.belbezo.facilialib.gui.component.matrix.IMatrixModel;
import se.belbezo.facilialib.gui.component.matrix.IMatrixSelectionModel;
import se.belbezo.facilialib.gui.component.matrix.ITickMarkSource;
import se.belbezo.facilialib.gui.component.matrix.ITreeConnectionModel;
import se.belbezo.facilialib.gui.component.matrix.MatrixCell;
import se.belbezo.facilialib.gui.component.matrix.MatrixRegion;
import se.belbezo.facilialib.gui.component.plaf.basic.MatrixRegionRenderer;
import se.belbezo.facilialib.gui.component.plaf.basic.MatrixRenderer;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

/**
 * A square matrix of the nodes of a tree connection model: node i sits in the diagonal cell
 * (i, i); the cell in row y and column x shows the connections from node y (source) to node x
 * (target). Nested sub trees are regions along the diagonal.
 * <p>
 * A click focuses a cell (property "focused-cell") and selects its node or connection in the
 * selection model (with Ctrl added to the selection). The arrow keys move the focus. The actions
 * "zoom-in", "zoom-out", "zoom-selection" and "auto-zoom" are in the action map. With a visible
 * ruler, labels of the rows are drawn above and left of the cells.
 */
public class JMatrix extends JComponent {
	private static final long serialVersionUID = 1L;
	/**
	 * Cell side in pixels at zoom factor 1; getCellSize multiplies it by the zoom factor, so 1.25
	 * gives 50 px.
	 */
	private static final int BASE_CELL_SIZE = 40;
	/**
	 * Band kept free above and left of the cells while the ruler is visible; every cell coordinate
	 * is offset by it.
	 */
	private static final int RULER_SIZE = 20;
	/**
	 * One zoom-in step multiplies by this and one zoom-out step divides by it, so an in followed
	 * by an out returns to the same factor, unless clamping changed it.
	 */
	private static final float ZOOM_STEP = 1.25f;

	private ITreeConnectionModel treeModel;
	private IMatrixModel model;
	private IMatrixSelectionModel selectionModel;
	private MatrixRenderer cellRenderer;
	private MatrixRenderer connectionRenderer;
	private MatrixRegionRenderer regionRenderer;
	private ITickMarkSource tickMarkSource;
	private MatrixCell focusedCell;
	/**
	 * Region set by setCurrentRegion; while it is null, getCurrentRegion derives the region from
	 * the focused cell.
	 */
	private MatrixRegion currentRegion;
	private final List<Painter<? super JComponent>> foregroundPainters = new ArrayList<Painter<? super JComponent>>();
	private float zoomFactor = 1f;
	private boolean autoSize;
	private boolean antialias;
	private boolean highlightNames;
	private boolean drawImages;
	private boolean highlightCurrentRegion;
	private boolean rulerVisible;
	private boolean dragEnabled;
	/**
	 * Cap on the connections drawn in one cell; it is also the number of horizontal bands that
	 * getCellAtPoint and paintCell split a cell into.
	 */
	private int maxNumberOfConnectionsPerCell = 4;
	/**
	 * Look-and-feel color that may be null; in that case the constructor replaces it with a fixed
	 * color.
	 */
	private Color selectionBackground = UIManager.getColor("Table.selectionBackground");

	/**
	 * A model change may lower the node count, so a focused cell past the last index is dropped
	 * before the relayout and repaint.
	 */
	private final ChangeListener modelHandler = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			if (focusedCell != null && (focusedCell.x >= getCellCount() || focusedCell.y >= getCellCount())) {
				setFocusedCell(null);
			}
			revalidate();
			repaint();
		}
	};

	/**
	 * Without a tree model the matrix stays empty until setTreeModel is called.
	 */
	public JMatrix() {
		this(null, new DefaultMatrixSelectionModel());
	}

	public JMatrix(ITreeConnectionModel treeModel) {
		this(treeModel, new DefaultMatrixSelectionModel());
	}

	/**
	 * selectionModel must be assigned before setTreeModel, because setTreeModel clears the
	 * selection and resets the focus.
	 */
	public JMatrix(ITreeConnectionModel treeModel, IMatrixSelectionModel selectionModel) {
		setOpaque(true);
		setBackground(Color.white);
		setForeground(Color.black);
		setFocusable(true);
		if (selectionBackground == null) {
			selectionBackground = new Color(184, 207, 229);
		}
		this.selectionModel = selectionModel;
		// The selection model cannot be replaced later, so this listener stays attached for the
		// life of the component.
		selectionModel.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				repaint();
			}
		});
		setTreeModel(treeModel);
		createActions();
		MouseHandler mouseHandler = new MouseHandler();
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
	}

	private void createActions() {
		// Only the four focus actions get keys, in the input map used while this component has
		// focus; the zoom actions are reached only through the action map.
		getActionMap().put("zoom-in", new ZoomAction("ZoomInAction", ZOOM_STEP));
		getActionMap().put("zoom-out", new ZoomAction("ZoomOutAction", 1 / ZOOM_STEP));
		getActionMap().put("zoom-selection", new ZoomSelectionAction());
		getActionMap().put("auto-zoom", new AutoZoomAction());
		getActionMap().put("focus-left", new MoveFocusAction(-1, 0));
		getActionMap().put("focus-right", new MoveFocusAction(1, 0));
		getActionMap().put("focus-up", new MoveFocusAction(0, -1));
		getActionMap().put("focus-down", new MoveFocusAction(0, 1));
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "focus-left");
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "focus-right");
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "focus-up");
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "focus-down");
	}

	// ---------------------------------------------------------------- models

	public ITreeConnectionModel getTreeModel() {
		return treeModel;
	}

	/** Shows the tree model (from its root); <code>null</code> shows nothing. */
	public void setTreeModel(ITreeConnectionModel treeModel) {
		ITreeConnectionModel old = this.treeModel;
		// The listener moves from the old matrix model to the new one, so the old model no longer
		// triggers repaints here.
		if (model != null) {
			model.removeChangeListener(modelHandler);
		}
		this.treeModel = treeModel;
		model = treeModel != null ? new DefaultMatrixModel(treeModel, treeModel) : null;
		if (model != null) {
			model.addChangeListener(modelHandler);
		}
		// The old selection and focus refer to nodes of the previous model, so both are reset.
		selectionModel.clearSelection();
		setFocusedCell(null);
		firePropertyChange("tree-model", old, treeModel);
		revalidate();
		repaint();
	}

	/** The matrix model of the tree model, or <code>null</code> without one. */
	public IMatrixModel getModel() {
		return model;
	}

	/** Shows the sub tree of the node. */
	public void setRoot(TreeNode root) {
		// Without a tree model this does nothing.
		if (model != null) {
			model.setRoot(root);
		}
	}

	public IMatrixSelectionModel getSelectionModel() {
		return selectionModel;
	}

	public int getCellCount() {
		return model != null ? model.getSize() : 0;
	}

	// ---------------------------------------------------------------- renderers and looks

	public void setCellRenderer(MatrixRenderer renderer) {
		cellRenderer = renderer;
		repaint();
	}

	public void setConnectionRenderer(MatrixRenderer renderer) {
		connectionRenderer = renderer;
		repaint();
	}

	public void setRegionRenderer(MatrixRegionRenderer renderer) {
		regionRenderer = renderer;
		repaint();
	}

	public void setRulerTickMarkSource(ITickMarkSource source) {
		tickMarkSource = source;
		repaint();
	}

	public boolean isRulerVisible() {
		return rulerVisible;
	}

	public void setRulerVisible(boolean visible) {
		rulerVisible = visible;
		revalidate();
		repaint();
	}

	public boolean isAntialias() {
		return antialias;
	}

	public void setAntialias(boolean antialias) {
		this.antialias = antialias;
		repaint();
	}

	public boolean isHighlightNames() {
		return highlightNames;
	}

	public void setHighlightNames(boolean highlightNames) {
		this.highlightNames = highlightNames;
		repaint();
	}

	public boolean isDrawImages() {
		return drawImages;
	}

	public void setDrawImages(boolean drawImages) {
		this.drawImages = drawImages;
		repaint();
	}

	public boolean isHighlightCurrentRegion() {
		return highlightCurrentRegion;
	}

	public void setHighlightCurrentRegion(boolean highlight) {
		highlightCurrentRegion = highlight;
		repaint();
	}

	public int getMaxNumberOfConnectionsPerCell() {
		return maxNumberOfConnectionsPerCell;
	}

	/** At most this many connections are drawn in a cell; <code>null</code> keeps the current. */
	public void setMaxNumberOfConnectionsPerCell(Integer max) {
		// Values of 0 or less are ignored as well, because the cell is divided into this many
		// bands.
		if (max != null && max > 0) {
			maxNumberOfConnectionsPerCell = max;
			repaint();
		}
	}

	public Color getSelectionBackground() {
		return selectionBackground;
	}

	public void setSelectionBackground(Color color) {
		selectionBackground = color;
		repaint();
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	/** Lets a drag from a cell export the selection through the transfer handler. */
	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}

	// ---------------------------------------------------------------- size and zoom

	public float getZoomFactor() {
		return zoomFactor;
	}

	public void setZoomFactor(float zoomFactor) {
		float old = this.zoomFactor;
		// Clamped to the range 0.1 to 10: a value of 12 becomes 10, and the property change
		// carries the clamped value.
		this.zoomFactor = Math.max(0.1f, Math.min(10f, zoomFactor));
		firePropertyChange("zoom-factor", old, this.zoomFactor);
		revalidate();
		repaint();
	}

	public boolean isAutoSize() {
		return autoSize;
	}

	/** Whether the cells shrink or grow so the matrix fills the component's (or viewport's) size. */
	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
		// Keeps the state action in step with the property, so anything that shows the action's
		// state also shows the current mode.
		Object action = getActionMap().get("auto-zoom");
		if (action instanceof AutoZoomAction) {
			((AutoZoomAction) action).setSelected(autoSize);
		}
		revalidate();
		repaint();
	}

	/** The side of a cell in pixels. */
	public int getCellSize() {
		// With auto size, the shorter side of the viewport (or of this component outside a
		// viewport) minus the ruler is shared out evenly. For example, 500x420 with a 20 px ruler
		// and 10 nodes gives (420-20)/10 = 40 px. If no room is left, the zoom size is used:
		// 40*1.25 rounds to 50. The result is never below 4 px.
		int n = getCellCount();
		if (autoSize && n > 0) {
			Dimension area = getParent() instanceof JViewport ? getParent().getSize() : getSize();
			int side = Math.min(area.width, area.height) - getRulerSize();
			if (side > 0) {
				return Math.max(4, side / n);
			}
		}
		return Math.max(4, Math.round(BASE_CELL_SIZE * zoomFactor));
	}

	private int getRulerSize() {
		return rulerVisible ? RULER_SIZE : 0;
	}

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		// In auto size inside a viewport, the preferred size equals the viewport's size, so the
		// cells are fitted into it instead of growing past it.
		if (autoSize && getParent() instanceof JViewport) {
			return getParent().getSize();
		}
		// For example, 10 cells of 40 px plus a 20 px ruler give 420x420.
		int side = getCellCount() * getCellSize() + getRulerSize();
		return new Dimension(side, side);
	}

	/** The bounds of the cell in this component. */
	public Rectangle getCellBounds(int x, int y) {
		// x is the column and y the row. With 40 px cells and the ruler shown, cell (2, 1) starts
		// at (100, 60).
		int cs = getCellSize();
		return new Rectangle(getRulerSize() + x * cs, getRulerSize() + y * cs, cs, cs);
	}

	// ---------------------------------------------------------------- cells, focus and selection

	/**
	 * The cell at the point, or <code>null</code> outside the cells. In a cell with connections
	 * the connection under the point is the cell's connection index.
	 */
	public MatrixCell getCellAtPoint(Point p) {
		// Subtracts the ruler and divides by the cell size. In an off-diagonal cell with
		// connections, the cell height is split into `shown` equal bands and the band under the
		// point gives the index. For example, with 40 px cells, 3 connections and a point 25 px
		// into the cell: 25*3/40 = 1. The Math.min keeps the bottom pixel row inside the last
		// band.
		int cs = getCellSize();
		int px = p.x - getRulerSize();
		int py = p.y - getRulerSize();
		int n = getCellCount();
		if (px < 0 || py < 0 || cs <= 0) {
			return null;
		}
		int x = px / cs;
		int y = py / cs;
		// Points right of or below the last cell give null too. With no model, n is 0, so every
		// point returns here before the model is used.
		if (x >= n || y >= n) {
			return null;
		}
		if (x != y) {
			Object[] connections = model.getConnectionsAt(y, x);
			if (connections != null && connections.length > 0) {
				int shown = Math.min(connections.length, maxNumberOfConnectionsPerCell);
				int index = Math.min(shown - 1, (py - y * cs) * shown / cs);
				return new MatrixCell(x, y, index);
			}
		}
		return new MatrixCell(x, y);
	}

	/** The node of the diagonal cell or ruler label at the point, or <code>null</code>. */
	public Object getNodeAt(Point p) {
		// A point in a ruler band maps to an index along that band. With a 20 px ruler and 40 px
		// cells, (105, 5) in the top band gives (105-20)/40 = 2. The corner square matches neither
		// band, and getCellAtPoint returns null for it.
		int n = getCellCount();
		int cs = getCellSize();
		int r = getRulerSize();
		if (n == 0) {
			return null;
		}
		if (r > 0 && p.y < r && p.x >= r) {
			int i = (p.x - r) / cs;
			return i < n ? model.getValueAt(i) : null;
		}
		if (r > 0 && p.x < r && p.y >= r) {
			int i = (p.y - r) / cs;
			return i < n ? model.getValueAt(i) : null;
		}
		MatrixCell cell = getCellAtPoint(p);
		return cell != null && cell.x == cell.y ? model.getValueAt(cell.x) : null;
	}

	public MatrixCell getFocusedCell() {
		return focusedCell;
	}

	/** Focuses the cell (<code>null</code> for none) and scrolls it into view. */
	public void setFocusedCell(MatrixCell cell) {
		// scrollRectToVisible only has an effect inside a scrolling ancestor such as a viewport.
		MatrixCell old = focusedCell;
		focusedCell = cell;
		if (cell != null) {
			scrollRectToVisible(getCellBounds(cell.x, cell.y));
		}
		repaint();
		firePropertyChange("focused-cell", old, cell);
	}

	/** Sets the current region; <code>null</code> makes it follow the focused cell again. */
	public void setCurrentRegion(MatrixRegion region) {
		currentRegion = region;
		repaint();
	}

	/** The region set, else the innermost region around the focused cell, or <code>null</code>. */
	public MatrixRegion getCurrentRegion() {
		// Among the regions that contain both the focused row and the focused column, the smallest
		// wins. On a size tie, the first in getRegions order is kept.
		if (currentRegion != null) {
			return currentRegion;
		}
		if (focusedCell == null || model == null) {
			return null;
		}
		MatrixRegion current = null;
		for (MatrixRegion region : model.getRegions()) {
			if (region.contains(focusedCell.x) && region.contains(focusedCell.y)
					&& (current == null || region.getSize() < current.getSize())) {
				current = region;
			}
		}
		return current;
	}

	/** The smallest index of a selected node, or -1. */
	public int getFirstSelectionIndex() {
		int first = -1;
		// Both scans work on getSelectedIndices, which skips paths whose last node the matrix
		// model does not index.
		for (int i : getSelectedIndices()) {
			first = first < 0 ? i : Math.min(first, i);
		}
		return first;
	}

	/** The largest index of a selected node, or -1. */
	public int getLastSelectionIndex() {
		int last = -1;
		for (int i : getSelectedIndices()) {
			last = Math.max(last, i);
		}
		return last;
	}

	/**
	 * Maps the last node of each selected path to its matrix index; the list is empty when nothing
	 * is selected or there is no model.
	 */
	private List<Integer> getSelectedIndices() {
		List<Integer> indices = new ArrayList<Integer>();
		TreePath[] paths = selectionModel.getSelectionPaths();
		if (paths != null && model != null) {
			for (TreePath path : paths) {
				int i = model.indexOf(path.getLastPathComponent());
				if (i >= 0) {
					indices.add(i);
				}
			}
		}
		return indices;
	}

	/** The user objects of the selected nodes and connections. */
	@SuppressWarnings("unchecked")
	public <T> List<T> getSelectedObjects() {
		// Nodes come first, then connections. Each is unwrapped to its user object; nulls and
		// duplicates are dropped, and the order of first appearance is kept. The cast is
		// unchecked, so a wrong T fails only when the caller uses an element.
		List<T> objects = new ArrayList<T>();
		TreePath[] paths = selectionModel.getSelectionPaths();
		if (paths != null) {
			for (TreePath path : paths) {
				Object o = userObject(path.getLastPathComponent());
				if (o != null && !objects.contains(o)) {
					objects.add((T) o);
				}
			}
		}
		List<IMatrixSelectionModel.SelectedConnection> connections = selectionModel.getSelectedConnections();
		if (connections != null) {
			for (IMatrixSelectionModel.SelectedConnection c : connections) {
				Object o = userObject(c.getConnection());
				if (o != null && !objects.contains(o)) {
					objects.add((T) o);
				}
			}
		}
		return objects;
	}

	/**
	 * Values that are not DefaultMutableTreeNodes are returned unchanged.
	 */
	private static Object userObject(Object node) {
		return node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : node;
	}

	/** Selects what the cell shows: its node on the diagonal, else its focused connection. */
	private void select(MatrixCell cell, boolean add) {
		// On the diagonal, Ctrl toggles the node's path and a plain click replaces the selection.
		// Node changes are repainted by the selection listener.
		if (cell.x == cell.y) {
			TreePath path = model.getPathAt(cell.x);
			if (add) {
				if (selectionModel.isPathSelected(path)) {
					selectionModel.removeSelectionPath(path);
				} else {
					selectionModel.addSelectionPath(path);
				}
			} else {
				selectionModel.setSelectionPath(path);
			}
			return;
		}
		// Unlike a node, Ctrl on a connection only adds it and never removes it. Without a valid
		// connection index, a plain click clears the selection and a Ctrl click leaves it
		// unchanged.
		Object[] connections = model.getConnectionsAt(cell.source, cell.target);
		if (connections != null && cell.connection >= 0 && cell.connection < connections.length) {
			TreePath source = model.getPathAt(cell.source);
			TreePath target = model.getPathAt(cell.target);
			if (add) {
				selectionModel.addSelectedConnection(source, target, connections[cell.connection]);
			} else {
				selectionModel.setSelectedConnection(source, target, connections[cell.connection]);
			}
		} else if (!add) {
			selectionModel.clearSelection();
		}
		repaint();
	}

	// ---------------------------------------------------------------- painting

	/** Painters painted over the cells (in the cells' coordinates). */
	public List<Painter<? super JComponent>> getForegroundPainters() {
		// Returns a copy, so editing the result does not change the painters that are drawn.
		return new ArrayList<Painter<? super JComponent>>(foregroundPainters);
	}

	public void addForegroundPainter(Painter<? super JComponent> painter) {
		foregroundPainters.add(painter);
		repaint();
	}

	public void removeForegroundPainter(Painter<? super JComponent> painter) {
		foregroundPainters.remove(painter);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Drawing happens on a copy, so the hints, the translation and the colors do not reach the
		// caller. The finally block disposes the copy, including on the early return when there
		// are no cells.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (antialias) {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			}
			if (isOpaque()) {
				g2.setColor(getBackground());
				g2.fillRect(0, 0, getWidth(), getHeight());
			}
			int n = getCellCount();
			if (n == 0) {
				return;
			}
			int cs = getCellSize();
			int r = getRulerSize();
			if (r > 0) {
				paintRuler(g2, n, cs, r);
			}
			// After the translation, cell (x, y) starts at (x*cs, y*cs), so the clip is in cell
			// coordinates. For example, a clip from x 90 with width 80 and 40 px cells paints
			// columns 90/40 = 2 through 170/40 = 4.
			g2.translate(r, r);
			Rectangle clip = g2.getClipBounds();
			int firstX = clip != null ? Math.max(0, clip.x / cs) : 0;
			int firstY = clip != null ? Math.max(0, clip.y / cs) : 0;
			int lastX = clip != null ? Math.min(n - 1, (clip.x + clip.width) / cs) : n - 1;
			int lastY = clip != null ? Math.min(n - 1, (clip.y + clip.height) / cs) : n - 1;
			// The region highlight is drawn first, so the grid and the cells are drawn over it.
			paintCurrentRegion(g2, cs);
			g2.setColor(Color.lightGray);
			// Grid lines are drawn for the whole matrix, not only for the clipped part.
			for (int i = 0; i <= n; i++) {
				g2.drawLine(0, i * cs, n * cs, i * cs);
				g2.drawLine(i * cs, 0, i * cs, n * cs);
			}
			for (int y = firstY; y <= lastY; y++) {
				for (int x = firstX; x <= lastX; x++) {
					paintCell(g2, x, y, cs);
				}
			}
			// All regions are drawn after the cells, on top of them, whatever the clip is.
			if (regionRenderer != null) {
				for (MatrixRegion region : model.getRegions()) {
					regionRenderer.paint(g2, this, region);
				}
			}
			// Each painter gets its own copy of the Graphics, so one painter's state changes do
			// not reach the next. Each is given the n*cs square of the cell area.
			for (Painter<? super JComponent> painter : foregroundPainters) {
				Graphics2D pg = (Graphics2D) g2.create();
				painter.paint(pg, this, n * cs, n * cs);
				pg.dispose();
			}
			// Drawn last, 1 px inside the cell, and only while this component has keyboard focus.
			if (focusedCell != null && hasFocus()) {
				g2.setColor(getForeground());
				g2.drawRect(focusedCell.x * cs + 1, focusedCell.y * cs + 1, cs - 3, cs - 3);
			}
		} finally {
			g2.dispose();
		}
	}

	private void paintCell(Graphics2D g2, int x, int y, int cs) {
		// A Graphics on the cell rectangle makes coordinates local to the cell and clips all
		// drawing to it.
		Graphics2D cg = (Graphics2D) g2.create(x * cs, y * cs, cs, cs);
		try {
			// Without a renderer, a selected node gets the selection fill, and the user object's
			// text is drawn with its baseline at mid-height.
			if (x == y) {
				Object node = model.getValueAt(x);
				boolean selected = selectionModel.isPathSelected(model.getPathAt(x));
				if (cellRenderer != null) {
					cellRenderer.paint(cg, this, node, cs, cs, y, x, selected);
				} else {
					if (selected) {
						cg.setColor(selectionBackground);
						cg.fillRect(1, 1, cs - 2, cs - 2);
					}
					cg.setColor(getForeground());
					cg.drawString(String.valueOf(userObject(node)), 2, cs / 2);
				}
				return;
			}
			// Row y and column x are passed in the same order as in getCellAtPoint, so a click
			// hits the connection that is drawn there.
			Object[] connections = model.getConnectionsAt(y, x);
			if (connections == null) {
				return;
			}
			// Without a renderer, the cell is split into `shown` bands, each drawn as cs/shown
			// minus 4 px high (at least 1). For example, a 40 px cell with 4 connections gets
			// bands starting at 0, 10, 20 and 30, each 6 px high, matching the bands used for hit
			// testing.
			int shown = Math.min(connections.length, maxNumberOfConnectionsPerCell);
			for (int i = 0; i < shown; i++) {
				boolean selected = selectionModel.isConnectionSelected(connections[i]);
				if (connectionRenderer != null) {
					connectionRenderer.paint(cg, this, connections[i], cs, cs, y, x, selected);
				} else {
					int top = i * cs / shown;
					cg.setColor(selected ? selectionBackground : Color.gray);
					cg.fillRect(2, top + 2, cs - 4, Math.max(1, cs / shown - 4));
				}
			}
		} finally {
			cg.dispose();
		}
	}

	private void paintCurrentRegion(Graphics2D g2, int cs) {
		// The region is filled at 30% opacity in the selection color, over its rows and columns
		// start through start+size-1.
		MatrixRegion region = highlightCurrentRegion ? getCurrentRegion() : null;
		if (region != null) {
			Graphics2D rg = (Graphics2D) g2.create();
			rg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
			rg.setColor(selectionBackground);
			rg.fillRect(region.getStart() * cs, region.getStart() * cs, region.getSize() * cs, region.getSize() * cs);
			rg.dispose();
		}
	}

	/**
	 * Labels come from the tick mark source, where null skips that index, or are numbers starting
	 * at 1. The ruler is drawn before the translation, so each slot includes the ruler offset. The
	 * left label is rotated a quarter turn counter-clockwise, so x = -cs + 2 starts the text near
	 * the bottom of its slot and it runs upward.
	 */
	private void paintRuler(Graphics2D g2, int n, int cs, int r) {
		g2.setColor(getForeground());
		FontMetrics fm = g2.getFontMetrics();
		for (int i = 0; i < n; i++) {
			String label = tickMarkSource != null ? tickMarkSource.getLabel(i) : String.valueOf(i + 1);
			if (label == null) {
				continue;
			}
			Graphics2D top = (Graphics2D) g2.create(r + i * cs, 0, cs, r);
			top.drawString(label, 2, (r + fm.getAscent()) / 2);
			top.dispose();
			Graphics2D left = (Graphics2D) g2.create(0, r + i * cs, r, cs);
			left.rotate(-Math.PI / 2);
			left.drawString(label, -cs + 2, (r + fm.getAscent()) / 2);
			left.dispose();
		}
	}

	// ---------------------------------------------------------------- input and actions

	private class MouseHandler extends MouseAdapter {
		/**
		 * The press that may start a drag. It is cleared once a drag is exported, so one press
		 * exports at most once.
		 */
		private MouseEvent pressed;

		@Override
		public void mousePressed(MouseEvent e) {
			// Focus is requested even for presses outside the cells, so the arrow keys work
			// afterwards.
			requestFocusInWindow();
			pressed = e;
			MatrixCell cell = getCellAtPoint(e.getPoint());
			if (cell == null) {
				return;
			}
			boolean add = e.isControlDown() || e.isMetaDown();
			// A right click or popup trigger on an item that is already selected leaves the
			// selection as it is; on any other item it selects as a left click does.
			boolean keep = e.isPopupTrigger() || javax.swing.SwingUtilities.isRightMouseButton(e);
			setFocusedCell(cell);
			if (!keep || !isSelected(cell)) {
				select(cell, add);
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			TransferHandler handler = getTransferHandler();
			// A drag is exported only when drag is enabled, a transfer handler is set, and the
			// mouse has moved more than 5 px from the press.
			if (dragEnabled && handler != null && pressed != null && pressed.getPoint().distance(e.getPoint()) > 5) {
				handler.exportAsDrag(JMatrix.this, pressed, TransferHandler.COPY_OR_MOVE);
				pressed = null;
			}
		}
	}

	/**
	 * Uses the same index checks as select, so a cell without a valid connection counts as
	 * unselected.
	 */
	private boolean isSelected(MatrixCell cell) {
		if (cell.x == cell.y) {
			return selectionModel.isPathSelected(model.getPathAt(cell.x));
		}
		Object[] connections = model.getConnectionsAt(cell.source, cell.target);
		return connections != null && cell.connection >= 0 && cell.connection < connections.length
				&& selectionModel.isConnectionSelected(connections[cell.connection]);
	}

	/**
	 * If the repository throws a RuntimeException, the key itself becomes the action's name.
	 */
	private static void decorate(AbstractAction action, String key) {
		try {
			ActionRepository.decorate(action, key);
		} catch (RuntimeException e) {
			action.putValue(NAME_KEY, key);
		}
	}

	private static final String NAME_KEY = javax.swing.Action.NAME;

	private class ZoomAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final float factor;

		ZoomAction(String key, float factor) {
			this.factor = factor;
			decorate(this, key);
		}

		public void actionPerformed(ActionEvent e) {
			// A zoom step turns auto size off and then scales the current factor: from 1.0, zoom
			// in gives 1.25 and zoom out then returns to 1.0.
			setAutoSize(false);
			setZoomFactor(zoomFactor * factor);
		}
	}

	/** Zooms so the selected nodes fill the visible area and shows them. */
	private class ZoomSelectionAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		ZoomSelectionAction() {
			decorate(this, "ZoomSelectionAction");
		}

		/**
		 * For example, with nodes 3 to 7 selected (5 cells) and a 420 px viewport with a 20 px
		 * ruler, the side is 400 and the factor is 400/(5*40) = 2. The cells become 80 px and the
		 * five of them fill the side. validate() lays the component out at once, so the scroll
		 * target uses the new size.
		 */
		public void actionPerformed(ActionEvent e) {
			int first = getFirstSelectionIndex();
			int last = getLastSelectionIndex();
			if (first < 0) {
				return;
			}
			Container parent = getParent();
			Dimension area = parent instanceof JViewport ? parent.getSize() : getSize();
			int cells = last - first + 1;
			int side = Math.min(area.width, area.height) - getRulerSize();
			if (side > 0) {
				setAutoSize(false);
				setZoomFactor((float) side / (cells * BASE_CELL_SIZE));
				validate();
				Rectangle a = getCellBounds(first, first);
				scrollRectToVisible(a.union(getCellBounds(last, last)));
			}
		}
	}

	/** Turns fitting the matrix into the visible area on and off. */
	private class AutoZoomAction extends se.belbezo.facilialib.gui.util.AbstractStateAction {
		private static final long serialVersionUID = 1L;

		AutoZoomAction() {
			super("AutoZoomAction");
		}

		/**
		 * Selecting or unselecting the state action switches auto size; a zoom step unselects it
		 * again through setAutoSize(false).
		 */
		@Override
		public void actionSelected(java.awt.event.ItemEvent e) {
			setAutoSize(true);
		}

		@Override
		public void actionUnselected(java.awt.event.ItemEvent e) {
			setAutoSize(false);
		}
	}

	private class MoveFocusAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final int dx;
		private final int dy;

		MoveFocusAction(int dx, int dy) {
			this.dx = dx;
			this.dy = dy;
		}

		/**
		 * Moves the focus one cell and clamps it to the matrix edges; with no focused cell, the
		 * first key press focuses (0, 0). Only landing on the diagonal selects the node; moving
		 * onto an off-diagonal cell changes only the focus.
		 */
		public void actionPerformed(ActionEvent e) {
			int n = getCellCount();
			if (n == 0) {
				return;
			}
			MatrixCell cell = focusedCell != null ? new MatrixCell(Math.max(0, Math.min(n - 1, focusedCell.x + dx)),
					Math.max(0, Math.min(n - 1, focusedCell.y + dy))) : new MatrixCell(0, 0);
			setFocusedCell(cell);
			if (cell.x == cell.y) {
				select(cell, false);
			}
		}
	}
}
