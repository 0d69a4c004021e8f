/*
 * Collects simulation log messages from any thread under the object's own lock, creating the list
 * on first use; getLog hands over what was collected and starts a fresh log, returning null when
 * nothing was logged since the last clear.
 */
package se.belbezo.ecolego.simulation.server;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.math.common.ISimulationLogMessage;

public class SimulationLog {

  private List<ISimulationLogMessage> log;

  public void clearLog() {
    synchronized (this) {
      log = null;
    }
  }
  
  public void log(List<ISimulationLogMessage> messages) {
    if (messages != null) {
      for (ISimulationLogMessage message : messages) {
        log(message);
      }
    }
  }
  
  public void log(ISimulationLogMessage message) {
    if (message == null) return;
    synchronized (this) {
      if (log == null) {
        log = new ArrayList<ISimulationLogMessage>();
      }
      log.add(message);
    }
  }
  
  public List<ISimulationLogMessage> getLog() {
    List<ISimulationLogMessage> log;
    synchronized(this) {
      log = this.log;
      clearLog();
    }
    return log;
  }
  

}
