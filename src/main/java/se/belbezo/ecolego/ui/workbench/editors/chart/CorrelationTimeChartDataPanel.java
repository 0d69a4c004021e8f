/*
 * Edits a correlation-over-time chart, which holds three datasets: the correlation dataset, a time
 * value dataset for median and percentile curves, and an R² dataset. The constructor creates this
 * class's controls after the base ones, and buildPanel nests a statistics sub-form inside the main
 * form. readValues copies all three datasets into the controls, and storeValues writes them back.
 * The single output chosen in the form goes to both the correlation and the time dataset, and the
 * transformation choice decides which R² variant is kept.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.CorrelationTimeChart;
import se.belbezo.ecolego.presentation.data.CorrelationTimeResultDataset;
import se.belbezo.ecolego.presentation.data.R2ResultDataset;
import se.belbezo.ecolego.presentation.data.TimeResultDataset;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.pdfeditor.StatisticsInfo;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class CorrelationTimeChartDataPanel extends
        AbstractCorrelationChartDataPanel {

  /**
   * Statistics sub-form assigned in buildPanel and then nested into the main form; it is null
   * until buildPanel runs.
   */
  JPanel statisticsP;

  JCheckBox lowerPercCB;
  JCheckBox medianCB;
  JCheckBox upperPercCB;

  BoundedDoubleTextField lowerPercTF;
  BoundedDoubleTextField upperPercTF;
  BoundedDoubleTextField tfFilterMin;

  JCheckBox r2CB;

  /**
   * This field hides the inherited transCB, so every use in this class refers to the combo created
   * in createContent here.
   */
  JComboBox transCB;

  public CorrelationTimeChartDataPanel() {
    // Creates the controls so that buildPanel, readValues and storeValues find them non-null.
    createContent();
  }

  protected void createContent() {
    // The base controls are created before this class's own.
    super.createContent();

    lowerPercCB = ComponentFactory.createCheckBox();
    medianCB = ComponentFactory.createCheckBox();
    upperPercCB = ComponentFactory.createCheckBox();
    // Percentile fields accept 0 to 100, so 95 selects the 95th percentile curve.
    lowerPercTF = ComponentFactory.createBoundedDoubleTextField(0.0, 100.0);
    upperPercTF = ComponentFactory.createBoundedDoubleTextField(0.0, 100.0);
    r2CB = ComponentFactory.createCheckBox();

    transCB = EcolegoComponentFactory.createComboBox(ECorrelationDataProcess
        .getTypes());
    tfFilterMin = EcolegoComponentFactory.createBoundedDoubleTextField(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
    // Starts at negative infinity, the same value storeValues writes when the field yields null,
    // so an untouched field sets no lower limit.
    tfFilterMin.setValue(Double.NEGATIVE_INFINITY);
  }

  public JPanel buildPanel() {
    // Seven columns hold the label, gap, checkbox, gap, percentile field, gap and a growing
    // filler; the separator spans all seven. Five content rows are separated by 3dlu gaps.
    FormLayout smallLayout = new FormLayout("right:max(80dlu;pref),3dlu,"
        + "left:max(40dlu;pref), 3dlu, left:max(40dlu;pref), 3dlu, pref:grow ",
        "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref");
    PanelBuilder builder = new BelbezoPanelBuilder(smallLayout);
    CellConstraints cc = new CellConstraints();

    builder.addSeparator(EcolegoLabels.STATISTICS, cc.xyw(1, 1, 7));
    builder.addLabel(StatisticsInfo.MEDIAN.getName(), cc.xy(1, 3));
    builder.addLabel(EcolegoLabels.LOWER_PERCENTILE, cc.xy(1, 5));
    builder.addLabel(EcolegoLabels.UPPER_PERCENTILE, cc.xy(1, 7));

    builder.addLabel(EcolegoLabels.R2, cc.xy(1, 9));
    builder.add(medianCB, cc.xy(3, 3));
    builder.add(lowerPercCB, cc.xy(3, 5));
    builder.add(lowerPercTF, cc.xy(5, 5, "f,c"));
    builder.add(upperPercCB, cc.xy(3, 7));
    builder.add(upperPercTF, cc.xy(5, 7, "f,c"));
    builder.add(r2CB, cc.xy(3, 9));

    statisticsP = builder.getPanel();

    // Rows hold the output, inputs, type, transformation and filter, and row 11 holds the nested
    // statistics panel across all seven columns.
    FormLayout layout = new FormLayout(
        "right:max(80dlu;pref), 3dlu, left:max(40dlu;pref), 3dlu, left:max(100dlu;pref)," +
        " 3dlu, pref:grow",
        "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref");

    builder = new BelbezoPanelBuilder(layout);
    builder.setDefaultDialogBorder();

    builder.addLabel(EcolegoLabels.OUTPUT, cc.xy(1, 1));
    builder.add(outputP.getView(), cc.xyw(3, 1, 5, "f,t"));

    builder.addLabel(EcolegoLabels.INPUTS, cc.xy(1, 3));
    builder.add(onlyRequiredCB, cc.xy(3, 3));

    builder.addLabel(EcolegoLabels.TYPE, cc.xy(1, 5));
    builder.add(correlationTypeCB, cc.xyw(3, 5, 3));

    builder.addLabel(EcolegoLabels.TRANSFORMATION, cc.xy(1, 7));
    builder.add(transCB, cc.xyw(3, 7, 3));
    
    builder.addLabel(EcolegoLabels.FILTER_VALUES_BELOW, cc.xy(1, 9));
    builder.add(tfFilterMin, cc.xy(3, 9));

    builder.add(statisticsP, cc.xyw(1, 11, 7, "f,f"));

    return builder.getPanel();
  }

  public void readValues(PresentationModel presentationModel, Chart c) {
    super.readValues(presentationModel, c);
    // The cast assumes a CorrelationTimeChart; any other Chart type throws ClassCastException.
    CorrelationTimeChart chart = (CorrelationTimeChart) c;
    CorrelationTimeResultDataset dataset = chart.getCorrelationDataset();
    OutputReference output = dataset.getOutput();

    outputP.setOutputReference(output);
    inputsLP.readValues(dataset.getInputInfos());

    transCB.setSelectedItem(dataset.getCorrelationDataProcess());
    correlationTypeCB.setSelectedItem(dataset.getCorrelationType());
    
    // If the selected correlation type(method) has an "only required/all parameters" mode, then enable this
    // option in the panel, otherwise disable it because it has no meaning in that context
    if(AnalysisMethodInfo.getAnalysisMethodInfoByCorrelationType(dataset.getCorrelationType()) == AnalysisMethodInfo.RANDOM) {      
      boolean required = dataset.isOnlyRequiredInputs();
      onlyRequiredCB.setSelectedItem(required ? ONLY_REQUIRED : ALL_PARAMETERS);
      onlyRequiredCB.setEnabled(true);
    }
    else {
      // Pinned to all parameters so that storeValues saves false for the required-only flag when
      // the method is not RANDOM.
      onlyRequiredCB.setSelectedItem(ALL_PARAMETERS);
      onlyRequiredCB.setEnabled(false);
    }

    TimeResultDataset timeDataset = chart.getValueDataset();
    medianCB.setSelected(timeDataset.getHasMedian());
    lowerPercCB.setSelected(timeDataset.getHasLowerPercentile());
    upperPercCB.setSelected(timeDataset.getHasUpperPercentile());
    lowerPercTF.setValue(timeDataset.getLowerPercentile());
    upperPercTF.setValue(timeDataset.getUpperPercentile());

    R2ResultDataset r2Dataset = chart.getR2Dataset();
    // One checkbox stands for three stored flags: it is ticked if any variant is included, so a
    // chart with only ranked R² still shows it checked.
    r2CB.setSelected(r2Dataset.isIncludeR2() ||
                     r2Dataset.isIncludeLoggedR2() ||
                     r2Dataset.isIncludeRankedR2());
    tfFilterMin.setValue(dataset.getFilterMin());
  }

  public void storeValues(PresentationModel presentationModel, Chart c) {
    OutputReference output = outputP.getOutputReference();

    CorrelationTimeChart chart = (CorrelationTimeChart) c;

    CorrelationTimeResultDataset dataset = chart.getCorrelationDataset();

    dataset.setOutput(output);

    dataset.setCorrelationDataProcess((ECorrelationDataProcess) transCB.getSelectedItem());
    ECorrelationCoefficientType type = (ECorrelationCoefficientType) correlationTypeCB
        .getSelectedItem();
    dataset.setCorrelationType(type);
    
    Double val = tfFilterMin.getValue();
    // A null value becomes negative infinity instead of being unboxed, which would throw
    // NullPointerException.
    dataset.setFilterMin(val == null ? Double.NEGATIVE_INFINITY : val.doubleValue());

    boolean onlyReq = (onlyRequiredCB.getSelectedItem() == ONLY_REQUIRED) ? true
        : false;
    // Unlike the pie panel, this method does not recompute the input list; only the flag is
    // stored.
    dataset.setOnlyRequiredCorrelations(onlyReq);

    TimeResultDataset timeDataset = chart.getValueDataset();
    timeDataset.setHasMedian(medianCB.isSelected());
    // Only a checked percentile keeps its typed value; unchecking stores null and discards the
    // number in the field.
    if (lowerPercCB.isSelected()) {
      timeDataset.setLowerPercentile(lowerPercTF.getValue());
    } else {
      timeDataset.setLowerPercentile(null);
    }
    if (upperPercCB.isSelected()) {
      timeDataset.setUpperPercentile(upperPercTF.getValue());
    } else {
      timeDataset.setUpperPercentile(null);
    }
    // The time dataset plots only the one output chosen for the correlation, wrapped in a
    // single-element list.
    timeDataset.setOutputs(Arrays.asList(new OutputReference[] { output }));

    ECorrelationDataProcess transType = (ECorrelationDataProcess) transCB.getSelectedItem();
    R2ResultDataset r2Dataset = chart.getR2Dataset();
    // At most one R² flag ends up true, chosen by the transformation. For example, a ticked box
    // with LOG sets only logged R², while an unticked box clears all three.
    r2Dataset.setIncludeRankedR2(r2CB.isSelected() && (transType == ECorrelationDataProcess.RANK));
    r2Dataset.setIncludeLoggedR2(r2CB.isSelected() && (transType == ECorrelationDataProcess.LOG));
    r2Dataset.setIncludeR2(r2CB.isSelected() && (transType == ECorrelationDataProcess.NONE));
  }

  /**
   * Standalone entry point that installs the application defaults and shows the built form with no
   * chart loaded.
   */
  public static void main(String[] args) {
    EcolegoDefaults.install();
    GUIUtil.showPanel(new CorrelationTimeChartDataPanel().buildPanel());
  }


}
