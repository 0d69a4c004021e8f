/*
 * Histogram chart editor that supplies the histogram data panel and the basic chart properties
 * panel. After the base disconnect it calls the data panel's release.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;

public class HistogramEditor extends AbstractChartEditor {

  public IEditorPanel<PresentationModel, Chart> createChartDataPanel() {
    return new HistogramChartDataPanel();
  }

  public ChartPropertiesPanel createChartPropertiesPanel() {
    return new BasicChartPropertiesPanel();
  }

  public void disconnect() {
    super.disconnect();
    ((HistogramChartDataPanel) dataP).release();
  }
}
