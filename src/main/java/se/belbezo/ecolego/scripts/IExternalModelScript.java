package se.belbezo.ecolego.scripts;

/**
 * Interface to Ecolego External Models.
 * External model scripts implement this interface
 * to communicate with the underlying scripting context.
 */
public interface IExternalModelScript {
	
	void setScriptContext(IScriptContext cx);
	
	/**
	 * Indices give one position per dimension of the named object.
	 */
	void setTimeSeries(ITimeSeries data, String name, int ... indices) throws Throwable;
	
	void setConstant(double data, String name, int ... indices) throws Throwable; 
	
	ITimeSeries getTimeSeries(String name, int ... indices) throws Throwable; 
	
	double getConstant(String name, int ... indices) throws Throwable;
	
	/**
	 * Runs the external model with the values set so far.
	 */
	void execute() throws Throwable;
	
	void log(String msg);
	
	void error(String msg);
}
