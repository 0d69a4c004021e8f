/*
 * Edits TimePointValue cells in a JTable by handing each edit to a delegate editor chosen by the
 * row's ETimePointMode. getTableCellEditorComponent resolves the mode, swaps the delegate, and
 * passes the delegate the raw long inside the TimePointValue. getCellEditorValue wraps the
 * delegate's Number result back into a TimePointValue. Every other TableCellEditor call, including
 * adding listeners, goes to whichever delegate was chosen last, so getTableCellEditorComponent
 * must run first for the calls to reach the editor for that row. The nested editors turn these
 * longs into dates, day-of-year dates in 2000, bounded integers, months or weekdays.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXMonthView;
import org.jdesktop.swingx.calendar.DateSelectionModel;
import org.jdesktop.swingx.calendar.SingleDaySelectionModel;
import org.jdesktop.swingx.plaf.basic.BasicMonthViewUI;
import org.jdesktop.swingx.plaf.basic.CalendarRenderingHandler;
import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.StringValue;
import org.jdesktop.swingx.renderer.StringValues;
import org.jdesktop.swingx.table.DatePickerCellEditor;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ITimePointBlock;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanelTableModel;
import se.belbezo.facilialib.domain.time.ETimePointMode;
import se.belbezo.facilialib.domain.time.TimePointValue;
import se.belbezo.facilialib.domain.time.TimeUtil;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.component.table.ComboBoxTableCellEditor;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.util.StringUtil;

public class TimePointCellEditor implements TableCellEditor {

  /**
   * getDateEditor runs during field initialization and stores its instance in dateEditor; because
   * dateEditor has no initializer of its own, that value is kept, so DATE mode later reuses this
   * same editor. Calls made before any cell is edited also have a target.
   */
  TableCellEditor delegate = getDateEditor();

  private DateCellEditor dateEditor;

  private BoundedIntegerTableCellEditor yearEditor;

  private MonthCellEditor monthEditor;

  private DayOfWeekCellEditor dayEditor;

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected, int row, int column) {

    // The mode is resolved again for each cell, because in a BeanTableModelAdapter table each
    // row's bean can have its own mode.
    ETimePointMode currentMode = getMode(table, value, row, column);
    TimePointValue timePoint= (TimePointValue) value;
    // MINUTE and SECOND share a 0–59 editor, HOUR uses 0–23 and DAY_OF_MONTH uses 1–31. Any other
    // value leaves the previous delegate in place.
    switch (currentMode) {
    case DATE:
      delegate = getDateEditor();
      break;
    case DAY_OF_MONTH:
      delegate = getDayOfMonthEditor();
      break;
    case DAY_OF_YEAR:
      delegate = getDayOfYearEditor();
      break;
    case HOUR:
      delegate = getHourEditor();
      break;
    case MINUTE:
      delegate = getMinuteSecondEditor();
      break;
    case SECOND:
      delegate = getMinuteSecondEditor();
      break;
    case DAY_OF_WEEK:
      delegate = getDayOfWeekEditor();
      break;
    case MONTH:
      delegate = getMonthEditor();
      break;
    case YEAR:
      delegate = getYearEditor();
      break;
    default:
      break;
    }

    // A null TimePointValue reaches the delegate as null, so the editor opens empty instead of
    // showing a default value.
    Long timePointValue = timePoint != null ? timePoint.getValue() : null; 
    return delegate.getTableCellEditorComponent(table, timePointValue,
                                                isSelected, row, column);

    }

  /**
   * For an IValuePanelTableModel the mode comes from the model's container and applies to the
   * whole table. For a BeanTableModelAdapter it comes from the bean of the edited row. Any other
   * model, or a bean that is not an ITimePointBlock, gives DATE.
   */
  private ETimePointMode getMode(JTable table, Object value, int row,
                                 int column) {

    ETimePointMode timePointMode = ETimePointMode.DATE;

    if (table.getModel() instanceof IValuePanelTableModel) {
      IValuePanelTableModel<?> model = (IValuePanelTableModel<?>) table
          .getModel();
      EntryDataObject<?> bean = model.getContainer();
      if (bean instanceof ITimePointBlock) {
        return ((ITimePointBlock) bean).getTimePointMode();
      }
    } else if (table.getModel() instanceof BeanTableModelAdapter) {
      // The view row is converted to a model index so that sorted or filtered tables read the bean
      // of the row actually being edited.
      int r = table.convertRowIndexToModel(row);
      EntryDataObject<?> bean = (EntryDataObject<?>) ((BeanTableModelAdapter) table
          .getModel()).getBeanAt(r);
      if (bean instanceof ITimePointBlock) {
        return ((ITimePointBlock) bean).getTimePointMode();
      }
    }
    return timePointMode;

  }

  /**
   * The year editor is created once and reused. Its bounds span the whole int range, so only text
   * that does not parse as an int is rejected.
   */
  private TableCellEditor getYearEditor() {

    if (yearEditor == null) {
      yearEditor = new BoundedIntegerTableCellEditor(Integer.MIN_VALUE,
          Integer.MAX_VALUE);
    }
    return yearEditor;
  }

  private TableCellEditor getMonthEditor() {

    if (monthEditor == null) {
      monthEditor = new MonthCellEditor();
    }
    return monthEditor;
  }

  private TableCellEditor getDayOfWeekEditor() {

    if (dayEditor == null) {
      dayEditor = new DayOfWeekCellEditor();
    }
    return dayEditor;
  }

  /**
   * A new editor is built on every call; unlike the year, month, weekday and date editors, this
   * one is not cached.
   */
  private TableCellEditor getMinuteSecondEditor() {
    return new BoundedIntegerTableCellEditor(0, 59);
  }

  private TableCellEditor getHourEditor() {
    return new BoundedIntegerTableCellEditor(0, 23);
  }

  private TableCellEditor getDayOfYearEditor() {
    return new DayOfYearEditor();
  }

  private TableCellEditor getDayOfMonthEditor() {
    return new BoundedIntegerTableCellEditor(1, 31);
  }

  private TableCellEditor getDateEditor() {

    if (dateEditor == null) {
      dateEditor = new DateCellEditor(TimeUtil.getIsoShortFormat());
    }
    return dateEditor;
  }

  /* DELEGATE TABLE CELL EDITOR METHODS: */
  @Override
  public Object getCellEditorValue() {
    // Each delegate returns a Number or null: Long seconds from DateCellEditor, a Long day number
    // from DayOfYearEditor, and an Integer from the others. For example, an Integer 12 becomes
    // TimePointValue(12L).
    Number value = (Number) delegate.getCellEditorValue();
    return value != null ? new TimePointValue(value.longValue()) : null;
  }

  @Override
  public boolean isCellEditable(EventObject anEvent) {
    return delegate.isCellEditable(anEvent);
  }

  @Override
  public boolean shouldSelectCell(EventObject anEvent) {
    return delegate.shouldSelectCell(anEvent);
  }

  @Override
  public boolean stopCellEditing() {
    return delegate.stopCellEditing();
  }

  @Override
  public void cancelCellEditing() {
    delegate.cancelCellEditing();
  }

  @Override
  public void addCellEditorListener(CellEditorListener l) {
    delegate.addCellEditorListener(l);
  }

  @Override
  public void removeCellEditorListener(CellEditorListener l) {
    delegate.removeCellEditorListener(l);
  }

  /* DATE EDITOR: */

  public static class DateCellEditor implements TableCellEditor {

    /**
     * This is the SwingX editor that does the actual picking. Its values are Dates, while this
     * class works in whole seconds.
     */
    DatePickerCellEditor editor;

    public DateCellEditor() {

      this(TimeUtil.getIsoShortFormat(), null);
    }

    public DateCellEditor(DateFormat dateFormat) {

      this(dateFormat, null);
    }

    /**
     * A single click starts editing because the click count is set to 1.
     */
    public DateCellEditor(DateFormat dateFormat, JXDatePicker datePicker) {

      editor = new CustomDatePickerCellEditor(dateFormat, datePicker);
      editor.setClickCountToStart(1);
      /*
       * Configure the timezone of the date picker.
       */
      JXDatePicker picker = (JXDatePicker) editor.getTableCellEditorComponent(
          null, null, true, 1, 2);
      // The component is fetched with a null table only to reach the date picker, so that days are
      // picked in TimeUtil's time zone rather than the JVM default.
      picker.setTimeZone(TimeUtil.getTimeZone());
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {

      return editor.shouldSelectCell(anEvent);
    }

    @Override
    public void cancelCellEditing() {

      editor.cancelCellEditing();
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {

      editor.addCellEditorListener(l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {

      editor.removeCellEditorListener(l);
    }

    public CellEditorListener[] getCellEditorListeners() {

      return editor.getCellEditorListeners();
    }

    @Override
    public Object getCellEditorValue() {

      // Milliseconds are cut to whole seconds by integer division; for example 1,500 ms gives 1.
      Date date = editor.getCellEditorValue();
      if (date != null) {
        long milliseconds = date.getTime();
        return milliseconds / 1000;
      } 
      return null;
    }

    /**
     * A Number is read as seconds since the epoch, so 86400 gives the Date at 86,400,000 ms. Any
     * other value, including null, gives null.
     */
    public Date parse(Object value) {

      if (value instanceof Number) {
        long seconds = ((Number) value).longValue();
        return new Date(seconds * 1000);
      }
      return null;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {

      return editor.isCellEditable(anEvent);
    }

    @Override
    public boolean stopCellEditing() {

      return editor.stopCellEditing();
    }

    public void setClickCountToStart(int count) {

      editor.setClickCountToStart(count);
    }

    public int getClickCountToStart() {

      return editor.getClickCountToStart();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {

      // The incoming seconds are turned into a Date first, because the wrapped editor works only
      // with Dates.
      return editor.getTableCellEditorComponent(table, parse(value), isSelected, row,
                                                column);
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value,
                                                boolean isSelected, boolean expanded, boolean leaf, int row) {

      return editor.getTreeCellEditorComponent(tree, parse(value), isSelected, expanded, leaf, row);
    }

    /**
     * This picker changes how key bindings are handled while it is the table's editor component.
     */
    public static class
    JXDatePickerHack extends JXDatePicker {

      @Override
      protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,
                                          boolean pressed) {

        // While this picker is the table's active editor, the key binding is sent to the picker's
        // text field, so typed keys edit the date text. JComponent.processKeyBinding is protected,
        // so it is reached through reflection with setAccessible. If reflection fails, the stack
        // trace is printed and the normal handling below runs.
        if (e.getComponent() instanceof JTable 
          && ((JTable) e.getComponent()).getEditorComponent() == this) {
          /*
           * Special treatment of tables: when the picker is the table's editor
           * component, the key binding is processed by the picker's text field.
           */

          try {
            Method editorProcessBinding = JComponent.class.getDeclaredMethod(
                "processKeyBinding", KeyStroke.class, KeyEvent.class, 
                int.class, boolean.class);
            editorProcessBinding.setAccessible(true);
            Object value = editorProcessBinding.invoke(getEditor(), ks, e, condition,
                                                       pressed);
            return (Boolean) value;
          } catch (Exception e2) {
            e2.printStackTrace();
          }
        }

        return super.processKeyBinding(ks, e, condition, pressed);
      }
    }

    /**
     * This subclass puts a JXDatePickerHack, or the picker the caller supplies, in place of the
     * picker that DatePickerCellEditor creates.
     */
    private class CustomDatePickerCellEditor extends DatePickerCellEditor {

      public CustomDatePickerCellEditor(DateFormat dateFormat, JXDatePicker replacement) {

        super(dateFormat);
        if (replacement == null) {
          replacement = new JXDatePickerHack();
        }
        replaceDatePicker(replacement);

      }

      private void replaceDatePicker(JXDatePicker replacement) {

        // The action listener is moved from the old picker to the new one, so only the
        // replacement's actions commit or cancel the edit.
        JXDatePicker original = datePicker;
        original.removeActionListener(getPickerActionListener());
        datePicker = replacement;
        /*
         * Configure replacement with original property values
         */
        datePicker.setDate(original.getDate());
        // The replacement keeps the original's formats, which come from the DateFormat passed to
        // the super constructor.
        datePicker.setFormats(original.getFormats());
        // The text field gets a thin horizontal padding instead of its usual border so it fits
        // inside the cell, and it uses the look-and-feel text field font.
        datePicker.getEditor().setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
        datePicker.setFont(UIManager.getDefaults().getFont("TextField.font"));

        datePicker.addActionListener(getPickerActionListener());
      }
    }
  }

  /* NUMBER EDITOR: */
  private static class BoundedIntegerTableCellEditor extends DefaultCellEditor {

    /**
     * These borders are static and shared by all instances. Red marks rejected input and black
     * marks normal input.
     */
    private static final Border red = new LineBorder(Color.red);

    private static final Border black = new LineBorder(Color.black);

    /**
     * This initializer runs after the super constructor, so the text field passed to super already
     * exists and can be cast here.
     */
    private JTextField textField = (JTextField) super.getComponent();

    private int lowerBound;

    private int upperBound;

    public BoundedIntegerTableCellEditor(int lowerBound, int upperBound) {
      super(ComponentFactory.createTextField());
      textField.setHorizontalAlignment(JTextField.RIGHT);
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
    }

    @Override
    public boolean stopCellEditing() {

      String text = textField.getText();
      // Empty text is accepted and later yields null. Text that is not an int, or is outside the
      // inclusive bounds, turns the border red and returns false, which keeps the editor open. For
      // example, "24" in the 0–23 hour editor is rejected.
      if (!StringUtil.isEmpty(text)) {
        try {
          int v = Integer.valueOf(text);
          if (v < lowerBound || v > upperBound) {
            throw new NumberFormatException();
          }
        } catch (NumberFormatException e) {
          textField.setBorder(red);
          return false;
        }
      }
      return super.stopCellEditing();
    }

    @Override
    public Object getCellEditorValue() {

      try {
        String text = textField.getText();
        if (StringUtil.isEmpty(text)) {
          return null;
        }
        // Text that cannot be parsed yields null rather than an exception.
        return Integer.valueOf(textField.getText());
      } catch (NumberFormatException e) {
        return null;
      }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {

      // The border is reset to black each time editing starts, which clears any red left from an
      // earlier rejected value.
      textField.setBorder(black);
      return super.getTableCellEditorComponent(table, value, isSelected, row,
                                               column);

    }

  }

  /**
   * Lists the twelve months, each shown by its full name in the default locale, and edits them as
   * numbers 1–12.
   */
  private class MonthCellEditor extends ComboBoxTableCellEditor {

    public MonthCellEditor() {
      super(ComponentFactory.createComboBox(new Month[] { Month.JANUARY, Month.FEBRUARY, Month.MARCH, Month.APRIL,
                           Month.MAY, Month.JUNE, Month.JULY, Month.AUGUST, Month.SEPTEMBER,
                           Month.OCTOBER, Month.NOVEMBER, Month.DECEMBER }));
      JComboBox<?> box = (JComboBox<?>) getComponent();
      box.setRenderer(new DefaultListRenderer((StringValue) o -> {
        Month m = (Month) o;
        if (m != null) {
          return m.getDisplayName(TextStyle.FULL, Locale.getDefault());
        }
        return null;
      }));
    }

    @Override
    public void setValue(Object o) {

      Month month = null;
      // A number from 1 to 12 selects that month, so 3 selects MARCH. Month.of throws for other
      // numbers such as 13; that exception is ignored and the selection is cleared. Values that
      // are not Numbers also clear it.
      if (o instanceof Number) {
        try {
          month = Month.of(((Number) o).intValue());
        } catch (Exception e) {
          // Ignore
        }
      }
      ((JComboBox<?>) getComponent()).setSelectedItem(month);
    }

    @Override
    public Object getCellEditorValue() {

      Month month = (Month) ((JComboBox<?>) getComponent()).getSelectedItem();
      // The value is 1-based, so MARCH gives 3, which matches the numbers setValue accepts.
      return month != null ? month.getValue() : null;
    }
  }

  /**
   * Lists the days of the week in ISO order, Monday first, each shown by its full name in the
   * default locale.
   */
  private class DayOfWeekCellEditor extends ComboBoxTableCellEditor {

    public DayOfWeekCellEditor() {
      super(ComponentFactory.createComboBox(new DayOfWeek[] { DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
                           DayOfWeek.THURSDAY, DayOfWeek.FRIDAY, DayOfWeek.SATURDAY,
                           DayOfWeek.SUNDAY }));
      JComboBox<?> box = (JComboBox<?>) getComponent();
      box.setRenderer(new DefaultListRenderer((StringValue) o -> {
        DayOfWeek d = (DayOfWeek) o;
        if (d != null) {
          return d.getDisplayName(TextStyle.FULL, Locale.getDefault());
        }
        return null;
      }));
    }

    @Override
    public void setValue(Object o) {

      DayOfWeek dayOfWeek = null;
      // ISO numbering is used: 1 selects MONDAY and 7 selects SUNDAY. A value of 0 or 8 makes
      // DayOfWeek.of throw, and the selection is then cleared.
      if (o instanceof Number) {
        try {
          dayOfWeek = DayOfWeek.of(((Number) o).intValue());
        } catch (Exception e) {
          // Ignore
        }
      }

      ((JComboBox<?>) getComponent()).setSelectedItem(dayOfWeek);
    }

    @Override
    public Object getCellEditorValue() {

      DayOfWeek dayOfWeek = (DayOfWeek) ((JComboBox<?>) getComponent())
          .getSelectedItem();
      return dayOfWeek != null ? dayOfWeek.getValue() : null;
    }
  }

  /**
   * Edits a day-of-year number by showing it as a month and day in the year 2000. 2000 is a leap
   * year, so the picker also offers February 29.
   */
  private static class DayOfYearEditor extends DateCellEditor {

    public DayOfYearEditor() {
      super(new MonthDayDateFormat(), new NoYearDatePicker());
    }

    @Override
    public Object getCellEditorValue() {

      Date date = editor.getCellEditorValue();
      if (date != null) {
        long milliseconds = date.getTime();
        // The day number is the count of whole days since January 1, 2000, plus 1. For example,
        // February 1 is 31 days later, so it gives 32.
        long days = (milliseconds - NoYearDatePicker.YEAR_2000) / (1000 * 60 * 60 * 24)
            + 1;
        return Long.valueOf(days);
      } 
        return null;
      
    }

    @Override
    public Date parse(Object value) {

      if (value instanceof Number) {
        long days = ((Number) value).longValue();
        // This is the inverse of getCellEditorValue: day 32 gives YEAR_2000 + 31 × 86,400,000 ms.
        // days is a long, so the multiplication is done in long arithmetic and does not overflow
        // int.
        long milliseconds = NoYearDatePicker.YEAR_2000
            + (days - 1) * 24 * 3600 * 1000;
        return new Date(milliseconds);
      } 
        return null;
      
    }

  }

  /**
   * Formats and parses dates as "MM-dd" text with no year, using a UTC calendar.
   */
  static class MonthDayDateFormat extends DateFormat {

    MonthDayDateFormat() {
      setCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo,
                               FieldPosition fieldPosition) {

      if (date != null) {
        long millis = date.getTime();
        // The date is formatted through TimeUtil's seconds-to-date conversion, so February 1, 2000
        // is shown as "02-01".
        LocalDateTime localDate = TimeUtil.toDateTime(millis / 1000);
        String s = String.format("%02d-%02d", 
                                 localDate.getMonthValue(),
                                 localDate.getDayOfMonth());
        toAppendTo.append(s);
      }
      return toAppendTo;
    }

    @Override
    public Date parse(String source, ParsePosition pos) {

      if (!StringUtil.isEmpty(source)) {
        // Only input with exactly two dash-separated integers is accepted. "02-01" gives February
        // 1, 2000, while "12-31-00" or "ab-01" gives null. The month and day ranges are not
        // checked here.
        String[] items = source.split("-");
        if (items != null && items.length == 2) {
          int m;
          int d;
          try {
            m = Integer.parseInt(items[0]);
            d = Integer.parseInt(items[1]);
          } catch (NumberFormatException e) {
            return null;
          }
          // Moving the parse position to the end marks the parse as successful. A null result
          // leaves the index at 0, which DateFormat.parse(String) reports as a ParseException.
          pos.setIndex(source.length());
          return new Date(TimeUtil.milliseconds(2000, m, d));
        }
      }
      return null;
    }

  }

  /**
   * A date picker limited to one year: it opens on January 2000, allows one selected day from
   * January 1 to December 31, 2000, works in UTC, and lets the user step through the months.
   */
  static class NoYearDatePicker extends DateCellEditor.JXDatePickerHack {

    /**
     * This is the reference point for the day numbers in DayOfYearEditor; day 1 maps to this
     * instant.
     */
    public static final long YEAR_2000 = TimeUtil.milliseconds(2000, 1, 1);

    public NoYearDatePicker() {

      MonthDayDateFormat dateFormat = new MonthDayDateFormat();
      setFormats(dateFormat);
      DateSelectionModel model = new SingleDaySelectionModel();
      model.setTimeZone(TimeZone.getTimeZone("UTC"));
      JXMonthView months = new JXMonthView(new Date(YEAR_2000), model);
      months.setTimeZone(TimeZone.getTimeZone("UTC"));
      // The UI replaces the month headers so the month view never shows the year 2000.
      months.setUI(new NoYearDatePickerUI());
      model.setLowerBound(new Date(TimeUtil.milliseconds(2000, 1, 1)));
      model.setUpperBound(new Date(TimeUtil.milliseconds(2000, 12, 31)));
      months.setTraversable(true);
      setMonthView(months);
    }

    @Override
    public void setLinkPanel(JPanel linkPanel) {

      // The requested panel is ignored and null is always passed, so this picker never shows a
      // link panel.
      super.setLinkPanel(null);
    }

  }

  /**
   * A <code>MonthViewUI</code> that does not show the year in the month
   * headers of the calendar.
   */
  static class NoYearDatePickerUI extends BasicMonthViewUI {

    @Override
    protected CalendarRenderingHandler createRenderingHandler() {

      return new NoYearRenderingHandler();
    }

    /**
     * Rendering handler whose month headers show only the month name.
     */
    static class NoYearRenderingHandler extends RenderingHandler {

      @Override
      protected StringValue createMonthHeaderStringValue(Locale locale) {

        // A null locale falls back to the default locale.
        if (locale == null) {
          locale = Locale.getDefault();
        }
        String[] monthNames = DateFormatSymbols.getInstance(locale).getMonths();

        StringValue tsv = new StringValue() {

          @Override
          public String getString(Object value) {

            if (value instanceof Calendar) {
              // Calendar.MONTH is 0-based, which matches the order of getMonths, so a value of 1
              // gives the second name ("February" in English). Values that are not Calendars are
              // shown with toString.
              return monthNames[((Calendar) value).get(Calendar.MONTH)];
            } 
              return StringValues.TO_STRING.getString(value);
            
          }

        };

        return tsv;
      }
    }
  }

  /**
   * Shows a demo table of ten empty TimePointValue cells, all editable. Its model is a plain
   * AbstractTableModel, so every cell is edited in DATE mode.
   */
  public static void main(String[] args) {

    TimePointCellEditor editor = new TimePointCellEditor();

    JTable table = ComponentFactory.createTable(new AbstractTableModel() {

      TimePointValue[] days = new TimePointValue[10];

      @Override
      public boolean isCellEditable(int row, int col) {

        return true;
      }

      @Override
      public Object getValueAt(int rowIndex, int columnIndex) {

        return days[rowIndex];
      }

      @Override
      public int getRowCount() {

        return days.length;
      }

      @Override
      public int getColumnCount() {

        return 1;
      }

      @Override
      public void setValueAt(Object value, int row, int col) {

        // The editor returns a TimePointValue or null, so the value can be stored directly.
        days[row] = (TimePointValue) value;
      }

      @Override
      public Class<?> getColumnClass(int col) {

        return TimePointValue.class;
      }
    });

    // The editor is registered for the TimePointValue column class, which getColumnClass returns
    // for the single column.
    table.setDefaultEditor(TimePointValue.class, editor);

    JScrollPane pane = new JScrollPane(table);

    GUIUtil.showPanel(pane);
  }
}
