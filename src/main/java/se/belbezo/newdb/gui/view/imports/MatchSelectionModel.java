/*
 * Keeps two selection lists, one of sources and one of targets, and tells listeners of each change
 * through one PropertyChangeSupport. Each side has a list setter that stores a copy and fires two
 * events, one for the whole list and one for its first element. The single-item setters and clear
 * go through those list setters, so every change reaches listeners the same way.
 */
package se.belbezo.newdb.gui.view.imports;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The selected sources and targets of a match view (e.g. model parameters and database
 * instances). Property changes are fired under "selectedSources" and "selectedTargets", and for
 * the first selected source and target under "selected-source" and "selected-target".
 */
public class MatchSelectionModel<S, T> {

	public static final String PROPERTY_SELECTED_SOURCES = "selectedSources";

	public static final String PROPERTY_SELECTED_TARGETS = "selectedTargets";

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/**
	 * Starts empty rather than null so getSelectedSource and the old first-element check in
	 * setSelectedSources need no null test.
	 */
	private List<S> selectedSources = Collections.emptyList();

	private List<T> selectedTargets = Collections.emptyList();

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public void clear() {
		setSelectedSources(Collections.<S> emptyList());
		setSelectedTargets(Collections.<T> emptyList());
	}

	public List<S> getSelectedSources() {
		return selectedSources;
	}

	public void setSelectedSources(List<S> sources) {
		List<S> old = selectedSources;
		// Stores a copy, so later changes to the caller's list are not seen here; null becomes an
		// empty list.
		selectedSources = sources != null ? new ArrayList<S>(sources) : Collections.<S> emptyList();
		// PropertyChangeSupport skips the event when old and new are equal, so old [a, b] and new
		// [a, b] fires nothing.
		changeSupport.firePropertyChange(PROPERTY_SELECTED_SOURCES, old, selectedSources);
		// This event is tested on its own: going from [a, b] to [a, c] fires the list event above
		// but not this one, since the first item stays a.
		changeSupport.firePropertyChange("selected-source", old.isEmpty() ? null : old.get(0), getSelectedSource());
	}

	public boolean hasSelectedSources() {
		return !selectedSources.isEmpty();
	}

	/**
	 * The first selected source, or null.
	 */
	public S getSelectedSource() {
		return selectedSources.isEmpty() ? null : selectedSources.get(0);
	}

	public void setSelectedSource(S source) {
		// A null source clears the selection instead of storing a list that holds null.
		setSelectedSources(source != null ? Collections.singletonList(source) : Collections.<S> emptyList());
	}

	public List<T> getSelectedTargets() {
		return selectedTargets;
	}

	public void setSelectedTargets(List<T> targets) {
		List<T> old = selectedTargets;
		selectedTargets = targets != null ? new ArrayList<T>(targets) : Collections.<T> emptyList();
		changeSupport.firePropertyChange(PROPERTY_SELECTED_TARGETS, old, selectedTargets);
		changeSupport.firePropertyChange("selected-target", old.isEmpty() ? null : old.get(0), getSelectedTarget());
	}

	public boolean hasSelectedTargets() {
		return !selectedTargets.isEmpty();
	}

	public T getSelectedTarget() {
		return selectedTargets.isEmpty() ? null : selectedTargets.get(0);
	}

	public void setSelectedTarget(T target) {
		setSelectedTargets(target != null ? Collections.singletonList(target) : Collections.<T> emptyList());
	}
}
