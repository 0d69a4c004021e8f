package se.belbezo.facilialib.domain.common;

import java.beans.PropertyVetoException;
import java.text.DecimalFormat;

/**
 * A radionuclide named like "Cs-137" or "Am242m". The half-life is kept in seconds; the
 * half-life unit is the unit it is shown in.
 */
public class DefaultNuclide extends DefaultMaterial implements INuclide {

	private double halfLife;
	private IUnit halflifeUnit;
	private int atomicNumber;
	private int massNumber;
	private int iza;

	public DefaultNuclide(String name) {
		this(name, 0.0, 0, 0);
	}

	/**
	 * @param halfLife in seconds
	 * @param massNumber A
	 * @param atomicNumber Z
	 */
	public DefaultNuclide(String name, double halfLife, int massNumber, int atomicNumber) {
		this(name, 0, halfLife, massNumber, atomicNumber);
	}

	/**
	 * @param iza the IZA code, or 0 to compute it from Z and A
	 */
	public DefaultNuclide(String name, int iza, double halfLife, int massNumber, int atomicNumber) {
		super(name);
		setCategory(CATEGORY_RADIONUCLIDE);
		this.iza = iza;
		this.halfLife = halfLife;
		this.massNumber = massNumber;
		this.atomicNumber = atomicNumber;
	}

	public DefaultNuclide(DefaultNuclide other) {
		super(other);
	}

	/** Nuclides are the same when they have the same name, such as two reads of "Cs-137". */
	@Override
	public boolean equals(Object o) {
		return o instanceof DefaultNuclide && eq(getName(), ((DefaultNuclide) o).getName());
	}

	@Override
	public int hashCode() {
		return String.valueOf(getName()).hashCode();
	}

	/**
	 * @return the element part of a nuclide name: the leading letters, for example "Cs" for
	 *         "Cs-137" and "Am" for "Am242m"
	 */
	public static String findElementName(String name) {
		if (name == null) {
			return null;
		}
		int i = 0;
		while (i < name.length() && Character.isLetter(name.charAt(i))) {
			i++;
		}
		return name.substring(0, i);
	}

	/**
	 * @return the half-life in its unit followed by the unit name, for example "30.17 year"
	 */
	public static String getHalfLifeString(INuclide nuclide) {
		IUnit unit = nuclide.getHalflifeUnit();
		double value = UnitFactory.convertFromStandard(nuclide.getHalfLife(), unit);
		String s = new DecimalFormat("0.####E0").format(value);
		if (value >= 1e-3 && value < 1e6) {
			s = new DecimalFormat("0.####").format(value);
		}
		return unit != null ? s + " " + unit.getName() : s;
	}

	@Override
	public Double getHalfLife() {
		return halfLife;
	}

	@Override
	public void setHalfLife(Double halfLife) {
		setHalfLife(halfLife == null ? 0.0 : halfLife.doubleValue());
	}

	@Override
	public void setHalfLife(double halfLife) {
		double old = this.halfLife;
		this.halfLife = halfLife;
		if (old != halfLife) {
			invalidate();
		}
		firePropertyChange(PROPERTY_HALF_LIFE, old, halfLife);
	}

	@Override
	public IUnit getHalflifeUnit() {
		return halflifeUnit != null ? halflifeUnit : UnitFactory.YEAR();
	}

	@Override
	public void setHalflifeUnit(IUnit unit) {
		IUnit old = this.halflifeUnit;
		this.halflifeUnit = unit;
		firePropertyChange(PROPERTY_HALF_LIFE_UNIT, old, unit);
	}

	@Override
	public int getAtomicNumber() {
		return atomicNumber;
	}

	@Override
	public void setAtomicNumber(int atomicNumber) {
		int old = this.atomicNumber;
		this.atomicNumber = atomicNumber;
		firePropertyChange(PROPERTY_ATOMIC_NUMBER, old, atomicNumber);
	}

	@Override
	public int getMassNumber() {
		return massNumber;
	}

	@Override
	public void setMassNumber(int massNumber) {
		int old = this.massNumber;
		this.massNumber = massNumber;
		firePropertyChange(PROPERTY_MASS_NUMBER, old, massNumber);
	}

	/**
	 * @return the number of neutrons, A - Z
	 */
	public int getNeutronNumber() {
		return massNumber - atomicNumber;
	}

	@Override
	public String getElementName() {
		return findElementName(getName());
	}

	@Override
	public int getIZA() {
		return iza != 0 ? iza : atomicNumber * 10000 + massNumber * 10;
	}

	@Override
	public void setIZA(int iza) {
		int old = getIZA();
		this.iza = iza;
		firePropertyChange("iza", old, iza);
	}

	@Override
	public void update(Object o) throws PropertyVetoException {
		super.update(o);
		if (o instanceof INuclide) {
			INuclide n = (INuclide) o;
			if (n instanceof DefaultNuclide) {
				this.iza = ((DefaultNuclide) n).iza;
				this.halflifeUnit = ((DefaultNuclide) n).halflifeUnit;
			} else {
				setHalflifeUnit(n.getHalflifeUnit());
			}
			setHalfLife(n.getHalfLife());
			setAtomicNumber(n.getAtomicNumber());
			setMassNumber(n.getMassNumber());
		}
	}
}
