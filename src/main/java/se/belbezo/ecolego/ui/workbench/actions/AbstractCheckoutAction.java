package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.ui.svn.SVNBrowser;
import se.belbezo.facilialib.ui.svn.SVNFilter;

/**
 * Base for checkout file action.
 */
public abstract class AbstractCheckoutAction extends AbstractSubversionAction
{

  private final String title;

  private final SVNFilter filter;

  private SVNDirEntry checkoutEntry;

  public AbstractCheckoutAction(String key, String title, SVNFilter filter)
  {
    super(key);
    this.title = title;
    this.filter = filter;
  }

  /**
   * Steps run in order: connection check, browse, prepareCheckout, checkout, handleCheckout.
   * Cancelling the browser or prepareCheckout returning false stops before anything is checked
   * out.
   */
  public void actionPerformed(ActionEvent ae)
  {
    if (!checkConnection())
      return;

    try
    {

      checkoutEntry = SVNBrowser.showBrowser(title, filter);
      if (checkoutEntry != null)
      {
        boolean ok = prepareCheckout();
        if (ok)
        {

          File checkoutFile = null;
          try
          {
            // A failure here is reported with the entry name. checkoutFile stays null, so
            // handleCheckout is skipped.
            checkoutFile = SVNBrowser.checkoutFile(checkoutEntry);
          }
          catch (Exception e)
          {
            Dialogs.exception(String.format(EcolegoMessages
                .getString("AbstractCheckoutAction.FailedToCheckoutErrorDialogMessage"),
                checkoutEntry.getName()), e);
          }

          if (checkoutFile != null)
          {
            handleCheckout(checkoutFile);
          }

        }
      }

    }
    catch (SVNException e)
    {
      // An SVNException from browsing is reported as a connection failure.
      Dialogs.exception(EcolegoMessages
          .getString("AbstractCheckoutAction.FailedToConnectDialogMessage"), e);
    }
  }

  /**
   * Subclasses should over implement this method in order to handle the checkout in the way they like.
   * 
   * @param checkoutFile The checked out file
   */
  protected abstract void handleCheckout(File checkoutFile);

  /**
   * Entry from the most recent browse. It is null if browsing was cancelled or never run, and it
   * stays set after the action ends.
   */
  public SVNDirEntry getCheckoutEntry()
  {
    return checkoutEntry;
  }

  /**
   * Implement this method in subclasses, e.g. in order to perform a save based on the ongoing edit.
   * 
   * @return <code>true</code> if the checkout is to continue.
   */
  protected boolean prepareCheckout()
  {
    return true;
  }

}
