/*
 * Connects to the parameter database and logs in on a background thread, then handles the result
 * on the event thread. A failed connect or login is printed and, if the constructor flag is set,
 * opens the database preferences page; the login action is then re-enabled.
 */
package se.belbezo.ecolego.ui.workbench;

import java.util.concurrent.ExecutionException;

import javax.swing.Action;

import se.belbezo.ecolego.ui.workbench.preferences.EcolegoPreferencesDialog;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

public class ConnectToParameterDatabaseWorker extends ReportingSwingWorker<Void, Void> {
    private final boolean showPreferencesDialog;

    public ConnectToParameterDatabaseWorker(final boolean showPreferencesDialog) {
        this.showPreferencesDialog = showPreferencesDialog;
    }

    @Override
    public Void doInBackground() throws Exception {
        DefaultDatabaseModel.getModel().connect();
        // A false login result becomes an exception, so done() treats it like a connection
        // failure.
        if (!DefaultDatabaseModel.getModel().login()) {
            throw new Exception("Failed to login!");
        }
        return null;
    }

    @Override
    protected void done() {
        // get() rethrows anything doInBackground threw, wrapped in ExecutionException.
        try {
            get();
        } catch (final InterruptedException e) {
            e.printStackTrace();
        } catch (final ExecutionException e) {
            e.printStackTrace();
            if (showPreferencesDialog) {
                EcolegoPreferencesDialog.getInstance().showDialog(EcolegoPreferencesDialog.DATABASE);
            }
        }
        // Reached after success or failure; the lookup can return null.
        final Action action = ActionRepository.get("parameter-db-login");
        if (action != null) {
            action.setEnabled(true);
        }
    }
}
