package se.belbezo.ecolego.ui.workbench.views;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Starts editing in the view when the left mouse button is double clicked.
 */
public class DoubleClickHandler extends MouseAdapter {
  private AbstractView view;

  public DoubleClickHandler(AbstractView view) {
    this.view = view;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    // This runs on press, so editing starts on the second press of a double click.
    if ((e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(e)) {
      view.edit();
    }
  }
}
