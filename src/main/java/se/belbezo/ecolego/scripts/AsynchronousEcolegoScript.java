/*
 * Runs a script's work off the calling thread behind a progress dialog. launch calls init on the
 * calling thread, then a worker calls run in the background while the dialog is shown. Subclasses
 * report progress through setProgress. It passes the percentage to the worker and the status text
 * to the dialog on the Swing event thread.
 */
package se.belbezo.ecolego.scripts;

import java.awt.EventQueue;

import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.Workbench;

abstract public class AsynchronousEcolegoScript extends AbstractEcolegoScript {
	@SuppressWarnings("synthetic-access")
	private ScriptWorker worker = null;
	private ProgressDialog dialog;

	@Override
	@SuppressWarnings("synthetic-access")
	public void launch() {
		try {
			init();
			worker = new ScriptWorker();
			dialog = new ProgressDialog( Workbench.getFrame(), "Running script...", worker, false );
			dialog.showDialog();
			// A failure in run is stored by the worker's done method, rethrown here and only
			// printed, so it never reaches launch's caller.
			Exception failure = worker.getException();
			worker = null;
			dialog.dispose();
			dialog = null;
			if ( failure != null ) {
				throw failure;
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public abstract void init() throws Exception;
	public abstract void run() throws Exception;
	
	/**
	 * Does nothing when no worker is active, before launch or after it finishes. The progress
	 * value goes to SwingWorker.setProgress, which rejects values outside 0 to 100.
	 */
	final public void setProgress( final String message, int progress ) {
		if ( worker != null ) {
			worker.setProgressDelegate( progress );
			
			// Dialog updates must run on the event thread. The null check covers the dialog being
			// cleared before the queued task runs.
			EventQueue.invokeLater( new Runnable() {
				public void run() {
					if ( dialog != null ) {
						dialog.setStatus( message );
					}
				}
			} );
		}
	}

	@SuppressWarnings("synthetic-access")
	private class ScriptWorker extends ReportingSwingWorker<Void, Void> {
		private Exception exception;

		public Exception getException() {
			return exception;
		}

		@Override
		protected Void doInBackground() throws Exception {
			AsynchronousEcolegoScript.this.run();

			return null;
		}
		
		public void publishDelegate( Void[] chunks ) {
			super.publish( chunks );
		}
		
		public void setProgressDelegate( int progress ) {
			super.setProgress( progress );
		}

		@Override
		public void done() {
			// get rethrows a failure from doInBackground wrapped in an ExecutionException, and
			// that wrapper is what gets stored.
			try {
				get();
			} catch ( Exception e ) {
				exception = e;
			}
		}
	}
}
