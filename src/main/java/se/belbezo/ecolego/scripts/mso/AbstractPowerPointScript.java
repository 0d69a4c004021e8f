/*
 * Generates VBScript that builds a PowerPoint presentation, each insert call appending one slide
 * after the last. vbCodeInit declares the layout and mso constants the generated code uses, starts
 * PowerPoint and keeps the new presentation in Pre, and each slide is then created into Sld.
 * Ecolego charts are rendered to a temporary PNG and placed as pictures. Tables are first written
 * into a VBScript array, then copied into a native table. Ecolego names are quote-escaped, while
 * titles and items passed directly are inserted as given.
 */
package se.belbezo.ecolego.scripts.mso;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.ui.workbench.views.chart.ChartView;
import se.belbezo.ecolego.ui.workbench.views.table.ResultTableModelAdapter;
import se.belbezo.facilialib.resources.Resources;

public abstract class AbstractPowerPointScript extends AbstractMSOfficeScript {

	protected final void insertTitleSlide(String title, String subTitle) throws Exception {
		print("Set Sld = Pre.Slides.Add(Pre.Slides.Count + 1, ppLayoutTitle)\n");
		print("Sld.Shapes(1).TextFrame.TextRange = \"" + title +  "\"\n");
		// Shapes(1) and Shapes(2) are the new slide's first two shapes, which receive the title
		// and subtitle.
		print("Sld.Shapes(2).TextFrame.TextRange = \"" + subTitle +  "\"\n");		
	}
	
	protected final void insertTextSlide(String title, String... items) throws Exception {
		print("Set Sld = Pre.Slides.Add(Pre.Slides.Count + 1, ppLayoutText)\n");
		print("Sld.Shapes(1).TextFrame.TextRange = \"" + title +  "\"\n");
		String itemText = "";
		for(String item:items) {
			// Each item is followed by a spliced vbCrLf, so ("a", "b") gives two lines plus a
			// trailing line break.
			itemText += item +  "\"+vbCrLf+\"";
		}
		print("Sld.Shapes(2).TextFrame.TextRange = \"" + itemText +  "\"\n");			
	}
	
	
	protected final void insertImageSlide(String fullPathToImage, String title) throws Exception {
		// The picture is placed at left 100 and top 150, with a size of 500 by 300.
		int l = 100;
		int t=150;
		int w=500;
		int h=300;
		print("Set Sld = Pre.Slides.Add(Pre.Slides.Count + 1, ppLayoutObject)\n");
		print("Sld.Shapes(1).TextFrame.TextRange = \"" + title +  "\"\n");
		print("l = " + l +  "\n");
		print("t=" + t +  "\n");
		print("w=" + w +  "\n");
		print("h=" + h +  "\n");
		print("Sld.Shapes.AddPicture \"");
		// msoFalse and msoTrue are the AddPicture arguments LinkToFile and SaveWithDocument, so
		// the image is embedded in the presentation rather than linked.
		print(fullPathToImage +  "\", msoFalse, msoTrue, l, t, w, h\n");
			
	}
	
	protected final void insertEcolegoChartSlide(Chart chart) throws Exception {
		JFreeChart jfc = ChartView.createChart(chart);
		// Title and subtitles are cleared because the slide title already carries the chart name.
		jfc.setTitle("");
		jfc.setSubtitles(new ArrayList<>());
		File tmpFile = Resources.createTempFile("tmpEcolego", ".png");
		tmpFile.deleteOnExit();
		// Rendered at 500 by 300, the size insertImageSlide gives the picture.
		ChartUtilities.saveChartAsPNG(tmpFile, jfc, 500, 300);
		insertImageSlide(tmpFile.getAbsolutePath(), toVbStringContent(chart.getName()));
	}
	
	private static String toVbStringContent(String text) {
		return text == null ? null : text.replace("\"", "\"\"");
	}
	
	/**
	 * Counter that gives each table a distinct array name: table1Data, then table2Data, and so on.
	 */
	int nrOfTables = 1;
	protected final void insertEcolegoTableSlide(Table table) throws Exception {
		// The table's own format is used while it is written, then the earlier format is restored.
		DecimalFormat oldNumberFormat = getNumberFormat();
		ResultTableModelAdapter adapter = new ResultTableModelAdapter(table);
		setNumberFormat(table.getFormat());
		insertTableSlide(adapter, toVbStringContent(table.getName()));
		setNumberFormat(oldNumberFormat);
	}
	
	protected final void insertTableSlide(TableModel tableModel, String title) throws Exception {
		// One extra row holds the column headers.
		int nRows = tableModel.getRowCount() + 1;
		int nCols = tableModel.getColumnCount();
		String tableName = "table" + nrOfTables++; 
		print("nRows = " + nRows + "\n");
		print("nCols = " + nCols + "\n");
		// A VBScript Dim bound is the highest index, so Dim table1Data(6, 4) allows 1-based access
		// up to row 6 and column 4.
		print("Dim " + tableName + "Data(" + nRows + ", " + nCols + ")\n");
		for(int i = 0; i < nCols; i++) {
			String cn = toVbStringContent(tableModel.getColumnName(i));
			print(tableName + "Data(1, " +  (i + 1) + ") = \"" +  cn + "\"\n");
		}
		for(int r = 1; r < nRows; r++) {
			for(int c = 0; c < nCols; c++) {
				String dataItem;
				// Double columns go through numberFormat, while other values become text by
				// concatenation.
				if(tableModel.getColumnClass(c) == Double.class) {
					dataItem = "" + numberFormat.format(tableModel.getValueAt(r - 1, c));
				} else {
					dataItem = "" + tableModel.getValueAt(r - 1, c);
				}
				dataItem = toVbStringContent(dataItem);
				// Model row r - 1 goes to array row r + 1, so model row 0 lands in array row 2,
				// below the headers.
				print(tableName + "Data(" +  (r + 1)  + ", " +  (c + 1)  + ") = \"" +  dataItem  + "\"\n");
			}
		}
		print("Set Sld = Pre.Slides.Add(Pre.Slides.Count + 1, ppLayoutObject)\n");
		print("Sld.Shapes(1).TextFrame.TextRange = \"" + title +  "\"\n");
		// The new table becomes the slide's second shape, which is why the copy loop below
		// addresses Shapes(2).
		print("Sld.Shapes.AddTable nRows, nCols\n");
		print("For r = 1 To nRows\n");
		print(" For c = 1 To nCols\n");
		print(" Sld.Shapes(2).Table.Cell(r, c).Shape.TextFrame.TextRange.Text = " + tableName + "Data(r, c)\n");
		print(" Next\n");
		print("Next \n");
		
		
	}	
	
	@Override
	protected void vbCodeInit() throws Exception {
		// VBScript has no Office constants, so the ones used in the generated code are declared
		// here.
		print("Const ppLayoutTextAndObject = 13\n");
		print("Const ppLayoutPictureWithCaption =36\n");		
		print("Const msoTrue = -1\n");
		print("Const msoFalse = 0\n");
		print("Const ppLayoutBlank = 12\n");
		print("Const ppLayoutObject = 16\n");
		print("Const ppLayoutTitle = 1\n");
		print("Const ppLayoutText = 2\n");
		print("Const ppLayoutTitleOnly = 11\n");
		print("Set Application = CreateObject(\"PowerPoint.Application\")\n");
		print("Set Pre = Application.Presentations.Add()\n");
	}	

	@Override
	protected void vbCodeEnd() {}	
	
	/**
	 * Uses the save dialog, then builds one slide of each kind, from a fixed image path.
	 */
	public static void main(String[] args) throws Exception {
		AbstractPowerPointScript ppts = new AbstractPowerPointScript() {
			@Override
			protected void writeContents() throws Exception {

				TableModel tm = new DefaultTableModel(5, 4);
				for(int r = 0; r < 5; r++) {
					for(int c = 0; c < 4; c++) {
						tm.setValueAt("" + r + c, r, c);
					}
				}
				insertTitleSlide("Scripting rules!!", "This is a presentation generated with Ecolego scripting");
				insertTextSlide("Important Items", "Item one", "Item two");
				insertTableSlide(tm, "Table from Ecolego");
				insertImageSlide("C:\\Documents and Settings\\user\\My Documents\\My Pictures\\Plot.png", "Chart from Ecolego");
			}
			@Override
			protected void prepare() {
			}
		};
		ppts.setCreateScriptFileSilently(false);
		ppts.launch();
	}


}
