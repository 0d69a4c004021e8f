/*
 * A collapsible panel whose content is a vertical panel of child items. Toggle-button children
 * added through the public addItem are also tracked, so opening the panel can expand the first of
 * them and closing it can deselect them all. Other components enter and leave the same panel
 * through the protected addItem and removeItem overloads, which subclasses use.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;

import org.jdesktop.swingx.VerticalLayout;

import se.belbezo.facilialib.gui.component.ComponentFactory;

/**
 * A class that adds a collapsible panel.
 */
public class CollapsibleMultiComponentPanel extends CollapsibleComponent {

	/**
	 * The content panel
	 */
	JPanel content;

	/**
	 * Toggle children in insertion order; components added through addItem(Component) are not in
	 * this list.
	 */
	private final ArrayList<JToggleButton>	toggleComponents = new ArrayList<JToggleButton>();

	
	public CollapsibleMultiComponentPanel(JButton headerButton) {
		this(headerButton, JXModifiedCollapsiblePane.AnimationParams.getDefault());
	}

	public CollapsibleMultiComponentPanel(JButton headerButton, JXModifiedCollapsiblePane.AnimationParams animParams) {
		super(headerButton, animParams);


		content	=	ComponentFactory.createPanel(new VerticalLayout());
		super.setCollapsibleComponent(content);
	}


	public void addItem(JToggleButton c) {
		toggleComponents.add(c);
		content.add(c);
	}

	protected void addItem(Component c){
		content.add(c);
	}

	protected void removeItem(Component c){
		content.remove(c);
	}
	
	
	@Override
	public void setSelected(boolean value) {
		super.setSelected(value);

		// content is null during the superclass constructor, but that call passes false, so the
		// short-circuit skips every dereference.
		if(value && content.getComponentCount()>0 && content.getComponent(0) instanceof JToggleButton){
			// doClick flips the first child, so the setSelected(true) after it makes sure it ends
			// selected. A collapsed CollapsibleComponent child opens on the click; an open one
			// closes and is then reopened.
			toggleComponents.get(0).doClick();
			toggleComponents.get(0).setSelected(true);
		}
		else{
			// Null when reached from the superclass constructor, before field initializers have
			// run.
			if(toggleComponents!=null){
				for(JToggleButton  b:toggleComponents){
					b.setSelected(false);
				}
			}
			
		}
			
		
	}



	public static void main(String[] args) {

		JFrame f = ComponentFactory.createFrame();
		JPanel p = ComponentFactory.createPanel(new VerticalLayout());

		new CollapsiblePanelGroup(false);

		CollapsibleMultiComponentPanel pp = new CollapsibleMultiComponentPanel(new MyMenuHeaderItem("Simulation",null)) ;

		JButton headerButton = new MyMenuItem("Sub header item");
		
		CollapsibleComponent collC = new CollapsibleComponent(headerButton);
		collC.setCollapsibleComponent(ComponentFactory.createLabel("sub item content"));
		collC.setCollapsed(true);

		// CollapsibleComponent is a JToggleButton, so this call uses the public addItem and the
		// sub item is tracked.
		pp.addItem(collC);
		
		pp.setCollapsed(true);

		CollapsibleMultiComponentPanel pp2 =  new CollapsibleMultiComponentPanel(new MyMenuHeaderItem("Simulation 2",null));
		JButton headerButton2 = new MyMenuItem("Sub header item 2");
		CollapsibleComponent collC2 = new CollapsibleComponent(headerButton2);
		collC2.setCollapsibleComponent(ComponentFactory.createLabel("sub item 2 content"));
		collC2.setCollapsed(true);
		pp2.addItem(collC2);

		p.add(pp);
		p.add(pp2);

		f.add(p);
		f.setVisible(true);
		f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

	}

}
