/*
 * Builds a project with parameter k and expression e whose equation is "2*k". It parses that
 * equation with e as context, copies it with the copy constructor, and checks that the two are
 * equal with equal hash codes.
 */
package se.belbezo.ecolego.domain;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;

/**
 * A copy of a parsed equation, not yet parsed itself, equals it and has the same hash code.
 */
public class EquationTest {

	/**
	 * Runs once before the tests, ahead of any project creation.
	 */
	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Test
	public void unparsedCopyEqualsWithSameHash() throws Exception {
		DataModel model = new EcolegoProject("Copy").getDataModel();
		TestUtil.createParameter(model, null, "k", 0.25);
		Expression e = TestUtil.createScalarExpression(model, null, "e");
		TestUtil.assignEquation(e, "2*k");
		Equation equation = e.get().getEquation();
		equation.parse(e);
		Equation copy = new Equation(equation);

		assertEquals(equation, copy);
		// Equal objects must have equal hash codes, so a hash built from parsed state alone would
		// fail here.
		assertEquals(equation.hashCode(), copy.hashCode());
	}
}
