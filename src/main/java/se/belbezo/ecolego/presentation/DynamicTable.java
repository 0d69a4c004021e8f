/*
 * Holds the settings of a result table whose layout is computed from simulation results: which
 * outputs, time points, statistics and index values per dependency to show, which type forms the
 * rows, and the order of the column types. Settings are changed through the setters or through the
 * fluent DynamicTableBuilder, which writes straight into one table that build() returns.
 * notifyDataChanged passes the settings to DynamicTableConfiguration.create, and a non-empty
 * result replaces the inherited row info and all column infos. The three TYPE_ names share one set
 * of type names with dependency names, and a name may be the row type or a column type but not
 * both.
 */
package se.belbezo.ecolego.presentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.facilialib.gui.component.pdfeditor.StatisticsInfo;
import se.belbezo.facilialib.util.CollectionUtil;

public class DynamicTable extends Table {

	/**
	 * These reserved type names are compared with equals against the entries of the row and column
	 * type lists, which also hold dependency names.
	 */
	public static final String TYPE_TIME = "_time_";

	public static final String TYPE_STATISTICS = "_statistics_";

	public static final String TYPE_OUTPUTS = "_outputs_";

	/**
	 * Selects which time points the table shows; it starts as Time.LAST.
	 */
	Time time;

	List<OutputReference> outputs;

	List<StatisticsInfo<?>> statistics;

	/**
	 * Maps a dependency name to the index names to show; a dependency with no entry shows all of
	 * its indices in DynamicTableConfiguration.
	 */
	Map<String, DependencyIndices> dependencies;

	/**
	 * Stays null until setRowType; with no row type, DynamicTableConfiguration takes the first
	 * type of its own order as the row.
	 */
	String rowType;

	/**
	 * Column types in nesting order: the first one is the outermost level of the column map built
	 * in DynamicTableConfiguration.saveColumn.
	 */
	List<String> columnTypeOrder;

	/**
	 * Created lazily by getColumnFactory.
	 */
	IColumnFactory factory;

	/**
	 * Holds the last configuration built by notifyDataChanged, stored even when it is EMPTY.
	 */
	private DynamicTableConfiguration config;

	/**
	 * Starts with no outputs, statistics, dependency choices or types, no row type, and time set
	 * to the last point.
	 */
	public DynamicTable(String name) {
		super(name);
		outputs = new ArrayList<OutputReference>();
		dependencies = new HashMap<String, DependencyIndices>();
		columnTypeOrder = new ArrayList<String>();
		time = Time.LAST;
		statistics = new ArrayList<StatisticsInfo<?>>();
	}

	/**
	 * The superclass state and the fields declared here are copied; the lists and map are new, so
	 * changes to the copy do not affect the original.
	 */
	public DynamicTable(DynamicTable table) {
		super(table);
		// getOutputs returns an unmodifiable view, so it is wrapped in a new list that this copy
		// can change.
		outputs = new ArrayList<OutputReference>(table.getOutputs());
		dependencies = new HashMap<String, DependencyIndices>(table.dependencies);
		columnTypeOrder = new ArrayList<String>(table.columnTypeOrder);
		time = table.time;
		statistics = new ArrayList<StatisticsInfo<?>>(table.statistics);
		rowType = table.rowType;
	}

	public List<OutputReference> getOutputs() {
		if (outputs == null) {
			// Makes it possible to iterate results
			return Collections.emptyList();
		}
		// This is a read-only view, so it shows later calls to addOutput and setOutputs.
		return Collections.unmodifiableList(outputs);
	}

	/**
	 * Clears first, so the table ends up holding only refs, each one reduced and checked for
	 * duplicates by addOutput.
	 */
	public void setOutputs(List<OutputReference> refs) {
		outputs.clear();
		for (OutputReference ref : refs) {
			addOutput(ref);
		}
	}

	public void addOutput(OutputReference ref) {
		// A reference with indices is replaced by one holding only its context id and output id;
		// which index values are shown comes from the dependencies map instead.
		if (ref.getNumberOfIndices() > 0) {
			// Drop the indices.
			ref = OutputReference.create(ref
					.getContextId(), ref.getOutputId());
		}
		if (!outputs.contains(ref)) {
			outputs.add(ref);
		}
	}

	/**
	 * Returns the list itself, not a copy or view: DynamicTableConfiguration reads it directly,
	 * and changes made through it skip the checks in addColumnType.
	 */
	public List<String> getColumnTypes() {
		return columnTypeOrder;
	}

	public void addColumnType(String type) {
		if (type == null) {
			throw new IllegalArgumentException("Argument is null");
		}
		if (type.equals(rowType)) {
			// A type is either a column or a row.
			throw new IllegalArgumentException(type + " is already used for rows");
		}
		if (columnTypeOrder.contains(type)) {
			throw new IllegalArgumentException(type + " is already in the column order");
		}
		columnTypeOrder.add(type);
	}

	/**
	 * Removing a name that is not in the list does nothing.
	 */
	public void removeColumnType(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Argument is null");
		}
		columnTypeOrder.remove(name);
	}

	/**
	 * Replaces the whole order, checking names one at a time, so if one is rejected the names
	 * before it stay and the names after it are not added.
	 */
	public void setColumnTypes(String[] names) {
		columnTypeOrder.clear();
		for (String name : names) {
			addColumnType(name);
		}
	}

	public String getRowType() {
		return rowType;
	}

	/**
	 * Together with the check in addColumnType, this keeps the row type out of the column list
	 * whichever of the two is set first; null is rejected, so a row type cannot be cleared here.
	 */
	public void setRowType(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Argument is null");
		}
		if (columnTypeOrder.contains(name)) {
			// A type is either a column or a row.
			throw new IllegalArgumentException(name + " is already used for columns");
		}
		rowType = name;
	}

	public List<StatisticsInfo<?>> getStatistics() {
		return Collections.unmodifiableList(statistics);
	}

	/**
	 * Duplicates are skipped by equals, so calling the builder's mean() twice adds the mean once.
	 */
	public void addStatistics(StatisticsInfo<?> info) {
		if (info == null) {
			throw new IllegalArgumentException("Argument is null");
		}
		if (!statistics.contains(info)) {
			statistics.add(info);
		}
	}

	/**
	 * Clears first; a null entry throws only after the entries before it have been added.
	 */
	public void setStatistics(List<StatisticsInfo<?>> infos) {
		statistics.clear();
		for (StatisticsInfo<?> info : infos) {
			addStatistics(info);
		}
	}

	public Map<String, DependencyIndices> getDependencyIndices() {
		return Collections.unmodifiableMap(dependencies);
	}

	/**
	 * A later call for the same dependency replaces the earlier choice.
	 */
	public void setDependencyIndices(
		String dependency, DependencyIndices indices) {
		dependencies.put(dependency, indices);
	}

	public Time getTime() {
		return time;
	}

	public void setTime(Time time) {
		this.time = time;
	}

	/**
	 * A Time is either one of the three shared constants, told apart by their type text, or a
	 * custom list of points whose type is "Custom"; DynamicTableConfiguration compares against
	 * ALL, FIRST and LAST with equals and treats anything else as custom points.
	 */
	public static class Time {

		public static final Time ALL = new Time("All");

		public static final Time FIRST = new Time("First");

		public static final Time LAST = new Time("Last");

		private final List<Double> timePoints;

		private final String type;

		/**
		 * Used only for the three constants, so they are the only Times whose point list is empty.
		 */
		private Time(String type) {
			this.type = type;
			this.timePoints = Collections.emptyList();
		}

		public Time(Double... timePoints) {
			this(Arrays.asList(timePoints));
		}

		/**
		 * Rejects an empty list and null points, then copies the list, so later changes to the
		 * caller's list do not reach this Time.
		 */
		public Time(List<Double> timePoints) {
			if (CollectionUtil.isEmpty(timePoints)) {
				throw new IllegalArgumentException("Time points cannot be empty");
			}
			for (Double d : timePoints) {
				if (d == null) {
					throw new IllegalArgumentException("Time point cannot be null");
				}
			}
			this.type = "Custom";
			this.timePoints = new ArrayList<Double>(timePoints);
		}

		public List<Double> getTimePoints() {
			return Collections.unmodifiableList(timePoints);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((timePoints == null) ? 0 : timePoints.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}

		/**
		 * Equality uses the type and the points in order, e.g. Time(1.0, 2.0) equals
		 * Time(Arrays.asList(1.0, 2.0)) but not Time(2.0, 1.0).
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Time other = (Time) obj;
			if (timePoints == null) {
				if (other.timePoints != null) {
					return false;
				}
			} else if (!timePoints.equals(other.timePoints)) {
				return false;
			}
			if (type == null) {
				if (other.type != null) {
					return false;
				}
			} else if (!type.equals(other.type)) {
				return false;
			}
			return true;
		}

	}

	/**
	 * Holds the index names of one dependency; equality depends only on the name list, so new
	 * DependencyIndices() with no names equals ALL and also means all indices.
	 */
	public static class DependencyIndices {

		public static final DependencyIndices ALL = new DependencyIndices();

		private final List<String> names;

		public DependencyIndices(String... names) {
			// Arrays.asList wraps the given array without copying it.
			this.names = Arrays.asList(names);
		}

		public List<String> getNames() {
			return Collections.unmodifiableList(names);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((names == null) ? 0 : names.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			DependencyIndices other = (DependencyIndices) obj;
			if (names == null) {
				if (other.names != null) {
					return false;
				}
			} else if (!names.equals(other.names)) {
				return false;
			}
			return true;
		}

	}

	/**
	 * Created on the first call and reused after that.
	 */
	@Override
	public IColumnFactory getColumnFactory() {
		if (factory == null) {
			factory = new DynamicColumnFactory();
		}
		return factory;
	}

	/**
	 * When the configuration is EMPTY (no result model, no known outputs, or an exception while
	 * collecting items), the previous row and columns are kept; otherwise the column count is set
	 * before each column is placed at its index.
	 */
	@Override
	public void notifyDataChanged(
		ResultModelEvent event) {
		DynamicTableConfiguration config = DynamicTableConfiguration.create(this);
		if (config != DynamicTableConfiguration.EMPTY) {
			setRowInfo(config.getRowInfo());
			List<DynamicColumnInfo> columns = config.getColumnInfos();
			setNumberOfColumns(columns.size());
			for (int i = 0; i < columns.size(); i++) {
				setColumnInfo(i, columns.get(i));
			}
		}
		this.config = config;
	}

	private static class DynamicColumnFactory implements IColumnFactory {

		@Override
		public IColumnInfo copyColumnInfo(IColumnInfo info) {
			return new DynamicColumnInfo((DynamicColumnInfo) info);
		}

		@Override
		public IRowInfo copyRowInfo(IRowInfo info) {
			return new DynamicRowInfo((DynamicRowInfo) info);
		}

		@Override
		public IColumnInfo createColumnInfo(String name) {
			return new DynamicColumnInfo(name);
		}

		@Override
		public IRowInfo createRowInfo(String name) {
			return new DynamicRowInfo(name);
		}

	}

	/**
	 * Each call changes the one table directly, so build() returns that same object, calls made
	 * after build() still change it, and errors from the table's checks are thrown by the call
	 * that caused them.
	 */
	public static class DynamicTableBuilder {

		final DynamicTable table;

		private DynamicTableBuilder(String name) {
			this(new DynamicTable(name));
		}

		private DynamicTableBuilder(DynamicTable table) {
			this.table = table;
		}

		public static DynamicTableBuilder create(String name) {
			return new DynamicTableBuilder(name);
		}

		public DynamicTableBuilder outputs(List<OutputReference> refs) {
			table.setOutputs(refs);
			return this;
		}

		public DynamicTableBuilder outputs(OutputReference... refs) {
			return outputs(Arrays.asList(refs));
		}

		/**
		 * Creates one reference per id, each with a null context id.
		 */
		public DynamicTableBuilder outputs(String... ids) {
			return scenarioOutputs(null, ids);
		}

		public DynamicTableBuilder scenarioOutputs(String scenario, String... ids) {
			List<OutputReference> refs = new ArrayList<OutputReference>();
			for (String id : ids) {
				refs.add(OutputReference.create(scenario, id));
			}
			return outputs(refs);
		}

		public DynamicTableBuilder time(Double... timePoints) {
			table.setTime(new Time(timePoints));
			return this;
		}

		public DynamicTableBuilder timeAll() {
			table.setTime(Time.ALL);
			return this;
		}

		public DynamicTableBuilder timeFirst() {
			table.setTime(Time.FIRST);
			return this;
		}

		public DynamicTableBuilder timeLast() {
			table.setTime(Time.LAST);
			return this;
		}

		public DynamicTableBuilder indices(String dependency, String... indices) {
			table.setDependencyIndices(dependency, new DependencyIndices(indices));
			return this;
		}

		public DynamicTableBuilder indicesAll(String name) {
			table.setDependencyIndices(name, DependencyIndices.ALL);
			return this;
		}

		/**
		 * Every name is looked up before the table is touched, so an unknown name throws and
		 * leaves the statistics as they were; the whole list is then replaced.
		 */
		public DynamicTableBuilder statistics(String... names) {
			List<StatisticsInfo<?>> infos = new ArrayList<StatisticsInfo<?>>();
			for (String name : names) {
				StatisticsInfo<?> stat = StatisticsInfo.getByName(name);
				if (stat == null) {
					throw new IllegalArgumentException(
						"There is no statistics info for " + name);
				}
				infos.add(stat);
			}
			return statistics(infos);
		}

		public DynamicTableBuilder statistics(List<StatisticsInfo<?>> infos) {
			table.setStatistics(infos);
			return this;
		}

		/**
		 * Appends to the statistics list, while statistics(...) replaces it.
		 */
		public DynamicTableBuilder mean() {
			table.addStatistics(StatisticsInfo.MEAN);
			return this;
		}

		public DynamicTableBuilder median() {
			table.addStatistics(StatisticsInfo.MEDIAN);
			return this;
		}

		public DynamicTableBuilder stdDev() {
			table.addStatistics(StatisticsInfo.STD_DEV);
			return this;
		}

		/**
		 * Whether a second call with the same value adds a duplicate depends on StatisticsInfo
		 * equals.
		 */
		public DynamicTableBuilder percentile(Double value) {
			table.addStatistics(new StatisticsInfo<Double>(value));
			return this;
		}

		/**
		 * Throws if name is already a column type.
		 */
		public DynamicTableBuilder rows(String name) {
			table.setRowType(name);
			return this;
		}

		public DynamicTableBuilder rowsTime() {
			table.setRowType(DynamicTable.TYPE_TIME);
			return this;
		}

		public DynamicTableBuilder rowsStats() {
			table.setRowType(DynamicTable.TYPE_STATISTICS);
			return this;
		}

		public DynamicTableBuilder rowsOutputs() {
			table.setRowType(DynamicTable.TYPE_OUTPUTS);
			return this;
		}

		/**
		 * Replaces all column types; the other column methods each append one.
		 */
		public DynamicTableBuilder columns(String... names) {
			table.setColumnTypes(names);
			return this;
		}

		public DynamicTableBuilder column(String name) {
			table.addColumnType(name);
			return this;
		}

		public DynamicTableBuilder columnTime() {
			table.addColumnType(DynamicTable.TYPE_TIME);
			return this;
		}

		public DynamicTableBuilder columnStatistics() {
			table.addColumnType(DynamicTable.TYPE_STATISTICS);
			return this;
		}

		public DynamicTableBuilder columnOutputs() {
			table.addColumnType(DynamicTable.TYPE_OUTPUTS);
			return this;
		}

		public DynamicTable build() {
			return table;
		}

	}

}
