/*
 * Chart editor for scatter results that pairs a ScatterChartDataPanel with the line and shape
 * properties panel and clears the data panel's selections on disconnect.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;

public class ScatterChartEditor extends AbstractChartEditor {

    @Override
    public IEditorPanel createChartDataPanel() {
        return new ScatterChartDataPanel();
    }

    @Override
    public ChartPropertiesPanel createChartPropertiesPanel() {
        return new LineAndShapeChartPropertiesPanel();
    }

    @Override
    public void disconnect() {
        // After the base disconnect the data panel is released. The cast assumes dataP holds the
        // panel created above.
        super.disconnect();
        ((ScatterChartDataPanel) dataP).release();
    }
}
