/*
 * Wraps a scalable XHTML renderer in a scroll pane and adds back, forward and home navigation with
 * a right-click menu. The constructor builds the action map first, then the popup menu from those
 * actions, then the panel, and finally sets the button states. That order matters because the menu
 * reads the actions and checkButtons needs the PanelManager that buildPanel creates. Back and
 * forward URLs come from the PanelManager, and after each navigate or loaded document the back and
 * forward actions are enabled from its hasBack and hasForward. The anonymous renderer subclass
 * handles '#' fragments, scrolling within the current page instead of reloading it.
 */
package se.belbezo.ecolego.ui.workbench.views;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.xhtmlrenderer.css.style.derived.RectPropertySet;
import org.xhtmlrenderer.event.DocumentListener;
import org.xhtmlrenderer.render.Box;
import org.xhtmlrenderer.simple.FSScrollPane;
import org.xhtmlrenderer.simple.XHTMLPanel;
import org.xhtmlrenderer.swing.ScalableXHTMLPanel;

import se.belbezo.ecolego.ui.workbench.views.report.PanelManager;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.util.Util;

public class AbstractBrowserPane {

  /**
   * Keys into the action map; the popup menu and any view that adds these actions look them up by
   * these names.
   */
  public final static String ACTION_NAVIGATE_HOME = "navigate-home";
  public final static String ACTION_NAVIGATE_BACK = "navigate-back";
  public final static String ACTION_NAVIGATE_FORWARD = "navigate-forward";

  List<String> history;
  int currentEntry;
  
  XHTMLPanel browserPanel;
  PanelManager manager;
  ActionMap actionMap;
  JPopupMenu menu;
  JPanel view;

  private boolean navigating;

  public AbstractBrowserPane() {
    createActions();
    menu = createPopupMenu();
    view = buildPanel();
    checkButtons();
  }

  /**
   * Called from the constructor before buildPanel, so an override can rely only on the action map,
   * which createActions has already filled.
   */
  protected JPopupMenu createPopupMenu() {
     JPopupMenu menu = ComponentFactory.createPopupMenu();
     menu.add(getActionMap().get(ACTION_NAVIGATE_BACK));
     menu.add(getActionMap().get(ACTION_NAVIGATE_FORWARD));
     menu.add(getActionMap().get(ACTION_NAVIGATE_HOME));
     return menu;
  }
  
  public XHTMLPanel getBrowserPanel() {
    return browserPanel;
  }

  /**
   * Loader failures are printed and swallowed; the button refresh runs even when url is null,
   * since the if covers only the try.
   */
  public void navigate(String url) {
    if(url != null)
      try {
        browserPanel.setDocument(url);
      } catch (Exception e) {
        e.printStackTrace();
      }
      checkButtons();
  }

  public void createActions() {
    getActionMap().put(ACTION_NAVIGATE_HOME, new NavigateHomeAction());
    getActionMap().put(ACTION_NAVIGATE_BACK, new NavigateBackAction());
    getActionMap().put(ACTION_NAVIGATE_FORWARD, new NavigateForwardAction());
  }

  public JPanel getView() {
    return view;
  }
  
  /**
   * Created lazily so createActions, the menu and outside views all share one map, whichever of
   * them asks first.
   */
  public ActionMap getActionMap() {
    if(actionMap == null) 
      actionMap = new ActionMap();
    return actionMap;
  }
  
  
  public JPopupMenu getMenu() {
    return menu;
  }

  
  public void setMenu(JPopupMenu menu) {
    this.menu = menu;
  }

  private JPanel buildPanel() {
    JPanel panel = ComponentFactory.createPanel(new BorderLayout());

    browserPanel = new ScalableXHTMLPanel() {

      // Fragment from the last setDocument URL, held until the next layout so the target box
      // exists to scroll to; cleared after one use.
      private String targetAnchor;

      public void doDocumentLayout(Graphics g) {
        super.doDocumentLayout(g);
        if(targetAnchor != null) {
          scrollToAnchor(targetAnchor);
          targetAnchor = null;
        }
      }

      public void setDocument(Document doc, String url) {
        if(containsAnchor(url))
          targetAnchor = getAnchor(url);

        super.setDocument(doc, url);
      }

      // Compares pages with fragments removed: a link from a.html#top to a.html#s2 only scrolls to
      // s2, while a link to b.html#s2 loads b.html.
      protected void setDocumentRelative(String filename) {
        String current = getPage(getSharedContext().getBaseURL());
        String url = getSharedContext().getUac().resolveURI(filename);
        String target = getPage(url);
        if(!Util.safeEquals(current, target)) {
          Document dom = loadDocument(url);
          setDocument(dom, url);
        } else {
          String anchor = getAnchor(url);
          scrollToAnchor(anchor);
        }
      }

      // Strips the fragment, e.g. a.html#s2 becomes a.html; null and fragment-free URLs come back
      // unchanged.
      private String getPage(String baseURL) {
        if(baseURL != null && baseURL.indexOf("#") != -1)
          return baseURL.substring(0, baseURL.indexOf("#"));
        return baseURL;
      }

      private void scrollToAnchor(String id) {
        Box box = getSharedContext().getBoxById(id);
        if (box != null) {
          // scroll to top of block. could be smarter here, and try to see if the target is
          // already visible, for instance.
          Point pt;
          // Inline boxes are scrolled to their own corner; block boxes are offset by their left
          // and top margin.
          if (box.getStyle().isInline()) {
            pt = new Point(box.getAbsX(), box.getAbsY());
          } else {
            RectPropertySet margin = box.getMargin(getLayoutContext());
            pt = new Point(box.getAbsX() + (int)margin.left(), box.getAbsY()
                + (int)margin.top());
          }
          scrollTo(pt);
          repaint();
        }
      }

      // Returns the text after the first '#'; with no '#' the index is -1 and the whole string is
      // returned.
      private String getAnchor(String filename) {
        int index = filename.indexOf("#");
        return filename.substring(index+1);
      }

      private boolean containsAnchor(String filename) {
        if(filename.contains("#")) {
          String uri = filename.substring(0, filename.indexOf("#"));
          String current = getDocument() == null ? null : getDocument().getBaseURI();
          return true;
        }
        return false;
      }
    };
    manager = new PanelManager(browserPanel);
    // Only documentLoaded acts: it refreshes back and forward once a page finishes, including
    // loads not started through navigate; render and layout errors are ignored here.
    browserPanel.addDocumentListener(new DocumentListener() {
      @Override
      public void onRenderException(Throwable throwable) {}
      @Override
      public void onLayoutException(Throwable throwable) {}
      @Override
      public void documentStarted() {}
      
      @Override
      public void documentLoaded() {
        checkButtons();
      }
    });
    browserPanel.setCenteredPagedView(true);
    // The menu is attached both as the component popup and through the mouse handler, which shows
    // it on a right-button press unless setMenu has set it to null.
    browserPanel.setComponentPopupMenu(menu);
    browserPanel.addMouseListener(new PopupMenuMouseHandler());
    browserPanel.getSharedContext().getTextRenderer().setSmoothingThreshold(10);
    panel.add(new FSScrollPane(browserPanel));
    return panel;
  }

  /**
   * To override
   */
  protected void navigateHome() {
  }

  /**
   * Needs both the action map and manager, so it must not run before buildPanel has created the
   * PanelManager.
   */
  private void checkButtons() {
    getActionMap().get(ACTION_NAVIGATE_BACK).setEnabled(manager.hasBack());
    getActionMap().get(ACTION_NAVIGATE_FORWARD).setEnabled(manager.hasForward());
  }

  private final class PopupMenuMouseHandler extends MouseAdapter {
    public void mousePressed(MouseEvent e) {
      if (menu != null && SwingUtilities.isRightMouseButton(e)) {
        GUIUtil.showMenu((Component) e.getSource(), menu, e);
      }
    }
  }

  @SuppressWarnings("serial")
  class NavigateHomeAction extends AbstractAction {
    public NavigateHomeAction() {
      ActionRepository.decorate(this, "NavigateHomeAction");
    }
    public void actionPerformed(ActionEvent e) {
      navigateHome();
    }
  }

  @SuppressWarnings("serial")
  class NavigateBackAction extends AbstractAction {
    public NavigateBackAction() {
      ActionRepository.decorate(this, "NavigateBackAction");
    }
    public void actionPerformed(ActionEvent e) {
      // Loads the PanelManager's previous entry; if that is null, navigate loads nothing but still
      // rechecks the buttons.
      navigate(manager.getBack());
    }
  }

  @SuppressWarnings("serial")
  class NavigateForwardAction extends AbstractAction {
    public NavigateForwardAction() {
      ActionRepository.decorate(this, "NavigateForwardAction");
    }
    public void actionPerformed(ActionEvent e) {
      navigate(manager.getForward());
    }
  }
}
