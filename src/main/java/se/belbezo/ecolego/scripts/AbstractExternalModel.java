/*
 * Default external model script: it stores the script context it is given and forwards log and
 * error messages to it, while the data accessors and execute do nothing or return null or NaN for
 * subclasses to override.
 */
package se.belbezo.ecolego.scripts;

public class AbstractExternalModel implements IExternalModelScript {
	private IScriptContext scriptContext;
	
	@Override
	public void setScriptContext( IScriptContext scriptContext ) {
		this.scriptContext = scriptContext;
	}
	
	public IScriptContext getScriptContext() {
		return scriptContext;
	}

	@Override
	public void setTimeSeries( ITimeSeries data, String name, int... indices ) throws Exception {
	}

	@Override
	public void setConstant( double data, String name, int... indices ) throws Exception {
	}

	@Override
	public ITimeSeries getTimeSeries( String name, int... indices ) throws Exception {
		return null;
	}

	@Override
	public double getConstant( String name, int... indices ) throws Exception {
		return Double.NaN;
	}

	@Override
	public void execute() throws Exception {
	}
	
	/**
	 * setScriptContext must be called first; with no context, log and error throw
	 * NullPointerException.
	 */
	@Override
	public void log( String message ) {
		scriptContext.log( message );
	}


	@Override
	public void error( String message ) {
		scriptContext.error( message );
	}

}
