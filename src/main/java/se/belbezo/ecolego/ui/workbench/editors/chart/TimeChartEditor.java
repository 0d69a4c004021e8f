/*
 * Time-chart editor that supplies a TimeChartDataPanel and a line-and-shape properties panel to
 * the shared chart editor, and on disconnect also releases the data panel after the superclass
 * disconnects.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;

public class TimeChartEditor extends AbstractChartEditor
{
	@Override
	public IEditorPanel<PresentationModel, Chart> createChartDataPanel()
	{
		return new TimeChartDataPanel();
	}

	@Override
	public ChartPropertiesPanel createChartPropertiesPanel()
	{
		return new LineAndShapeChartPropertiesPanel();
	}
	
	@Override
	public void disconnect()
	{
		super.disconnect();
		((TimeChartDataPanel)dataP).release();
	}
}
