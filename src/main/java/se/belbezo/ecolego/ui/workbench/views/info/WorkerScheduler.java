package se.belbezo.ecolego.ui.workbench.views.info;

import java.awt.event.HierarchyListener;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import se.belbezo.facilialib.gui.util.GUIUtil;

/**
 * <p>
 * This class is responsible for handling the delay when letting text be
 * generated in the background.
 * <p>
 * The <code>WorkerScheduler</code> executes a {@link SwingWorker} with a
 * slight delay. If the view is hidden or a new worker is executed, the
 * current <code>SwingWorker</code> is cancelled.
 * <p>
 * <b>Notice:</b> WorkerScheduler does not ensure threaded execution. It is the
 * responsibility of the <code>SwingWorker</code> to actually manage threads
 * etc.
 * <p>
 */
public class WorkerScheduler 
{

	Timer timer;
	JComponent view;
	SwingWorker<?, ?> currentWorker;
	/**
	 * Last seen visibility, so only a change between shown and hidden triggers work.
	 */
	boolean wasShowing;
	boolean enabled = true;
	Supplier<SwingWorker<?, ?>> supplier;

	/**
	 * Hierarchy events fire for many reasons; only a change in showing state schedules or cancels.
	 */
	HierarchyListener visibleHandler = e -> {
		boolean isShowing = (view != null && view.isShowing());
		if(isShowing != wasShowing)
		{
			if(isShowing)
			{
				schedule();
			}else
			{
				cancel();
			}
		}
		wasShowing = isShowing;
	};
	
	public WorkerScheduler(Supplier<SwingWorker<?,?>> supplier)
	{
		this.supplier = supplier;
	}

	public boolean isEnabled() 
	{
		return enabled;
	}

	public void setEnabled(boolean enabled) 
	{
		this.enabled = enabled;
	}

	public void setView(JComponent view)
	{
		if(this.view != null)
		{
			this.view.removeHierarchyListener(visibleHandler);
		}

		this.view = view;
		if(this.view != null)
		{
			view.addHierarchyListener(visibleHandler);
		}

	}
	
	
	/**
	 * Debounces: each call restarts the 200 ms timer, so a burst of calls runs one worker 200 ms
	 * after the last call.
	 */
	public void schedule()
	{
		if(enabled){
			stopTimer();
			
			if(timer == null)
			{
				// A single-shot timer, created once and reused; it fires on the event thread.
				timer = new Timer(200,e -> execute());
				timer.setRepeats(false);
			}
			timer.start();
		}
		
	}
	
	private void stopTimer()
	{
		if(timer != null
				&& timer.isRunning())
		{
			timer.stop();
		}
	}
	
	public void execute()
	{
		stopTimer();
		// Work is skipped while the view is hidden; visibleHandler schedules it again when the
		// view is shown.
		if(view != null && !view.isShowing())
			return;
		
		execute(createWorker());
			
	}
	
	public void execute(SwingWorker<?, ?> worker)
	{
		// The previous worker is cancelled first, so at most one worker is current.
		cancel();
		
		currentWorker = worker;
		
		// A null worker means nothing to show; the old worker has still been cancelled.
		if(currentWorker != null)
		{
			currentWorker.execute();
		}
		
	}
	
	
	protected SwingWorker<?, ?> createWorker() 
	{
		return supplier.get();
	}

	public void cancel()
	{
		// Also stops a pending timer, so a scheduled run does not start after cancelling.
		stopTimer();
		GUIUtil.cancel(currentWorker,false);
	}

}
