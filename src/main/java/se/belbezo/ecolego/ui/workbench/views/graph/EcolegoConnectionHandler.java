/*
 * Restricts interactive edge drawing in the graph component to cells whose domain objects can take
 * part in a connection. The constructor replaces the inherited cell marker with a custom one.
 * Before a drag, that marker reports only cells that pass isValidSource. During a drag, it runs
 * validateConnection from the source cell and drops targets that give an empty error string.
 * isValidSource and isValidTarget look up a cell's domain object through EcolegoGraph.getObject. A
 * sub-system qualifies only when its data model's finder returns a model output (source) or model
 * input (target) that has interface objects. The drag preview is an EcolegoConnectPreview.
 */
package se.belbezo.ecolego.ui.workbench.views.graph;

import com.mxgraph.model.mxCell;
import com.mxgraph.swing.handler.mxCellMarker;
import com.mxgraph.swing.handler.mxConnectPreview;
import com.mxgraph.swing.handler.mxConnectionHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Map;

import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.util.CollectionUtil;

/**
 * Connection handler that only allows edges from valid sources to valid targets.
 */
class EcolegoConnectionHandler extends mxConnectionHandler
{
    public EcolegoConnectionHandler(mxGraphComponent graphComponent)
    {
        super(graphComponent);
        // Replaces the marker built by the superclass constructor, so every hover test below uses
        // these overrides. The anonymous class reads the handler's source and error fields.
        marker = new mxCellMarker(graphComponent)
        {
            private static final long serialVersionUID = 103433247310526381L;

            // Overrides to return cell only if valid
            protected Object getCell(MouseEvent e)
            {
                // Starts from the cell under the mouse; the checks below may replace it with null
                // so that no cell is marked.
                Object cell = super.getCell(e);

                if (isConnecting())
                {
                    if (source != null)
                    {
                        // A null error accepts the target. A non-empty error keeps the cell, and
                        // isValidState then paints it as invalid. An empty error hides the cell
                        // entirely.
                        error = validateConnection(source.getCell(), cell);

                        if (error != null && error.length() == 0)
                        {
                            cell = null;

                            // With target creation enabled, the error is cleared so that this
                            // position is not reported as invalid, even though no cell is marked.
                            if (isCreateTarget())
                            {
                                error = null;
                            }
                        }
                    }
                }
                else if (!isValidSource(cell))
                {
                    // Before a drag starts, only cells that can begin an edge are highlighted.
                    cell = null;
                }

                return cell;
            }

            /*
             * (non-Javadoc)
             * @see com.mxgraph.swing.handler.mxCellMarker#isValidState(com.mxgraph.view.mxCellState)
             */
            @Override
            protected boolean isValidState(mxCellState state)
            {
                if (isConnecting())
                {
                    // While connecting, validity comes only from the error computed in getCell;
                    // the state argument is not consulted.
                    return error == null;
                }
                else
                {
                    return super.isValidState(state);
                }
            }

            /**
             * Returns the valid- or invalid color.
             */
            protected Color getMarkerColor(MouseEvent e, mxCellState state, boolean isValid)
            {
                // A null colour means the marker paints nothing when it is neither highlighting
                // nor connecting.
                return (isHighlighting() || isConnecting()) ? super.getMarkerColor(e, state, isValid) : null;
            }

            /**
             * Returns true for all cells unless highlighting is active while not connecting.
             */
            protected boolean intersects(mxCellState state, MouseEvent e)
            {
                if (isHighlighting() && !isConnecting())
                {
                    Map<String, Object> style = state.getStyle();
                    String shape = mxUtils.getString(style, mxConstants.STYLE_SHAPE, "");

                    // Collapsed swimlanes are hit-tested like plain shapes
                    if (shape.equals(mxConstants.SHAPE_SWIMLANE) && ((mxCell) state.getCell()).isCollapsed())
                    {
                        try
                        {
                            // Blanking the shape for the duration of the call means the superclass
                            // does not apply its swimlane-specific hit test. The finally block
                            // restores the shared style map even if the call throws.
                            style.put(mxConstants.STYLE_SHAPE, "");
                            return super.intersects(state, e);
                        }
                        finally
                        {
                            style.put(mxConstants.STYLE_SHAPE, shape);
                        }
                    }

                    return super.intersects(state, e);
                }

                // While connecting, or when not highlighting, any cell the superclass found is
                // accepted wherever the pointer lies inside it.
                return true;
            }
        };

        // The hotspot is checked inside the superclass intersects, which the override above
        // reaches only while highlighting without connecting.
        marker.setHotspotEnabled(true);
    }

    public boolean isValidSource(Object cell)
    {
        // Objects that are not mxCell are never sources.
        if ((cell != null) && (cell instanceof mxCell))
        {
            EcolegoGraph graph = (EcolegoGraph) graphComponent.getGraph();
            Object value = graph.getObject(cell);

            // A cell whose domain object is itself a connection cannot start a new edge.
            if (value instanceof IConnection)
            {
                return false;
            }

            if (value instanceof ISubSystem)
            {
                // A sub-system with no data model, no model output, or an output with no interface
                // objects is rejected.
                DataModel model = DataModel.getDataModel((IModelNode) value);
                value = (model != null) ? model.getFinder().getModelOutput((ISubSystem) value) : null;

                return (value != null) ? !CollectionUtil.isEmpty(((ModelOutput) value).getInterfaceObjects()) : false;
            }

            // Any other cell is accepted, including one whose getObject result is null.
            return true;
        }

        return false;
    }

    public boolean isValidTarget(Object cell)
    {
        if ((cell != null) && (cell instanceof mxCell))
        {
            EcolegoGraph graph = (EcolegoGraph) graphComponent.getGraph();
            Object value = graph.getObject(cell);

            // Unlike isValidSource, connections are not excluded here; only sub-systems are
            // checked, against their model input.
            if (value instanceof ISubSystem)
            {
                DataModel model = DataModel.getDataModel((IModelNode) value);
                value = (model != null) ? model.getFinder().getModelInput((ISubSystem) value) : null;

                return (value != null) ? !CollectionUtil.isEmpty(((ModelInput) value).getInterfaceObjects()) : false;
            }

            return true;
        }

        return false;
    }

    protected mxConnectPreview createConnectPreview()
    {
        // Factory hook used by the superclass to build the preview shown while dragging a new
        // edge.
        return new EcolegoConnectPreview(graphComponent);
    }
}
