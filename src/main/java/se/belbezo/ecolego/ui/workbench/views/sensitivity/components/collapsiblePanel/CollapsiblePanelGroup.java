/*
 * Holds a group of toggle components and listens to their change events. Unless multiple open
 * members are allowed, it deselects every other member whenever one of them changes.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.components.collapsiblePanel;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A class that handles groups of collapsible menu components
 */
public class CollapsiblePanelGroup implements ChangeListener{
	
	private final ArrayList<AbstractToggleComponent>		coll 	= new ArrayList<AbstractToggleComponent>();
	private final boolean 							allowMultipleOpen;
	
	public CollapsiblePanelGroup(boolean allowMultipleOpen) {
		this.allowMultipleOpen = allowMultipleOpen;
	}
	
	/**
	 * Defaults to allowing only one open member at a time.
	 */
	public CollapsiblePanelGroup(){
		this.allowMultipleOpen = false;
	}
	
	
	public void add(AbstractToggleComponent c){
		coll.add(c);

		c.addChangeListener(this);
	}

	/**
	 * Reacts to any change event from a member, whether or not that member became selected. With
	 * allowMultipleOpen true, nothing happens.
	 */
	public void stateChanged(ChangeEvent e) {
		
		AbstractToggleComponent src = (AbstractToggleComponent) e.getSource();
		
		if(!allowMultipleOpen){
			for(AbstractToggleComponent p : coll){
				if(src!=p){
					p.setSelected(false);
				}
			}
		}
		
		
	}
	
	

}
