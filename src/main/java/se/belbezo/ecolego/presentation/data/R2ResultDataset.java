/*
 * Supplies a JFreeChart table dataset of R^2 values, with one series for each enabled variant
 * (plain, ranked, logged) and one item for each time point of a mother correlation dataset.
 * Setting the result model or toggling a variant rebuilds the series key list through init, which
 * discards the cached matrix and fires a change event. getCorrelationData computes a
 * time-by-series matrix lazily by asking the ResultModel for R^2 at each time point. It holds the
 * matrix only through a soft reference, so it is rebuilt after garbage collection, while x values
 * and item counts come from the mother dataset.
 */
package se.belbezo.ecolego.presentation.data;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.TableXYDataset;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.math.common.ECorrelationCoefficientType;

/**
 * 
 * Dataset of R^2 values for the output and the multiple inputs defined in the
 * correlation data set. R^2 values are calculated by a ResultModel for each
 * time point of the correlation data set. The calculated values are cached
 * in a soft reference.
 * 
 */

public class R2ResultDataset  extends AbstractXYDataset implements TableXYDataset, ResultModelDataset {
  private static final String R2_RANKED      = EcolegoMessages.getString("R2ResultDataset.R2RankLabel"); //$NON-NLS-1$
  private static final String R2_LOGGED      = EcolegoMessages.getString("R2ResultDataset.R2LogLabel"); //$NON-NLS-1$
  private static final String R2             = EcolegoMessages.getString("R2ResultDataset.R2Label"); //$NON-NLS-1$

  /**
   * Matrix indexed as [time index][series index]; a null reference or a collected referent makes
   * the next read recompute it.
   */
  SoftReference<double[][]> correlationData;
  ECorrelationCoefficientType correlationType;
  ResultModel resultModel;
  /**
   * Keys are added in the order plain, ranked, logged, filtered by the flags, and a key's position
   * here is its column in the correlation matrix.
   */
  List<String> seriesKeys = new ArrayList<String>();
  private CorrelationTimeResultDataset correlationDataset;
  boolean includeR2;
  boolean includeRankedR2;
  boolean includeLoggedR2;

  public R2ResultDataset(CorrelationTimeResultDataset motherResult) {
    this.correlationDataset = motherResult;
  }

  public void setResultModel(ResultModel resultModel) {
    this.resultModel = resultModel;
    init();
  }

  /**
   * Column positions depend on which flags are set; for example, with only ranked and logged
   * enabled, ranked is column 0 and logged is column 1, so the cached matrix must be dropped after
   * every rebuild.
   */
  private void init() {
    seriesKeys.clear();
    if (includeR2) {
      seriesKeys.add(R2);
    }
    if (includeRankedR2) {
      seriesKeys.add(R2_RANKED);
    }
    if (includeLoggedR2) {
      seriesKeys.add(R2_LOGGED);
    }    
    // notifyDataChanged returns early without dropping the cache while the mother dataset has no
    // input infos.
    notifyDataChanged(ResultModelEvent.ALL_CHANGED);
  }

  public IUnit getDomainUnit(int series) {
    // The series argument is ignored, and every series reports the unit of the mother dataset's
    // first series.
    return correlationDataset != null ? correlationDataset.getDomainUnit(0) : null;
  }

  public IUnit getRangeUnit(int series) {
    return null;
  }

  public boolean isIncludeR2() {
    return includeR2;
  }

  public void setIncludeR2(boolean includeR2) {
    this.includeR2 = includeR2;
    init();
  }

  public boolean isIncludeRankedR2() {
    return includeRankedR2;
  }

  public void setIncludeRankedR2(boolean includeRankedR2) {
    this.includeRankedR2 = includeRankedR2;
    init();
  }

  public boolean isIncludeLoggedR2() {
    return includeLoggedR2;
  }

  public void setIncludeLoggedR2(boolean includeLoggedR2) {
    this.includeLoggedR2 = includeLoggedR2;
    init();
  }

  public int getSeriesCount() {
    return seriesKeys.size();
  }

  public Comparable getSeriesKey(int i) {
    return seriesKeys.get(i);
  }

  public int getItemCount(int series) {
    return getItemCount();
  }

  public Number getY(int series, int item) {
    double[][] data = getCorrelationData();
    // Returns 0 when no matrix exists or the item lies past the computed rows, which happens when
    // the mother dataset reports more items than the matrix holds, including the empty matrix
    // cached after a failure.
    if (data == null || item >= data.length || data[item] == null) {
      return 0;
    }
    return data[item][series];
  }

  public Number getX(int series, int item) {
    // Passes the series index straight to the mother dataset, so x values are the mother's values
    // for the same index.
    return correlationDataset != null ? correlationDataset.getX(series, item) : null;
  }

  public void notifyDataChanged(ResultModelEvent event) {
    if (correlationDataset.getInputInfos() == null) {
      return;
    }
    if (correlationData != null) {
      // Dropping the reference forces getCorrelationData to rebuild the matrix on its next call.
      correlationData = null;
    }
    fireDatasetChanged();
  }

  public double[][] getCorrelationData() {
    // dont keep a hard reference to the data to allow
    // soft reference to be garbage collected
    double[][] data = correlationData != null ? correlationData.get() : null;
    // Recomputes only when nothing is cached; with no result model it returns null and caches
    // nothing.
    if (data == null && resultModel != null) {
      double[] timeData = correlationDataset.getTimeData();
      List<OutputReference> inputInfos = correlationDataset.getInputInfos();
      OutputReference outputInfo = correlationDataset.getOutput();
      try {
        if (timeData != null && timeData.length > 0 && inputInfos != null && outputInfo != null) {
          // Rows follow the mother's time points and columns follow seriesKeys; with no flag set,
          // every row has zero columns.
          data = new double[timeData.length][getSeriesCount()];
          for (int t = 0; t < timeData.length; t++) {
            double time = timeData[t];
            Double r;
            if (includeR2) {
              r = resultModel.getR2(outputInfo, inputInfos, time, ECorrelationDataProcess.NONE);
              // A null, infinite or NaN coefficient is stored as 0.
              data[t][seriesKeys.indexOf(R2)] = r != null && !r.isInfinite() && !r.isNaN() ? r.doubleValue() : 0;
            }
            if (includeRankedR2) {
              r = resultModel.getR2(outputInfo, inputInfos, time, ECorrelationDataProcess.RANK);
              data[t][seriesKeys.indexOf(R2_RANKED)] = r != null && !r.isInfinite() && !r.isNaN() ? r.doubleValue() : 0;
            }
            if (includeLoggedR2) {
              r = resultModel.getR2(outputInfo, inputInfos, time, ECorrelationDataProcess.LOG);
              data[t][seriesKeys.indexOf(R2_LOGGED)] = r != null && !r.isInfinite() && !r.isNaN() ? r.doubleValue() : 0;
            }
          }
        }
      } catch (RepositoryException e) {
        // A repository failure discards any partially filled matrix.
        data = null;
      }
      if (data == null) {
        // Caching an empty matrix keeps missing inputs or failures from triggering a new
        // computation on every call until the cache is cleared or collected.
        data = new double[0][0];
      }
      correlationData = new SoftReference<double[][]>(data);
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
    // Object.clone copies fields shallowly, so the copy shares the key list, the cache reference
    // and the mother dataset; it returns null if cloning is refused.
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      return null;
    }
  }

  public int getItemCount() {
    // Item count follows the mother dataset, not the matrix, and getY pads any missing rows with
    // 0.
    return correlationDataset != null ? correlationDataset.getItemCount() : 0;
  }

  public void setCorrelationDataset(CorrelationTimeResultDataset correlationDataset) {
    // Replacing the mother dataset neither drops the cached matrix nor fires an event.
    this.correlationDataset = correlationDataset;
  }

}
