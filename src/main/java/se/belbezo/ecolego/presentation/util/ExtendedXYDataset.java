package se.belbezo.ecolego.presentation.util;

import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.xy.DefaultXYDataset;

/**
 * An XY dataset that can be cleared and refilled silently: while silent, change events are held
 * back, and one event can be sent when silence ends.
 */
public class ExtendedXYDataset extends DefaultXYDataset {
	private static final long serialVersionUID = 1L;

	private boolean silent;

	/** Removes all series. */
	public void clear() {
		while (getSeriesCount() > 0) {
			removeSeries(getSeriesKey(0));
		}
	}

	public void setSilent(boolean silent) {
		setSilent(silent, false);
	}

	/**
	 * @param notify with silent false: also tell the listeners that the data changed
	 */
	public void setSilent(boolean silent, boolean notify) {
		this.silent = silent;
		if (!silent && notify) {
			fireDatasetChanged();
		}
	}

	@Override
	protected void notifyListeners(DatasetChangeEvent event) {
		if (!silent) {
			super.notifyListeners(event);
		}
	}
}
