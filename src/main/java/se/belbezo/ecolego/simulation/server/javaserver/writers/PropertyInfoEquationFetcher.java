/*
 * Adapts a PropertyInfo to IValueMapper: it looks up the entry at the given indices and returns
 * that entry's Equation property, or null when no entry exists there.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.ui.component.valuecontainer.IValueMapper;
import se.belbezo.math.common.PropertyInfo;

public class PropertyInfoEquationFetcher<S extends EntryDataObject<?>> implements IValueMapper<S> {
	PropertyInfo<Equation> info;
	
	public PropertyInfoEquationFetcher( PropertyInfo<Equation> info ) {
		this.info=info;
	}
	
	public Equation getValue( S exp, Object ... indices ) {
		ValueContainerEntry e = exp.get( indices );
		return e!=null ? PropertyHelper.getProperty(info,e) : null;
	}
}
