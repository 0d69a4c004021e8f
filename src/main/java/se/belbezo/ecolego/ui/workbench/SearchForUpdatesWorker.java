package se.belbezo.ecolego.ui.workbench;

import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutionException;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.update.IUpdateCenter;
import se.belbezo.ecolego.update.UpdateCenter;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

/**
 * Checks for application updates in the background. If any are found and the user confirms, the
 * action registered as "update" is run.
 */
public class SearchForUpdatesWorker extends ReportingSwingWorker<Integer, Void>
{

  public SearchForUpdatesWorker()
  {
  }

  @Override
  public Integer doInBackground() throws Exception
  {
    // A new center is created on every run. A scan failure reaches done() as an
    // ExecutionException.
    IUpdateCenter center = new UpdateCenter();
    int numberOfUpdates = 0;
    // check for updates
    numberOfUpdates = center.scanForUpdates().size();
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
      if (numberOfUpdates > 0)
      {
        String appName = Resources.getApplicationName();
        String message = String.format(EcolegoMessages
            .getString("SearchForUpdatesWorker.UpdateDialogMessage"), appName);

        boolean ok = Dialogs.confirm(EcolegoMessages
            .getString("SearchForUpdatesWorker.UpdateDialogTitle"), message);

        if (ok)
        {
          // Relies on an action being registered under "update", and passes this worker as the
          // event source.
          ActionRepository.get("update").actionPerformed(
              new ActionEvent(this, 0, "update"));
        }
      }

    }
    // we caught an interruption from somewhere and lets log it
    catch (InterruptedException e)
    {
      // Failures are only printed; the user is not told.
      e.printStackTrace();
    }
    catch (ExecutionException e)
    {
      // An exception caught during the background computations work.
      e.printStackTrace();
    }
  }
}
