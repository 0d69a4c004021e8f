/*
 * A ButtonModel whose state cannot change once it is built. Every setter is empty, listeners are
 * never stored, and so no events are ever fired. isSelected reports the constructor value,
 * isEnabled is always true, and the rollover, pressed and armed states are always false.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging.panels;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.event.ChangeListener;

public class NullButtonModel implements ButtonModel {
	/**
	 * Set only by the constructor, because setSelected ignores its argument.
	 */
	private boolean selected;
	
	public NullButtonModel() {
		this(false);
	}
	
	public NullButtonModel(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Returns null instead of an array, even when the model reports selected.
	 */
	public Object[] getSelectedObjects() {
		return null;
	}

	public void setSelected(boolean b) {
		
	}

	public void setRollover(boolean b) {
		
	}

	public void setPressed(boolean b) {
		
	}

	public void setMnemonic(int key) {
		
	}

	public void setGroup(ButtonGroup group) {
		
	}

	public void setEnabled(boolean b) {
		
	}

	public void setArmed(boolean b) {
		
	}

	public void setActionCommand(String actionCommand) {
		
	}

	public void removeItemListener(ItemListener l) {
		
	}

	public void removeChangeListener(ChangeListener l) {
		
	}

	public void removeActionListener(ActionListener l) {
		
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isRollover() {
		return false;
	}

	public boolean isPressed() {
		return false;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isArmed() {
		return false;
	}

	public int getMnemonic() {
		return 0;
	}

	public String getActionCommand() {
		return null;
	}

	/**
	 * Listeners are dropped, so code that waits for item, change or action events from this model
	 * is never called.
	 */
	public void addItemListener(ItemListener l) {
	}

	public void addChangeListener(ChangeListener l) {
	}

	public void addActionListener(ActionListener l) {
	}
}
