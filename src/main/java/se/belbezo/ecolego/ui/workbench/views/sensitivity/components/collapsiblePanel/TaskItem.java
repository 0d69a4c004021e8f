package se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel;

import javax.swing.Action;
import javax.swing.BorderFactory;

import org.jdesktop.swingx.JXHyperlink;

/**
 * A task of a collapsible menu, shown as a hyperlink that runs its action.
 */
public class TaskItem extends JXHyperlink {
	private static final long serialVersionUID = 1L;

	public TaskItem(Action action) {
		super(action);
		setBorder(BorderFactory.createEmptyBorder(2, 16, 2, 4));
	}
}
