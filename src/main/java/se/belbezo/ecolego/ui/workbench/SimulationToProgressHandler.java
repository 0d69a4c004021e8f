/*
 * Adapts simulation events to progress events and forwards them to the single progress listener
 * given at construction. State changes and errors go through one mapping, and the event's message
 * and progress value are copied across unchanged.
 */
package se.belbezo.ecolego.ui.workbench;

import se.belbezo.facilialib.gui.event.ISimulationListener;
import se.belbezo.facilialib.gui.event.SimulationEvent;
import se.belbezo.facilialib.gui.util.IProgressListener;
import se.belbezo.facilialib.gui.util.ProgressEvent;

public class SimulationToProgressHandler implements ISimulationListener
{
  private final IProgressListener delegate;

  public SimulationToProgressHandler(IProgressListener progressMonitor)
  {
    this.delegate = progressMonitor;
  }

  public void simulationStateChange(SimulationEvent simulationEvent)
  {
    // Event types without a case here leave type null and are dropped rather than forwarded.
    ProgressEvent.Type type = null;
    switch (simulationEvent.getType())
    {
      // Pause and resume have no progress type of their own, so they are reported as progress.
      case SIMULATION_PAUSED:
      case SIMULATION_CONTINUED:
      case SIMULATION_PROGRESSED:
        type = ProgressEvent.Type.PROGRESSED;
        break;
      case SIMULATION_COMPLETE:
        type = ProgressEvent.Type.FINISHED;
        break;
      case SIMULATION_FAILED:
      case ERROR:
        type = ProgressEvent.Type.ERROR;
        break;
      case SIMULATION_ABORTED:
        type = ProgressEvent.Type.CANCELLED;
        break;
      case SIMULATION_STARTED:
        type = ProgressEvent.Type.STARTED;
        break;
    }
    if (type != null)
    {
      ProgressEvent event = new ProgressEvent(type, simulationEvent.getMessage(),
          simulationEvent.getProgress());
      this.delegate.changeOccured(event);
    }
  }

  public void simulationError(SimulationEvent simulationEvent)
  {
    // Errors reuse the state mapping, so FAILED and ERROR both arrive as ERROR progress events.
    simulationStateChange(simulationEvent);
  }
}
