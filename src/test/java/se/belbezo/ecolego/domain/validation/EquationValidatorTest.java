/*
 * Checks unit validation of transfer equations. Two transfers between compartments A and B are
 * each declared in y^-1, but one refers to k, which is in y^-1, and the other to len, which is in
 * m. The validation manager must report errors only for the second. The test turns the
 * validation.units.errors preference on first, and the @After hook sets it back to false before
 * closing the project.
 */
package se.belbezo.ecolego.domain.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.validation.ValidationManager;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.resources.Resources;

/**
 * A transfer (no material, time unit year) must be in y^-1: a rate parameter in y^-1 passes, a
 * length in m is flagged.
 */
public class EquationValidatorTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		Resources.putBooleanPreference("validation.units.errors", false);
		Workspace.getWorkspace().closeProject("Units");
	}

	/**
	 * Sets the unit of the value in the parameter's entry returned by get(), parsing the unit text
	 * through UnitFactory.
	 */
	private static void unit(EcolegoParameter p, String unit) {
		p.get().setValueUnit(UnitFactory.getUnit(unit));
	}

	@Test
	public void transferUnitIsChecked() throws Exception {
		// The checks below look only at hasErrors, so this preference is set before anything else
		// and reset in close().
		Resources.putBooleanPreference("validation.units.errors", true);
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Units");
		DataModel model = project.getDataModel();
		TestUtil.createCompartment(model, null, "A", new EcolegoIndexList[0]);
		TestUtil.createCompartment(model, null, "B", new EcolegoIndexList[0]);
		unit(TestUtil.createParameter(model, null, "k", 0.3), "y^-1");
		unit(TestUtil.createParameter(model, null, "len", 2.0), "m");
		Transfer good = TestUtil.createTransfer(model, "T1", "A", "B");
		Transfer bad = TestUtil.createTransfer(model, "T2", "B", "A");
		// Both equations are declared in y^-1. The term k has that same unit, while len in m does
		// not match it.
		TestUtil.assignEquation(good, "k").setValueUnit(UnitFactory.getUnit("y^-1"));
		TestUtil.assignEquation(bad, "len").setValueUnit(UnitFactory.getUnit("y^-1"));

		// Each transfer is validated against its own parent. ok's text is used as the assertion
		// message, so any unexpected errors are shown if the first check fails.
		ValidationResult ok = ValidationManager.getInstance().validate(good, good.getParent());
		ValidationResult wrong = ValidationManager.getInstance().validate(bad, bad.getParent());
		assertFalse(ok.toString(), ok.hasErrors());
		assertTrue(wrong.hasErrors());
	}
}
