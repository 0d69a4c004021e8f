/*
 * Builds a JFreeChart table dataset that plots one x result against several y results, with one
 * series per y reference. Values are loaded lazily from the ResultModel and held in soft
 * references. Probabilistic contexts give one value per simulation, interpolated at timePoint when
 * the result is time dependent. Other results are read along one time axis shared by all
 * references: either the single context's own time or a series generated across contexts. Changing
 * the model or time point clears every cache and fires a change event, while setting x or outputs
 * clears caches silently. Result-moved events re-point references, and result-removed events drop
 * the affected caches.
 */
package se.belbezo.ecolego.presentation.data;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.TableXYDataset;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.facilialib.domain.common.IUnit;

/**
 * 
 * Dataset of scatter plot values for one x result and multiple y results.
 * Values are read from a ResultModel, at the given time point for
 * probabilistic results and along a common time series otherwise. The
 * loaded values are cached in soft references.
 *
 */

public class ScatterResultDataset extends AbstractXYDataset implements TableXYDataset, ResultModelDataset {
  OutputReference xInfo = null;
  List<OutputReference> yInfos = new ArrayList<OutputReference>();
  SoftReference<double[]> xData;
  /**
   * Indexed in parallel with yInfos, so it is recreated whenever the output list changes.
   */
  SoftReference<double[]>[] yDatas;
  ResultModel resultModel;
  double timePoint;
  private List<String> outputNames;
  private String inputName;
  /**
   * Shared time axis for non-probabilistic results, computed at most once until cleared.
   */
  private double[] time;

  public void setResultModel(ResultModel resultModel) {
    this.resultModel = resultModel;
    clear();
  }

  public double getTimePoint() {
    return timePoint;
  }

  public void setTimePoint(double time) {
    this.timePoint = time;
    clear();
  }

  @SuppressWarnings("unchecked")
  private void clear() {
    xData = null;
    time = null;
    // The new array is sized from the current yInfos so getYData indices line up, and creating it
    // discards all cached y values.
    yDatas = new SoftReference[getSeriesCount()];
    fireDatasetChanged();
  }

  public IUnit getDomainUnit(int series) {
    // The series argument is ignored, because every series shares the x result's unit.
    if (xInfo != null) {
      return resultModel.getUnit(xInfo);
    }
    return null;
  }

  public IUnit getRangeUnit(int series) {
    OutputReference info = yInfos.get(series);
    if (info != null) {
      return resultModel.getUnit(info);
    }
    return null;
  }

  public OutputReference getXInfo() {
    return xInfo;
  }

  public List<OutputReference> getYInfos() {
    return yInfos;
  }

  public void setXInfo(OutputReference r) {
    xInfo = r;
    // Clears the name and the x and time caches but fires no change event.
    inputName = null;
    xData = null;
    time = null;
  }

  @SuppressWarnings("unchecked")
  public void setOutputs(List<OutputReference> outputs) {
    // The list is stored as given, and notifyDataChanged later replaces elements in this same list
    // when results move.
    yInfos = outputs;
    outputNames = null;
    yDatas = new SoftReference[getSeriesCount()];
    time = null;
  }

  public int getSeriesCount() {
    return yInfos.size();
  }

  public Comparable getSeriesKey(int i) {
    // Names are regenerated on every call; when the model, x or outputs are missing, the key is
    // the index as text, for example "2" for series 2.
    inputName = createInputName();
    outputNames = createOutputNames();
    if (resultModel == null || xInfo == null || yInfos == null || yInfos.size() <= 0) {
      return "" + i;
    }
    return inputName + "," + outputNames.get(i); //$NON-NLS-1$
  }

  private String createInputName() {
    if (resultModel != null) {
      return PresentationObjectFactory.generateResultName(xInfo);
    }
    return null;
  }

  private List<String> createOutputNames() {
    if (resultModel != null) {
      return PresentationObjectFactory.generateResultNames(resultModel, yInfos);
    }
    return null;
  }

  public int getItemCount(int series) {
    return getItemCount();
  }

  public int getItemCount() {
    // All series share the x array's length as their item count, and getY returns 0 past the end
    // of a shorter y array.
    double[] xData = getXData();
    if (xData == null) {
      return 0;
    }
    return xData.length;
  }

  public Number getY(int series, int item) {
    double[] data = getYData(series);
    if (data == null || item >= data.length) {
      return 0;
    }
    return data[item];
  }

  public Number getX(int series, int item) {
    double[] data = getXData();
    if (data == null) {
      return 0;
    }
    return data[item];
  }

  public void notifyDataChanged(ResultModelEvent event) {
    if (xInfo != null && yInfos != null) {
      ContextReference ctxRef = event.getContextReference();
      // A move replaces each reference in the old context with a same-named one in the new
      // context; cached arrays are kept and no event is fired.
      if (event.getType() == ResultModelEvent.TYPE_RESULTS_MOVED) {
        // re-point references from the old context to the new one
        ContextReference old = event.getOldContextReference();
        if (xInfo.getContextId().equals(old)) {
          xInfo = OutputReference.create(ctxRef, xInfo.getName());
        }
        for (int i = 0; i < yInfos.size(); i++) {
          OutputReference yInfo = yInfos.get(i);
          if (yInfo.getContextId().equals(old)) {
            yInfos.set(i, OutputReference.create(ctxRef, yInfo.getName()));
          }
        }
      } else if (event.getType() == ResultModelEvent.TYPE_RESULTS_REMOVED) {
        // drop cached data belonging to the affected context
        if (xInfo.getContextId().equals(ctxRef)) {
          xData = null;
        }
        for (int i = 0; i < yInfos.size(); i++) {
          OutputReference yInfo = yInfos.get(i);
          if (yInfo.getContextId().equals(ctxRef)) {
            yDatas[i] = null;
          }
        }
        fireDatasetChanged();
      }
    }
  }

  public double[] getYData(int i) {
    // dont keep a hard reference to the data to allow
    // soft reference to be garbage collected
    double[] data = yDatas[i] != null ? yDatas[i].get() : null;
    // A null load is replaced by an empty array that is cached, so missing results are not
    // re-requested until the next clear.
    if (data == null) {
      OutputReference info = yInfos.get(i);
      data = getData(info);
      if (data == null) {
        data = new double[0];
      }
      yDatas[i] = new SoftReference<double[]>(data);
    }
    return data;
  }

  private double[] getTime() {
    if (time == null && resultModel != null) {
      // Collects the contexts of every y reference and of the x reference.
      Collection<ContextReference> guids = SimulationUtil.getContextReferences(yInfos, true);
      guids.add(xInfo.getContextId());
      try {
        // When exactly one context is collected, its own time is used; otherwise a time series is
        // generated over all of them.
        if (guids.size() == 1) {
          time = resultModel.getTime(guids.iterator().next());
        } else {
          time = resultModel.generateTimeSeries(null, true, guids.toArray(new ContextReference[guids.size()]));
        }
      } catch (RepositoryException e) {
        // On failure, time stays null and the load is tried again on the next call.
        e.printStackTrace();
      }
    }
    return time;
  }

  private double[] getData(OutputReference info) {
    double[] data = null;
    if (resultModel != null && info != null) {
      try {
        // Probabilistic results give one value per simulation, read at timePoint when time
        // dependent and with index 0 otherwise.
        if (resultModel.isProbabilistic(info.getContextId())) {
          if (resultModel.isTimeDependent(info)) {
            data = resultModel.interpolate(info, timePoint);
          } else {
            data = resultModel.getForAllSimulations(info, 0);
          }
        } else {
          // Non-probabilistic results use the shared time axis, so x and y arrays have equal
          // lengths.
          double time[] = getTime();
          if (time != null) {
            if (resultModel.isTimeDependent(info)) {
              data = resultModel.interpolate(info, time, 0);
            } else if (time != null) {
              data = new double[time.length];
              double dataValue = resultModel.get(info, 0, 0);
              // A time-independent value is repeated over the axis; for example, a value of 5 over
              // three time points gives {5, 5, 5}.
              Arrays.fill(data, dataValue);
            }
          }
        }
      } catch (RepositoryException e) {
        // A repository failure yields an empty array, which the callers cache.
        data = new double[0];
      }
    }    
    return data;
  }

  public double[] getXData() {
    // dont keep a hard reference to the data to allow
    // soft reference to be garbage collected
    double[] data = xData != null ? xData.get() : null;
    if (data == null) {
      data = getData(xInfo);
      if (data == null) {
        data = new double[0];
      }
      xData = new SoftReference<double[]>(data);
    }
    return data;
  }

  public boolean isCheckSize() {
    // Size checking is not supported, and the matching setter does nothing.
    return false;
  }

  public void setCheckSize(boolean checkSize) {

  }

  @Override
  public Object clone() {
    try {
      // Object.clone copies fields shallowly, so the copy shares yInfos and the cache arrays; it
      // returns null if cloning is refused.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      return null;
    }
  }

}
