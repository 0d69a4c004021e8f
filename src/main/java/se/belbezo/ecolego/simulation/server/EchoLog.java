/*
 * SimulationLog whose single-message log method prints "type:message" to standard output instead
 * of using the inherited method.
 */
package se.belbezo.ecolego.simulation.server;

import se.belbezo.math.common.ISimulationLogMessage;

public class EchoLog extends SimulationLog {

    @Override
    public void log(ISimulationLogMessage message) {
        System.out.println(message.getMessageType() + ":" + message.getMessage());
    }

}
