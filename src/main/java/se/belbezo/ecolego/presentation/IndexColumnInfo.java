/*
 * Reads one column of a table whose rows are index names. For each row key from the parent table's
 * row info, it builds an output reference with the key placed at the reference's first wildcard
 * position and asks the result model for one number. The time type and statistics chosen on the
 * column decide which query runs. Results land in the inherited data array, one slot per row.
 */
package se.belbezo.ecolego.presentation;

import java.util.Arrays;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.SimulationUtil;

public class IndexColumnInfo extends AbstractColumnInfo {

	public IndexColumnInfo() {
		this((String)null);
	}

	public IndexColumnInfo(String name) {
		super(name);
	}

	public IndexColumnInfo(IndexColumnInfo info) {
		super(info);
	}


	@Override
	public void read() {
		super.read();

		ResultModel resultModel = parent.getResultModel();
		IRowInfo rowInfo = parent.getRowInfo();
		// Sized to the current rows and NaN-filled, so rows with no reference, no output info, no
		// stored result or a failed query stay NaN.
		data = new double[rowInfo.getSize()];
		Arrays.fill(data, Double.NaN);


		if (reference == null)
			return;

		OutputInfo info = resultModel.getOutputInfo(reference);
		if (info == null)
			return;


		ContextReference ctxRef = reference.getContextId();
		String id = reference.getOutputId();
		String[] indices = reference.getIndices();
		// The lookup has one slot per output dimension, seeded with the reference's own indices;
		// only the wildcard slot is overwritten per row.
		String[] lookup = new String[info.getDimension()];
		if (indices != null)
			System.arraycopy(indices, 0, lookup, 0, indices.length);

		int wildcardPos = SimulationUtil.getFirstWildcardPosition(reference, info);

		for (int i = 0; i < rowInfo.getSize(); ++i) {
			String material = rowInfo.get(i).toString();
			// With the wildcard at position 0 and rows A and B, the lookups become [A, …] and then
			// [B, …]; without a wildcard every row queries the same reference.
			if (wildcardPos != -1) { // Handle possible wildcard
				lookup[wildcardPos] = material;
			}
			OutputReference resultInfo = OutputReference.create(ctxRef, id, lookup);

			if (resultModel.contains(resultInfo)) { // result exists
				try {
					ETimeType type = getTimeType();
					// A missing time type counts as a time-point query, which needs both
					// statistics and a time point; without either the row is skipped.
					if (type == null || type == ETimeType.TIME_POINT) {
						if (getStatistics() == null || getTimePoint() == null) {
							continue;
						}
						if (DataConstants.STATISTICS_MEAN.equals(getStatistics())) {
							data[i] = resultModel.getMean(resultInfo, new double[] { getTimePoint() })[0];
						} else if (DataConstants.STATISTICS_STD_DEV.equals(getStatistics())) {
								data[i] = resultModel.getStdDev(resultInfo, new double[] { getTimePoint() })[0];
						} else {
							data[i] = resultModel.getPercentile(resultInfo, new double[] { getTimePoint() }, getStatistics())[0];
						}
					} else {
						// Extremes and their times use only the statistics; the column's time
						// point is not consulted.
						switch (type) {
						case MIN:
							data[i] = resultModel.getMin(resultInfo, getStatistics());
							break;
						case MAX:
							data[i] = resultModel.getMax(resultInfo, getStatistics());
							break;
						case TIME_FOR_MIN:
							data[i] = resultModel.getTimeForMin(resultInfo, getStatistics());
							break;
						case TIME_FOR_MAX:
							data[i] = resultModel.getTimeForMax(resultInfo, getStatistics());
							break;
						}
					}
				} catch (RepositoryException e) {
					// A failed read is printed and leaves this row NaN; later rows are still read.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public ResultName getResultName() {
		return super.getResultName();
	}
}
