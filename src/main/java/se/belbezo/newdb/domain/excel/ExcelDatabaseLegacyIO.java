package se.belbezo.newdb.domain.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import se.belbezo.facilialib.gui.util.IProgressSupport;

/**
 * Workbooks in the layout of the earlier library version: sheets of data without the
 * "Definitions" and "Values" blocks that ExcelDatabaseIO reads.
 */
public class ExcelDatabaseLegacyIO {

	/**
	 * True for a workbook with data where no sheet has a "Definitions" or "Values" block.
	 */
	public static boolean isBelbezoLib2(Workbook workbook) {
		boolean data = false;
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			Sheet sheet = workbook.getSheetAt(i);
			for (Row row : sheet) {
				Cell cell = row.getCell(0);
				if (cell == null)
					continue;
				data = true;
				if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
					String text = cell.getStringCellValue();
					if (ExcelDatabaseIO.HEADER_DEFINITIONS.equals(text) || ExcelDatabaseIO.VALUE_HEADER_VALUES.equals(text))
						return false;
				}
			}
		}
		return data;
	}

	/**
	 * The older layout cannot be mapped onto definitions and values; it is reported instead of
	 * being read as empty.
	 */
	public void readWorkbook(Workbook workbook, ExcelDatabaseModel database, IProgressSupport support) throws ExcelException {
		throw new ExcelException("The workbook has no \"" + ExcelDatabaseIO.HEADER_DEFINITIONS + "\" or \"" + ExcelDatabaseIO.VALUE_HEADER_VALUES
				+ "\" block and cannot be read as a parameter database.");
	}
}
