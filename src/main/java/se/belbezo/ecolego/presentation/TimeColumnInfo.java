/*
 * A table column that holds one statistic of its output at each time index of the parent
 * TimeTable. read() turns the row indices into a time array and passes it, together with the
 * result model, statistic and reference, to the static getData. That method can also be called
 * directly with other inputs.
 */
package se.belbezo.ecolego.presentation;

import java.util.Arrays;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.facilialib.util.CollectionUtil;

public class TimeColumnInfo extends AbstractColumnInfo {

    public TimeColumnInfo() {
        this((String)null);
    }

    public TimeColumnInfo(String name) {
        super(name);
    }

    public TimeColumnInfo(TimeColumnInfo timeColumnInfo) {
        super(timeColumnInfo);
    }

    public TimeTable getParent() {
        return (TimeTable)super.getParent();
    }

    public void read() {
        super.read();
        ResultModel resultModel = parent.getResultModel();
        TimeRowInfo rowInfo = (TimeRowInfo)parent.getRowInfo();
        // The parent's row info must be a TimeRowInfo, whose indices become the time points.
        double[] timeData = CollectionUtil.toArray(rowInfo.getIndices());
        Double stats = getStatistics();
        OutputReference reference = this.reference;
        data = getData(resultModel, timeData, stats, reference);
    }

    public static double[] getData(ResultModel resultModel, double[] timeData,
            Double stats, OutputReference reference) {
        // The result starts as NaN at the length of timeData. It is returned unchanged when the
        // reference is null or a RepositoryException is thrown, so with three times it would be
        // {NaN, NaN, NaN}.
        double[] data = new double[timeData.length];
        Arrays.fill(data, Double.NaN);
        if (reference != null) {
            try {
                // The mean and standard deviation constants are matched by equals. Any other value
                // is taken as the percentile level to compute at each time.
                if (DataConstants.STATISTICS_MEAN.equals(stats)) {
                    data = resultModel.getMean(reference, timeData);
                } else if (DataConstants.STATISTICS_STD_DEV.equals(stats)) {
                    data = resultModel.getStdDev(reference, timeData);
                } else {
                    data = resultModel.getPercentile(reference, timeData,
                            stats.doubleValue());
                }
            } catch (RepositoryException e) {
			}
        }
        return data;
    }

}
