/*
 * Holds the configuration and state shared by variable-step ODE solvers: time span and current
 * time, solution, tolerances, step-size limits, output flags, event function and sparsity
 * settings. Most array setters and getters copy, so callers cannot change the stored arrays later;
 * the sparsity pattern and grouping are kept by reference. setNonNegative wraps or unwraps the ode
 * in ODENonNegative, and createNumjac passes the current ode on to the estimator, so
 * non-negativity must be set before createNumjac. The sparsity mode picks the linear system solver
 * and the Jacobian estimator. The two createMiter overloads build I + hinvGak·dfdy in sparse or
 * dense form.
 */
package se.belbezo.math.ode;

import java.util.Arrays;

import org.la4j.matrix.sparse.CCSMatrix;
import org.la4j.matrix.sparse.SparseMatrix;

import se.belbezo.math.klu.KLU;
import se.belbezo.math.ode.solvers.AbstractSolver;
import se.belbezo.math.ode.solvers.interpolation.INtrp;
import se.belbezo.math.umfpack.ILinearSystemSolver;
import se.belbezo.math.umfpack.UMF;

public abstract class AbstractVariableStepSolver extends AbstractSolver implements IVariableStepSolver {
  private static final long serialVersionUID = 1L;

  protected double[] tspan;
  protected double t; //Integration time
  protected double[] y = null; // Solution

  protected double[] y0;

  /**
   * One absolute tolerance per component; updateAbsTol can raise entries in place during
   * integration.
   */
  protected double[] abstol;
  protected boolean autoupdateabstol = false;
  protected double rtol;
  /**
   * The step-size fields below stay at -1.0 until set, and their getters return them unchanged.
   */
  protected double hmaxtry = -1.0;
  protected double htry = -1.0;
  protected int refine = 1;

  protected ODE ode;
  protected ODEWriter writer;
  protected boolean normcontrol = false;
  protected boolean[] nonNegative = null;
  protected double[] UpperSaturationLimit = null;
  protected double[] LowerSaturationLimit = null;
  protected IEvent event;
  protected boolean haveEventFcn = false;

  protected boolean stopFlag = false;

  protected boolean stats = false;
  protected ISolver.OutputOption outputOption = ISolver.OutputOption.RefinedOutput;
  protected boolean storeInitialCondition = true;
  protected boolean storeFinalValue = true;

  protected INtrp ntrp;

  protected int maxConsecutiveMinStep = 1;
  protected double hmintry = -1.0;

  protected SparseMatrix pattern;
  protected int[] grouping;
  private ESparsityMode sparsityMode;

  @Override
  public double getTime() {
    return t;
  }

  @Override
  public double[] getY() {
    // Null until a solution has been stored; otherwise a copy is returned.
    if (y == null) {
      return null;
    }
    return y.clone();
  }

  @Override
  public void setY0(final double[] y0) {
    this.y0 = y0 != null ? y0.clone() : null;
  }

  @Override
  public void setStopFlag(final Boolean stopFlag) {
    this.stopFlag = stopFlag;
  }

  @Override
  public void setTspan(final double[] tspan) {
    // Throws on an empty array, since the current time starts at the first entry.
    this.t = tspan[0];
    this.tspan = tspan.clone();
  }

  @Override
  public double getInitialStep() {
    return htry;
  }

  @Override
  public int getRefine() {
    return refine;
  }

  @Override
  public boolean stats() {
    return stats;
  }

  @Override
  public void stats(final boolean stats) {
    this.stats = stats;
  }

  @Override
  public void setInitialStep(final double h0) {
    this.htry = h0;
  }

  @Override
  public void setRefine(final int refine) {
    this.refine = refine;
  }

  @Override
  public double getMaxStep() {
    return hmaxtry;
  }

  @Override
  public void setMaxStep(final double hmax) {
    hmaxtry = hmax;
  }

  @Override
  public double[] getAbsTol() {
    return abstol.clone();
  }

  @Override
  public double getRelTol() {
    return rtol;
  }

  @Override
  public void setAbsTol(final double[] abstol) {
    this.abstol = abstol.clone();
  }

  @Override
  public void setAbsTol(final double abstol) {
    // Fills the existing vector in place. A vector must already have been set through
    // setAbsTol(double[]), and its length does not change.
    Arrays.fill(this.abstol, abstol);
  }

  @Override
  public void setRelTol(final double rtol) {
    this.rtol = rtol;
  }

  @Override
  public void setOutputOption(final ISolver.OutputOption outputOption) {
    this.outputOption = outputOption;
  }

  @Override
  public void setNonNegative(final boolean[] nonNegative) {
    // An equal array, including null to null, leaves the ode untouched.
    if (!Arrays.equals(this.nonNegative, nonNegative)) {
      this.nonNegative = nonNegative != null ? nonNegative.clone() : null;
      if (nonNegative != null) {
        // All true marks every state non-negative, either on an existing wrapper or by wrapping
        // the ode.
        if (SolverUtil.allTrue(nonNegative)) {
          if (ode instanceof ODENonNegative) {
            ((ODENonNegative) ode).setAllNonNegative(true);
          } else {
            ode = new ODENonNegative(ode, true);
          }
        } else {
          final int[] idxNonNegative = SolverUtil.getIdxNonNegative(nonNegative);
          // When no indices come back as null, the ode is left as it is.
          if (idxNonNegative != null) {
            if (ode instanceof ODENonNegative) {
              ((ODENonNegative) ode).setIdxNonNegative(idxNonNegative);
            } else {
              ode = new ODENonNegative(ode, idxNonNegative);
            }
          }
        }
      } else if (ode instanceof ODENonNegative) {
        // Clearing the array unwraps the ode to the one wrapped before.
        ode = ((ODENonNegative) ode).getODE();
      }
    }
  }

  @Override
  public boolean[] getNonNegative() {
    boolean[] nonNegative = null;
    if (this.nonNegative != null) {
      nonNegative = this.nonNegative.clone();
    }
    return nonNegative;
  }

  @Override
  public void setUpperSaturationLimit(final double[] UpperSaturationLimit) {
    if (UpperSaturationLimit != null) {
      this.UpperSaturationLimit = UpperSaturationLimit.clone();
    } else {
      this.UpperSaturationLimit = null;
    }
  }

  @Override
  public double[] getUpperSaturationLimit() {
    double[] UpperSaturationLimit = null;
    if (this.UpperSaturationLimit != null) {
      UpperSaturationLimit = this.UpperSaturationLimit.clone();
    }
    return UpperSaturationLimit;
  }

  @Override
  public void setLowerSaturationLimit(final double[] LowerSaturationLimit) {
    if (LowerSaturationLimit != null) {
      this.LowerSaturationLimit = LowerSaturationLimit.clone();
    } else {
      this.LowerSaturationLimit = null;
    }
  }

  @Override
  public double[] getLowerSaturationLimit() {
    double[] LowerSaturationLimit = null;
    if (this.LowerSaturationLimit != null) {
      LowerSaturationLimit = this.LowerSaturationLimit.clone();
    }
    return LowerSaturationLimit;
  }

  @Override
  public void setNormControl(final boolean normcontrol) {
    this.normcontrol = normcontrol;
  }

  @Override
  public boolean getNormControl() {
    return normcontrol;
  }

  @Override
  public void setAutoUpdateAbsTol(final boolean autoupdateabstol) {
    this.autoupdateabstol = autoupdateabstol;
  }

  @Override
  public boolean getAutoUpdateAbsTol() {
    return autoupdateabstol;
  }

  @Override
  public void setHaveEventFcn(final boolean haveEventFcn) {
    this.haveEventFcn = haveEventFcn;
  }

  @Override
  public boolean getHaveEventFcn() {
    return haveEventFcn;
  }

  @Override
  public void setEventFcn(final IEvent event) {
    this.event = event;
  }

  @Override
  public void setStoreInitialCondition(final boolean storeInitialCondition) {
    this.storeInitialCondition = storeInitialCondition;
  }

  @Override
  public void setStoreFinalValue(final boolean storeFinalValue) {
    this.storeFinalValue = storeFinalValue;
  }

  @Override
  public void setMaxConsecutiveMinStep(final int maxConsecutiveMinStep) {
    this.maxConsecutiveMinStep = maxConsecutiveMinStep;
  }

  @Override
  public int getMaxConsecutiveMinStep() {
    return maxConsecutiveMinStep;
  }

  @Override
  public double getMinStep() {
    return hmintry;
  }

  @Override
  public void setMinStep(final double hmin) {
    hmintry = hmin;
  }

  protected static double[] getAbsTolVector(final double abstol, final int neq) {
    final double[] abstolVector = new double[neq];
    Arrays.fill(abstolVector, abstol);
    return abstolVector;
  }

  protected void setNtrp(final INtrp ntrp) {
    this.ntrp = ntrp;
  }

  protected void updateAbsTol(final double[] y, final double[] threshold) {
    for (int i = 0; i < abstol.length; i++) {
      // Tolerances only grow. With abstol 1e-6, rtol 1e-3 and y = 5 the entry becomes 5e-3 and
      // threshold becomes 5. rtol must be nonzero, or the threshold is infinite or NaN.
      abstol[i] = Math.max(abstol[i], rtol * Math.abs(y[i]));
      threshold[i] = abstol[i] / rtol;
    }
  }

  public SparseMatrix getSparsityPattern() {
    return pattern;
  }

  @Override
  public void setSparsityPattern(final SparseMatrix pattern) {
    this.pattern = pattern;
  }

  public int[] getGrouping() {
    return grouping;
  }

  @Override
  public void setGrouping(final int[] groups) {
    grouping = groups;
  }

  @Override
  public void setSparsityMode(final ESparsityMode mode) {
    this.sparsityMode = mode;
  }

  public boolean isSparse() {
    // Also true while no mode has been set, since null is not DENSE.
    return sparsityMode != ESparsityMode.DENSE;
  }

  public ILinearSystemSolver createLinearSystemSolver() {
    // The mode must be set first, because a switch on a null enum throws NullPointerException.
    switch (sparsityMode) {
      case DENSE:
        return new DenseLinearSystemSolver();
      case SPARSE:
        return new UMF();
      case VERY_SPARSE:
        // Select KLU if 64bit
        final String arch = System.getProperty("sun.arch.data.model");
        // A missing property also falls back to UMF.
        if ("64".equals(arch)) {
          return new KLU();
        } else {
          return new UMF();
        }
      default:
        return null;
    }
  }

  protected AbstractNumjac<?> createNumjac(final int neq) {
    // Any mode other than DENSE, including null, takes a sparse estimator. The pattern-based one
    // is used only when both a pattern and a grouping are set.
    if (sparsityMode == ESparsityMode.DENSE) {
      return new ODENumjac(ode, neq, neq);
    } else if (pattern != null && grouping != null) {
      return new ODENumjacSparse(ode, neq, neq, getSparsityPattern(), getGrouping());
    } else {
      return new ODENumjacSparseNoPattern(ode, neq, neq);
    }
  }

  protected CCSMatrix createMiter(final double hinvGak, final CCSMatrix dfdySparse) {
    // Scales dfdy by hinvGak, then adds 1 on the diagonal. Every diagonal entry is written even
    // when it ends up zero, and the matrix is taken as square with columns() as its size.
    final CCSMatrix miter = new CCSMatrix(dfdySparse.multiply(hinvGak));

    final int n = miter.columns();
    for (int i = 0; i < n; i++) {
      miter.set(i, i, miter.get(i, i) + 1.0);
    }

    return miter;
  }

  /**
   * dfdy must be neq by neq. For hinvGak 0.5 and dfdy [[-2,1],[0,-4]] the result is
   * [[0,0.5],[0,-1]].
   */
  protected double[][] createMiter(final double hinvGak, final double[][] dfdy) {

    final int neq = dfdy.length;
    final double[][] Miter = new double[neq][neq];

    for (int i = 0; i < neq; i++) {
      for (int j = 0; j < neq; j++) {
        Miter[i][j] = hinvGak * dfdy[i][j];
      }
    }
    for (int i = 0; i < neq; i++) {
      Miter[i][i] += 1.0;
    }
    return Miter;
  }

}
