/*
 * Defines a parameter block: an entry block of ParameterEntry values that can be indexed by
 * EcolegoIndexList dimensions. It has a fixed light-green default color and a default image file
 * name, and createDefaultEntry supplies empty entries. It always reports itself as not time
 * dependent and ignores requests to change that.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class EcolegoParameter extends AbstractEntryBlock<ParameterEntry> implements IComponent {
	
	
	public static final Color DEFAULT_COLOR = new Color( 160,255,160);
	public static final String DEFAULT_IMAGE_FILE_NAME = "Parameter.png";

	public EcolegoParameter(EcolegoParameter d){
		super( d );
	}
	
	public EcolegoParameter(String name, ISubSystem subSystem,
			EcolegoIndexList... indices) {
		// The null GUID is passed on to the base block together with the name, subsystem and index
		// lists.
		this(null, name, subSystem, indices);
	}

	public EcolegoParameter(GUID guid, String name, ISubSystem subSystem,
			EcolegoIndexList... indices) {
		super(guid, name, subSystem, indices);
	}
	

	@Override
	public Color getDefaultBlockColor() {
		return DEFAULT_COLOR;
	}

	@Override
	public String getDefaultImageFileName() {
		return DEFAULT_IMAGE_FILE_NAME;
	}


	@Override
	public ParameterEntry createDefaultEntry() {
		return new ParameterEntry();
	}
	
	/**
	 * Fixed value; setTimeDependent below leaves it unchanged.
	 */
	@Override
	public ETimeDependence getTimeDependence() {
		return ETimeDependence.NOT_TIME_DEPENDENT;
	}
	
	// parameters are never time dependent, so this is a no-op
	public void setTimeDependent(ETimeDependence  t) {
		
	}
		
}
