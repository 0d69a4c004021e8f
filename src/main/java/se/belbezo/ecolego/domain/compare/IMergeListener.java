/*
 * Callback for being told when a merge delta is added or removed.
 */
package se.belbezo.ecolego.domain.compare;

public interface IMergeListener {

	void deltaAdded(IMergeDelta newDelta);

	void deltaRemoved(IMergeDelta delta);

}
