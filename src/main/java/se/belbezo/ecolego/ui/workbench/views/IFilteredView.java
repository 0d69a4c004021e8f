package se.belbezo.ecolego.ui.workbench.views;

/**
 * Base of IFilterView, for views whose filters can be refreshed.
 */
public interface IFilteredView {

  /**
   * Refreshes the filters.
   */
  public abstract void refreshFilters();

}
