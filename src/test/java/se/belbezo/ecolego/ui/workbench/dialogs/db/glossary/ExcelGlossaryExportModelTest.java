/*
 * Checks that toggling the header-filter property in the export model's property model switches
 * the header-filter export option between DEFINITION when accepted and NONE when not.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.glossary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import se.belbezo.newdb.domain.excel.IExcelDatabaseConstants.HeaderFilter;

public class ExcelGlossaryExportModelTest {

	@Test
	public void headerFilterCheckBoxReachesExportOptions() {
		ExcelGlossaryExportModel model = new ExcelGlossaryExportModel();
		// The settings panel's check box writes this property.
		model.getPropertyModel().setAcceptProperty("header-filter", true);
		assertEquals(HeaderFilter.DEFINITION, model.getExportOptions().get("header-filter"));
		// Turning the property off again must reset the option, not leave the earlier value in
		// place.
		model.getPropertyModel().setAcceptProperty("header-filter", false);
		assertEquals(HeaderFilter.NONE, model.getExportOptions().get("header-filter"));
	}
}
