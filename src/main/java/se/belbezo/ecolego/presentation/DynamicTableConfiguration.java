/*
 * Turns the settings of a DynamicTable and its result model into one row description and a flat
 * list of column descriptions. create runs the steps in a fixed order: it keeps the outputs the
 * result model knows and gathers their index list names, orders the types, collects the items of
 * each type, takes the first type as the row, and builds the columns from the rest. If the table
 * or its result model is missing, no output is known, or collecting items throws, the shared EMPTY
 * instance is returned with all fields null. The step methods pass their results to each other
 * through fields, so each step needs the ones before it to have run.
 */
package se.belbezo.ecolego.presentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.presentation.DynamicTable.DependencyIndices;
import se.belbezo.ecolego.presentation.DynamicTable.Time;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.OutputInfo.IndexIterator;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.facilialib.gui.component.pdfeditor.StatisticsInfo;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.CollectionUtil;

public class DynamicTableConfiguration {

	/**
	 * Returned in every failure case; callers compare against it by identity, as
	 * DynamicTable.notifyDataChanged does.
	 */
	public static final DynamicTableConfiguration EMPTY = new DynamicTableConfiguration();

	private ResultModel resultModel;

	/**
	 * Outputs of the table for which the result model has info, in the table's order.
	 */
	List<OutputReference> references;

	/**
	 * Union of the index list names of those outputs.
	 */
	Set<String> depNames;

	private Collection<ContextReference> ctxRefs;

	private Time time;

	private List<StatisticsInfo<?>> statistics;

	private List<OutputReference> outputs;

	private Map<String, DependencyIndices> dependencies;

	/**
	 * Items of each type: time values, statistics, output references or index names.
	 */
	private Map<String, List<?>> typeItems;

	/**
	 * Row type first, then the column types in nesting order; createRow removes the row type.
	 */
	private List<String> typeOrder;

	private DynamicRowInfo row;

	private String rowType;

	private List<String> columnTypes;

	private List<DynamicColumnInfo> columns;

	private DynamicTableConfiguration() {
	}

	/**
	 * Only copies settings, and columnTypes is the table's own list; the computed fields stay null
	 * until the steps in create run.
	 */
	public DynamicTableConfiguration(DynamicTable table) {
		this.resultModel = table.getResultModel();
		this.time = table.getTime();
		this.statistics = table.getStatistics();
		this.outputs = table.getOutputs();
		this.dependencies = table.getDependencyIndices();
		this.rowType = table.getRowType();
		this.columnTypes = table.getColumnTypes();
	}

	public static DynamicTableConfiguration create(DynamicTable table) {
		if (table == null || table.getResultModel() == null) {
			return DynamicTableConfiguration.EMPTY;
		}

		DynamicTableConfiguration config = new DynamicTableConfiguration(table);
		config.findReferencesAndDependencies(table.getOutputs());
		if (!config.hasReferences()) {
			return DynamicTableConfiguration.EMPTY;
		}

		config.createTypeOrder();
		if (config.getTypeOrder().isEmpty()) {
			return DynamicTableConfiguration.EMPTY;
		}

		// Any exception, not only RepositoryException, makes the whole configuration EMPTY.
		try {
			config.findItemsForTypes();
		} catch (Exception e) {
			return DynamicTableConfiguration.EMPTY;
		}

		// createRow must run before createColumns, which reads row and the shortened typeOrder.
		config.createRow();
		config.createColumns();

		return config;
	}

	public void findReferencesAndDependencies(List<OutputReference> outputs) {
		references = new ArrayList<OutputReference>();
		depNames = new HashSet<String>();
		for (OutputReference ref : outputs) {
			// Outputs without info are dropped without error.
			OutputInfo info = resultModel.getOutputInfo(ref);
			if (info != null) {
				references.add(ref);
				for (String name : info.getIndexListNames()) {
					depNames.add(name);
				}
			}
		}
		ctxRefs = SimulationUtil.getContextReferences(references, true);
	}

	private boolean hasReferences() {
		return !CollectionUtil.isEmpty(references);
	}

	public List<String> getTypeOrder() {
		return typeOrder;
	}

	public Set<String> getDependencies() {
		return depNames;
	}

	public Map<String, List<?>> getTypeItems() {
		return typeItems;
	}

	public void createTypeOrder() {
		// Statistics are kept only if every context is probabilistic; with no contexts this stays
		// true.
		boolean statsAvailable = true;
		for (ContextReference ctxRef : ctxRefs) {
			resultModel.getTimeReference(ctxRef);
			statsAvailable &= resultModel.isProbabilistic(ctxRef);
		}
		// Built as row type, configured column types, other dependency names in HashSet iteration
		// order, time if any output is time dependent, and outputs last.
		typeOrder = new ArrayList<String>();
		if (rowType != null) {
			typeOrder.add(rowType);
		}
		typeOrder.addAll(columnTypes);

		// Add the rest of the dependencies
		for (String depName : depNames) {
			if (!typeOrder.contains(depName)) {
				typeOrder.add(depName);
			}
		}
		for (OutputReference ref : references) {
			if (resultModel.isTimeDependent(ref) &&
				!typeOrder.contains(DynamicTable.TYPE_TIME)) {
				typeOrder.add(DynamicTable.TYPE_TIME);
				break;
			}
		}

		if (!typeOrder.contains(DynamicTable.TYPE_OUTPUTS)) {
			typeOrder.add(DynamicTable.TYPE_OUTPUTS);
		}
		// Remove the ones that have no items.
		Iterator<String> i = typeOrder.iterator();
		while (i.hasNext()) {
			String o = i.next();
			if (DynamicTable.TYPE_TIME.equals(o) ||
				DynamicTable.TYPE_OUTPUTS.equals(o)) {
				continue;
			}
			if (DynamicTable.TYPE_STATISTICS.equals(o)) {
				if (!statsAvailable) {
					i.remove();
				}
				continue;
			}
			if (!depNames.contains(o)) {
				i.remove();
			}
		}
		// If the first dependency applies to all rows, use it as the initial
		// dimension.
		String row = typeOrder.get(0);
		if (typeOrder.size() > 0 && depNames.contains(row)) {
			boolean rowDependencyApplies = true;
			for (OutputReference ref : references) {
				OutputInfo info = resultModel.getOutputInfo(ref);
				String[] indexLists = info.getIndexListNames();
				if (!ArrayUtil.contains(indexLists, row)) {
					rowDependencyApplies = false;
					break;
				}
			}
			if (!rowDependencyApplies) {
				int index = typeOrder.indexOf(DynamicTable.TYPE_OUTPUTS);
				typeOrder.set(index, row);
				typeOrder.set(0, DynamicTable.TYPE_OUTPUTS);
			}
		}
		// Outputs is never removed, so a single type means outputs is alone; time then becomes the
		// row even when no context has a time reference, in which case its only item is null.
		if (typeOrder.size() < 2) {
			// If there is only 1 row and 1 column. Add time as row
			typeOrder.add(0, DynamicTable.TYPE_TIME);
		}
	}

	/**
	 * Fills typeItems for every type: time from the Time setting, outputs from the kept
	 * references, statistics from the table's list, and a dependency from its chosen names or, if
	 * unset or ALL, all index names from the result model.
	 */
	public void findItemsForTypes() {
		typeItems = new HashMap<String, List<?>>();
		for (String item : typeOrder) {
			if (DynamicTable.TYPE_TIME.equals(item)) {
				try {
					// With no time reference in any context, time gets a single null item so loops
					// over it still run once.
					if (!hasTime()) {
						typeItems.put(item, Arrays.asList((Double) null));
						continue;
					}
					if (Time.ALL.equals(time)) {
						double[] time = resultModel.getTime(ctxRefs);
						typeItems.put(item, CollectionUtil.asList(time));
						continue;
					} else if (Time.FIRST.equals(time)) {
						typeItems.put(item, Arrays.asList(resultModel.getStartTime(ctxRefs)));
						continue;
					} else if (Time.LAST.equals(time)) {
						typeItems.put(item, Arrays.asList(resultModel.getEndTime(ctxRefs)));
						continue;
					} else {
						typeItems.put(item, time.getTimePoints());
						continue;
					}
				} catch (RepositoryException ex) {
					// A failed time read gives a single NaN item instead of failing the
					// configuration.
					typeItems.put(item, Arrays.<Double> asList(Double.NaN));
					continue;
				}
			} else if (DynamicTable.TYPE_OUTPUTS.equals(item)) {
				typeItems.put(item, references);
				continue;
			} else if (DynamicTable.TYPE_STATISTICS.equals(item)) {
				typeItems.put(item, statistics);
				continue;
			} else {
				DependencyIndices indices = dependencies.get(item);
				// An empty DependencyIndices equals ALL, so it also selects every index.
				if (indices != null && !DependencyIndices.ALL.equals(indices)) {
					typeItems.put(item, indices.getNames());
					continue;
				} else {
					typeItems.put(item, SimulationUtil.getIndexNames(
						resultModel, item, ctxRefs));
					continue;
				}
			}
		}
	}

	private boolean hasTime() {
		for (ContextReference ctxRef : ctxRefs) {
			OutputReference timeRef = resultModel.getTimeReference(ctxRef);
			if (timeRef != null) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public void createRow() {
		// Its items are removed from typeItems too, which is why createColumns uses a single null
		// for the row's own index list.
		String rowType = typeOrder.remove(0);
		List<Object> rowItems = (List<Object>) typeItems.remove(rowType);
		row = new DynamicRowInfo(rowType);
		row.setIndices(rowItems);
	}

	@SuppressWarnings("unchecked")
	public void createColumns() {

		String rowType = row.getType();

		List<StatisticsInfo<?>> stats = (List<StatisticsInfo<?>>) typeItems.get(DynamicTable.TYPE_STATISTICS);
		// When statistics are the row, each column gets a null statistic and the row supplies the
		// values.
		if (DynamicTable.TYPE_STATISTICS.equals(rowType) || stats == null) {
			// This is needed to be able to loop through values outside of the
			// statistics header
			stats = Arrays.<StatisticsInfo<?>> asList((StatisticsInfo<?>) null);
		}
		List<Double> time = (List<Double>) typeItems.get(DynamicTable.TYPE_TIME);
		if (DynamicTable.TYPE_TIME.equals(rowType) || time == null) {
			// This is needed to be able to loop through values outside of the
			// time header
			time = Arrays.<Double> asList((Double) null);
		}

		// Nested maps keyed by type name, with DynamicColumnInfo keys at the ends of paths;
		// LinkedHashMap keeps creation order for flatten.
		Map<?, ?> columnMap = new LinkedHashMap<Object, Object>();
		for (Double t : time) {
			for (StatisticsInfo<?> s : stats) {
				for (OutputReference o : references) {
					OutputInfo outputInfo = resultModel.getOutputInfo(o);
					// With outputs as the row, columns carry no output; the output info has
					// already been read above.
					if (DynamicTable.TYPE_OUTPUTS.equals(rowType)) {
						o = null;
					}
					List<List<String>> toIterate = new ArrayList<List<String>>();
					String[] outputIndexListNames = outputInfo.getIndexListNames();
					List<String> indexNames = new ArrayList<String>(Arrays.asList(outputIndexListNames));
					// One item list per index list of this output, in the output's own order, so
					// indices[i] from the iterator matches indexNames.get(i) in saveColumn.
					for (String name : outputIndexListNames) {
						if (!name.equals(rowType)) {
							toIterate.add((List<String>) typeItems.get(name));
						} else {
							// This is needed to be able to loop through indices
							// outside of the current index
							toIterate.add(Arrays.<String> asList((String) null));
						}
					}
					IndexIterator indexIterator = new IndexIterator(
						toIterate.toArray(new List[toIterate.size()]));
					while (indexIterator.hasNext()) {
						String[] indices = indexIterator.next();
						saveColumn(columnMap, typeOrder, t, s, o, indexNames, indices);
					}
				}
			}
		}

		columns = flatten(columnMap);

	}

	/**
	 * Depth first in insertion order: a String key is a type level and is descended into, and any
	 * other key is a finished column.
	 */
	private List<DynamicColumnInfo> flatten(Map<?, ?> columnMap) {
		List<DynamicColumnInfo> columns = new ArrayList<DynamicColumnInfo>();
		flattenTo(columnMap, columns);
		return columns;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void flattenTo(
		Map<?, ?> columnMap, List<DynamicColumnInfo> result) {
		for (Object key : columnMap.keySet()) {
			if (key instanceof String) {
				flattenTo((Map) columnMap.get(key), result);
			} else {
				result.add((DynamicColumnInfo) key);
			}
		}
	}

	/**
	 * Walks the column types and descends one level, keyed by type name, for each type with a
	 * non-null value in this column; a dependency the output lacks, or the row's null index, adds
	 * no level. Example: order [_outputs_, dep] with indexNames [dep] and indices [x] ends at
	 * map["_outputs_"]["dep"], while an output with no dep index ends at map["_outputs_"].
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void saveColumn(
		Map map, List<String> order, Double time, StatisticsInfo<?> stat,
		OutputReference output, List<String> indexNames, String[] indices) {
		for (String o : order) {
			Object value = null;
			if (DynamicTable.TYPE_TIME.equals(o)) {
				value = time;
			} else if (DynamicTable.TYPE_STATISTICS.equals(o)) {
				value = stat;
			} else if (DynamicTable.TYPE_OUTPUTS.equals(o)) {
				value = output;
			} else {
				// The current output dependent index
				for (int i = 0; i < indexNames.size(); i++) {
					if (indexNames.get(i).equals(o)) {
						value = indices[i];
						break;
					}
				}
			}
			if (value != null) {
				Map subMap = (Map) map.get(o);
				if (subMap == null) {
					subMap = new LinkedHashMap<Object, Object>();
					map.put(o, subMap);
				}
				map = subMap;
			}
		}
		// Map keys are unique, so a column equal by DynamicColumnInfo.equals to one already at
		// this level is not added again.
		map.put(new DynamicColumnInfo(output, time, stat, indices), null);
	}

	public List<DynamicColumnInfo> getColumnInfos() {
		return columns;
	}

	public DynamicRowInfo getRowInfo() {
		return row;
	}

}
