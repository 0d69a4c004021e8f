/*
 * Builds the wizard head: a read-only, word-wrapping text area for the step description, the step
 * icon to its right, and below them a row of step titles rebuilt from each StepSequence. The
 * constructor runs configureComponents and then layoutComponents, so overrides of either run
 * before a subclass's own field initialisers.
 */
package se.belbezo.facilialib.gui.component.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * The head of a wizard: the description of the current step, its icon and the sequence of step
 * titles. Subclasses change the look in {@link #configureComponents()} and
 * {@link #layoutComponents()}.
 */
public class JWizardDescriptionPanel extends JPanel {

	private final JTextArea descriptionTextArea = new JTextArea();
	private final JPanel stepSequencePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
	private final JLabel iconLabel = new JLabel();

	public JWizardDescriptionPanel() {
		configureComponents();
		layoutComponents();
	}

	protected void configureComponents() {
		descriptionTextArea.setEditable(false);
		descriptionTextArea.setLineWrap(true);
		descriptionTextArea.setWrapStyleWord(true);
		// Transparent so the panel's background shows behind the text.
		descriptionTextArea.setOpaque(false);
	}

	protected void layoutComponents() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(descriptionTextArea, BorderLayout.CENTER);
		add(stepSequencePanel, BorderLayout.SOUTH);
		add(iconLabel, BorderLayout.EAST);
	}

	public JTextArea getDescriptionTextArea() {
		return descriptionTextArea;
	}

	public JPanel getStepSequencePanel() {
		return stepSequencePanel;
	}

	public JLabel getIconLabel() {
		return iconLabel;
	}

	public void setDescription(String description) {
		descriptionTextArea.setText(description);
	}

	public void setIcon(Icon icon) {
		iconLabel.setIcon(icon);
	}

	/**
	 * Shows the step titles, the current one in bold.
	 */
	public void setStepSequence(StepSequence stepSequence) {
		// Rebuilds the row on each call. For steps A, B, C with position 1 it shows "A - B - C"
		// with B bold; with position -1 no title is bold, and an empty sequence leaves the row
		// empty.
		stepSequencePanel.removeAll();
		for (int i = 0; i < stepSequence.size(); i++) {
			// StepSequence.get returns Object, hence the cast.
			JLabel label = new JLabel(((IWizardStep) stepSequence.get(i)).getTitle());
			if (i == stepSequence.getCurrentStepPosition()) {
				label.setFont(label.getFont().deriveFont(java.awt.Font.BOLD));
			}
			stepSequencePanel.add(label);
			if (i < stepSequence.size() - 1) {
				stepSequencePanel.add(new JLabel(" - "));
			}
		}
		// Labels changed on a panel that may be showing, so layout and painting are redone.
		stepSequencePanel.revalidate();
		stepSequencePanel.repaint();
	}
}
