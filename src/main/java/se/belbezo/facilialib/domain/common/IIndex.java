package se.belbezo.facilialib.domain.common;

/**
 * An index of an index list; its comment is its description.
 */
public interface IIndex extends IDataObject {

	String getComment();

	void setComment(String comment);
}
