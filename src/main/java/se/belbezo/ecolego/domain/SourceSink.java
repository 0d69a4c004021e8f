package se.belbezo.ecolego.domain;

import java.awt.Color;

import se.belbezo.ecolego.domain.block.AbstractBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;

/**
 * Plain block without entries, drawn with its own default color and image.
 */
public class SourceSink extends AbstractBlock implements IComponent {

	private static final long serialVersionUID = -1055012858893827426L;

	/** {@value} */
	public static final String DEFAULT_IMAGE_FILE_NAME = "Source.gif";

	public static final Color DEFAULT_COLOR = new Color(192, 192, 128);

	public SourceSink(SourceSink source) {
		super(source);
	}

	/**
	 * Create a new {@link SourceSink} with a {@code null} {@link GUID}.
	 *
	 * @param name
	 *            name
	 * @param subSystem
	 *            container
	 */
	public SourceSink(String name, ISubSystem subSystem) {
		this(null, name, subSystem);
	}

	/**
	 * Create a new {@link SourceSink}.
	 *
	 * @param guid
	 *            globally unique identifier (can be {@code null})
	 * @param name
	 *            name
	 * @param subSystem
	 *            container
	 */
	public SourceSink(GUID guid, String name, ISubSystem subSystem) {
		super(guid, name, subSystem);
		// The image name is set explicitly after the superclass constructor. The copy constructor
		// does not do this and leaves the image to the superclass copy constructor.
		setImageFileName(DEFAULT_IMAGE_FILE_NAME);
	}

	@Override
	public Color getDefaultBlockColor() {
		return DEFAULT_COLOR;
	}

	@Override
	public String getDefaultImageFileName() {
		return DEFAULT_IMAGE_FILE_NAME;
	}
}
