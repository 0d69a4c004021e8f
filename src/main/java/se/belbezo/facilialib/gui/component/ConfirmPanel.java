/*
 * Builds a BorderLayout panel with a left flow panel for extra buttons and a right flow panel
 * holding OK, then Cancel. Each button's action forwards to confirm or cancel on the given
 * IConfirmable. When the panel joins a root pane, OK becomes the default button, but only if OK is
 * shown and no default button is set yet. Property change events named validity or valid with a
 * Boolean value enable or disable OK through setValid.
 */
package se.belbezo.facilialib.gui.component;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * The OK and Cancel buttons of a dialog, calling confirm and cancel of the confirmable. Extra
 * buttons go to the left or right. As a property change listener it enables OK after a boolean
 * "validity" (or "valid") property.
 */
public class ConfirmPanel extends JPanel implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;

	private final JButton okButton;
	private final JButton cancelButton;
	private final JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private final JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	public ConfirmPanel(IConfirmable confirmable) {
		this(confirmable, true, true);
	}

	public ConfirmPanel(final IConfirmable confirmable, boolean showOk, boolean showCancel) {
		super(new BorderLayout());
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		leftPanel.setOpaque(false);
		rightPanel.setOpaque(false);
		// Both buttons are always created, even when hidden, so the getters and enable methods
		// never see null; showOk and showCancel only decide whether the buttons are added.
		okButton = new JButton(new AbstractAction(Labels.OK) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				confirmable.confirm();
			}
		});
		cancelButton = new JButton(new AbstractAction(Labels.CANCEL) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				confirmable.cancel();
			}
		});
		if (showOk) {
			rightPanel.add(okButton);
		}
		if (showCancel) {
			rightPanel.add(cancelButton);
		}
		add(leftPanel, BorderLayout.WEST);
		add(rightPanel, BorderLayout.EAST);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		JRootPane root = SwingUtilities.getRootPane(this);
		// The root pane may be null when the panel is not yet in a window. An existing default
		// button is kept. A null parent means OK was never added because showOk was false.
		if (root != null && root.getDefaultButton() == null && okButton.getParent() != null) {
			root.setDefaultButton(okButton);
		}
	}

	public void addLeftButton(JComponent button) {
		leftPanel.add(button);
	}

	/** Adds a button before OK and Cancel. */
	public void addRightButton(JComponent button) {
		// The index lands just before OK and Cancel: with [X, OK, Cancel] the count is 3, and 3 -
		// 1 - 1 = 1, so the new button goes after X. A Cancel hidden by setCancellable still has a
		// parent, so it is still counted.
		rightPanel.add(button, rightPanel.getComponentCount() - (okButton.getParent() != null ? 1 : 0)
				- (cancelButton.getParent() != null ? 1 : 0));
	}

	public void setOkEnabled(boolean enabled) {
		okButton.setEnabled(enabled);
	}

	public void setValid(boolean valid) {
		setOkEnabled(valid);
	}

	public void setCancelEnabled(boolean enabled) {
		cancelButton.setEnabled(enabled);
	}

	/** Whether the dialog can be cancelled: shows or hides Cancel. */
	public void setCancellable(boolean cancellable) {
		// Cancel stays in the right panel while hidden, so addRightButton keeps inserting before
		// it.
		cancelButton.setVisible(cancellable);
	}

	public void setOkLabel(String label) {
		okButton.setText(label);
	}

	public void setDefaultFocus() {
		okButton.requestFocusInWindow();
	}

	public JButton getOkButton() {
		return okButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		// A new value that is null or not a Boolean is ignored.
		if (("validity".equals(name) || "valid".equals(name)) && evt.getNewValue() instanceof Boolean) {
			setValid((Boolean) evt.getNewValue());
		}
	}
}
