/*
 * Debug listener for mxGraph events that prints each event's sender, name and properties to
 * standard output.
 */
package se.belbezo.ecolego.presentation.model;

import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;

public class EchoListener implements mxEventSource.mxIEventListener {

	public void invoke(Object sender, mxEventObject evt) {
		System.out.println("Sender:" +sender + " Name: " + evt.getName() + " Properties:" + evt.getProperties());		
	}

}
