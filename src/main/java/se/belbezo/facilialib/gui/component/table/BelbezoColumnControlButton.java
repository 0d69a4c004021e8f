package se.belbezo.facilialib.gui.component.table;

import java.util.List;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.ColumnControlButton;

/**
 * Column control whose column visibility actions can be shown elsewhere, for example in the
 * table header's popup menu.
 */
public class BelbezoColumnControlButton extends ColumnControlButton {

	public BelbezoColumnControlButton(JXTable table) {
		super(table);
	}

	/**
	 * @return one show/hide action per column.
	 */
	@Override
	public List<ColumnVisibilityAction> getColumnVisibilityActions() {
		return super.getColumnVisibilityActions();
	}
}
