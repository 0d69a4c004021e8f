package se.belbezo.ecolego.simulation.server.javaserver;

import se.belbezo.ecolego.scripts.IScriptContext;
import se.belbezo.math.ode.IEvent;
import se.belbezo.math.ode.IJavaODEModel2;

/**
 * Adds transport setup, batch bookkeeping, script context and progress queries to the ODE model
 * and event contracts.
 */
public interface IEcolegoJavaModel extends IJavaODEModel2, IEvent {

	/**
	 * Setup the links between compartments in the model transport model
	 * 
	 * @param to
	 *            The to-compartments
	 * @param from
	 *            The from-compartments
	 */
	public void setupTransports(int[] to, int[] from);

	/**
	 * Setup the mapping between batch states and real states
	 * 
	 * @param mapping
	 *            The mapping between batch and real states
	 */
	public void setRealStateToBatchState(int[] mapping);

	/**
	 * Setup the mapping between states and batch numbers
	 * 
	 * @param batchForState
	 *            The mapping
	 */
	public void setBatchForState(int[] batchForState);

	/**
	 * Indicate that the batch is started
	 * 
	 * @param b
	 *            The batch number to keep track of
	 * @param ids
	 *            The input states for the batch
	 */
	public void setBatchStarted(int b, int ids[]);

	/**
	 * Indicate that the batch is being completed (and that no more states for
	 * that batch is beeing kept
	 * 
	 * @param b
	 */
	public void setBatchCompleted(int b);

	/**
	 * Indicate that the batch is discarded
	 * 
	 * @param b
	 */
	public void setBatchDiscarded(int b);

	/**
	 * Indicate recording status for batch
	 * 
	 * @param status
	 */
	public void setBatchRecording(boolean status);

	/**
	 * Switches the batch mode of the model on or off.
	 */
	public void setBatchMode(boolean b);

	/**
	 * Set the script context. The context must contain any necessary symbols.
	 * This method is called after a call to setupTransports.
	 * 
	 * @param context
	 *            the script context to use
	 */
	public void setScriptContext(IScriptContext context);

	/**
	 * Get the current iteration
	 * 
	 * @return
	 */
	public int getIteration();

	/**
	 * Get the current time
	 * 
	 * @return
	 */
	public double getTime();
}
