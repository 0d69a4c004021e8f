package se.belbezo.facilialib.domain.common;

/**
 * An object that records when it was last modified.
 */
public interface IModifiable {

	void notifyModified();

	long getModificationDate();

	void setModificationDate(long modificationDate);
}
