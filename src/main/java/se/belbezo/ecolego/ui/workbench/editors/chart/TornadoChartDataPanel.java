/*
 * Tornado-chart variant of the correlation data panel, with R² plotting enabled. readValues fills
 * the inherited widgets from a TornadoResultDataset and allows restricting to required inputs only
 * for correlation types of the random-sampling method. storeValues reads every widget first, then
 * writes output, bins, time point, correlation type, process, input restriction and R² flag, and
 * recomputes the input list from the result model.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.data.TornadoResultDataset;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class TornadoChartDataPanel extends AbstractCorrelationChartDataPanel
{

	public TornadoChartDataPanel()
	{
		// This is set in the constructor so it is in place before buildPanel or readValues run.
		canPlotR2 = true;
	}

	@Override
	public void readValues(PresentationModel presentationModel, Chart chart)
	{
		super.readValues(presentationModel, chart);

		TornadoResultDataset dataset = (TornadoResultDataset) chart.getDataset();
		showR2CB.setSelected(dataset.getR2());
		outputP.setOutputReference(dataset.getOutput());
		transCB.setSelectedItem(dataset.getProcess());
		timePointTF.setSelectedItem(dataset.getTimePoint());
		noBinsTF.setValue(dataset.getNumberOfBins());
		correlationTypeCB.setSelectedItem(dataset.getCorrelationType());

		// Only random sampling allows restricting to required inputs
		if (AnalysisMethodInfo.getAnalysisMethodInfoByCorrelationType(dataset.getCorrelationType()) == AnalysisMethodInfo.RANDOM)
		{
			boolean required = dataset.isOnlyRequiredInputs();
			onlyRequiredCB.setSelectedItem(required ? ONLY_REQUIRED : ALL_PARAMETERS);
			onlyRequiredCB.setEnabled(true);
		}
		else
		{
			// Other methods force ALL_PARAMETERS and lock the combo, so storeValues then stores
			// false for the restriction.
			onlyRequiredCB.setSelectedItem(ALL_PARAMETERS);
			onlyRequiredCB.setEnabled(false);
		}
	}

	@Override
	public void storeValues(PresentationModel presentationModel, Chart chart)
	{
		OutputReference output = outputP.getOutputReference();
		int noBins = noBinsTF.getValue();
		double timePoint = timePointTF.getValue();
		ECorrelationCoefficientType type = (ECorrelationCoefficientType) correlationTypeCB.getSelectedItem();
		boolean showR2 = showR2CB.isSelected();

		TornadoResultDataset dataset = (TornadoResultDataset) chart.getDataset();
		try
		{
			// Updates are bracketed by setDataChanging(true) and setDataChanging(false). The reset
			// is in finally, so the flag is cleared even if a setter or getProbabilisticInputs
			// throws.
			dataset.setDataChanging(true);
			dataset.setOutput(output);
			dataset.setNumberOfBins(noBins);
			dataset.setTimePoint(timePoint);
			dataset.setCorrelationType(type);
			dataset.setProcess((ECorrelationDataProcess) transCB.getSelectedItem());
			boolean onlyReq = (onlyRequiredCB.getSelectedItem() == ONLY_REQUIRED);
			dataset.setOnlyReqInputs(onlyReq);
			dataset.setR2(showR2);
			// The input list is recomputed for the chosen output, coefficient type and
			// restriction, so it matches the settings just stored.
			dataset.setInputs(getResultModel().getProbabilisticInputs(output, type, onlyReq));
		}
		finally
		{
			dataset.setDataChanging(false);
		}
	}

	/**
	 * This is a standalone preview that installs the application defaults and shows the empty
	 * form.
	 */
	public static void main(String[] args)
	{
		EcolegoDefaults.install();
		GUIUtil.showPanel(new TornadoChartDataPanel().buildPanel());
	}
}
