package se.belbezo.facilialib.gui.workbench;

/** Something that releases its listeners and resources when disposed. */
public interface IDisposable {
	void dispose();
}
