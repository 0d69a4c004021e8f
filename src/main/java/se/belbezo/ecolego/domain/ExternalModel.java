/*
 * Describes an external model block: it holds editable model code, how often the model is called,
 * an optional time series, the executable, input and output file names, and settings for reading
 * the result file. New blocks start with the code text of a bundled default resource and the
 * per-iteration call option. update copies all of this state from another ExternalModel, giving
 * this block its own TimeSeriesList instance. getClassBody, getClassImports and getClassName cut
 * pieces out of the code text by searching for "public class ", "import" and "class", so they
 * depend on the code containing those tokens.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import se.belbezo.ecolego.domain.block.AbstractBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;

@SuppressWarnings("serial")
public class ExternalModel extends AbstractBlock implements IComponent {

	private static final long serialVersionUID = -3057537353268599998L;
	
	public static final String DEFAULT_IMAGE_FILE_NAME = "ExternalModel.png";
	public static final Color DEFAULT_COLOR = new Color(0xE0, 0xC0, 0xC0);
	
	private static final String PROPERTY_TIME_SERIES = "time-series";
	
	public static final String DEFAULT_TIME_COLUMN_NAME = "time";
	/**
	 * The source literal is a backslash followed by t. As a regular expression this matches a tab
	 * character.
	 */
	public static final String DEFAULT_DELIMITER = "\\t";

	private String executableFile;
	private String inputFilename;
	private String outputFilename;
	
	/**
	 * The constructor string of each option is what toString returns, so it is the label a user
	 * sees.
	 */
	enum Option{
		CALL_ONCE ("Call once"),
		CALL_EVERY_ITERATION("Call every iteration"),
		CALL_EVERY_TIMESTEP("Call every time step");
			
		private String name;
		Option (String name) {
			this.name = name;
		}
		@Override
		public String toString() {
		    return name;
		}
	}
	
	/**
	 * Defaults to CALL_EVERY_ITERATION in the GUID constructor.
	 */
	Option option;
	String code;
	private TimeSeriesList timeSeries;
	private boolean materialAsParameter; // If true; only read material parameter
	private String materialParametername; // Used when not "time" is used but any other meterial element
	private String timeColumnName; //Can be changed to something else then time 
	private String delimiter; //Declaration of delimiter in the result file
	
	public ExternalModel(ExternalModel v) {
		super(v);
	}
	
	public ExternalModel(String name, ISubSystem subSystem) {
		this (null, name, subSystem);
	}

	/**
	 * A null guid comes in from the name-only constructor. Each new block reads the default code
	 * resource again, so every block has its own code string.
	 */
	public ExternalModel(GUID guid, String name, ISubSystem subSystem) {
		super(guid, name, subSystem);
		
		this.option = Option.CALL_EVERY_ITERATION;
		this.code = generateDefaultModelCode();		
	}

	@Override
	public Color getDefaultBlockColor() {
		return DEFAULT_COLOR;
	}

	@Override
	public String getDefaultImageFileName() {
		return DEFAULT_IMAGE_FILE_NAME;
	}

	@Override
	public ExternalSubSystem getSubSystem() {
		// The cast throws ClassCastException if this block's parent subsystem is not an
		// ExternalSubSystem.
		return (ExternalSubSystem) super.getSubSystem();
	}
	
	@Override
	public void update(Object o) throws PropertyVetoException {
		super.update(o);

		// A source of any other type only gets the superclass update, and this block's own fields
		// keep their values.
		if (o instanceof ExternalModel) {
			ExternalModel source = (ExternalModel)o;
			
			this.option = source.option;
			this.code = source.code;
			// Cloning gives this block its own TimeSeriesList, so replacing or editing the
			// source's series does not change this one. A null series stays null.
			this.timeSeries = (source.timeSeries != null ? source.timeSeries.clone(): null);
			this.executableFile = source.executableFile;
			this.inputFilename = source.inputFilename;
			this.outputFilename = source.outputFilename;
			this.materialAsParameter = source.materialAsParameter;
			this.materialParametername = source.materialParametername;
			this.timeColumnName = source.timeColumnName;
			this.delimiter = source.delimiter;
		}
	}

	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * If reading the resource throws IOException, the error is logged and the empty string is
	 * returned, so code can be "" after construction.
	 */
	public String generateDefaultModelCode(){
		InputStream is = Resources.getResourceAsStream("se/belbezo/ecolego/resources/externalmodels/DefaultModel.txt");
		
		String text =  "";
		try {
			text = IOUtil.readText(is);
		} catch (IOException e) {			
			Resources.log("Failed to read file", e);
		}
				
		return text;
	}
	
	public TimeSeriesList getTimeSeries() {
		return this.timeSeries;
	}
	
	public void setTimeSeries(TimeSeriesList series) {
		TimeSeriesList old = this.timeSeries;
		this.timeSeries = series;		
		// Invalidates the block, then fires PROPERTY_TIME_SERIES with the previous list and the
		// new one.
		invalidate();
		this.firePropertyChange(PROPERTY_TIME_SERIES, old, this.timeSeries);		
	}
	
	public String getClassBody(){
		// The code must contain "public class ". The result runs from that token to the end of the
		// text and drops any package line, imports or comments before it.
		int nameStart = code.indexOf("public class "); // find the start of the body class
		return code.substring(nameStart);
	}
	
	public String getClassImports(){
		int start = code.indexOf("import");
		if (start < 0) {
			return "";
		}
		// end is the first ';' after the last "import". For "import a.B;\nimport c.D;\npublic
		// class X {" the result is "import a.B;\nimport c.D;", with the closing semicolon included
		// by end+1.
		int end = code.indexOf((int)';', code.lastIndexOf("import"));
		
		return code.substring(start, end+1);
	}

	public String getClassName() {
		
		// Adding 6 skips "class" and the space after it. For "public class Foo {" this gives "Foo",
		// ending before the next space.
		int start = code.indexOf("class")+6;
		int end = code.indexOf(' ', start);
		
		return code.substring(start, end);
	}
	
	public String getExecutableFile(){
		return this.executableFile;
	}
	
	public void setExecutableFile(String f){
		this.executableFile = f;
	}
	
	public void setInputFilename(String name){
		this.inputFilename = name;
	}
	
	public void setOutputFilename(String name){
		this.outputFilename = name;
	}
	
	public String getInputFilename() {
		return this.inputFilename;
	}
	
	public String getOutputFilename() {
		return this.outputFilename;
	}
	
	public String getExecuteDir(){
		// Needs executableFile to be set and to have a parent path. For "/opt/m/run" this returns
		// "/opt/m".
		return (new File(this.getExecutableFile())).getParentFile().toString();
	}
	
	public String getExecutableFileDir(){
		// Returns the full executable path, not a directory. When none is set it returns ""
		// instead of null.
		if(this.getExecutableFile()!= null){
			return this.getExecutableFile();
		}
		else{
			return "";
		}		
	}
	
	public String getExecutableFileName(){
		// Same value as getExecutableFile, which is null when unset.
		return this.getExecutableFile();
	}
	
	public boolean getMaterialAsParameter(){
		return this.materialAsParameter;
	}
	
	public String getMaterialParametername(){
		return this.materialParametername;
	}
	
	public void setMaterialAsParameter(boolean b){
		this.materialAsParameter = b;
	}
	
	public void setMaterialParametername( String name){
		this.materialParametername = name;
	}
	
	public void setTimeColumnName(String name) {
		this.timeColumnName = name;
	}
	
	public String getTimeColumnName() {
		return this.timeColumnName;
	}
	
	public void setDelimiter(String del) {
		this.delimiter = del;	
	}
	
	public String getDelimiter() {
		return this.delimiter;
	}
	
}
