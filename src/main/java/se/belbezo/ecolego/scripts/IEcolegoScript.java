package se.belbezo.ecolego.scripts;

/**
 * Interface to the Ecolego Scripting Engine. Used for handling scripted
 * actions.
 */
public interface IEcolegoScript {
	
	/**
	 * Runs the script's actions; any exception is passed on to the caller.
	 */
	public void launch() throws Exception; 
}
