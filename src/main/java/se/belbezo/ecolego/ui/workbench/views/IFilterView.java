package se.belbezo.ecolego.ui.workbench.views;

import java.util.List;

import javax.swing.JComponent;

/**
 * Interface for filtering {@link JComponent} components (such as tables or trees)
 */
public interface IFilterView<M, C extends JComponent, F> extends IFilteredView {
  /**
   * Returns the view which contains the controls for manipulating the filters.
   */
  public JComponent getView();

  /**
   * Reads the values and updates the filter.
   */
  public void readValues(M model);

  /**
   * Assigns the filtered component. This component will be controlled by the
   * filter.
   * 
   * @param component
   */
  public void setFilteredComponent(C component);

  /**
   * Sets whether the filter should be visible or not.
   * 
   * @param visible
   */
  public void setFilterVisible(boolean visible);

  /**
   * Returns if the filter is visible or not.
   */
  public boolean isFilterVisible();

  /**
   * Returns the filters.
   */
  public List<F> getFilters();

}
