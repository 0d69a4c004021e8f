package se.belbezo.facilialib.domain.workspace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.filechooser.FileFilter;

import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.io.ZippedWorkspacePersistence;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;

/**
 * The open projects. Projects are created, opened, saved and closed through the workspace
 * persistence, and each is known by its name. Workspace listeners hear of those steps; property
 * change listeners hear the events of all open projects (and of what they relay), and an
 * "elements" event with the project when one is added (old value null) or removed (new value
 * null). A project may not take the name of another open one, nor a name that is not a valid
 * file name ({@link IOUtil#isValidFileName}), nor that of another file beside its project file; a
 * renamed project's folder moves and its file takes the new name.
 * <p>
 * The application has one shared workspace ({@link #createWorkspace()}); more may be made for
 * other uses.
 */
public class Workspace {

	public static final String PROPERTY_ELEMENTS = "elements";

	private static Workspace workspace;

	private final List<IProject> projects = new CopyOnWriteArrayList<IProject>();
	private final List<WorkspaceListener> listeners = new CopyOnWriteArrayList<WorkspaceListener>();
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private final PropertyChangeListener relayer = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			changeSupport.firePropertyChange(evt);
		}
	};
	private final VetoableChangeListener nameChecker = new VetoableChangeListener() {
		@Override
		public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
			// nor the name of another file of the project file's folder than its saved one, which Save would overwrite
			File file = ((IProject) evt.getSource()).getProjectFile();
			File renamed = file != null ? renamed(file, (String) evt.getNewValue()) : null;
			if (!IOUtil.isValidFileName((String) evt.getNewValue()) || getProject((String) evt.getNewValue()) != null
					|| renamed != null && !renamed.equals(file) && !renamed.equals(((DefaultProject) evt.getSource()).getSavedFile())
					&& renamed.exists()) {
				throw new PropertyVetoException("The project name \"" + evt.getNewValue() + "\" is not a valid file name or is in use", evt);
			}
		}
	};
	private final PropertyChangeListener renamer = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (!(evt.getSource() instanceof DefaultProject)) {
				return; // relayed from an object of the project
			}
			DefaultProject project = (DefaultProject) evt.getSource();
			try {
				persistence().renameProjectHome(project, (String) evt.getOldValue());
			} catch (IOException e) {
				Resources.log("Failed to move the folder of project " + project.getName(), e);
			}
			File file = project.getProjectFile();
			if (file != null) {
				project.setProjectFile(renamed(file, project.getName()));
			}
		}
	};

	/** The file of the same folder and extension as the project file that a project of the name saves to. */
	private static File renamed(File file, String name) {
		return new File(file.getParentFile(), name + file.getName().substring(IOUtil.removeExtension(file).length()));
	}

	private ZippedWorkspacePersistence persistence;
	private FileFilter projectFileFilter;

	/**
	 * Creates the shared workspace, unless it exists.
	 * 
	 * @return the shared workspace
	 */
	public static synchronized Workspace createWorkspace() {
		if (workspace == null) {
			workspace = new Workspace();
		}
		return workspace;
	}

	public static synchronized boolean isCreated() {
		return workspace != null;
	}

	/**
	 * @return the shared workspace, created when missing
	 */
	public static Workspace getWorkspace() {
		return getWorkspace(true);
	}

	/**
	 * @param create whether the shared workspace is created when missing
	 * @return the shared workspace, or null when it is missing and not to be created
	 */
	public static synchronized Workspace getWorkspace(boolean create) {
		return create ? createWorkspace() : workspace;
	}

	public ZippedWorkspacePersistence getWorkspacePersistence() {
		return persistence;
	}

	public void setWorkspacePersistence(ZippedWorkspacePersistence persistence) {
		this.persistence = persistence;
	}

	public FileFilter getProjectFileFilter() {
		return projectFileFilter;
	}

	public void setProjectFileFilter(FileFilter projectFileFilter) {
		this.projectFileFilter = projectFileFilter;
	}

	public int getNumberOfProjects() {
		return projects.size();
	}

	public IProject getProject(int index) {
		return projects.get(index);
	}

	/**
	 * @return the open project with the name, or null
	 */
	public IProject getProject(String name) {
		for (IProject p : projects) {
			if (name == null ? p.getName() == null : name.equals(p.getName())) {
				return p;
			}
		}
		return null;
	}

	public List<IProject> getProjects() {
		return Collections.unmodifiableList(new ArrayList<IProject>(projects));
	}

	private ZippedWorkspacePersistence persistence() throws IOException {
		if (persistence == null) {
			throw new IOException("No workspace persistence");
		}
		return persistence;
	}

	/**
	 * @throws IOException when a project of the name is open or its folder cannot be made
	 */
	public IProject createProject(String name) throws IOException {
		if (getProject(name) != null) {
			throw new IOException("A project named " + name + " is open");
		}
		IProject project = persistence().create(name);
		add(project, WorkspaceEvent.Type.CREATED);
		return project;
	}

	/**
	 * @throws IOException when a project of the same name is open or the file cannot be read
	 */
	public IProject openProject(File file) throws IOException {
		String name = persistence().getProjectName(file);
		if (getProject(name) != null) {
			throw new IOException("A project named " + name + " is open");
		}
		IProject project = persistence().open(file);
		if (project instanceof DefaultProject) {
			// the project is as in its file
			((DefaultProject) project).notifyProjectSaved();
		}
		add(project, WorkspaceEvent.Type.OPENED);
		return project;
	}

	public void saveProject(String name) throws IOException {
		IProject project = getProject(name);
		if (project == null) {
			throw new IOException("No open project named " + name);
		}
		persistence().save(project);
		fireProjectChanged(new WorkspaceEvent(this, WorkspaceEvent.Type.SAVED, project));
	}

	/**
	 * Closes the project of the name; nothing happens when none is open.
	 */
	public void closeProject(String name) throws IOException {
		IProject project = getProject(name);
		if (project != null) {
			try {
				persistence().close(project);
			} finally {
				projects.remove(project);
				project.removePropertyChangeListener(relayer);
				project.removeVetoableChangeListener(IDataObject.NAME.getKey(), nameChecker);
				project.removePropertyChangeListener(IDataObject.NAME.getKey(), renamer);
				project.removeNotify();
				changeSupport.firePropertyChange(PROPERTY_ELEMENTS, project, null);
				fireProjectChanged(new WorkspaceEvent(this, WorkspaceEvent.Type.CLOSED, project));
			}
		}
	}

	private void add(IProject project, WorkspaceEvent.Type type) {
		projects.add(project);
		project.addNotify();
		project.addPropertyChangeListener(relayer);
		project.addVetoableChangeListener(IDataObject.NAME.getKey(), nameChecker);
		project.addPropertyChangeListener(IDataObject.NAME.getKey(), renamer);
		changeSupport.firePropertyChange(PROPERTY_ELEMENTS, null, project);
		fireProjectChanged(new WorkspaceEvent(this, type, project));
	}

	/**
	 * Closes all projects; errors are ignored.
	 */
	public void dispose() {
		for (IProject p : new ArrayList<IProject>(projects)) {
			try {
				closeProject(p.getName());
			} catch (IOException e) {
				// the project is dropped anyway
			}
		}
	}

	public void addWorkspaceListener(WorkspaceListener listener) {
		listeners.add(listener);
	}

	public void removeWorkspaceListener(WorkspaceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners, the last added first (so the views' models have a new project before
	 * the selection manager selects it).
	 */
	protected void fireProjectChanged(WorkspaceEvent event) {
		for (ListIterator<WorkspaceListener> it = listeners.listIterator(listeners.size()); it.hasPrevious();) {
			it.previous().projectChanged(event);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}
}
