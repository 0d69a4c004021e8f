package se.belbezo.ecolego.simulation.model;

/**
 * Used to listen to changes to the results of a {@link ResultModel}.
 */
public interface ResultModelListener {

	/**
	 * Called when the results change.
	 * 
	 * @param event
	 *            The {@link ResultModelEvent} event.
	 */
	public void changeOccured(final ResultModelEvent event);

}
