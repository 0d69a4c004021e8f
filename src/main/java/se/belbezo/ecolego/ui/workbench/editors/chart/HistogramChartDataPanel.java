/*
 * Form for a histogram chart's dataset, covering the outputs to bin, the time point, the bin
 * count, the bin rule and the histogram type. readValues first takes the result model from the
 * presentation model's parent simulation and fills the time point choices from it, then copies the
 * dataset into the controls. storeValues writes the controls back to the same dataset. The bin
 * count field can only be edited while the arbitrary bin rule is selected, and release hands null
 * to the outputs panel.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.jfree.data.statistics.HistogramType;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.data.HistogramResultDataset;
import se.belbezo.ecolego.presentation.data.HistogramResultDataset.BinRule;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.ResultSelectPanel;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;
import se.belbezo.ecolego.ui.workbench.editors.table.TimePointComboBox;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class HistogramChartDataPanel implements
    IEditorPanel<PresentationModel, Chart> {

  /**
   * These display labels stand for the three histogram types. The two getType overloads map
   * between these exact String objects and HistogramType.
   */
  private final String TYPE_FREQUENCY = EcolegoMessages
      .getString("HistogramChartDataPanel.FrequencyOption");
  private final String TYPE_RELATIVE_FREQUENCY = EcolegoMessages
      .getString("HistogramChartDataPanel.RelativeFrequencyOption");
  private final String TYPE_SCALE_AREA_TO_ONE = EcolegoMessages
      .getString("HistogramChartDataPanel.ScaleToOneOption");

  ResultSelectPanel xOutputsP;

  TimePointComboBox timePointTF;

  BoundedIntegerTextField noBinsTF;

  JComboBox binSizeCB;

  JComboBox typeCB;

  /**
   * Assigned in readValues and null before the first read.
   */
  ResultModel resultModel;

  /**
   * Any histogram type other than the three listed maps to null.
   */
  private String getType(HistogramType type) {
    if (type == HistogramType.FREQUENCY) {
      return TYPE_FREQUENCY;
    } else if (type == HistogramType.RELATIVE_FREQUENCY) {
      return TYPE_RELATIVE_FREQUENCY;
    } else if (type == HistogramType.SCALE_AREA_TO_1) {
      return TYPE_SCALE_AREA_TO_ONE;
    } else {
      return null;
    }
  }

  /**
   * Strings are compared by reference, which works because the combo holds these same String
   * fields; an equal string from elsewhere would map to null.
   */
  private HistogramType getType(String type) {
    if (type == TYPE_FREQUENCY) {
      return HistogramType.FREQUENCY;
    } else if (type == TYPE_RELATIVE_FREQUENCY) {
      return HistogramType.RELATIVE_FREQUENCY;
    } else if (type == TYPE_SCALE_AREA_TO_ONE) {
      return HistogramType.SCALE_AREA_TO_1;
    } else {
      return null;
    }
  }

  public HistogramChartDataPanel() {
    createContent();
  }

  private void createContent() {
    xOutputsP = new ResultSelectPanel();
    timePointTF = new TimePointComboBox();
    // At least one bin is required, and the upper bound is the largest int.
    noBinsTF = EcolegoComponentFactory.createBoundedIntegerTextField(1,
        Integer.MAX_VALUE);

    binSizeCB = EcolegoComponentFactory
        .createComboBox(BinRule.BIN_RULES);

    // Item events also fire when readValues changes the selection, so the bin count field follows
    // a loaded rule as well as a user's choice.
    binSizeCB.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        updateNoBins();
      }
    });

    typeCB = EcolegoComponentFactory.createComboBox(new Object[] {
        TYPE_FREQUENCY, TYPE_RELATIVE_FREQUENCY, TYPE_SCALE_AREA_TO_ONE });
  }

  public JPanel buildPanel() {
    // Two label-and-control pairs sit side by side before a growing filler. The outputs panel at
    // row 7 spans six columns, and its row grows with the panel.
    FormLayout layout = new FormLayout(
        "right:max(40dlu;pref), 3dlu, "
            + "right:max(60dlu;pref), 3dlu,"
            + "right:max(40dlu;pref), 3dlu, "
            + "right:max(60dlu;pref), 0dlu:grow",
        "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref:grow");

    PanelBuilder builder = new BelbezoPanelBuilder(layout);
    CellConstraints cc = new CellConstraints();

    builder.setDefaultDialogBorder();
    builder.addLabel(EcolegoLabels.TIME_POINT, cc.xy(1, 1));
    builder.add(timePointTF, cc.xy(3, 1, "f,t"));
    builder.addLabel(EcolegoLabels.NUMBER_OF_BINS, cc.xy(1, 3));
    builder.add(noBinsTF, cc.xy(3, 3, "f,t"));
    builder.addLabel(EcolegoLabels.BIN_SIZE, cc.xy(5, 3));
    builder.add(binSizeCB, cc.xy(7, 3, "f,t"));
    builder.addLabel(EcolegoLabels.TYPE, cc.xy(1, 5));
    builder.add(typeCB, cc.xy(3, 5, "f,t"));

    builder.addLabel(EcolegoLabels.VALUES, cc.xy(1, 7, "r,t"));
    builder.add(xOutputsP, cc.xyw(3, 7, 6, "f,f"));

    return builder.getPanel();
  }

  public void readValues(PresentationModel presentationModel, Chart chart) {
    // The result model must be fetched first because the time point combo is initialized from it.
    resultModel = presentationModel.getParent().getSimulationModel()
        .getResultModel();
    HistogramResultDataset dataset = (HistogramResultDataset) chart
        .getDataset();
    xOutputsP.readValues(dataset.getOutputReferences());
    // Choices are filled before selecting so that the stored time point can be matched among them.
    timePointTF.initialize(resultModel);
    timePointTF.setSelectedItem(dataset.getTimePoint());
    noBinsTF.setValue(dataset.getNumberOfBins());
    binSizeCB.setSelectedItem(dataset.getBinRule());
    typeCB.setSelectedItem(getType(dataset.getType()));
  }

  private void updateNoBins() {
    BinRule rule = (BinRule) binSizeCB.getSelectedItem();
    // Enabled only for BIN_RULE_ARBITRARY; calling equals on the constant also gives false for a
    // null selection.
    noBinsTF.setEnabled(BinRule.BIN_RULE_ARBITRARY
        .equals(rule));
  }

  public void storeValues(PresentationModel presentationModel, Chart chart) {
    List<OutputReference> resultInfos = xOutputsP.storeValues();

    // The field's value is stored even while it is disabled, so the dataset keeps the last bin
    // count shown.
    int noBins = noBinsTF.getValue();
    double timePoint = timePointTF.getValue();

    HistogramResultDataset dataset = (HistogramResultDataset) chart
        .getDataset();

    dataset.setOutputs(resultInfos);
    dataset.setBinRule((BinRule) binSizeCB
        .getSelectedItem());
    dataset.setNumberOfBins(noBins);
    dataset.setTimePoint(timePoint);
    // The label is mapped back through the reference-comparing getType, which gives null if
    // nothing matches.
    dataset.setType(getType((String) typeCB
        .getSelectedItem()));
  }

  public static void main(String[] args) {
    EcolegoDefaults.install();
    GUIUtil.showPanel(new HistogramChartDataPanel().buildPanel());
  }

  /**
   * Hands null to the outputs panel; HistogramEditor calls this after its own disconnect.
   */
  public void release() {
    xOutputsP.readValues(null);
  }
}
