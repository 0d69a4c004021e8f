/*
 * Links a model node identity to validation and modification tracking, holding its own GUID and
 * parent and passing validation state and modification dates to two delegates. Equality and
 * hashing depend on the GUID alone, so parent, validation and modification state never affect
 * whether two links compare equal.
 */
package se.belbezo.ecolego.domain;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.IModifiable;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.common.ModifiedDelegate;
import se.belbezo.facilialib.domain.validation.ValidatableDelegate;

public class EntryLink implements IModelNode, IModifiable {

	/**
	 * Each instance gets a new GUID, which is the sole input to equals and hashCode.
	 */
	GUID guid = GUID.create();

	IModelNode parent;

	@SuppressWarnings("unchecked")
	ValidatableDelegate delegate = new ValidatableDelegate(this);

	/**
	 * Delegate that implements functionality to keep the modification date of
	 * this object.
	 */
	ModifiedDelegate modifiedDelegate = new ModifiedDelegate(this, true);

	public EntryLink() {
	}

	@Override
	public GUID getGUID() {
		return guid;
	}

	/**
	 * The parent must be a ValueContainerEntry or null, or this cast throws ClassCastException.
	 */
	@Override
	public ValueContainerEntry getParent() {
		return (ValueContainerEntry)parent;
	}

	public void setParent(IModelNode parent) {
		this.parent = parent;
		// Keeps the validation delegate's parent the same as this node's.
		delegate.setParent(parent);
	}

	/**
	 * This method accepts an <b>IVisitor</b> using the called <b>visit</b>
	 * method in the <b>IVisitor</b>.
	 * 
	 * @param v
	 *            <b>IVisitor</b> to accept
	 */
	@Override
	public void accept(IVisitor v) {
		// Only this node is visited, since a link has no child nodes to pass the visitor on to.
		v.visit(this);
	}

	/**
	 * Empty hooks: this node has nothing to attach or release.
	 */
	public void addNotify(){
	}
	public void removeNotify(){
	} 

	@Override
	public Severity getValidationState() {
		return delegate.getValidationState();
	}
	
	@Override
	public void notifyModified() {
		modifiedDelegate.notifyModified();
	}

	@Override
	public long getModificationDate() {
		return modifiedDelegate.getModificationDate();
	}

	@Override
	public void setModificationDate(long modificationDate) {
		modifiedDelegate.setModificationDate(modificationDate);
	}

	@Override
	public ValidationResult getValidationResult() {
		return delegate.getValidationResult();
	}

	@Override
	public void setValidationResult(ValidationResult result) {
		delegate.setValidationResult(result);
	}

	@Override
	public void invalidate() {
		delegate.invalidate();
	}

	public boolean isValidated() {
		return delegate.isValidated();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Works out to 31 + guid.hashCode(), or 31 for a null GUID, so equal GUIDs give equal
		// hashes as equals requires.
		result = prime * result + ((guid == null) ? 0 : guid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance never equals a plain EntryLink, even
		// with the same GUID.
		if (getClass() != obj.getClass())
			return false;
		EntryLink other = (EntryLink) obj;
		if (guid == null) {
			if (other.guid != null)
				return false;
		} else if (!guid.equals(other.guid))
			return false;
		return true;
	}

}
