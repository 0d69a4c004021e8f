/*
 * Adds a time-point box to the legend controls of a histogram chart. The box gets the simulation's
 * result model, reached from the chart through its presentation model, and a callback that reads
 * and writes the time point on the chart's dataset. createContent must run before buildPanel adds
 * the box, and release frees it after the base controls.
 */
package se.belbezo.ecolego.ui.workbench.views.chart;

import javax.swing.JPanel;

import org.jfree.chart.JFreeChart;

import se.belbezo.ecolego.presentation.HistogramChart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.AbstractControlsPanel;

public class HistogramChartControlsPanel extends
		AbstractChartControlsPanel<HistogramChart> {

	private TimePointComboBox timePointCB;

	public HistogramChartControlsPanel(HistogramChart chart, JFreeChart component) {
		super(chart, component);
	}

	@Override
	public JPanel buildPanel() {
		JPanel panel = super.buildPanel();
		panel.add(createSubPanel(EcolegoLabels.TIME_POINT, timePointCB));
		return panel;
	}

	@Override
	protected void createContent() {
		super.createContent();
		PresentationModel pm = getObject().getParent().getParent();
		ResultModel rm = pm.getParent().getSimulationModel().getResultModel();

		// The time point is a boxed Double, so the callback passes null through unchanged in both
		// directions.
		timePointCB = new TimePointComboBox(rm, new ITimePointObject() {
			public Double getTimePoint() {
				return getObject().getDataset().getTimePoint();
			}

			public void setTimePoint(Double d) {
				getObject().getDataset().setTimePoint(d);
			}
		});
	}

	@Override
	public void release() {
		super.release();
		timePointCB.release();
	}
}
