package se.belbezo.newdb.gui.components.comments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.newdb.domain.AbstractDatabaseObject;
import se.belbezo.newdb.domain.DatabaseComment;

/**
 * A model for a {@link DatabaseComment} that directly operates on the database. This means that
 * when edits are performed they are directly operated on the database model.
 */
public class DirectDatabaseCommentModel extends DatabaseCommentModel {

    /**
     * Removes the comment at the given row from the database.
     */
    @Override
    public void remove(int mouseIndex) {
        // -1 means no row is selected, so nothing is removed. The database removal runs first, so
        // if it throws, the row stays in the list.
        if (mouseIndex != -1) {
            DatabaseComment comment = listModel.getElementAt(mouseIndex);
            databaseModel.removeComment(commentedObject, comment);
            super.remove(mouseIndex);
        }
    }

    /**
     * Updates or creates the given comment.
     */
    @Override
    public void submit() {
        try {
            // editedRow -1 means a new comment is being written rather than an existing row being
            // edited.
            if (editedRow != -1) {
                DatabaseComment comment = listModel.getElementAt(editedRow);
                databaseModel.updateComment(comment, getText());
                // Putting the same object back makes the list model fire a change, so the row
                // shows the updated text.
                listModel.setElementAt(comment, editedRow);
            } else {
                DatabaseComment comment = databaseModel.addComment(commentedObject, getText());
                listModel.addElement(comment);
            }
            // clear is skipped when a database call throws, so the typed text stays in place.
            clear();
        } catch (Exception e) {
            Dialogs.exception("Failed to update comment", e);
        }
    }

    /**
     * Sets the object that the shown comments are attached to.
     *
     * @param commentedObject
     *            - the object.
     */
    @Override
    public void setCommentedObject(AbstractDatabaseObject commentedObject) {
        this.commentedObject = commentedObject;
        init(commentedObject);
    }

    /**
     * Inits the model for the given object.
     *
     * @param commentedObject
     *            - the object that comments are being edited for.
     */
    public void init(AbstractDatabaseObject commentedObject) {
        // A null object yields an empty list, which clears the shown comments.
        List<DatabaseComment> comments = Collections.emptyList();
        if (commentedObject != null) {
            comments = databaseModel.getComments(commentedObject.getCommentIds());
        }
        init(comments);
    }

    /**
     * Returns all comments shown.
     *
     * @return - the comments.
     */
    @Override
    public List<DatabaseComment> getComments() {
        // Returns a new list, so callers changing it do not change the list model.
        List<DatabaseComment> comments = new ArrayList<>();
        GUIUtil.copyFrom(listModel, comments);
        return comments;
    }

}
