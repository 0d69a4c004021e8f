/*
 * Holds both the comment rows and the editor state behind the comment panels: as a list model it
 * feeds the list view, while a plain text document, type, priority and edited row hold the comment
 * being written. submit turns the editor state into a new row or a replacement for the edited row,
 * and edit, cancel and init switch between new and edit mode. Changes to edited row, type and
 * priority reach listeners as property change events.
 */
package se.belbezo.facilialib.gui.component.comments;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import se.belbezo.facilialib.domain.common.DefaultComment;
import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.domain.common.IComment.EPriority;
import se.belbezo.facilialib.domain.common.IComment.EType;
import se.belbezo.facilialib.domain.common.IUser;
import se.belbezo.facilialib.domain.common.UserFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class CommentModel extends DefaultListModel<IComment> {

    public static final String PROPERTY_EDITED_ROW = "edited-row";

    public static final String PROPERTY_TYPE = "type";

    public static final String PROPERTY_PRIORITY = "priority";

    /**
     * -1 means a new comment is being written; otherwise the index of the row being edited.
     */
    int editedRow = -1;

    private EType type;

    private EPriority priority;

    private final PlainDocument document;

    private final PropertyChangeSupport support;

    /**
     * Default user from UserFactory; becomes the reporter of submitted comments and the resolver
     * in toggleResolved.
     */
    private final IUser user;

    public CommentModel() {
        this.user = UserFactory.getInstance().getDefaultUser();
        this.document = new PlainDocument();
        this.support = new PropertyChangeSupport(this);
    }

    public int getEditedRow() {
        return editedRow;
    }

    /**
     * Loading a row replaces the document text with the comment's and copies its priority and
     * type, firing their events before the edited-row event; an index outside the list makes
     * getElementAt throw. Setting -1 leaves text, type and priority as they are.
     */
    public void setEditedRow(int editedRow) {
        int old = this.editedRow;
        this.editedRow = editedRow;
        if (editedRow != -1) {
            // clear is overridden to empty the document, not the rows.
            clear();
            IComment comment = getElementAt(editedRow);
            try {
                document.insertString(0, comment.getText(), null);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
            setPriority(comment.getPriority());
            setType(comment.getType());
        }
        // PropertyChangeSupport skips events whose old and new values are equal, so setting the
        // same row again notifies nobody.
        firePropertyChange(PROPERTY_EDITED_ROW, old, editedRow);
    }

    public EType getType() {
        return type;
    }

    public void setType(EType type) {
        EType old = this.type;
        this.type = type;
        firePropertyChange(PROPERTY_TYPE, old, type);
    }

    public EPriority getPriority() {
        return priority;
    }

    public void setPriority(EPriority priority) {
        EPriority old = this.priority;
        this.priority = priority;
        firePropertyChange(PROPERTY_PRIORITY, old, priority);
    }

    /**
     * Rows are replaced, not changed in place: a copy is resolved by this model's user or cleared,
     * and setElementAt makes the list redraw that row.
     */
    public void toggleResolved(int row) {
        IComment comment = getElementAt(row);
        DefaultComment clone = new DefaultComment(comment);
        if (clone.isResolved()) {
            clone.clearResolved();
        } else {
            clone.setResolved(user);
        }
        setElementAt(clone, row);
    }

    public Document getDocument() {
        return document;
    }

    public void edit(int mouseIndex) {
        setEditedRow(mouseIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        // Empties only the editor document; rows are removed with removeAllElements.
        try {
            document.remove(0, document.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * While editing, the row is replaced by a new comment from the current type, priority and text
     * with this model's user as reporter, and edit mode ends; otherwise the comment is appended.
     * Type and priority stay set for the next comment.
     */
    public void submit() {
        if (editedRow != -1) {
            DefaultComment edited = new DefaultComment(type, priority,
                    getText(), user);
            setElementAt(edited, editedRow);
            setEditedRow(-1);
        } else {
            IComment comment = new DefaultComment(type, priority, getText(), user);
            addElement(comment);
        }
        clear();
    }

    private String getText() {
        try {
            return document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            return null;
        }
    }

    public void cancel() {
        setEditedRow(-1);
        clear();
    }

    public void firePropertyChange(String propertyName, Object oldValue,
            Object newValue) {
        this.support.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.support.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName,
            PropertyChangeListener listener) {
        this.support.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Clears the text, ends edit mode and removes all rows before filling from comments.
     */
    public void init(List<IComment> comments) {
        clear();
        setEditedRow(-1);
        removeAllElements();
        GUIUtil.copyInto(this, comments);
    }

    /**
     * Fills a new list through GUIUtil, so callers get a list separate from the model.
     */
    public List<IComment> getComments() {
        List<IComment> comments = new ArrayList<IComment>();
        GUIUtil.copyFrom(this, comments);
        return comments;
    }
}
