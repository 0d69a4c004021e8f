package se.belbezo.facilialib.domain.common;

/**
 * A radionuclide: a material with a half-life, atomic and mass numbers.
 */
public interface INuclide extends IMaterial {

	String PROPERTY_HALF_LIFE = "half-life";
	String PROPERTY_HALF_LIFE_UNIT = "half-life-unit";
	String PROPERTY_ATOMIC_NUMBER = "atomic-number";
	String PROPERTY_MASS_NUMBER = "mass-number";

	/**
	 * @return the half-life in the half-life unit, or null
	 */
	Double getHalfLife();

	void setHalfLife(Double halfLife);

	void setHalfLife(double halfLife);

	IUnit getHalflifeUnit();

	void setHalflifeUnit(IUnit unit);

	int getAtomicNumber();

	void setAtomicNumber(int atomicNumber);

	int getMassNumber();

	void setMassNumber(int massNumber);

	/**
	 * @return the name of the element, the part of the name before the mass number
	 */
	String getElementName();

	/**
	 * @return 10000 Z + 10 A, the IZA code of the nuclide
	 */
	int getIZA();

	void setIZA(int iza);
}
