/*
 * Exports results the user picks in the shared results dialog to one of three formats, chosen by
 * which save-dialog filter accepts the file: a tab-delimited text file, a workspace archive
 * written by the workspace persistence, or an Excel workbook that is then opened on the desktop.
 * The text path first groups the outputs by context and refuses a mix of contexts. It then hands
 * the write to a background task shown in a progress dialog. Errors from the archive and Excel
 * branches are logged and shown in a dialog, while the background task reports its own failures.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.db.ExcelExportUtil;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.io.samplesIO.SamplesWriter;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.dialogs.ExportResultsDialog;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;

public class ExportArchiveAction extends AbstractAction {

  public ExportArchiveAction() {
    ActionRepository.decorate(this, "ExportArchiveAction");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The cast expects the workspace to use Ecolego persistence; with any other persistence it
    // throws before a dialog appears, even though only the archive branch uses this value.
    EcolegoWorkspacePersistence persistence = (EcolegoWorkspacePersistence) Workspace.getWorkspace().getWorkspacePersistence();
    ExportResultsDialog dlg = ExportResultsDialog.getInstance();
    dlg.showDialog();
    if (dlg.isConfirmed()) {
      // Arrays.asList wraps the selected array as a fixed-size list view.
      List<OutputReference> refs = Arrays.asList(dlg.getSelectedOutputs());

      // An empty selection ends the action before any file is asked for.
      if (CollectionUtil.isEmpty(refs)) {
        return;  //No selected results
      }

      // This project goes to the text and archive exports; the Excel branch fetches the project
      // again through Util.getProject().
      EcolegoProject sourceProject = Util.getProject();

      //ask for a file
      File file = FileChooserUtil.showSaveFileChooserDialog(EcolegoWorkbench.getFrame(), new FileFilter[] { FileChooserUtil.ECOLEGO_ARCHIVE_FILTER,
                                                                                                            FileChooserUtil.EXCEL_FILTER_EXTENDED,
                                                                                                            FileChooserUtil.ECOLEGO_ARCHIVE_TAB_DELIMITED_FILTER });

      if ((file == null) || (refs == null)) {
        return;
      }
      try {
        // Filters are tried in the order text, archive, Excel, and the first whose accept matches
        // picks the format. A file that none of them accepts leads to no export and no message.
        if (FileChooserUtil.ECOLEGO_ARCHIVE_TAB_DELIMITED_FILTER.accept(file)) {
          exportArchiveToTextfile(refs, sourceProject, file);
        } else if (FileChooserUtil.ECOLEGO_ARCHIVE_FILTER.accept(file)) {
          persistence.exportArchive(refs, sourceProject, file);
        } else if (FileChooserUtil.EXCEL_FILTER_EXTENDED.accept(file)) {
          ExcelExportUtil util = new ExcelExportUtil(file);
          util.setAutoFitColumns(false);
          util.export(Util.getProject(), refs);
          // The workbook is opened in the desktop's default application only after export has
          // returned normally.
          Desktop.getDesktop().open(file);
        }
      } catch (Exception e1) {

        // Exceptions from any branch are logged and reported here, so the action never propagates
        // an error.
        Resources.log(e1.getMessage(), e1);
        e1.printStackTrace();
        Dialogs.exception(EcolegoMessages.getString("ExportArchiveAction.FailedToExportArchiveErrorMessage"), e1);
      }
    }
  }

  /**
   * Outputs are grouped in a map keyed by context reference, but the map is used only to count
   * contexts, and the worker receives the original collection. For example, outputs from contexts
   * A, A and B give two keys and are rejected with an error.
   */
  private void exportArchiveToTextfile(Collection<OutputReference> selectedOutputs, EcolegoProject sourceProject, File file) {
    //exports outputs to a tab delimited text file
    //we need to order the selected outputs according to context...
    ///Create a list for each context
    HashMap<ContextReference, ArrayList<OutputReference>> outputs = new HashMap<ContextReference, ArrayList<OutputReference>>();
    for (OutputReference ref : selectedOutputs) {
      ContextReference cid = ref.getContextId();
      ArrayList<OutputReference> content = outputs.get(cid);
      if (content == null) {
        //create a new list here
        content = new ArrayList<OutputReference>();
        outputs.put(cid, content);
      }
      content.add(ref);
    }

    // only outputs from a single context can be exported
    if (outputs.keySet().size() > 1) {
      Dialogs.error(EcolegoMessages.getString("ExportArchiveAction.MoreThanOneContextSelectedErrorMessage"));
      return;
    }

    ExportTask worker = new ExportTask(selectedOutputs, sourceProject, file, "\t");

    // The worker is handed to the progress dialog, and no reference to either is kept in this
    // method.
    new ProgressDialog(Workbench.getFrame(), EcolegoMessages.getString("ExportArchiveAction.ExportingResultsProgressMessage"), worker);
  }

  /**
   * Inner background task that writes the samples of the given outputs to the file with the given
   * delimiter, returning TRUE on success and FALSE after a failure.
   */
  class ExportTask extends ReportingSwingWorker {

    private final File file;
    private final String delimiter;
    SamplesWriter writer;
    private final Collection<OutputReference> refs;
    private final EcolegoProject project;

    public ExportTask(Collection<OutputReference> refs, EcolegoProject project, File file, String delimiter) {
      this.refs = refs;
      this.file = file;
      this.project = project;
      this.delimiter = delimiter;
      writer = new SamplesWriter();
    }

    @Override
    protected Object doInBackground() throws Exception {
      try {
        // Progress is reported through the progress support that the base worker provides.
        SamplesWriter.exportSamples(refs, project, file, getProgressSupport(), delimiter, false);
        return Boolean.TRUE;
      } catch (Exception e1) {
        // Failures are shown here and turned into FALSE instead of being thrown, so doInBackground
        // does not throw for export errors.
        Dialogs.exception(EcolegoMessages.getString("ExportArchiveAction.FailedToExportArchiveErrorMessage"), e1);
        return Boolean.FALSE;
      }

    }
  }
}
