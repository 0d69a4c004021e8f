/*
 * Presents three result outputs from a ResultModel as one XYZ series for a JFreeChart map plot,
 * with x, y and z values read item by item. Each axis array is built lazily by its getter and held
 * in a soft reference, so it can be reclaimed under memory pressure and rebuilt on the next
 * access. Changing the result model or time point clears all three caches and notifies listeners.
 * Changing a single axis reference drops only that axis's cache, without notifying.
 * notifyDataChanged moves the references to a relocated result context and drops caches whose
 * results were removed.
 */
package se.belbezo.ecolego.presentation.data;

import java.lang.ref.SoftReference;
import java.util.List;

import org.jfree.data.xy.AbstractXYZDataset;
import org.jfree.data.xy.TableXYDataset;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.facilialib.domain.common.IUnit;

public class MapResultDataset extends AbstractXYZDataset implements TableXYDataset, ResultModelDataset {
	OutputReference xInfo, yInfo, zInfo;
	/**
	 * A null field and a cleared soft reference are handled the same way: the matching getter
	 * rebuilds the array.
	 */
	SoftReference<double[]> xData, yData, zData;
	ResultModel resultModel;
	double timePoint;
	private String outputNames;
	private String inputName;
	
	public void setResultModel(ResultModel resultModel) {
		this.resultModel = resultModel;
		clear();
	}
	
	public double getTimePoint() {
		return timePoint;
	}
	
	public void setTimePoint(double timePoint) {
		this.timePoint = timePoint;
		clear();
	}
	
	private void clear() {
		xData = null;
		yData = null;
		zData = null;
		// Listeners redraw and pull fresh arrays through the getters, which rebuild the ones
		// cleared above.
		super.fireDatasetChanged();
	}

	public IUnit getDomainUnit(int series) {
		if (xInfo != null) {
			return resultModel.getUnit(xInfo);
		}
		return null;
	}

	public IUnit getRangeUnit(int series) {
		if (yInfo != null) {
			return resultModel.getUnit(yInfo);
		}
		return null;
	}
	
	public OutputReference getXInfo() {
		return xInfo;
	}
	
	public OutputReference getYInfo() {
		return yInfo;
	}
	
	public OutputReference getZInfo() {
		return zInfo;
	}
	
	public void setXInfo(OutputReference info) {
		this.xInfo = info;
		// No change event is fired here, so a chart shows the new axis only after a later
		// notification.
		this.xData = null;
	}
	
	public void setYInfo(OutputReference info) {
		this.yInfo = info;
		this.yData = null;
	}
	
	public void setZInfo(OutputReference info) {
		this.zInfo = info;
		this.zData = null;
	}
	
	
	public int getSeriesCount() {
		// All three axes form this one series, so the series argument of the accessors below is
		// ignored.
		return 1;
	}

	public Comparable getSeriesKey(int i) {
		// inputName is recomputed on every call and is null when no result model is set.
		inputName = createInputName();
		if (resultModel != null && zInfo != null) {
			return inputName;
		}
		// Without a model or z reference the key is just the index as text, for example "0".
		return "" + i;
	}
	
	private String createInputName() {
		if (resultModel != null) {
			return PresentationObjectFactory.generateResultName(zInfo);
		}
		return null;
	}

	/**
	 * The x array sets the item count; when y or z is shorter, their missing items read as 0.
	 */
	public int getItemCount(int series) {
		return getItemCount();
	}

	public int getItemCount() {
		double[] xData = getXData();
		if (xData == null) {
			return 0;
		}
		return xData.length;
	}

	public Number getX(int series, int item) {
		double[] data = getXData();
		if (data == null) {
			// Unlike getY and getZ there is no bounds check, so item must stay below getItemCount.
			return 0;
		}
		return data[item];
	}
	
	public Number getY(int series, int item) {
		double[] data = getYData();
		if (data != null && item < data.length) {
			return data[item];
		}
		return 0;
	}
	
	public Number getZ(int series, int item) {
		double[] data = getZData();
		if (data != null && item < data.length) {
			return data[item];
		}
		return 0;
	}
	
	@Override
	public void notifyDataChanged(ResultModelEvent event) {
		// All three references are needed before any event is handled.
		if (xInfo == null || yInfo == null || zInfo == null) {
			return;
		}
		
		ContextReference ctxRef = event.getContextReference();
		
		// event type 2: the context reference has changed, type 1: the results have changed
		if (event.getType() == ResultModelEvent.TYPE_RESULTS_MOVED) {
			ContextReference old = event.getOldContextReference();
			// Only references in the old context are rebuilt, keeping their output name; cached
			// arrays are kept and no change event is fired.
			if (xInfo.getContextId().equals(old)) {
				xInfo = OutputReference.create(ctxRef, xInfo.getName());
			}
			
			if (yInfo.getContextId().equals(old)) {
				yInfo = OutputReference.create(ctxRef, yInfo.getName());
			}
			
			if (zInfo.getContextId().equals(old)) {
				zInfo = OutputReference.create(ctxRef, zInfo.getName());
			}
		} else if (event.getType() == ResultModelEvent.TYPE_RESULTS_REMOVED) {
			if (xInfo.getContextId().equals(ctxRef)) {
				xData = null;
			} 
			if (yInfo.getContextId().equals(ctxRef)) {
				yData = null;
			}
			if (zInfo.getContextId().equals(ctxRef)) {
				zData = null;
			}
			// Fired even when no reference used the removed context.
			super.fireDatasetChanged();
		}
	}
	
	private double[] getData(OutputReference ref) {
		double[] data = null;
		if (resultModel != null && ref != null) {
			int wildcardPos = -1;
			for (int i = 0; i < ref.getNumberOfIndices(); i++) {
				if (ref.isWildcard(i)) {
					wildcardPos = i;
				}
			}
			OutputInfo info = resultModel.getOutputInfo(ref);
			List<String>[] lists = new List[info.getDimension()];
			for (int i = 0; i < lists.length; i++) {
				
			}
		}
		return data;
	}
	
	public double[] getXData() {
		double[] data = xData != null ? xData.get() : null;
		if (data == null) {
			data = getData(xInfo);
			if (data == null) {
				// An empty array is cached, so later calls return it without calling getData again
				// until the cache is cleared.
				data = new double[0];
			}
			xData = new SoftReference<double[]>(data);
		}
		return data;
	}
	
	public double[] getYData() {
		double[] data = yData != null ? yData.get() : null;
		if (data == null) {
			data = getData(yInfo);
			if (data == null) {
				data = new double[0];
			}
			yData = new SoftReference<double[]>(data);
		}
		return data;
	}
	
	public double[] getZData() {
		double[] data = zData != null ? zData.get() : null;
		if (data == null) {
			data = getData(zInfo);
			if (data == null) {
				data = new double[0];
			}
			zData = new SoftReference<double[]>(data);
		}
		return data;
	}
	

	public boolean isCheckSize() {
		// Always false, and setCheckSize ignores its argument.
		return false;
	}

	public void setCheckSize(boolean checkSize) {
		
	}
	
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// The exception is only printed and the caller receives null instead of a copy.
			e.printStackTrace();
			return null;
		}
	}
}
