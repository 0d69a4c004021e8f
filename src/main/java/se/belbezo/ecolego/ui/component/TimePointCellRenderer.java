/*
 * Renders TimePointValue cells as text, using the ETimePointMode of the row's bean or the table's
 * container. The mode is looked up the same way as in TimePointCellEditor and defaults to DATE.
 * configureVisuals stores the mode in the provider, and the provider's string value reads it to
 * format the cell's long value through TimePointValue.toString.
 */
package se.belbezo.ecolego.ui.component;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.jdesktop.swingx.renderer.CellContext;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.LabelProvider;
import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ITimePointBlock;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanelTableModel;
import se.belbezo.facilialib.domain.time.ETimePointMode;
import se.belbezo.facilialib.domain.time.TimePointValue;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;

public class TimePointCellRenderer extends DefaultTableRenderer {

  public TimePointCellRenderer() {

    super(new TimePointComponentProvider());
  }

  private static class TimePointComponentProvider extends LabelProvider {

    /**
     * The mode is overwritten for each cell rendered in a JTable and stays null until the first
     * such cell. Every cell drawn by this renderer shares this one field.
     */
    private ETimePointMode mode;

    public TimePointComponentProvider() {
      setStringValue(new TimePointStringValue());
    }

    private class TimePointStringValue implements StringValue {

      @Override
      public String getString(Object value) {

        // Any other value, including null, gives null text.
        if (value instanceof TimePointValue) {
          return TimePointValue.toString(mode, ((TimePointValue) value).getValue());
        }
        return null;
      }

    }

    public void setMode(ETimePointMode mode) {

      this.mode = mode;
    }

    @Override
    protected void configureVisuals(CellContext context) {

      // For components other than a JTable the mode is not updated, so it keeps the value from the
      // last table cell.
      if (context.getComponent() instanceof JTable) {
        JTable table = (JTable) context.getComponent();

        ETimePointMode timePointMode = ETimePointMode.DATE;

        if (table.getModel() instanceof IValuePanelTableModel) {
          IValuePanelTableModel<?> model = (IValuePanelTableModel<?>) table
              .getModel();
          EntryDataObject<?> bean = model.getContainer();
          if (bean instanceof ITimePointBlock) {
            timePointMode = ((ITimePointBlock) bean).getTimePointMode();
          }
        } else if (table.getModel() instanceof BeanTableModelAdapter) {
          // The view row is converted to a model index so that sorted or filtered tables read the
          // bean of the row being drawn.
          int r = table.convertRowIndexToModel(context.getRow());
          EntryDataObject<?> bean = (EntryDataObject<?>) ((BeanTableModelAdapter) table
              .getModel()).getBeanAt(r);
          if (bean instanceof ITimePointBlock) {
            timePointMode = ((ITimePointBlock) bean).getTimePointMode();
          }
        }
        setMode(timePointMode);
      }
      super.configureVisuals(context);
    }

    @Override
    protected void configureContent(CellContext context) {

      super.configureContent(context);
    }

    @Override
    protected JLabel createRendererComponent() {

      return super.createRendererComponent();
    }

    @Override
    protected void configureState(CellContext context) {

      super.configureState(context);
    }

    @Override
    protected void format(CellContext context) {

      super.format(context);
    }

  }

}
