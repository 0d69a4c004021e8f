/*
 * Creates one named block in a project's data model from a dotted id. It rejects an id already in
 * use, then resolves the id's ancestor to a sub-system, creating the sub-systems when none exists.
 * The type string, matched against the IScriptEngine type constants, picks a compartment,
 * expression or parameter for the block model or an index list for the index-list model; an
 * unknown type adds no block, though missing sub-systems may already have been created.
 */
package se.belbezo.ecolego.scripts;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class ScriptEngineFactory {

	/**
	 * Create a block.
	 */
	public void create(EcolegoProject project, String type, String id) {
		DataModel dataModel = project.getDataModel();
		DataObjectFactory factory = dataModel.getFactory();
		DataObjectFinder finder = dataModel.getFinder();
		// Checked before any sub-system work, so an id already in use changes nothing.
		if (finder.getById(id) != null) {
			throw new IllegalArgumentException("There is already an object with the id " + id);
		}
		String name = DataObjectFinder.getName(id);
		String subSystemId = DataObjectFinder.getAncestorId(id);
		Object subSystemObject = finder.getById(subSystemId);
		ISubSystem subSystem = null;
		if (subSystemObject == null) {
			// Try to create a corresponding subsystem.
			try {
				subSystem = factory.createSubSystemsFor(id);
			} catch (Exception e) {
				// Any failure is rethrown as IllegalArgumentException, the exception
				// IScriptEngine.create documents, with the original exception not attached.
				throw new IllegalArgumentException("Failed to create sub-systems for " + id);
			}
		} else {
			if (! (subSystemObject instanceof ISubSystem)) {
				// An ancestor that exists but is not a sub-system is rejected before anything is
				// created.
				throw new IllegalArgumentException("Illegal ID: " + subSystemId + " is not a sub-system.");
			}
			subSystem = (ISubSystem)subSystemObject;
		}
		
		if (IScriptEngine.TYPE_COMPARTMENT.equals(type)) {
			Compartment c  = factory.createCompartment(name, subSystem);
			dataModel.getBlockModel().add(c);
		} else if (IScriptEngine.TYPE_EXPRESSION.equals(type)) {
			Expression e  = factory.createExpression(name, subSystem);
			dataModel.getBlockModel().add(e);
		} else if (IScriptEngine.TYPE_PARAMETER.equals(type)) {
			EcolegoParameter p = factory.createParameter(name, subSystem);
			dataModel.getBlockModel().add(p);
		} else if (IScriptEngine.TYPE_INDEX_LIST.equals(type)) {
			// An index list is created from its name alone; the resolved sub-system is not passed
			// to it.
			EcolegoIndexList indexList = factory.createIndexList(name);
			dataModel.getIndexListModel().add(indexList);
		}
	}
}
