package se.belbezo.ecolego.ui.workbench.views;

import javax.swing.JPanel;

import se.belbezo.facilialib.domain.common.IDataObject;

/**
 * Controls panel for viewing and editing an object.
 */
public interface IControlsPanel<T extends IDataObject, F> {

  public T getObject();

  /**
   * TabbedPaneViewContainer places this panel below the view component.
   */
  public JPanel getView();

  public F getComponent();

  public void release();
}
