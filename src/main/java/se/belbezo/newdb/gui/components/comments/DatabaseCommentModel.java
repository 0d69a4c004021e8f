/*
 * Holds a list of comments, the text being written, and which row, if any, that text edits. init
 * loads comments and resets editing. edit copies a row's text in, and submit writes the text back
 * into that row or appends it as a new comment. remove keeps the edited-row index pointing at the
 * same comment. Text changes are announced as property changes, which let a panel keep its text
 * area in step.
 */
package se.belbezo.newdb.gui.components.comments;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;

import se.belbezo.newdb.domain.AbstractDatabaseObject;
import se.belbezo.newdb.domain.DatabaseComment;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * The comments shown in a comment panel and the text being written. This model edits the list
 * only; the database is changed by whoever takes the comments afterwards.
 */
public class DatabaseCommentModel {

	public static final String PROPERTY_TEXT = "text";

	protected final DefaultListModel<DatabaseComment> listModel = new DefaultListModel<DatabaseComment>();

	protected IDatabaseModel databaseModel;

	protected AbstractDatabaseObject commentedObject;

	/** The row being edited, or -1 while a new comment is written. */
	protected int editedRow = -1;

	private String text = "";

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public DefaultListModel<DatabaseComment> getListModel() {
		return listModel;
	}

	public void setDatabaseModel(IDatabaseModel databaseModel) {
		this.databaseModel = databaseModel;
	}

	public IDatabaseModel getDatabaseModel() {
		return databaseModel;
	}

	public void setCommentedObject(AbstractDatabaseObject commentedObject) {
		this.commentedObject = commentedObject;
	}

	public void init(List<DatabaseComment> comments) {
		clear();
		listModel.removeAllElements();
		if (comments != null) {
			for (DatabaseComment comment : comments)
				listModel.addElement(comment);
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		String old = this.text;
		// Null is stored as an empty string, so getText never returns null. PropertyChangeSupport
		// fires only when the old and new text differ.
		this.text = text != null ? text : "";
		changeSupport.firePropertyChange(PROPERTY_TEXT, old, this.text);
	}

	public int getEditedRow() {
		return editedRow;
	}

	/**
	 * Starts editing the comment of the row.
	 */
	public void edit(int row) {
		editedRow = row;
		// Row -1 starts a fresh comment with empty text instead of editing a row.
		setText(row != -1 ? listModel.getElementAt(row).getComment() : "");
	}

	public void clear() {
		editedRow = -1;
		setText("");
	}

	/**
	 * Stores the text in the edited comment, or as a new comment.
	 */
	public void submit() {
		if (editedRow != -1) {
			DatabaseComment comment = listModel.getElementAt(editedRow);
			comment.setComment(getText());
			// Putting the same element back makes the list model fire a change, so the list
			// redraws the edited row.
			listModel.setElementAt(comment, editedRow);
		} else {
			// A new comment gets id -1, the model's current project and user when a model is set
			// (otherwise null), and the present time.
			listModel.addElement(new DatabaseComment(-1, databaseModel != null ? databaseModel.getCurrentProject() : null, getText(),
					databaseModel != null ? databaseModel.getCurrentUser() : null, new Date()));
		}
		clear();
	}

	public void remove(int row) {
		if (row != -1) {
			listModel.remove(row);
			// Example: while row 3 is edited, removing row 1 shifts that comment to row 2, so the
			// index drops by one; removing row 5 leaves it at 3.
			if (row == editedRow)
				clear();
			else if (row < editedRow)
				editedRow--;
		}
	}

	public List<DatabaseComment> getComments() {
		List<DatabaseComment> comments = new ArrayList<DatabaseComment>();
		for (int i = 0; i < listModel.getSize(); i++)
			comments.add(listModel.getElementAt(i));
		return comments;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
}
