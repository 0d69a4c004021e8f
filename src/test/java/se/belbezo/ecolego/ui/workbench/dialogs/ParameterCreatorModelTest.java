/*
 * Builds a ParameterCreatorModel from the equation of a scalar expression that refers to an
 * unknown name k. The tests check that the resulting row counts as data that may be exported, and
 * that a category set in the table's category column is read back as the same object.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.common.DefaultCategory;

/**
 * An equation referring to an unknown name gives one row to create.
 */
public class ParameterCreatorModelTest {

	/**
	 * Initializer.init runs once for the class, before any project is created.
	 */
	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	/**
	 * Each call uses a new project not created through the workspace, so the tests share no data
	 * model; the equation is read back from the expression, so the model receives it as stored.
	 */
	private static ParameterCreatorModel modelFor(String equation) {
		DataModel dataModel = new EcolegoProject("Creator").getDataModel();
		Expression e = TestUtil.createScalarExpression(dataModel, null, "e");
		TestUtil.assignEquation(e, equation);
		ParameterCreatorModel model = new ParameterCreatorModel();
		model.setEquation(e.get().getEquation());
		return model;
	}

	@Test
	public void validRowsAreOkToExport() {
		ParameterCreatorModel model = modelFor("2*k");
		assertTrue(model.containsData());
		assertTrue(model.isOkToExport());
	}

	@Test
	public void categoryEditIsKept() {
		ParameterCreatorModel model = modelFor("2*k");
		DefaultCategory category = new DefaultCategory("c");
		model.getTableModel().setValueAt(category, 0, ParameterCreatorModel.ResolveTableModel.COLUMN_CATEGORY);
		// assertSame requires the very category object that was set, not an equal copy.
		assertSame(category, model.getTableModel().getValueAt(0, ParameterCreatorModel.ResolveTableModel.COLUMN_CATEGORY));
	}
}
