/*
 * A collapsible section made of a header row and a content pane below it. The header holds a +/-
 * button and a titled separator, and the button shows or hides the content pane. The button text
 * follows the pane's visibility through a component listener. Each toggle lays out the container
 * holding the panel again, so neighbouring components move.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.belbezo.facilialib.gui.component.AbstractPanel;

public class SettingPanel extends AbstractPanel {

	JButton button;
	JPanel contentPane;
	JLabel label;

	/**
	 * Starts collapsed.
	 */
	public SettingPanel(String title) {
		this(title, true);
	}

	/**
	 * Calls setTitle and setCollapsed, so label, button and contentPane must already exist; label
	 * is only assigned in createView.
	 */
	public SettingPanel(String title, boolean collapsed) {
		setTitle(title);
		setCollapsed(collapsed);
	}

	private void setCollapsed(boolean collapsed) {
		contentPane.setVisible(!collapsed);
		button.setText(collapsed ? "+" : "-");
	}
	public void setTitle(String title) {
		label.setText(title);
	}

	@Override
	protected JComponent createView() {

		JPanel panel = new JPanel(new BorderLayout());

		PanelBuilder top = new PanelBuilder(new FormLayout("pref, 3dlu, pref:grow", "pref")); //$NON-NLS-1$ //$NON-NLS-2$
		CellConstraints cc = new CellConstraints();
		top.add(button, cc.xy(1, 1, "l,c"));
		JComponent separatorC = top.addSeparator(" ", cc.xy(3, 1, "f,c"));
		// The separator's first child is its title label; keeping it lets setTitle replace the
		// placeholder text.
		label = (JLabel) separatorC.getComponent(0);
		panel.add(top.getPanel(), BorderLayout.NORTH);
		panel.add(contentPane);
		return panel;
	}

	public void setContentPane(JComponent content) {
		contentPane.removeAll();
		contentPane.add(content, BorderLayout.CENTER);
		contentPane.revalidate();
		contentPane.repaint();
	}

	protected void createComponents() {
		contentPane = new JPanel(new BorderLayout());
		// 10 pixels of inset above and to the left indent the content under the header.
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));
		contentPane.addComponentListener(new ComponentListener() {

			@Override
			public void componentShown(ComponentEvent e) {
				button.setText("-");
			}

			@Override
			public void componentResized(ComponentEvent e) {
			}

			@Override
			public void componentMoved(ComponentEvent e) {
			}

			@Override
			public void componentHidden(ComponentEvent e) {
				button.setText("+");
			}
		});
		button = new JButton("+");
		button.setContentAreaFilled(false);
		button.setFocusPainted(false);
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Holds the new visibility: true when the content was hidden before the click.
				boolean collapsed = !contentPane.isVisible();
				contentPane.setVisible(collapsed);
				contentPane.invalidate();
				getView().invalidate();
				// The view must already sit inside a JComponent container before the button is
				// used.
				JComponent root = (JComponent) getView().getParent();
				root.doLayout();
				root.revalidate();
				root.repaint();
			}
		});
		button.setMargin(new Insets(2, 2, 2, 2));

		// One fixed 16 by 16 size is used for all four size hints, so layouts cannot stretch or
		// shrink the button.
		final Dimension SIZE = new Dimension(16, 16);
		button.setSize(SIZE);
		button.setMinimumSize(SIZE);
		button.setMaximumSize(SIZE);
		button.setPreferredSize(SIZE);

	}
}
