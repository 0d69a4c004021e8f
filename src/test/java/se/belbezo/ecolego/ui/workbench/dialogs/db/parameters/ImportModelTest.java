/*
 * Adds two import rows for the same parameter under scenarios Dry and Wet, removes the block of
 * the Wet reference, and checks that exactly one row remains and that it is the Dry row.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.newdb.domain.IDatabaseModel;

/** Removing a block for one scenario removes the row of that scenario, not another row of the block. */
public class ImportModelTest {

	@Test
	public void removeBlockRemovesTheRowOfItsScenario() {
		ImportModel<IDatabaseModel>.ImportTableModel table = new ImportModel<IDatabaseModel>().getTableModel();
		EcolegoParameter p = new EcolegoParameter("p", null);
		DefaultIndex wet = new DefaultIndex("Wet");
		ImportInfo dryRow = new ImportInfo(null, p, new DefaultIndex("Dry"), null);
		table.addRow(dryRow);
		table.addRow(new ImportInfo(null, p, wet, null));
		table.removeBlock(new InventoryReference(p, wet));
		// The row and the count are read before clear, so the table is emptied before any
		// assertion can fail.
		ImportInfo left = table.getEntryAt(0);
		int rows = table.getRowCount();
		table.clear();
		assertEquals(1, rows);
		assertSame(dryRow, left);
	}
}
