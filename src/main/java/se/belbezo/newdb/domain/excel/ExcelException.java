package se.belbezo.newdb.domain.excel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;

/**
 * A problem reading or writing a database workbook; may name the sheet, row and column.
 */
@SuppressWarnings("serial")
public class ExcelException extends Exception {

	public ExcelException(String message) {
		super(message);
	}

	public ExcelException(String message, Row row, int column) {
		super(message + " (" + row.getSheet().getSheetName() + "!" + CellReference.convertNumToColString(column) + (row.getRowNum() + 1) + ")");
	}
}
