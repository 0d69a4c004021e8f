/*
 * Fills a lookup table over the all-materials index list for material M1, then switches to M2,
 * which has no data, and deletes the first cell of M2's only row. The table must still have one
 * row, and M1's cell must still read 1.0.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;

/**
 * Deleting in the input row of an index without data, after viewing an index with data, leaves
 * the table as it is.
 */
public class LookupTableModelTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Test
	public void deleteOnIndexWithoutEntry() {
		DataModel model = new EcolegoProject("Lookup").getDataModel();
		// Two materials give the material index list two entries: one that gets data and one that
		// stays without.
		model.getMaterialModel().add(model.getFactory().createMaterial("M1"));
		model.getMaterialModel().add(model.getFactory().createMaterial("M2"));
		EcolegoIndexList materials = model.getIndexListModel().getAllMaterialIndexList();
		LookupTableModel tableModel = new LookupTableModel();
		tableModel.setContainer(TestUtil.createLookupTable(model, null, "L", materials));

		tableModel.setIndices(new Object[] { materials.get(0) });
		// For M1, row 0 gets 1.0 in column 0 and 5.0 in column 1.
		tableModel.setValueAt(1.0, 0, 0);
		tableModel.setValueAt(5.0, 0, 1);
		tableModel.setIndices(new Object[] { materials.get(1) });
		// Setting null in column 0 is the delete; M2 has no stored entry for it to remove.
		tableModel.setValueAt(null, 0, 0);

		assertEquals(1, tableModel.getRowCount());
		tableModel.setIndices(new Object[] { materials.get(0) });
		assertEquals(1.0, tableModel.getValueAt(0, 0));
	}
}
