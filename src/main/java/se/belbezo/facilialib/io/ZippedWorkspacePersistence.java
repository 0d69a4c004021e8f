package se.belbezo.facilialib.io;

import java.io.File;
import java.io.IOException;

import se.belbezo.facilialib.domain.workspace.DefaultProject;
import se.belbezo.facilialib.domain.workspace.IProject;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.util.DefaultProgressSupport;
import se.belbezo.facilialib.util.ZipUtil;

/**
 * Keeps projects as zip files. An open project is unpacked into a folder named by the project in
 * the workspace home, where the application reads and writes its files; saving packs the folder
 * into the project file again, and closing removes the folder.
 * <p>
 * A project folder holds the model file (model.xml) and, under "simulation", the simulation
 * model (simulation.xml) and the results. Subclasses build the project objects and read and
 * write the files of the folder.
 */
public abstract class ZippedWorkspacePersistence
{
	private final File workspaceHome;
	private String defaultProjectExtension = "zip";

	/** Progress of saving, 0 to 100, reported to the progress support that is set. */
	protected DefaultProgressSupport progressSupport = new DefaultProgressSupport(IProgressSupport.NULL_SUPPORT, 0, 100);

	/**
	 * @throws IOException when the workspace home does not exist and cannot be created
	 */
	public ZippedWorkspacePersistence(File workspaceHome) throws IOException
	{
		if (workspaceHome == null)
			throw new WorkspacePersistenceException("No workspace directory");
		if (!workspaceHome.isDirectory() && !workspaceHome.mkdirs())
			throw new WorkspacePersistenceException("Cannot create the workspace directory " + workspaceHome);
		this.workspaceHome = workspaceHome;
	}

	public File getWorkspaceHome()
	{
		return workspaceHome;
	}

	public String getDefaultProjectExtension()
	{
		return defaultProjectExtension;
	}

	public void setDefaultProjectExtension(String extension)
	{
		this.defaultProjectExtension = extension;
	}

	public void setProgressSupport(IProgressSupport support)
	{
		progressSupport = new DefaultProgressSupport(support, 0, 100);
	}

	/**
	 * The folder of the (open) project.
	 */
	public File getProjectHome(String projectName)
	{
		return new File(workspaceHome, projectName);
	}

	public File getModelFile(String projectName)
	{
		return new File(getProjectHome(projectName), "model.xml");
	}

	public File getSimulationFile(String projectName)
	{
		return new File(getProjectHome(projectName), "simulation/simulation.xml");
	}

	/**
	 * The single results file of projects of older versions.
	 */
	public File getResultsFile(String projectName)
	{
		return new File(getProjectHome(projectName), "simulation/results/results.dta");
	}

	/**
	 * The name of the project in file: its name without extension.
	 */
	public String getProjectName(File file) throws IOException
	{
		return IOUtil.removeExtension(file);
	}

	/**
	 * A new project with an empty folder; a folder left by an earlier session is removed first.
	 */
	public IProject create(String name) throws IOException
	{
		File home = getProjectHome(name);
		if (home.exists() && !IOUtil.deleteRecursively(home))
			throw new WorkspacePersistenceException("Cannot remove the old directory " + home);
		return createImpl(name);
	}

	/**
	 * Unpacks the project file into its folder and reads it.
	 */
	public IProject open(File file) throws IOException
	{
		String name = getProjectName(file);
		File home = getProjectHome(name);
		if (home.exists() && !IOUtil.deleteRecursively(home))
			throw new WorkspacePersistenceException("Cannot remove the old directory " + home);
		ZipUtil.unzip(file, home);
		DefaultProject project = readImpl(name);
		project.setProjectFile(file);
		return project;
	}

	/**
	 * Writes the project's files and packs its folder into the project file.
	 */
	public void save(IProject p) throws IOException
	{
		DefaultProject project = (DefaultProject) p;
		try
		{
			progressSupport.notifyStarted();
			storeImpl(project);
			progressSupport.notifyProgress(50);
			ZipUtil.zip(project.getProjectHome(), project.getProjectFile());
			project.notifyProjectSaved();
		}
		finally
		{
			progressSupport.notifyFinished();
		}
	}

	/**
	 * Saves the project to another file, which becomes the project's file; after a failed save the
	 * project keeps its file.
	 */
	public void saveAs(IProject p, File file) throws IOException
	{
		File old = p.getProjectFile();
		((DefaultProject) p).setProjectFile(file);
		try
		{
			save(p);
		}
		catch (IOException | RuntimeException e)
		{
			((DefaultProject) p).setProjectFile(old);
			throw e;
		}
	}

	/**
	 * Removes the folder of the project; its file stays.
	 */
	public void close(IProject p) throws IOException
	{
		File home = getProjectHome(p.getName());
		if (home.exists() && !IOUtil.deleteRecursively(home))
			throw new WorkspacePersistenceException("Cannot remove the directory " + home);
	}

	/**
	 * Moves the folder of a project that has been renamed from oldName.
	 */
	public void renameProjectHome(IProject project, String oldName) throws IOException
	{
		File home = getProjectHome(oldName);
		File newHome = getProjectHome(project.getName());
		renameProjectHomeImpl(project, home, newHome);
		((DefaultProject) project).setProjectHome(newHome);
	}

	/**
	 * Releases what the persistence holds; the workspace home stays.
	 */
	public void dispose()
	{
		// the persistence holds no open resources of its own
	}

	/**
	 * A new project named name, with its folder.
	 */
	protected abstract DefaultProject createImpl(String name) throws IOException;

	/**
	 * Reads the project from its unpacked folder.
	 */
	protected abstract DefaultProject readImpl(String name) throws IOException;

	/**
	 * Writes the project's files into its folder.
	 */
	protected abstract void storeImpl(DefaultProject project) throws IOException;

	protected abstract void renameProjectHomeImpl(IProject project, File projectHome, File newProjectHome) throws IOException;
}
