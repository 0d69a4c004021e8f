/*
 * Commits a file to a Subversion repository after the user edits a log message, and offers one
 * retry on a conflict. Subclasses implement prepareCommit and call setCommitInformation from it to
 * supply the file, the target entry and a default message. finalizeCommit runs after a successful
 * commit and handleException after a failed one. The entry returned by each commit replaces the
 * stored one, so finalizeCommit can read the new entry through getCommitEntry.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.ui.svn.SVNBrowser;

/**
 * Base for commit file action.
 */
public abstract class AbstractCommitAction extends AbstractSubversionAction
{

  private File file;

  private String defaultMessage;

  private SVNDirEntry commitEntry;

  public AbstractCommitAction(String key)
  {
    super(key);
  }

  public SVNDirEntry getCommitEntry()
  {
    return commitEntry;
  }

  public void actionPerformed(ActionEvent ae)
  {
    if (!checkConnection())
      return;

    prepareCommit();

    // If prepareCommit left no entry, the commit is abandoned without any message.
    if (commitEntry == null)
      return;

    // A revision of -1 sets addFile, which is passed unchanged to both commit attempts.
    boolean addFile = commitEntry.getRevision() == -1L;

    String comment = EcolegoDialogs.showTextAreaMessageDialog(Workbench.getFrame(),
        EcolegoMessages.getString("AbstractCommitAction.CommitDialogTitle"), EcolegoLabels.COMMENT,
        defaultMessage);
    // A null comment from the dialog skips the commit.
    if (comment != null)
    {
      try
      {
        commitEntry = SVNBrowser.commitFile(file, commitEntry.getURL().getPath(), commitEntry
            .getRevision(), comment, addFile, false);

        finalizeCommit();
      }

      catch (Exception e)
      {
        // ouch we known this can happen...
        if (e instanceof SVNException
            && ((SVNException) e).getErrorMessage().getErrorCode().equals(SVNErrorCode.FS_CONFLICT))
        {
          // Only an FS_CONFLICT error reaches this point, and other failures go straight to
          // handleException. Declining the confirm ends the action with no further message.
          boolean ok = Dialogs.confirm(EcolegoMessages
              .getString("AbstractCommitAction.ConflictDialogTitle"), EcolegoMessages
              .getString("AbstractCommitAction.ConflictDialogMessage"));

          // The retry reuses the same path and revision, because the failed first call never
          // reassigned commitEntry. It differs only in its last argument, which is set to true.
          if (ok)
          {
            // so, ok, then allow new commits to commit
            try
            {
              // remember to allow to be replaced
              commitEntry = SVNBrowser.commitFile(file, commitEntry.getURL().getPath(), commitEntry
                  .getRevision(), comment, addFile, true);
              finalizeCommit();
            }
            catch (Exception retryException)
            {
              // our final try failed, nothing we can do
              handleException(retryException);
            }
          }

        }
        else
        {
          // the commit failed, give up...
          handleException(e);
        }

      }
    }
  }

  protected abstract void prepareCommit();

  protected void finalizeCommit()
  {
  }

  protected void handleException(Exception exception)
  {
    Resources.log("Failed to commit to subversion repository", exception);
    String message = EcolegoMessages
        .getString("AbstractCommitAction.FailedToCommitErrorDialogMessage");
    // For Subversion errors the repository's message is appended after a colon, giving "<failure
    // text>:<svn message>".
    if (exception instanceof SVNException)
    {
      SVNException svne = (SVNException) exception;
      message += ":" + svne.getErrorMessage();
    }
    Dialogs.exception(message, exception);
  }

  /**
   * actionPerformed reads these fields right after prepareCommit, so they must be set before
   * prepareCommit returns.
   */
  protected void setCommitInformation(File tempFile, SVNDirEntry url, String log)
  {
    this.file = tempFile;
    this.defaultMessage = log;
    this.commitEntry = url;
  }
}
