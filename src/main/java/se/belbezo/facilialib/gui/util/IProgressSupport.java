package se.belbezo.facilialib.gui.util;

/**
 * Something that reports the progress (0..100) of a long task to listeners.
 */
public interface IProgressSupport {

	/** Reports nothing. */
	IProgressSupport NULL_SUPPORT = new IProgressSupport() {
		public void notifyStarted() {
		}

		public void notifyFinished() {
		}

		public void notifyProgress(int progress, String message) {
		}

		public void notifyProgress(int i, int n, String message) {
		}

		public void addProgressListener(IProgressListener l) {
		}

		public void removeProgressListener(IProgressListener l) {
		}
	};

	void notifyStarted();

	void notifyFinished();

	void notifyProgress(int progress, String message);

	/** Progress as step i of n. */
	void notifyProgress(int i, int n, String message);

	void addProgressListener(IProgressListener l);

	void removeProgressListener(IProgressListener l);
}
