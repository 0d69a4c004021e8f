/*
 * Keeps a map from each nuclide index to an element index, with null meaning unmapped, and keeps
 * it in step with both index lists through two property-change listeners. Changes to the nuclide
 * list add, move or drop keys, and an element loses its place in the element list once its last
 * nuclide is removed. Removing or replacing an element clears or redirects every nuclide mapped to
 * it. A nuclide's enabled change makes its element enabled exactly when at least one of the
 * element's nuclides is enabled. Call destroy when the mapping is dropped, since the lists keep
 * references to the listeners.
 */
package se.belbezo.ecolego.domain;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.util.EventUtil;

/**
 * Represents a mapping between two index lists. Entries in one list are mapped to
 * elements from the other by this mapping object.
 */
public class Mapping {	
	
	EcolegoIndexList nuclideIndexList;
	EcolegoIndexList elementIndexList;
	
	/**
	 * Holds a key for every nuclide seen, even unmapped ones; iteration order is not defined.
	 */
	Map<IIndex,IIndex> nuclidesToElement;

	/**
	 * Kept in fields so destroy can remove the same listener instances that the constructor added.
	 */
	private final NuclidesHandler nuclidesHandler;

	private final ElementsHandler elementsHandler;
		
	public Mapping(EcolegoIndexList nuclides, EcolegoIndexList elements) {
		this.nuclideIndexList = nuclides;
		this.elementIndexList = elements;
		
		nuclidesHandler = new NuclidesHandler();
		nuclides.addPropertyChangeListener(nuclidesHandler);
		
		elementsHandler = new ElementsHandler();
		elements.addPropertyChangeListener(elementsHandler);
		
		nuclidesToElement = new HashMap<IIndex, IIndex>();
		createKeys(nuclides);
	}
	
	private class NuclidesHandler implements PropertyChangeListener {
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() == nuclideIndexList) {
				if (EventUtil.isRemoved(evt)) {
					IIndex oldIndex = (IIndex)evt.getOldValue();
					// Example: with A and B both mapped to E, removing A keeps E because B still
					// maps to it; removing B afterwards leaves no nuclides for E, so E is removed
					// from the element list.
					IIndex elementIndex = nuclidesToElement.remove(oldIndex);
					
					List<IIndex> nuclidesMappedToElement = getNuclides(elementIndex);
					if (nuclidesMappedToElement.size() == 0) {
						elementIndexList.remove(elementIndex);
					}
					
				} else if (EventUtil.isAdded(evt)) {
					IIndex newIndex = (IIndex)evt.getNewValue();
					nuclidesToElement.put(newIndex, null);
				} else if (EventUtil.isReplace(evt)) {
					IIndex oldIndex = (IIndex)evt.getOldValue();
					IIndex newIndex = (IIndex)evt.getNewValue();
					IIndex value = nuclidesToElement.remove(oldIndex);
					nuclidesToElement.put(newIndex, value);
				}
			} else if ("enabled".equals(evt.getPropertyName())) {
				IIndex nuclide = (IIndex) evt.getSource();
				IIndex element = nuclidesToElement.get(nuclide);
				if (element != null) {
					// Example: with A enabled and B disabled, both mapped to E, E stays enabled;
					// once A is also disabled, E is disabled.
					boolean allDisabled = true;

					List<IIndex> allMappedNuclides = getNuclides(element);

					for (IIndex n : allMappedNuclides) {
						allDisabled &= !n.isEnabled();
					}

					element.setEnabled(!allDisabled);
				}
			}
		}
	}
	
	private class ElementsHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (EventUtil.isRemoved(evt)) {
				IIndex oldIndex = (IIndex)evt.getOldValue();
				for (IIndex n : nuclideIndexList) {
					// Matches by reference (==), so only nuclides mapped to that exact element
					// object are cleared.
					if (nuclidesToElement.get(n) == oldIndex) {
						putMapping(n, null);
					}
				}
			} else if (EventUtil.isReplace(evt)) {
				IIndex oldIndex = (IIndex)evt.getOldValue();
				IIndex newIndex = (IIndex)evt.getNewValue();
				for (IIndex n : nuclideIndexList) {
					if (nuclidesToElement.get(n) == oldIndex) {
						putMapping(n, newIndex);
					}
				}
			}
		}
	}

	private void createKeys(EcolegoIndexList nuclides) {
		for (IIndex nuclide : nuclides) {
			nuclidesToElement.put(nuclide, null);
		}
	}

	/**
	 * Compares elements with equals and skips unmapped nuclides, so passing null returns an empty
	 * list.
	 */
	public List<IIndex> getNuclides(IIndex element) {
		List<IIndex> nuclides = new ArrayList<IIndex>();
		
		for (IIndex nuclide : nuclidesToElement.keySet()) {
			IIndex e = nuclidesToElement.get(nuclide);
			if (e != null) {
				if (e.equals(element)) {
					nuclides.add(nuclide);
				}
			}
		}
		
		return nuclides;
	}
	
	public IIndex getElement(IIndex nuclide) {		
		return nuclidesToElement.get(nuclide);
	}

	IIndex getElementByGUID(GUID nuclideGUID) {
		// Finds the nuclide among the mapped keys by GUID, then returns its element.
		IIndex nuclide = DomainUtil.getByGUID(nuclideGUID, nuclidesToElement.keySet());
		return getElement(nuclide);
	}
	
	public void putMapping(IIndex nuclide, IIndex element) {
		// Accepts any nuclide, not only keys already present, and invalidates the element list on
		// every call.
		nuclidesToElement.put(nuclide, element);
		elementIndexList.invalidate();
	}

	public EcolegoIndexList getNuclideIndexList() {
		return nuclideIndexList;
	}

	public EcolegoIndexList getElementIndexList() {
		return elementIndexList;
	}

	public void destroy() {
		nuclideIndexList.removePropertyChangeListener(nuclidesHandler);
		elementIndexList.removePropertyChangeListener(elementsHandler);
	}
}
