/*
 * Runs a modal dialog that asks an update center which files need updating, then downloads and
 * installs them on background workers while reporting text and a progress bar. showDialog starts a
 * scan worker that connects and fills filesToDownload, and its done enables the Install button
 * only for a non-empty list. Confirm then starts an UpdateWorker, which creates the update
 * directory, downloads each listed file, copies and uncompresses them, and on success turns the
 * button into Close and sets updated. Cancel passes unfinished workers to GUIUtil.assertFinished,
 * aborts and disconnects the center, and leaves the dialog without a center.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.update.IUpdateCenter;
import se.belbezo.ecolego.update.SVNUpdateCenter;
import se.belbezo.ecolego.update.UpdateCenter;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.resources.Resources;

public class UpdateDialog extends JDialog implements IConfirmable {

	private JProgressBar updatePG;
	private JTextArea messageTA;
	private ConfirmPanel confirmP;
	/**
	 * Set only by UpdateWorker.done after a run with no exception; it makes confirm just hide the
	 * dialog and makes cancel skip the abort step.
	 */
	private boolean updated;
	private IUpdateCenter center;
	/**
	 * Null until the scan worker's done runs; UpdateWorker iterates it and divides its progress
	 * budget by its size.
	 */
	private List<String> filesToDownload;
	private UpdateWorker updateWorker;
	private SwingWorker<?, ?> scanWorker;
	/**
	 * Chooses the final message: the restart text naming updateTargetName, or a plain done line.
	 */
	private boolean restartRequired = true;
	private String updateTargetName = Resources.getApplicationName();

	public UpdateDialog(JFrame frame) {
		this(frame, new UpdateCenter());
	}
	
	public UpdateDialog(JFrame frame, IUpdateCenter center) {
		// Passing true makes the dialog modal, so setVisible(true) blocks the caller until the
		// dialog is hidden.
		super(frame, true);
		this.center = center;
		setTitle(EcolegoMessages.getString("UpdateDialog.Title"));
		createContent();
		setSize(300, 400);
		setLocationRelativeTo(null);
	}

	public String getUpdateTargetName() {
		return updateTargetName;
	}
	
	public void setUpdateTargetName(String updateTargetName) {
		this.updateTargetName = updateTargetName;
	}
	
	public boolean isRestartRequired() {
		return restartRequired;
	}
	
	public void setRestartRequired(boolean restartRequired) {
		this.restartRequired = restartRequired;
	}
	
	private void createContent() {
		updatePG = ComponentFactory.createProgressBar();
		messageTA = ComponentFactory.createTextArea(30, 10);
		confirmP = ComponentFactory.createConfirmPanel(this);
		confirmP.setOkLabel(EcolegoMessages.getString("UpdateDialog.InstallButton"));
		confirmP.setValid(false);
		
		getContentPane().add(updatePG, BorderLayout.NORTH);
		getContentPane().add(ComponentFactory.createScrollPane(messageTA), BorderLayout.CENTER);
		getContentPane().add(confirmP, BorderLayout.SOUTH);
	}
	
	public void showDialog() {
		// The scan must start before setVisible, because on a modal dialog setVisible does not
		// return until the dialog closes.
		scanForUpdates();
		setVisible(true);
	}

	public void cancel() {
		// Aborting happens only before a successful install; after one, the downloaded update is
		// left in place.
		if(!updated) {
			GUIUtil.assertFinished(scanWorker);
			GUIUtil.assertFinished(updateWorker);
			center.abortUpdates();
		}

		// A failed disconnect is only logged, so the dialog still hides.
		try {
			center.disconnect();
		} catch (Exception e) {
			Resources.log("Failed to disconnect to update center", e);
		}

		// After cancel the dialog has no center, so a later showDialog or doUpdate on this
		// instance cannot reach one.
		center = null;
		setVisible(false);
	}

	public void confirm() {
		if(updated) {
			setVisible(false);
		} else {
			doUpdate();
		}
	}

	private void addMessage(String message) {
		messageTA.append(message + "\n");
		// Moving the caret to the end scrolls the text area to the newest line.
		messageTA.setCaretPosition(messageTA.getText().length());
	}
	
	public void doUpdate() {
		updateWorker = new UpdateWorker();
		updateWorker.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// setProgress in the worker arrives here as a "progress" property change on
					// the event thread.
					if("progress".equals(evt.getPropertyName())) {
						updatePG.setValue((Integer) evt.getNewValue());
					}
				}
			});
		// OK stays disabled while installing so a second worker cannot start; only a successful
		// done turns it back on.
		confirmP.setOkEnabled(false);
		updateWorker.execute();
	}

	public void scanForUpdates() {
		addMessage(EcolegoMessages.getString("UpdateDialog.SearchingProgressMessage"));
		scanWorker = new ScanForUpdatesWorker();
		scanWorker.execute();
	}
	
	public class ScanForUpdatesWorker extends SwingWorker<List<String>, Void> {
		@Override
		protected List<String> doInBackground() throws Exception {
			center.connect();
			return center.scanForUpdates();
		}
		@Override
		protected void done() {
			try {
				// get rethrows any exception from connect or scanForUpdates, so connection
				// failures end in the catch below.
				filesToDownload = get();
				// A null list is reported as zero updates.
				addMessage(String.format(EcolegoMessages.getString("UpdateDialog.FoundUpdatesMessage"), filesToDownload == null ? 0 : filesToDownload.size()));
				if(filesToDownload == null || filesToDownload.size() == 0) {
					confirmP.setOkEnabled(false);
				} else {
					confirmP.setOkEnabled(true);
				}
			} catch(Exception e) {
				Resources.log("Failed to download update files", e);
				e.printStackTrace();
				addMessage(EcolegoMessages.getString("UpdateDialog.FailedToConnectErrorMessage"));
				confirmP.setOkEnabled(false);
			}
		}
	}
	
	/**
	 * Valid only after a scan has finished with a list; before that filesToDownload is null.
	 */
	public int getNumberOfUpdates() {
		return filesToDownload.size();
	}
	
	public class UpdateWorker extends SwingWorker<Void, String> {
		/**
		 * Set by the catch in doInBackground and read in done to decide whether to switch to
		 * Close.
		 */
		private boolean failed;
		@Override
		protected Void doInBackground() throws Exception {
			// Progress budget: 5 for setup, 75 split across files, 5 for copying, 5 for
			// uncompressing. With 3 files each adds 25, reaching 90; with 7 files each adds 75/7 =
			// 10, reaching 85. An empty list makes the division throw ArithmeticException, which
			// the catch turns into a failure.
			int progress = 0;
			try {
				publish(EcolegoMessages.getString("UpdateDialog.InitiateProgressMessage"));
				center.createUpdateDirectory();
				progress += 5;
				setProgress(progress);
				int fileShare = 75 / filesToDownload.size();
				for(String fileName : filesToDownload) {
					publish(EcolegoMessages.getString("UpdateDialog.DownloadProgressMessage") + fileName);
					center.downloadFile(fileName);
					progress += fileShare;
					setProgress(progress);
				}
				publish(EcolegoMessages.getString("UpdateDialog.CopyProgressMessage"));
				center.copyFiles();
				progress += 5;
				setProgress(progress);
				
				publish(EcolegoMessages.getString("UpdateDialog.DecompressProgressMessage"));
				center.uncompressArchives();
				progress += 5;
				setProgress(progress);
			
				// Forces 100 whatever the integer division left behind.
				setProgress(100);
				String name = getUpdateTargetName();
				if(restartRequired) {
					publish(String.format(EcolegoMessages.getString("UpdateDialog.RestartMessage"), name));
				} else {
					publish("\n" + Labels.DONE + "!");
				}
				// The preference is written only after every step above succeeded.
				Resources.putBooleanPreference("update.updated", Boolean.TRUE);
			} catch(Exception ex) {
				Resources.log("Failed to update", ex);
				failed = true;
				publish(EcolegoMessages.getString("UpdateDialog.FailedProgressMessage"));
				ex.printStackTrace();
			}

			return null;
		}
		@Override
		protected void process(List<String> chunks) {
			for(String message : chunks) {
				messageTA.append(message + "\n");
			}
		}

		@Override
		protected void done() {
			// On failure OK stays disabled and Cancel stays enabled, so the only way out is
			// cancel.
			if(!failed) {
				confirmP.setOkLabel(EcolegoLabels.CLOSE);
				confirmP.setOkEnabled(true);
				confirmP.setCancelEnabled(false);
				updated = true;
			}
		}
	}
	
	public static void main(String[] args) throws Exception {
		Initializer.init();
		UpdateDialog dialog = new UpdateDialog(null, new SVNUpdateCenter());
		dialog.showDialog();
	}

	
}
