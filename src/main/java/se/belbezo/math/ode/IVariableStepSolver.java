package se.belbezo.math.ode;

import org.la4j.matrix.sparse.SparseMatrix;

/**
 * A solver that adapts its step size to meet tolerances, and stops at events.
 */
public interface IVariableStepSolver extends ISolver {

	/** How the Jacobian of an implicit solver is stored and factorized. */
	enum ESparsityMode {
		DENSE, SPARSE, VERY_SPARSE
	}

	double[] getY();

	double getInitialStep();

	/** A value of 0 or less lets the solver choose. */
	void setInitialStep(double h0);

	int getRefine();

	void setRefine(int refine);

	double getMaxStep();

	void setMaxStep(double hmax);

	double getMinStep();

	void setMinStep(double hmin);

	int getMaxConsecutiveMinStep();

	/** Number of steps in a row at the minimum step size after which the solve fails. */
	void setMaxConsecutiveMinStep(int n);

	double[] getAbsTol();

	void setAbsTol(double[] abstol);

	void setAbsTol(double abstol);

	double getRelTol();

	void setRelTol(double rtol);

	boolean[] getNonNegative();

	void setNonNegative(boolean[] nonNegative);

	double[] getUpperSaturationLimit();

	void setUpperSaturationLimit(double[] limit);

	double[] getLowerSaturationLimit();

	void setLowerSaturationLimit(double[] limit);

	boolean getNormControl();

	void setNormControl(boolean normcontrol);

	boolean getAutoUpdateAbsTol();

	void setAutoUpdateAbsTol(boolean autoupdateabstol);

	boolean getHaveEventFcn();

	void setHaveEventFcn(boolean haveEventFcn);

	void setEventFcn(IEvent event);

	void setStoreInitialCondition(boolean store);

	void setStoreFinalValue(boolean store);

	void setSparsityPattern(SparseMatrix pattern);

	void setGrouping(int[] groups);

	void setSparsityMode(ESparsityMode mode);
}
