/*
 * Connects a client proxy to a server: connect builds a JavaServer from the client and installs it
 * back on that same client through setServer.
 */
package se.belbezo.ecolego.simulation.setup;

import se.belbezo.ecolego.simulation.client.IClientProxy;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.simulation.server.javaserver.JavaServer;

public class ServerLookupService {

	public void connect(IClientProxy client, EServerType type) {
		client.setServer(new JavaServer(client));
	}

}
