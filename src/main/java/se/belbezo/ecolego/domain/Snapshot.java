package se.belbezo.ecolego.domain;

import java.awt.Color;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;

/**
 * Block whose entries are SnapshotEntry items. It shares color and image with RunningMean but does
 * not implement IStateBlock.
 */
public class Snapshot extends AbstractEntryBlock<SnapshotEntry> implements IComponent {

	private static final long serialVersionUID = -1539136306024681217L;

	public static final Color DEFAULT_COLOR = new Color(192, 162, 128);

	/** {@value} */
	public static final String DEFAULT_IMAGE_FILE_NAME = "Recorder.png";

	public Snapshot(Snapshot source) {
		super(source);
	}

	/**
	 * Create a new {@link Snapshot} with a {@code null} {@link GUID}.
	 *
	 * @param name
	 *            name
	 * @param subSystem
	 *            container
	 * @param indices
	 *            indices
	 */
	public Snapshot(String name, ISubSystem subSystem, EcolegoIndexList... indices) {
		this(null, name, subSystem, indices);
	}

	/**
	 * Create a new {@link Snapshot}.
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
	public Snapshot(GUID guid, String name, ISubSystem subSystem, EcolegoIndexList... indices) {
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
	public SnapshotEntry createDefaultEntry() {
		// Default entries have target, event and initial value all null.
		return new SnapshotEntry();
	}

	@Override
	public ETimeDependence getTimeDependence() {
		return ETimeDependence.TIME_DEPENDENT;
	}

	/**
	 * The argument is discarded, and getTimeDependence stays TIME_DEPENDENT.
	 */
	public void setTimeDependent(ETimeDependence timeDependence) {
		// IGNORED
	}
}
