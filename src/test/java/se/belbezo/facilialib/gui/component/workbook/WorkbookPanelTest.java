/*
 * Checks that after a sheet is inserted at index 0, editing the tab at index 1 renames the sheet
 * now at index 1, so B becomes C and A is left alone.
 */
package se.belbezo.facilialib.gui.component.workbook;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;

import org.junit.Test;

public class WorkbookPanelTest {

	@Test
	public void renamingATabAfterASheetWasInsertedBeforeItRenamesThatSheet() {
		WorkbookPanel<Object> panel = new WorkbookPanel<Object>(false);
		panel.setTabsEditable(true);
		AbstractWorkbookModel<Object> model = new AbstractWorkbookModel<Object>();
		panel.setModel(model);
		model.addSheet(0, "B");
		model.addSheet(0, "A");
		((JTextField) panel.getTabbedPane().getTabComponentAt(1)).setText("C");
		assertEquals("A", model.getSheetName(0));
		assertEquals("C", model.getSheetName(1));
	}
}
