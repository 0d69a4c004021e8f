package javax.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.text.ParseException;

import org.junit.Test;

public class UnitFormatTest {

	private static Unit parse(String s) throws ParseException {
		return UnitFormat.getInstance().parseUnit(s);
	}

	@Test
	public void convertsPrefixedProductsAndPowers() throws ParseException {
		// g/cm^3 to kg/m^3 is a factor 1000
		assertEquals(1000.0, parse("g/cm^3").getConverterTo(parse("kg/m^3")).convert(1), 1e-9);
		assertEquals(3600.0 * 24, parse("d").getConverterTo(SI.SECOND).convert(1), 1e-9);
		assertEquals(parse("Bq year^-1"), parse("Bq/year"));
		assertEquals(parse("m3"), parse("m*m.m"));
		assertEquals(Unit.ONE, parse("kg*m/(m*kg)"));
		assertEquals(SI.METER, parse("m^2").root(2));
	}

	@Test
	public void equalityKeepsNamedUnitsWhileCompatibilityUsesDimensions() throws ParseException {
		assertNotEquals(NonSI.HOUR, SI.SECOND);
		assertEquals(6.02214076e23, SI.MOLE.getConverterTo(NonSI.ATOM).convert(1), 1e9);
		assertFalse(SI.METER.isCompatible(SI.SECOND));
	}

	@Test(expected = ConversionException.class)
	public void incompatibleUnitsDoNotConvert() throws ParseException {
		parse("kg").getConverterTo(parse("m"));
	}

	@Test(expected = ParseException.class)
	public void unknownSymbolFails() throws ParseException {
		parse("kg/qqq");
	}

	@Test
	public void formatRoundTrips() throws ParseException {
		Unit u = parse("kg*m^2/s^3");
		assertEquals(u, parse(UnitFormat.getStandardInstance().format(u)));
		BaseUnit dw = BaseUnit.getInstance("dw");
		assertEquals(dw, parse("dw"));
	}
}
