/*
 * Shows simulation progress as a 0 to 100 bar with a text label. Phase events show a label with an
 * animated bar, progress events show their value and message, error events keep their progress
 * value with an error label, and any other event resets the bar to 0 with no text.
 */
package se.belbezo.ecolego.ui.workbench.views.simulation;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.event.ISimulationListener;
import se.belbezo.facilialib.gui.event.SimulationEvent;

/**
 * A Swing progressbar that is intended to display the progress of a running simulation.
 */
public class SimulationProgressBar extends JProgressBar implements ISimulationListener {

	/**
	 * The maximum of 100 means event progress is read as a percentage; the bar clamps values
	 * outside 0 to 100.
	 */
	public SimulationProgressBar() {
		super();
		setMaximum(100);
		setStringPainted(true);
		setString("");
	}

	/**
	 * Unlike simulationStateChange, this callback does not check which thread calls it.
	 */
	@Override
    public void simulationError(SimulationEvent event) {
		setValue(event.getProgress());
		setString(EcolegoLabels.ERROR);
		setIndeterminate(false);
	}

	@Override
    public void simulationStateChange(SimulationEvent event) {
		// Refuses calls from outside the Swing event thread, using a localized message.
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new RuntimeException(EcolegoMessages.getString("SimulationProgressBar.1")); //$NON-NLS-1$
		}
		switch (event.getType()) {
		case BUILDING_MODEL:
			setString(EcolegoMessages.getString("SimulationProgressBar.BuildingModelProgressMessage")); //$NON-NLS-1$
			setIndeterminate(true);
			break;
		case PRE_PROCESSING:
			setString(EcolegoMessages.getString("SimulationProgressBar.PreProcessingProgressMessage")); //$NON-NLS-1$
			setIndeterminate(true);
			break;
		case SIMULATION_STARTED:
			setString(EcolegoMessages.getString("SimulationProgressBar.RunningSimulationsProgressMessage")); //$NON-NLS-1$
			setIndeterminate(true);
			break;
		case POST_PROCESSING:
			setString(EcolegoMessages.getString("SimulationProgressBar.PostProcessProgressMessage")); //$NON-NLS-1$
			setIndeterminate(true);
			break;
		// The bar stops animating so that the reported value shows.
		case SIMULATION_PROGRESSED:
			setIndeterminate(false);
			setValue(event.getProgress());
			setString(event.getMessage());
			break;
		// Any other event, including the completion events, clears the bar back to 0 with no text.
		default:
			setIndeterminate(false);
			setValue(0);
			setString(""); //$NON-NLS-1$
			break;
		}
	}

}
