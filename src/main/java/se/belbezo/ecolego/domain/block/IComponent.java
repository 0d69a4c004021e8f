package se.belbezo.ecolego.domain.block;

/**
 * Top interface for all model components.
 */
public interface IComponent extends IBlock {

}
