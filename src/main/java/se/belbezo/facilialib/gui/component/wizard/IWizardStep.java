package se.belbezo.facilialib.gui.component.wizard;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * One step of a wizard. A step names the step that follows it and says which of the back, next
 * and finish buttons may be used; it reports changes of these as property changes.
 */
public interface IWizardStep {

	String PROPERTY_BACK_ENABLED = "back-enabled";
	String PROPERTY_NEXT_ENABLED = "next-enabled";
	String PROPERTY_FINISH_ENABLED = "finish-enabled";

	String getId();

	String getTitle();

	String getDescription();

	Icon getIcon();

	JComponent getView();

	/**
	 * @return the id of the following step, or null for the last step.
	 */
	String getNextStepId();

	boolean isBackEnabled();

	boolean isNextEnabled();

	boolean isFinishEnabled();

	/**
	 * Called when the step is about to be shown: it shows its values and updates its buttons.
	 */
	void prepare();

	/**
	 * Called when the step is left by back, next or finish: it keeps what the user entered.
	 */
	void storeValues();

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);
}
