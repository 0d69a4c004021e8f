/*
 * Turns the points of a MorrisResultDataset into one four-point line series. The x values are the
 * smallest x, zero, and the largest x twice. When the Morris dataset uses the MORRIS_MU type, the
 * y values are 2|x|/sqrt(r) at the two ends and 0 at zero. Both arrays are cached in plain fields
 * and cleared, with a change event, by notifyDataChanged, which the setters call.
 */
package se.belbezo.ecolego.presentation.data;

import org.jfree.data.xy.AbstractXYDataset;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class MorrisLineResultDataset extends AbstractXYDataset implements ResultModelDataset {

	double[] xData;
	double[] yData;
	ResultModel resultModel;
	MorrisResultDataset morrisResultDataset;

	public MorrisLineResultDataset(MorrisResultDataset morrisResultDataset) {
		setMorrisResultDataset(morrisResultDataset);
	}
	
	public void setMorrisResultDataset(MorrisResultDataset morrisResultDataset) {
		this.morrisResultDataset = morrisResultDataset;
		notifyDataChanged(ResultModelEvent.ALL_CHANGED);
	}

	public void setResultModel(ResultModel resultModel) {
		this.resultModel = resultModel;
		notifyDataChanged(ResultModelEvent.ALL_CHANGED);
	}

	public int getSeriesCount() {
		return 1;
	}

	public Comparable getSeriesKey(int i) {
		return "SEMi"; //$NON-NLS-1$
	}

	public IUnit getDomainUnit(int series) {
		return null;
	}

	public IUnit getRangeUnit(int series) {
		return null;
	}

	public int getItemCount(int series) {
		return getXData() != null ? getXData().length : 0;
	}

	public Number getY(int series, int item) {
		double[] data = getYData();
		if (data != null && data.length != 0)
			return data[item];
		else
			return 0;
	}

	public Number getX(int series, int item) {
		double[] data = getXData();
		if (data != null && data.length != 0)
			return data[item];
		else
			return 0;
	}

	public void notifyDataChanged(ResultModelEvent event) {
		if (yData != null)
			yData = null;
		if (xData != null)
			xData = null;
		fireDatasetChanged();
	}

	public double[] getYData() {
		// Example: x values 0.4, -0.2 and 1.0 give xData {-0.2, 0, 1.0, 1.0}, and with r = 4 this
		// yields {0.2, 0, 1.0, 1.0}. With another mu type or no model, yData stays null and getY
		// returns 0. An r of 0 divides by zero, giving Infinity, or NaN for a zero x.
		if (yData == null && resultModel != null && morrisResultDataset.getMuCorrelationType() == ECorrelationCoefficientType.MORRIS_MU) {
			double[] xData = getXData();
			if (xData != null) {
				int r = resultModel.getR(getOutput().getContextId());
				double y0 = 2.0*Math.abs(xData[0]) / Math.sqrt(r);
				double y2 = 2.0*Math.abs(xData[2]) / Math.sqrt(r);
				yData = new double[] {y0, 0, y2, y2};
			}
		}
		return yData;
	}

	public double[] getXData() {
		if (xData == null) {
			double minX = Double.POSITIVE_INFINITY;
			double maxX = Double.NEGATIVE_INFINITY;
			// With no Morris series the cache stays null, so getItemCount reports 0 and the next
			// read tries again.
			if (morrisResultDataset.getSeriesCount() == 0) {
				xData = null;
			} else {
				for (int i = 0; i < morrisResultDataset.getSeriesCount(); i++) {
					// Each Morris series has one item, so item 0 is its only x value.
					double xValue = morrisResultDataset.getXValue(i, 0);
					maxX = Math.max(maxX, xValue);
					minX = Math.min(minX, xValue);
				}
				xData = new double[] {minX, 0, maxX, maxX};
			}
		}
		return xData;
	}

	public boolean isCheckSize() {
		return false;
	}

	public void setCheckSize(boolean checkSize) {
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	public OutputReference getOutput() {
		return morrisResultDataset.getOutput();
	}

}
