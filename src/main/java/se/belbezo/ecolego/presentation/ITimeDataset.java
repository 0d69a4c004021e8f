/*
 * Declares whether a dataset's time axis shows plain time or dates.
 */
package se.belbezo.ecolego.presentation;

public interface ITimeDataset {
	enum EMode {
		TIME, DATE;
	}
	public void setTimeMode ( final EMode mode );
	public EMode getTimeMode();
}
