package se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A collapsible panel whose content holds menu buttons and task items sharing one ButtonGroup, so
 * at most one of them is selected. Opening the panel clicks the first button added with
 * addButtonItem, and clicking any such button while closed opens the panel. setTasks replaces the
 * TaskItem entries in the content panel.
 */
public class CollapsibleMultiButtonPanel extends CollapsibleMultiComponentPanel {

	private static int speed = 10;
	/**
	 * Every constructor replaces this initial group, either with the group passed in or with a new
	 * one.
	 */
	private ButtonGroup 			group 	= new ButtonGroup();
	/**
	 * Holds only the buttons added through addButtonItem; TaskItems are not tracked here.
	 */
	private final ArrayList<AbstractButton> 	buttons = new ArrayList<AbstractButton>();
	
	public CollapsibleMultiButtonPanel(JButton headerButton, ButtonGroup group) {
		super(headerButton, new JXModifiedCollapsiblePane.AnimationParams(0, speed, 1f, 1f));
		this.group = group;
	}
	
	public CollapsibleMultiButtonPanel(AbstractAction action, ButtonGroup group) {
		super(new MyMenuHeaderItem(action), new JXModifiedCollapsiblePane.AnimationParams(0, speed, 1f, 1f));
		this.group = group;
	}
	
	public CollapsibleMultiButtonPanel(String title, ImageIcon icon, ButtonGroup group) {
		super(new MyMenuHeaderItem(title,icon), new JXModifiedCollapsiblePane.AnimationParams(0, speed, 1f, 1f));
		this.group = group;
	}




	public CollapsibleMultiButtonPanel(JButton btn) {
		this(btn,new ButtonGroup());
	}

	public CollapsibleMultiButtonPanel(String string, ImageIcon icon) {
		this(string,icon,new ButtonGroup());
	}

	public void addButtonItem(AbstractAction action){
		MyMenuItem b = new MyMenuItem(action);
		addButtonItem(b);
	}
	
	public void addButtonItem(JButton b) {
		group.add(b);
		buttons.add(b);
		// A JButton is not a JToggleButton, so this resolves to the protected addItem(Component),
		// and the button does not join the parent's toggle list.
		addItem(b);

		b.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// When setSelected(true) clicks the first button, super.setSelected has already
				// set the state, so this test is false and no recursion follows.
				if(!isSelected()){
					setSelected(true);
				}
			}
		});
	}

	public void setTasks(Action[] actions) {
		// Copies the group's buttons into a list first, so removing them does not disturb the
		// enumeration being walked.
		Enumeration e = Collections.enumeration(Collections.list(group.getElements()));
		
		while(e.hasMoreElements()){
			group.remove((AbstractButton)e.nextElement());
		}
		
		// Only TaskItem instances leave the content panel; with an empty actions array the panel
		// ends with no tasks.
		for(Component c : content.getComponents()){
			if(c instanceof TaskItem){
				removeItem(c);
			}
		}
		
		for(Action a:actions){
			addTask(a);
		}
	}
	
	
	private void addTask(Action a) {
		TaskItem btn = new TaskItem(a);
		group.add(btn);
		addItem(btn);
	}
	
	
	@Override
	public void setSelected(boolean value) {
		super.setSelected(value);
		if(value){
			if(buttons.size()>0){
				buttons.get(0).doClick();
			}
		}
		else{
			// This field is null when the superclass constructor calls setSelected(false), because
			// its initializer has not run yet.
			if(buttons!=null){
				for(AbstractButton  b:buttons){
					b.setSelected(false);
				}
			}
			
		}
		
		
	}
	
}
