package se.belbezo.facilialib.gui.workbench;

import java.beans.PropertyChangeListener;
import java.util.HashMap;

import se.belbezo.facilialib.domain.workspace.IProject;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.domain.workspace.WorkspaceEvent;
import se.belbezo.facilialib.domain.workspace.WorkspaceListener;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;

/**
 * The global selection manager keeps track of selected objects<br>
 * (at least one object of a type).
 */

public class SelectionManager {

   /** CurrentDataObject "used" by the application. 
    * @see #selections */
   public final static String SELECTED_DATA_OBJECT_MODEL = "selected-data-object-model";   
   
   /** Selected Project */
   public final static String PROPERTY_SELECTED_PROJECT = "selected-project";
   
   /** Latest active selection */
   private final static String PROPERTY_LATEST_SELECTION = "latest-selection";
   
	/* <String, Object> */
	protected HashMap selections = new HashMap();	

   protected Object lastSelection;
   protected String lastSelectionType;
   
	protected BelbezoPropertyChangeSupport support;

	private WorkspaceHandler workspaceHandler;
	
	public SelectionManager() {
      support = new BelbezoPropertyChangeSupport(this);
      if (Workspace.getWorkspace() != null) {
      	workspaceHandler = new WorkspaceHandler();
      	Workspace.getWorkspace().addWorkspaceListener(workspaceHandler);
      }
   }

	/**
	 * Get the selection for the object type
    * 
	 * @param objectType the type of selection
	 * @return the object or <code>null</code>
	 */
	public Object getSelection(String objectType) {
		return selections.get(objectType);
	}

	/**
	 * Set the selection for the type to the object.<P>
	 * A change event is fired for the type and one for the latest selection
	 * @param type the type of selection
	 * @param object the object to be selected
	 */
	public void setSelection(String type, Object object) {
		if (getSelection(type) == object) return;
		Object old = selections.get(type);
		if (old == null && object == null) return;
		selections.put(type, object);
		support.firePropertyChange(type, old, object);
      lastSelectionType = type;
      lastSelection = object;
      support.firePropertyChange(PROPERTY_LATEST_SELECTION, old, object);
	}

   /**
    * Returns the latest selection of any type.
    * @return the latest selection of any type or <code>null</code>.
    */
   public Object getLastSelection() {
      return lastSelection;
   }

   /**
    * Returns the type of the latest selection
    * @return the type of the latest selection or <code>null</code>.
    */
   public String getLastSelectionType() {
      return lastSelectionType;
   }

   /**
	 * Set the selected project, shortcut to setSelection
    * @param project the selected project   
	 */
	public void setSelectedProject(final IProject project) {
		setSelection(PROPERTY_SELECTED_PROJECT, project);
	}

	/**
	 * Get the current selected project, shortcut to getSelection
    * @return the selected project, can be <code>null</code>
	 */
	public IProject getSelectedProject() {
		return (IProject) getSelection(PROPERTY_SELECTED_PROJECT);
	}
   
   /**
    * Adds listener for general events
    * @param listener the listener to be added.
    */
   public void addPropertyChangeListener(PropertyChangeListener listener) {
      support.addPropertyChangeListener(listener);
   }
   
   public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
      support.addPropertyChangeListener(propertyName, listener);
   }
   
   public void removePropertyChangeListener(PropertyChangeListener listener) {
      support.removePropertyChangeListener(listener);
   }
   
   public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
      support.removePropertyChangeListener(propertyName, listener);
   }

	public class WorkspaceHandler implements WorkspaceListener {
		public void projectChanged(WorkspaceEvent event) {
			if (event.getType() == WorkspaceEvent.Type.CREATED || event.getType() == WorkspaceEvent.Type.OPENED) 
				setSelectedProject(event.getProject());
			else if (event.getType() == WorkspaceEvent.Type.CLOSED) {
				int count = Workspace.getWorkspace().getNumberOfProjects();
				if (count == 0)
					setSelectedProject(null);
				else
					setSelectedProject(Workspace.getWorkspace().getProject(0));
			}
		}
	}
	
	public void dispose() {
		if(Workspace.getWorkspace(false)!=null)
			Workspace.getWorkspace().removeWorkspaceListener(workspaceHandler);
	}
}
