/*
 * Title label plus text field built on TitledComponent, with getText and setText acting on the
 * wrapped field; the label goes on top unless a position is given.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.components;

import javax.swing.JTextField;

import se.belbezo.facilialib.gui.component.ComponentFactory;

public class TitledTextField extends TitledComponent<JTextField> {

	private JTextField textField = ComponentFactory.createTextField();

	public TitledTextField(String title, JTextField tfIter) {
		super(title, tfIter, TitledComponent.LABELPOSITION_TOP);
		// Field initializers run after super(), so this reassignment is what makes textField the
		// displayed field rather than the one the initializer created.
		textField = getComponent();
	}

	public TitledTextField(String title, JTextField tfIter, int labelPosition) {
		super(title, tfIter, labelPosition);
		textField = getComponent();
	}

	public TitledTextField(String title, String text, JTextField tfIter, int labelPosition) {
		super(title, tfIter, labelPosition);
		textField = getComponent();
		textField.setText(text);
	}

	public String getText() {
		return textField.getText();
	}

	public void setText(String text) {
		textField.setText(text);
	}
}
