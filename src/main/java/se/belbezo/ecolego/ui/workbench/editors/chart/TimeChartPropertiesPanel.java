/*
 * Chart properties panel for time charts that swaps in a domain-axis editor able to switch between
 * simulation time and calendar dates. It hands that editor the presentation model before the
 * inherited reading of chart values.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.facilialib.gui.util.GUIUtil;

@SuppressWarnings("serial")
public class TimeChartPropertiesPanel extends LineAndShapeChartPropertiesPanel {

	public void readValues(PresentationModel dataModel, Chart chart) {
		((TimeOrDateAxisPanel)domainAxisP).setModel(dataModel);
		super.readValues(dataModel, chart);
	}

	@Override
	protected IAxisPanel createDomainAxisPanel() {
		return new TimeOrDateAxisPanel();
	}

	public static void main(String[] args) {
		EcolegoDefaults.install();
		GUIUtil.showPanel(new TimeChartPropertiesPanel().buildPanel());
	}
}
