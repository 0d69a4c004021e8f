/*
 * Writes a presentation model's tables as XML. store wraps every table in a tables-model element,
 * and storeTable writes each table's name, kind and quick-view flag as attributes. It then writes
 * the table's number format, its data-object content, its row description and one column element
 * per column. All helpers share the inherited attribute buffer attr, so each sets or clears it
 * before opening a tag; otherwise attributes from one element could reach the next. The element
 * names and type strings written here make up the stored format.
 */
package se.belbezo.ecolego.io.writers.presentationmodel;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.io.PersistenceUtil;
import se.belbezo.ecolego.presentation.CompareColumnInfo;
import se.belbezo.ecolego.presentation.CompareRowInfo;
import se.belbezo.ecolego.presentation.CompareTable;
import se.belbezo.ecolego.presentation.CorrelationOverviewColumnInfo;
import se.belbezo.ecolego.presentation.CorrelationOverviewRowInfo;
import se.belbezo.ecolego.presentation.CorrelationOverviewTable;
import se.belbezo.ecolego.presentation.CorrelationRowInfo;
import se.belbezo.ecolego.presentation.CorrelationTable;
import se.belbezo.ecolego.presentation.IColumnInfo;
import se.belbezo.ecolego.presentation.IRowInfo;
import se.belbezo.ecolego.presentation.IndexRowInfo;
import se.belbezo.ecolego.presentation.IndexTable;
import se.belbezo.ecolego.presentation.MatrixRowInfo;
import se.belbezo.ecolego.presentation.RawDataRowInfo;
import se.belbezo.ecolego.presentation.RawDataTable;
import se.belbezo.ecolego.presentation.StatisticsTable;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.TimeRowInfo;
import se.belbezo.ecolego.presentation.TimeTable;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class TablesModelXMLPersistence extends DataObjectXMLPersistence<PresentationModel> {

	private static final String ELEMENT_TABLE_COLUMNS = "columns";

	public TablesModelXMLPersistence(BasicXMLPersistence<PresentationModel> parent) {
		super(parent);
	}

	@Override
	public void store(PresentationModel model) {
		startTag("tables-model");

		for (Table table : model.getTablesModel()) {
			storeTable(table);
		}

		endTag("tables-model");
	}

	/**
	 * Public, so one table can be written outside store as well; the table element is opened and
	 * closed entirely within this call.
	 */
	public void storeTable(Table table) {

		// A table without a name gets no name attribute; clearing the buffer instead keeps
		// attributes left by the previous element off this one.
		if (table.getName() != null)
			setAttribute("name", table.getName());
		else
			clearAttributes();

		String type = null;

		// The type attribute tells a reader which table class to rebuild; the tests run in order,
		// so a table matching several takes the first, e.g. a subclass of TimeTable is written as
		// time.
		if (table instanceof TimeTable)
			type = "time";
		else if (table instanceof IndexTable)
			type = "material";
		else if (table instanceof CorrelationTable)
			type = "correlation";
		else if (table instanceof CorrelationOverviewTable)
			type = "correlation-overview";
		else if (table instanceof RawDataTable)
			type = "raw-data";
		else if (table instanceof StatisticsTable)
			type = "statistics";
		else if (table instanceof CompareTable)
			type = "compare";

		appendAttribute("type", type);

		// Identity comparison with the quick-view table of table.getParent(); only that table gets
		// quick-view="true", and all others omit the attribute.
		if (table == table.getParent().getQuickView())
			appendAttribute("quick-view", "" + true);

		startTag("table", attr);

		// Children follow in a fixed order: the format, the inherited data-object content via
		// storeDataObject, the row description, then the columns.
		storePattern(table);

		storeDataObject(table);

		storeRowInfo(table.getRowInfo());

		// Reset before opening columns so the name attribute that storeRowInfo set for the row is
		// not repeated on the columns element.
		clearAttributes();
		startTag(ELEMENT_TABLE_COLUMNS, attr);
		for (int i = 0; i < table.getColumnCount(); i++) {
			storeColumnInfo(table.getColumnInfo(i));
		}
		endTag(ELEMENT_TABLE_COLUMNS);

		endTag("table");
	}

	/**
	 * Stores the number format as an empty format element holding the pattern string and,
	 * separately, the maximum number of fraction digits.
	 */
	private void storePattern(Table table) {

		setAttribute("pattern", table.getFormat().toPattern());
		appendAttribute("digits", Integer.toString(table.getFormat().getMaximumFractionDigits()));

		fullTag("format", attr);
	}

	/**
	 * Writes one column element: statistics, time-type and time-point for every column, plus a
	 * compare-reference for compare columns and a correlation-type for correlation overview
	 * columns.
	 */
	private void storeColumnInfo(IColumnInfo columnInfo) {
		clearAttributes();

		if (columnInfo.getName() != null)
			setAttribute("name", columnInfo.getName());
		else
			clearAttributes();

		startTag("column", attr);

		// Written only when present, so a column without an output reference has no
		// result-reference child.
		if (columnInfo.getOutputReference() != null) {
			PersistenceUtil.fullTag(this, "result-reference", columnInfo.getOutputReference());
		}

		fullTag("statistics", columnInfo.getStatistics());
		fullTag("time-type", columnInfo.getTimeType());
		fullTag("time-point", columnInfo.getTimePoint());

		if (columnInfo instanceof CompareColumnInfo)
			PersistenceUtil.fullTag(this, "compare-reference", ((CompareColumnInfo) columnInfo).getCompareReference());

		if (columnInfo instanceof CorrelationOverviewColumnInfo)
			fullTag("correlation-type", ((CorrelationOverviewColumnInfo) columnInfo).getCoefficientType());

		endTag("column");
	}

	/**
	 * Child content depends on the concrete row class; a raw-data row becomes an empty row element
	 * that carries only the optional name.
	 */
	private void storeRowInfo(IRowInfo rowInfo) {
		if (rowInfo.getName() != null)
			setAttribute("name", rowInfo.getName());
		else
			clearAttributes();

		startTag("row", attr);

		if (!(rowInfo instanceof RawDataRowInfo)) {
			// Time rows store their solver-time-point flag and an optional time series list, but
			// unlike the other kinds they get no per-row index entries.
			if (rowInfo instanceof TimeRowInfo) {

				fullTag("include-solver-time-points", ((TimeRowInfo) rowInfo).isIncludeSolverTimePoints());

				TimeSeriesList list = ((TimeRowInfo) rowInfo).getTimeSeriesList();

				if (list != null)
					PersistenceUtil.storeTimeSeriesList(this, "time-series-list", list);

			} else {
				if (rowInfo instanceof IndexRowInfo) {

					// append the status for the ''select all indices''-button
					fullTag("all-indices", ((IndexRowInfo) rowInfo).isAllIndices());

				} else if (rowInfo instanceof CorrelationRowInfo) {

					fullTag("correlation-time-point", ((CorrelationRowInfo) rowInfo).getTimePoint());
					fullTag("correlation-type", ((CorrelationRowInfo) rowInfo).getCorrelationType());
					fullTag("correlation-only-required-correlations",
							((CorrelationRowInfo) rowInfo).isOnlyRequiredCorrelations());

				} else if (rowInfo instanceof CorrelationOverviewRowInfo) {

					fullTag("correlation-time-point", ((CorrelationOverviewRowInfo) rowInfo).getTimePoint());

					PersistenceUtil.fullTag(this, "correlation-output-reference",
							((CorrelationOverviewRowInfo) rowInfo).getOutput());

					fullTag("correlation-process", ((CorrelationOverviewRowInfo) rowInfo).getProcess());

					fullTag("correlation-only-required-correlations",
							((CorrelationOverviewRowInfo) rowInfo).isOnlyRequiredCorrelations());

				} else if (rowInfo instanceof MatrixRowInfo) {

					fullTag("row-time-point", ((MatrixRowInfo) rowInfo).getTimePoint());
					fullTag("row-statistics", ((MatrixRowInfo) rowInfo).getStatistics());

				} else if (rowInfo instanceof CompareRowInfo) {

					PersistenceUtil.fullTag(this, "row-output-reference", ((CompareRowInfo) rowInfo).getOutputReference());

					PersistenceUtil.fullTag(this, "row-compare-reference",
							((CompareRowInfo) rowInfo).getCompareReference());

					fullTag("row-statistics", ((CompareRowInfo) rowInfo).getStatistics());
					// Stored through name(), so renaming a constant of the option's type changes
					// the text written.
					fullTag("compare-option", ((CompareRowInfo) rowInfo).getOption().name());

				}

				// Every row that is neither raw-data nor time then lists its entries in order:
				// output references go through PersistenceUtil as row-result-index, and anything
				// else becomes a plain row-index.
				for (int i = 0; i < rowInfo.getSize(); i++) {
					Object index = rowInfo.get(i);
					if (index instanceof OutputReference) {
						PersistenceUtil.fullTag(this, "row-result-index", (OutputReference) index);
					} else {
						fullTag("row-index", rowInfo.get(i));
					}
				}
			}

		}
		endTag("row");
	}
}
