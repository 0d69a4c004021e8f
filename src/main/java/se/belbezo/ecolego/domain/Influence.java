package se.belbezo.ecolego.domain;

import com.jgoodies.validation.Severity;

import java.awt.Color;

import se.belbezo.ecolego.domain.block.AbstractConnection;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;

/**
 * An influence connection between components.
 */
public class Influence extends AbstractConnection {

	private static final long serialVersionUID = -8566553714663042063L;

	public static final Color DEFAULT_COLOR = new Color(255, 255, 192);

	public static final String DEFAULT_IMAGE_FILE_NAME = "Influence.gif";

	public Influence(Influence link) {
		super(link);
	}

	public Influence(String name) {
		this(null, name);
	}

	public Influence(GUID guid, String name) {
		super(guid, name);

		setImageFileName(DEFAULT_IMAGE_FILE_NAME);
		setColor(DEFAULT_COLOR);

	}

	@Override
	public Color getDefaultBlockColor() {
		return DEFAULT_COLOR;
	}

	@Override
	public String getDefaultImageFileName() {
		return DEFAULT_IMAGE_FILE_NAME;
	}

	/**
	 * An influence always reports OK.
	 */
	public Severity getState() {
		return Severity.OK;
	}

	@Override
	public boolean isValidSource(IComponent source) {
		return true;
	}
	
	@Override
	public boolean isValidTarget(IComponent target) {
		return true;
	}


	/**
	 * Are the two components allowed to connect with influence connection?
	 * 
	 * @param sourceComponent the source, equals <code>null</code> if it not exists
	 * @param targetComponent the target, equals <code>null</code> if it not exists
	 * @return true if they can connect, else false
	 */
	public static boolean canAddInfluence(final IDataObject sourceComponent,
			final IDataObject targetComponent) {

		// Both ends must be IComponent; a null end gives false.
		return sourceComponent != null && sourceComponent instanceof IComponent &&
			   targetComponent != null && targetComponent instanceof IComponent;
	}
}
