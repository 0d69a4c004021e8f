/*
 * Stores reviews of instances in tblReviews: creation, acceptance, closing and lookup of the open
 * review. A review's accepted flag has three states, null before a decision and then true or
 * false. Its comment ids are loaded each time a review is read from the table.
 */
package se.belbezo.newdb.domain.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseReview;
import se.belbezo.newdb.domain.DatabaseUser;

@SuppressWarnings("serial")
public class ReviewCache extends AbstractDatabaseCache<DatabaseReview> {

	@Override
	protected DatabaseReview read(int id) throws SQLException {
		return queryRow(new RowReader<DatabaseReview>() {
			@Override
			public DatabaseReview read(ResultSet rs) throws SQLException {
				// getShort turns SQL NULL into 0, so wasNull decides: NULL gives null, 0 gives
				// false and 1 gives true.
				short accepted = rs.getShort("accepted");
				Boolean acceptedValue = rs.wasNull() ? null : Boolean.valueOf(accepted != 0);
				DatabaseReview review = new DatabaseReview(rs.getInt("id"), database.getInstanceCache().getById(rs.getInt("instanceId")),
						database.getUserCache().getById(rs.getInt("reviewerId")), rs.getTimestamp("reviewDate"), acceptedValue, getBoolean(rs, "closed"));
				review.setCommentIds(database.getCommentCache().getCommentIdsForObject(review));
				return review;
			}
		}, "SELECT id, instanceId, reviewerId, reviewDate, accepted, closed FROM tblReviews WHERE id = ?", id);
	}

	public DatabaseReview add(DatabaseInstance instance, DatabaseUser reviewer) throws SQLException {
		// A new review starts undecided and open, dated now; the insert writes the same state,
		// NULL_SMALLINT for accepted and false for closed.
		DatabaseReview review = new DatabaseReview(newId(), instance, reviewer, new Date(), null, false);
		update("INSERT INTO tblReviews (id, instanceId, reviewerId, reviewDate, accepted, closed) VALUES (?, ?, ?, ?, ?, ?)", review.getId(),
				instance.getId(), intOrNull(reviewer), review.getDate(), NULL_SMALLINT, false);
		put(review);
		return review;
	}

	public void updateReview(DatabaseReview review, boolean accepted) throws SQLException {
		// The row is written before the object, so a failing update leaves the object as it was.
		update("UPDATE tblReviews SET accepted = ? WHERE id = ?", accepted, review.getId());
		review.setAccepted(accepted);
	}

	public void closeReview(DatabaseReview review) throws SQLException {
		update("UPDATE tblReviews SET closed = ? WHERE id = ?", true, review.getId());
		review.setClosed(true);
	}

	/**
	 * The latest open review of the instance, or null.
	 */
	public DatabaseReview getCurrentReview(DatabaseInstance instance) throws SQLException {
		// id DESC breaks ties: of two open reviews with the same reviewDate, the one with the
		// higher id is returned.
		List<DatabaseReview> reviews = query("SELECT id FROM tblReviews WHERE instanceId = ? AND closed = 0 ORDER BY reviewDate DESC, id DESC",
				instance.getId());
		return reviews.isEmpty() ? null : reviews.get(0);
	}

	public AbstractDatabaseIterator<DatabaseReview> search(DatabaseInstance instance) throws SQLException {
		// Unlike getCurrentReview, closed reviews are included, newest first.
		return iterate("SELECT id FROM tblReviews WHERE instanceId = ? ORDER BY reviewDate DESC, id DESC", instance.getId());
	}
}
