/*
 * Holds an ordered list of indices and forwards identity, naming, properties, comments, tags,
 * validation and listener bookkeeping to a DataObjectDelegate. A list is either a root list, a
 * subset tied to a super set through a SubSetManager, or a list mapped onto a nuclide list through
 * a Mapping. createSubSet and createMapping each drop the other relation before setting their own.
 * getType and getRootIndexList resolve their answers by following those links. update copies
 * another list into this one by GUID in a fixed order: it removes, updates, adds and reorders
 * indices, then rebuilds the mapping against this list's own indices.
 */
package se.belbezo.ecolego.domain;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.facilialib.domain.common.DataObjectDelegate;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.validation.ValidatableDelegate;
import se.belbezo.facilialib.domain.valuecontainer.IIndexList;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.math.common.PropertyInfo;

public class EcolegoIndexList extends  DataObjectModel<IIndex> implements IIndexList<IIndex> {

	public static final String PROPERTY_MAPPING = "mapping";
	public static final String PROPERTY_TYPE = "predefined-type";
	
	/**
	 * Categories a list can be tagged with through the TYPE property; toString returns the label
	 * text given to each constant.
	 */
	public static enum PredefinedType
	{
		COMPARTMENTS(Labels.COMPARTMENTS),
		MATERIALS(Labels.MATERIALS),
		RADIONUCLIDES(Labels.RADIONUCLIDES),
		SCENARIOS(Labels.SCENARIOS),
		TRANSFERS(Labels.TRANSFERS),
		ELEMENTS(Labels.ELEMENTS);
		
		String name;
		
		PredefinedType(String name)
		{
			this.name = name;
		}
		
		@Override
		public String toString()
		{
			return name;
		}
	};
	
	@Override
	public void addComment(IComment comment) {
		dataObjectDelegate.addComment(comment);
	}
	@Override
	public void updateComment(IComment old, IComment newComment) {
		dataObjectDelegate.updateComment(old, newComment);
	}
	@Override
	public void removeComment(IComment comment) {
		dataObjectDelegate.removeComment(comment);
	}
	@Override
	public List<IComment> getComments() {
		return dataObjectDelegate.getComments();
	}

	public Map<String, Object> getProperties() {
		return dataObjectDelegate.getProperties();
	}

	public void setProperties(Map<String, Object> properties) {
		dataObjectDelegate.setProperties(properties);
	}
	
	@Override
	public <T> T getProperty(PropertyInfo<T> info) {
		return dataObjectDelegate.getProperty(info);
	}

	/**
	 * Property descriptor under the key "predefined-type"; getType reads it and falls back to the
	 * linked list when it is unset.
	 */
	public static final PropertyInfo<PredefinedType> TYPE = new PropertyInfo<PredefinedType>(PROPERTY_TYPE, Labels.TYPE, PredefinedType.class, "" );
 	
 	/**
 	 * Non-null exactly when isMapped is true; a non-null value also makes isRootIndexList false.
 	 */
 	Mapping mapping;
	/**
	 * Non-null exactly when isSubSet is true; removeSubSet destroys the manager before clearing
	 * this field.
	 */
	SubSetManager subSetHandler;
	DataObjectDelegate dataObjectDelegate;
	
	ValidatableDelegate delegate;

	/**
	 * Set by the constructors and copied from the source list in update.
	 */
	boolean autoManaged;
	
//	********** CONSTRUCTORS **********

	public EcolegoIndexList( EcolegoIndexList l) {
		super();
		dataObjectDelegate = new DataObjectDelegate(this);
		// Copies the delegate state, the flags, the indices (new ones cloned), the order and the
		// mapping from l. A veto is logged and printed rather than thrown, so construction still
		// completes.
		try {
			this.update(l);
		} catch (PropertyVetoException e) {
			Resources.log("Failed to update index list",e);
			e.printStackTrace();
		}
	}
	public EcolegoIndexList( String name) {
		this(name, false);
	}
	
	public EcolegoIndexList( String name, boolean autoManaged) {
		// The (IIndex[]) cast passes a null array rather than an array holding one null, and the
		// null check in the main constructor skips it.
		this(null, name, autoManaged,(IIndex[]) null);
	}
	
	public EcolegoIndexList( GUID guid, String name, IIndex... indices) {
		this(guid, name,false, indices);
	}	
	
	public EcolegoIndexList( GUID guid, String name, boolean autoManaged, IIndex... indices) {
		super();
		this.dataObjectDelegate = new DataObjectDelegate(guid, name, this);
		this.autoManaged = autoManaged;
		
		// Each index is appended in argument order through add, so the list order matches the
		// varargs order.
		if(indices != null )
			for(IIndex n : indices) {
				this.add(n);
			}		
	}	
	
	/**
	 * @return false: index lists of this version are never grids
	 */
	public boolean isGrid() {
		return false;
	}

	public boolean isAutoManaged() {
		return autoManaged;
	}
		
	/**
	 * Looks the index up by name, not by GUID, despite the method name.
	 */
	@Override
	public IIndex getById(String name) {
		return super.getByName(name);	
	}
	
//	********** SUB SET MANAGEMENT **********

	public void createSubSet(EcolegoIndexList superSet){
		this.createSubSet(superSet, true);
	}
	
	/**
	 * Drops any mapping and any earlier subset first. With createIndices, each super-set index is
	 * cloned through DataObjectFactory so this list holds its own copies. With false, the current
	 * contents are kept as they are and only the link is made.
	 */
	public void createSubSet(EcolegoIndexList superSet, boolean createIndices) 
	{
		removeMapping();
		removeSubSet();
		this.subSetHandler =  new SubSetManager(superSet,this);
		if(createIndices) {
			for( IIndex superIndex : superSet) {
				this.add(DataObjectFactory.clone(superIndex));
			}
		}
	}

	public boolean isSubSet() {
		return subSetHandler != null;
	}

	public void removeSubSet() {
		// Does nothing when this list is not a subset.
		if(subSetHandler != null ) {
			subSetHandler.destroy();
			subSetHandler = null;
		}
	}
	
//	********** MAPPING MANAGEMENT **********

	public Mapping createMapping(EcolegoIndexList nuclides) {
		// old is captured before removeMapping, so listeners receive two events: (old, null) from
		// removeMapping, then (old, new mapping) from this method.
		Mapping old = mapping;
		removeMapping();
		removeSubSet();
		mapping = new Mapping(nuclides,this);
		invalidate();
		firePropertyChange(PROPERTY_MAPPING, old, mapping);
		return mapping;
	}

	public void removeMapping() {
		Mapping old = mapping;
		if(mapping != null) 
			mapping.destroy();
		mapping = null;
		invalidate();	
		firePropertyChange(PROPERTY_MAPPING, old, mapping);		
	}

	public void putMapping(IIndex nuclide, IIndex element) {
		// When a mapping already exists, the event's old value pairs the nuclide with whatever
		// element getElement returned before; otherwise the old value is null.
		Pair<IIndex> old = null;
		if(mapping != null) 
			old = new Pair<IIndex>(nuclide,mapping.getElement(nuclide));
		
		// Without a mapping, one is created from the nuclide's parent, which must be an
		// EcolegoIndexList or the cast throws ClassCastException.
		if(mapping == null)
			this.createMapping((EcolegoIndexList) nuclide.getParent());
		
		mapping.putMapping(nuclide, element);
		Pair<IIndex> newMapping = new Pair<IIndex>(nuclide,element);
		firePropertyChange(PROPERTY_MAPPING, old, newMapping);		
	}
	

	public void updateMapping(Mapping mapping) {
		// Builds a fresh Mapping over the same nuclide list but resolves each element by GUID
		// among this list's indices, so the mapping points at this list's objects rather than the
		// source's. Nuclides with no element are skipped, and a GUID missing here yields whatever
		// getByGUID returns.
		Mapping old = this.mapping;
		if(mapping != null) {
			this.mapping = new Mapping(mapping.getNuclideIndexList(), this);
			for(IIndex nuclide : mapping.getNuclideIndexList()) {
				IIndex hisElement = mapping.getElement(nuclide);
				if( hisElement != null) {
					IIndex myElement = this.getByGUID(hisElement.getGUID());
					this.mapping.putMapping(nuclide, myElement);
				}
			}
		}
		else
			this.mapping = null;
		
		invalidate();		
		firePropertyChange(PROPERTY_MAPPING, old, this.mapping);
	}
	
	public Mapping getMapping() {
		return this.mapping;
	}

	public boolean isMapped() {
		return this.mapping != null;
	}
	
	
//	********** HELPER METHODS **********
	
	public boolean isRootIndexList() {
		return !isMapped() && !isSubSet();
	}

	/**
	 * A mapped list recurses into its nuclide list, but a subset returns its super set without
	 * recursing. Example: C is mapped to A, and A is a subset of B, so C's root is A's root, which
	 * is B.
	 */
	public EcolegoIndexList getRootIndexList() {
		if(isMapped()) {
			EcolegoIndexList mapped = mapping.getNuclideIndexList();
			return mapped.getRootIndexList();
		}
		if(isSubSet()) {
			return subSetHandler.getSuperSet();
		}
		return this;
	}
	
	// get the type of the index list
	public PredefinedType getType() {
		// An explicit property wins. Otherwise a subset inherits from its super set (checked
		// first) and a mapped list inherits from its nuclide list. A root list without the
		// property returns null.
		PredefinedType type = getProperty(TYPE);
		if(type == null)
		{
			if(isSubSet()) {
				type = subSetHandler.getSuperSet().getType();
			}		
			else if(isMapped()) {
				type = mapping.getNuclideIndexList().getType();
			}		
		}
		return type;
	}
	
	// set the type of the index list
	public void setType(PredefinedType type) {
		// Stored through the string-key setProperty, which forwards to the delegate.
		setProperty(TYPE.getKey(),type);
	}

	public String toString() { return dataObjectDelegate.toString(); }

	public int compareTo(Object arg0) { return dataObjectDelegate.compareTo(arg0); }

	/**
	 * Each listener is registered both on the base model and on the delegate, so it hears list
	 * events and delegate property events. The remove and vetoable variants mirror this pairing.
	 */
	public void addPropertyChangeListener(PropertyChangeListener p) {
		super.addPropertyChangeListener(p);
		dataObjectDelegate.addPropertyChangeListener(p);
	}

	public se.belbezo.facilialib.domain.common.ISymbol getSymbol() { return dataObjectDelegate.getSymbol(); }

	public void setSymbol(se.belbezo.facilialib.domain.common.ISymbol symbol) {
		dataObjectDelegate.setSymbol(symbol);
	}

	public String getAuthor() { return dataObjectDelegate.getAuthor(); }

	public String getDescription() { return dataObjectDelegate.getDescription(); }

	public String getFullName() { return dataObjectDelegate.getFullName(); }

	public String getId() { return dataObjectDelegate.getId(); }

	/**
	 * The cast assumes the parent is an EcolegoIndexListModel.
	 */
	public EcolegoIndexListModel getParent() {
		return (EcolegoIndexListModel) super.getParent();
	}

	public String getName() { return dataObjectDelegate.getName(); }

	public se.belbezo.facilialib.domain.common.ISubSystem getSubSystem() { return dataObjectDelegate.getSubSystem(); }

	public se.belbezo.facilialib.domain.common.ISubSystem getNamespace() { return dataObjectDelegate.getNamespace(); }

	public IUnit getUnit() { return dataObjectDelegate.getUnit(); }

	public String getURL() { return dataObjectDelegate.getURL(); }

	public void removePropertyChangeListener(PropertyChangeListener p) {
		super.removePropertyChangeListener(p);
		dataObjectDelegate.removePropertyChangeListener(p);
	}

	public void setAuthor(String author) {
		dataObjectDelegate.setAuthor(author);
	}

	public void setDescription(String comment) {
		dataObjectDelegate.setDescription(comment);
	}

	public void setFullName(String fullName) {
		dataObjectDelegate.setFullName(fullName);
	}

	public void setParent(IModelNode parent) {
		super.setParent(parent);
		dataObjectDelegate.setParent(parent);
	}

	public void setName(String name) throws PropertyVetoException {
		dataObjectDelegate.setName(name);
	}

	public void setSubSystem(se.belbezo.facilialib.domain.common.ISubSystem subSystem) throws PropertyVetoException {
		dataObjectDelegate.setSubSystem(subSystem);
	}

	public void setUnit(IUnit unit) {
		dataObjectDelegate.setUnit(unit);
	}

	public GUID getGUID() { return dataObjectDelegate.getGUID(); }

	public void setGUID(GUID guid) throws PropertyVetoException {
		dataObjectDelegate.setGUID(guid);
	}

	public void setURL(String url) {
		dataObjectDelegate.setURL(url);
	}

	public se.belbezo.facilialib.domain.common.ICategory getCategory() { return dataObjectDelegate.getCategory(); }

	/**
	 * Always false for index lists.
	 */
	public boolean isReviewed() { return false; }

	public void setComment(String comment) {
		// Comment and description are the same stored value.
		setDescription(comment); 	
	}

	public String getComment() {
		return getDescription(); 
	}

	public void accept(IVisitor v) { dataObjectDelegate.accept(v); }

	public void update(Object o) throws PropertyVetoException {
		// Inputs of any other type are ignored without error.
		if ( o instanceof EcolegoIndexList ) {
			EcolegoIndexList i = (EcolegoIndexList) o;

			updateDelegate(i);	
			this.autoManaged = i.autoManaged;

			List<IIndex> indicesToRemove = null;
			// Removals are collected first and applied after both loops, so this list is not
			// changed while it is being iterated.
			for( IIndex oldIndex : this) {
				if(null == i.getByGUID(oldIndex.getGUID())) {
					if(indicesToRemove == null)
						indicesToRemove = new ArrayList<IIndex>();
					indicesToRemove.add( oldIndex );
				}
			}
			List<IIndex> indicesToUpdate = null;
			List<IIndex> indicesToAdd = null;
			for( IIndex newIndex : i) {
				if(null == this.getByGUID(newIndex.getGUID())) {
					if(indicesToAdd == null)
						indicesToAdd = new ArrayList<IIndex>();
					// Indices new to this list are cloned so this list does not share objects with
					// the source.
					indicesToAdd.add(DataObjectFactory.clone(newIndex) );
				}
				else {
					if(indicesToUpdate == null)
						indicesToUpdate = new ArrayList<IIndex>();
					// Indices that already exist here keep the source object, which is used only
					// as the data to copy in the update pass.
					indicesToUpdate.add( newIndex );
				}
			}

			if(indicesToRemove != null)
				removeAll( indicesToRemove );

			// This runs after the removals, so each remaining index has a GUID that was found in i
			// and therefore has a counterpart in indicesToUpdate.
			if(indicesToUpdate != null)
				for( IIndex index : this) {
					index.update(DomainUtil.getByGUID(index.getGUID(),indicesToUpdate));
				}

			if(indicesToAdd != null) {	
				// Additions are appended at the end, which is why the source order is restored
				// afterwards.
				addAll( indicesToAdd );
			}

			// When the source is a subset, this list is linked to the source's root, which is its
			// super set, and no reordering is done.
			if(i.isSubSet()) {
				subSetHandler = new SubSetManager(i.getRootIndexList(),this);
			} else if( !super.equals(i)) {
				// reorder to match the order of the source list
				List<IIndex> sorted = new ArrayList<IIndex>();
				// Loops over this list's size while reading from i; after the steps above, both
				// lists hold the same GUIDs, so the sizes agree. A null slot in i stays null here.
				for( int x = 0; x < this.size(); x++) {
					IIndex index = i.get(x);		
					sorted.add(index == null ? null : DomainUtil.getByGUID(index
							.getGUID(), this));
				}
				// Writes straight to the backing list rather than through add or remove, then
				// calls clearIndexOf to reset the index-of state.
				list.clear();
				list.addAll(sorted);
				this.clearIndexOf();
			}
			// The mapping is rebuilt last so that its elements resolve by GUID among the indices
			// now present.
			updateMapping(i.getMapping());
		}		
	}
	
	public void updateDelegate( EcolegoIndexList i) throws PropertyVetoException {
		dataObjectDelegate.update(i); 
	}
	
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener p) {
		super.addPropertyChangeListener(propertyName,p);
		dataObjectDelegate.addPropertyChangeListener(propertyName,p);
	}

	public void addVetoableChangeListener(String propertyName, VetoableChangeListener p) {
		super.addVetoableChangeListener(propertyName,p);
		dataObjectDelegate.addVetoableChangeListener(propertyName,p);
	}

	public void addVetoableChangeListener(VetoableChangeListener p) {
		super.addVetoableChangeListener(p);
		dataObjectDelegate.addVetoableChangeListener(p);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener p) {
		super.removePropertyChangeListener( propertyName,p);
		dataObjectDelegate.removePropertyChangeListener( propertyName,p);
	}

	public void removeVetoableChangeListener(String propertyName, VetoableChangeListener p) {
		super.removeVetoableChangeListener( propertyName,p);
		dataObjectDelegate.removeVetoableChangeListener( propertyName,p);
	}

	public void removeVetoableChangeListener(VetoableChangeListener p) {
		super.removeVetoableChangeListener(p);
		dataObjectDelegate.removeVetoableChangeListener(p);
	}

	/**
	 * Equality and hashing come from the delegate, not the list contents; update uses super.equals
	 * when it needs a content comparison.
	 */
	public boolean equals(Object o) { return dataObjectDelegate.equals(o); }

	public int hashCode() { return dataObjectDelegate.hashCode(); }

	public boolean isImplicitlyEnabled() { return dataObjectDelegate.isImplicitlyEnabled(); }

	public boolean isImplicitlyVisible() { return dataObjectDelegate.isImplicitlyVisible(); }

	public boolean isVisible() { return dataObjectDelegate.isVisible(); }

	public void setVisible(boolean visible) {
		dataObjectDelegate.setVisible(visible);
	}

	public void setEnabled(boolean enabled) {
		dataObjectDelegate.setEnabled(enabled);
	}
	
	public boolean isEnabled() { return dataObjectDelegate.isEnabled(); }

	public void setCategory(ICategory category) {
		dataObjectDelegate.setCategory(category);
	}

	public Set<ITag> getTags() { return dataObjectDelegate.getTags(); }

	public void setTags(Set<ITag> tags) {
		dataObjectDelegate.setTags(tags);
	}

	public void addTag(ITag tag) {
		dataObjectDelegate.addTag(tag);
	}

	public void removeTag(ITag tag) {
		dataObjectDelegate.removeTag(tag);
	}
	
	
	public ValidationResult getValidationResult() { return dataObjectDelegate.getValidationResult(); }

	public Severity getValidationState() { return dataObjectDelegate.getValidationState(); }

    public void invalidate() {
    	dataObjectDelegate.invalidate();
    }

	public boolean isValidated() { return dataObjectDelegate.isValidated(); }

	public boolean isEditable() { return dataObjectDelegate.isEditable();	}

	public void setEditable(boolean editable) {
		dataObjectDelegate.setEditable(editable);
	}

	public void setValidationResult(ValidationResult result) {
		dataObjectDelegate.setValidationResult(result);
	}

	public Boolean getBoolean(String key) { return dataObjectDelegate.getBoolean(key); }

	public Double getDouble(String key) { return dataObjectDelegate.getDouble(key); }

	public Integer getInteger(String key) { return dataObjectDelegate.getInteger(key); }

	public Object getProperty(String key) {	return dataObjectDelegate.getProperty(key); }

	public Set<String> getPropertyKeys() { return dataObjectDelegate.getPropertyKeys(); }

	public String getString(String key) { return dataObjectDelegate.getString(key); }

	public void setProperty(String key, Object value) {
		dataObjectDelegate.setProperty(key, value);
	}

	public void addUserDefinedPropertyKey(String s)	throws IllegalArgumentException {
		dataObjectDelegate.addUserDefinedPropertyKey(s);
	}

	public Set<String> getUserDefinedPropertyKeys() { return dataObjectDelegate.getUserDefinedPropertyKeys(); }

	public boolean isUserDefinedPropertyKey(String key)	{ return dataObjectDelegate.isUserDefinedPropertyKey(key); }
	
	public void removeUserDefinedPropertyKey(String s) {
		dataObjectDelegate.removeUserDefinedPropertyKey(s);
	}
	
	public int convertToEnabled(int i) {
		// Converts a position among the enabled indices into a position in the full list. For
		// example, if getEnabled() returns [a, c] from the list [a, b, c], then i = 1 picks c and
		// returns 2.
		IIndex index = this.getEnabled().get(i);
		return this.indexOf(index);
	}
	
	@Override
	public void setComments(List<IComment> comments) {
		dataObjectDelegate.setComments(comments);
	}
	
	public Collection<PropertyInfo<?>> getPropertyInfos()
	{
		return dataObjectDelegate.getPropertyInfos();
	}
	
	public  PropertyInfo<?> getPropertyInfo(String key)
	{
		return dataObjectDelegate.getPropertyInfo(key);
	}
}
