package se.belbezo.ecolego.ui.workbench.wizard;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * The wizard model. 
 */
public interface IWizardModel {

	/**
	 * Name of the card now shown; the presenter looks it up in the card name list to find its
	 * neighbours.
	 */
	String getCurrentCard();
	
	/**
	 * Get the names of all cards in the wizard model. 
	 * @return list of names
	 */
	List<String> getCardNames();

	/**
	 * Sets the current card to be viewed in the wizard. 
	 * @param currentCard
	 */
	void setCurrentCard(String currentCard);

	/**
	 * Sets if the wizard can go forward. 
	 * @param canGoForward true - if wizard can go forward, otherwise false
	 */
	void setCanGoForward(boolean canGoForward);

	/**
	 * Sets if the wizard can go backward. 
	 * @param canGoBackward true - if wizard can go backward, otherwise false
	 */
	void setCanGoBackward(boolean canGoBackward);

	/**
	 * Sets if the wizard contains all information needed to be executed. 
	 * @param canFinish true - if wizard can finish, otherwise false
	 */
	void setCanFinish(boolean canFinish);

	/**
	 * Sets if the wizard can be canceled. 
	 * @param canCancel true - if wizard can cancel, otherwise false
	 */
	void setCanCancel(boolean canCancel);

	/**
	 * Add a {@link PropertyChangeListener} to a property.
	 * @param property
	 * @param propertyChangeListener
	 */
	void addPropertyChangeListener(String property, PropertyChangeListener propertyChangeListener);

	/**
	 * Release all resources before the wizardmodel will be disposed of.
	 */
	void release();

}
