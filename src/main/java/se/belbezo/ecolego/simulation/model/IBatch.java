package se.belbezo.ecolego.simulation.model;

/**
 * A set of functions that can be evaluated in parallel.
 */
public interface IBatch {
}
