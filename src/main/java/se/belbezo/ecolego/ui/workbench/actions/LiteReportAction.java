/*
 * Builds a Word report from the objects currently selected in the workbench. The user first picks
 * a target file, then a background worker writes the report while a progress dialog is shown. When
 * the worker finishes, the file is opened for editing on the desktop. Failures of the write step
 * and of opening the file are each reported in a dialog.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import se.belbezo.ecolego.domain.report.WordReportGenerator;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.CollectionUtil;

public class LiteReportAction
    extends AbstractAction
{
    public LiteReportAction()
    {
        ActionRepository.decorate(this, "LiteReportAction");
        // The action starts disabled, so it cannot fire until its enabled state is switched on.
        setEnabled(false);
    }
    
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        List<IDataObject> selection = Util.getObjects();
        // With an empty selection no file dialog appears and no report is made.
        if (!CollectionUtil.isEmpty(selection))
        {
            File file = FileChooserUtil.showOpenFileChooserDialog(
                Workbench.getFrame(), new FileFilter[]{new FileNameExtensionFilter("Word 2003 (*.docx)", "docx")});
            
            // A null file ends the action without creating a worker.
            if (file != null)
            {
                GenerateReportWorker worker = new GenerateReportWorker(file, selection);
                
                ProgressDialog.execute("Creating report", worker);
            }
        }
    }
    
    
    /**
     * Holds the target file and the objects to report on, so the background write and the
     * completion handler use the same file.
     */
    private class GenerateReportWorker
        extends ReportingSwingWorker<File, Void>
    {
        private final Collection<IDataObject> objects;
        private final File file;
        

        public GenerateReportWorker(File file, Collection<IDataObject> objects)
        {
            this.file = file;
            this.objects = objects;
        }
        
        
        @Override
        protected File doInBackground()
            throws Exception
        {
            // The generator gets the worker's progress support so it can report progress while it
            // writes.
            WordReportGenerator wGenerator = new WordReportGenerator(getProgressSupport());
            
            wGenerator.write(file, objects);
            
            // Returning the file hands it to done through get.
            return file;
        }
        
        
        @Override
        public void done()
        {
            // If the task ends exceptionally, a dialog box is shown

            File file = null;
            try
            {
                // Any exception thrown by the generator comes back from get wrapped in an
                // ExecutionException.
                file = get();
                if (file != null)
                {
                    // Opening the file can throw IOException, which is handled by the last catch
                    // below.
                    Desktop.getDesktop().edit(file);
                }
            }
            catch (InterruptedException e)
            {
            }
            catch (ExecutionException e)
            {
                // Shows the failure from the report write itself.
                Dialogs.exception(e);
            }
            catch (IOException e)
            {
                // Only the desktop edit call throws IOException here, so file already holds the
                // written report's path.
                Dialogs.error(String.format("Cannot open file %s",file));
                e.printStackTrace();
            }
        }
    }
 }
