/*
 * Defines a result block for an external model, with one ValueContainerEntry per index
 * combination. It is always created as not time dependent, and it uses the same default colour as
 * ExternalModel with its own image.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;

public class ExternalModelResult extends AbstractEntryBlock<ValueContainerEntry> implements IComponent {
	
	private static final long serialVersionUID = -3057537353268599998L;
	
	public static final String DEFAULT_IMAGE_FILE_NAME = "ModelOutput.png";
	public static final Color DEFAULT_COLOR = new Color(0xE0, 0xC0, 0xC0);
	
	public ExternalModelResult(ExternalModelResult v) {
		super(v);
	}
	
	public ExternalModelResult(String name, ISubSystem subSystem, EcolegoIndexList ... indices) {
		this (null, name, subSystem, indices);
	}

	public ExternalModelResult(GUID guid, String name, ISubSystem subSystem, EcolegoIndexList ... indices) {
		super(guid, name, subSystem, indices);
		
		// Set only in the GUID constructor, which the name-only constructor delegates to. The copy
		// constructor relies on the superclass for this setting.
		setTimeDependence(ETimeDependence.NOT_TIME_DEPENDENT);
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
	public ValueContainerEntry createDefaultEntry() {
		// Entries for new index combinations start as empty value containers.
		return new ValueContainerEntry();
	} 	
	
	

}
