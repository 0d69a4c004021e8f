/*
 * Base visitor that sends each visited data object to one of three type-specific hooks and keeps a
 * per-object message log. visitDataObject records the object as current before dispatching, and
 * log files each message under that current object. Subclasses override only the hooks they need
 * and call log while handling an object, so visitDataObject must run before log is called. The
 * collected messages stay in the map until clearLog is called.
 */
package se.belbezo.ecolego.domain.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.facilialib.domain.common.DefaultMaterial;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.IVisitor;

public abstract class AbstractVisitor implements IVisitor {

	/**
	 * Keyed by data object in a TreeMap, so keys must be mutually comparable. Each list holds
	 * messages in the order they were logged.
	 */
	private Map<IDataObject, List<Object>> logMap = new TreeMap<IDataObject, List<Object>>();
	private IDataObject currentObject;
	
    public void visitDataObject(IDataObject dataObject) {
		// Set before dispatch, and for every object, even one that matches no hook, so that log
		// inside a hook files under this object.
		currentObject = dataObject;
		
		// Checked in this order, so an object that is both a DefaultMaterial and an IBlock goes
		// only to visitMaterial.
		if (dataObject instanceof DefaultMaterial) {
			visitMaterial((IMaterial)dataObject);
		} else if (dataObject instanceof EcolegoParameter) {
			visitParameter((EcolegoParameter)dataObject);
		} else if (dataObject instanceof IBlock) {
			visitBlock((IBlock)dataObject);
		}
	}

	public void visitBlock(IBlock e) {
	}

	public void visitMaterial(IMaterial material) {
	}

	public void visitParameter(EcolegoParameter parameter) {
	}
	
	/**
	 * Clear all log messages
	 */
	public void clearLog() {
		logMap.clear();
	}

	/**
	 * Log a message for the current object.
	 * @param message
	 */
	public void log(Object message) {
		// The list is created on the first message for an object, so objects that logged nothing
		// have no entry.
		List<Object> log = logMap.get(currentObject);
		if (log == null) {
			log = new ArrayList<Object>();
			logMap.put(currentObject, log);
		}
		log.add(message);
	}
	
	/**
	 * Get the log, that is messages collected by <code>log</code>
	 */
	public Map<IDataObject, List<Object>> getLog() {
		// Returns the live map, not a copy, so clearLog also empties a map a caller already holds.
		return logMap;
	}
		
	/**
	 * Get the current visited object
	 */
	public IDataObject getCurrentObject() {
		return currentObject;
	}
}
