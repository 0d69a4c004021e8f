/*
 * Lets scripts work on the selected project's data objects by string id. Objects are found through
 * the project's finder, can be selected in the workbench, and four named properties can be read or
 * written: "index-lists", "name", "sub-system" and "unit". Each lookup re-reads the selected
 * project, so every call acts on whatever project is selected at that moment. Bad input is
 * reported as IllegalArgumentException.
 */
package se.belbezo.ecolego.scripts;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class EcolegoScriptEngine implements IScriptEngine {
	/**
	 * The same factory serves every create call made on this engine.
	 */
	ScriptEngineFactory factory = new ScriptEngineFactory();

	@Override
	public void create( String type, String id ) {
		EcolegoProject project = getProject();

		factory.create( project, type, id );
	}

	/**
	 * Throws IllegalArgumentException when no project is selected, so callers never get a null
	 * project.
	 */
	private EcolegoProject getProject() {
		Workbench.getWorkbench();
		EcolegoProject project = (EcolegoProject)Workbench.getSelectionManager().getSelectedProject();

		if ( project == null ) {
			throw new IllegalArgumentException( "No project selected" );
		}
		return project;
	}

	@Override
	public void copy() {
	}

	@Override
	public void cut() {
	}

	@Override
	public void delete( String id ) {
	}
	@Override
	public void paste() {
	}

	/**
	 * Every id is resolved before the selection changes, so an unknown id throws and leaves the
	 * selection as it was. Duplicate ids give duplicate list entries, and no ids passes an empty
	 * list.
	 */
	@Override
	public void select( String... ids ) {
		EcolegoProject project = getProject();
		project.getDataModel().getFinder();
		
		List<IDataObject>objects = new ArrayList<IDataObject>();
		
		for (String id : ids) {
			IDataObject object = getObject( id );
			objects.add( object );
		}
		
		((EcolegoSelectionManager)Workbench.getSelectionManager()).setSelectedDataObjects( objects );
	}

	@Override
	public Object getIndexedProperty( String id, String property, String... indices ) {
		return null;
	}

	@Override
	public void setIndexedProperty( String id, String property, Object value, String... indices ) {
	}

	/**
	 * An unrecognised property name returns null rather than failing. "sub-system" and "unit" also
	 * return null when the object has none.
	 */
	@Override
	public Object getProperty( String id, String property ) {
		IDataObject dataObject = getObject( id );
		
		if ( "index-lists".equals( property ) ) {
			if ( !( dataObject instanceof EntryDataObject ) ) {
				throw new IllegalArgumentException( "The object " + id + " cannot be assigned indexlists." );
			}
			// Names are returned in the same order as the object's index lists.
			IIndexList< ? >[] indexLists = ( (EntryDataObject)dataObject ).getIndexLists();
			String[] names = new String[indexLists.length];
			
			for (int i = 0; i<indexLists.length; i++) {
				names[i] = indexLists[i].getName();
			}
			
			return names;
		} else if ( "name".equals( property ) ) {
			return dataObject.getName();
		} else if ( "sub-system".equals( property ) ) {
			ISubSystem subSystem = dataObject.getSubSystem();
			return subSystem != null ? subSystem.getId() : null;
		} else if ( "unit".equals( property ) ) {
			IUnit unit = dataObject.getUnit();
			return unit != null ? unit.getName() : null;
		}
		return null;
	}

	/**
	 * Unrecognised property names are ignored. Each branch checks the value's type before changing
	 * the object.
	 */
	@Override
	public void setProperty( String id, String property, Object value ) {
		IDataObject dataObject = getObject( id );
		if ( "index-lists".equals( property ) ) {
			if ( !( dataObject instanceof EntryDataObject ) ) {
				throw new IllegalArgumentException( "The object " + id + " cannot be assigned indexlists." );
			}
			if ( !( value instanceof String[] ) ) {
				throw new IllegalArgumentException( "The value must be of type String[]" );
			}
			String[]names = (String[]) value;
			// Every name is resolved and type-checked before anything is assigned, so a bad name
			// leaves the object's index lists unchanged.
			EcolegoIndexList[] indexLists = new EcolegoIndexList[names.length];
			
			for (int i = 0; i<indexLists.length; i++) {
				Object o = getObject( names[i] );
				if (!(o instanceof EcolegoIndexList)) {
					throw new IllegalArgumentException( names[i] + " is not an indexlist" );
				}
				indexLists[i] = (EcolegoIndexList)o;
			}

			// The whole combination is checked against the data model, not each list alone.
			if ( !DataObjectFactory.isAllowedIndexList( getProject().getDataModel(), ( (EntryDataObject)dataObject ), indexLists ) ) {
				throw new IllegalArgumentException( Arrays.toString( names ) + " are not valid index lists for " + id );
			}
			( (EntryDataObject)dataObject ).setIndexLists( indexLists );
		} else if ( "name".equals( property ) ) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException( value + " must be of type String" );
			}
			// A vetoed rename becomes an IllegalArgumentException, so scripts only need to handle
			// one exception type.
			try {
				dataObject.setName( (String)value );
			} catch ( PropertyVetoException e ) {
				throw new IllegalArgumentException( e.getMessage() );
			}
		} else if ( "sub-system".equals( property ) ) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException( value + " must be of type String" );
			}
			Object subSystemObject = getObject( (String)value );
			if (!(subSystemObject instanceof ISubSystem)) {
				throw new IllegalArgumentException( id + " is not a sub-system" );
			}
			try {
				dataObject.setSubSystem( (ISubSystem)subSystemObject );
			} catch ( PropertyVetoException e ) {
				throw new IllegalArgumentException( e.getMessage() );
			}
		} else if ( "unit".equals( property ) ) {
			if (!(value instanceof String)) {
				throw new IllegalArgumentException( value + " must be of type String" );
			}
			dataObject.setUnit( UnitFactory.getUnit( (String)value ) );
		}
 	}

	/**
	 * Used by every lookup in this class. It throws instead of returning null, so callers can use
	 * the result without a null check.
	 */
	private IDataObject getObject( String id ) {
		EcolegoProject project = getProject();
		DataObjectFinder finder = project.getDataModel().getFinder();
		IDataObject dataObject = finder.getById( id );
		if ( dataObject == null ) {
			throw new IllegalArgumentException( id + " not found" );
		}
		return dataObject;
	}

	@Override
	public Object getSimulationResult( String id, int simulation ) {
		return null;
	}

	@Override
	public void putSimulationResult( String id, int simulation, Object data ) {
	}

	@Override
	public void runSimulation() {
	}

	@Override
	public String getActiveProject() {
		return null;
	}

	@Override
	public void openProject( String name ) {}

	@Override
	public void saveProject( String name, boolean assessment ) {}

	@Override
	public void setActiveProject( String name ) {}
}
