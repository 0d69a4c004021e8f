package se.belbezo.ecolego.domain.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.util.CacheUtil;

/**
 * Indexes the connections of implicitly enabled connectors in both directions: each output
 * (source) GUID maps to its input (target) GUIDs, and each input maps to its outputs. It is kept
 * current from property change events.
 */
class ByModuleCache implements PropertyChangeListener {

	public void addModel(DataObjectModel<?> model) {
		if (model instanceof BlockModel) {
			// The listener is registered first, and the connectors already in the model are then
			// indexed once. Every later change reaches the cache only through events.
			model.addPropertyChangeListener(this);

			for (IBlock block : (BlockModel) model) {
				if (block instanceof Connector) {
					handleAdded((Connector) block);

				}
			}
		}
	}

	public ByModuleCache() {
		this.inputToOutputsMap = new IdentityHashMap<GUID, List<GUID>>();
	}

	public void trim() {
		CacheUtil.trim(outputToInputsMap);
		CacheUtil.trim(inputToOutputsMap);
	}

	/**
	 * Updates the connection cache when connectors or the model change.
	 * 
	 * @param o
	 *            the event which caused this method to be invoked
	 */
	@SuppressWarnings("unchecked")
	public final void propertyChange(PropertyChangeEvent o) {

		if (o.getSource() instanceof Connector) {
			// Only the connections of enabled connectors are cached, so changes on a disabled
			// connector are ignored. The old pairs are removed before the new ones are added, so a
			// pair present in both lists ends up cached.
			if (o.getPropertyName().equals("model-connections") && ((Connector) o.getSource()).isImplicitlyEnabled()) {
				List<Pair<GUID>> oldGUIDs = (List<Pair<GUID>>) o.getOldValue();
				handleRemoved(oldGUIDs);

				List<Pair<GUID>> newGUIDs = (List<Pair<GUID>>) o.getNewValue();
				handleAdded(newGUIDs);

			} else if (o.getPropertyName().equals("implicitlyEnabled")) {

				Connector con = (Connector) o.getSource();

				// depending on the new enabled state, either add or remove
				// the connections in the cache
				if (o.getNewValue().equals(Boolean.TRUE)) {
					// Enabling or disabling a connector adds or removes all of its current
					// connections at once.
					handleAdded(con.getModelConnections());

				} else {
					handleRemoved(con.getModelConnections());
				}

			}
		} else if (o.getPropertyName().equals("elements")) {

			// A connector added to or removed from the model affects the cache only if it is
			// implicitly enabled.
			if (o.getOldValue() instanceof Connector) {
				handleRemoved((Connector) o.getOldValue());
			}

			if (o.getNewValue() instanceof Connector) {
				handleAdded((Connector) o.getNewValue());
			}
		}
	}

	private void handleRemoved(Connector oldValue) {
		if (oldValue.isImplicitlyEnabled()) {
			handleRemoved(oldValue.getModelConnections());
		}
	}

	private void handleAdded(Connector newValue) {
		if (newValue.isImplicitlyEnabled()) {
			handleAdded(newValue.getModelConnections());
		}
	}

	/**
	 * Each pair is stored twice: under its source in the output map and under its target in the
	 * input map.
	 */
	private void handleAdded(List<Pair<GUID>> newGUIDs) {
		for (Pair<GUID> newGUID : newGUIDs) {

			CacheUtil.addToListCache(newGUID.getSource(), newGUID.getTarget(), outputToInputsMap);
			CacheUtil.addToListCache(newGUID.getTarget(), newGUID.getSource(), inputToOutputsMap);
		}
	}

	private void handleRemoved(List<Pair<GUID>> oldGUIDs) {
		for (Pair<GUID> oldGUID : oldGUIDs) {
			CacheUtil.removeFromListCache(oldGUID.getSource(), oldGUID.getTarget(), outputToInputsMap);
			CacheUtil.removeFromListCache(oldGUID.getTarget(), oldGUID.getSource(), inputToOutputsMap);
		}
	}

	/**
	 * Returns <code>true</code> if the given <code>guid</code> is connected and
	 * implicitely enabled as an input.
	 * 
	 * @param guid
	 *            The block GUID
	 * @return <code>true</code> if the given <code>guid</code> is used as an input.
	 */
	public boolean isConnectedInput(GUID guid) {
		// A null GUID gives false. Keys are matched by identity, so only the very GUID instance
		// that was cached is found.
		return guid != null && inputToOutputsMap.containsKey(guid);
	}

	/**
	 * Returns true if guid is connected and implicitely enabled as an output.
	 * 
	 * @param guid
	 *            The block GUID
	 * @return <code>true</code> if the given <code>guid</code> is used as an output.
	 */
	public boolean isConnectedOutput(GUID guid) {
		return guid != null && outputToInputsMap.containsKey(guid);
	}

	/**
	 * Returns a <code>List<GUID></code> of output GUID:s that are connected to
	 * <code>inputGUID</code>
	 * 
	 * @param inputGUID
	 *            Input GUID
	 * @return the <code>List</code> of output GUID:s that are connected to
	 *         <code>inputGUID</code>, or <code>null</code> if none found
	 */
	public List<GUID> getOutputsForInput(GUID inputGUID) {
		return inputToOutputsMap.get(inputGUID);
	}

	/**
	 * Returns a <code>List<GUID></code> of input GUID:s that are connected to
	 * <code>outputGUID</code>
	 * 
	 * @param outputGUID
	 *            Output GUID
	 * @return the <code>List</code> of input GUID:s that are connected to
	 *         <code>outputGUID</code>, or <code>null</code> if none found
	 */
	public List<GUID> getInputsForOutput(GUID outputGUID) {
		return outputToInputsMap.get(outputGUID);
	}

	Map<GUID, List<GUID>> inputToOutputsMap;

	Map<GUID, List<GUID>> outputToInputsMap = new IdentityHashMap<GUID, List<GUID>>();

}
