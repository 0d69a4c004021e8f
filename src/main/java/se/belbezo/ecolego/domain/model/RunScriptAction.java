/*
 * An action that holds the name of a script to run, stored through the inherited property
 * accessors rather than a field.
 */
package se.belbezo.ecolego.domain.model;

import se.belbezo.math.common.PropertyInfo;

public class RunScriptAction extends Action
{
	public static final PropertyInfo<String> PROPERTY_SCRIPT_NAME = new PropertyInfo<String>("scriptName", "Script", String.class, "The name of the script to run");
	
	public RunScriptAction(String scriptName)
	{
		setScriptName(scriptName);
	}
	
	/**
	 * Builds from an existing action through the superclass constructor; the script name is not
	 * set here.
	 */
	public RunScriptAction(Action object)
	{
		super(object);
	}

	public void setScriptName(String name)
	{
		setProperty(PROPERTY_SCRIPT_NAME, name);
	}
	
	public String getScriptName()
	{
		return getProperty(PROPERTY_SCRIPT_NAME);
	}
}
