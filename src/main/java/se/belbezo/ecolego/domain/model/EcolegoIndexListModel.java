/*
 * Keeps six built-in index lists (materials, radionuclides, elements, scenarios, transfers and
 * compartments) in step with the domain objects of the parent data model. Callers report each
 * added, removed, renamed or enabled object through the index* methods, which route it by type to
 * the matching list while autoManageIndices is set. Radionuclides are kept as a subset of the
 * material list, and elements as a mapping from material entries to element entries. Entries are
 * found by name, and each entry's name is the object's id.
 */
package se.belbezo.ecolego.domain.model;

import java.beans.PropertyVetoException;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.facilialib.domain.common.DefaultCategory;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.resources.Resources;

public class EcolegoIndexListModel extends DataObjectModel<EcolegoIndexList> {

	public static final String ALL_MATERIAL_NAME = "Materials";
	public static final String ALL_TRANSFERS_NAME = "Transfers";
	public static final String ALL_COMPARTMENTS_NAME = "Compartments";
	public static final String ALL_RADIONUCLIDES_NAME = "Radionuclides";
	public static final String ALL_ELEMENTS_NAME = "Elements";
	public static final String ALL_SCENARIOS_NAME = "Scenarios";

	public static final ICategory CATEGORY_MATERIAL = new DefaultCategory(
			"Material");
	public static final ICategory CATEGORY_TRANSFER = new DefaultCategory(
			"Transfer");
	public static final ICategory CATEGORY_COMPARTMENT = new DefaultCategory(
			"Compartment");
	public static final ICategory CATEGORY_SCENARIO = new DefaultCategory(
			"Scenario");

	/**
	 * Created once in the constructor and never reassigned, so isAutoManaged can compare by
	 * identity.
	 */
	EcolegoIndexList allMaterial;
	EcolegoIndexList allTransfers;
	EcolegoIndexList allCompartments;
	EcolegoIndexList allRadionuclides;
	EcolegoIndexList allElements;
	EcolegoIndexList allScenarios;

	/**
	 * When false, every index* callback returns without touching any list, so the built-in lists
	 * stop following the data model.
	 */
	boolean autoManageIndices = true;



	public EcolegoIndexListModel( DataModel dataModel ) {

		setParent( dataModel );
		// Each built-in list is made read-only and tagged with a category and predefined type.
		// Radionuclides and elements share the material category with the material list.
		allMaterial = new EcolegoIndexList( ALL_MATERIAL_NAME, true );
		allMaterial.setEditable( false );
		allMaterial.setCategory( CATEGORY_MATERIAL );
		allMaterial.setType( EcolegoIndexList.PredefinedType.MATERIALS );
		add( allMaterial );

		allRadionuclides = new EcolegoIndexList( ALL_RADIONUCLIDES_NAME, true );
		allRadionuclides.setEditable( false );
		allRadionuclides.setCategory( CATEGORY_MATERIAL );
		allRadionuclides.setType( EcolegoIndexList.PredefinedType.RADIONUCLIDES );
		add( allRadionuclides );

		allElements = new EcolegoIndexList( ALL_ELEMENTS_NAME, true );
		allElements.setEditable( false );
		allElements.setCategory( CATEGORY_MATERIAL );
		allElements.setType( EcolegoIndexList.PredefinedType.ELEMENTS );
		add( allElements );

		allScenarios = new EcolegoIndexList( ALL_SCENARIOS_NAME, true );
		allScenarios.setEditable( false );
		allScenarios.setCategory( CATEGORY_SCENARIO );
		allScenarios.setType( EcolegoIndexList.PredefinedType.SCENARIOS );
		add( allScenarios );

		allTransfers = new EcolegoIndexList( ALL_TRANSFERS_NAME, true );
		allTransfers.setEditable( false );
		allTransfers.setCategory( CATEGORY_TRANSFER );
		allTransfers.setType( EcolegoIndexList.PredefinedType.TRANSFERS );
		add( allTransfers );

		allCompartments = new EcolegoIndexList( ALL_COMPARTMENTS_NAME, true );
		allCompartments.setEditable( false );
		allCompartments.setCategory( CATEGORY_COMPARTMENT );
		allCompartments.setType( EcolegoIndexList.PredefinedType.COMPARTMENTS );
		add( allCompartments );
	}

	/**
	 * Due to that we have subsets and mappings one needs to look if we need to
	 * perform some extra tasks when we remove a list
	 */
	@Override
	public EcolegoIndexList remove( int index ) {

		// The list is removed first, so the loop below only visits the lists that remain.
		EcolegoIndexList removed = super.remove( index );

		// The loop runs backwards because removing a subset shifts later positions down, and a
		// forward loop would skip the list after it.
		for ( int i = this.size() - 1; i >= 0; i-- ) {

			EcolegoIndexList list = get( i );
			// Lists that only map onto the removed list keep their entries and just lose the
			// mapping. Subsets of it are removed entirely.
			if ( list.isMapped()
					&& list.getRootIndexList() == removed ) {
				list.removeMapping();
			}
			if ( list.isSubSet() && list.getRootIndexList() == removed ) {
				this.remove( list );
			}
		}
		return removed;
	}

	public boolean isAutoManageIndices() {

		return autoManageIndices;
	}

	public void setAutoManageIndices( boolean autoManageIndices ) {

		this.autoManageIndices = autoManageIndices;
	}

	@Override
	public DataModel getParent() {

		return (DataModel) super.getParent();
	}

	public void indexAdded( IDataObject dataObject ) {

		// IMaterial is tested first, so an object that is also one of the other types is handled
		// only as a material.
		if ( autoManageIndices ) {
			if ( dataObject instanceof IMaterial ) {
				materialAdded( dataObject );
			} else if ( dataObject instanceof Transfer ) {
				allTransfers.add( new DefaultIndex( dataObject ) );
			} else if ( dataObject instanceof Compartment ) {
				allCompartments.add( new DefaultIndex( dataObject ) );
			} else if ( dataObject instanceof Scenario ) {
				allScenarios.add( new DefaultIndex( dataObject ) );
			}
		}
	}

	private void materialAdded( IDataObject dataObject ) {

		// The nuclide branch below makes a second, separate DefaultIndex. The material entry and
		// the radionuclide entry are different objects for the same data object.
		IIndex materialIndex = new DefaultIndex( dataObject );
		allMaterial.add( materialIndex );
		if ( dataObject instanceof INuclide ) {
			// The subset link is made lazily, on the first nuclide added.
			if ( !allRadionuclides.isSubSet() ) {
				allRadionuclides.createSubSet( allMaterial, false );
			}
			IIndex nuclideIndex = new DefaultIndex( dataObject );
			allRadionuclides.add( nuclideIndex );
			String element = ( (INuclide) dataObject ).getElementName();

			// Element entries are shared. Two nuclides reporting the same element name map to one
			// element entry, and only the first creates it.
			IIndex elementIndex = allElements.getByName( element );
			if ( elementIndex == null ) {
				elementIndex = new DefaultIndex( element );
				allElements.add( elementIndex );
			}
			// The mapping is also created lazily. putMapping then links this material entry to its
			// element entry.
			if ( allElements.getMapping() == null ) {
				allElements.createMapping( allMaterial );
			}
			allElements.putMapping( materialIndex, elementIndex );
		}
	}

	public void indexRemoved( IDataObject dataObject ) {

		if ( autoManageIndices ) {
			if ( dataObject instanceof IMaterial ) {
				// Only the material list is touched here for materials. Radionuclide and element
				// entries are not removed by this method.
				allMaterial.remove( allMaterial.getByName( dataObject.getId() ) );
			} else if ( dataObject instanceof Transfer ) {
				allTransfers.remove( allTransfers.getByName( dataObject.getId() ) );
			} else if ( dataObject instanceof Compartment ) {
				allCompartments.remove( allCompartments.getByName( dataObject.getId() ) );
			} else if ( dataObject instanceof Scenario ) {
				allScenarios.remove( allScenarios.getByName( dataObject.getId() ) );
			}
		}
	}

	public void indexRenamed( String oldName, IDataObject dataObject ) {

		if ( autoManageIndices ) {
			// Any failure is caught and logged here, not thrown, including a missing entry
			// (getByName returning null) or a vetoed rename.
			try {
				if ( dataObject instanceof IMaterial ) {
					materialRenamed( oldName, dataObject );
				} else if ( dataObject instanceof Transfer ) {
					allTransfers.getByName( oldName ) .setName( dataObject.getId() );
				} else if ( dataObject instanceof Compartment ) {
					allCompartments.getByName( oldName ) .setName( dataObject.getId() );
				} else if ( dataObject instanceof Scenario ) {
					allScenarios.getByName( oldName ) .setName( dataObject.getId() );
				}
			} catch ( Exception e ) {
				Resources.log( "Failed to rename index",e );
				e.printStackTrace();
			}
		}
	}

	private void materialRenamed( String oldName, IDataObject dataObject )
			throws PropertyVetoException {

		IIndex materialIndex = allMaterial.getByName( oldName );
		materialIndex.setName( dataObject.getId() );
		if ( dataObject instanceof INuclide ) {
			// The old element is derived from the old nuclide name. The new one is taken from the
			// renamed object, and nothing more is done if both match.
			String oldElementName = DefaultNuclide.findElementName( oldName );
			String elementName = ( (INuclide) dataObject ).getElementName();

			if ( !oldElementName.equals( elementName ) ) {
				boolean allRadionuclideGone = true;
				// The flag stays true only if no radionuclide entry still names the old element.
				for ( IIndex nuclideIndex : allRadionuclides ) {
					allRadionuclideGone &= !DefaultNuclide.findElementName(
							nuclideIndex.getName() ).equals(
							oldElementName );
				}
				IIndex newElementIndex = allElements.getByName( elementName );
				IIndex oldElementIndex = allElements.getByName( oldElementName );

				// If all radionuclides that refer to the old element are gone
				// (or renamed for a new element),
				// these are no longer relevant for the mapping. In this case
				// just set the name of
				// the old one, iff the new element is not already represented.
				if ( allRadionuclideGone && newElementIndex == null ) {
					// Renaming in place keeps the existing entry with its mappings and enabled
					// state.
					oldElementIndex.setName( elementName );
				} else {
					if ( allRadionuclideGone ) {
						allElements.remove( oldElementIndex );
					}
					if ( newElementIndex == null ) {
						newElementIndex = new DefaultIndex( elementName );
						// A new element entry takes over the enabled state of the entry it
						// replaces.
						newElementIndex.setEnabled( oldElementIndex.isEnabled() );
						allElements.add( newElementIndex );
					}
					// Here the material is remapped explicitly, because its element entry has
					// changed.
					allElements.putMapping( materialIndex, newElementIndex );
				}
			}
		}
	}

	public void indexEnabled( IDataObject source, boolean enabled ) {

		if ( autoManageIndices ) {
			if ( source instanceof IMaterial ) {
				// Entries are found by the object's id. For materials, only the allMaterial entry
				// changes state.
				IIndex index = allMaterial.getByName( source.getId() );
				index.setEnabled( enabled );
			} else if ( source instanceof Transfer ) {
				IIndex index = allTransfers.getByName( source.getId() );
				index.setEnabled( enabled );
			} else if ( source instanceof Compartment ) {
				IIndex index = allCompartments.getByName( source.getId() );
				index.setEnabled( enabled );
			} else if ( source instanceof Scenario ) {
				IIndex index = allScenarios.getByName( source.getId() );
				index.setEnabled( enabled );
			}
		}
	}

	public EcolegoIndexList getAllMaterialIndexList() {

		return allMaterial;
	}

	public EcolegoIndexList getAllRadionuclidesIndexList() {

		return allRadionuclides;
	}

	public EcolegoIndexList getAllElementsIndexList() {

		return allElements;
	}

	public EcolegoIndexList getAllTransfersIndexList() {

		return allTransfers;
	}

	public EcolegoIndexList getAllCompartmentsIndexList() {

		return allCompartments;
	}

	public EcolegoIndexList getAllScenariosIndexList() {

		return allScenarios;
	}

	public boolean isAutoManaged( EcolegoIndexList list ) {

		// Uses reference equality, so a different list with the same name or type is not counted
		// as built-in.
		return ( list == allMaterial || list == allRadionuclides
				|| list == allElements || list == allTransfers
				|| list == allCompartments || list == allScenarios );
	}

}
