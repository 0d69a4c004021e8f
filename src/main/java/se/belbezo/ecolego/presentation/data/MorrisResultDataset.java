/*
 * Supplies Morris sensitivity results for one output against a list of inputs as an XY dataset
 * with one series per input and one item in each. An input's x value is the coefficient of the
 * chosen mu type and its y value is the MORRIS_SIGMA coefficient. Both are fetched by
 * ResultModel.getCorrelations for the same output, inputs, time point and process. The two arrays
 * and the series names are cached lazily; setters clear them, and several also fire a change event
 * through notifyDataChanged.
 */
package se.belbezo.ecolego.presentation.data;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.jfree.data.xy.AbstractXYDataset;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.util.Util;
import se.belbezo.math.common.ECorrelationCoefficientType;

/**
 * Dataset class for the result of Morris Sensitivity analysis 
 */
public class MorrisResultDataset extends AbstractXYDataset implements ResultModelDataset {

	List<OutputReference> inputInfos = new ArrayList<OutputReference>();
	OutputReference outputInfo;
	/**
	 * Soft references let the garbage collector drop the arrays under memory pressure, and
	 * getXData and getYData recompute them on the next read.
	 */
	SoftReference<double[]> xData;
	SoftReference<double[]> yData;
	ResultModel resultModel;
	double timePoint;
	private List<String> inputNames;
	private ECorrelationDataProcess process = ECorrelationDataProcess.NONE;
	private ECorrelationCoefficientType correlationMuType;

	public MorrisResultDataset() {
	}

	public void setResultModel(ResultModel resultModel) {
		this.resultModel = resultModel;
		notifyDataChanged(ResultModelEvent.ALL_CHANGED);
	}

	/**
	 * @return the timePoint
	 */
	public double getTimePoint() {
		return timePoint;
	}

	/**
	 * @param timePoint the timePoint to set
	 */
	public void setTimePoint(double timePoint) {
		this.timePoint = timePoint;
		xData = null;
		yData = null;
		fireDatasetChanged();
	}

	public IUnit getDomainUnit(int series) {
		return null;
	}

	public IUnit getRangeUnit(int series) {
		return null;
	}

	public List<OutputReference> getInputs() {
		return inputInfos;
	}

	public void setInputs(List<OutputReference> info) {
		inputInfos = info;
		inputNames = null;
		xData = null;
		yData = null;
	}

	public OutputReference getOutput() {
		return outputInfo;
	}

	public void setOutput(OutputReference info) {
		outputInfo = info;
		xData = null;
		yData = null;
	}

	public int getSeriesCount() {
		return inputInfos.size();
	}

	private List<String> createResultNames() {
		if (resultModel == null)
			return null;
		return PresentationObjectFactory.generateResultNames(resultModel, inputInfos);
	}

	/**
	 * Names are generated once after each invalidation; with no ResultModel the key is the empty
	 * string.
	 */
	public Comparable getSeriesKey(int i) {
		if (inputNames == null) {
			inputNames = createResultNames();
		}
		if (resultModel == null || inputNames == null)
			return ""; //$NON-NLS-1$
		else
			return inputNames.get(i);
	}

	public int getItemCount(int series) {
		return 1;
	}

	/**
	 * Indexed by series because each series holds a single item; with no data every point reads as
	 * 0.
	 */
	public Number getY(int series, int item) {
		double[] data = getYData();
		if (data != null && data.length != 0)
			return data[series];
		else
			return 0;
	}

	public Number getX(int series, int item) {
		double[] data = getXData();
		if (data != null && data.length != 0)
			return data[series];
		else
			return 0;
	}

	public void notifyDataChanged(ResultModelEvent event) {
		if (yData != null)
			yData = null;
		if (xData != null)
			xData = null;
		inputNames = null;
		fireDatasetChanged();
	}

	public double[] getYData() {
		// A failed or null fetch is cached as an empty array, so getY returns 0 for every series
		// until the caches are cleared; with no ResultModel nothing is cached and null is
		// returned.
		double[] data = yData != null ? yData.get() : null;
		if (data == null && resultModel != null) {
			try {
				data = resultModel.getCorrelations(outputInfo, inputInfos, timePoint,
						ECorrelationCoefficientType.MORRIS_SIGMA, process);
			} catch (RepositoryException e) {
				e.printStackTrace();
			}
			if (data == null)
				data = new double[] {};
			yData = new SoftReference<double[]>(data);
		}
		return data;
	}

	public double[] getXData() {
		double[] data = xData != null ? xData.get() : null;
		if (data == null && resultModel != null) {
			try {
				// Works as getYData does, but with the selected mu type in place of MORRIS_SIGMA.
				data = resultModel.getCorrelations(outputInfo, inputInfos, timePoint, correlationMuType, process);
			} catch (RepositoryException e) {
				e.printStackTrace();
			}
			if (data == null)
				data = new double[] {};
			xData = new SoftReference<double[]>(data);
		}
		return data;
	}

	public ECorrelationDataProcess getProcess() {
		return process;
	}

	public void setProcess(ECorrelationDataProcess process) {
		this.process = process;
		notifyDataChanged(ResultModelEvent.ALL_CHANGED);
	}

	public boolean isCheckSize() {
		return false;
	}

	public void setCheckSize(boolean checkSize) {
	}

	/**
	 * The copy shares the inputs list object and the output reference with the original, and each
	 * setter fires only on the new instance.
	 */
	public Object clone() {
		MorrisResultDataset ds = new MorrisResultDataset();
		ds.setInputs(getInputs());
		ds.setOutput(getOutput());
		ds.setProcess(process);
		ds.setTimePoint(timePoint);
		ds.setMuCorrelationType(correlationMuType);
		return ds;
	}

	/**
	 * @return the correlationMuType
	 */
	public ECorrelationCoefficientType getMuCorrelationType() {
		return correlationMuType;
	}

	/**
	 * @param type the correlationMuType to set
	 */
	public void setMuCorrelationType(ECorrelationCoefficientType type) {
		// Setting the type it already has clears nothing and fires no event.
		if (!Util.safeEquals(correlationMuType, type)) {
			correlationMuType = type;
			notifyDataChanged(ResultModelEvent.ALL_CHANGED);
		}

	}

}
