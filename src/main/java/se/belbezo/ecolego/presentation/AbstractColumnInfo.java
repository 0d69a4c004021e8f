/*
 * Describes one column of a Table: the output reference, statistic and time setting that select
 * its result, plus a lazily filled array of row values. get fills the array through read(), which
 * does nothing here, so this class alone yields NaN for every row. setStatistics and setTimePoint
 * drop the array so it is read again. The shown name is the explicit one, or else a default made
 * unique among the parent table's columns and cached until clear().
 */
package se.belbezo.ecolego.presentation;

import java.util.HashSet;
import java.util.Set;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.facilialib.util.StringUtil;

/**
 *
 * Column information that belongs to the {@link Table} table.
 *
 */
public class AbstractColumnInfo implements IColumnInfo {

	String name;
	private Double statistics;
	private Double timePoint;
	ETimeType timeType = null;
	OutputReference reference;
	/**
	 * Cached row values; null means not yet read.
	 */
	double[] data;

	Table parent;
	private String defaultName;

	/**
	 * Constructor.
	 */
	public AbstractColumnInfo() {
		this((String)null);
	}

	/**
	 * Constructor.
	 * @param name The name.
	 */
	public AbstractColumnInfo(String name) {
		this.name=name;
		// A new column starts with the mean statistic and the time-point type, but with no time
		// point or reference.
		statistics=DataConstants.STATISTICS_MEAN;
		timeType = ETimeType.TIME_POINT;
	}

	/**
	 * Constructor.
	 * @param info The {@link IColumnInfo} info.
	 */
	public AbstractColumnInfo(IColumnInfo info) {
		// Copies the settings and reference only; cached data and parent stay unset.
		this(info.getName());
		statistics=info.getStatistics();
		reference=info.getOutputReference();
		timePoint=info.getTimePoint();
		timeType = info.getTimeType();
	}

	/**
	 * Sets the output reference id.
	 * @param id The id.
	 */
	public void setOutputReference(OutputReference id) {
		reference=id;
	}

	public OutputReference getOutputReference() {
		return reference;
	}

	/**
	 * While data stays null, every call tries read() again; rows beyond the data give NaN.
	 */
	public Object get(int row) {
		if(data==null) {
			read();
		}

		if(data!=null&&row < data.length)
			return data[ row];

		return Double.NaN;
	}

	/**
	 * Reads the data.
	 */
	public void read() {
	}

	public String getName() {
		return name;
	}

	public ETimeType getTimeType() {
		return timeType;
	}

	public void setTimeType(ETimeType timePointType) {
		this.timeType = timePointType;
	}

	public Double getStatistics() {
		return statistics;
	}

	public void setName(String name) {
		this.name=name;
	}

	public void setStatistics(Double statistics) {
		this.statistics=statistics;
		data=null;
	}

	public final Double getTimePoint() {
		return timePoint;
	}

	public final void setTimePoint(Double timePoint) {
		this.timePoint=timePoint;
		data=null;
	}

	public Table getParent() {
		return parent;
	}

	public void setParent(Table parent) {
		this.parent=parent;
	}

	public void clear() {
		data=null;
		defaultName= null;
	}

	/**
	 * Needs a parent table once this column has a result name, and every column of that table must
	 * be an AbstractColumnInfo. The collected set includes this column's own name and is passed
	 * with it to getUniqueColumnName. Returns an empty string when there is no result name.
	 */
	public String getDefaultName() {
		Table table = getParent();
		Set<ResultName> resultNames = new HashSet<ResultName>();
		ResultName myResultName = getResultName();
		if (myResultName == null) {
			return "";
		}
		for(int i =0;i<table.getColumnCount();i++) {
			AbstractColumnInfo info = (AbstractColumnInfo) table.getColumnInfo(i);
			ResultName name = info.getResultName();
			if (name != null) {
				resultNames.add(name);
			}
		}

		return PresentationObjectFactory.getUniqueColumnName(myResultName, resultNames);
	}

	@Override
	public String toString() {
		if(!StringUtil.isEmpty(name))
			return name;
		// Only the default name is cached. setName does not reset it, which is harmless because a
		// non-empty explicit name is returned first.
		if (defaultName==null) {
			defaultName = getDefaultName();
		}
		return defaultName;
	}

	@Override
	public ResultName getResultName() {
		ResultModel resultModel = getParent()!= null ? getParent().getResultModel() : null;
		return PresentationObjectFactory.getResultName(resultModel,reference,getStatistics(),getTimeType(),getTimePoint());
	}
}
