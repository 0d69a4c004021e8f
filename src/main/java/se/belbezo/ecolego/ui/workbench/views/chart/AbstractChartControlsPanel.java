/*
 * Adds a legend-position combo box to the shared chart controls and keeps the chart's legend in
 * step with it. createContent builds the box from the chart's stored legend edge and buildPanel
 * places it, so createContent must have run first or a null box is added. Each change is applied
 * to both the chart object and the JFreeChart component, then saved as a user preference.
 */
package se.belbezo.ecolego.ui.workbench.views.chart;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.jfree.chart.JFreeChart;
import org.jfree.ui.RectangleEdge;

import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.AbstractControlsPanel;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.resources.Resources;

/**
 * The controls panel base for a chart.
 * 
 */

public abstract class AbstractChartControlsPanel<T extends Chart> extends
		AbstractControlsPanel<T, JFreeChart> {

	private JComboBox legendCB;

	public AbstractChartControlsPanel(T object, JFreeChart component) {
		super(object, component);
	}

	@Override
	public JPanel buildPanel() {
		JPanel panel = super.buildPanel();
		panel.add(createSubPanel(EcolegoLabels.LEGEND, legendCB));
		return panel;
	}

	@Override
	protected void createContent() {
		// The stored edge is turned into one of the box's label strings by GUIUtil.toString, the
		// same conversion used when saving the preference.
		RectangleEdge edge = getObject().getLegendPosition();
		legendCB = ComponentFactory.createComboBox(new String[] { EcolegoLabels.NO_LEGEND,
				EcolegoLabels.BOTTOM, EcolegoLabels.RIGHT, EcolegoLabels.TOP,
				EcolegoLabels.LEFT });
		// The item is selected before the listener is attached, so setting the initial value does
		// not run LegendHandler.
		legendCB.setSelectedItem(GUIUtil.toString(edge));
		legendCB.addItemListener(new LegendHandler());
	}

	public JComboBox getLegendComboBox() {
		return legendCB;
	}

	private class LegendHandler implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			String str = (String) legendCB.getSelectedItem();
			// The old legend is always removed, and a new one is added back only for a non-null
			// edge, so a null edge leaves the chart without a legend.
			RectangleEdge edge = GUIUtil.parseRectangleEdge(str);
			getObject().setLegendPosition(edge);
			getComponent().removeLegend();
			if (edge != null) {
				ChartView.addLegend(getObject(), getComponent());
			}

			Resources.putStringPreference("chart.legend-position", GUIUtil
					.toString(edge));
		}
	}
}
