package se.belbezo.ecolego.ui.component.table;

/**
 * Edits a cell holding an Action: the cell becomes a button that runs the action.
 */
public class ActionTableEditor extends ActionDelegateTableEditor {
	private static final long serialVersionUID = 1L;
}
