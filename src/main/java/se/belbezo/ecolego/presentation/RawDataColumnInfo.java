/*
 * Reads one value per simulation for a single output into the data array. For time-dependent
 * outputs the values are interpolated at the column's time point; otherwise they are taken from
 * the stored per-simulation data. Reading happens lazily on the first get, and for time-dependent
 * outputs the default name adds the time point and time unit.
 */
package se.belbezo.ecolego.presentation;

import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.util.StringUtil;

public class RawDataColumnInfo extends AbstractColumnInfo {

	public RawDataColumnInfo() {
		this((String)null);
	}

	public RawDataColumnInfo(String name) {
		super(name);
		// Raw data carries no statistics, so new columns start with it cleared.
		setStatistics(null);
	}

	public RawDataColumnInfo(RawDataColumnInfo info) {
		super(info);
	}

	@Override
	public Object get(int row) {
		// read always leaves an array, so after one read a missing result gives an empty array,
		// and get returns NaN without reading again.
		if (data == null)
			read();

		// Rows past the array, such as row 5 of three values, give NaN.
		if (data != null && row < data.length) {
			return data[row] ;
		}

		return Double.NaN;
	}


	@Override
	public String getDefaultName() {
		String defaultName = super.getDefaultName();
		if (reference != null && getParent() != null && getParent().getResultModel() != null) {
			ResultModel resultModel = getParent().getResultModel();
			if (resultModel.isTimeDependent(reference)) {
	            IUnit unit = resultModel.getTimeUnit(reference.getContextId());
	            if (!StringUtil.isEmpty(unit)) {
	                // Fills the label with the default name, the time point and the unit, in that
	                // order; without a unit the plain name is returned.
	                return String.format(EcolegoMessages.getString("RawDataColumnInfo.ResultAtTimePointAndUnitLabel"), defaultName, getTimePoint(), unit);
	            }
			}
		}
		return defaultName;
	}

	@Override
	public void read() {
		super.read();
		// The array stays empty until a read succeeds, so a missing reference or a failed query
		// yields no rows.
		data = new double[0];

		ResultModel resultModel = parent.getResultModel();

		if (reference != null && resultModel.contains(reference)) {

			if (resultModel.isTimeDependent(reference)) { // values of all simulations at the time point
				try {
					data = resultModel.interpolate(reference, getTimePoint());
				} catch (RepositoryException e) {
					e.printStackTrace();
				}
			} else {
				try {
					data = resultModel.getForAllSimulations(reference, 0);
				} catch (RepositoryException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
