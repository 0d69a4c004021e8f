/*
 * Shows the database history in a table that is refilled in the background. The constructor
 * registers a listener with the shared database model. Showing the view, or a database event whose
 * type equals 12, calls readHistory. readHistory cancels any running worker, empties the table and
 * starts a new worker. That worker streams records from the model's history iterator and publishes
 * each one. On the event thread they are appended to the table model until the worker is
 * cancelled, and the columns are then resized.
 */
package se.belbezo.newdb.gui.view.history;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.workbench.AbstractWorkbenchView;
import se.belbezo.newdb.domain.DatabaseEvent;
import se.belbezo.newdb.domain.DatabaseEventType;
import se.belbezo.newdb.domain.DatabaseHistory;
import se.belbezo.newdb.domain.DatabaseListener;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.sql.ClosableIterator;
import se.belbezo.newdb.gui.components.ListRenderer;

public class DatabaseHistoryView extends AbstractWorkbenchView {

    public static final String ID = "History";

    JXTable historyT;

    BeanTableModelAdapter<DatabaseHistory> historyTableModel;

    private ActionMap actionMap;

    private final DatabaseHandler databaseHandler = new DatabaseHandler();

    /**
     * Worker that is currently filling the table, or null before the first read; it is kept so a
     * later read can cancel it.
     */
    private SearchHistoryWorker historyWorker;

    public DatabaseHistoryView() {
        super(Labels.HISTORY, null);
        DefaultDatabaseModel.getModel().addDatabaseListener(databaseHandler);
    }

    @Override
    protected void createActions() {
        actionMap = new ActionMap();
        super.createActions();
    }

    @Override
    protected void createComponents() {
        historyTableModel = new BeanTableModelAdapter<DatabaseHistory>(new DatabaseHistoryBeanModel());
        historyTableModel.setBeans(new ArrayList<DatabaseHistory>());
        historyT = ComponentFactory.createTable(historyTableModel);
        // Users and event types are shown by their names; a null cell gives null text instead of
        // failing the cast.
        historyT.setDefaultRenderer(DatabaseUser.class, new DefaultTableRenderer(new StringValue() {

            public String getString(Object value) {
                return value != null ? ((DatabaseUser) value).getName() : null;
            }

        }));
        historyT.setDefaultRenderer(DatabaseEventType.class, new DefaultTableRenderer(new StringValue() {

            public String getString(Object value) {
                return value != null ? ((DatabaseEventType) value).getName() : null;
            }

        }));
        historyT.setDefaultRenderer(List.class, new ListRenderer());

    }

    @Override
    protected JComponent createView() {
        JPanel view = ComponentFactory.createPanel(new BorderLayout());
        view.add(ComponentFactory.createScrollPane(historyT), BorderLayout.CENTER);
        return view;
    }

    @Override
    public void notifyAboutToShow() {
        // History is read again each time the view is shown, so the table matches the database at
        // that moment.
        readHistory();
        super.notifyAboutToShow();
    }

    private void readHistory() {
        if (historyWorker != null) {
            // cancel(false) does not interrupt the old worker; it stops at its next isCancelled
            // check, and process also checks, so records arriving late are not added to the newly
            // cleared table.
            historyWorker.cancel(false);
        }
        // The table is cleared before the new worker starts, so rows from the previous read never
        // mix with the new ones.
        historyTableModel.clear();
        historyWorker = new SearchHistoryWorker();
        historyWorker.execute();
    }

    public class DatabaseHandler implements DatabaseListener {

        public void databaseChanged(DatabaseEvent event) {
            // Only events with type code 12 cause a reload; all other events are ignored.
            if (event.getType() == 12) {
                readHistory();
            }

        }
    }

    private class SearchHistoryWorker extends ReportingSwingWorker<Void, DatabaseHistory> {

        @Override
        protected Void doInBackground() throws Exception {
            ClosableIterator<DatabaseHistory> iterator = null;
            // The finally block closes the iterator even when the loop stops early or iteration
            // throws; the null check covers a failure inside iterateHistory itself.
            try {
                iterator = DefaultDatabaseModel.getModel().iterateHistory();
                while (iterator.hasNext() && !isCancelled()) {
                    // publish passes records to process on the event thread, possibly grouped into
                    // batches.
                    publish(iterator.next());
                }
            } finally {
                if (iterator != null) {
                    iterator.close();
                }
            }
            return null;
        }

        @Override
        public void done() {
            // get rethrows any failure from doInBackground, including cancellation; such failures
            // are dropped here, but the finally block still resizes the columns.
            try {
                get();
            } catch (Exception e) {
                return;
            } finally {
                // packAll is queued on the event thread so it runs after tasks already waiting
                // there.
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        historyT.packAll();

                    }
                });
            }
        }

        @Override
        protected void process(List<DatabaseHistory> chunks) {
            for (DatabaseHistory instance : chunks) {
                // Checked for each record, so a worker cancelled in the middle of a batch stops
                // adding rows at once.
                if (!isCancelled()) {
                    historyTableModel.add(instance);
                }
            }
        }
    }

}
