/*
 * Generates VB script text through print that drives Word by automation to build a document.
 * vbCodeInit declares the Word constants and creates the Application, ActiveDocument and Selection
 * objects that every later emitted statement refers to, so its output has to come before anything
 * writeContents emits. Subclasses fill the document in writeContents with the protected insert
 * helpers. Each helper types at the current Selection, so content appears in call order. When the
 * table-of-contents flag is set, a page break is emitted first, and at the end the cursor returns
 * to the top, where the table of contents is added ahead of that break.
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

public abstract class AbstractWordScript extends AbstractMSOfficeScript{

	/**
	 * Read by both vbCodeInit and vbCodeEnd, so it must be set before the script is generated to
	 * get both the leading page break and the table of contents.
	 */
	private boolean hasTableOfContents = false;
	
	//***************************************************************************
	// protected API
	//***************************************************************************

	protected final void insertEquation(String eqn) throws Exception{
		// The equation gets its own paragraph. OMaths.Add turns the selection range into an
		// equation, the text is typed in linear form, and BuildUp converts it to the built-up
		// layout.
		insertParagraph();
		print("ActiveDocument.OMaths.Add Selection.Range\n");
		print("Selection.TypeText \"" + eqn + "\"\n");
		print("Selection.Range.OMaths.BuildUp\n");
		insertParagraph();
	}

	protected final void insertInlineEquation(String text) {
	}
	
	protected final void insertEcolegoChart(Chart chart) throws Exception{
		JFreeChart jfc = ChartView.createChart(chart);		
		// Title and subtitles are cleared because the chart name is written as a separate text
		// paragraph above the image.
		jfc.setTitle("");
		jfc.setSubtitles(new ArrayList<>());

		File tmpFile = Resources.createTempFile("tmpEcolego", ".png");
		
		// The PNG must still exist when the emitted AddPicture statement executes, so it is
		// deleted at JVM exit rather than here.
		tmpFile.deleteOnExit();
		ChartUtilities.saveChartAsPNG(tmpFile, jfc, 500, 300);
				
		// Doubling quotes escapes them inside a VB string literal, e.g. My "A" chart becomes My
		// ""A"" chart.
		insertTextParagraph(chart.getName().replace("\"", "\"\""));
		insertImage(tmpFile.getAbsolutePath());
	}
	
	protected final void insertImage(String fullPathToImage) throws Exception{
		insertParagraph();
		print("Selection.InlineShapes.AddPicture \"");
		// The arguments are FileName, LinkToFile False and SaveWithDocument True, so the picture
		// is embedded in the document rather than linked.
		print(fullPathToImage + "\", False, True\n");
		insertParagraph();
	}
	
	/**
	 * Gives each emitted table a distinct VB array name (table1Data, table2Data, ...); it is
	 * incremented on every insertTable call and never reset.
	 */
	int nrOfTables = 1;
	protected final void insertEcolegoTable(Table table) throws Exception{
		// The shared numberFormat is swapped for the table's own format while insertTable formats
		// Double columns, then put back.
		DecimalFormat oldNumberFormat = getNumberFormat();
		ResultTableModelAdapter adapter = new ResultTableModelAdapter(table);
		setNumberFormat(table.getFormat());
		insertTable(adapter);
		setNumberFormat(oldNumberFormat);
	}
	
	protected final void insertTable(TableModel tableModel) throws Exception{
		
		// One extra row holds the column names. The VB array is used from index 1: the header goes
		// in row 1 and model row r-1 goes in row r+1. For a 5x4 model, nRows is 6 and model cell
		// (0,0) lands in Data(2, 1).
		int nRows = tableModel.getRowCount() + 1;
		int nCols = tableModel.getColumnCount();
		
		String tableName = "table" + nrOfTables++;
		
		print("nRows = " + nRows + "\n");
		print("nCols = " + nCols + "\n");
		print("Dim " + tableName + "Data(" + nRows + ", " + nCols + ")\n");

		
		for (int i =0; i< nCols; i++){
			
			String cn = tableModel.getColumnName(i).replace("\"", "\"\"");
			print(tableName + "Data(1, " + (i+1) + ") = \"" + cn + "\"\n");	
		}
		
		for (int r = 1; r< nRows; r++){
			for (int c = 0; c< nCols; c++){
				String dataItem; 

				// Only columns declaring Double.class go through numberFormat; every other value
				// is concatenated into a string as is, so a null cell becomes "null".
				if (tableModel.getColumnClass(c) == Double.class){
					dataItem = "" + numberFormat.format(tableModel.getValueAt(r-1, c));

				} else {
					dataItem = "" + tableModel.getValueAt(r-1, c);
				}
				print(tableName + "Data(" + (r+1) + ", " + (c+1) + ") = \"" + dataItem.replace("\"", "\"\"") + "\"\n");
			}
		}
		
		
		// Word creates the empty nRows x nCols table at the selection, and the nested VB loop
		// copies each array element into its cell.
		print("Set t = ActiveDocument.Tables.Add(Selection.Range, nRows, nCols)\n");
		print("For r = 1 To nRows\n");
		print(" For c = 1 To nCols\n");
		print(" t.Cell(r, c).Range.InsertBefore " + tableName +"Data(r, c)\n");
		print(" Next\n");
		print("Next \n");
		print("t.Style = wdStyleTableLightGrid\n");
		print("t.ApplyStyleFirstColumn = False\n");
		print("t.ApplyStyleRowBands = False\n");
		// Moves the selection down by lines so the following paragraph and later content land
		// below the table instead of inside its cells.
		print("Selection.MoveDown wdLine" + ", nRows +100 'should be nRows but... " + " \n");
		print("Selection.TypeParagraph\n");
		
	}

	protected final void insertParagraph() throws Exception{
		print("Selection.TypeParagraph\n");
	}

	protected final void insertText(String text) throws Exception{
		print("Selection.TypeText \"" + text + "\"\n");
	}

	protected final void insertTextParagraph(String text) throws Exception{
		insertText(text);
		insertParagraph();
	}

	protected final void insertHeader(String text) throws Exception{
		insertHeader(text, 1);
	}
	
	protected final void insertPageBreak() throws Exception{ 
		print("Selection.InsertBreak\n");
	}
	
	/**
	 * Levels outside 1..7 are rejected. The style name is built from the level to match the
	 * wdStyleHeadingN constants declared in vbCodeInit.
	 */
	protected final void insertHeader(String text, int level) throws Exception{
		if (level > 7 || level < 1){
			throw(new Exception("No such header style"));
		}
		// The style constant name is built from the level, e.g. level 3 gives wdStyleHeading3. The
		// two paragraph marks and the reset to Normal keep following text out of the heading
		// style.
		print("Selection.Style = wdStyleHeading"+level+"\n");
		print("Selection.TypeText \"" + text + "\"\n");
		print("Selection.TypeParagraph\n");
		print("Selection.TypeParagraph\n");
		print("Selection.Style = wdStyleNormal\n");
	}

	protected void setHasTableOfContents(boolean hasTableOfContents) {
		this.hasTableOfContents = hasTableOfContents;
	}
	
	@Override
	protected abstract void writeContents() throws Exception; 
	
	@Override
	protected void vbCodeInit() throws Exception {
		
		// The script reaches Word through CreateObject and so has none of Word's enumeration
		// names; each one the helpers use is declared here with Word's value.
		print("Const wdLine = 5\n");
		print("Const wdStory = 6\n");
		print("Const wdOMathJcLeft = 3\n");
		print("Const wdStyleNormal = -1\n");
		print("Const wdStyleHeading1 = -2\n");
		print("Const wdStyleHeading2 = -3\n");
		print("Const wdStyleHeading3 = -4\n");
		print("Const wdStyleHeading4 = -5\n");
		print("Const wdStyleHeading5 = -6\n");
		print("Const wdStyleHeading6 = -7\n");
		print("Const wdStyleHeading7 = -8\n");
		print("Const wdStyleTableLightGrid = -161\n");
		print("Set Application = CreateObject(\"Word.Application\")\n");
		print("Set ActiveDocument = Application.Documents.Add()\n");
		print("Set Selection = Application.Selection\n");
				
		// Leaves the first page empty for the table of contents that vbCodeEnd inserts at the
		// start of the document.
		if(hasTableOfContents)
			insertPageBreak();
		
	}
	
	@Override
	protected void vbCodeEnd() throws Exception{
		if(hasTableOfContents)
			createTOC();
	}
	
	private void createTOC() throws Exception{
		
		
		// HomeKey wdStory moves to the very start, so the table of contents is placed before the
		// page break emitted in vbCodeInit.
		print("Selection.HomeKey wdStory\n");
		print("ActiveDocument.TablesOfContents.Add Selection.Range\n");
	}
	
	//***************************************************************************
	// Main - for testing
	//***************************************************************************

	public static void main(String... args) throws Exception{
		AbstractWordScript ws = new AbstractWordScript(){
			@Override
			protected void prepare(){};
			
			@Override
			protected void writeContents() throws Exception{
				insertHeader("Text");
				insertTextParagraph("Hello Word ;-) ");
				
				insertHeader("Table");
				insertTextParagraph("Text before table");
				
				// DefaultTableModel reports Object as the column class, so every cell takes the
				// non-Double branch. Cell (r, c) holds the two digits concatenated, e.g. "23" for
				// row 2, column 3.
				TableModel tm = new DefaultTableModel(5, 4); 
				
				for(int r = 0; r<5; r++)
					for(int c = 0; c<4; c++)
						tm.setValueAt("" + r + c, r, c); 
					
				
				insertTable(tm);
				
				insertHeader("Equation");
				insertEquation("a+"+uc.get("rho")+uc.get("sigma")+uc.get("tau")+uc.get("sqrt")+uc.get("pi")+"^b" );
				insertEquation(uc.get("Alpha")+uc.get("Beta")+uc.get("Gamma")+uc.get("Delta"));
				insertEquation(uc.get("alpha")+uc.get("beta")+uc.get("gamma")+uc.get("delta"));
				
				insertHeader("Image");
				insertTextParagraph("Use syntax 'insertImage(fullPathToImage)'");
			
			}
				
		};

		ws.launch();
	}
}
