/*
 * Controls for a time chart, grouped into plot options and axis options. The plot group holds the
 * legend box with line and shape toggles, and the axis group holds log-scale toggles for x and y.
 * createContent reads the current state from the chart's XYPlot so each checkbox starts out
 * matching what is drawn. Each handler applies its toggle directly to the plot or its renderer and
 * saves it as a user preference. The renderer must be an XYLineAndShapeRenderer.
 */
package se.belbezo.ecolego.ui.workbench.views.chart;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

import se.belbezo.ecolego.presentation.TimeChart;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.chart.FixedLogAxis;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.resources.Resources;

public class TimeChartControlsPanel extends
		AbstractChartControlsPanel<TimeChart> {

	private JCheckBox logXCB;
	private JCheckBox logYCB;
	private JCheckBox linesCB;
	private JCheckBox shapesCB;

	public TimeChartControlsPanel(TimeChart chart, JFreeChart component) {
		super(chart, component);
	}

	@Override
	public JPanel buildPanel() {
		// Skips the inherited buildPanel, which would put the legend box in a group of its own,
		// and places it with the line and shape toggles instead.
		JPanel panel = createBasePanel();
		panel.add(createSubPanel(EcolegoLabels.PLOT, getLegendComboBox(),
				linesCB, shapesCB));
		panel.add(createSubPanel(EcolegoLabels.AXIS, logXCB, logYCB));
		return panel;
	}

	@Override
	protected void createContent() {
		super.createContent();
		XYPlot plot = getObject().getPlot();
		// An axis counts as logarithmic only if it is a FixedLogAxis; any other axis class starts
		// with the box unchecked.
		boolean isLog = plot.getDomainAxis() instanceof FixedLogAxis;
		logXCB = ComponentFactory.createCheckBox(EcolegoLabels.LOG_X, isLog);
		logXCB.addItemListener(new LogXHandler());

		isLog = plot.getRangeAxis() instanceof FixedLogAxis;
		logYCB = ComponentFactory.createCheckBox(EcolegoLabels.LOG_Y, isLog);
		logYCB.addItemListener(new LogYHandler());

		// Requires the plot's renderer to be an XYLineAndShapeRenderer; any other renderer type
		// makes this cast throw ClassCastException.
		XYLineAndShapeRenderer renderer = ((XYLineAndShapeRenderer) plot
				.getRenderer());
		linesCB = ComponentFactory.createCheckBox(EcolegoLabels.LINES);
		// Every checkbox gets its initial state before its listener is attached, so setting up the
		// panel does not fire handlers or write preferences.
		linesCB.setSelected(renderer.getBaseLinesVisible());
		linesCB.addItemListener(new LinesHandler());

		shapesCB = ComponentFactory.createCheckBox(EcolegoLabels.SHAPES);
		shapesCB.setSelected(renderer.getBaseShapesVisible());
		shapesCB.addItemListener(new ShapesHandler());
	}

	private class LogXHandler implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			// Reads the box state rather than the event's state change, so the handler applies the
			// current checkbox value on either select or deselect.
			boolean isLog = logXCB.isSelected();
			XYPlot plot = getObject().getPlot();
			// changeLog is given the current domain axis and the wanted scale, and returns the
			// ValueAxis to install. setDomainAxis then makes the plot notify its listeners so the
			// chart redraws.
			ValueAxis axis = PresentationObjectFactory.changeLog(plot
					.getDomainAxis(), isLog);
			plot.setDomainAxis(axis);

			Resources.putBooleanPreference("chart.log-x", isLog);
		}
	}

	private class LogYHandler implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			boolean isLog = logYCB.isSelected();
			XYPlot plot = getObject().getPlot();
			// Same steps as the x handler, applied to the range axis and the chart.log-y
			// preference.
			ValueAxis axis = PresentationObjectFactory.changeLog(plot
					.getRangeAxis(), isLog);
			plot.setRangeAxis(axis);

			Resources.putBooleanPreference("chart.log-y", isLog);
		}
	}

	private class LinesHandler implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			boolean isLines = linesCB.isSelected();
			XYPlot plot = getObject().getPlot();
			XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot
					.getRenderer();
			// Sets the renderer's base flag, which JFreeChart uses for every series that has no
			// line-visibility setting of its own.
			renderer.setBaseLinesVisible(isLines);

			Resources.putBooleanPreference("chart.lines", isLines);
		}
	}

	private class ShapesHandler implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			boolean isShapes = shapesCB.isSelected();
			XYPlot plot = getObject().getPlot();
			XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot
					.getRenderer();
			// Same as the lines toggle but for the base shapes flag, so series with their own
			// shape setting keep it.
			renderer.setBaseShapesVisible(isShapes);

			Resources.putBooleanPreference("chart.shapes", isShapes);
		}
	}

}
