/*
 * Adds a correlation-type box to the legend controls of a correlation time chart. Unlike the pie
 * and tornado panels, it reads and writes the type on the chart's correlation dataset. The box
 * gets the simulation's result model, reached by walking up from the chart, together with a
 * callback object. createContent must run before buildPanel adds the box, and release frees it
 * after the base controls.
 */
package se.belbezo.ecolego.ui.workbench.views.chart;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

import org.jfree.chart.JFreeChart;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.CorrelationTimeChart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.AbstractControlsPanel;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class CorrelationTimeChartControlsPanel extends
		AbstractChartControlsPanel<CorrelationTimeChart> {

	private CorrelationTypeComboBox correlationTypeCB;

	public CorrelationTimeChartControlsPanel(CorrelationTimeChart chart,
			JFreeChart component) {
		super(chart, component);
	}

	@Override
	public JPanel buildPanel() {
		JPanel panel = super.buildPanel();
		panel.add(createSubPanel(EcolegoLabels.CORRELATION, correlationTypeCB));
		return panel;
	}

	@Override
	public void release() {
		super.release();
		correlationTypeCB.release();
	}

	@Override
	protected void createContent() {
		// The base legend box is created first because buildPanel adds it before the correlation
		// box.
		super.createContent();
		ECorrelationCoefficientType type = getObject()
				.getCorrelationDataset().getCorrelationType();

		// The chart's grandparent is its presentation model, whose parent leads to the simulation
		// model and its result model.
		PresentationModel pm = getObject().getParent().getParent();
		ResultModel rm = pm.getParent().getSimulationModel().getResultModel();

		DefaultComboBoxModel dcbm = new DefaultComboBoxModel();
		GUIUtil.copyInto(dcbm, rm.getAvailableCorrelationTypes(null));
		// The callback gets and sets the type on the correlation dataset, not on getDataset as the
		// other correlation panels do.
		correlationTypeCB = new CorrelationTypeComboBox(rm,
				new ICorrelationObject() {
					public void setCorrelationType(
							ECorrelationCoefficientType type) {
						getObject().getCorrelationDataset()
								.setCorrelationType(type);
					}

					public ECorrelationCoefficientType getCorrelationType() {
						return getObject().getCorrelationDataset()
								.getCorrelationType();
					}

					// Yields null if the chart object is missing or the correlation dataset has no
					// output reference yet.
					public ContextReference getOutputContext() {
						if (getObject() != null) {
							OutputReference ref = getObject()
									.getCorrelationDataset()
									.getOutput();
							if (ref != null) {
								return ref.getContextId();
							}
						}
						return null;
					}
				});
	}

}
