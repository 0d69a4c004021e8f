package se.belbezo.ecolego.simulation.server.javaserver;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.simulation.server.SimulationLog;
import se.belbezo.facilialib.collections.MultiDimensionalDoubleArray;
import se.belbezo.facilialib.domain.parser.InventoryReference;

public interface ISimulator {

	/**
	 * Preprocess
	 * @throws Exception 
	 */
	public void preProcess() throws Exception;

	/**
	 * Main solve method.
	 */
	public void solve() throws Exception;

	/**
	 * Sets a whole value array for a data object; the overload below sets a single value for an
	 * inventory reference.
	 */
	public void setInput(EntryDataObject<?> obj, MultiDimensionalDoubleArray values) throws Exception ;

	public void setInput(InventoryReference reference, double value) throws Exception;

	/**
	 * Get the output of the given reference (and batch). If none is given, it
	 * may chose which default value to use.
	 * 
	 * @param reference
	 *            to get
	 * @param batch
	 * @return
	 * @throws Exception
	 */
	public double getOutput(InventoryReference reference, int batch) throws Exception;

	/**
	 * Can be called after a successful calculation
	 * 
	 * @return all timepoints (in model time units)
	 */
	public double[] getTimePoints();

	/**
	 * Get the resulting log from the simulation
	 * @return a finished simulation log
	 */
	public SimulationLog getLog();
	
}
