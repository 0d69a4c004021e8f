/*
 * Correlation pie chart editor that pairs the correlation pie data panel with a plain chart
 * properties panel. On disconnect it releases the data panel after the base disconnect has run.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;

public class CorrelationPieChartEditor extends AbstractChartEditor {

  public IEditorPanel<PresentationModel, Chart> createChartDataPanel() {
    return new CorrelationPieChartDataPanel();
  }

  public ChartPropertiesPanel createChartPropertiesPanel() {
    return new ChartPropertiesPanel();
  }

  public void disconnect() {
    super.disconnect();
    ( (CorrelationPieChartDataPanel) dataP).release();
  }
}
