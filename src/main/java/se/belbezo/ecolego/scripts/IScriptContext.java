package se.belbezo.ecolego.scripts;

import java.util.Map;

/**
 * Interface to the Ecolego Scripting Engine context. 
 * This, for example, enables scripts to get the current 
 * sampling iteration and the arguments required to generate 
 * input files for external models. 
 *
 */
public interface IScriptContext {

	/**
	 * Returns the current sampling iteration
	 */
	int getIteration();
	
	/**
	 * Returns the current simulation time
	 */
	double getTime();
	
	/**
	 * Returns the dimension of the object with the given id.
	 */
	int getDimension(String id);
	
	/**
	 * Returns the names of indices in the specified dimension of the object with the given id.
	 */
	String[] getIndexNames(String id, int dim);
	
	
	/**
	 * Tests whether the inventory has time dependence.
	 * @param id the inventory id
	 */
	boolean isTimeDependent(String id);
	
	
	
	/** Get the home of the running script */
	String getScriptHome();

	/** Log a message */
	void log(String msg);
	
	/** Log an error */
	void error(String msg);
	
	/** Get all radionuclides in the model */
	public String[] getRadionuclides();
	
	/** Get parent nuclides */
	public String[] getParents();
	
	/** Get daughter nuclides */
	public String[] getDaughters(String parent);
	
	/** Get nuclide halflife */
	public double getHalfLife(String nuclide);
	
	/** Get branching ratio defining transition from a parent to a daughter. */
	public double getBranchingRatio(String parent, String daughter);

	/**
	 * Gives a map with branching ratio ids as keys and branching ratios as values.
	 */
	public Map<String, Double> getBranchingRatios();
}
