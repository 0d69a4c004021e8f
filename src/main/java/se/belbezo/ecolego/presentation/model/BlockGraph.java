/*
 * Builds and edits an mxGraph whose cell values are Ecolego data objects held in an
 * EcolegoGraphModel, where cells are found by value and identified by the object's GUID.
 * createVertex takes its style and minimum size from the StyleManager and widens each vertex to
 * fit its label. Subsystem vertices start collapsed with fixed alternate bounds. moveTo,
 * extendParent and getCellContainmentArea together keep children inside their parents by growing
 * each ancestor instead of clamping the child.
 */
package se.belbezo.ecolego.presentation.model;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.model.mxGraphModel;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxGraphView;
import com.mxgraph.view.mxStylesheet;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.ui.workbench.views.graph.EcolegoGraphModel;
import se.belbezo.ecolego.ui.workbench.views.graph.EcolegoGraphView;
import se.belbezo.ecolego.ui.workbench.views.graph.RectangularPerimeter;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.util.CollectionUtil;

public class BlockGraph extends mxGraph {

	boolean silent = false;

	private StyleManager styleManager;

	public BlockGraph() {
		super(new EcolegoGraphModel());

		((mxGraphModel) this.getModel()).setCreateIds(false);
		setStyleManager(new StyleManager());

		setKeepEdgesInForeground(true);
		setPortsEnabled(false);
		setResetEdgesOnConnect(false);
		setEdgeLabelsMovable(false);
		setMultigraph(true);
		// Both ends of an edge must be attached, and an edge may not join a vertex to itself.
		setAllowDanglingEdges(false);
		setAllowLoops(false);
		setAllowNegativeCoordinates(false);
		setDropEnabled(true);
		// Together with the ban on negative coordinates, cells may go anywhere in the positive
		// quadrant, with no upper limit.
		setMaximumGraphBounds(new mxRectangle(0, 0, Double.MAX_VALUE, Double.MAX_VALUE));
	}

	/**
	 * Replaces the default vertex style with a rectangle whose RectangularPerimeter sets where
	 * edges meet the border; per-cell style strings from the StyleManager are layered over it.
	 */
	protected mxStylesheet createStylesheet() {
		mxStylesheet sheet = super.createStylesheet();

		Map<String, Object> style = new Hashtable<String, Object>();
		style.put(mxConstants.STYLE_SHAPE, "rectangle");
		style.put(mxConstants.STYLE_PERIMETER, new RectangularPerimeter());
		style.put(mxConstants.STYLE_VERTICAL_ALIGN, "middle");
		style.put(mxConstants.STYLE_ALIGN, "center");
		style.put(mxConstants.STYLE_STROKECOLOR, "#6482B9");
		style.put(mxConstants.STYLE_FONTCOLOR, "#774400");
		sheet.setDefaultVertexStyle(style);

		return sheet;
	}

	/**
	 * The flag is kept as "1" or "0" in the cell's own style, so it takes effect through style
	 * lookup.
	 */
	public void setMovable(Object cell, boolean movable) {
		setCellStyles(mxConstants.STYLE_MOVABLE, movable ? "1" : "0",
				new Object[] { cell });
	}

	/**
	 * isCellFoldable reads this STYLE_FOLDABLE value back.
	 */
	public void setFoldable(Object cell, boolean foldable) {
		setCellStyles(mxConstants.STYLE_FOLDABLE, foldable ? "1" : "0",
				new Object[] { cell });
	}

	/**
	 * @return The styleManager.
	 */
	public StyleManager getStyleManager() {
		return styleManager;
	}

	/**
	 * @param styleManager
	 *            The styleManager to set.
	 */
	public void setStyleManager(StyleManager styleManager) {
		this.styleManager = styleManager;
	}

	/*
	 * @see com.mxgraph.view.mxGraph#createGraphView()
	 */
	protected mxGraphView createGraphView() {
		return new EcolegoGraphView(this);
	}

	public mxCell getCell(Object dataObject) {
		// Finds the cell by its value through the model's lookup, not by the cell id.
		return ((EcolegoGraphModel) model).getByValue(dataObject);
	}

	protected mxCell getParentVertex(IDataObject newValue) {
		// The parent is the vertex that holds the object's subsystem.
		return getCell(newValue.getSubSystem());
	}

	public mxCell createVertex(IDataObject newValue, double x, double y) {
		Object parentVertex = getParentVertex(newValue);

		return createVertex(newValue, parentVertex, x, y);
	}

	/**
	 * newValue is cast to IBlock, so passing any other data object throws ClassCastException.
	 */
	public mxCell createVertex(IDataObject newValue, Object parentVertex,
			double x, double y) {
		// The workbench's component shape paints only EcolegoGraph cells: these keep the
		// stylesheet's rectangle.
		String style = getStyleManager().configureVertex((IBlock) newValue).replace("shape=component;", "");

		// Resolves the style string against the default vertex style, so the map has the font
		// settings that label measurement needs.
		Map<String, Object> styleAsMap = getStylesheet().getCellStyle(style,
				getStylesheet().getDefaultVertexStyle());

		String label = convertValueToString(newValue);
		Dimension defaultSize = getStyleManager().getDefaultSize((IBlock) newValue);

		@SuppressWarnings("unused")
		mxRectangle labelSize = mxUtils.getLabelSize(label, styleAsMap, true,
				1, 100);
		// Measures the label at scale 1 inside a box of the block's default size.
		mxRectangle labelsBound = mxUtils.getLabelPaintBounds(label,
				styleAsMap, true, new mxPoint(0, 0), new mxRectangle(0, 0,
						defaultSize.width, defaultSize.height), 1);
		double width = labelsBound.getWidth() * 1.3;
		double height = labelsBound.getHeight();

		// Width is 1.3 times the label width unless the default is larger, and height is never
		// padded: a label 100 wide with a default width of 80 gives 130.
		width = Math.max(defaultSize.width, labelsBound.getWidth() * 1.3);
		height = Math.max(defaultSize.height, labelsBound.getHeight());

		// The GUID string becomes the cell id, because the model creates no ids of its own.
		mxCell node = (mxCell) super.insertVertex(parentVertex, newValue
				.getGUID().toString(), newValue, x, y, width, height, style);

		// While the subsystem is collapsed, extendParent and getCellContainmentArea measure
		// children against these 400x200 alternate bounds, not against the vertex's visible size.
		if (newValue instanceof ISubSystem) {
			mxRectangle alternateBounds = node.getGeometry()
					.getAlternateBounds();

			if (alternateBounds == null) {
				alternateBounds = new mxRectangle();
			}

			alternateBounds.setWidth(400);
			alternateBounds.setHeight(200);
			node.getGeometry().setAlternateBounds(alternateBounds);

			getModel().setCollapsed(node, true);
		}

		return node;
	}

	/**
	 * Accepts either a cell or a bare data object, since createVertex passes the object before any
	 * cell exists; other values fall back to mxGraph's default text.
	 */
	public String convertValueToString(Object cell) {
		IDataObject dataObject = null;

		if (cell instanceof mxCell) {
			if (((mxCell) cell).getValue() instanceof IDataObject) {
				dataObject = (IDataObject) ((mxCell) cell).getValue();
			}
		} else if (cell instanceof IDataObject) {
			dataObject = (IDataObject) cell;
		}

		if (dataObject instanceof IBlock) {
			return RendererUtil.getDisplayName((IBlock) dataObject);
		} else if (dataObject instanceof IDataObject) {
			return RendererUtil.getDisplayName(dataObject);
		}

		return super.convertValueToString(cell);
	}

	/**
	 * Returns null for anything that is not a cell holding an IDataObject.
	 */
	public IDataObject getObject(Object cell) {
		if (cell instanceof mxCell) {
			Object value = ((mxCell) cell).getValue();

			if (value instanceof IDataObject) {
				return (IDataObject) value;
			}
		}

		return null;
	}

	/**
	 * Ignores both the collapse argument and whether the cell has children: every cell can fold
	 * unless its style sets foldable to 0. Uses the view state's style when the cell has one,
	 * otherwise the style resolved from the model.
	 */
	public boolean isCellFoldable(Object cell, boolean collapse) {
		mxCellState state = view.getState(cell);
		Map<String, Object> style = (state != null) ? state.getStyle()
				: getCellStyle(cell);

		return mxUtils.isTrue(style, mxConstants.STYLE_FOLDABLE, true);
	}

	/**
	 * Returns the smallest x and y over the listed components and subsystems that have cells:
	 * cells at (10,50) and (30,20) give (10,20). Coordinates stay relative to each cell's parent,
	 * and a list with no such cells gives (+infinity,+infinity).
	 */
	public mxPoint findLocation(List<IDataObject> objects) {
		double cornerX = Double.POSITIVE_INFINITY;
		double cornerY = Double.POSITIVE_INFINITY;

		for (Iterator<IDataObject> iterator = objects.iterator(); iterator
				.hasNext();) {
			IDataObject dataObject = iterator.next();

			if (dataObject instanceof IComponent
					|| dataObject instanceof ISubSystem) {
				mxCell cell = getCell(dataObject);

				if (cell != null) {
					mxGeometry geometry = cell.getGeometry();

					cornerX = Math.min(geometry.getX(), cornerX);
					cornerY = Math.min(geometry.getY(), cornerY);
				}
			}
		}

		return new mxPoint(cornerX, cornerY);
	}

	/**
	 * FIXME: This method does not handle ports outside source or target
	 * bounds/points.
	 */
	private boolean contains(mxCell parent, Rectangle bounds) {
		Rectangle relativeBounds = new Rectangle(bounds);

		for (int i = 0; i < parent.getChildCount(); i++) {
			mxCell child = (mxCell) parent.getChildAt(i);
			mxGeometry childGeometry = child.getGeometry();

			if (child.isVertex()) {
				if (childGeometry.getRectangle().intersects(relativeBounds)) {
					return true;
				}
			} else {
				List<mxPoint> edgePoints = new ArrayList<mxPoint>();

				mxPoint sourcePoint = childGeometry.getSourcePoint();
				mxPoint targetPoint = childGeometry.getTargetPoint();

				if (sourcePoint != null) {
					edgePoints.add(sourcePoint);
				}

				List<mxPoint> points = childGeometry.getPoints();

				if (points != null) {
					edgePoints.addAll(points);
				}

				if (targetPoint != null) {
					edgePoints.add(targetPoint);
				}

				// Pairs each point with the next, so a list of fewer than two points tests no
				// segments.
				for (int p = 0; p < edgePoints.size() - 1; p++) {
					mxPoint from = edgePoints.get(p);
					mxPoint to = edgePoints.get(p + 1);

					if (bounds.intersectsLine(from.getX(),
							from.getY(), to.getX(),
							to.getY())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Grows the parent so that the cell's far corner fits inside it, then repeats for the parent
	 * up the chain until an ancestor has no geometry. Child coordinates are relative to the
	 * parent, so they are compared with the parent's size: a 200x100 parent holding an 80x30 child
	 * at (150,40) becomes 230x100.
	 */
	public void extendParent(Object cell) {
		if (cell != null) {
			Object parent = model.getParent(cell);

			mxGeometry parentGeometry = model.getGeometry(parent);
			mxGeometry cellGeometry = model.getGeometry(cell);

			if (parent != null && parentGeometry != null
					&& cellGeometry != null) {
				mxRectangle cellBounds = (mxRectangle) cellGeometry;
				boolean collapsed = model.isCollapsed(parent);
				mxRectangle parentBounds;

				// A collapsed parent has its alternate bounds grown rather than its visible size.
				if (collapsed) {
					parentBounds = parentGeometry.getAlternateBounds();
				} else {
					parentBounds = parentGeometry;
				}

				mxRectangle newParentBounds = new mxRectangle(parentBounds);

				if (parentBounds.getWidth() < cellBounds.getX()
						+ cellBounds.getWidth()
						|| parentBounds.getHeight() < cellBounds.getY()
								+ cellBounds.getHeight()) {
					newParentBounds.setWidth(Math.max(parentBounds.getWidth(),
							cellBounds.getX() + cellBounds.getWidth()));
					newParentBounds.setHeight(Math.max(
							parentBounds.getHeight(),
							cellBounds.getY() + cellBounds.getHeight()));

					// Sets a modified clone through the model so that the change is recorded as a
					// model geometry change, which editing the shared geometry in place would not
					// do.
					mxGeometry clonedGeometry = (mxGeometry) parentGeometry
							.clone();

					if (collapsed) {
						clonedGeometry.setAlternateBounds(newParentBounds);
					} else {
						clonedGeometry.setWidth(newParentBounds.getWidth());
						clonedGeometry.setHeight(newParentBounds.getHeight());
					}

					getModel().beginUpdate();

					try {
						getModel().setGeometry(parent, clonedGeometry);
					} finally {
						getModel().endUpdate();
					}
				}

				// Recurses even when this parent did not grow, because a grandparent may still be
				// too small.
				extendParent(parent);
			}
		}
	}

	/**
	 * Left empty, so mxGraph does not push a child back inside its parent; moveTo grows the
	 * parents through extendParent instead.
	 */
	public void constrainChild(Object cell) {
	}

	/**
	 * For a collapsed parent, the area is its alternate bounds minus the start size at left and
	 * top: 400x200 with start size 20x30 gives (20,30,380,170).
	 */
	public mxRectangle getCellContainmentArea(Object cell) {
		mxCell parent = (mxCell) model.getParent(cell);

		if (parent != null && parent.isCollapsed()) {
			mxRectangle parentBounds = model.getGeometry(parent)
					.getAlternateBounds();

			double x = 0;
			double y = 0;
			double w = parentBounds.getWidth();
			double h = parentBounds.getHeight();

			mxRectangle size = getStartSize(parent);

			x = size.getWidth();
			w -= size.getWidth();
			y = size.getHeight();
			h -= size.getHeight();

			return new mxRectangle(x, y, w, h);
		} else {
			return super.getCellContainmentArea(cell);
		}
	}

	/**
	 * The default parent and null start at the origin; any other cell is offset by its start size.
	 */
	public mxPoint getSwimlaneStart(Object swimlane) {
		if (swimlane == getDefaultParent() || swimlane == null) {
			return new mxPoint(0, 0);
		}

		mxRectangle startSize = getStartSize(swimlane);

		return new mxPoint(startSize.getWidth(), startSize.getHeight());
	}

	public void moveTo(mxCell blockCell, mxCell parentCell) {
		moveTo(blockCell, parentCell, 0, 0);
	}

	/**
	 * Reparents the cell with no offset, then shifts a clone of the geometry object it held before
	 * moveCells by dx,dy, so the result is relative to the new parent.
	 */
	public void moveTo(mxCell blockCell, mxCell parentCell, double dx, double dy) {
		mxGeometry blockGeometry = blockCell.getGeometry();
		mxGeometry parentGeometry = parentCell.getGeometry();

		moveCells(new Object[] { blockCell }, 0, 0, false, parentCell, null);

		mxGeometry newBlockGeometry = (mxGeometry) blockGeometry.clone();

		newBlockGeometry.translate(dx, dy);

		getModel().beginUpdate();

		try {
			getModel().setGeometry(blockCell, newBlockGeometry);
		} finally {
			getModel().endUpdate();
		}

		// A parent with no geometry, such as the default layer, is never resized.
		if (parentGeometry != null) {
			extendParent(blockCell);
		}
	}

	/**
	 * Shifts only the waypoints, leaving terminal points unchanged; an edge with no waypoints is
	 * left as it is.
	 */
	public void translateWayPoints(mxCell edge, double dx, double dy) {
		mxGeometry edgeGeometry = edge.getGeometry();

		List<mxPoint> points = edgeGeometry.getPoints();

		if (!CollectionUtil.isEmpty(points)) {
			mxGeometry clone = (mxGeometry) edgeGeometry.clone();
			List<mxPoint> newPoints = new ArrayList<mxPoint>();

			for (Iterator<mxPoint> iterator = points.iterator(); iterator
					.hasNext();) {
				mxPoint oldPoint = iterator.next();

				newPoints.add(new mxPoint(oldPoint.getX() + dx, oldPoint.getY()
						+ dy));
			}

			clone.setPoints(newPoints);

			getModel().beginUpdate();

			try {
				getModel().setGeometry(edge, clone);
			} finally {
				getModel().endUpdate();
			}
		}
	}

	/**
	 * Adds the offsets of the cell and of each ancestor that has geometry, stopping at the first
	 * ancestor without one: a block at (10,5) in a subsystem at (100,50) gives (110,55). A cell
	 * with no geometry gives (0,0).
	 */
	public static mxPoint findAbsolute(mxCell blockCell) {
		double x = 0;
		double y = 0;

		mxGeometry geometry = blockCell.getGeometry();

		if (geometry != null) {
			do {
				x += blockCell.getGeometry().getX();
				y += blockCell.getGeometry().getY();

				blockCell = (mxCell) blockCell.getParent();
			} while (blockCell != null && blockCell.getGeometry() != null);
		}

		return new mxPoint(x, y);
	}

	/**
	 * Removes the view scale and translation, then takes away the state's origin: point (300,200),
	 * scale 2, translate (10,10) and origin (50,20) give (90,70).
	 */
	public mxPoint viewToModel(mxCellState state, mxPoint point) {
		mxPoint modelPoint = new mxPoint();

		double scale = getView().getScale();
		mxPoint trans = getView().getTranslate();

		double x = point.getX() / scale - trans.getX();
		double y = point.getY() / scale - trans.getY();

		modelPoint.setX(x - state.getOrigin().getX());
		modelPoint.setY(y - state.getOrigin().getY());

		return modelPoint;
	}

	public void setSilent(boolean b) {
		silent = b;
	}

	public boolean isSilent() {
		return silent;
	}

	/**
	 * Refuses the drop if swimlane nesting is off and any dragged cell is a swimlane. Otherwise it
	 * climbs from the given cell, or the default parent, to the first valid target below the root.
	 */
	public Object getDropTarget(Object[] cells, Point pt, Object cell) {
		if (!isSwimlaneNesting()) {
			for (int i = 0; i < cells.length; i++) {
				if (isSwimlane(cells[i])) {
					return null;
				}
			}
		}

		if (cell == null) {
			cell = getDefaultParent();
		}

		while (cell != null && !isValidDropTarget(cell, cells)
				&& cell != model.getRoot()) {
			cell = model.getParent(cell);
		}

		// Reaching the root, or landing on one of the dragged cells, means there is no target.
		return (cell == model.getRoot() || mxUtils.contains(cells, cell)) ? null
				: cell;
	}
}
