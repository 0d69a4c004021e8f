package se.belbezo.ecolego.presentation.model;

/**
 * Decides whether a value should be added automatically.
 */
public interface IAutoAddFilter {
    /**
     * Returns true if the given value should be added automatically.
     */
    public boolean shouldAutoAdd(Object value);
}
