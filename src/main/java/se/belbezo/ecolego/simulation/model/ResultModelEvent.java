package se.belbezo.ecolego.simulation.model;

import java.util.Collection;
import java.util.EventObject;

/**
 * This event is fired when the results of a {@link ResultModel} change.
 */
public class ResultModelEvent extends EventObject{

	/**
	 * Shared event meaning every result changed: type -1 matches none of the TYPE constants, and
	 * the context is null. Its source is a plain Object, so getSource() returns null
	 * on it.
	 */
	public static final ResultModelEvent ALL_CHANGED =
		new ResultModelEvent(new Object(), -1, null);

	public static final int TYPE_RESULTS_ADDED = 0;
	public static final int TYPE_RESULTS_REMOVED = 1;
	public static final int TYPE_RESULTS_MOVED = 2;

	/** The type of event reported. */
	private final int type;

	/** The id(s) of the results affected by the change. */
	private final Collection<String> ids;

	private final ContextReference ctxId;
	private final ContextReference oldCtxId;

	/**
	 * Create an event without result ids.
	 * 
	 * @param source
	 *            The {@link ResultModel} that changed.
	 */
	public ResultModelEvent(final Object source, int type, final ContextReference ctxId) {
		// ids is null for events made this way.
		this(source, type, ctxId, null);
	}

	/**
	 * Create an event for the given results.
	 * 
	 * @param source
	 *            The {@link ResultModel} that changed.
	 * @param ids
	 *            The ids of the results that changed.
	 */
	public ResultModelEvent(final Object source, final int type, final ContextReference ctxId, final Collection<String> ids) {
		// No previous context: getOldContextReference returns null.
		this(source, type, ctxId, null, ids);
	}

	/**
	 * Create an event for the given results, with the previous context.
	 * 
	 * @param source
	 *            The {@link ResultModel} that changed.
	 * @param ids
	 *            The ids of the results that changed.
	 */
	public ResultModelEvent(final Object source, final int type, final ContextReference ctxId, final ContextReference oldCtxId, final Collection<String> ids) {
		super(source);

		this.type = type;
		this.ids = ids;
		this.ctxId = ctxId;
		this.oldCtxId = oldCtxId;
	}

	public int getType() {
		return type;
	}

	/**
	 * Get collection of IDs.
	 * @return The IDs of the affected results.
	 */
	public Collection<String> getIds() {
		return ids;
	}
	
	public ContextReference getContextReference() {
		return ctxId;
	}

	public ContextReference getOldContextReference() {
		return oldCtxId;
	}

	@Override
	public ResultModel getSource() {
		// Returns null when the source is not a ResultModel.
		final Object src = super.getSource();
		return src instanceof ResultModel ? (ResultModel) src : null;
	}
}
