package se.belbezo.ecolego.domain;

import java.awt.Color;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;

/**
 * Block whose entries are RecorderEntry items. It always reports itself as time dependent.
 */
public class RunningMean extends AbstractEntryBlock<RecorderEntry>
		implements IComponent, IStateBlock {

	private static final long serialVersionUID = -1539136306024681217L;

	public static final Color DEFAULT_COLOR = new Color(192, 162, 128);

	/** {@value} */
	public static final String DEFAULT_IMAGE_FILE_NAME = "Recorder.png";

	/**
	 * Copy constructor.
	 * 
	 * @param source
	 *            source
	 */
	public RunningMean(RunningMean source) {
		super(source);
	}

	/**
	 * Create a new {@link RunningMean} with a {@code null} {@link GUID}.
	 *
	 * @param name
	 *            name
	 * @param subSystem
	 *            container
	 * @param indices
	 *            indices
	 */
	public RunningMean(String name, ISubSystem subSystem, EcolegoIndexList... indices) {
		this(null, name, subSystem, indices);
	}

	/**
	 * Create a new {@link RunningMean}.
	 *
	 * @param guid
	 *            globally unique identifier (can be {@code null})
	 * @param name
	 *            name
	 * @param subSystem
	 *            container
	 * @param indices
	 *            indices
	 */
	public RunningMean(GUID guid, String name, ISubSystem subSystem, EcolegoIndexList... indices) {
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
	public RecorderEntry createDefaultEntry() {
		// New entries start with all four equations null, so they count as empty until edited.
		return new RecorderEntry();
	}

	@Override
	public ETimeDependence getTimeDependence() {
		return ETimeDependence.TIME_DEPENDENT;
	}

	/**
	 * The argument is discarded, and getTimeDependence keeps returning TIME_DEPENDENT.
	 */
	public void setTimeDependent(ETimeDependence timeDependence) {
		// IGNORED
	}

}
