/*
 * Static helpers for confirm, error and text-entry dialogs, built on the inherited confirm and
 * error methods. Titles and messages come from EcolegoMessages or EcolegoLabels. The confirm
 * helpers return true when the user agrees. showTextAreaMessageDialog returns the edited text or
 * null.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class EcolegoDialogs extends Dialogs {

	public static boolean showConfirmRemove(Component parent, Collection<?> values) {
		String message = ""; //$NON-NLS-1$
		// A null collection gives an empty name list. Otherwise the string forms are sorted and
		// joined with ", ", so the values b and a give "a, b".
		if(values != null) {
			List<String> names = DomainUtil.getToStrings(values);
			Collections.sort(names);
			StringBuilder b = new StringBuilder();
			for(int i = 0; i < names.size(); i++) {
				b.append(names.get(i));
				if(i < names.size() - 1) {
					b.append(", "); //$NON-NLS-1$
				}
			}
			message = b.toString();
		}
		
		return showConfirmRemove(parent, message);
	}
	
	public static boolean showConfirmRemove(Component parent, String name) {
		String title = EcolegoLabels.REMOVE;
		// The name is appended directly after the localized prefix, with no separator added.
		String message = EcolegoMessages.getString("DialogHelper.RemoveDialogMessage") + name; //$NON-NLS-1$
		return confirm(parent, title, message);
	}
	
	public static void showIllegalRatioValueDialog(Component parent) {
		String title = EcolegoMessages.getString("DialogHelper.IllegalRatioDialogTitle"); //$NON-NLS-1$
		String message = EcolegoMessages.getString("DialogHelper.IllegalRatioDialogMessage"); //$NON-NLS-1$
		error(parent, title, message);
	}

	public static boolean showConfirmDeleteCellsDialog(Component parent) {
		String title = EcolegoMessages.getString("DialogHelper.DeleteCellsDialogTitle"); //$NON-NLS-1$
		String message = EcolegoMessages.getString("DialogHelper.DeleteCellsDialogMessage"); //$NON-NLS-1$
		return confirm(parent, title, message);
	}
	
	/**
	 * @deprecated use {@link #confirm(Component, String, String)}
	 */
	@Deprecated
	public static boolean showConfirmDialog(Component parent, String title, String message) {
		return confirm(parent, title, message);
	}


	public static void showNameInUseDialog(Component parent) {
		error(parent, 
				EcolegoMessages.getString("DialogHelper.InvalidNameDialogTitle"), //$NON-NLS-1$
				EcolegoMessages.getString("DialogHelper.InvalidNameDialogMessage")); //$NON-NLS-1$
	}	

	public static void showNameInvalid(Component parent, String message) {
		error(parent, 
				EcolegoMessages.getString("DialogHelper.InvalidNameDialogTitle"), //$NON-NLS-1$
				message);
	}	
			

	/**
	 * Returns the possibly edited text when OK is chosen, and null on Cancel or when the dialog is
	 * closed.
	 */
	public static String showTextAreaMessageDialog(Window parent, String title, String label, String text) {
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		// The text area has 10 rows and 0 columns; the scroll pane's preferred size sets the
		// visible width.
		JTextArea area = ComponentFactory.createTextArea(10,0);
		area.setText(text);
		if(label != null) {
			panel.add(ComponentFactory.createLabel(label),BorderLayout.NORTH);			
		}
		JScrollPane pane = ComponentFactory.createScrollPane(area);
		pane.setPreferredSize(new Dimension(300,200));
		panel.add(pane,BorderLayout.CENTER);
				
		Object[] options = {EcolegoLabels.OK, EcolegoLabels.CANCEL};
		// showOptionDialog returns the index of the chosen option. OK is at index 0, which equals
		// OK_OPTION. Cancel returns 1 and closing returns CLOSED_OPTION (-1), so both lead to
		// null.
		int reply = JOptionPane.showOptionDialog(parent, panel, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
		if (reply == JOptionPane.OK_OPTION) {
			return area.getText();
		}
		return null;
	}

	/**
	 * Avoid using this.
	 * @deprecated
	 */
	@Deprecated
	public static void showErrorDialog(String title, String message) {
		// The workbench frame is used as the dialog parent.
		error(Workbench.getFrame(), title, message);		
	}	
	
}
