package se.belbezo.math.ode;

/**
 * Finite-difference approximation of the Jacobian of an ODE, following the
 * approach of the MATLAB function numjac.
 * 
 */
public class ODENumjac extends AbstractNumjac<double[][]> {
  /**
   * This instance is shared by all calls to the static dFdy, which reconfigures its fac, Jacobian
   * and ODE on every call.
   */
  private static ODENumjac instance;

  /**
   * Default constructor.
   */
  public ODENumjac() {
    this(null, 0, 0);
  }

  /**
   * Constructor.
   * 
   * @param ode
   *          ODE which Jacobian is to be approximated
   * @param ny
   *          number of states
   * @param nF
   *          number of function values
   */
  public ODENumjac(ODE ode, int ny, int nF) {
    super(ode, ny, nF);
    setJacobian(new double[nF][ny]);
  }

  private static int dFdy(double t, double[] y, ODE ode, double[] f0,
      double[] abstol, double[][] dfdy, double[] fac, boolean bRetry) {
    if (instance == null) {
      instance = new ODENumjac();
    }
    instance.setFac(fac);
    instance.setJacobian(dfdy);
    instance.setOde(ode);
    return instance.dFdy(t, y, f0, abstol);
  }

  @Override
  public int dFdy(double t, double[] y, double[] Fvalue, double[] thresh) {
    ODE ode = getOde();
    double[] fac = getFac();
    int nf = 0;
    int ny = getNumberOfStates();
    int nF = getNumberOfFunctionArguments();
    double[][] Fdel = new double[ny][];
    double[][] Fdiff = new double[ny][nF];
    double[][] dFdy = getJacobian();
    double[] yscale = new double[ny];
    for (int i = 0; i < ny; i++) {
      // yscale is at least thresh, so a state near zero still gets a nonzero step.
      yscale[i] = Math.max(Math.abs(y[i]), thresh[i]);
      // Subtracting y again yields the step that survives floating-point rounding. It is 0 when
      // fac * yscale is below the spacing of y.
      double deli = y[i] + fac[i] * yscale[i] - y[i];
      if (deli == 0.0) {
        // fac is multiplied by 100, up to 0.1, until the step survives rounding. The change stays
        // in the caller's fac array.
        while (fac[i] < facmax && deli == 0.0) {
          fac[i] = Math.min(100.0 * fac[i], facmax);
          deli = y[i] + fac[i] * yscale[i] - y[i];
        }

        if (deli == 0.0) {
          deli = thresh[i];
        }
      }

      // For a square system the step takes the sign of F_i.
      if (nF == ny) {
        if (Math.signum(Fvalue[i]) >= 0.0D)
          deli = Math.abs(deli);
        else
          deli = -Math.abs(deli);
      }

      // The copy keeps y unchanged across perturbations.
      double[] ydel = y.clone();
      ydel[i] += deli;
      Fdel[i] = ode.feval(t, ydel);
      for (int j = 0; j < nF; j++) {
        double Fdiffij = Fdel[i][j] - Fvalue[j];
        Fdiff[i][j] = Fdiffij;
        // Column i of the Jacobian holds the difference quotient with respect to y_i.
        dFdy[j][i] = Fdiffij / deli;
      }
    }
    // nf counts function evaluations: ny here, plus one for each retry below.
    nf += ny;

    // Find the largest difference for each perturbed state.
    double[] Difmax = new double[ny];
    int[] Rowmax = new int[ny];
    for (int i = 0; i < ny; i++) {
      Difmax[i] = Math.abs(Fdiff[i][0]);
      Rowmax[i] = 0;
      for (int j = 1; j < nF; j++) {
        double absFdiff = Math.abs(Fdiff[i][j]);
        if (absFdiff > Difmax[i]) {
          Difmax[i] = absFdiff;
          Rowmax[i] = j;
        }
      }
    }

    double[] absFdelRm = new double[ny];
    for (int i = 0; i < ny; i++) {
      absFdelRm[i] = Math.abs(Fdel[i][Rowmax[i]]);
    }

    double[] absFvalue = new double[nF];
    double[] absFvalueRm = new double[ny];
    for (int i = 0; i < nF; i++)
      absFvalue[i] = Math.abs(Fvalue[i]);
    for (int i = 0; i < ny; i++)
      absFvalueRm[i] = Math.abs(Fvalue[Rowmax[i]]);

    // Identify the entries that require a new perturbation
    boolean[] j = new boolean[ny];
    boolean anyJ = false;
    for (int i = 0; i < ny; i++) {
      // && binds before ||. An entry is retried if both the perturbed and the base value at its
      // max-difference row are nonzero, or if the whole difference column is zero.
      j[i] = absFdelRm[i] != 0.0 && absFvalueRm[i] != 0.0 || Difmax[i] == 0.0;
      anyJ = anyJ || j[i];
    }

    if (anyJ) {
      // One-dimensional perturbations to Fdel
      double[] ydel1dim = y.clone();
      double[] Fscale = new double[ny];
      for (int i = 0; i < ny; i++) {
        Fscale[i] = Math.max(absFdelRm[i], absFvalueRm[i]);
      }
      for (int k = 0; k < ny; k++) {
        // The retry is made only when the largest difference is no more than br times the function
        // scale.
        if (j[k] && Difmax[k] <= br * Fscale[k]) {
          // Determine whether fac can be increased.
          double tmpfac = Math.min(Math.sqrt(fac[k]), facmax);
          double del1dim = y[k] + tmpfac * yscale[k] - y[k];
          // If fac can be increased, perform the new perturbation. Else a
          // suitable increment could not be found.
          if (tmpfac != fac[k] & del1dim != 0.0) {
            if (nF == ny) {
              if (Fvalue[k] >= 0.0D)
                del1dim = Math.abs(del1dim);
              else
                del1dim = -Math.abs(del1dim);
            }
            ydel1dim[k] = y[k] + del1dim;
            double[] fdel = ode.feval(t, ydel1dim);
            nf++;
            // Restoring y[k] ensures that the next retry perturbs one state only.
            ydel1dim[k] = y[k];

            // Differences and derivatives for the new perturbation.
            double[] fdiff = new double[nF];
            double[] newColumn = new double[nF];
            for (int i = 0; i < nF; i++) {
              fdiff[i] = fdel[i] - Fvalue[i];
              newColumn[i] = fdiff[i] / del1dim;
            }

            // Find the largest difference and the column norms.
            double difmax = Math.abs(fdiff[0]);
            int rowmax = 0;
            double newColumnNorm = Math.abs(newColumn[0]);
            double dFdyKnorm = Math.abs(dFdy[0][k]);

            for (int i = 1; i < nF; i++) {
              if (Math.abs(fdiff[i]) > difmax) {
                difmax = Math.abs(fdiff[i]);
                rowmax = i;
              }
              if (Math.abs(newColumn[i]) > newColumnNorm) {
                newColumnNorm = Math.abs(newColumn[i]);
              }
              if (Math.abs(dFdy[i][k]) > dFdyKnorm) {
                dFdyKnorm = Math.abs(dFdy[i][k]);
              }
            }

            // If the new column is large enough, update the Jacobian column
            // and adjust the scale factor.
            if (tmpfac * newColumnNorm >= dFdyKnorm) {
              for (int i = 0; i < nF; i++) {
                dFdy[i][k] = newColumn[i];
              }

              double fscale = Math.max(Math.abs(fdel[rowmax]),
                  absFvalue[rowmax]);
              // This adapts fac for the next call: times 10 up to 0.1 when differences are small,
              // times 0.1 down to facmin when they are large.
              if (difmax <= bl * fscale) {
                // Increase fac
                fac[k] = Math.min(10.0 * tmpfac, facmax);
              } else if (difmax > bu * fscale) {
                // Decrease fac
                fac[k] = Math.max(0.1 * tmpfac, facmin);
              } else {
                fac[k] = tmpfac;
              }
            }
          }
        }
      }

      // Increase fac for entries with small differences.
      for (int k = 0; k < ny; k++) {
        // These are the retried-candidate entries whose difference exceeded br, so they skipped
        // the recomputation.
        if (j[k] && Difmax[k] > br * Fscale[k] && Difmax[k] <= bl * Fscale[k]) {
          fac[k] = Math.min(10.0 * fac[k], facmax);
        }
      }

      // Decrease fac for entries with large differences.
      for (int k = 0; k < ny; k++) {
        if (j[k] && Difmax[k] > bu * Fscale[k]) {
          fac[k] = Math.max(0.1 * fac[k], facmin);
        }
      }
    }
    setJacobian(dFdy);
    return nf;
  }
}
