package se.belbezo.facilialib.domain;

import java.beans.PropertyVetoException;
import java.util.Objects;

import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.INuclide;

/**
 * The decay of a parent nuclide into a daughter nuclide with a branching ratio. The description
 * holds the decay type. Without a name of its own the pair is named "parent->daughter".
 */
public class NuclideDecayPair extends DefaultDataObject {

	public static final String PROPERTY_PARENT_NUCLIDE = "parent-nuclide";
	public static final String PROPERTY_DAUGHTER_NUCLIDE = "daughter-nuclide";
	public static final String PROPERTY_RATIO = "ratio";

	private INuclide parentNuclide;
	private INuclide daughterNuclide;
	private double ratio;

	/**
	 * @param ratio the branching ratio, between 0 and 1
	 * @param type the decay type, kept as the description
	 */
	public NuclideDecayPair(INuclide parentNuclide, INuclide daughterNuclide, double ratio, String type) {
		super((String) null);
		this.parentNuclide = parentNuclide;
		this.daughterNuclide = daughterNuclide;
		this.ratio = ratio;
		setDescription(type);
	}

	public NuclideDecayPair(NuclideDecayPair other) {
		super(other);
	}

	public INuclide getParentNuclide() {
		return parentNuclide;
	}

	public void setParentNuclide(INuclide parentNuclide) {
		INuclide old = this.parentNuclide;
		this.parentNuclide = parentNuclide;
		invalidate();
		firePropertyChange(PROPERTY_PARENT_NUCLIDE, old, parentNuclide);
	}

	public INuclide getDaughterNuclide() {
		return daughterNuclide;
	}

	public void setDaughterNuclide(INuclide daughterNuclide) {
		INuclide old = this.daughterNuclide;
		this.daughterNuclide = daughterNuclide;
		invalidate();
		firePropertyChange(PROPERTY_DAUGHTER_NUCLIDE, old, daughterNuclide);
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		double old = this.ratio;
		this.ratio = ratio;
		invalidate();
		firePropertyChange(PROPERTY_RATIO, old, ratio);
	}

	/** A pair has no name of its own: its name follows its parent and daughter. */
	@Override
	public void setName(String name) {
	}

	@Override
	public String getName() {
		return (parentNuclide == null ? "?" : parentNuclide.getName()) + "->"
				+ (daughterNuclide == null ? "?" : daughterNuclide.getName());
	}

	/**
	 * @return true when the pair and both of its nuclides are enabled
	 */
	@Override
	public boolean isImplicitlyEnabled() {
		return isEnabled() && parentNuclide != null && daughterNuclide != null && parentNuclide.isImplicitlyEnabled()
				&& daughterNuclide.isImplicitlyEnabled();
	}

	@Override
	public void update(Object o) throws PropertyVetoException {
		super.update(o);
		if (o instanceof NuclideDecayPair) {
			NuclideDecayPair p = (NuclideDecayPair) o;
			setParentNuclide(p.parentNuclide);
			setDaughterNuclide(p.daughterNuclide);
			setRatio(p.ratio);
		}
	}

	/**
	 * Pairs of the same parent and daughter are the same decay, such as two reads of a chain from
	 * the database; a pair that lacks a nuclide is equal only to itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NuclideDecayPair) || !isLinked() && !((NuclideDecayPair) o).isLinked()) {
			return super.equals(o);
		}
		NuclideDecayPair p = (NuclideDecayPair) o;
		return isLinked() && p.isLinked() && parentNuclide.equals(p.parentNuclide) && daughterNuclide.equals(p.daughterNuclide);
	}

	@Override
	public int hashCode() {
		return isLinked() ? Objects.hash(parentNuclide, daughterNuclide) : super.hashCode();
	}

	private boolean isLinked() {
		return parentNuclide != null && daughterNuclide != null;
	}

	@Override
	public String toString() {
		return getName();
	}
}
