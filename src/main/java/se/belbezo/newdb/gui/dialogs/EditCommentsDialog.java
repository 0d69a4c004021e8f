package se.belbezo.newdb.gui.dialogs;

import java.util.List;

import javax.swing.JComponent;

import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.newdb.domain.DatabaseComment;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.gui.components.comments.DatabaseCommentPanel;

/**
 * A dialog for editing {@link DatabaseComment}s.
 */
public class EditCommentsDialog extends AbstractDialog {

    /**
     * The result of the last showing: the edited list after confirm, or null after cancel.
     */
    private List<DatabaseComment> comments = null;

    DatabaseCommentPanel commentsPanel;

    /**
     * Constructor.
     */
    public EditCommentsDialog() {
        getDialog().setTitle(BelbezoLibMessages.getString("EditCommentsDialog.EditCommentsDialogTitle"));
        getDialog().setSize(400, 400);
    }

    @Override
    protected JComponent createView() {
        return commentsPanel.getView();
    }

    @Override
    protected void createComponents() {
        // createView reads commentsPanel, so this must run before createView.
        commentsPanel = new DatabaseCommentPanel();
    }

    /**
     * Shows the dialog and edits the comments.
     *
     * @param databaseModel
     *            - the model to retrive said comments from in case some can't be found in the
     *            dialog model.
     * @param comments
     *            - the comments to edit.
     * @return - the edited comments.
     */
    public List<DatabaseComment> showDialog(IDatabaseModel databaseModel, List<DatabaseComment> comments) {
        commentsPanel.getCommentModel().setDatabaseModel(databaseModel);
        commentsPanel.getCommentModel().init(comments);
        // Returning comments right after this relies on showDialog not returning until confirm or
        // cancel has run.
        super.showDialog();
        return this.comments;
    }

    @Override
    public void confirm() {
        super.confirm();
        comments = commentsPanel.getCommentModel().getComments();
    }

    @Override
    public void cancel() {
        super.cancel();
        // null tells the caller the edit was cancelled, which is different from an empty list.
        comments = null;
    }

}
