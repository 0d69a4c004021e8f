/*
 * A background worker that reads Excel files into an ExcelDatabaseModel and turns each definition
 * it reads into a GlossaryItem of a new Glossary. When the work ends, done stores the result on
 * the Swing thread. If the work fails, done shows an error dialog and logs the failure, and
 * getGlossary keeps returning null.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.glossary;

import java.io.File;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.DefaultProgressSupport;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.excel.ExcelDatabaseModel;
import se.belbezo.newdb.util.DatabaseUtil;

public class ImportGlossaryFromExcelWorker
        extends ReportingSwingWorker<Glossary, Void> {

    private final File[] files;
    private Glossary glossary;

    public ImportGlossaryFromExcelWorker(File[] files) {
        super();
        this.files = files;
    }

    @Override
    public Glossary doInBackground() throws Exception {

        IProgressSupport support = getProgressSupport();
        ExcelDatabaseModel model = new ExcelDatabaseModel();
        // File reading reports progress through a DefaultProgressSupport that wraps this worker's
        // progress support with bounds 0 and 80.
        DatabaseUtil.readFiles(model, files, EcolegoDatabaseUtil.getAllPropertyInfos(), true,
                new DefaultProgressSupport(support, 0, 80));

        // This local variable hides the field. The field is set only in done, from get().
        Glossary glossary = new Glossary();
        for(DatabaseDefinition def : model.getDefinitions()){
            glossary.add(new GlossaryItem(def));
        }

        return glossary;
    }

    @Override
    public void done() {

        try {
            // get() rethrows a failure from doInBackground wrapped in an ExecutionException, which
            // is why the dialog shows the message of the cause.
            this.glossary = get();
        } catch (Exception e) {
            EcolegoDialogs.
                    showErrorDialog(
                    EcolegoMessages.getString("ImportFromExcelWorker.ErrorDialogTitle"),
                    e.getCause().getMessage());

            Resources.log("Failed import from excel", e);

            e.printStackTrace();
        }
    }

    public Glossary getGlossary() {
        return glossary;
    }
}
