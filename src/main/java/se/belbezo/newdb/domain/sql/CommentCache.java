/*
 * Caches comments from tblComments and manages their links to objects in tblObjectComments. Adding
 * and removing change both tables and then reload the object's comment ids from the link table, so
 * the object's list follows the stored links. Project listings come back newest first, which
 * getLatestComments relies on to take the first n.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.belbezo.newdb.domain.AbstractDatabaseObject;
import se.belbezo.newdb.domain.DatabaseComment;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseUser;

@SuppressWarnings("serial")
public class CommentCache extends AbstractDatabaseCache<DatabaseComment> {

	@Override
	protected DatabaseComment read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseComment>() {
			@Override
			public DatabaseComment read(ResultSet rs) throws SQLException {
				// wasNull must be checked straight after getInt, because a NULL userId reads as 0;
				// a NULL gives a comment with no user.
				int userId = rs.getInt("userId");
				DatabaseUser user = rs.wasNull() ? null : database.getUserCache().getById(userId);
				return new DatabaseComment(rs.getInt("id"), database.getProjectCache().getById(rs.getInt("projectId")), rs.getString("text"), user,
						rs.getTimestamp("commentDate"));
			}
		}, "SELECT id, projectId, text, userId, commentDate FROM tblComments WHERE id = ?", id);
	}

	/**
	 * Stores the comment and links it to the object, whose comment ids are updated.
	 */
	public DatabaseComment add(DatabaseProject project, AbstractDatabaseObject object, String text, DatabaseUser user) throws SQLException {
		// The date is taken once here, and the same value is both stored and kept on the object;
		// prepare binds it as a Timestamp.
		DatabaseComment comment = new DatabaseComment(newId(), project, text, user, new Date());
		// intOrNull binds a typed SQL NULL for userId when no user is given.
		update("INSERT INTO tblComments (id, projectId, text, userId, commentDate) VALUES (?, ?, ?, ?, ?)", comment.getId(), project.getId(), text,
				intOrNull(user), comment.getDate());
		// The link row is written after the comment row it points to.
		update("INSERT INTO tblObjectComments (objectId, commentId) VALUES (?, ?)", object.getId(), comment.getId());
		put(comment);
		object.setCommentIds(getCommentIdsForObject(object));
		return comment;
	}

	public void update(DatabaseComment comment, String text) throws SQLException {
		update("UPDATE tblComments SET text = ? WHERE id = ?", text, comment.getId());
		comment.setComment(text);
	}

	public void remove(AbstractDatabaseObject object, DatabaseComment comment) throws SQLException {
		// Link rows are removed before the comment row they point to; every link to the comment
		// goes, not just the one from the given object.
		update("DELETE FROM tblObjectComments WHERE commentId = ?", comment.getId());
		update("DELETE FROM tblComments WHERE id = ?", comment.getId());
		// The comment is evicted after the rows are gone, so a later getById reads the table and
		// finds nothing.
		evict(comment.getId());
		object.setCommentIds(getCommentIdsForObject(object));
	}

	public List<DatabaseComment> getComments(List<Integer> ids) throws SQLException {
		return getByIds(ids);
	}

	public List<DatabaseComment> getByProject(int projectId) throws SQLException {
		return query("SELECT id FROM tblComments WHERE projectId = ? ORDER BY commentDate DESC", projectId);
	}

	public List<DatabaseComment> getLatestComments(DatabaseProject project, int n) throws SQLException {
		List<DatabaseComment> comments = getByProject(project.getId());
		// The whole project list is loaded, and the first n are copied into a new list; for
		// example, n = 5 with 3 comments gives all 3, while a negative n makes subList throw.
		return new ArrayList<DatabaseComment>(comments.subList(0, Math.min(n, comments.size())));
	}

	public List<Integer> getCommentIdsForObject(AbstractDatabaseObject object) throws SQLException {
		return getLinkedIds("tblObjectComments", "commentId", object);
	}

	public void readCommentIdsForObjects(List<? extends AbstractDatabaseObject> objects) throws SQLException {
		for (AbstractDatabaseObject object : objects)
			object.setCommentIds(getCommentIdsForObject(object));
	}
}
