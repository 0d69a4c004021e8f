/*
 * Checks a Subversion library location for updates on a background thread and, if any are found,
 * asks the user whether to open an update dialog. The constructor reads the connection settings
 * from the default resources, doInBackground counts the updates, and done turns that count into
 * the prompt on the Event Dispatch Thread. The update center that was scanned in the background is
 * the same one handed to the dialog.
 */
package se.belbezo.ecolego.ui.workbench;

import java.util.concurrent.ExecutionException;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.dialogs.UpdateDialog;
import se.belbezo.ecolego.update.SVNUpdateCenter;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;

public class SearchForLibraryUpdatesWorker extends ReportingSwingWorker<Integer, Void>
{

  private SVNUpdateCenter center;

  public SearchForLibraryUpdatesWorker()
  {
    // set up the checking of updates
    String host = Resources.getDefaultString("library.svn.host");
    String path = Resources.getDefaultString("library.svn.path");
    String user = Resources.getDefaultString("library.svn.user");
    String pass = Resources.getDefaultString("library.svn.password");

    // Without a configured host no center is created, and doInBackground then reports zero
    // updates.
    if (host != null)
    {
      center = new SVNUpdateCenter();
      center.setHost(host);
      center.setPath(path);
      center.setUser(user);
      center.setPassword(pass);
    }

  }

  @Override
  public Integer doInBackground() throws Exception
  {
    int numberOfUpdates = 0;
    // check for updates
    if (center != null)
    {

      // Only the size of the scan result is kept; the dialog is given the center itself, not this
      // list.
      numberOfUpdates = center.scanForUpdates().size();
      
    }
    return numberOfUpdates;
  }

  @Override
  protected void done()
  {
    try
    {
      // done, no more work left
      // this method is run on the Event Dispatch Thread
      int numberOfUpdates = get();
      // A positive count implies center was non-null, since a null center yields zero, so the
      // dialog below never receives null.
      if (numberOfUpdates > 0)
      {
        // The application name is wrapped in the library label, and the result fills the update
        // message and title keys that SearchForUpdatesWorker also uses.
        String appName = String.format(EcolegoMessages
            .getString("SearchForLibraryUpdatesWorker.UpdateLibraryApplicationLabel"), Resources
            .getApplicationName());
        String message = String.format(EcolegoMessages
            .getString("SearchForUpdatesWorker.UpdateDialogMessage"), appName);

        boolean ok = Dialogs.confirm(EcolegoMessages
            .getString("SearchForUpdatesWorker.UpdateDialogTitle"), message);

        if (ok)
        {
          UpdateDialog dialog = new UpdateDialog(Workbench.getFrame(), center);
          dialog.setTitle(EcolegoMessages
              .getString("SearchForLibraryUpdatesWorker.UpdateLibraryDialogTitle"));
          dialog.setUpdateTargetName(appName);
          // No restart is requested after a library update.
          dialog.setRestartRequired(false);
          dialog.showDialog();
        }
      }

    }
    // we caught an interruption from somewhere and lets log it
    catch (InterruptedException e)
    {
      // Failures are only printed to the console, and the user sees no dialog.
      e.printStackTrace();
    }
    catch (ExecutionException e)
    {
      // An exception caught during the background computations work.
      e.printStackTrace();
    }
  }
}
