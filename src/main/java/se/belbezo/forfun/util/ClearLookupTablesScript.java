/*
 * Resets each lookup table in the selected project to one default entry that holds the single
 * point (0, 0), keeping the unit the table had before.
 */
package se.belbezo.forfun.util;

import java.util.List;

import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.scripts.AbstractEcolegoScript;
import se.belbezo.facilialib.domain.common.IUnit;

public class ClearLookupTablesScript extends AbstractEcolegoScript {

	@Override
	public void launch() throws Exception {
		EcolegoProject project = getSelectedProject();
		List<LookupTable> tables = project.getDataModel().getFinder().getByType(LookupTable.class);
		// Validation is switched off while tables are emptied and refilled and switched on again
		// once every table has been reset.
		project.getDataModel().setValidationEnabled(false);
		for (LookupTable table : tables) {
			// The unit is read before clearing and set again at the end of the loop, so each table
			// keeps the unit it had.
			IUnit unit = table.getUnit();
			table.clear();
			table.put(table.createDefaultEntry());
			LookupTableEntry entry = table.get();
			entry.add(0., 0.);
			table.setUnit(unit);
		}
		project.getDataModel().setValidationEnabled(true);
	}

}
