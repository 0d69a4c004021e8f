/*
 * Caches attachments read from tblAttachments, and each one's project is resolved through the
 * project cache. add writes the metadata row first and then streams the file's bytes into the
 * content column with a second statement, so the row exists before its content is set. readFile
 * copies those bytes back out. Links between objects and attachments live in tblObjectAttachments,
 * and the methods that read or replace them also refresh the object's list of attachment ids.
 */
package se.belbezo.newdb.domain.sql;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import se.belbezo.newdb.domain.AbstractDatabaseObject;
import se.belbezo.newdb.domain.DatabaseAttachment;
import se.belbezo.newdb.domain.DatabaseProject;
import se.belbezo.newdb.domain.DatabaseUser;

@SuppressWarnings("serial")
public class AttachmentCache extends AbstractDatabaseCache<DatabaseAttachment> {

	@Override
	protected DatabaseAttachment read(int id) throws SQLException {
		// Builds the attachment from its single row without touching the content column, so cached
		// attachments carry no file bytes.
		return queryRow(new RowReader<DatabaseAttachment>() {
			@Override
			public DatabaseAttachment read(ResultSet rs) throws SQLException {
				return new DatabaseAttachment(rs.getInt("id"), database.getProjectCache().getById(rs.getInt("projectId")), rs.getString("fileName"),
						rs.getString("description"));
			}
		}, "SELECT id, projectId, fileName, description FROM tblAttachments WHERE id = ?", id);
	}

	/**
	 * Stores the file's content with the given name and description.
	 */
	public DatabaseAttachment add(DatabaseProject project, String fileName, String description, File file) throws SQLException, FileNotFoundException {
		// The id is taken from the database's id generator before anything is written, so the
		// object, the row and the cache key share it.
		DatabaseAttachment attachment = new DatabaseAttachment(newId(), project, fileName, description);
		// The file is opened before any SQL runs, so a missing file throws FileNotFoundException
		// and no row is inserted.
		FileInputStream in = new FileInputStream(file);
		try {
			PreparedStatement stmt = prepare("INSERT INTO tblAttachments (id, projectId, fileName, description) VALUES (?, ?, ?, ?)", attachment.getId(),
					project.getId(), fileName, orNull(description));
			try {
				stmt.executeUpdate();
			} finally {
				stmt.close();
			}
			// The content is bound as a stream of file.length() bytes on a plain prepared
			// statement, because prepare has no case for streams.
			stmt = getConnection().prepareStatement("UPDATE tblAttachments SET content = ? WHERE id = ?");
			try {
				stmt.setBinaryStream(1, in, file.length());
				stmt.setInt(2, attachment.getId());
				stmt.executeUpdate();
			} finally {
				stmt.close();
			}
		} finally {
			// The input is closed whether or not the SQL failed; a failing close is only printed,
			// so an SQL exception still reaches the caller.
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// An exception in either statement skips this line, so a failed add puts nothing in the
		// cache.
		put(attachment);
		return attachment;
	}

	/**
	 * Writes the stored content to the stream, which is left open.
	 */
	public void readFile(DatabaseAttachment attachment, FileOutputStream out) throws SQLException, IOException {
		PreparedStatement stmt = prepare("SELECT content FROM tblAttachments WHERE id = ?", attachment.getId());
		try {
			ResultSet rs = stmt.executeQuery();
			// No row, or a NULL content column, writes nothing to the stream.
			if (rs.next()) {
				byte[] bytes = rs.getBytes(1);
				if (bytes != null)
					out.write(bytes);
			}
		} finally {
			stmt.close();
		}
	}

	public List<DatabaseAttachment> getAttachments(List<Integer> ids) throws SQLException {
		return getByIds(ids);
	}

	public List<Integer> getAttachmentIdsForObject(AbstractDatabaseObject object) throws SQLException {
		// The ids come back sorted by attachmentId, not in the order they were linked.
		return getLinkedIds("tblObjectAttachments", "attachmentId", object);
	}

	/**
	 * Runs one link query per object.
	 */
	public void readAttachmentIdsForObjects(List<? extends AbstractDatabaseObject> objects) throws SQLException {
		for (AbstractDatabaseObject object : objects)
			object.setAttachmentIds(getAttachmentIdsForObject(object));
	}

	public void setAttachmentsForObject(AbstractDatabaseObject object, List<DatabaseAttachment> attachments, DatabaseUser user) throws SQLException {
		// setLinks deletes every existing link of the object and then inserts one row per
		// attachment, so an empty list unlinks all.
		setLinks("tblObjectAttachments", "attachmentId", object, attachments);
		// The ids are re-read from the table rather than taken from the list, so the object holds
		// them sorted as stored.
		object.setAttachmentIds(getAttachmentIdsForObject(object));
	}
}
