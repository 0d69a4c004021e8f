/*
 * Drives a wizard dialog from model property changes and maps button presses back into model
 * updates. The constructor copies the model's card names once, binds Next, Previous, Finish and
 * Cancel actions to the view's buttons, and listens for changes to the info data, navigation flags
 * and current card. Those listeners push each change into the view or enable the matching action.
 * Setting the first card happens last, after every listener is registered, so its change event
 * reaches both the view and the page presenters. An empty card list makes get(0) throw.
 */
package se.belbezo.ecolego.ui.workbench.wizard;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;

import se.belbezo.ecolego.ui.workbench.wizards.ExportResult.ExportResultWizardModel;
import se.belbezo.facilialib.gui.component.Labels;

public class WizardPresenter {

	private final ExportResultWizardModel model;
	private final WizardView view;
	private final NextAction nextAction;
	private final PreviousAction previousAction;
	private final FinishAction finishAction;
	private final CancelAction cancelAction;
	/**
	 * A snapshot taken at construction, so names the model gains later are never used for
	 * navigation.
	 */
	private final List<String> wizardCards;

	public WizardPresenter(final WizardView view, final ExportResultWizardModel model) {
		this.model = model;
		this.view = view;

		wizardCards = new LinkedList<String>();
		wizardCards.addAll(model.getCardNames());
		
		nextAction = new NextAction();
		view.setNextButtonAction(nextAction);
		// Only Cancel starts enabled; the first card's presenter is expected to set the other
		// flags through the model.
		nextAction.setEnabled(false);
		
		previousAction = new PreviousAction();
		view.setPreviousButtonAction(previousAction);
		previousAction.setEnabled(false);

		cancelAction = new CancelAction();
		view.setCancelButtonAction(cancelAction);
		cancelAction.setEnabled(true);

		finishAction = new FinishAction();
		view.setFinishButtonAction(finishAction);
		finishAction.setEnabled(false);

		this.model.whenInfoPanelDataChanges(this::handleModelInfoDataPanelChanged);

		this.model.whenCanGoBackwardChanges(this::handleModelCanGoBackwardChanged);

		this.model.whenCanGoForwardChanges(this::handleModelCanGoForwardChanged);

		this.model.whenCanFihishChanges(this::handleModelCanFinishChanged);
		
		this.model.whenCanCancelChanges(this::handleModelCanCancelChanged);

		this.model.whenCurrentCardChanges(this::handleModelCurrentCardChanged);

		this.model.setCurrentCard(wizardCards.get(0));
	}
	
	private void handleModelInfoDataPanelChanged(PropertyChangeEvent event) {
		view.updateInfoPanel((InfoPanelData) event.getNewValue());
	}

	private void handleModelCurrentCardChanged(PropertyChangeEvent event) {
		view.setCard((String) event.getNewValue());
	}

	private void handleModelCanGoBackwardChanged(PropertyChangeEvent event) {
		previousAction.setEnabled((boolean) event.getNewValue());
	}

	private void handleModelCanGoForwardChanged(PropertyChangeEvent event) {
		nextAction.setEnabled((boolean) event.getNewValue());
	}

	private void handleModelCanFinishChanged(PropertyChangeEvent event) {
		// A true value labels the action Labels.CLOSE and enables it; false labels it
		// Labels.FINISH and disables it.
		finishAction.putValue(Action.NAME, (boolean) event.getNewValue() ? Labels.CLOSE : Labels.FINISH);
		finishAction.setEnabled((boolean) event.getNewValue());
	}
	
	private void handleModelCanCancelChanged(PropertyChangeEvent event) {
		cancelAction.setEnabled((boolean) event.getNewValue());
	}

	private class NextAction extends AbstractAction {

		public NextAction() {
			super(Labels.NEXT);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Example: with cards [A, B, C] and B current, indexOf gives 1, so C becomes current
			// and the model's event calls view.setCard. The current card must not be the last one.
			int cardNumber =  wizardCards.indexOf(model.getCurrentCard()) + 1;
			model.setCurrentCard(wizardCards.get(cardNumber));

		}

	}

	private class PreviousAction extends AbstractAction {

		public PreviousAction() {
			super(Labels.PREVIOUS);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int cardNumber =  wizardCards.indexOf(model.getCurrentCard()) - 1;
			model.setCurrentCard(wizardCards.get(cardNumber));
			
			// If the finish label reads Labels.DONE it reverts to Labels.FINISH and stays enabled;
			// with any other label the action is disabled.
			if(finishAction.getValue(Action.NAME).equals(Labels.DONE)) {
				finishAction.putValue(Action.NAME, Labels.FINISH);
			}else {
				finishAction.setEnabled(false);
			}
		}

	}

	private class FinishAction extends AbstractAction {

		public FinishAction() {
			super(Labels.FINISH);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Closes the dialog without calling model.release, which only Cancel does.
			disposeView((Component) e.getSource());
		}

	}
	
	private class CancelAction extends AbstractAction {

		public CancelAction() {
			super(Labels.CANCEL);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			model.release();
			disposeView((Component) e.getSource());		
		}

	}


	private void disposeView(Component sourceDialog) {
		// Walks up the parents from the pressed button until it reaches a JDialog, so the button
		// must sit inside one.
		while(!(sourceDialog instanceof JDialog)) {
			sourceDialog = sourceDialog.getParent(); 
		}
		((JDialog) sourceDialog).dispose();
	}

}
