/*
 * Block editor for time series blocks, which plugs in a TimeSeriesValuePanel as its value panel.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;

public class TimeSeriesBlockEditor extends BlockEditor {

  protected IValuePanel createValuePanel() {
    return new TimeSeriesValuePanel();
  }

}
