/*
 * Lets the user choose which quick-search match priorities apply and in what order, using the
 * parent panel's two lists labelled ignored and prioritized. All EMatchPriority values are
 * offered, and NAME, INDICES, USABILITY and INSERT_DATE start chosen in that order.
 */
package se.belbezo.ecolego.ui.workbench.editors.parameters;

import java.awt.GridLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.ChooseAndOrderListPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;

/**
 * A simple panel that allows the order of the priorities to be adjusted.
 * 
 */
public class ChoosePriorityPanel extends ChooseAndOrderListPanel {

	/** Default constructor. */
	public ChoosePriorityPanel() {
		super(
				EcolegoMessages.getString("ChoosePriorityPanel.IgnoredLabel"),
				EcolegoMessages.getString("ChoosePriorityPanel.PrioritizedLabel"),
				true);

		List<?> allMatchPriorities = Arrays
				.asList(DatabaseQuickSearchPanel.EMatchPriority.values());
		setItems(allMatchPriorities);
		// HAS_VALUE and HAS_PDF are the two values left out, so they begin unchosen.
		setChosenItems(Arrays.asList(DatabaseQuickSearchPanel.EMatchPriority.NAME,
				DatabaseQuickSearchPanel.EMatchPriority.INDICES,
				DatabaseQuickSearchPanel.EMatchPriority.USABILITY,
				DatabaseQuickSearchPanel.EMatchPriority.INSERT_DATE));
	}

	@Override
	protected JPanel createButtonPanel() {
		// GridLayout(0, 1) stacks the buttons in one column, one row per button. Each button uses
		// an action that the parent stores in the action map under "up", "down", "add" or
		// "remove".
		JPanel panel = ComponentFactory.createPanel(new GridLayout(0, 1));
		panel.add(ComponentFactory.createButton(getActionMap().get("up")));
		panel.add(ComponentFactory.createButton(getActionMap().get("down")));
		panel.add(ComponentFactory.createButton(getActionMap().get("add")));
		panel.add(ComponentFactory.createButton(getActionMap().get("remove")));
		return panel;
	}

}
