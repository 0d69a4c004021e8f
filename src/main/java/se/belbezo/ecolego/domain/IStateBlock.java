package se.belbezo.ecolego.domain;

/**
 * Marker interface for blocks that have a state.
 */
public interface IStateBlock {

	
}
