/*
 * Adds two entries to the table's column control that switch the default Double renderer between
 * decimal and scientific display. After switching, each entry repaints the table so that visible
 * cells redraw. The switch only takes effect when the default Double renderer is a
 * ScientificCellRenderer; otherwise an entry only repaints.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.table.BelbezoColumnControlButton;

public class EcolegoColumnControlButton extends BelbezoColumnControlButton {

	/**
	 * Kept so the inner actions can reach the table's renderer.
	 */
	JXTable table;
	
	public EcolegoColumnControlButton(JXTable ecolegoTable) {
		super(ecolegoTable);
		table = ecolegoTable;
	}

	@Override
	protected List<Action> getAdditionalActions() {
		// The two format actions are appended after whatever actions the parent supplies.
		List<Action> actions = super.getAdditionalActions();
		actions.add(new DecimalFormatAction());
		actions.add(new ScientificFormatAction());
		return actions;
	}

	private class DecimalFormatAction extends AbstractAction {
		
		public DecimalFormatAction() {
			super(EcolegoMessages.getString("EcolegoColumnControlButton.DecimalFormatButton")); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e) {
			// The renderer is looked up on each click, so a renderer installed later is also
			// affected.
			TableCellRenderer renderer = table.getDefaultRenderer(Double.class);
			if(renderer instanceof ScientificCellRenderer)
				((ScientificCellRenderer)renderer).setDecimalMode();
			table.repaint();
		}
	}

	private class ScientificFormatAction extends AbstractAction {
		
		public ScientificFormatAction() {
			super(EcolegoMessages.getString("EcolegoColumnControlButton.ScientificFormatButton")); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e) {
			TableCellRenderer renderer = table.getDefaultRenderer(Double.class);
			if(renderer instanceof ScientificCellRenderer)
				((ScientificCellRenderer)renderer).setScientificMode();
			table.repaint();
		}
		
	}
	
}
