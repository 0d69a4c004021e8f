package se.belbezo.facilialib.gui.component;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * An "on" and an "off" radio button; both may be unselected (no choice). A component given (laid
 * out elsewhere) is enabled while "on" is selected.
 */
public class OnOffPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Initial states. */
	public static final int ON = 0;
	public static final int OFF = 1;
	public static final int NONE = 2;

	private final JRadioButton onRB;
	private final JRadioButton offRB;
	private final ButtonGroup group = new ButtonGroup();
	private final JComponent component;

	public OnOffPanel(String onText, String offText, int state) {
		this(onText, offText, state, null);
	}

	/**
	 * @param state {@link #ON}, {@link #OFF} or {@link #NONE}
	 * @param component a component enabled while on, or <code>null</code>
	 */
	public OnOffPanel(String onText, String offText, int state, JComponent component) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setOpaque(false);
		this.component = component;
		onRB = new JRadioButton(onText);
		offRB = new JRadioButton(offText);
		onRB.setOpaque(false);
		offRB.setOpaque(false);
		group.add(onRB);
		group.add(offRB);
		add(onRB);
		add(offRB);
		onRB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateComponent();
			}
		});
		if (state == ON) {
			onRB.setSelected(true);
		} else if (state == OFF) {
			offRB.setSelected(true);
		}
		updateComponent();
	}

	private void updateComponent() {
		if (component != null) {
			component.setEnabled(isEnabled() && onRB.isSelected());
		}
	}

	public boolean isOn() {
		return onRB.isSelected();
	}

	public boolean isOff() {
		return offRB.isSelected();
	}

	public boolean isSelected() {
		return isOn();
	}

	public void setSelected(boolean on) {
		(on ? onRB : offRB).setSelected(true);
	}

	/** <code>null</code> selects neither. */
	public void setSelected(Boolean on) {
		if (on == null) {
			group.clearSelection();
			updateComponent();
		} else {
			setSelected(on.booleanValue());
		}
	}

	/** Listens to the "on" button: selected means on. */
	public void addItemListener(ItemListener l) {
		onRB.addItemListener(l);
	}

	public void removeItemListener(ItemListener l) {
		onRB.removeItemListener(l);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		onRB.setEnabled(enabled);
		offRB.setEnabled(enabled);
		updateComponent();
	}
}
