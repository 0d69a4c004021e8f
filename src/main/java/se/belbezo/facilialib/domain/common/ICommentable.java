package se.belbezo.facilialib.domain.common;

import java.util.List;

/**
 * An object that holds comments.
 */
public interface ICommentable {

	void addComment(IComment comment);

	/**
	 * Replaces the old comment with the new one, at the same position.
	 */
	void updateComment(IComment oldComment, IComment newComment);

	void removeComment(IComment comment);

	/**
	 * @return the comments, never null
	 */
	List<IComment> getComments();

	void setComments(List<IComment> comments);
}
