/*
 * Runs a ReportingSwingWorker behind an application-modal dialog that shows the worker's progress
 * in a bar and its messages in a label. The constructor hooks two listeners onto the worker:
 * SwingWorker progress changes drive the bar, the worker's own progress events set the label, and
 * reaching the DONE state disposes the dialog. showDialog builds the view once, starts a pending
 * worker and then blocks in setVisible until the worker finishes or Cancel hides the dialog.
 */
package se.belbezo.facilialib.gui.util.dialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import se.belbezo.facilialib.gui.util.IProgressListener;
import se.belbezo.facilialib.gui.util.ProgressEvent;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * A modal dialog that runs a worker and shows its progress and messages until it is done. The
 * cancel button cancels the worker.
 */
public class ProgressDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	protected final JLabel statusLabel = new JLabel(" ");
	/**
	 * The range 0 to 100 matches the SwingWorker progress property that feeds the bar.
	 */
	protected final JProgressBar progressBar = new JProgressBar(0, 100);
	private final ReportingSwingWorker<?, ?> worker;
	/**
	 * Set by the first showDialog call so that the content pane is built only once.
	 */
	private boolean built;

	/** Runs the worker under a progress dialog owned by the workbench window. */
	public static void execute(String title, ReportingSwingWorker<?, ?> worker) {
		// Without a workbench the dialog has no owner.
		execute(Workbench.isCreated() ? Workbench.getFrame() : null, title, worker);
	}

	public static void execute(Window owner, String title, ReportingSwingWorker<?, ?> worker) {
		// The dialog shows at once, and because it is modal the call returns only after it closes.
		new ProgressDialog(owner, title, worker, true);
	}

	public ProgressDialog(Frame owner, String title, ReportingSwingWorker<?, ?> worker) {
		this(owner, title, worker, true);
	}

	public ProgressDialog(Dialog owner, String title, ReportingSwingWorker<?, ?> worker) {
		this(owner, title, worker, true);
	}

	/**
	 * @param show whether to show the dialog (and run the worker) at once; otherwise
	 *           {@link #showDialog()} does it
	 */
	public ProgressDialog(Window owner, String title, ReportingSwingWorker<?, ?> worker, boolean show) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
		this.worker = worker;
		// The window's close button is ignored, so only the DONE state or Cancel closes the
		// dialog.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		worker.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if ("progress".equals(evt.getPropertyName())) {
					// The first progress value switches the bar from indeterminate to a real
					// value.
					progressBar.setIndeterminate(false);
					progressBar.setValue((Integer) evt.getNewValue());
				} else if ("state".equals(evt.getPropertyName())
						&& evt.getNewValue() == SwingWorker.StateValue.DONE) {
					dispose();
				}
			}
		});
		worker.addProgressListener(new IProgressListener() {
			public void changeOccured(ProgressEvent event) {
				if (event.getMessage() != null) {
					setStatus(event.getMessage());
				}
			}
		});
		if (show) {
			showDialog();
		}
	}

	public void setStatus(String status) {
		statusLabel.setText(status);
	}

	protected Dimension getDefaultSize() {
		return new Dimension(350, 120);
	}

	public JPanel createView() {
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(statusLabel, BorderLayout.NORTH);
		panel.add(progressBar, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(new JButton(new CancelAction()));
		panel.add(buttons, BorderLayout.SOUTH);
		return panel;
	}

	/** Runs the worker and shows the dialog until the worker is done. */
	public void showDialog() {
		if (!built) {
			built = true;
			progressBar.setIndeterminate(true);
			setContentPane(createView());
			setSize(getDefaultSize());
			setLocationRelativeTo(getOwner());
		}
		// Only a pending worker is started, so calling this again after the dialog was hidden does
		// not start the worker twice.
		if (worker.getState() == SwingWorker.StateValue.PENDING) {
			worker.execute();
		}
		// This is checked after starting the worker because setVisible blocks. A worker that is
		// already done has already passed the DONE change that would close the dialog.
		if (!worker.isDone()) {
			setVisible(true);
		}
	}

	public ReportingSwingWorker<?, ?> getWorker() {
		return worker;
	}

	protected class CancelAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public CancelAction() {
			super("Cancel");
		}

		public void actionPerformed(ActionEvent e) {
			// cancel(true) may interrupt the worker's thread, and hiding the dialog ends the modal
			// wait in showDialog.
			worker.cancel(true);
			setVisible(false);
		}
	}
}
