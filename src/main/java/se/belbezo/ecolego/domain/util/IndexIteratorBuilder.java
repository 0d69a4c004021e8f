/*
 * Builds an iterator over index combinations of an entry data object, choosing for each of its
 * index lists whether to iterate it, skip it, or hold it at one index. Builder calls edit a lazily
 * copied, ordered selection of lists plus a map of fixed indices; build() turns each selected list
 * into the indices to walk and hands them to IndexListIterator. The disabled flag is read when
 * fix(list) and the in-use scans run, so set it before those calls.
 */
package se.belbezo.ecolego.domain.util;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.valuecontainer.DefaultValueContainer;
import se.belbezo.facilialib.domain.valuecontainer.IndexListIterator;
import se.belbezo.facilialib.util.CollectionUtil;

/**
 * Builds an iterator over the index combinations of an EntryDataObject.<br>
 * The iterator will start with enabled for all lists by default, can be changed by including and excluding lists.<br>
 * Or one can fix one index on a list.
 */
public class IndexIteratorBuilder {
  private final EntryDataObject<?> edo;
  /**
   * When true, disabled indices are iterated too; otherwise only each list's enabled indices are
   * used.
   */
  private boolean disabled = false;
  private boolean defaults = false;
  /** the single index to use for each fixed list */
  Map<EcolegoIndexList, IIndex> fix;

  /**
   * Copy of the object's index lists, created on first use; exclude and include edit this copy.
   */
  private List<EcolegoIndexList> lists;

  public IndexIteratorBuilder(EntryDataObject<?> edo) {
    this.edo = edo;
  }

  public IndexIteratorBuilder noDisabled() {
    disabled = false;
    return this;
  }

  public IndexIteratorBuilder disabled() {
    disabled = true;
    return this;
  }

  public IndexIteratorBuilder noDefaults() {
    defaults = false;
    return this;
  }

  public IndexIteratorBuilder defaults() {
    defaults = true;
    return this;
  }
  
  public IndexIteratorBuilder noGrids() {
    for (EcolegoIndexList list : edo.getIndexLists()) {
      if (list.isGrid()) {
        exclude(list);
      }
    }
    return this;
  }

  public IndexIteratorBuilder fixGrids() {
    for (EcolegoIndexList list : edo.getIndexLists()) {
      if (list.isGrid()) {
        fix(list);
      }
    }
    return this;
  }

  public IndexIteratorBuilder grids() {
    for (EcolegoIndexList list : edo.getIndexLists()) {
      if (list.isGrid()) {
        include(list);
      }
    }
    return this;
  }

  public IndexIteratorBuilder noScenario() {
    EcolegoIndexList list = DomainUtil.getScenarioIndexList(edo);
    if (list != null) {
      exclude(list);
    }
    return this;
  }

  public IndexIteratorBuilder allScenarios() {
    EcolegoIndexList list = DomainUtil.getScenarioIndexList(edo);
    if (list != null) {
      include(list);
    }
    return this;
  }
  
  public IndexIteratorBuilder scenario(Scenario scenario) {
    return scenario(scenario.toString());
  }

  /**
   * Fixes the scenario list to the index with this name. For a mapped list, the name is looked up
   * in the root list and its mapped element is fixed. A direct match by name in the list itself is
   * fixed afterwards and so overrides the mapped one.
   */
  public IndexIteratorBuilder scenario(String scenario) {
    EcolegoIndexList list = DomainUtil.getScenarioIndexList(edo);
    if (list != null) {
      if (list.isMapped()) {
        IIndex scenarioIndex = list.getRootIndexList().getByName(scenario);
        IIndex mapped = list.getMapping().getElement(scenarioIndex);
        if (mapped != null) {
          fix(mapped);
        }
      }
      IIndex index = list.getByName(scenario);
      if (index != null) {
        fix(index);
      }
    }
    return this;
  }

  public IndexIteratorBuilder exclude(EcolegoIndexList list) {
    List<EcolegoIndexList> lists = getSelectedLists();
    lists.remove(list);
    return this;
  }

  public IndexIteratorBuilder include(EcolegoIndexList list) {
    List<EcolegoIndexList> selectedLists = getSelectedLists();
    // Reinserts the list so the selection keeps the object's list order. relPos counts selected
    // lists met before the target. Example: real [A,B,C], selected [A,C], include B: A matches
    // selected[0] so relPos becomes 1, then B is inserted at 1, giving [A,B,C].
    if (!selectedLists.contains(list)) {
      int relPos = 0;
      EcolegoIndexList[] realLists = edo.getIndexLists();
      for (int i = 0; i < realLists.length; i++) {
        if (realLists[i] == list) {
          selectedLists.add(relPos, list);
          return this;
        }
        if (relPos < selectedLists.size() && selectedLists.get(relPos) == realLists[i]) {
          relPos++;
        }
      }
    }
    return this;
  }

  public List<EcolegoIndexList> getSelectedLists() {
    if (lists == null) {
      lists = new ArrayList<EcolegoIndexList>(edo.getDimension());
      for (EcolegoIndexList list : edo.getIndexLists()) {
        lists.add(list);
      }
    }
    return lists;
  }

  public IndexIteratorBuilder fix(IIndex index) {
    EcolegoIndexList list = (EcolegoIndexList) index.getParent();
    // Fixing also selects the list, so a fixed list that was excluded comes back. Excluding it
    // later drops the fix from build().
    fix = CollectionUtil.lazyPut(fix, list, index);
    include(list);
    return this;
  }
  
  /**
   * Removes only the fixed index; the list stays selected and is iterated again.
   */
  public IndexIteratorBuilder unfix(EcolegoIndexList list) {
    if (fix != null) {
      fix.remove(list);
    }
    return this;
  }

  /**
   * Holds the list at its first index, or its first enabled index unless disabled() was called. An
   * empty list, or one with no enabled indices, is left as it is.
   */
  public IndexIteratorBuilder fix(EcolegoIndexList list) {
    if (disabled) {
      if (list.size() > 0) {
        fix(list.get(0));
      }
    } else {
      List<IIndex> enabled = list.getEnabled();
      if (enabled.size() > 0) {
        fix(enabled.get(0));
      }
    }
    return this;
  }
  
  public IndexIteratorBuilder fixNonUsed() {
    Set<EcolegoIndexList> indexListsToInclude = getIndexListsInUse();
    for (EcolegoIndexList list : edo.getIndexLists()) {
      if(!indexListsToInclude.contains(list)) {
        fix(list);
      }
    }
    return this;
  }
  
  public IndexIteratorBuilder excludeNonUsed() {
    Set<EcolegoIndexList> indexListsToInclude = getIndexListsInUse();
    for (EcolegoIndexList list : edo.getIndexLists()) {
      if(!indexListsToInclude.contains(list)) {
        exclude(list);
      }
    }
    return this;
  }

  private Set<EcolegoIndexList> getIndexListsInUse() {
    // Identity set, so lists are matched by reference.
    Set<EcolegoIndexList> indexListsToInclude = Sets.newIdentityHashSet();
    for (Map.Entry<DefaultValueContainer.IndexKey, ? extends ValueContainerEntry> entry : edo.entrySet()) {
      Object[] indices = entry.getKey().getIndices();
      ValueContainerEntry value = entry.getValue();
      // Skips entries without indices, entries that are empty, and, unless disabled is set,
      // entries with a disabled index.
      if (indices.length > 0 &&  !isEmpty(value) && (disabled || DomainUtil.isEnabled(indices))) {
        for (int i = 0; i < indices.length; i++) {
          IIndex index = (IIndex) indices[i];
          indexListsToInclude.add((EcolegoIndexList) index.getParent());
        }
        // Once every list of the object has been seen, later entries cannot add more.
        if(indexListsToInclude.size() == edo.getDimension()) {
          break;
        }
      }
    }
    return indexListsToInclude;
  }
  
  private static final Object[] EMPTY_INDICES = new Object[0];
  private static final List<Object[]> EMPTY_LIST = Arrays.asList(new Object[][] {EMPTY_INDICES});

  public Iterator<Object[]> build() {
    // A dimensionless object yields exactly one combination, the empty index array.
    if (edo.getDimension() == 0) {
      return EMPTY_LIST.iterator();
    }
    List<EcolegoIndexList> lists = getSelectedLists();
    List<IIndex>[] toIterate = new List[lists.size()];
    for (int i = 0; i < lists.size(); i++) {
      List<IIndex> list = lists.get(i);
      // A fix counts only for lists still selected; a fixed list becomes a one-element list.
      if (fix != null && fix.containsKey(list)) {
        list = Arrays.asList(fix.get(list));
      } else {
        if (!disabled) {
          list = ((EcolegoIndexList) list).getEnabled();
        }
        if (defaults) {
          list = new DefaultsList<IIndex>(list);
        }
      }
      toIterate[i] = list;
    }
    return IndexListIterator.create(edo, toIterate);
  }

  private static List<Equation> dummyContainer = new ArrayList<>();

  /**
   * An entry counts as non-empty if it is linked, if it is a parameter with a value or a pdf, or
   * if it yields any equation.
   */
  private static boolean isEmpty(ValueContainerEntry entry) {
    if (entry.isLinked()) {
      return false;
    }
    if (entry instanceof ParameterEntry) {
      ParameterEntry pEntry = (ParameterEntry) entry;
      return pEntry.getValue() == null && pEntry.getPdf() == null;
    }
    // The shared static list collects the equations and is cleared before returning false. When
    // nothing was found it is already empty.
    DataObjectFinder.getEquations(dummyContainer, entry);
    if (dummyContainer.size() > 0) {
      dummyContainer.clear();
      return false;
    }
    return true;
  }
}
