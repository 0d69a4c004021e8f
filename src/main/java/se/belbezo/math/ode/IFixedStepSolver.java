package se.belbezo.math.ode;

/**
 * A solver taking steps of one given size.
 */
public interface IFixedStepSolver extends ISolver {
}
