/*
 * Tracks the references that equation tokens make between entry data objects: what each object
 * refers to and is referred by, which indices and functions are used, which equations belong to
 * each object, and which objects use each index list. addModel listens only to BlockModel
 * instances, and propertyChange then dispatches events by their source to paired handleAdded and
 * handleRemoved overloads. The source can be an equation whose tokens changed, a value container
 * entry gaining or losing an equation, an entry data object whose index lists or elements changed,
 * or a model whose elements changed. Links to objects, indices and functions are counted through
 * CacheUtil counter calls once per token, so every add must be matched by a remove of the same
 * tokens. All maps are identity maps keyed by reference.
 */
package se.belbezo.ecolego.domain.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.UnidentifiedIndex;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.facilialib.util.ReferenceCounter;

class ByReferenceCache implements PropertyChangeListener {

    /**
     * Registration alone creates no entries; the maps fill only from events received afterwards.
     */
    public void addModel(DataObjectModel<?> model) {
        if (model instanceof BlockModel) {
            model.addPropertyChangeListener(this);
        }
    }

    public ByReferenceCache() {
        // The maps are built in locals and then assigned to the final fields.
        final Map<EntryDataObject<?>, Map<EntryDataObject<?>, ReferenceCounter>> referencesToMap = new IdentityHashMap<EntryDataObject<?>, Map<EntryDataObject<?>, ReferenceCounter>>();
        final Map<IIndex, Map<EntryDataObject<?>, ReferenceCounter>> referencesToIndexMap = new IdentityHashMap<IIndex, Map<EntryDataObject<?>, ReferenceCounter>>();
        this.referencesToMap = referencesToMap;
        this.referencesToIndexMap = referencesToIndexMap;
        functionReferencesFromMap = new IdentityHashMap<IFunction, Map<EntryDataObject<?>, ReferenceCounter>>();
        referencesFromMap = new IdentityHashMap<EntryDataObject<?>, Map<EntryDataObject<?>, ReferenceCounter>>();
        equationsForObjectMap = new IdentityHashMap<EntryDataObject<?>, List<Equation>>();
    }

    /**
     * Only the two list-valued maps are passed to CacheUtil.trim.
     */
    public void trim() {
        CacheUtil.trim(equationsForObjectMap);
        CacheUtil.trim(byIndexListMap);
    }

    /**
     * Records every equation of the object found by DataObjectFinder, then the object's index
     * lists; handleRemoved(EntryDataObject) undoes the same steps.
     */
    private void handleAdded(EntryDataObject<?> owner) {

        for (Equation e : DataObjectFinder.getEquations(owner)) {
            handleAdded(owner, e);
        }

        handleAdded(owner, owner.getIndexLists());
    }

    private void handleAdded(EntryDataObject<?> owner, ValueContainerEntry entry) {
        for (Equation e : DataObjectFinder.getEquations(entry)) {
            handleAdded(owner, e);
        }
    }

    private void handleAdded(EntryDataObject<?> owner, Equation equation) {
        // The equation is filed under its owner before its tokens are counted.
        CacheUtil.addToListCache(owner, equation, equationsForObjectMap);
        handleAdded(owner, equation.getTokens());
    }

    @SuppressWarnings("unchecked")
    private void handleAdded(EntryDataObject<?> user, List<Object> tokens) {
        if (tokens != null) {
            for (Object token : tokens) {

                // Inventory references link the user to the referenced object and to its indices,
                // function tokens record a function use, and every other token kind is ignored.
                if (token instanceof InventoryReference) {

                    InventoryReference ir = (InventoryReference) token;
                    // Only inventories that are entry data objects create object-to-object links;
                    // the indices are still counted either way.
                    if (ir.getInventory() instanceof EntryDataObject) {
                        EntryDataObject<?> ref = (EntryDataObject<?>) ((InventoryReference) token).getInventory();
                        handleAdded(user, ref);
                    }
                    for (Object index : ir.getIndices()) {
                        if (index instanceof IIndex) {

                            // Unidentified indices, and indices whose string form is _source_ or
                            // _target_, are not counted; removal applies the same test so the
                            // counts stay balanced.
                            boolean shouldIgnore = index instanceof UnidentifiedIndex ||
                                    "_source_".equals(index.toString()) ||
                                    "_target_".equals(index.toString());

                            if (!shouldIgnore) {
                                CacheUtil.addToCounterCache((IIndex) index, user, referencesToIndexMap);
                            }
                        }
                    }
                } else if (token instanceof IFunction) {
                    IFunction function = (IFunction) token;
                    CacheUtil.addToCounterCache(function, user, functionReferencesFromMap);
                }
            }
        }
    }

    /**
     * Both directions are written: referencesToMap under the user counts the used object, and
     * referencesFromMap under the used object counts the user. An equation of A that mentions B
     * twice makes two calls.
     */
    private void handleAdded(EntryDataObject<?> user, EntryDataObject<?> used) {
        CacheUtil.addToCounterCache(user, used, referencesToMap);
        CacheUtil.addToCounterCache(used, user, referencesFromMap);
    }

    private void handleRemoved(EntryDataObject<?> owner) {
        for (Equation e : DataObjectFinder.getEquations(owner)) {
            handleRemoved(owner, e);
        }

        handleRemoved(owner, owner.getIndexLists());
    }

    private void handleRemoved(EntryDataObject<?> owner, ValueContainerEntry entry) {
        for (Equation e : DataObjectFinder.getEquations(entry)) {
            handleRemoved(owner, e);
        }
    }

    /**
     * Runs in the reverse order of adding: tokens are uncounted first, then the equation leaves
     * the owner's list.
     */
    private void handleRemoved(EntryDataObject<?> user, Equation equation) {
        handleRemoved(user, equation.getTokens());
        CacheUtil.removeFromListCache(user, equation, equationsForObjectMap);
    }

    /**
     * Removes the given <code>user</code> from the <code>reference</code>
     * objects reference counting, using the given <code>tokens</code>.
     * 
     * @param user The Entry Data Object whose tokens are removed
     * @param tokens The tokens to remove
     */
    @SuppressWarnings("unchecked")
    private void handleRemoved(EntryDataObject<?> user, List<Object> tokens) {
        // A null token list is skipped, as on the add side.
        if (tokens != null) {

            for (Object token : tokens) {

                if (token instanceof InventoryReference) {

                    InventoryReference ref = (InventoryReference) token;
                    if (ref.getInventory() instanceof EntryDataObject) {
                        EntryDataObject<?> used = (EntryDataObject<?>) ((InventoryReference) token).getInventory();
                        handleRemoved(user, used);
                    }
                    for (Object index : ref.getIndices()) {
                        if (index instanceof IIndex) {
                            boolean shouldIgnore = index instanceof UnidentifiedIndex ||
                                    "_source_".equals(index.toString()) ||
                                    "_target_".equals(index.toString());

                            if (!shouldIgnore) {
                                CacheUtil.removeFromCounterCache((IIndex) index, user, referencesToIndexMap);
                            }
                        }
                    }
                } else if (token instanceof IFunction) {
                    IFunction function = (IFunction) token;
                    CacheUtil.removeFromCounterCache(function, user, functionReferencesFromMap);
                }
            }
        }
    }

    private void handleRemoved(EntryDataObject<?> user, EntryDataObject<?> used) {
        CacheUtil.removeFromCounterCache(user, used, referencesToMap);
        CacheUtil.removeFromCounterCache(used, user, referencesFromMap);
    }

    /**
     * The lookup is in referencesToMap, so the result is the set of objects that the argument
     * itself refers to.
     */
    public Set<EntryDataObject<?>> getObjectsReferredBy(EntryDataObject<?> used) {
        Map<EntryDataObject<?>, ReferenceCounter> map = referencesToMap.get(used);
        // Unknown objects yield an empty set rather than null; otherwise the inner map's key set
        // view is returned, so later cache updates show through it.
        return map != null ? map.keySet() : Collections.<EntryDataObject<?>> emptySet();
    }

    public Set<EntryDataObject<?>> getReferencesTo(IFunction used) {
        Map<EntryDataObject<?>, ReferenceCounter> map = functionReferencesFromMap.get(used);
        return map != null ? map.keySet() : Collections.<EntryDataObject<?>> emptySet();
    }

    /**
     * Uses referencesFromMap, giving the objects whose equations refer to the argument.
     */
    public Set<EntryDataObject<?>> getObjectsReferringTo(EntryDataObject<?> user) {
        Map<EntryDataObject<?>, ReferenceCounter> map = referencesFromMap.get(user);
        return map != null ? map.keySet() : Collections.<EntryDataObject<?>> emptySet();
    }

    public Set<EntryDataObject<?>> getObjectsReferringTo(IIndex used) {
        Map<EntryDataObject<?>, ReferenceCounter> map = referencesToIndexMap.get(used);
        return map != null ? map.keySet() : Collections.<EntryDataObject<?>> emptySet();
    }

    public List<Equation> getEquationsForObject(EntryDataObject<?> edo) {
        List<Equation> list = equationsForObjectMap.get(edo);
        return list != null ? list : Collections.<Equation> emptyList();
    }

    /**
     * Scans the equations of each object that refers to edo and keeps those whose tokens contain
     * edo. If A has equations e1 and e2 and only e2 mentions B, the result for B is {e2}. The
     * identity map serves as a set, so each equation appears once.
     */
    public Set<Equation> getEquationsReferringTo(EntryDataObject<?> edo) {
        Map<Equation, Object> equations = new IdentityHashMap<Equation, Object>();
        for (EntryDataObject<?> ref : getObjectsReferringTo(edo)) {
            for (Equation e : getEquationsForObject(ref)) {
                if (e.containsToken(edo)) {
                    equations.put(e, null);
                }
            }
        }
        return equations.keySet();
    }

    /**
     * @return all functions used in equations
     */
    public Set<IFunction> getUsedFunctions() {
        // Keys are the functions that still have a counter map in functionReferencesFromMap.
        return functionReferencesFromMap.keySet();
    }

    @SuppressWarnings("unchecked")
    public List<EntryDataObject<?>> getByIndexList(EcolegoIndexList list) {

        return CacheUtil.guaranteeNotNull(byIndexListMap.get(list));
    }

    @SuppressWarnings("unchecked")
    public final void propertyChange(PropertyChangeEvent o) {

        String name = o.getPropertyName();

        // A token change on an equation is applied as a swap: the old token list is uncounted and
        // then the new one is counted, both under the equation's parent's parent, which is taken
        // to be the owning object.
        if ((o.getSource() instanceof Equation) && "tokens".equals(o.getPropertyName())) {

            EntryDataObject<?> owner = (EntryDataObject<?>) ((Equation) o.getSource()).getParent().getParent();

            if (o.getOldValue() != null) {
                handleRemoved(owner, (List<Object>) o.getOldValue());
            }

            if (o.getNewValue() != null) {
                handleAdded(owner, (List<Object>) o.getNewValue());
            }

        } else if ((o.getSource() instanceof ValueContainerEntry)) {

            // Any event from a value container entry whose old or new value is an Equation adds or
            // removes that equation for the entry's parent; other values are ignored.
            EntryDataObject<?> owner = ((ValueContainerEntry) o.getSource()).getParent();

            if (o.getOldValue() != null && o.getOldValue() instanceof Equation) {
                handleRemoved(owner, (Equation) o.getOldValue());
            }

            if (o.getNewValue() != null && o.getNewValue() instanceof Equation) {
                handleAdded(owner, (Equation) o.getNewValue());
            }
        } else if ((o.getSource() instanceof EntryDataObject)) {

            EntryDataObject<?> owner = (EntryDataObject<?>) o.getSource();

            // The old index-list array is removed before the new one is added; the helpers skip
            // arrays that are null or empty.
            if ("index-lists".equals(name)) {

                handleRemoved((EntryDataObject<?>) o.getSource(), (EcolegoIndexList[]) o.getOldValue());

                handleAdded((EntryDataObject<?>) o.getSource(), (EcolegoIndexList[]) o.getNewValue());

            } else if ("elements".equals(name)) {

                // Element events from an entry data object are assumed to carry value container
                // entries; any other value type would fail the cast.
                if (o.getOldValue() != null) {
                    handleRemoved(owner, (ValueContainerEntry) o.getOldValue());
                }

                if (o.getNewValue() != null) {
                    handleAdded(owner, (ValueContainerEntry) o.getNewValue());
                }
            }

        } else if ((o.getSource() instanceof DataObjectModel) &&
                "elements".equals(o.getPropertyName())) {

            // Model element events act only when the old or new value is an entry data object.
            if (o.getOldValue() != null && o.getOldValue() instanceof EntryDataObject<?>) {
                handleRemoved((EntryDataObject<?>) o.getOldValue());
            }

            if (o.getNewValue() != null && o.getNewValue() instanceof EntryDataObject<?>) {
                handleAdded((EntryDataObject<?>) o.getNewValue());
            }
        }
    }

    /**
     * The source is appended under each list in the array, so [L1, L2] makes it reachable from
     * getByIndexList for either list.
     */
    private void handleAdded(EntryDataObject<?> source, EcolegoIndexList[] newValue) {

        if (newValue != null && newValue.length > 0) {
            for (EcolegoIndexList list : newValue) {
                CacheUtil.addToListCache(list, source, byIndexListMap);
            }
        }
    }

    private void handleRemoved(EntryDataObject<?> source, EcolegoIndexList[] oldValue) {
        if (oldValue != null && oldValue.length > 0) {
            for (EcolegoIndexList list : oldValue) {
                CacheUtil.removeFromListCache(list, source, byIndexListMap);
            }
        }
    }

    /**
     * the map where referring (key) objects map into the objects they
     * reference.
     */
    final Map<EntryDataObject<?>, Map<EntryDataObject<?>, ReferenceCounter>> referencesToMap;

    /**
     * the map where referenced indices (key) objects maps into objects
     * referring to them.
     */
    final Map<IIndex, Map<EntryDataObject<?>, ReferenceCounter>> referencesToIndexMap;

    /**
     * the map where referenced function (key) objects maps into objects
     * referring to them.
     */
    final Map<IFunction, Map<EntryDataObject<?>, ReferenceCounter>> functionReferencesFromMap;

    /**
     * the map where referenced (key) objects map into objects referring to
     * them.
     */
    final Map<EntryDataObject<?>, Map<EntryDataObject<?>, ReferenceCounter>> referencesFromMap;

    /**
     * Map with Index list as keys and a list of EntryDataObjects using them.
     */
    final Map<EcolegoIndexList, List<EntryDataObject<?>>> byIndexListMap = new IdentityHashMap<EcolegoIndexList, List<EntryDataObject<?>>>();

    /**
     * the map where equations are retrieved by using their owning entry data
     * objects as keys
     */
    final Map<EntryDataObject<?>, List<Equation>> equationsForObjectMap;

}
