/*
 * Turns a browser pane into a workbench view: createContent builds the pane through the subclass
 * factory and shows its scroll-wrapped panel, while the constructor adds the pane's back, forward
 * and home actions to the view.
 */
package se.belbezo.ecolego.ui.workbench.views;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class AbstractBrowserView extends AbstractView {

  AbstractBrowserPane browserPane;

  public AbstractBrowserView(String id, String title, Icon icon) {
    super(id, title, icon);
    addAction(getBrowserPane().getActionMap().get(AbstractBrowserPane.ACTION_NAVIGATE_BACK));
    addAction(getBrowserPane().getActionMap().get(AbstractBrowserPane.ACTION_NAVIGATE_FORWARD));
    addAction(getBrowserPane().getActionMap().get(AbstractBrowserPane.ACTION_NAVIGATE_HOME));
  }

  public AbstractBrowserPane getBrowserPane() {
    return browserPane;
  }

  /**
   * Returns the inner rendering panel, not the scroll-wrapped panel returned by createContent.
   */
  public JComponent getViewComponent() {
    return browserPane.getBrowserPanel();
  }

  public JComponent createContent() {
    browserPane = createBrowserPane();
    return browserPane.getView();
  }

  protected abstract AbstractBrowserPane createBrowserPane();
}
