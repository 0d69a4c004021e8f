/*
 * Extends the generic block value panel for TimePoint objects with a mode combo box and a help
 * pane that describes the selected mode. The table rows are TimePointEntry beans described by
 * TimePointEntryBeanModel. createComponents must run before createView and readValues, since both
 * use modeCB and descriptionP. Mode changes flow both ways: picking a combo item writes the mode
 * to the edited TimePoint and updates the help text. A "timePointMode" change on the TimePoint
 * ends table editing and refreshes the panel. readValues attaches that property listener and
 * release detaches it.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.TimePoint;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.time.ETimePointMode;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class TimePointValuePanel extends BlockValuePanel {

  private JComboBox modeCB;
  private Map<ETimePointMode, String> descriptions;
  /**
   * Fires when the bound TimePoint's mode changes. It ends any cell edit in the table before
   * refresh rebuilds the view.
   */
  PropertyChangeListener modeHandler = evt -> {
    GUIUtil.stopEditing(getTable());
    refresh();
  };
  private JEditorPane descriptionP;

  public JPanel createView() {
    // Columns are: mode label (1), combo (3), then description spanning 5 to 8. Rows are:
    // separator (1), mode row (3), inherited panel (5). Only row 5 grows, so extra height goes to
    // the inherited panel.
    final FormLayout layout = new FormLayout("right:max(60dlu;pref),3dlu,pref,10dlu,right:max(40dlu;pref),3dlu,pref,pref:grow",
        "pref,3dlu,pref, 3dlu, 0dlu:grow");
    final PanelBuilder builder = new BelbezoPanelBuilder(layout);
    final CellConstraints cc = new CellConstraints();
    builder.setDefaultDialogBorder();
    // The inherited panel loses its own border because the builder's dialog border already
    // surrounds the whole form.
    final JPanel mainP = super.createView();
    mainP.setBorder(BorderFactory.createEmptyBorder());

    builder.addSeparator(Labels.OPTIONS, cc.xyw(1, 1, 8));
    builder.addLabel("Mode", cc.xy(1, 3, "l,t"));
    builder.add(modeCB, cc.xy(3, 3, "l,t"));
    builder.add(ComponentFactory.createScrollPane(descriptionP), cc.xyw(5, 3, 4, "f,f"));
    builder.add(mainP, cc.xyw(1, 5, 8, "f,f"));

    return builder.getPanel();
  }

  /**
   * The container must be a TimePoint, or the cast throws. Selecting the item can fire the combo's
   * item listener, which also updates the description text.
   */
  public void readValues(final DataModel dataModel, final IDataObject container) {
    super.readValues(dataModel, container);
    final TimePoint r = (TimePoint) container;
    modeCB.setSelectedItem(r.getTimePointMode());
    // The listener is added on every call, and release removes it.
    r.addPropertyChangeListener("timePointMode", modeHandler);
  }

  /**
   * The bean model is set here, after the superclass has created its components.
   */
  protected void createComponents() {
    super.createComponents();
    this.setBeanModel(new TimePointEntryBeanModel());
    modeCB = ComponentFactory.createComboBox(ETimePointMode.values());
    // JComboBox fires an item event for both the deselected and the newly selected item, so this
    // runs twice per change. The second pass leaves the new mode stored and described.
    modeCB.addItemListener(evt -> {
      if (editedObject != null)
        ((TimePoint) editedObject).setTimePointMode((ETimePointMode) modeCB.getSelectedItem());
      updateDescription();
    });
    // The map has to exist before updateDescription below, which reads from it.
    descriptions = createDescriptions();
    descriptionP = ComponentFactory.createEditorPane();
    updateDescription();
  }

  /**
   * Builds one HTML help text per mode. Each text takes the function key from FunctionFactory
   * metadata and inserts it twice with %s: once in the sentence and once in the if(...) example.
   * For example, DATE uses the key of the "time" function. The ">" in the DATE example is written
   * as &gt; so it renders as text rather than markup.
   */
  private Map<ETimePointMode, String> createDescriptions() {
    final Map<ETimePointMode, String> descriptions = new HashMap<>();
    final String time = FunctionFactory.getInstance().getMetadata("time").getKey();
    descriptions.put(ETimePointMode.DATE, String.format("The date will converted to a simulation time point during simulation, " +
        "which can be used together with the %s function. For example: <P><code>if( %s&gt;myTimePoint, 1, 0 )</code>", time, time));
    final String dayOfMonth = FunctionFactory.getInstance().getMetadata("calendar_day_in_month").getKey();
    descriptions.put(ETimePointMode.DAY_OF_MONTH, String.format("Enter a value between 1 and 31, corresponding to a day of the month. " +
        "The time point can then be used together with the %s function, for example: <P><code>if( %s == myTimePoint, 1, 0 )</code>", dayOfMonth, dayOfMonth));
    final String dayOfWeek = FunctionFactory.getInstance().getMetadata("calendar_day_in_week").getKey();
    descriptions.put(ETimePointMode.DAY_OF_WEEK, String.format("Select a week day for the time point. " +
        "The value will be converted to a value between 1 and 7 (where 1 is Monday) which can be used together with the %s function, for example: <P><code>if( %s == myTimePoint, 1, 0 )</code>", dayOfWeek, dayOfWeek));
    final String dayOfYear = FunctionFactory.getInstance().getMetadata("calendar_day_in_year").getKey();
    descriptions.put(ETimePointMode.DAY_OF_YEAR, String.format("Enter a value between 1 and 366, corresponding to a day of the year (leap years have 366 days). " +
        "The time point can then be used together with the %s function, for example: <P><code>if( %s == myTimePoint, 1, 0 )</code>", dayOfYear, dayOfYear));
    final String hour = FunctionFactory.getInstance().getMetadata("calendar_hour").getKey();
    descriptions.put(ETimePointMode.HOUR, String.format("Enter a value between 0 and 23, corresponding to an hour of the day. " +
        "The time point can then be used together with the %s function, for example: <P><code>if( %s == myTimePoint, 1, 0 )</code>", hour, hour));
    final String minute = FunctionFactory.getInstance().getMetadata("calendar_minute").getKey();
    descriptions.put(ETimePointMode.MINUTE, String.format("Enter a value between 0 and 59, corresponding to a minute. " +
        "The time point can then be used together with the %s function, for example: <P><code>if( %s == myTimePoint, 1, 0 )</code>", minute, minute));
    final String second = FunctionFactory.getInstance().getMetadata("calendar_second").getKey();
    descriptions.put(ETimePointMode.SECOND, String.format("Enter a value between 0 and 59, corresponding to a second of a minute. " +
        "The time point can then be used together with the %s function, for example: <P><code>if( %s == myTimePoint, 1, 0 )</code>", second, second));
    final String month = FunctionFactory.getInstance().getMetadata("calendar_month").getKey();
    descriptions.put(ETimePointMode.MONTH, String.format("Select a month for the time point. " +
        "The value will be converted to a value between 1 and 12 (where 1 is January) which can be used together with the %s function, for example: <P><code>if( %s == myTimePoint, 1, 0 )</code>", month, month));
    final String year = FunctionFactory.getInstance().getMetadata("calendar_year").getKey();
    descriptions.put(ETimePointMode.YEAR, String.format("Enter a year for the time point. " +
        "The time point can then be used together with the %s function, for example: <P><code>if( %s == myTimePoint, 1, 0 )</code>", year, year));
    return descriptions;
  }

  /**
   * If no item is selected, or the mode has no entry in the map, the lookup gives null and that
   * null is passed to setText.
   */
  private void updateDescription() {
    final String description = descriptions.get(modeCB.getSelectedItem());
    descriptionP.setText(description);
  }

  /**
   * After the superclass stores its values, the combo's current selection is copied onto the
   * TimePoint.
   */
  public void storeValues(final DataModel model, final IDataObject editedObject) {
    super.storeValues(model, editedObject);
    final TimePoint r = (TimePoint) editedObject;
    r.setTimePointMode((ETimePointMode) modeCB.getSelectedItem());
  }

  /**
   * Detaches the handler added in readValues so the TimePoint no longer triggers refresh on this
   * panel. Nothing is removed when no object is bound.
   */
  public void release() {
    if (editedObject != null) {
      editedObject.removePropertyChangeListener("timePointMode", modeHandler);
    }
    super.release();
  }

  /**
   * The mode combo follows the same editable state as the inherited components.
   */
  protected void setEditable(final boolean editable) {
    super.setEditable(editable);
    modeCB.setEnabled(editable);
  }

}
