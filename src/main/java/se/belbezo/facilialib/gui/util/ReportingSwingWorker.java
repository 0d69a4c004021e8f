package se.belbezo.facilialib.gui.util;

import java.awt.EventQueue;

import javax.swing.SwingWorker;
import javax.swing.event.EventListenerList;

import se.belbezo.facilialib.util.DefaultProgressSupport;

/**
 * A SwingWorker whose background task reports progress and messages through
 * {@link #getProgressSupport()}. Progress goes to the worker's "progress" property and, as
 * {@link ProgressEvent}s, to progress listeners (on the event dispatch thread); a progress
 * dialog shows them.
 */
public abstract class ReportingSwingWorker<T, V> extends SwingWorker<T, V> {

	/**
	 * The progress support of a worker. It can report an error message, give the support of a
	 * part of the work, and, as a progress listener, pass on the progress of another task.
	 */
	public class WorkerProgressSupport extends DefaultProgressSupport implements IProgressListener {
		WorkerProgressSupport(IProgressSupport root) {
			super(root, 0, 100);
		}

		public void notifyError(String message) {
			fire(new ProgressEvent(ProgressEvent.Type.ERROR, message, getProgress()));
		}

		/** The support of the part of the work from..to (percent). */
		public IProgressSupport subProgress(int from, int to) {
			return new DefaultProgressSupport(this, from, to);
		}

		public void changeOccured(ProgressEvent event) {
			if (event.getType() == ProgressEvent.Type.PROGRESSED || event.getType() == ProgressEvent.Type.STARTED) {
				notifyProgress(event.getProgress(), event.getMessage());
			} else if (event.getType() == ProgressEvent.Type.ERROR) {
				notifyError(event.getMessage());
			}
		}
	}

	private final EventListenerList listeners = new EventListenerList();
	private final WorkerProgressSupport progressSupport = new WorkerProgressSupport(new RootSupport());
	private volatile String message;

	public WorkerProgressSupport getProgressSupport() {
		return progressSupport;
	}

	private volatile boolean aborted;

	/**
	 * Whether the work was cancelled or aborted (the background task should stop, and results it
	 * has published but not yet processed are stale).
	 */
	public boolean isAborted() {
		return aborted || isCancelled();
	}

	/** Cancels the work, without interrupting it, even when it has already finished. */
	public void abort() {
		aborted = true;
		cancel(false);
	}

	/** The latest progress message. */
	public String getMessage() {
		return message;
	}

	public void addProgressListener(IProgressListener l) {
		listeners.add(IProgressListener.class, l);
	}

	public void removeProgressListener(IProgressListener l) {
		listeners.remove(IProgressListener.class, l);
	}

	private void fire(final ProgressEvent event) {
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					fire(event);
				}
			});
			return;
		}
		for (IProgressListener l : listeners.getListeners(IProgressListener.class)) {
			l.changeOccured(event);
		}
	}

	private class RootSupport implements IProgressSupport {
		public void notifyStarted() {
			fire(new ProgressEvent(ProgressEvent.Type.STARTED, message, 0));
		}

		public void notifyFinished() {
			setProgress(100);
			fire(new ProgressEvent(ProgressEvent.Type.FINISHED, message, 100));
		}

		public void notifyProgress(int progress, String msg) {
			int p = Math.max(0, Math.min(100, progress));
			if (msg != null) {
				message = msg;
			}
			setProgress(p);
			fire(new ProgressEvent(ProgressEvent.Type.PROGRESSED, message, p));
		}

		public void notifyProgress(int i, int n, String msg) {
			notifyProgress(n > 0 ? (int) (100L * i / n) : 0, msg);
		}

		public void addProgressListener(IProgressListener l) {
			ReportingSwingWorker.this.addProgressListener(l);
		}

		public void removeProgressListener(IProgressListener l) {
			ReportingSwingWorker.this.removeProgressListener(l);
		}
	}
}
