/*
 * Holds the state shared by numerical Jacobian estimators: the ODE, the counts of states and
 * function arguments, a per-state factor array, and the last Jacobian of type T, which only
 * subclasses store. Subclasses supply dFdy; the class constants are fixed powers of machine
 * epsilon.
 */
package se.belbezo.math.ode;

import java.util.Arrays;

public abstract class AbstractNumjac<T> {

  /**
   * Machine epsilon for doubles, 2^-52, about 2.22e-16.
   */
  public static final double eps                  = Math.ulp(1.0);
  private double[]           fac;
  private T                  jacobian;
  private ODE                ode;
  private final int          numberOfStates;
  private final int          numberOfFunctionArguments;

  // numjac constants
  public static final double br                   = Math.pow(eps, 0.875);
  /**
   * The powers of eps give br ≈ 2.0e-14, bl ≈ 1.8e-12, bu ≈ 1.2e-4 and facmin ≈ 6.2e-13. That
   * keeps br < bl < bu and facmin far below facmax.
   */
  public static final double bl                   = Math.pow(eps, 0.75);
  public static final double bu                   = Math.pow(eps, 0.25);
  public static final double facmin               = Math.pow(eps, 0.78);
  public static final double facmax               = 0.1;

  private static ODENumjac   instance;

  public AbstractNumjac(final ODE ode, final int ny, final int nF) {
    this.ode = ode;

    // There is one factor per state, each starting at sqrt(eps) ≈ 1.49e-8. getFac and
    // setFac hand over this same array without copying it.
    fac = new double[ny];
    Arrays.fill(fac, Math.sqrt(AbstractNumjac.eps));

    numberOfStates = ny;
    numberOfFunctionArguments = nF;
  }

  public int getNumberOfStates() {
    return numberOfStates;
  }

  public int getNumberOfFunctionArguments() {
    return numberOfFunctionArguments;
  }

  public double[] getFac() {
    return fac;
  }

  public void setFac(final double[] fac) {
    // Stores the caller's array itself, so later changes by either side are shared.
    this.fac = fac;
  }

  public ODE getOde() {
    return ode;
  }

  public void setOde(final ODE ode) {
    this.ode = ode;
  }

  public T getJacobian() {
    return jacobian;
  }

  protected void setJacobian(final T jacobian) {
    this.jacobian = jacobian;
  }

  public abstract int dFdy(double t, double[] y, double[] f, double[] dfdy);

}
