/*
 * Wraps a scrollable mxGraphComponent that shows the connector graph and reports viewport resizes.
 * A static block registers the custom shapes named by the presenter's styles before any view is
 * built. The presenter replaces the component's placeholder graph through setGraph and reads the
 * viewport size to lay out its stacks.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.swing.handler.mxKeyboardHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxGraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ScrollPaneConstants;

public class ConnectorEditorGraphView {


  static {
    // These names match the shape values in the presenter's vertex and edge styles.
    mxGraphics2DCanvas.putShape("source", new InputOutputShape(true));
    mxGraphics2DCanvas.putShape("target", new InputOutputShape(false));
    mxGraphics2DCanvas.putShape("curve", new CurvedSideToSide());
  }

  private mxGraphComponent graphComponent;

  public ConnectorEditorGraphView() {
    // Placeholder graph that setGraph later replaces with the presenter's graph.
    graphComponent = new mxGraphComponent(new mxGraph());
    // Installs JGraphX key bindings on the component, such as deleting the selected cells.
    new mxKeyboardHandler(graphComponent);
    graphComponent.setToolTips(true);

    graphComponent.getViewport().setBackground(Color.WHITE);
    // Stacks are sized to the viewport width, so no horizontal scrolling is needed.
    graphComponent.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    // Use the whole cell area as the marker hotspot
    graphComponent.getConnectionHandler().getMarker().setHotspot(1.0);
    graphComponent.getGraphHandler().getMarker().setHotspot(1.0);
  }

  public void setGraph(mxGraph graph) {
    graphComponent.setGraph(graph);
  }

  public mxGraphComponent getView() {
    return graphComponent;
  }

  public void whenGraphSizeChanges(Runnable callback) {
    graphComponent.getViewport().addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        // Runs on every viewport resize, including the first layout once the component is shown.
        callback.run();
      }
    });
  }

  public Dimension getGraphSize() {
    // Returns the visible viewport size, not the bounds of the graph's contents.
    return graphComponent.getViewport().getSize();
  }

}
