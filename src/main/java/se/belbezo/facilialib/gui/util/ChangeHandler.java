package se.belbezo.facilialib.gui.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * One listener for many kinds of change events: each event calls {@link #changeOccured()}. A
 * focus gain is no change; a focus loss is (a text field commits on focus loss). A radio button's
 * deselection is no change either: the selection of another button of its group is.
 */
public interface ChangeHandler extends ItemListener, PropertyChangeListener, ActionListener, FocusListener,
		DocumentListener, ListDataListener, ChangeListener, TableModelListener {

	void changeOccured();

	default void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED || !(e.getItemSelectable() instanceof JRadioButton)) {
			changeOccured();
		}
	}

	default void propertyChange(PropertyChangeEvent evt) {
		changeOccured();
	}

	default void actionPerformed(ActionEvent e) {
		changeOccured();
	}

	default void focusGained(FocusEvent e) {
	}

	default void focusLost(FocusEvent e) {
		changeOccured();
	}

	default void insertUpdate(DocumentEvent e) {
		changeOccured();
	}

	default void removeUpdate(DocumentEvent e) {
		changeOccured();
	}

	default void changedUpdate(DocumentEvent e) {
		changeOccured();
	}

	default void intervalAdded(ListDataEvent e) {
		changeOccured();
	}

	default void intervalRemoved(ListDataEvent e) {
		changeOccured();
	}

	default void contentsChanged(ListDataEvent e) {
		changeOccured();
	}

	default void stateChanged(ChangeEvent e) {
		changeOccured();
	}

	default void tableChanged(TableModelEvent e) {
		changeOccured();
	}
}
