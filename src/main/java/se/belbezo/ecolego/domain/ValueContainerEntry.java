/*
 * Holds one entry's metadata (author, comment, unit, database GUID, reference, linked flag) as
 * keyed properties in the inherited property map, with its own GUID and EntryLink kept in fields.
 * Every keyed write goes through setProperty, which turns empty strings into null and, only when
 * EventUtil.hasChanged reports a change, stores the value, invalidates the validation delegate and
 * fires a change event. firePropertyChange stamps the modified delegate on each call but notifies
 * listeners only once a listener has been added. Equality is by identity; deepEquals compares
 * content.
 */
package se.belbezo.ecolego.domain;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.beans.PropertyChangeListener;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.IValidateable;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.IModifiable;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.common.ModifiedDelegate;
import se.belbezo.facilialib.domain.common.PropertyObject;
import se.belbezo.facilialib.domain.model.PropertyChangeEventRelayer;
import se.belbezo.facilialib.domain.validation.ValidatableDelegate;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.PropertyInfo;

public class ValueContainerEntry extends PropertyObject implements IModelNode, IValidateable, Cloneable {

	public static final String PROPERTY_ID = "id";
	public static final String PROPERTY_VALUE_COMMENT = "valueComment";
	public static final String PROPERTY_VALUE_UNIT = "valueUnit";
	public static final String PROPERTY_VALUE_AUTHOR = "valueAuthor";
	public static final String PROPERTY_DBGUID = "dbguid";
	public static final String PROPERTY_REFERENCE = "reference";
	public static final String PROPERTY_LINKED = "linked";
	public static final String PROPERTY_LINK = "link";

	/**
	 * Descriptors pair a property key with a label and value type; the getters pass them to
	 * getProperty, which hands the value back already typed, so no cast is needed.
	 */
	public static final PropertyInfo<Object> ID =
		new PropertyInfo<Object>(PROPERTY_ID, EcolegoLabels.ID, Object.class, EcolegoLabels.ID);
	public static final PropertyInfo<String> COMMENT =
		new PropertyInfo<String>(PROPERTY_VALUE_COMMENT, EcolegoLabels.COMMENT, String.class,
			EcolegoLabels.COMMENT);
	public static final PropertyInfo<IUnit> UNIT =
		new PropertyInfo<IUnit>(PROPERTY_VALUE_UNIT, EcolegoLabels.UNIT, IUnit.class, EcolegoLabels.UNIT);
	public static final PropertyInfo<String> AUTHOR =
		new PropertyInfo<String>(PROPERTY_VALUE_AUTHOR, EcolegoLabels.AUTHOR, String.class,
			EcolegoLabels.AUTHOR);
	/**
	 * Reuses the descriptor declared on IDataObject instead of defining a separate key here.
	 */
	public static final PropertyInfo<GUID> GUID_IDENTITY = se.belbezo.facilialib.domain.common.IDataObject.GUID_IDENTITY;
	public static final PropertyInfo<GUID> DB_GUID =
		new PropertyInfo<GUID>(PROPERTY_DBGUID, EcolegoLabels.DB_GUID, GUID.class, EcolegoLabels.DB_GUID);
	public static final PropertyInfo<String> REFERENCE =
		new PropertyInfo<String>(PROPERTY_REFERENCE, EcolegoLabels.REFERENCE, String.class,
			EcolegoLabels.REFERENCE);
	public static final PropertyInfo<Boolean> LINKED =
		new PropertyInfo<Boolean>(PROPERTY_LINKED, EcolegoLabels.LINKED, Boolean.class, EcolegoLabels.LINKED);
	public static final PropertyInfo<EntryLink> LINK =
		new PropertyInfo<EntryLink>(PROPERTY_LINK, EcolegoLabels.LINK, EntryLink.class, EcolegoLabels.LINK);

	/**
	 * Link and guid sit in fields rather than the property map, so isEmpty checks link separately
	 * and ignores guid.
	 */
	private EntryLink link;
	private GUID guid;

	/**
	 * Stored untyped but read back through a cast to EntryDataObject, so any parent passed to
	 * setParent must be an EntryDataObject or getParent throws ClassCastException.
	 */
	private Object parent;

	/**
	 * Support classes for property change handling.
	 */
	private BelbezoPropertyChangeSupport changeSupport;

	/**
	 * Created on first request by lazilyCreatePropertyChangeRelayer and reused afterwards.
	 */
	protected PropertyChangeEventRelayer relayer;

	// Implement the IValidateable interface.
	private final ValidatableDelegate delegate;

	/**
	 * Receives notifyModified from every fired change and holds the modification date.
	 */
	private final IModifiable modifiedDelegate;

	// Constructors ======================================================================================

	public ValueContainerEntry() {
		// A null GUID is allowed here; getGUID creates one on first read.
		this((GUID) null);
	}

	public ValueContainerEntry(GUID guid) {
		this.guid = guid;

		// Initialize the validation support.
		delegate = new ValidatableDelegate(this);
		modifiedDelegate = new ModifiedDelegate(this, true);
	}

	/**
	 * The copy keeps the same guid and the same EntryLink reference; properties are copied only
	 * when the source has a map.
	 */
	public ValueContainerEntry(ValueContainerEntry entry) {
		this(entry.guid);
		this.link = entry.getLink();
		if (entry.getProperties() != null) {
			setProperties(entry.getProperties());
		}
	}

	// IModelNode Interface (inc. Getters/Setters) =======================================================

	@Override
	public EntryDataObject<?> getParent() {
		return (EntryDataObject<?>) parent;
	}

	public void setParent(IModelNode parent) {
		this.parent = parent;
		// Keeps the validation delegate's parent in step with this entry's.
		delegate.setParent(parent);
	}

	@Deprecated
	@Override
	public GUID getGUID() {
		// Creating the GUID lazily goes through setGUID, so the first read can fire a "guid"
		// change event and stamp the modification date.
		if (this.guid == null) {
			setGUID(GUID.create());
		}
		return guid;
	}

	public void setGUID(GUID guid) {
		if (EventUtil.hasChanged(guid, this.guid)) {
			GUID old = this.guid;
			this.guid = guid;
			firePropertyChange("guid", old, guid);
		}
	}

	// Setters and getters for the standard parameter values =============================================

	@Deprecated
	public String getAuthor() {
		return getValueAuthor();
	}

	@Deprecated
	public void setAuthor(String author) {
		setValueAuthor(author);
	}

	public String getValueAuthor() {
		return getProperty(AUTHOR);
	}

	public void setValueAuthor(String author) {
		setProperty(AUTHOR, author);
	}

	@Deprecated
	public Object getId() {
		return getProperty(ID);
	}

	@Deprecated
	public void setId(Object id) {
		setProperty(ID, id);
	}

	/**
	 * Both spellings read and write the same DB_GUID property.
	 */
	public GUID getDBGUID() {
		return getDbguid();
	}

	public GUID getDbguid() {
		return getProperty(DB_GUID);
	}

	public void setDBGUID(GUID dbguid) {
		setDbguid(dbguid);
	}

	public void setDbguid(GUID dbguid) {
		setProperty(DB_GUID, dbguid);
	}

	@Deprecated
	public String getComment() {
		return getValueComment();
	}

	@Deprecated
	public void setComment(String comment) {
		setValueComment(comment);
	}

	public String getValueComment() {
		return getProperty(COMMENT);
	}

	public void setValueComment(String comment) {
		setProperty(COMMENT, comment);
	}

	@Deprecated
	public IUnit getUnit() {
		// Reads UNIT directly, exactly as getValueUnit does.
		return getProperty(UNIT);
	}

	@Deprecated
	public void setUnit(IUnit unit) {
		setValueUnit(unit);
	}

	public IUnit getValueUnit() {
		return getProperty(UNIT);
	}

	public void setValueUnit(IUnit unit) {
		setProperty(UNIT, unit);
	}

	// ===================================================================================================

	public void setLink(EntryLink entryLink) {
		// Link changes bypass setProperty, so no empty-string handling applies; invalidate runs
		// before the event so listeners already see a stale validation state.
		if (EventUtil.hasChanged(entryLink, this.link)) {
			EntryLink old = this.link;
			this.link = entryLink;
			invalidate();
			firePropertyChange(PROPERTY_LINK, old, entryLink);
		}
	}

	public EntryLink getLink() {
		return link;
	}

	public void setLinked(Boolean linked) {
		setProperty(LINKED, linked);
	}

	public Boolean isLinked() {
		// Returns TRUE only when the stored value is Boolean.TRUE; an absent or null property
		// yields FALSE, never null.
		return Boolean.TRUE.equals(getProperty(LINKED));
	}

	@Override
	public void setProperty(String key, Object value) {
		// Strings that StringUtil.isEmpty reports as empty are stored as null, so clearing a text
		// field removes the property instead of keeping an empty string.
		if (value instanceof String && StringUtil.isEmpty(value)) {
			value = null;
		}
		Object old = getProperty(key);
		// When nothing changed there is no store, no invalidation, no event and no new
		// modification date.
		if (EventUtil.hasChanged(old, value)) {
			super.setProperty(key, value);
			invalidate();
			firePropertyChange(key, old, value);
		}
	}

	public String getReference() {
		return getProperty(REFERENCE);
	}

	public void setReference(String reference) {
		setProperty(REFERENCE, reference);
	}

	// ### DataObject Members and helper functions for the event model. #####################################

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// The modification stamp happens even when no listener exists; changeSupport stays null
		// until a listener is added.
		this.modifiedDelegate.notifyModified();
		if (changeSupport != null)
			changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		lazilyCreateBelbezoPropertyChangeSupport();
		changeSupport.addPropertyChangeListener(listener);
	}

	private void lazilyCreateBelbezoPropertyChangeSupport() {
		if (changeSupport == null)
			changeSupport = new BelbezoPropertyChangeSupport(this);
	}

	protected PropertyChangeListener lazilyCreatePropertyChangeRelayer() {
		// The same instance is returned on every call, so a caller can register it somewhere and
		// later remove it by that reference.
		if (relayer == null) {
			// The relayer forwards property changes to this entry's listeners.
			lazilyCreateBelbezoPropertyChangeSupport();
			relayer = new PropertyChangeEventRelayer(changeSupport);
		}
		return relayer;
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		lazilyCreateBelbezoPropertyChangeSupport();
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		lazilyCreateBelbezoPropertyChangeSupport();
		changeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		lazilyCreateBelbezoPropertyChangeSupport();
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	// ### IValidateable Members and helper functions. #####################################################

	public ValidationResult getValidationResult() {
		return delegate.getValidationResult();
	}

	public Severity getValidationState() {
		return delegate.getValidationState();
	}

	/**
	 * Called after each accepted change in setProperty and setLink.
	 */
	public void invalidate() {
		delegate.invalidate();
	}

	public boolean isValidated() {
		return delegate.isValidated();
	}

	public void setValidationResult(ValidationResult result) {
		delegate.setValidationResult(result);
	}

	// ### IVisitable Members and helper functions. ########################################################

	public void accept(IVisitor v) {
		v.visit(this);
	}

	// ### IModifiable Members and helper functions. #######################################################

	public void notifyModified() {
		modifiedDelegate.notifyModified();
	}

	public long getModificationDate() {
		return modifiedDelegate.getModificationDate();
	}

	public void setModificationDate(long modificationDate) {
		modifiedDelegate.setModificationDate(modificationDate);
	}

	// ### Lifetime Members. ###############################################################################

	public void addNotify() {
		// Just a dummy ...
	}

	public void removeNotify() {
		// Just a dummy ...
	}

	/**
	 * Identity hash, matching the identity equals, so the hash stays put while the properties, guid
	 * or link change.
	 */
	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	/**
	 * Final, so subclasses keep identity semantics; use deepEquals to compare content.
	 */
	@Override
	public final boolean equals(Object obj) {
		// Identity equals.
		return obj == this;
	}

	/**
	 * First defers to PropertyObject.equals, then requires the exact same class, then compares
	 * guid and link null-safely. It reads the guid field rather than getGUID, so no GUID is
	 * created while comparing.
	 */
	public boolean deepEquals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ValueContainerEntry other = (ValueContainerEntry) obj;
		if (guid == null) {
			if (other.guid != null)
				return false;
		} else if (!guid.equals(other.guid))
			return false;
		if (link == null) {
			if (other.link != null)
				return false;
		} else if (!link.equals(other.link))
			return false;
		return true;
	}

	public boolean isEmpty() {
		// True only when there is no link and the property map holds nothing; a set guid does not
		// make the entry non-empty.
		return link == null && this.getProperties().size() == 0;
	}
}
