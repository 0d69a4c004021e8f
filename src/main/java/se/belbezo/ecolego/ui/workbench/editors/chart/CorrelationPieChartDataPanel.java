/*
 * Binds a correlation pie chart's dataset to the form controls it inherits from the correlation
 * panel base class. readValues copies the dataset into those controls, and storeValues writes them
 * back and then recomputes the dataset's inputs from the result model. The required-only choice
 * can only be edited for the RANDOM analysis method.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.data.CorrelationPieResultDataset;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class CorrelationPieChartDataPanel extends
        AbstractCorrelationChartDataPanel {

  public void readValues(PresentationModel presentationModel, Chart chart) {
    super.readValues(presentationModel, chart);

     // The cast assumes the chart holds a CorrelationPieResultDataset; any other dataset type
     // throws ClassCastException.
     CorrelationPieResultDataset dataset = (CorrelationPieResultDataset) chart.getDataset();

    outputP.setOutputReference(dataset.getOutput());
    inputsLP.readValues(dataset.getInputs());

    transCB.setSelectedItem(dataset.getProcess());     
    timePointTF.setSelectedItem(dataset.getTimePoint());
    noBinsTF.setValue(dataset.getNumberOfBins());
    
    correlationTypeCB.setSelectedItem(dataset.getCorrelationType()); 
    
     // If the selected correlation type(method) has an "only required/all parameters" mode, then enable this
     // option in the panel, otherwise disable it because it has no meaning in that context
     if(AnalysisMethodInfo.getAnalysisMethodInfoByCorrelationType(dataset.getCorrelationType()) ==
             AnalysisMethodInfo.RANDOM) {
       boolean required = dataset.isOnlyRequiredInputs();
       onlyRequiredCB.setSelectedItem(required ? ONLY_REQUIRED : ALL_PARAMETERS);
       onlyRequiredCB.setEnabled(true);
     }
     else {
       // Pinned to all parameters so that storeValues saves false for the required-only flag
       // whenever the method is not RANDOM.
       onlyRequiredCB.setSelectedItem(ALL_PARAMETERS);
       onlyRequiredCB.setEnabled(false);
     }
  }

  public void storeValues(PresentationModel presentationModel, Chart chart) {
    OutputReference output = outputP.getOutputReference();
    int noBins = noBinsTF.getValue();
    double timePoint = timePointTF.getValue();

    ECorrelationCoefficientType type = (ECorrelationCoefficientType) correlationTypeCB
        .getSelectedItem();
    CorrelationPieResultDataset dataset = (CorrelationPieResultDataset) chart.getDataset();

    dataset.setOutput(output);
    dataset.setNumberOfBins(noBins);
    dataset.setTimePoint(timePoint);
    dataset.setCorrelationType(type);
    dataset.setProcess((ECorrelationDataProcess) transCB.getSelectedItem());

    // This is an identity comparison, so the flag is true only when the selected item is the very
    // ONLY_REQUIRED object.
    boolean onlyReq = (onlyRequiredCB.getSelectedItem() == ONLY_REQUIRED)? true : false;
    dataset.setOnlyRequiredInputs(onlyReq);

    // The list control's contents are not read back; the inputs are recomputed from the result
    // model for the output, coefficient type and flag chosen above.
    dataset.setInputs(getResultModel().getProbabilisticInputs(
        output, type, onlyReq));
  }

  /**
   * Standalone entry point that installs the application defaults and shows the built form with no
   * chart loaded.
   */
  public static void main(String[] args) {
    EcolegoDefaults.install();
    GUIUtil.showPanel(new CorrelationPieChartDataPanel().buildPanel());
  }



}
