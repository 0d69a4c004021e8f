package se.belbezo.facilialib.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import se.belbezo.facilialib.gui.util.IProgressListener;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.gui.util.ProgressEvent;

/**
 * Reports the progress (0..100) of a task to its listeners. Created with a parent and a range,
 * it is the progress of a sub task that fills the range from..to of the parent's progress: for
 * example with the range 20..60 a progress of 50 reaches the parent as 40, and its start and end
 * reach the parent as progress 20 and 60. Listeners of a sub task are those of its parent.
 */
public class DefaultProgressSupport implements IProgressSupport
{
	private final IProgressSupport parent;
	private final int from;
	private final int to;
	private final List<IProgressListener> listeners;

	/**
	 * The progress of a task of its own, reported to the listeners added to it.
	 */
	public DefaultProgressSupport()
	{
		this.parent = null;
		this.from = 0;
		this.to = 100;
		this.listeners = new CopyOnWriteArrayList<IProgressListener>();
	}

	public DefaultProgressSupport(IProgressSupport parent, int from, int to)
	{
		this.parent = parent != null ? parent : IProgressSupport.NULL_SUPPORT;
		this.from = from;
		this.to = to;
		this.listeners = null;
	}

	private int map(int progress)
	{
		int p = Math.max(0, Math.min(100, progress));
		return from + (to - from) * p / 100;
	}

	private void fire(ProgressEvent.Type type, String message, int progress)
	{
		ProgressEvent event = new ProgressEvent(type, message, progress);
		for (IProgressListener l : listeners)
			l.changeOccured(event);
	}

	@Override
	public void notifyStarted()
	{
		if (parent != null)
			parent.notifyProgress(from, null);
		else
			fire(ProgressEvent.Type.STARTED, null, 0);
	}

	@Override
	public void notifyFinished()
	{
		if (parent != null)
			parent.notifyProgress(to, null);
		else
			fire(ProgressEvent.Type.FINISHED, null, 100);
	}

	public void notifyProgress(int progress)
	{
		notifyProgress(progress, null);
	}

	@Override
	public void notifyProgress(int progress, String message)
	{
		if (parent != null)
			parent.notifyProgress(map(progress), message);
		else
			fire(ProgressEvent.Type.PROGRESSED, message, Math.max(0, Math.min(100, progress)));
	}

	/**
	 * Progress as step i of n.
	 */
	@Override
	public void notifyProgress(int i, int n, String message)
	{
		notifyProgress(n > 0 ? (int) (100L * i / n) : 0, message);
	}

	@Override
	public void addProgressListener(IProgressListener l)
	{
		if (parent != null)
			parent.addProgressListener(l);
		else
			listeners.add(l);
	}

	@Override
	public void removeProgressListener(IProgressListener l)
	{
		if (parent != null)
			parent.removeProgressListener(l);
		else
			listeners.remove(l);
	}
}
