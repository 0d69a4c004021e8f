/*
 * Builds a toggle component that stacks a header button above a downward-opening collapsible pane,
 * where selected means expanded. Clicking the header runs ButtonHandler, which flips the state
 * through setSelected. setSelected is the one place that keeps the toggle, the pane's collapsed
 * flag and the header's selected flag in step.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.jdesktop.swingx.VerticalLayout;

import se.belbezo.facilialib.gui.component.ComponentFactory;

/**
 * A collapsible panel, mostly used for menus
 */

public class CollapsibleComponent extends AbstractToggleComponent {

	public class ButtonHandler implements ActionListener {

		/**
		 * Inverts the header's selected flag, which setSelected keeps equal to this component's
		 * state, so each click toggles: a collapsed panel, whose header is false, opens.
		 */
		public void actionPerformed(ActionEvent arg0) {
			boolean val = !((AbstractButton) arg0.getSource()).isSelected();
			setSelected(val);
		}
	}

	private AbstractButton button;

	/**
	 * the collapsible panel
	 */
	private final JXModifiedCollapsiblePane collP;
	
	
	public CollapsibleComponent(JButton headerButton, JXModifiedCollapsiblePane.AnimationParams animParams) {
		this(headerButton, animParams, null);
	}

	public CollapsibleComponent(JButton headerButton) {
		this(headerButton, new JXModifiedCollapsiblePane.AnimationParams(0, 10, 0.02f, 0.4f),null);
	}

	
	public CollapsibleComponent(String title, ImageIcon icon) {
		this(new MyMenuHeaderItem(title, icon));
	}
	public CollapsibleComponent(JButton headerButton, JXModifiedCollapsiblePane.AnimationParams animParams, String buttonGroupId) {
		// collP and button must both be set before setCollapsed below, because setSelected
		// dereferences both.
		collP = new JXModifiedCollapsiblePane(JXModifiedCollapsiblePane.Direction.DOWN, animParams);
		setButton(headerButton);

		this.setLayout(new VerticalLayout());
		this.add(button);
		this.add(collP);

		collP.setAnimated(true);

		// Starts collapsed. This call reaches any subclass setSelected override before that
		// subclass's field initializers have run.
		this.setCollapsed(true);
	}

	public void enableAnimation(boolean animated) {
		collP.setAnimated(animated);
	}

	public void setCollapsed(boolean b) {
		setSelected(!b);
	}

	private void setButton(AbstractButton headerButton) {
		this.button = headerButton;
		this.button.addActionListener(new ButtonHandler());
	}

	/**
	 * Add any {@link JComponent} to the collapsible panels 'container'
	 * 
	 * @param p
	 *            the component to add
	 */
	public void setCollapsibleComponent(JComponent p) {
		collP.setContentPane(p);
	}
	
	public Component getCollapsibleComponent() {
		return collP.getContentPane();
	}

	public boolean isCollapsed() {
		return collP.isCollapsed();
	}

	@Override
	public void doClick() {

		// Routes the click through the header button so that ButtonHandler flips the state, rather
		// than JToggleButton's own click handling.
		button.doClick();

	}

	/**
	 * Selected means expanded: true opens the pane and marks the header selected, while false
	 * collapses it and clears the header.
	 */
	@Override
	public void setSelected(boolean value) {
		super.setSelected(value);
		collP.setCollapsed(!value);
		button.setSelected(value);
	}

	public static void main(String[] args) {

		JFrame f = ComponentFactory.createFrame();
		JPanel p = ComponentFactory.createPanel(new VerticalLayout());
		p.add(ComponentFactory.createLabel("item 1"));
		p.add(ComponentFactory.createLabel("item 2"));

		CollapsibleComponent pp = new CollapsibleComponent(new MyMenuHeaderItem("Simulation",null));
		pp.setCollapsibleComponent(p);
		f.add(pp);
		f.setVisible(true);
		f.setSize(400, 400);
		f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

	}

}
