/*
 * Exports a project's model through the SimulationManager on a SwingWorker and shows its progress
 * in a modal dialog. showDialog stores the project and the target file, cancels any earlier task
 * that has not finished, disables OK and starts a new ExportTask before the modal setVisible
 * blocks. The task publishes status messages that process shows in the label. done then enables OK
 * on success or shows a failure message. Cancel interrupts the task and hides the dialog, while OK
 * only hides it.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import java.awt.BorderLayout;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.resources.Resources;

public class ExportModelDialog extends JDialog implements IConfirmable {
    JLabel progressLabel;

    ConfirmPanel confirmP;

    EcolegoProject project;

    File file;

    private ExportTask task;

    public ExportModelDialog(final JFrame frame) {
        super(frame, true);
        setTitle(EcolegoMessages.getString("ExportModelDialog.Title")); //$NON-NLS-1$
        createComponents();
        setContentPane(buildPanel());
        pack();
        setLocationRelativeTo(null);
    }

    private JPanel buildPanel() {
        final JPanel panel = ComponentFactory.createPanel(new BorderLayout(10, 10));
        panel.add(progressLabel);
        panel.add(confirmP, BorderLayout.SOUTH);
        return panel;
    }

    private void createComponents() {
        progressLabel = ComponentFactory
                .createLabel(EcolegoMessages.getString("ExportModelDialog.ExportingModelProgressMessage")); //$NON-NLS-1$
        confirmP = new ConfirmPanel(this);
    }

    public void showDialog(final EcolegoProject project, final File file) {
        this.project = project;
        this.file = file;

        // An unfinished earlier task is cancelled with interruption before it is replaced, since
        // each task reads the project and file fields of this dialog.
        if (task != null && !task.isDone()) {
            task.cancel(true);
            task = null;
        }
        task = new ExportTask();

        confirmP.setOkEnabled(false);
        progressLabel.setText(EcolegoMessages.getString("ExportModelDialog.ExportingModelProgressMessage")); //$NON-NLS-1$
        // The task starts before setVisible because the modal dialog blocks this call until it is
        // hidden.
        task.execute();
        setVisible(true);
    }

    @Override
    public void cancel() {
        // task is non-null once showDialog has run. cancel(true) interrupts a running export, and
        // done then reaches its catch branch with a CancellationException.
        task.cancel(true);
        setVisible(false);
    }

    @Override
    public void confirm() {
        setVisible(false);
    }

    public static void main(final String[] args) throws Exception {
        EcolegoDefaults.install();
        GUIUtil.showPanel(new ExportModelDialog(null).buildPanel());
    }

    public class ExportTask extends SwingWorker<Void, String> {

        @Override
        protected Void doInBackground() throws Exception {
            buildProject();
            return null;
        }

        /**
         * Waits for the manager to become idle before starting the export. After exportModel it
         * waits for idle again, so the worker finishes only when the manager has no more work.
         */
        private void buildProject() {
            final SimulationManager manager = SimulationManager.getInstance();
            if (!manager.isIdle()) {
                publish(EcolegoMessages.getString("ExportModelDialog.WaitingForServerProgressMessage")); //$NON-NLS-1$
                manager.waitUntilIdle();
            }

            publish(EcolegoMessages.getString("ExportModelDialog.BuildingModelProgressMessage")); //$NON-NLS-1$
            manager.exportModel(project, file.getAbsolutePath());
            manager.waitUntilIdle();
        }

        @Override
        public void done() {
            try {
                get();
                progressLabel.setText(EcolegoLabels.DONE);
                confirmP.setOkEnabled(true);
            } catch (final Exception e) {
                Resources.log("Failed to export model", e);
                progressLabel
                        .setText(EcolegoMessages.getString("ExportModelDialog.FailedToExportProgressMessage")); //$NON-NLS-1$
            }
        }

        @Override
        protected void process(final List<String> chunks) {
            // Several published messages may arrive in one batch; only the newest one is shown.
            progressLabel.setText(chunks.get(chunks.size() - 1));
        }
    }
}
