/*
 * Contract for a block joining a source component to a target, with per-end validity checks and
 * the event names fired when either end changes.
 */
package se.belbezo.ecolego.domain.block;

import java.beans.PropertyVetoException;

public interface IConnection extends IBlock {

    IComponent getSource();

    IComponent getTarget();

    void setSource(IComponent source) throws PropertyVetoException;

    void setTarget(IComponent target) throws PropertyVetoException;

    /**
     * AbstractConnection sends both single-end setters through this method.
     */
    void setSourceAndTarget( IComponent source, IComponent target) throws PropertyVetoException;

    boolean isValidSource(IComponent c);

    boolean isValidTarget(IComponent c);

    String PROPERTY_SOURCE_COMPONENT = "source-component";
    String PROPERTY_TARGET_COMPONENT = "target-component";

}
