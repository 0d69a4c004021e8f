/*
 * Tornado chart of correlations between probabilistic inputs and one output, drawn on a FastXYPlot
 * from a TornadoResultDataset. The same dataset is also offered as a two-column table of series
 * key and correlation. When the dataset asks for R², updateAnnotations replaces the plot
 * annotations with a box listing the plain, rank and log R² for the output at the dataset's time
 * point. The box gets these values from the parent's result model.
 */
package se.belbezo.ecolego.presentation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.jfree.chart.annotations.AbstractXYAnnotation;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.IntervalXYDataset;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.presentation.data.TornadoResultDataset;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.chart.FastXYPlot;

public class TornadoChart extends Chart {

	public TornadoChart(final String name) {
		super(name);
		setPlot(new FastXYPlot());
		setDataset(new TornadoResultDataset());
	}

	public TornadoChart(TornadoChart chart) {
		super(chart);
	}

	@Override
	public TornadoResultDataset getDataset() {
		return (TornadoResultDataset) super.getDataset();
	}

	@Override
	public String getDefaultComment() {
		// The default comment is a title built from the dataset's output. It is null when there is
		// no dataset, no parent or no output.
		if (getDataset() != null && getParent() != null) {
			OutputReference output = getDataset().getOutput();
			if (output != null)
				return PresentationModel.getPresentationModel(this).getFactory().createTitle(output);
		}
		return null;
	}

	@Override
	public XYPlot getPlot() {
		return (XYPlot) super.getPlot();
	}

	@Override
	public TableModel[] getTableData() {
		return new TableModel[] { new TornadoTableModel(getDataset()) };
	}

	/**
	 * One row per dataset series: column 0 is the series key and column 1 is the y value of the
	 * series' first item.
	 */
	public class TornadoTableModel extends AbstractTableModel {

		private final IntervalXYDataset dataset;

		public TornadoTableModel(TornadoResultDataset dataset) {
			this.dataset = dataset;
		}

		/** @see javax.swing.table.TableModel#getColumnClass(int) */
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == 0)
				return Object.class;
			return Double.class;
		}

		/** @see javax.swing.table.TableModel#getColumnCount() */
		public int getColumnCount() {
			return 2;
		}

		/** @see javax.swing.table.TableModel#getColumnName(int) */
		public String getColumnName(int columnIndex) {
			if (columnIndex == 0)
				return EcolegoLabels.OUTPUT;
			else
				return EcolegoLabels.CORRELATION;
		}

		/** @see javax.swing.table.TableModel#getRowCount() */
		public int getRowCount() {
			return dataset.getSeriesCount();
		}

		/** @see javax.swing.table.TableModel#getValueAt(int, int) */
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0)
				return dataset.getSeriesKey(rowIndex);
			else
				return dataset.getY(rowIndex, 0);
		}

	}

	@Override
	public void updateAnnotations() {
		OutputReference ref = getDataset().getOutput();
		// Without an output or a parent there is no result model, so any existing annotations are
		// left as they are.
		if (ref == null || getParent() == null)
			return;

		ResultModel resultModel = getResultModel();
		// Every annotation is removed first so that repeated updates do not stack R² boxes.
		for (Object annotation : ((XYPlot) plot).getAnnotations()) {
			((XYPlot) plot).removeAnnotation((XYAnnotation) annotation);
		}

		if (getDataset().getR2()) {
			// The inputs are grouped by the dataset's correlation type and fed to the R²
			// calculations in the annotation.
			List<OutputReference> inputsR = resultModel.getGroupedProbabilisticInputs(getDataset()
					.getCorrelationType(), ref);
			((XYPlot) plot).addAnnotation(new TornadoR2Annotation(inputsR, ref, getDataset().getTimePoint(),
					ECorrelationDataProcess.NONE));
		}

	}

	private ResultModel getResultModel() {
		return getParent() != null ? getParent().getResultModel() : null;
	}

	public class TornadoR2Annotation extends AbstractXYAnnotation {

		private final List<OutputReference> inputs;

		private final OutputReference output;

		private final ECorrelationDataProcess ranked;

		private final Double timePoint;

		public TornadoR2Annotation(List<OutputReference> inputsR, OutputReference outputReference, Double timePoint,
				ECorrelationDataProcess ranked) {
			this.inputs = inputsR;
			this.output = outputReference;
			this.timePoint = timePoint;
			this.ranked = ranked;
		}

		public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis rangeAxis, ValueAxis domainAxis,
				int rendererIndex, PlotRenderingInfo info) {
			g2.setColor(Color.black);
			PlotOrientation orientation = plot.getOrientation();
			Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(), orientation);
			Plot.resolveRangeAxisLocation(plot.getRangeAxisLocation(), orientation);

			// NaN is the default, shown as "-". If one call throws, the later calls are skipped
			// and their values stay NaN.
			Double R2 = Double.NaN;
			Double RR2 = Double.NaN;
			Double RL2 = Double.NaN;

			try {
				R2 = getResultModel().getR2(output, inputs, timePoint, ECorrelationDataProcess.NONE);
				RR2 = getResultModel().getR2(output, inputs, timePoint, ECorrelationDataProcess.RANK);
				RL2 = getResultModel().getR2(output, inputs, timePoint, ECorrelationDataProcess.LOG);
			}
			catch (RepositoryException e) {
				e.printStackTrace();
			}

			DecimalFormat df = new DecimalFormat("#0.0000"); //$NON-NLS-1$
			String r2 = String.format(EcolegoMessages.getString("TornadoChart.R2Label"), //$NON-NLS-1$
					(R2 != null && !Double.isNaN(R2)) ? df.format(R2) : "-"); //$NON-NLS-1$
			String r2rank = String.format(EcolegoMessages.getString("TornadoChart.R2RankLabel"), //$NON-NLS-1$
					(RR2 != null && !Double.isNaN(RR2)) ? df.format(RR2) : "-"); //$NON-NLS-1$
			String r2log = String.format(EcolegoMessages.getString("TornadoChart.R2LogLabel"), //$NON-NLS-1$
					(RL2 != null && !Double.isNaN(RL2)) ? df.format(RL2) : "-"); //$NON-NLS-1$

			FontMetrics font = g2.getFontMetrics();
			Rectangle2D r2bounds = font.getStringBounds(r2, g2);
			Rectangle2D r2rankBounds = font.getStringBounds(r2rank, g2);
			Rectangle2D r2logBounds = font.getStringBounds(r2log, g2);

			// The three labels are stacked at a fixed 50,50 pixel offset: with heights h1 and h2,
			// the rank line starts at y 50+h1 and the log line at 50+h1+h2.
			r2bounds.setRect(50, 50, r2bounds.getWidth(), r2bounds.getHeight());
			r2rankBounds.setRect(50, r2bounds.getY() + r2bounds.getHeight(), r2rankBounds.getWidth(), r2rankBounds
					.getHeight());
			r2logBounds.setRect(50, r2rankBounds.getY() + r2rankBounds.getHeight(), r2logBounds.getWidth(), r2logBounds
					.getHeight());

			Rectangle2D bounds = new Rectangle2D.Double();
			// The union of the three label rectangles gives the area of the white backing box and
			// its border, padded by 2 pixels.
			Rectangle2D.union(r2bounds, r2rankBounds, bounds);
			Rectangle2D.union(bounds, r2logBounds, bounds);

			g2.setColor(Color.white);
			g2.fillRect((int) bounds.getX() - 2, (int) bounds.getY() - 2, (int) bounds.getWidth() + 2, (int) bounds
					.getHeight()
					+ 2);
			g2.setColor(Color.black);
			g2.setStroke(new BasicStroke());
			g2.drawRect((int) bounds.getX() - 2, (int) bounds.getY() - 2, (int) bounds.getWidth() + 2, (int) bounds
					.getHeight()
					+ 2);

			// drawString takes a baseline, so the font ascent is added to each rectangle's top.
			g2.drawString(r2, (int) r2bounds.getX(), (int) r2bounds.getY() + font.getAscent());
			g2.drawString(r2rank, (int) r2rankBounds.getX(), (int) r2rankBounds.getY() + font.getAscent());
			g2.drawString(r2log, (int) r2logBounds.getX(), (int) r2logBounds.getY() + font.getAscent());
		}

	}

}
