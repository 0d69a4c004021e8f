/*
 * Extends the legend controls of a correlation pie chart with a correlation-type box and a
 * time-point box. Both boxes are built from the simulation's result model, which is reached by
 * walking up from the chart. Each box reads and writes the chart's dataset through a callback
 * object created here. buildPanel relies on createContent having created both boxes, and release
 * frees them after the base controls.
 */
package se.belbezo.ecolego.ui.workbench.views.chart;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

import org.jfree.chart.JFreeChart;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.CorrelationPieChart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.AbstractControlsPanel;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class CorrelationPieChartControlsPanel extends
		AbstractChartControlsPanel<CorrelationPieChart> {

	private CorrelationTypeComboBox correlationTypeCB;
	private TimePointComboBox timePointCB;

	public CorrelationPieChartControlsPanel(CorrelationPieChart chart,
			JFreeChart component) {
		super(chart, component);
	}

	@Override
	public JPanel buildPanel() {
		JPanel panel = super.buildPanel();
		panel.add(createSubPanel(EcolegoLabels.CORRELATION, correlationTypeCB));
		panel.add(createSubPanel(EcolegoLabels.TIME_POINT, timePointCB));
		return panel;
	}

	@Override
	public void release() {
		super.release();
		timePointCB.release();
		correlationTypeCB.release();
	}

	@Override
	protected void createContent() {
		// Runs the base setup first so the legend box exists before buildPanel adds it alongside
		// the boxes created below.
		super.createContent();
		ECorrelationCoefficientType type = getObject().getDataset()
				.getCorrelationType();

		// The chart's grandparent is its presentation model. That model's parent leads to the
		// simulation model and its result model, which is passed to both boxes.
		PresentationModel pm = getObject().getParent().getParent();
		ResultModel rm = pm.getParent().getSimulationModel().getResultModel();

		// The callback maps getting and setting the type onto the chart's dataset, and looks up
		// the context of the dataset's output.
		correlationTypeCB = new CorrelationTypeComboBox(rm,
				new ICorrelationObject() {
					public void setCorrelationType(
							ECorrelationCoefficientType type) {
						getObject().getDataset().setCorrelationType(type);
					}

					public ECorrelationCoefficientType getCorrelationType() {
						return getObject().getDataset().getCorrelationType();
					}

					// Returns null when there is no chart object or the dataset has no output, so
					// any caller must cope with a missing context.
					public ContextReference getOutputContext() {
						if (getObject() != null) {
							OutputReference ref = getObject().getDataset()
									.getOutput();
							if (ref != null) {
								return ref.getContextId();
							}
						}
						return null;
					}
				});

		// Each callback method calls getObject again, so it always works on the chart the panel
		// holds at that moment.
		timePointCB = new TimePointComboBox(rm, new ITimePointObject() {
			public Double getTimePoint() {
				return getObject().getDataset().getTimePoint();
			}

			public void setTimePoint(Double d) {
				getObject().getDataset().setTimePoint(d);
			}
		});
	}

	/**
	 * Reads the selected item from correlationTypeCB and writes it to the dataset. The cast
	 * requires the box to hold ECorrelationCoefficientType items.
	 */
	private class CorrelationTypeHandler implements ItemListener {

		public void itemStateChanged(ItemEvent e) {
			ECorrelationCoefficientType type = (ECorrelationCoefficientType) correlationTypeCB
					.getSelectedItem();

			getObject().getDataset().setCorrelationType(type);
		}

	}

}
