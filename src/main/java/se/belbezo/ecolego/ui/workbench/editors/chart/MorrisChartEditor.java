/*
 * Chart editor for Morris results that pairs a MorrisChartDataPanel with the plain chart
 * properties panel and empties the data panel's output list on disconnect.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;

public class MorrisChartEditor extends AbstractChartEditor{

	public MorrisChartEditor() {
		
	}
	
	@Override
	public IEditorPanel<PresentationModel, Chart> createChartDataPanel() {
		return new MorrisChartDataPanel();
	}

	@Override
	public ChartPropertiesPanel createChartPropertiesPanel() {
		return new ChartPropertiesPanel();
	}
	
	@Override
	public void disconnect() {
		// After the base disconnect the data panel is released. The cast assumes dataP holds the
		// panel returned by createChartDataPanel.
		super.disconnect();
		((MorrisChartDataPanel)dataP).release();
	}
}
