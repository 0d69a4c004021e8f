/*
 * Builds a project in memory, without workspace persistence, with a compartment A, a parameter k
 * and a scalar expression whose equation combines them with time and a built-in function. It then
 * parses that equation against the expression and checks which model objects the references
 * resolve to.
 */
package se.belbezo.ecolego.domain.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.parser.InventoryReference;

/**
 * Parsing an equation in its model finds the objects the equation refers to.
 */
public class ParserUtilTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Test
	public void equationReferencesAreFound() throws Exception {
		// The project is constructed directly and never registered with the workspace, so there is
		// no @After hook closing it.
		DataModel model = new EcolegoProject("Parse").getDataModel();
		TestUtil.createCompartment(model, null, "A", new EcolegoIndexList[0]);
		TestUtil.createParameter(model, null, "k", 0.25);
		Expression e = TestUtil.createScalarExpression(model, null, "e");
		TestUtil.assignEquation(e, "2*k*A + exp(-time)");

		// The equation is taken from the expression's current entry and parsed with the expression
		// as context.
		Equation equation = e.get().getEquation();
		equation.parse(e);
		List<InventoryReference> refs = Equation.getInventoryReferences(equation);

		Set<Object> found = new HashSet<Object>();
		for (InventoryReference ref : refs) {
			found.add(ref.getInventory());
		}
		// Only A and k are model objects; time and exp produce no inventory reference, so exactly
		// two references are expected and the set of their inventories must contain both.
		assertEquals(2, refs.size());
		assertTrue(found.contains(model.getFinder().getById("A")));
		assertTrue(found.contains(model.getFinder().getById("k")));
		// The parsed equation must also be one that ParserUtil reports it cannot pre-process.
		assertTrue(!ParserUtil.canPreProcess(equation));
	}
}
