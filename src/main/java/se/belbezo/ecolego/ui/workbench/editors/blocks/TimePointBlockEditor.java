/*
 * Block editor for time point blocks, which plugs a TimePointValuePanel in as its value panel.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;

public class TimePointBlockEditor extends BlockEditor {

  protected IValuePanel createValuePanel() {
    return new TimePointValuePanel();
  }

}
