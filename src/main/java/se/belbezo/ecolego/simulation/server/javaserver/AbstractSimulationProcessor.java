/*
 * Base for running a compiled project model: the constructor loads the generated model class from
 * the project's simulation model home, with its functions home, and captures the current
 * simulation context. Subclasses implement run and report failures through addError or
 * handleExceptionThrown, which log an error message for the iteration and keep the throwable for
 * getException. The iteration number set here is also pushed to the model, and dispose disposes
 * the model and clears every reference.
 */
package se.belbezo.ecolego.simulation.server.javaserver;

import java.io.File;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationPreconditions;
import se.belbezo.ecolego.simulation.server.AbstractAbortable;
import se.belbezo.ecolego.simulation.server.SimulationLog;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ClassWriterHelper;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.Util;
import se.belbezo.math.common.DefaultSimulationLogMessage;
import se.belbezo.math.common.IJavaModel2;
import se.belbezo.math.common.ISimulationLogMessage;
import se.belbezo.math.common.JavaModelCompiler;
import se.belbezo.math.common.SimulationException;

/**
 * An AbstractSimulationProcessor is responsible for the simulation of a compiled project.
 *
 */
public abstract class AbstractSimulationProcessor<T extends IJavaModel2> extends AbstractAbortable {

  private T model;

  private SimulationContext context;

  private EcolegoProject project;

  private Throwable exception;

  /** The current iteration */
  private int iteration;

  /** Current simulationLog */
  protected SimulationLog log;

  public int getIteration() {
    return iteration;
  }

  public void setIteration(int iteration) {
    this.iteration = iteration;
    // The model keeps its own iteration number, so both are set together.
    getModel().setIteration(iteration);
  }

  public AbstractSimulationProcessor(EcolegoProject project, SimulationLog simulationLog) throws Exception {
    super();
    this.project = project;
    File home = project.getSimulationModelHome();
    File libHome = project.getFunctionsHome();
    // The cast is unchecked, so a loaded model of a different type surfaces only where a subclass
    // uses it as T.
    model = (T) JavaModelCompiler.loadModel(home, libHome, ClassWriterNameSpace.MODEL_CLASS_NAME);
    // The context is captured once here, whereas getModelName reads the current context anew on
    // each call.
    context = project.getSimulationModel().getCurrentContext();
    this.log = simulationLog;
  }

  public SimulationLog getLog() {
    return log;
  }

  public String getModelName() {
    return project.getSimulationModel().getCurrentContext().getSimulationInfo().getModelName();
  }

  public EcolegoProject getProject() {
    return project;
  }

  public T getModel() {
    return model;
  }

  public SimulationContext getContext() {
    return context;
  }
  
  public ClassWriterNameSpace getNameSpace() {
    return project.getSimulationModel().getClassWriterNameSpace();
  }
  
  public SimulationPreconditions getPreconditions() {
    return project.getSimulationModel().getPreconditions();
  }
  
  public ClassWriterHelper getCounter() {
    return project.getSimulationModel().getHelper();
  }

  public abstract void run(int runIteration) throws Exception;

  public void dispose() throws Exception {
    // The model is disposed before the references are cleared; afterwards log does nothing because
    // the log field is null.
    getModel().dispose();
    model = null;
    project = null;
    context = null;
    log = null;
    exception = null;
  }

  /**
   * Clears the last exception.
   */
  public synchronized void clearExceptions() {
    exception = null;
  }

  public void clearLog() {
    log.clearLog();
  }

  /**
   * Log a message
   */
  protected void log(ISimulationLogMessage logMessage) {
    // The log may be null after dispose or when none was given, in which case the message is
    // dropped.
    if (log != null) {
      log.log(logMessage);
    }
  }

  /**
   * Add an error for the simulation.
   * @param e, exception. If null a SimulationException will be created based on message.
   * @param message, the error message to log.
   */
  protected synchronized void addError(Throwable e, String message, String batch) {
    addError(e, message, iteration, batch);
  }

  protected synchronized void addError(Throwable e, String message, int iteration, String batch) {
    // The message carries iteration + 1, so iteration 0 is reported as 1.
    log(new DefaultSimulationLogMessage(ISimulationLogMessage.EMessageType.ERROR, message, iteration + 1, batch, null));
    // Only the latest error is kept; an earlier exception is overwritten.
    exception = e == null ? new SimulationException(null, message) : e;
  }


  protected synchronized void handleExceptionThrown(Throwable see, String batch) throws SimulationException {
    Resources.log("Failed to run simulation", see);
    see.printStackTrace();
    // The throwable returned by Util.getCause replaces the original, so its message is what gets
    // logged and it is what getException later returns.
    see = Util.getCause(see);
    addError(see, see.getMessage(), iteration, batch);
  }



  /**
   * Get the last thrown exception.
   * @return the thrown exception, or null if no exception has happened.
   */
  public synchronized Throwable getException() {
    return exception;
  }



}
