/*
 * A row axis of string keys that also carries a time point and a statistics number, both starting
 * at 0 and carried over by the copy constructor.
 */
package se.belbezo.ecolego.presentation;

public class MatrixRowInfo extends AbstractRowInfo<String> {

	double timePoint;
	double statistics;

	public MatrixRowInfo() {
		this((String)null);
	}

	public MatrixRowInfo(MatrixRowInfo info) {
		super(info);
		timePoint = info.timePoint;
		statistics = info.statistics;
	}

	public MatrixRowInfo(String name) {
		super(name);
	}

	@Override
	public String getDefaultName() {
		return "";
	}

	public double getTimePoint() {
		return timePoint;
	}

	public void setTimePoint(double timePoint) {
		this.timePoint = timePoint;
	}

	public double getStatistics() {
		return statistics;
	}

	public void setStatistics(double statistics) {
		this.statistics = statistics;
	}
}
