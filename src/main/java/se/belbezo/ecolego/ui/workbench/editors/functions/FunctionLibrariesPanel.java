/*
 * Lists, adds and removes the files in the current project's functions folder through the
 * FileListPanel base. The data model passed to readValues decides which project's folder is shown,
 * and the add action is enabled only when that model is non-null. Added files are copied into the
 * folder under their own names, and any name already there is skipped. Removal deletes files and
 * stops at the first one that cannot be deleted. disconnect clears the model.
 */
package se.belbezo.ecolego.ui.workbench.editors.functions;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.FileListPanel;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.io.util.IOUtil;

public class FunctionLibrariesPanel extends FileListPanel
{

  private DataModel dataModel;

  public FunctionLibrariesPanel()
  {
  }

  public DataModel getDataModel()
  {
    return dataModel;
  }

  public void setDataModel(DataModel dataModel)
  {
    this.dataModel = dataModel;
  }

  public void readValues(DataModel dataModel)
  {
    setDataModel(dataModel);
    // Add is turned off without a model because getFunctionDir goes through dataModel to find the
    // folder.
    getActionMap().get("add").setEnabled(dataModel != null); //$NON-NLS-1$
    refresh();
  }

  public File[] getFiles()
  {

    File functionDir = getFunctionDir();
    // listFiles gives null when the path is not a readable directory; in that case an empty array
    // is returned so callers can loop without a null check. The result holds every entry,
    // subfolders included.
    File[] files = functionDir.listFiles();
    if (files != null)
    {
      return files;
    }
    return new File[0];
  }

  private File getFunctionDir()
  {
    // Requires a non-null dataModel; it is reached from both getFiles and addFiles.
    EcolegoProject project = dataModel.getParent();
    return project.getFunctionsHome();
  }

  @Override
  protected void addFiles(File... files)
  {
    for (File file : files)
    {
      // The target keeps the source's file name, so a chosen lib.jar from any folder becomes
      // lib.jar in the functions folder.
      File target = new File(getFunctionDir(), file.getName());
      // A name clash shows an error and skips only that file, so an existing file is never
      // overwritten and the loop goes on with the rest.
      if (target.exists())
      {
        Dialogs.error(getView(), EcolegoMessages
            .getString("FunctionLibrariesPanel.FileExistsErrorDialogMessage")); //$NON-NLS-1$
      }
      else
         {
        try
        {
          IOUtil.copyFile(file, target);
        }
        catch (Exception ex)
        {
          // A failed copy is reported together with its source path, and the remaining files are
          // still tried.
          Dialogs.exception(getView(), EcolegoMessages
              .getString("FunctionLibrariesPanel.FailedToCopyErrorDialogMessage") + file.getAbsolutePath(), ex); //$NON-NLS-1$
        }

      }
    }
  }

  @Override
  protected FileFilter getFileFilter()
  {
    return FileChooserUtil.JAVA_LIBRARY_FILE_FILTER;
  }

  @Override
  protected void removeFiles(File... files)
  {
    for (File file : files)
    {
      // File.delete signals failure by returning false rather than throwing.
      boolean ok = file.delete();
      if (!ok)
      {
        Dialogs.error(getView(), EcolegoMessages
            .getString("FunctionLibrariesPanel.FailedToDeleteErrorDialogMessage") + file.getAbsolutePath()); //$NON-NLS-1$
        // Stops at the first failure, so files before it in the array are already deleted and
        // files after it are left in place.
        break;
      }
    }
  }

  public void storeValues(DataModel dataModel, UserDefinedFunction function)
  {
  }

  @Override
  public void disconnect(){
    super.disconnect();
    setDataModel(null);
  }
  
  /**
   * Creates a project holding one MATLAB-type user function, then shows a panel on which
   * readValues has not been called.
   */
  public static void main(String[] args) throws Exception
  {
    Initializer.init(false);
    
    EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Fjuff");

    UserDefinedFunction function = project.getDataModel().getFactory()
        .createUserDefinedFunction(FunctionFactory.ESourceType.MATLAB);
    project.getDataModel().getFunctionModel().add(function);

    FunctionLibrariesPanel panel = new FunctionLibrariesPanel();
    GUIUtil.showPanel(panel.getView());

  }
}
