package se.belbezo.facilialib.gui.component.wizard;

import javax.swing.JPanel;

/**
 * The view of a wizard step, editing a model object. It tells whether the wizard may go on with
 * the "ok-to-continue" property.
 */
public abstract class AbstractWizardPanel<M> extends JPanel {

	public static final String PROPERTY_OK_TO_CONTINUE = "ok-to-continue";

	private M model;

	private boolean okToContinue = true;

	public M getModel() {
		return model;
	}

	public void setModel(M model) {
		this.model = model;
	}

	/**
	 * Shows the values of the model.
	 */
	public abstract void readValues();

	/**
	 * Writes the shown values into the model.
	 */
	public abstract void storeValues();

	public boolean isOkToContinue() {
		return okToContinue;
	}

	public void setOkToContinue(boolean okToContinue) {
		boolean old = this.okToContinue;
		this.okToContinue = okToContinue;
		firePropertyChange(PROPERTY_OK_TO_CONTINUE, old, okToContinue);
	}
}
