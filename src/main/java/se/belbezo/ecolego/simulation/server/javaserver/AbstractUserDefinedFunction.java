/*
 * Base for user-defined functions that holds the model, iteration and probabilistic flag handed to
 * it and offers empty lifecycle hooks for subclasses to override.
 */
package se.belbezo.ecolego.simulation.server.javaserver;

import se.belbezo.math.common.IJavaModel2;
import se.belbezo.math.common.IUserDefinedFunction;

public abstract class AbstractUserDefinedFunction implements IUserDefinedFunction {

  private IJavaModel2 model;

  private int iteration;

  private boolean probabilistic;

  public boolean isProbabilistic() {
    return probabilistic;
  }

  public int getIteration() {
    return iteration;
  }

  public void simulationStarted() {
    /** do nothing */
  }

  public void simulationEnded() {
    /** do nothing */
  }

  public void iterationStarted() {
    /** do nothing */
  }

  public void setInput(String name, Object value) throws Exception {
    // setModel must have been called first; inputs go straight to that model.
    model.setInput(name, value);
  }

  public final Object getModelValue(String name) {
    // Always returns null, and being final no subclass can change that.
    return null;
  }

  public void setModel(IJavaModel2 model) {
    this.model = model;
  }

  public void setIteration(int newIteration) {
    // The iteration is stored before iterationStarted runs, so an override already sees the new
    // value through getIteration.
    iteration = newIteration;
    iterationStarted();
  }

  public void setProbabilistic(boolean probabilistic) {
    this.probabilistic = probabilistic;
  }

}
