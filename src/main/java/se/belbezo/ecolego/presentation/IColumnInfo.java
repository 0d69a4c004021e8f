package se.belbezo.ecolego.presentation;

import se.belbezo.ecolego.domain.OutputReference;

public interface IColumnInfo {
	String getName();

	/**
	 * Clears any intermediate data kept until next read.
	 */
	void clear();
	/**
	 * Value for a table row; rows follow the parent table's row info.
	 */
	Object get(int row);
	Double getTimePoint();
	Double getStatistics();

	OutputReference getOutputReference();

	void setParent(Table parent);

	ResultName getResultName();

	ETimeType getTimeType();
}
