package se.belbezo.facilialib.gui.component.workbook;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

/**
 * Shows a sheet whose model is a table model as a table, a list model as a list and a component
 * as itself; any other sheet as its text.
 */
public class DefaultWorkbookTabFactory<M> implements IWorkbookTabFactory<M> {

	@Override
	public Component createComponent(WorkbookPanel<M> panel, int index, String sheetName) {
		Object sheet = panel.getModel().getSheet(index);
		if (sheet instanceof Component) {
			return (Component) sheet;
		} else if (sheet instanceof TableModel) {
			return new JScrollPane(new JTable((TableModel) sheet));
		} else if (sheet instanceof ListModel) {
			return new JScrollPane(new JList<Object>((ListModel<Object>) sheet));
		}
		return new JLabel(sheet == null ? sheetName : sheet.toString(), SwingConstants.CENTER);
	}
}
