/*
 * Lets the user view and edit one time-series generator in a modal dialog, choosing among custom,
 * linear, incrementing linear and geometric series. readValues copies a generator into the fields
 * and switches a CardLayout to the matching input card; linear and geometric series share one
 * card. Changing the type combo replaces the edited generator with a fresh one of that type. Every
 * field edit re-runs validateFields, which sends a "validity" property change to the confirm
 * panel. After the modal dialog closes, showDialog writes the fields back into the generator
 * unless cancel has cleared it.
 */
package se.belbezo.ecolego.ui.component;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import se.belbezo.ecolego.domain.util.CustomTimeSeries;
import se.belbezo.ecolego.domain.util.GeometricTimeSeries;
import se.belbezo.ecolego.domain.util.ITimeSeriesGenerator;
import se.belbezo.ecolego.domain.util.IncrementingLinearTimeSeries;
import se.belbezo.ecolego.domain.util.LinearTimeSeries;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.DoubleArrayTextField;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.component.textfield.SettingTextField;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.ConfirmableWindowListener;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.IMetadataConstants;

/**
 * Passed as the IConfirmable to both the confirm panel and the window listener; confirm and cancel
 * each hide the dialog, which lets showDialog continue.
 */
public class EditSeriesDialog extends JDialog implements IConfirmable {

  /**
   * Entries of the type combo; toString gives the label shown in the list, and both the combo
   * listener and validateFields branch on these constants.
   */
  public static enum Type {
    CUSTOM("Custom"),
    LINEAR("Linear"),
    LINEAR_INCREMENT("Linear increment"),
    GEOMETRIC("Geometric");
    String name;

    Type(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  };

  /**
   * Holds the Type constants; its item listener swaps the edited generator when the user picks
   * another type.
   */
  JComboBox typeCB;
  /**
   * Start and end fields of the card shared by linear and geometric series; incrementMinTF and
   * incrementMaxTF are separate instances on the increment card.
   */
  SettingTextField seriesMinTF;
  SettingTextField seriesMaxTF;
  /**
   * Point count, bounded to at least 2; used by both linear and geometric series.
   */
  BoundedIntegerTextField nTF;
  SettingTextField incrementMinTF;
  SettingTextField incrementMaxTF;
  /**
   * Step of the incrementing series, bounded to non-negative values.
   */
  BoundedDoubleTextField incrementTF;
  DoubleArrayTextField customTF;
  /**
   * Generator being edited; it is replaced on a type change and set to null by cancel, which makes
   * showDialog return null.
   */
  ITimeSeriesGenerator series;
  CardLayout cardLayout;
  JPanel mainP;
  /**
   * True while readValues fills the fields, so the combo listener ignores the setSelectedItem
   * calls that readValues makes itself; otherwise every load would replace the passed generator
   * with a fresh default one.
   */
  private boolean silent;

  public EditSeriesDialog() {
    super(EcolegoWorkbench.getFrame(), true);
    this.addWindowListener(new ConfirmableWindowListener(this));
    // Components must exist before buildPanel places them, and buildPanel creates cardLayout and
    // mainP, which readValues needs, so this order must hold before showDialog is called.
    this.createComponents();
    this.buildPanel();
    this.pack();
    this.setLocationRelativeTo(null);
  }

  public void buildPanel() {
    cardLayout = new CardLayout();
    JPanel customP = buildCustomPanel();
    JPanel seriesP = buildSeriesPanel();
    JPanel incrementSeriesP = buildIncrementingSeriesPanel();
    mainP = ComponentFactory.createPanel(cardLayout);
    // These card names must match the strings passed to cardLayout.show in readValues.
    mainP.add("custom", customP);
    mainP.add("series", seriesP);
    mainP.add("increment", incrementSeriesP);

    // Row 1 holds the type combo, row 3 the growing card panel and row 5 the confirm panel.
    FormLayout layout = new FormLayout("right:40dlu, 3dlu, 200dlu:grow",
            "pref, 3dlu, pref:grow, 3dlu, pref");
    PanelBuilder builder = new BelbezoPanelBuilder(layout);
    builder.setDefaultDialogBorder();
    CellConstraints cc = new CellConstraints();
    builder.addLabel(EcolegoLabels.TYPE, cc.xy(1, 1));
    builder.add(typeCB, cc.xy(3, 1));
    builder.add(mainP, cc.xyw(1, 3, 3, "f,f"));
    ConfirmPanel confirmP = ComponentFactory.createConfirmPanel(this);
    // Registers the confirm panel for this dialog's property changes, so it receives the
    // "validity" events fired in validateFields.
    addPropertyChangeListener(confirmP);
    builder.add(confirmP, cc.xyw(1, 5, 3));
    this.setContentPane(builder.getPanel());
  }

  private JPanel buildCustomPanel() {
    FormLayout layout = new FormLayout("right:40dlu, 3dlu, 100dlu:grow",
            "pref");
    PanelBuilder builder = new BelbezoPanelBuilder(layout);
    CellConstraints cc = new CellConstraints();
    builder.addLabel(EcolegoLabels.TIME_POINTS, cc.xy(1, 1));
    builder.add(customTF, cc.xy(3, 1, "f,f"));
    return builder.getPanel();
  }

  /**
   * One row with three label and field pairs: start, end and point count; linear and geometric
   * series both use this card.
   */
  private JPanel buildSeriesPanel() {
    FormLayout layout = new FormLayout(
            "right:40dlu, 3dlu, 40dlu:grow, " +
                    "3dlu,right:max(40dlu;pref), 3dlu, 40dlu:grow, " +
                    "3dlu,right:max(40dlu;pref), 3dlu, 40dlu:grow",
            "pref");
    PanelBuilder builder = new BelbezoPanelBuilder(layout);
    CellConstraints cc = new CellConstraints();
    builder.addLabel(EcolegoLabels.MIN, cc.xy(1, 1));
    builder.add(seriesMinTF, cc.xy(3, 1));
    builder.addLabel(EcolegoLabels.MAX, cc.xy(5, 1));
    builder.add(seriesMaxTF, cc.xy(7, 1));
    builder.addLabel(EcolegoMessages.getString("EditSeriesDialog.NLabel"), cc
            .xy(9, 1));
    builder.add(nTF, cc.xy(11, 1));
    return builder.getPanel();
  }

  /**
   * Same three-pair layout as the series card, except that the third field holds the increment.
   */
  private JPanel buildIncrementingSeriesPanel() {
    FormLayout layout = new FormLayout(
            "right:40dlu, 3dlu, 40dlu:grow, " +
                    "3dlu,right:max(40dlu;pref), 3dlu, 40dlu:grow, " +
                    "3dlu,right:max(40dlu;pref), 3dlu, 40dlu:grow",
            "pref");
    PanelBuilder builder = new BelbezoPanelBuilder(layout);
    CellConstraints cc = new CellConstraints();
    builder.addLabel(EcolegoLabels.MIN, cc.xy(1, 1));
    builder.add(incrementMinTF, cc.xy(3, 1));
    builder.addLabel(EcolegoLabels.MAX, cc.xy(5, 1));
    builder.add(incrementMaxTF, cc.xy(7, 1));
    builder.addLabel(EcolegoMessages.getString("EditSeriesDialog.IncrementLabel"), cc
            .xy(9, 1));
    builder.add(incrementTF, cc.xy(11, 1));
    return builder.getPanel();
  }

  /**
   * Blocks until confirm or cancel hides the modal dialog. On confirm, the field values are
   * written into the current series and that series is returned. If the user switched type, this
   * is a new instance rather than the argument. On cancel, or when the window is closed, it
   * returns null.
   */
  public ITimeSeriesGenerator showDialog(ITimeSeriesGenerator series) {
    // Loads the fields and selects the card before showing, because setVisible on a modal dialog
    // does not return until confirm or cancel hides it.
    this.readValues(series);
    this.setVisible(true);
    // Runs only after the dialog is hidden; by then series holds either the edited generator or
    // null.
    this.storeValues();
    return this.series;
  }

  /**
   * Copies the current card's fields into the generator according to its runtime class, and does
   * nothing when cancel has cleared series. A generator that is not custom, linear or incrementing
   * is treated as geometric. Custom values are converted from the array to a list.
   */
  private void storeValues() {
    if (series != null) {
      if (series instanceof CustomTimeSeries)
        ((CustomTimeSeries) series).setSeries(CollectionUtil
                .asList(customTF.getValue()));
      else if (series instanceof LinearTimeSeries) {
        ((LinearTimeSeries) series).setStart(seriesMinTF.getDouble());
        ((LinearTimeSeries) series).setEnd(seriesMaxTF.getDouble());
        ((LinearTimeSeries) series).setN(nTF.getValue());
      } else if (series instanceof IncrementingLinearTimeSeries) {
        ((IncrementingLinearTimeSeries) series).setStart(incrementMinTF
                .getDouble());
        ((IncrementingLinearTimeSeries) series).setEnd(incrementMaxTF
                .getDouble());
        ((IncrementingLinearTimeSeries) series).setIncrement(incrementTF
                .getValue());
      } else {
        ((GeometricTimeSeries) series).setStart(seriesMinTF.getDouble());
        ((GeometricTimeSeries) series).setEnd(seriesMaxTF.getDouble());
        ((GeometricTimeSeries) series).setN(nTF.getValue());
      }
    }
  }

  private void createComponents() {
    typeCB = ComponentFactory.createComboBox(Type.values());
    typeCB.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // The combo fires DESELECTED for the old item and SELECTED for the new one, so only
        // SELECTED is handled; silent drops the events that readValues itself causes.
        if (!silent && (e.getStateChange() == ItemEvent.SELECTED)) {
          // Loads a new generator of the chosen type, so the fields show that type's defaults and
          // values typed for the previous type are lost; for example, switching from linear to
          // geometric resets start, end and n.
          switch ((Type) typeCB.getSelectedItem()) {
            case CUSTOM:
              readValues(new CustomTimeSeries());
              break;
            case LINEAR:
              readValues(new LinearTimeSeries());
              break;
            case LINEAR_INCREMENT:
              readValues(new IncrementingLinearTimeSeries());
              break;
            case GEOMETRIC:
              readValues(new GeometricTimeSeries());
              break;
          }
        }
      }
    });
    // A single shared listener re-validates after any text change in any field, including fields
    // on hidden cards.
    DocumentListener validator = new ValidateHandler();
    seriesMinTF = EcolegoComponentFactory
            .createSettingTextField(ITimeSeriesGenerator.SETTING_START_TIME);
    seriesMinTF.getDocument().addDocumentListener(validator);
    seriesMaxTF = EcolegoComponentFactory
            .createSettingTextField(ITimeSeriesGenerator.SETTING_END_TIME);
    seriesMaxTF.getDocument().addDocumentListener(validator);
    incrementMinTF = EcolegoComponentFactory
            .createSettingTextField(ITimeSeriesGenerator.SETTING_START_TIME);
    incrementMinTF.getDocument().addDocumentListener(validator);
    incrementMaxTF = EcolegoComponentFactory
            .createSettingTextField(ITimeSeriesGenerator.SETTING_END_TIME);
    incrementMaxTF.getDocument().addDocumentListener(validator);

    // The lower bound of 2 matches the n >= 2 rule in validateFields.
    nTF = ComponentFactory.createBoundedIntegerTextField(2, Integer.MAX_VALUE);
    nTF.getDocument().addDocumentListener(validator);
    // The increment may be zero but not negative.
    incrementTF = ComponentFactory
            .createBoundedDoubleTextField(0, Double.MAX_VALUE);
    incrementTF.getDocument().addDocumentListener(validator);
    customTF = ComponentFactory.createDoubleArrayTextField();
    customTF.getDocument().addDocumentListener(validator);
  }

  /**
   * Public so callers can load a generator. The instanceof chain chooses both the card and the
   * combo entry, and anything that is not custom, incrementing or linear is cast to
   * GeometricTimeSeries.
   */
  public void readValues(ITimeSeriesGenerator series) {
    silent = true;
    this.series = series;
    if (series instanceof CustomTimeSeries) {
      cardLayout.show(mainP, "custom");
      // Asking for values between negative and positive infinity returns every point of the custom
      // series, which then fills the array field.
      customTF.setValue(CollectionUtil.toArray(series.generateValues(
              Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY)));
      typeCB.setSelectedItem(Type.CUSTOM);
    } else if (series instanceof IncrementingLinearTimeSeries) {
      cardLayout.show(mainP, "increment");
      incrementMinTF.setValue(((IncrementingLinearTimeSeries) series)
              .getStart());
      incrementMaxTF.setValue(((IncrementingLinearTimeSeries) series).getEnd());
      incrementTF.setValue(((IncrementingLinearTimeSeries) series)
              .getIncrement());
      typeCB.setSelectedItem(Type.LINEAR_INCREMENT);
    } else {
      cardLayout.show(mainP, "series");
      if (series instanceof LinearTimeSeries) {
        seriesMinTF.setValue(((LinearTimeSeries) series).getStart());
        seriesMaxTF.setValue(((LinearTimeSeries) series).getEnd());
        nTF.setValue(((LinearTimeSeries) series).getN());
        typeCB.setSelectedItem(Type.LINEAR);
      } else {
        seriesMinTF.setValue(((GeometricTimeSeries) series).getStart());
        seriesMaxTF.setValue(((GeometricTimeSeries) series).getEnd());
        nTF.setValue(((GeometricTimeSeries) series).getN());
        typeCB.setSelectedItem(Type.GEOMETRIC);
      }
    }
    // Clears silent only after setSelectedItem. It then validates once more, because the field
    // setters already triggered validation while the combo still showed the previous type.
    silent = false;
    this.validateFields();
  }

  /**
   * changedUpdate reports attribute changes in styled documents, which plain text fields do not
   * produce, so only inserts and removals trigger validation.
   */
  private class ValidateHandler implements DocumentListener {

    public void changedUpdate(DocumentEvent e) {
    }

    public void insertUpdate(DocumentEvent e) {
      validateFields();
    }

    public void removeUpdate(DocumentEvent e) {
      validateFields();
    }
  }

  /**
   * Checks only the fields the selected type uses. Custom needs a non-empty array; incrementing
   * needs start, end and increment; linear needs start, end and n with n >= 2. Geometric also
   * needs start to equal D_AUTO or be positive, then falls through to the linear check: start 0
   * fails, while start 0.5, end 10 and n 5 pass. Start and end are not compared with each other.
   */
  private void validateFields() {
    boolean valid = true;
    Double min = seriesMinTF.getDouble();
    Double max = seriesMaxTF.getDouble();
    Double imin = incrementMinTF.getDouble();
    Double imax = incrementMaxTF.getDouble();
    Integer n;
    Double i;
    Type type = (Type) typeCB.getSelectedItem();
    switch (type) {
      case CUSTOM:
        double[] values = customTF.getValue();
        valid &= values != null && values.length > 0;
        break;
      case LINEAR_INCREMENT:
        i = incrementTF.getValue();
        valid &= (imin != null && imax != null && i != null);
        break;
      case GEOMETRIC:
        valid &= min != null && (IMetadataConstants.D_AUTO.equals(min) || min > 0);
        // geometric series also need the linear checks below
      default:
        n = nTF.getValue();
        valid &= (min != null && max != null && n != null && n >= 2);
        break;
    }
    // Component's boolean firePropertyChange fires only when old and new values differ, so
    // listeners hear only transitions; because wasValid starts true, a first check that passes
    // fires nothing.
    firePropertyChange("validity", wasValid, valid);
    wasValid = valid;
  }

  /**
   * Last validity sent to listeners, used as the old value of the next event.
   */
  private boolean wasValid = true;

  /**
   * Clearing series makes storeValues skip its writes and makes showDialog return null.
   */
  public void cancel() {
    series = null;
    this.setVisible(false);
  }

  /**
   * Hiding the modal dialog lets setVisible return in showDialog, which then stores the fields
   * into series.
   */
  public void confirm() {
    this.setVisible(false);
  }
}
