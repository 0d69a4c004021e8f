/*
 * Exports an empty AbstractServer subclass over RMI and unexports it again; the test fails if the
 * export throws.
 */
package se.belbezo.ecolego.simulation.server;

import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

public class IServerProxyTest {

	@Test
	public void serverCanBeExportedOverRmi() throws Exception {
		AbstractServer server = new AbstractServer(null) {
		};
		// Port 0 lets RMI pick any free port.
		UnicastRemoteObject.exportObject(server, 0);
		UnicastRemoteObject.unexportObject(server, true);
	}
}
