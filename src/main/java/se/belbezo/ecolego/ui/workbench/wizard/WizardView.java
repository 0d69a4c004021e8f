/*
 * Builds the wizard dialog, with an info header on top, the pages stacked in a CardLayout in the
 * centre and a row of four navigation buttons at the bottom. Each page is registered under its
 * getViewTitle, so that title is the card name the presenter passes to setCard. The buttons start
 * with fixed text, and the actions bound through the setters then supply their labels and enabled
 * state.
 */
package se.belbezo.ecolego.ui.workbench.wizard;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import se.belbezo.facilialib.gui.component.AbstractDialog;

/**
 * The main wizard view.
 */
public class WizardView extends AbstractDialog {

	private JPanel cardPanel;
	private InfoPanel infoPanel;
	private CardLayout cardLayout;
	private final List<IWizardView> wizardViews;
	private JButton previousButton;
	private JButton nextButton;
	private JButton finishButton;
	private JButton cancelButton;

	public WizardView(final List<IWizardView> wizardViews) {
		this.wizardViews = wizardViews;
		// Needs cardPanel to exist already, meaning createComponents has run before this line.
		initAndSetCards();
	}

	protected JComponent createContentPane() {
		JPanel view = (JPanel) super.createView();
		view.setLayout(new BorderLayout());
		view.add(infoPanel.getView(), BorderLayout.NORTH);
		view.add(cardPanel, BorderLayout.CENTER);
		// The navigation row is built fresh each time this method runs.
		view.add(createNavigatorPanel(), BorderLayout.SOUTH);
		return view;
	}

	@Override
	protected void createComponents() {
		infoPanel = new InfoPanel();
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		cardPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		previousButton = new JButton("Previous");
		nextButton = new JButton("Next");
		finishButton = new JButton("Finish");
		cancelButton = new JButton("Cancel");
	}

	private JPanel createNavigatorPanel() {
		PanelBuilder navigatorPanelBuilder = new PanelBuilder(
				new FormLayout("50dlu,10dlu,50dlu,10dlu:grow, 50dlu, 10dlu, 50dlu", "pref"));
		CellConstraints cc = new CellConstraints();
		navigatorPanelBuilder.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		navigatorPanelBuilder.add(previousButton, cc.xy(1, 1));
		navigatorPanelBuilder.add(nextButton, cc.xy(3, 1));
		navigatorPanelBuilder.add(finishButton, cc.xy(5, 1));
		navigatorPanelBuilder.add(cancelButton, cc.xy(7, 1));
		return navigatorPanelBuilder.getPanel();
	}

	private void initAndSetCards() {
		for (IWizardView wizardView : wizardViews) {
			// Two pages with the same title would share one card name, so only one could be shown
			// by name.
			cardPanel.add(wizardView.getViewTitle(), wizardView.getView());
		}
	}

	public void setCard(String cardName) {
		// Only the page registered under this name comes to the front; a name that matches no page
		// changes nothing.
		cardLayout.show(cardPanel, cardName);
	}

	public List<IWizardView> getWizardViews() {
		return wizardViews;
	}

	public void setPreviousButtonAction(AbstractAction previousAction) {
		// setAction replaces the button's text and enabled state with those of the action.
		previousButton.setAction(previousAction);
	}

	public void setNextButtonAction(AbstractAction nextAction) {
		nextButton.setAction(nextAction);
	}

	public void setCancelButtonAction(AbstractAction cancelAction) {
		cancelButton.setAction(cancelAction);		
	}

	public void setFinishButtonAction(AbstractAction finishAction) {
		finishButton.setAction(finishAction);
	}

	public void updateInfoPanel(InfoPanelData data) {
		infoPanel.setInfoPanelData(data);
	}

}
