/*
 * Drives a DefaultWizardModel from a Swing panel: the four button actions call the model's back,
 * next, finish and cancel. One listener, registered on the model and on the step being shown,
 * swaps in the new step's view and head when the current step changes, and after any other change
 * re-reads which buttons the model allows. Finish and cancel then hide the dialog, and closing the
 * dialog runs cancel.
 */
package se.belbezo.facilialib.gui.component.wizard;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

import com.jgoodies.forms.builder.ButtonBarBuilder;

import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;

/**
 * Wizard shown in a dialog: the head with the step description, the current step's view, and the
 * back, next, finish and cancel buttons. Finish and cancel (also closing the dialog) hide the
 * dialog.
 */
public class JWizard extends JPanel {

	private final JDialog dialog;
	private final JWizardDescriptionPanel descriptionPanel;
	private final JPanel stepPanel = new JPanel(new BorderLayout());
	private final Action backAction;
	private final Action nextAction;
	private final Action finishAction;
	private final Action cancelAction;
	/**
	 * Shared by the model and the shown step. Only the property name tells the two kinds of event
	 * apart, so a step property such as next-enabled, or the model's finished and cancelled, just
	 * refreshes the buttons.
	 */
	private final PropertyChangeListener handler;
	private DefaultWizardModel model;
	private IWizardStep shownStep;

	public JWizard(JDialog dialog) {
		this.dialog = dialog;
		descriptionPanel = createDescriptionPanel();
		handler = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// PropertyChangeSupport drops an event whose old and new values are equal and
				// non-null, so setting the same step again does not rebuild the view.
				if (DefaultWizardModel.PROPERTY_CURRENT_STEP.equals(evt.getPropertyName())) {
					// Takes the step from the model rather than from the event's new value.
					showStep(model.getCurrentStep());
				} else {
					updateActions();
				}
			}
		};
		backAction = new AbstractAction(Labels.PREVIOUS) {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.back();
			}
		};
		nextAction = new AbstractAction(Labels.NEXT) {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.next();
			}
		};
		finishAction = new AbstractAction(Labels.FINISH) {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.finish();
				// model.finish stores the current step's values and fires finished before the
				// dialog is hidden; the dialog is hidden, not disposed.
				close();
			}
		};
		cancelAction = new AbstractAction(Labels.CANCEL) {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.cancel();
				close();
			}
		};

		ButtonBarBuilder buttons = new ButtonBarBuilder();
		buttons.addGlue();
		buttons.addGriddedButtons(new JButton[] { new JButton(backAction), new JButton(nextAction) });
		buttons.addUnrelatedGap();
		buttons.addGriddedButtons(new JButton[] { new JButton(finishAction), new JButton(cancelAction) });
		buttons.getPanel().setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

		JPanel head = new JPanel(new BorderLayout());
		head.add(descriptionPanel, BorderLayout.CENTER);
		head.add(new JSeparator(), BorderLayout.SOUTH);
		JPanel foot = new JPanel(new BorderLayout());
		foot.add(new JSeparator(), BorderLayout.NORTH);
		foot.add(buttons.getPanel(), BorderLayout.CENTER);
		stepPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

		setLayout(new BorderLayout());
		add(head, BorderLayout.NORTH);
		add(stepPanel, BorderLayout.CENTER);
		add(foot, BorderLayout.SOUTH);

		if (dialog != null) {
			// The window's own close is turned off so that the close box goes through the cancel
			// action, which fires cancelled on the model.
			dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					cancelAction.actionPerformed(null);
				}
			});
		}
		// No model is set yet, so every button starts disabled.
		updateActions();
	}

	protected JWizardDescriptionPanel createDescriptionPanel() {
		return ComponentFactory.createWizardDescriptionPanel();
	}

	public JDialog getDialog() {
		return dialog;
	}

	public DefaultWizardModel getModel() {
		return model;
	}

	public void setModel(DefaultWizardModel model) {
		if (this.model != null) {
			this.model.removePropertyChangeListener(handler);
		}
		this.model = model;
		if (model != null) {
			model.addPropertyChangeListener(handler);
		}
		// Shows the new model's current step at once; a model whose init has not run yet has none,
		// which empties the view until showFirstStep.
		showStep(model == null ? null : model.getCurrentStep());
	}

	/**
	 * Starts the wizard over at its first step.
	 */
	public void showFirstStep() {
		// Needs a model. init fires current-step, which reaches showStep through the handler.
		model.init();
	}

	private void showStep(IWizardStep step) {
		// The listener moves with the shown step, so only that step's button changes refresh the
		// actions.
		if (shownStep != null) {
			shownStep.removePropertyChangeListener(handler);
		}
		shownStep = step;
		stepPanel.removeAll();
		if (step != null) {
			step.addPropertyChangeListener(handler);
			stepPanel.add(step.getView(), BorderLayout.CENTER);
			descriptionPanel.setDescription(step.getDescription());
			descriptionPanel.setIcon(step.getIcon());
		} else {
			descriptionPanel.setDescription(null);
			descriptionPanel.setIcon(null);
		}
		if (model != null) {
			descriptionPanel.setStepSequence(model.getStepSequence());
		}
		// Components were swapped on a panel that may already be visible, so layout and painting
		// must be redone.
		stepPanel.revalidate();
		stepPanel.repaint();
		// Back depends on the history and next on the new step's next id, so both are re-read for
		// every step shown.
		updateActions();
	}

	private void updateActions() {
		backAction.setEnabled(model != null && model.isBackPossible());
		nextAction.setEnabled(model != null && model.isNextPossible());
		finishAction.setEnabled(model != null && model.isFinishPossible());
		// Cancel needs nothing but a model.
		cancelAction.setEnabled(model != null);
	}

	private void close() {
		if (dialog != null) {
			dialog.setVisible(false);
		}
	}
}
