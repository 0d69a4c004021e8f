package se.belbezo.math.ode.integrators;

/**
 * Collects the settings of an integrator and builds it.
 */
public interface IODEIntegratorBuilder {

	IODEIntegrator build();
}
