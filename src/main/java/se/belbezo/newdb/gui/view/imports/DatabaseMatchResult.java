package se.belbezo.newdb.gui.view.imports;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.jgoodies.validation.ValidationResult;

/**
 * Pairs of sources and the targets they are matched to, with the problems of each pair. Sources
 * keep the order in which they were added.
 */
public class DatabaseMatchResult<S, T> {

	/**
	 * One matched pair; the errors may be null.
	 */
	public static class MatchItem<S, T> {

		public final S source;

		public final T target;

		public final ValidationResult errors;

		public MatchItem(S source, T target, ValidationResult errors) {
			this.source = source;
			this.target = target;
			this.errors = errors;
		}
	}

	private final Set<S> sources = new LinkedHashSet<S>();

	private final Map<S, T> targets = new HashMap<S, T>();

	private final Map<T, S> sourcesByTarget = new IdentityHashMap<T, S>();

	private final Map<S, ValidationResult> errors = new HashMap<S, ValidationResult>();

	public void clear() {
		sources.clear();
		targets.clear();
		sourcesByTarget.clear();
		errors.clear();
	}

	/**
	 * Adds or replaces the match of the item's source.
	 */
	public void add(MatchItem<S, T> item) {
		if (!sources.contains(item.source))
			sources.add(item.source);
		putTarget(item.source, item.target);
		if (item.errors != null && item.errors.hasMessages())
			errors.put(item.source, item.errors);
		else
			errors.remove(item.source);
	}

	public Set<S> getSources() {
		return sources;
	}

	public T getTarget(S source) {
		return targets.get(source);
	}

	public void setTarget(S source, T target) {
		putTarget(source, target);
		if (target == null) {
			sources.remove(source);
			errors.remove(source);
		}
	}

	private void putTarget(S source, T target) {
		T old = targets.remove(source);
		if (old != null)
			sourcesByTarget.remove(old);
		if (target != null) {
			targets.put(source, target);
			sourcesByTarget.put(target, source);
		}
	}

	public S getSource(T target) {
		return sourcesByTarget.get(target);
	}

	/**
	 * Drops the source matched to the target, if any.
	 */
	public void setSource(T target, S source) {
		S old = sourcesByTarget.remove(target);
		if (old != null) {
			targets.remove(old);
			sources.remove(old);
			errors.remove(old);
		}
		if (source != null) {
			if (!sources.contains(source))
				sources.add(source);
			putTarget(source, target);
		}
	}

	public ValidationResult getErrors(S source) {
		ValidationResult result = errors.get(source);
		return result != null ? result : ValidationResult.EMPTY;
	}

	public boolean hasErrors() {
		for (ValidationResult result : errors.values()) {
			if (result.hasErrors())
				return true;
		}
		return false;
	}
}
