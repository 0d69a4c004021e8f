/*
 * Base for scripts that write a VBScript file to automate an Office application and then open that
 * file through the desktop's default handler. launch fixes the order of steps. It calls prepare,
 * opens the output stream on either a temporary file or one picked in a save dialog, and writes
 * the shared header plus the subclass's vbCodeInit. It then calls writeContents and writes the
 * footer, which shows the application and closes the stream, before opening the file. print writes
 * to that stream, so subclasses may call it only between those points.
 */
package se.belbezo.ecolego.scripts.mso;

import java.awt.Desktop;
import java.io.File;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import se.belbezo.ecolego.scripts.AbstractEcolegoScript;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;

public abstract class AbstractMSOfficeScript extends AbstractEcolegoScript {

	protected DecimalFormat numberFormat;
	/**
	 * Each value ends the current string literal, appends a ChrW call and starts a new literal. A
	 * value therefore belongs inside a quoted string, where it splices in one Unicode character.
	 */
	protected Map<String,String> uc = new HashMap<String, String>();
	private PrintStream out;
	private File theFile;
	/**
	 * True by default, set in the constructor, which gives a temporary file with no dialog.
	 */
	private boolean createScriptFileSilently;
	
	public AbstractMSOfficeScript() {
		uc.put("sqrt","\"+ChrW(&H221A)+\"");
		uc.put("pi","\"+ChrW(&H03C0)+\"");	
		uc.put("Alpha","\"+ChrW(&H0391)+\"");	
		uc.put("Beta","\"+ChrW(&H0392)+\"");
		uc.put("Gamma","\"+ChrW(&H0393)+\"");	
		uc.put("Delta","\"+ChrW(&H0394)+\"");	

		uc.put("alpha","\"+ChrW(&H03B1)+\"");
		uc.put("beta","\"+ChrW(&H03B2)+\"");
		uc.put("gamma","\"+ChrW(&H03B3)+\"");
		uc.put("delta","\"+ChrW(&H03B4)+\"");
		
		uc.put("rho","\"+ChrW(&H03C1)+\"");
		uc.put("?","\"+ChrW(&H03C2)+\"");	
		uc.put("sigma","\"+ChrW(&H03C3)+\"");	
		uc.put("tau","\"+ChrW(&H03C4)+\"");	
		
		createScriptFileSilently = true;
	}
	
	// Replaces exponent notation (E-16..E16) with a superscript power of ten
	protected String formatWithUnicode(String temp) {
		// The two-digit exponents are replaced first; otherwise E1 would match the start of E12
		// and leave a stray 2. E0 is removed entirely, so "2E0" becomes "2".
		temp = temp.replace("E10", "\u221910\u00b9\u2070");
		temp = temp.replace("E11", "\u221910\u00b9\u00b9");
		temp = temp.replace("E12", "\u221910\u00b9\u00b2");
		temp = temp.replace("E13", "\u221910\u00b9\u00b3");
		temp = temp.replace("E14", "\u221910\u00b9\u2074");
		temp = temp.replace("E15", "\u221910\u00b9\u2075");
		temp = temp.replace("E16", "\u221910\u00b9\u2076");
		temp = temp.replace("E0", "");
		temp = temp.replace("E1", "\u221910\u00b9");
		temp = temp.replace("E2", "\u221910\u00b2");
		temp = temp.replace("E3", "\u221910\u00b3");
		temp = temp.replace("E4", "\u221910\u2074");
		temp = temp.replace("E5", "\u221910\u2075");
		temp = temp.replace("E6", "\u221910\u2076");
		temp = temp.replace("E7", "\u221910\u2077");
		temp = temp.replace("E8", "\u221910\u2078");
		temp = temp.replace("E9", "\u221910\u2079");
		// DecimalFormat writes negative exponents as E-, which these separate patterns cover,
		// again two digits before one.
		temp = temp.replace("E-10", "\u221910\u207b\u00b9\u2070");
		temp = temp.replace("E-11", "\u221910\u207b\u00b9\u00b9");
		temp = temp.replace("E-12", "\u221910\u207b\u00b9\u00b2");
		temp = temp.replace("E-13", "\u221910\u207b\u00b9\u00b3");
		temp = temp.replace("E-14", "\u221910\u207b\u00b9\u2074");
		temp = temp.replace("E-15", "\u221910\u207b\u00b9\u2075");
		temp = temp.replace("E-16", "\u221910\u207b\u00b9\u2076");
		temp = temp.replace("E-0", "");
		temp = temp.replace("E-1", "\u221910\u207b\u00b9");
		temp = temp.replace("E-2", "\u221910\u207b\u00b2");
		temp = temp.replace("E-3", "\u221910\u207b\u00b3");
		temp = temp.replace("E-4", "\u221910\u207b\u2074");
		temp = temp.replace("E-5", "\u221910\u207b\u2075");
		temp = temp.replace("E-6", "\u221910\u207b\u2076");
		temp = temp.replace("E-7", "\u221910\u207b\u2077");
		temp = temp.replace("E-8", "\u221910\u207b\u2078");
		temp = temp.replace("E-9", "\u221910\u207b\u2079");
		return temp;
	}

	public DecimalFormat getNumberFormat() {
		return numberFormat;
	}
	public void setNumberFormat(DecimalFormat numberFormat) {
		this.numberFormat = numberFormat;
	}	

	protected abstract void vbCodeInit() throws Exception;
	protected abstract void vbCodeEnd() throws Exception;	
	protected abstract void writeContents() throws Exception;
	
	protected abstract void prepare();
	
	private void msoCodeInit() throws Exception {
		// The fixed header wraps the subclass's vbCodeInit, so application-specific setup sits
		// between these two comments in the script.
		print("'Do some initialization to make vbScript look more like VBA\n");
		print("Const msoShapeRoundedRectangle = 5\n");
		vbCodeInit();
		print("'The rest of this code should be VBA Compatible\n");
	}
	
	private void msoCodeEnd() throws Exception {
		print("'Some final non VBA things\n");
		vbCodeEnd();
		print("Application.Visible = True\n");
		// Closing the stream completes the file before show opens it.
		out.close();
	}
	
	protected void print(String text) throws Exception {
		out.print(text);
	}
	
	 @Override
	 public void launch() throws Exception {
		// Scripts other than Excel ones get a US-locale scientific format, so the decimal
		// separator is always a dot. For example, 1234.5 becomes 1.23E3.
		if(! (this instanceof AbstractExcelScript) ) {
			DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
			df.applyLocalizedPattern("0.##E0");
			setNumberFormat(df);
		}
		// prepare runs before any file is created, so it may still change settings such as
		// createScriptFileSilently.
		prepare();
		if(createScriptFileSilently) {
			createTempFile();
			msoCodeInit();
			writeContents();
			msoCodeEnd();
			show();
		} else {
			// If the dialog is cancelled, no script is written or opened.
			if(selectTempFile()) {
				msoCodeInit();
				writeContents();
				msoCodeEnd();
				show();
			}
		}
	 }	
	 
	 private boolean selectTempFile() throws Exception {
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File("test.vbs"));
		chooser.addChoosableFileFilter(new FileNameExtensionFilter("VBScript Files", "vbs"));
		int returnVal = chooser.showSaveDialog(Workbench.getFrame());
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			String fileName = chooser.getSelectedFile().getAbsolutePath();
			// The .vbs extension is added when missing, so the desktop opens the file as a
			// VBScript.
			if(!fileName.endsWith(".vbs"))
				fileName = fileName + ".vbs";
			theFile = new File(fileName);
			out = new PrintStream(theFile);
			return true;
		} else {
			return false;
		}
	 }
	 
	 private void createTempFile() throws Exception {
		theFile = Resources.createTempFile("tmpEcolego", ".vbs");
		// The temporary script is deleted when the JVM exits.
		theFile.deleteOnExit();
		out = new PrintStream(theFile);
	 }

	 private void show() throws Exception {
		// Without desktop support, the script is written but not opened.
		if (Desktop.isDesktopSupported()) {
			Desktop.getDesktop().open(theFile);
		}
	 }	
	 
	 /**
	  * Has an effect only if called before launch, which reads the flag.
	  */
	 public void setCreateScriptFileSilently(boolean createScriptFileSilently) {
		this.createScriptFileSilently = createScriptFileSilently;
	}
}
