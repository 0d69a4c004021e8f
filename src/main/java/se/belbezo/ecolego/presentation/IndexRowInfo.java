/*
 * The row axis of an IndexTable, made of string index names. In automatic mode the rows are the
 * sorted, de-duplicated index names found at the first wildcard position of each column's output,
 * cached until notifyDataChanged; otherwise the explicitly set indices are used.
 */
package se.belbezo.ecolego.presentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.util.CollectionUtil;

public class IndexRowInfo extends AbstractRowInfo<String> {
	/**
	 * The single row shown when automatic mode finds no wildcard index names.
	 */
	public static String DEFAULT_ROW_INDEX = EcolegoLabels.DEFAULT;
	private List<String> allIndicesList;

	/**
	 * True for new instances; the copy constructor copies it, which requires the source to be an
	 * IndexRowInfo.
	 */
	boolean allIndices;

	public IndexRowInfo() {
		this((String) null);
	}

	public IndexRowInfo(IRowInfo<String> info) {
		super(info);
		allIndices = ((IndexRowInfo) info).isAllIndices();
	}

	public IndexRowInfo(String name) {
		super(name);
		allIndices = true;
	}

	public boolean isAllIndices() {
		return allIndices;
	}

	public void setAllIndices(boolean allIndices) {
		this.allIndices = allIndices;
	}

	@Override
	public List<String> getIndices() {
		if (allIndices) {
			// The cached list is built on first use and handed out read-only.
			if (allIndicesList == null) {
				generateRowsFromOutputs();
			}
			return Collections.unmodifiableList(allIndicesList);
		}
		return indices;
	}

	@Override
	public String getDefaultName() {
		return EcolegoLabels.INDEX_TYPE;
	}


	/**
	 * Only automatic mode regenerates; an explicit index list is left as set.
	 */
	public void notifyDataChanged() {
		if (allIndices) {
			generateRowsFromOutputs();
		}
	}

	private void generateRowsFromOutputs() {
		// Replaced before the checks below, so a missing parent, result model or result-model
		// parent leaves an empty list rather than the default row.
		allIndicesList = new ArrayList<String>();

		IndexTable table = (IndexTable) getParent();
		// The TreeSet sorts and merges: columns offering {b, a} and {a, c} give rows a, b, c.
		Set<String> indices = new TreeSet<String>();

		if (getParent() == null)
			return;

		ResultModel resultModel = getParent().getResultModel();

		if (resultModel == null)
			return;

		if (resultModel.getParent() == null)
			return;

		for (int i = 0; i < table.getColumnCount(); ++i) {
			// Every column must be an IndexColumnInfo, or the cast fails.
			IndexColumnInfo column = (IndexColumnInfo) table.getColumnInfo(i);
			OutputReference ref = column.getOutputReference();
			if (ref == null)
				continue;

			OutputInfo info = resultModel.getOutputInfo(column.getOutputReference());
			if (info == null)
				continue;

			int wildcard = SimulationUtil.getFirstWildcardPosition(ref, info);
			if (wildcard != -1) {
				CollectionUtil.addArray(info.getIndexNames(wildcard).toArray(), indices);
			}
		}
		if (indices.size() == 0) {
			allIndicesList.add(DEFAULT_ROW_INDEX);
		} else {
			for (String index : indices) {
				allIndicesList.add(index);
			}
		}
	}
}
