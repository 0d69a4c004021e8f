/*
 * Tornado-chart editor that pairs a TornadoChartDataPanel with the plain ChartPropertiesPanel.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;

/**
 * The editor class for visualizing data in TornadoCharts.
 */
public class TornadoChartEditor extends AbstractChartEditor
{

	public TornadoChartEditor()
	{
	}

	@Override
	public IEditorPanel<PresentationModel, Chart> createChartDataPanel()
	{
		return new TornadoChartDataPanel();
	}

	@Override
	public ChartPropertiesPanel createChartPropertiesPanel()
	{
		return new ChartPropertiesPanel();
	}

	@Override
	public void disconnect()
	{
		// After the superclass disconnects, the data panel is released. The cast requires dataP to
		// be a TornadoChartDataPanel.
		super.disconnect();
		((TornadoChartDataPanel)dataP).release();
	}
}
