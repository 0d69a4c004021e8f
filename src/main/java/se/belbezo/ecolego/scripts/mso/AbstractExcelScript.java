/*
 * Generates VBScript that drives Excel. vbCodeInit starts Excel and adds a workbook. Each
 * insertTable call then adds a sheet, writes the header row and every cell as a quoted string
 * literal, and can add an XY scatter chart built from the sheet's A1 region. Subclasses supply
 * prepare and writeContents and run the whole sequence through launch. Number formatting is left
 * to Excel, so setNumberFormat only shows a notice.
 */
package se.belbezo.ecolego.scripts.mso;

import java.text.DecimalFormat;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.ui.workbench.views.table.ResultTableModelAdapter;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;

public abstract class AbstractExcelScript extends AbstractMSOfficeScript {
	
	int nrOfTables = 1;
	
	@Override
	public void setNumberFormat(DecimalFormat numberFormat) {
		String message = "The setting of number format in an ExcelScript has no effect.\n";
		message += "Use instead the number formatting in Excel itself";
		Dialogs.message(message );
	}	
	
	/**
	 * Without a sheet name, Excel's default name for the new sheet is kept.
	 */
	protected final void insertTable(TableModel tableModel, boolean doChart) throws Exception {
		createTable(tableModel, null);
		if(doChart)
			createChart();
	}
	
	/**
	 * Ecolego tables are always charted, and the name is escaped because it is written inside a
	 * VBScript string literal.
	 */
	protected final void insertEcolegoTable(Table table) throws Exception {
		ResultTableModelAdapter adapter = new ResultTableModelAdapter(table);
		insertTable(adapter, true, toVbStringContent(table.getName()));
	}	
	
	/**
	 * Doubles each quote, which is how VBScript escapes one inside a literal; for example a"b
	 * becomes a""b. Null passes through as null.
	 */
	private static String toVbStringContent(String text) {
		return text == null ? null : text.replace("\"", "\"\"");
	}
	
	protected final void insertTable(TableModel tableModel, boolean doChart, String sheetName) throws Exception {
		createTable(tableModel, sheetName);
		if(doChart)
			createChart();
	}	
	
	private void createChart() throws Exception {
		// The chart uses column 1 as x values and every later column as one series, named by its
		// header cell. For an A1 region of 6 rows by 4 columns, series are added for columns 2 to
		// 4, each over rows 2 to 6.
		print("Application.ActiveSheet.Shapes.AddChart.Select\n");
		print("nCols = Application.Range(\"A1\").CurrentRegion.Columns.Count\n");
		print("nRows = Application.Range(\"A1\").CurrentRegion.Rows.Count\n");
		print("Application.ActiveChart.ChartType = xlXYScatter\n");
		// Removes the series Excel adds on its own, so that only the series added below remain.
		print("For Each s In Application.ActiveChart.SeriesCollection\n");
		print("s.Delete\n");
		print("Next\n");
		print("For i = 2 to nCols\n");
			print("Application.ActiveChart.SeriesCollection.Add(Application.Range(Application.Cells(2, i), Application.Cells(nRows, i)))\n");
		print("Next\n");
		print("currCol=2\n");
		print("For Each s In Application.ActiveChart.SeriesCollection\n");
		print("  s.XValues = Application.Range(Application.Cells(2, 1), Application.Cells(nRows, 1))\n");
		print("  s.Name = Application.Range(Application.Cells(1, currCol), Application.Cells(1, currCol))\n");
		print("currCol=currCol+1\n");
		print("Next\n");		
	}

	private void createTable(TableModel tableModel, String sheetName) throws Exception {
		print("Application.Sheets.Add\n");
		if(sheetName != null) {
			print("Application.ActiveSheet.Name = \"" + sheetName + "\"\n");
		}
		// One extra row holds the column headers.
		int nRows = tableModel.getRowCount() + 1;
		int nCols = tableModel.getColumnCount();
		for(int i = 1; i <= nCols; i++) {
			String cn = toVbStringContent(tableModel.getColumnName( i - 1));
			print("Application.Cells(1, " +  i  + ").Value = \"" +  cn  + "\"\n");
		}
		// r counts sheet rows, and r - 2 is the model row, so sheet row 2 holds model row 0.
		for(int r = 2; r <= nRows; r++) {
			for(int c = 1; c <= nCols; c++) {
				String dataItem = "";
				// Concatenating with "" turns any value into text, so a null cell is written as
				// the text null.
				dataItem = toVbStringContent(dataItem + tableModel.getValueAt(r - 2, c - 1));
				print("Application.Cells(" +  r  + ", " +  c  + ").Value = \"" +  dataItem  + "\"\n");
			}
		}
	}	
	
	@Override
	protected abstract void writeContents() throws Exception;
	
	@Override
	protected void vbCodeInit() throws Exception {
		// VBScript does not know Excel's named constants, so the one the chart code uses is
		// declared here.
		print("Const xlXYScatter = -4169\n");
		print("Set Application = CreateObject(\"Excel.Application\")\n");
		print("Application.Workbooks.Add\n");
	}	

	@Override
	protected void vbCodeEnd() {}	
	
	/**
	 * Writes two sheets, each with a chart, from the same model refilled with different values.
	 */
	public static void main(String[] args) throws Exception {
		AbstractExcelScript es = new AbstractExcelScript() {
			@Override
			protected void writeContents() throws Exception {

				TableModel tm = new DefaultTableModel(5, 4);
				for(int r = 0; r < 5; r++) {
					for(int c = 0; c < 4; c++) {
						tm.setValueAt("" + r + c, r, c);
					}
				}
				insertTable(tm, true);
				
				for(int r = 0; r < 5; r++) {
					for(int c = 0; c < 4; c++) {
						tm.setValueAt("" + r * (c + 1), r, c);
					}
				}
				insertTable(tm, true);				
			}
			@Override
			protected void prepare() {
			}
		};
		es.launch();
	}


}
