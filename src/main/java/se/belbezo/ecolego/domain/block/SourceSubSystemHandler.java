package se.belbezo.ecolego.domain.block;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.lang.ref.WeakReference;

import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.resources.Resources;

/**
 * This class connects a source data object and connections from that data object.
 * When the sub system of a source is changed, the connection is forced to
 * the same sub system.
 * 
 */
public class SourceSubSystemHandler implements PropertyChangeListener {
	/**
	 * Held weakly so this listener does not keep a discarded connection alive; a cleared reference
	 * makes the handler unregister itself.
	 */
	WeakReference<IConnection> conRef;
	
	
	public SourceSubSystemHandler(IConnection con) {
		conRef = new WeakReference<IConnection>(con);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		
		final String name = evt.getPropertyName();
	
		if(evt.getSource() instanceof IDataObject) {
			//check if this connection is still valid
			IConnection con = conRef.get();
			// The connection was collected, so nothing is left to keep in step.
			if(con == null) {
				  //this is no longer a valid source-connection, remove listener and return
				  ((IDataObject)evt.getSource()).removePropertyChangeListener(this);
				  return;
			}
			
			//if not it is a valid source-connection
			if ("sub-system".equals(name) && con.getSource() == evt.getSource()) {
				//set sub system to be the same as the source sub system
				if(con.getSource() != null) {
					try {
						con.setSubSystem(con.getSource().getSubSystem());
					} catch (PropertyVetoException ex) {
						Resources.log("Set sub-system vetoed", ex);
					    ex.printStackTrace();
					}
				}
			}
		}
	}
}
