/*
 * A panel that shows a view component in the centre and, when one is given, a controls panel's
 * view along the bottom edge. Both are kept so callers can get them back later.
 */
package se.belbezo.ecolego.ui.workbench.views;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class TabbedPaneViewContainer extends JPanel {
  private final Component viewComponent;

  private final IControlsPanel<?, ?> controlsPanel;

  public TabbedPaneViewContainer(Component viewComponent, IControlsPanel<?, ?> controlsPanel) {
    super();
    setLayout(new BorderLayout());
    this.viewComponent = viewComponent;
    this.controlsPanel = controlsPanel;
    add(viewComponent, BorderLayout.CENTER);
    // A null controls panel is allowed and simply leaves the bottom edge empty.
    if (controlsPanel != null) {
      add(controlsPanel.getView(), BorderLayout.SOUTH);
    }
  }

  public Component getViewComponent() {
    return viewComponent;
  }

  public IControlsPanel<?, ?> getControlsPanel() {
    return controlsPanel;
  }
}
