package se.belbezo.ecolego.simulation.server.javaserver;

/**
 * The expected call order is prepareSolve, then iterate until it returns false, then
 * finalizeSolve.
 */
public interface IOptimizator {

	/**
	 * Prepare solve
	 * @throws Exception 
	 */
	public void prepareSolve() throws Exception;
	
	/**
	 * Iterate. If the calculation has converged, abort by returning
	 * @return false if converged, other true
	 * @throws Exception
	 */
	public boolean iterate() throws Exception;
	
	/**
	 * Clean up after solve
	 */
	public void finalizeSolve() throws Exception;
}
