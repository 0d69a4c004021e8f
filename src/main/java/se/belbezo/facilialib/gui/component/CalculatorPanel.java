package se.belbezo.facilialib.gui.component;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A key pad of digits, operators and brackets; each key sends its text, as the command of an
 * action event, to the receiver.
 */
public class CalculatorPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final String[] KEYS = { "7", "8", "9", "/", "(", "4", "5", "6", "*", ")", "1", "2", "3", "-",
			"^", "0", ".", "E", "+", "," };

	private ActionListener receiver;

	public CalculatorPanel() {
		super(new GridLayout(0, 5, 2, 2));
		setOpaque(false);
		ActionListener keyHandler = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (receiver != null) {
					receiver.actionPerformed(new ActionEvent(CalculatorPanel.this, ActionEvent.ACTION_PERFORMED,
							e.getActionCommand()));
				}
			}
		};
		for (String key : KEYS) {
			JButton button = new JButton(key);
			button.setActionCommand(key);
			button.setFocusable(false);
			button.addActionListener(keyHandler);
			add(button);
		}
	}

	public void setReceiver(ActionListener receiver) {
		this.receiver = receiver;
	}
}
