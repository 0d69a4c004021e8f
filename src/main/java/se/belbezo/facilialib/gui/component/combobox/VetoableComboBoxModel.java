package se.belbezo.facilialib.gui.component.combobox;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model whose selection change can be vetoed: the listeners are asked for the
 * "selectedItem" property first, and a veto keeps the old selection.
 */
public class VetoableComboBoxModel<E> extends DefaultComboBoxModel<E> {

	private final VetoableChangeSupport vetoSupport = new VetoableChangeSupport(this);

	public VetoableComboBoxModel() {
	}

	public VetoableComboBoxModel(E[] items) {
		super(items);
	}

	public void addVetoableChangeListener(VetoableChangeListener l) {
		vetoSupport.addVetoableChangeListener(l);
	}

	public void removeVetoableChangeListener(VetoableChangeListener l) {
		vetoSupport.removeVetoableChangeListener(l);
	}

	@Override
	public void setSelectedItem(Object item) {
		Object old = getSelectedItem();
		if (old == null ? item == null : old.equals(item)) {
			return;
		}
		try {
			vetoSupport.fireVetoableChange("selectedItem", old, item);
		} catch (PropertyVetoException e) {
			// Vetoed: the combo box is told to show the old selection again.
			fireContentsChanged(this, -1, -1);
			return;
		}
		super.setSelectedItem(item);
	}
}
