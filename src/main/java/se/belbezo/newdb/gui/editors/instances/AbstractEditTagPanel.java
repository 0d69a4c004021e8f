package se.belbezo.newdb.gui.editors.instances;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import se.belbezo.newdb.gui.components.AbstractItemPanel;

/**
 * Picks tag names; a name not in the list can be typed and is added on Enter.
 */
public abstract class AbstractEditTagPanel extends AbstractItemPanel<String> {

	public AbstractEditTagPanel() {
		super(null);
		final JComboBox<String> box = getComboBox();
		box.setEditable(true);
		box.getEditor().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object text = box.getEditor().getItem();
				if (text != null && text.toString().trim().length() > 0) {
					addItem(text.toString().trim());
					box.getEditor().setItem("");
				}
			}
		});
	}

	@Override
	public void addItem(String item) {
		super.addItem(item);
		((javax.swing.DefaultComboBoxModel<String>) getComboBox().getModel()).removeElement(item);
	}

	@Override
	public void removeItem(String item) {
		super.removeItem(item);
		refreshModel();
	}
}
