/*
 * Reads one column of a matrix-style table: each row's value comes from a two-index output
 * reference built from the row key and this column's name. The column's time point also acts as a
 * selector: special constants ask for the minimum, the maximum or the time of either, and other
 * values are real time points. The column's statistics then pick the mean, the standard deviation
 * or a percentile.
 */
package se.belbezo.ecolego.presentation;

import java.util.Arrays;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.simulation.model.ResultModel;

public class MatrixColumnInfo extends AbstractColumnInfo {

	public MatrixColumnInfo() {
		this((String)null);
	}

	public MatrixColumnInfo(String name) {
		super(name);
	}

	public MatrixColumnInfo(MatrixColumnInfo info) {
		super(info);
	}


	@Override
	public void read() {
		super.read();

		ResultModel resultModel = parent.getResultModel();
		IRowInfo rowInfo = parent.getRowInfo();
		// The parent's row info must be a MatrixRowInfo, or the casts below throw.
		data = new double[rowInfo.getSize()];
		((MatrixRowInfo)rowInfo).getTimePoint();
		((MatrixRowInfo)rowInfo).getStatistics();
		Arrays.fill(data, Double.NaN);

		// With no reference every row stays NaN.
		if (reference == null) {
	 		return;
		}

		for (int i = 0; i < rowInfo.getSize(); ++i) {
			// With rows r1 and r2 and a column named c, the lookups are [r1, c] and [r2, c].
			OutputReference resultInfo = OutputReference.create(reference.getContextId(), reference.getOutputId(), new String[] { rowInfo.get(i).toString(),
				getName() });

			if (resultModel.contains(resultInfo)) { // result exists
				try {
					if (DataConstants.TIME_MIN.equals(getTimePoint())) {
						data[i] = resultModel.getMin(resultInfo, getStatistics());
					} else if (DataConstants.TIME_MAX.equals(getTimePoint())) {
						data[i] = resultModel.getMax(resultInfo, getStatistics());
					} else if (DataConstants.TIME_FOR_MAX.equals(getTimePoint())) {
						data[i] = resultModel.getTimeForMax(resultInfo, getStatistics());
					} else if (DataConstants.TIME_FOR_MIN.equals(getTimePoint())) {
						data[i] = resultModel.getTimeForMin(resultInfo, getStatistics());
					} else if (resultModel.isProbabilistic(reference.getContextId()) && !DataConstants.STATISTICS_MEAN.equals(getStatistics())) {
						if (DataConstants.STATISTICS_STD_DEV.equals(getStatistics())) {
							data[i] = resultModel.getStdDev(resultInfo, new double[] { getTimePoint() })[0];
						} else {
							data[i] = resultModel.getPercentile(resultInfo, new double[] { getTimePoint() }, getStatistics())[0];
						}
					} else {
						data[i] = resultModel.getMean(resultInfo, new double[] { getTimePoint() })[0];
					}
				} catch (RepositoryException e) {
					// A failed query is printed and leaves that row NaN.
					e.printStackTrace();
				}
			}
		}
	}
}
