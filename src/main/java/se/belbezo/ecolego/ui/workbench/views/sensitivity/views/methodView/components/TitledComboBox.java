/*
 * Pairs a title label with a combo box through TitledComponent; callers either pass their own
 * combo box or get an empty one from ComponentFactory, with the label on top unless a position is
 * given.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.components;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import se.belbezo.facilialib.gui.component.ComponentFactory;

public class TitledComboBox extends TitledComponent<JComboBox> {

	private JComboBox cb = ComponentFactory.createComboBox(new Object[0]);

	public TitledComboBox(String title, Object[] entries) {
		super(title, ComponentFactory.createComboBox(new Object[0]));
		this.cb = getComponent();
		// Null entries leave the combo box empty; otherwise the entries become its new model.
		if (entries != null)
			cb.setModel(new DefaultComboBoxModel(entries));
	}

	public TitledComboBox(String title) {
		super(title, ComponentFactory.createComboBox(new Object[0]));
	}

	public TitledComboBox(String title, JComboBox comboBox) {
		super(title, comboBox);
	}

	public TitledComboBox(String title, JComboBox cb, int pos) {
		super(title, cb, pos);
	}
}
