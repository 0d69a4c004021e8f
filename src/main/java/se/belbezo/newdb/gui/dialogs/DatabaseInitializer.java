/*
 * Logs into the shared database model on a background worker while a progress dialog is shown,
 * then opens either the main workbench or the administrator dialog depending on the admin flag.
 * The worker's doInBackground runs off the Swing event thread and passes the dialog's progress
 * support to login. Its done method runs on the event thread, reads the Boolean result and reports
 * any failure through an exception dialog.
 */
package se.belbezo.newdb.gui.dialogs;

import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.gui.DatabaseAdministratorDialog;
import se.belbezo.newdb.gui.DatabaseWorkbench;

/**
 * A simple dialog that shows a dialog for initialization on the database model.
 */
public class DatabaseInitializer extends DatabaseProgressDialog {

    public DatabaseInitializer(String login, String pass, boolean admin) {
        super(new InitializerWorker(login, pass, admin));
    }

    private static class InitializerWorker extends ReportingSwingWorker<Boolean, Void> {

        String name;
        String password;
        boolean admin;

        public InitializerWorker(String login, String pass, boolean admin) {
            name = login;
            password = pass;
            this.admin = admin;
        }

        @Override
        protected Boolean doInBackground() throws Exception {
            return DefaultDatabaseModel.getModel().login(name, password, getProgressSupport());
        }

        @Override
        public void done() {
            try {
                // get() rethrows anything thrown by login, wrapped in an ExecutionException, so
                // those failures reach the catch below; a false result opens nothing and shows no
                // message.
                boolean ok = get();
                if (ok) {
                    if (!admin) {
                        DatabaseWorkbench.getWorkbench();
                    } else {
                        new DatabaseAdministratorDialog().showDialog();
                    }
                }
            } catch (Exception e) {
                Dialogs.exception(BelbezoLibMessages.getString("DatabaseInitializer.FailedToConnectErrorMessage"), e);
            }
        }
    }

}
