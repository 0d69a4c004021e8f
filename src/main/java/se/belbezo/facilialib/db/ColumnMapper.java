package se.belbezo.facilialib.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/**
 * The columns of a header row by their (trimmed) header text. Empty header cells are skipped;
 * of equal headers the first counts.
 */
public class ColumnMapper
{
	private final Map<String, Integer> columns = new LinkedHashMap<String, Integer>();

	/**
	 * All cells of the row.
	 */
	public ColumnMapper(Row row)
	{
		this(row, 0, row == null ? -1 : row.getLastCellNum());
	}

	/**
	 * The cells from column start up to and including column end (missing cells are skipped).
	 */
	public ColumnMapper(Row row, int start, int end)
	{
		if (row == null)
			return;
		for (int c = Math.max(0, start); c <= end; c++)
		{
			Cell cell = row.getCell(c);
			String name = cell == null ? null : ExcelUtil.getString(cell, null);
			if (name != null && name.trim().length() > 0 && !columns.containsKey(name.trim()))
				columns.put(name.trim(), c);
		}
	}

	/**
	 * The column of a header, or -1.
	 */
	public int getColumn(String name)
	{
		Integer c = columns.get(name);
		return c == null ? -1 : c;
	}

	public Set<String> getColumnNames()
	{
		return columns.keySet();
	}

	/**
	 * The headers from left to right.
	 */
	public List<String> getColumnOrder()
	{
		return new ArrayList<String>(columns.keySet());
	}
}
