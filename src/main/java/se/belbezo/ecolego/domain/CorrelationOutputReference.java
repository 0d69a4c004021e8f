package se.belbezo.ecolego.domain;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.simulation.model.ContextReference;

/**
 * An output reference for correlation of multiple output objects.
 */
public class CorrelationOutputReference extends OutputReference {

    /**
     * Sub references in insertion order.
     */
    private final List<OutputReference> refs = new ArrayList<OutputReference>();

    /**
     * Create a CorrelationOutputReference from a set of output references. The name of the reference will be
     * composed from the names of the
     * references that belongs to this reference.
     * 
     * @param subReferences
     *            Output references that belongs to this correlation reference.
     */
    public CorrelationOutputReference(ContextReference contextId, OutputReference... subReferences) {
        // Name is the sub references' toString values joined by commas without spaces, e.g. "a,b";
        // no references gives an empty name.
        this(contextId, createName(subReferences));
        for (OutputReference r : subReferences) {
            add(r);
        }
    }

    /**
     * Create a CorrelationOutputReference from a set of output references
     * 
     * @param name
     *            The name of the correlation reference
     * @param subReferences
     *            Output references that belongs to this correlation reference.
     */
    public CorrelationOutputReference(ContextReference contextId, String name, OutputReference... subReferences) {
        this(contextId, name);
        for (OutputReference r : subReferences) {
            add(r);
        }
    }

    /**
     * Create a CorrelationOutputReference from a set of output references
     * 
     * @param subReferences
     *            Output references that belongs to this correlation reference.
     */
    public CorrelationOutputReference(ContextReference contextId, ArrayList<OutputReference> subReferences) {
        this(contextId, subReferences.toArray(new OutputReference[] {}));
    }

    public CorrelationOutputReference(ContextReference contextId, String name) {
        super(contextId, name, name, "correlation", new String[0]);

    }

    private static String createName(OutputReference... subReferences) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < subReferences.length; k++) {
            OutputReference ref = subReferences[k];
            b.append(ref);
            if (k < subReferences.length - 1) b.append(",");
        }
        return b.toString();
    }

    @Override
    public String toString() {
        // With more than one reference the name is wrapped in braces, e.g. "{a,b}".
        if (getReferences().size() > 1) {
            return "{" + getName() + "}";
        } else {
            return super.toString();
        }
    }

    /**
     * 
     * @return int
     */
    @Override
    public int hashCode() {
        // Sum of the sub hashes times their count, so order does not matter. For example, hashes 3
        // and 5 give (3+5)*2 = 16; no references give 0.
        int hash = 0;
        for (OutputReference out : refs) {
            hash += out.hashCode();
        }
        return (hash * refs.size());
    }

    /**
     * Add an output reference to this correlation reference
     * 
     * @param ref
     */
    public void add(OutputReference ref) {
        refs.add(ref);
        updateName();
    }

    private void updateName() {

    }

    /**
     * 
     * @return The referenced output objects.
     */
    public List<OutputReference> getReferences() {
        // Returns the backing list itself, so changes through it bypass add.
        return refs;
    }

    /**
     * 
     * @param rhs
     * @return boolean
     */
    @Override
    public boolean equals(Object rhs) {
        // Equality follows compareTo, so a one-element correlation can equal a plain output
        // reference.
        return (compareTo(rhs) == 0);
    }

    /**
     * 
     * @param rhs
     * @return int
     */
    @Override
    public int compareTo(Object rhs) {
        if (rhs instanceof CorrelationOutputReference) {
            // compares length first, then alphabetically
            CorrelationOutputReference cor = (CorrelationOutputReference)rhs;
            // Fewer references sort first. Equal counts fall back to comparing toString values.
            int diflen = cor.getReferences().size() - getReferences().size();
            if (diflen == 0) {
                return toString().compareTo(rhs.toString());
            }
            return diflen < 0 ? 1 : -1;
        } else if (getReferences().size() == 1) {
            // A single-reference correlation compares as its only sub reference.
            return getReferences().get(0).compareTo(rhs);
        }
        return -1;
    }

}
