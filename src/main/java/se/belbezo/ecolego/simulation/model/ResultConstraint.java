/*
 * A constraint with a keep flag that starts false and is reset to false whenever the value is set
 * to null or NaN. equals and hashCode extend the superclass versions with that flag.
 */
package se.belbezo.ecolego.simulation.model;

import se.belbezo.facilialib.domain.parser.InventoryReference;

public class ResultConstraint extends Constraint {
	
	Boolean keep = false;
	
	public ResultConstraint() { 
	
	}
	
	public ResultConstraint(InventoryReference input, Double value) {
		super(input, value);
	}

	public ResultConstraint(InventoryReference input) {
		super(input);
	}

	public Boolean getKeep() {
		return keep;
	}

	public void setKeep(Boolean keep) {
		this.keep = keep;
	}
	
	@Override
	public void setValue(Double value) {
		super.setValue(value);
		// setValue(Double.NaN) stores NaN and clears keep; setValue(2.0) stores 2.0 and leaves
		// keep as it was.
		if(value==null || value.isNaN()) {
			this.setKeep(false);
		}
	}
	
	@Override
	public ResultConstraint clone() {
		return (ResultConstraint) super.clone();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((keep == null) ? 0 : keep.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// This method returns false for a plain Constraint, even when the superclass fields match.
		if (getClass() != obj.getClass())
			return false;
		ResultConstraint other = (ResultConstraint) obj;
		if (keep == null) {
			if (other.keep != null)
				return false;
		} else if (!keep.equals(other.keep))
			return false;
		return true;
	}

	

	
}
