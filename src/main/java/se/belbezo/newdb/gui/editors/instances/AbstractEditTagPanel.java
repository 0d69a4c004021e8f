package se.belbezo.newdb.gui.editors.instances;

import javax.swing.DefaultComboBoxModel;

import se.belbezo.newdb.gui.components.AbstractItemPanel;

/**
 * Picks tag names; a name not in the list can be typed and is added on Enter.
 */
public abstract class AbstractEditTagPanel extends AbstractItemPanel<String> {

	public AbstractEditTagPanel() {
		super(null);
		getComboBox().setEditable(true);
	}

	/**
	 * Names are taken without surrounding blanks; blank names are ignored.
	 */
	@Override
	public void addItem(String item) {
		String name = item != null ? item.trim() : "";
		if (name.length() == 0)
			return;
		super.addItem(name);
		((DefaultComboBoxModel<String>) getComboBox().getModel()).removeElement(name);
	}
}
