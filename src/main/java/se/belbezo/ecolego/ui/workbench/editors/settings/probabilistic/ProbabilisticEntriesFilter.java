/*
 * Keeps only rows whose value is an EcolegoParameter reference that has a PDF at its indices, or
 * that links to a result output the result model marks as probabilistic. When a scenario is set,
 * the indices are first mapped through a ScenarioIndexWrapper before the PDF and link lookups.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.probabilistic;

import javax.swing.RowFilter;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.ResultLink;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.parser.InventoryReference;

public class ProbabilisticEntriesFilter extends RowFilters.GeneralFilter {

	private ScenarioIndexWrapper wrapper;
	
	public ProbabilisticEntriesFilter() {
		super( new int[ 0 ] );
	}
	
	protected boolean include( RowFilter.Entry<? extends Object, ? extends Object> entry, int index ) {
		InventoryReference value = (InventoryReference)entry.getValue( index );
		// Empty cells are excluded.
		if( value == null ) {
			return false;
		}
		
		EcolegoParameter p = (EcolegoParameter)value.getInventory();
		Object[] indices = value.getIndices();
		if( wrapper != null ) {
			wrapper.setObject( p );
			// The wrapper is pointed at this parameter before it maps the indices, so one shared
			// wrapper serves every row.
			indices = wrapper.wrap( indices );
		}
		
		boolean hasPDF = PropertyHelper.getPDF( p, indices ) != null;

		ResultLink link = PropertyHelper.getLink( p, indices );
		if( link != null ) {
			OutputReference ref = link.getOutputReference();
			ResultModel resultModel = Util.getProject().getSimulationModel().getResultModel();
			// The output reference is resolved with the reference's own indices, not the wrapped
			// ones.
			OutputReference resolvedRef = resultModel.resolve( ref, value.getIndices() );
			boolean isProbLink = resultModel.isProbabilistic( resolvedRef );
			
			return hasPDF || isProbLink;
		}
		return hasPDF;
	}

	/**
	 * With a null scenario the wrapper is dropped and the raw indices are used.
	 */
	public void setScenario( Scenario scenarioForSettings ) {
		if( scenarioForSettings != null ) {
			wrapper = new ScenarioIndexWrapper( 
					scenarioForSettings, DataModel.getDataModel( scenarioForSettings ) );
		} else {
			wrapper = null;
		}
	}
}
