package se.belbezo.math.ode;

import Jama.LUDecomposition;
import Jama.Matrix;

import se.belbezo.math.umfpack.AbstractLinearSystemSolver;

/**
 * This class can solve a densly populated Jacobian matrix with LU
 * decomposition.
 * 
 */
public class DenseLinearSystemSolver extends AbstractLinearSystemSolver {
  private LUDecomposition lu;

  /*
   * Sparse input is ignored by this dense solver.
   */
  @Override
  public void factorize(int n, int[] Aj, int[] Ai, double[] Ax)
      throws SolverException {

  }

  @Override
  public void factorize(double[][] Miter) throws SolverException {
    // The factorization is kept for later solve calls, so factorize(double[][]) must run before
    // solve.
    lu = new Matrix(Miter).lu();
  }

  @Override
  public double[] solve(double[] x) {
    // x is wrapped as a single column of length x.length, and the result is returned as a flat
    // array.
    return lu.solve(new Matrix(x, x.length)).getColumnPackedCopy();
  }

  @Override
  public void free() {
    lu = null;
  }
}
