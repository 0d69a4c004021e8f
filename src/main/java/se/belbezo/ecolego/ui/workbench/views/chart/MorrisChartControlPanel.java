/*
 * Adds a box to the legend controls of a Morris chart that chooses between MORRIS_MU and
 * MORRIS_MUSTAR for the Morris dataset. Unlike the other correlation panels, it builds a plain
 * JComboBox over a fixed two-entry model rather than a result-model-backed box. The box is
 * preselected from the dataset, and every item event writes back to it.
 */
package se.belbezo.ecolego.ui.workbench.views.chart;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.jfree.chart.JFreeChart;

import se.belbezo.ecolego.presentation.MorrisChart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class MorrisChartControlPanel extends
		AbstractChartControlsPanel<MorrisChart> {

	private JComboBox correlationTypeCB;

	public MorrisChartControlPanel(MorrisChart chart, JFreeChart component) {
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
	}

	@Override
	protected void createContent() {
		super.createContent();
		ECorrelationCoefficientType type = getObject()
				.getMorrisDataset().getMuCorrelationType();

		PresentationModel pm = getObject().getParent().getParent();
		pm.getParent().getSimulationModel().getResultModel();

		// DefaultComboBoxModel selects its first added element, so MORRIS_MU is shown until
		// setSelectedItem below picks another entry.
		DefaultComboBoxModel dcbm = new DefaultComboBoxModel();
		dcbm.addElement(ECorrelationCoefficientType.MORRIS_MU);
		dcbm.addElement(ECorrelationCoefficientType.MORRIS_MUSTAR);
		correlationTypeCB = new JComboBox(dcbm);
		// The selection is set before the listener is added, so it does not write to the dataset.
		// A stored type that matches neither entry leaves MORRIS_MU selected.
		correlationTypeCB.setSelectedItem(type);
		correlationTypeCB.addItemListener(new ItemListener() {
			// JComboBox fires a deselect event for the old item and then a select event for the
			// new one. This handler therefore writes twice per change, and the dataset ends up
			// holding the newly selected type.
			public void itemStateChanged(ItemEvent e) {
				getObject().getMorrisDataset()
						.setMuCorrelationType(
								(ECorrelationCoefficientType) e.getItem());
			}

		});

	}

}
