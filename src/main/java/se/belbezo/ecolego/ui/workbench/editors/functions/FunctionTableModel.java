/*
 * Presents the parameters of a FunctionMetadata as a two-column editable table, one row per
 * parameter, reading and writing the metadata's parameter objects directly. Until setMetadata is
 * called the table has no rows. The model keeps no row count of its own, so refresh must be called
 * after parameters are added or removed elsewhere.
 */
package se.belbezo.ecolego.ui.workbench.editors.functions;

import java.util.HashSet;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * The parameters of a user defined function, one row each, with editable name and description.
 * Editing a name renames the parameter's key too.
 */
public class FunctionTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_DESCRIPTION = 1;

	private FunctionMetadata metadata;

	public void setMetadata(FunctionMetadata metadata) {
		this.metadata = metadata;
		fireTableDataChanged();
	}

	/** Tells the table that parameters were added or removed. */
	public void refresh() {
		fireTableDataChanged();
	}

	/** A parameter name not yet used: p1, p2, ... */
	public String createParameterName() {
		// Collects the names in use, then tries p1, p2, and so on, returning the first free one:
		// with p1 and p3 taken the result is p2, and with no rows it is p1.
		Set<String> used = new HashSet<String>();
		for (int i = 0; i < getRowCount(); i++) {
			used.add(metadata.getParameterMetadata(i).getName());
		}
		int n = 1;
		while (used.contains("p" + n)) {
			n++;
		}
		return "p" + n;
	}

	@Override
	public int getRowCount() {
		return metadata != null ? metadata.getNumberOfParameters() : 0;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		// Any column other than the name column gets the description header.
		return column == COLUMN_NAME ? Labels.NAME : Labels.DESCRIPTION;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return true;
	}

	@Override
	public Object getValueAt(int row, int column) {
		FunctionParameterMetadata<?> p = metadata.getParameterMetadata(row);
		return column == COLUMN_NAME ? p.getName() : p.getDescription();
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		FunctionParameterMetadata<?> p = metadata.getParameterMetadata(row);
		// A null value becomes an empty string, and surrounding whitespace is dropped before
		// either column is written.
		String text = value != null ? value.toString().trim() : "";
		if (column == COLUMN_NAME) {
			// An empty name is ignored rather than stored, so the cell keeps its old name.
			if (text.isEmpty()) {
				return;
			}
			// A name already held by another row is rejected without notice, which keeps names
			// unique; re-entering a row's own name passes.
			for (int i = 0; i < getRowCount(); i++) {
				if (i != row && text.equals(metadata.getParameterMetadata(i).getName())) {
					return;
				}
			}
			p.setName(text);
			// The key follows the name, so a renamed parameter is keyed by its new name.
			p.setKey(text);
		} else {
			p.setDescription(text);
		}
		fireTableCellUpdated(row, column);
	}
}
