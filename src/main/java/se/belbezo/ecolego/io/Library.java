/*
 * Keeps an in-memory tree of the user's model library on disk and moves subsystems between library
 * archives and open projects. `scan` walks the library directory and turns folders, `.eco`/`.eas`
 * archives, and the groups and subsystems inside each archive into a `FileInfo` hierarchy. Only a
 * header slice of each archive's `model.xml` is read for this. Visitor classes walk that tree to
 * find models by name and location. Library projects are opened in a private temporary `Workspace`
 * held in static fields, and content is copied through `TransferManager`, together with missing
 * materials and referenced root-level objects. Imported copies are tagged with `library-*`
 * properties, which `searchForUpdates` later compares against the library's modification dates.
 * `root` must be set by `rescan` or `setLibraryHome` before any search or import method walks it.
 */
package se.belbezo.ecolego.io;

import com.google.common.collect.Sets;
import com.mxgraph.model.mxCell;

import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.GroupSubSystem;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.datatransfer.TransferManager;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ProjectProperties;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.presentation.model.EcolegoGraph;
import se.belbezo.ecolego.presentation.model.IAutoAddFilter;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.views.graph.GraphInfo;
import se.belbezo.ecolego.ui.workbench.views.matrix.MatrixCellInfo;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.IProgressSupport;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.facilialib.util.DefaultProgressSupport;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.PropertyInfo;

/**
 * The Library contains all ecolego files in a given library. At the moment it can only have one Library. This one library is not the workspace but
 * one level above (where all projects are located)
 */
public class Library {
	/**
	 * Property keys stamped on imported subsystems. `getFromLibrary` and `searchForUpdates` use
	 * the same text as string literals, so changing a value here also means changing those
	 * literals.
	 */
	public static final String LIBRARY_MODIFICATION_DATE = "library-modification-date";
	public static final String LIBRARY_NAME = "library-name";
	public static final String LIBRARY_PROJECT = "library-project";
	public static final String LIBRARY_FOLDER = "library-folder";
	public static final String LIBRARY_GROUP = "library-group";
	public static final String LIBRARY_IMPORTED_DATE = "library-imported-date";

	public static Library instance;

	/**
	 * Creates the instance on first call. `isCreated` reports whether that has happened without
	 * creating one.
	 */
	public static Library getInstance() {
		if (instance == null) {
			instance = new Library();
		}
		return instance;
	}

	public static boolean isCreated() {
		return instance != null;
	}

	/**
	 * Closes the shared workspace and persistence and deletes the temporary workspace directory
	 * made in the constructor. Projects cannot be opened through this library afterwards.
	 */
	public void dispose() {
		workspace.dispose();
		persistence.dispose();
		IOUtil.deleteRecursively(persistence.getWorkspaceHome());
	}

	/**
	 * The folder structure in the library
	 */
	public static class FileInfo {
		/**
		 * `lastModified` is the file's disk timestamp captured when the node was built or last
		 * refreshed. `isRefreshNeeded` compares it with the current disk value.
		 */
		File file;
		FileInfo parent;
		long lastModified;

		public FileInfo(File file, FileInfo parent) {
			this.file = file;
			this.parent = parent;
			// Taking the snapshot here also refreshes the snapshot of every ancestor node.
			updateLastModified();
		}

		private void updateLastModified() {
			updateLastModified(false);
		}

		/**
		 * Stores this file's current timestamp, then refreshes each ancestor the same way up to
		 * the root.
		 */
		void updateLastModified(boolean recursive) {
			lastModified = file.lastModified();
			if (parent != null) {
				parent.updateLastModified();
			}
		}

		public long getLastModified() {
			return lastModified;
		}

		public File getFile() {
			return file;
		}

		public FileInfo getParent() {
			return parent;
		}

		public String getName() {
			return file.getName();
		}

		@Override
		public String toString() {
			return getName();
		}

		/**
		 * Returns an empty list for every node type. The subclasses keep their children in their
		 * own typed lists, reached through their own getters.
		 */
		public List<FileInfo> getChildren() {
			return (List) Collections.emptyList();
		}

		/**
		 * A plain node visits only itself. Subclasses visit themselves first and then their
		 * children, so the walk is pre-order.
		 */
		public void visit(IFileInfoVisitor info) {
			info.visit(this);
		}
	}

	public static class FolderInfo extends FileInfo {
		/**
		 * Both lists are created on the first add and stay null until then. The getters hide this
		 * with `guaranteeNotNull`, and `visit` checks for null.
		 */
		List<FolderInfo> folders;
		List<ProjectInfo> projects;

		public FolderInfo(File file, FileInfo parent) {
			super(file, parent);
		}

		public void removeFolder(FolderInfo child) {
			folders.remove(child);
		}

		public void addFolder(FolderInfo folder) {
			if (folders == null) {
				folders = new ArrayList();
			}
			folders.add(folder);
		}

		public List<FolderInfo> getFolders() {
			return CacheUtil.guaranteeNotNull(folders);
		}

		public void removeProject(ProjectInfo child) {
			projects.remove(child);
		}

		public void addProject(ProjectInfo project) {
			if (projects == null) {
				projects = new ArrayList();
			}
			projects.add(project);
		}

		public List<ProjectInfo> getProjects() {
			return CacheUtil.guaranteeNotNull(projects);
		}

		/**
		 * Order of the walk: this folder, then its subfolders, then its projects. Because
		 * `ModelFinder` keeps the first hit, this order decides which model wins.
		 */
		@Override
		public void visit(IFileInfoVisitor visitor) {
			super.visit(visitor);
			if (folders != null) {
				for (FolderInfo folder : folders) {
					folder.visit(visitor);
				}
			}
			if (projects != null) {
				for (ProjectInfo project : projects) {
					project.visit(visitor);
				}
			}
		}

		@Override
		public String getName() {
			return file.getName();
		}
	}

	public static class GroupInfo extends FileInfo {
		List<ModelInfo> models;
		List<GroupInfo> groups;
		/**
		 * `group` is a group subsystem from the archive's header-only data model. `image` is its
		 * 64x64 icon, or null when the archive has none.
		 */
		ISubSystem group;
		private final Image image;

		public GroupInfo(File file, FileInfo parent, ISubSystem group, Image image) {
			super(file, parent);
			this.group = group;
			this.image = image;
		}

		public void removeGroup(GroupInfo child) {
			groups.remove(child);
		}

		public void addModel(ModelInfo model) {
			if (models == null) {
				models = new ArrayList();
			}
			models.add(model);
		}

		public void addGroup(GroupInfo group) {
			if (groups == null) {
				groups = new ArrayList();
			}
			groups.add(group);
		}

		public Image getImage() {
			return image;
		}

		public List<ModelInfo> getModels() {
			return CacheUtil.guaranteeNotNull(models);
		}

		public List<GroupInfo> getGroups() {
			return CacheUtil.guaranteeNotNull(groups);
		}

		public ISubSystem getGroup() {
			return group;
		}

		/**
		 * Child groups are visited before models placed directly in this group.
		 */
		@Override
		public void visit(IFileInfoVisitor visitor) {
			super.visit(visitor);
			if (groups != null) {
				for (GroupInfo group : groups) {
					group.visit(visitor);
				}
			}
			if (models != null) {
				for (ModelInfo model : models) {
					model.visit(visitor);
				}
			}
		}

		@Override
		public String getName() {
			return RendererUtil.getDisplayName(group, true, false);
		}
	}

	public static class ProjectInfo extends FileInfo {
		List<ModelInfo> models;
		List<GroupInfo> groups;
		/**
		 * Header properties parsed from the archive. `getName` prefers the full name stored there.
		 */
		ProjectProperties properties;

		public ProjectInfo(File file, FileInfo parent, ProjectProperties projectProperties) {
			super(file, parent);
			this.properties = projectProperties;
		}

		public void removeGroup(GroupInfo child) {
			groups.remove(child);
		}

		public void addModel(ModelInfo model) {
			if (models == null) {
				models = new ArrayList();
			}
			models.add(model);
		}

		public void addGroup(GroupInfo group) {
			if (groups == null) {
				groups = new ArrayList();
			}
			groups.add(group);
		}

		public List<ModelInfo> getModels() {
			return CacheUtil.guaranteeNotNull(models);
		}

		public List<GroupInfo> getGroups() {
			return CacheUtil.guaranteeNotNull(groups);
		}

		@Override
		public void visit(IFileInfoVisitor visitor) {
			super.visit(visitor);
			if (groups != null) {
				for (GroupInfo group : groups) {
					group.visit(visitor);
				}
			}
			if (models != null) {
				for (ModelInfo model : models) {
					model.visit(visitor);
				}
			}
		}

		/**
		 * Uses the project's full name when it is non-empty, else the file name without extension,
		 * else an empty string. Example: `pond.eco` with no full name shows as `pond`.
		 */
		@Override
		public String getName() {
			String fullName = properties != null ? properties.getFullName() : null;
			if (!StringUtil.isEmpty(fullName)) {
				return fullName;
			}
			return file != null ? IOUtil.removeExtension(file) : "";
		}
	}

	public static class ModelInfo extends FileInfo {
		/**
		 * A subsystem of the throwaway data model built while scanning, not of an opened project.
		 * `getFromLibrary` looks up the real object by this one's id.
		 */
		private final ISubSystem subSystem;
		private final Image image;

		public ModelInfo(File file, FileInfo parent, ISubSystem subSystem, Image image) {
			super(file, parent);
			this.subSystem = subSystem;
			this.image = image;
		}

		public ISubSystem getSubSystem() {
			return subSystem;
		}

		public Image getImage() {
			return image;
		}

		@Override
		public String getName() {
			return RendererUtil.getDisplayName(subSystem, true, false);
		}
	}

	/**
	 * Shared by every `Library` object. Each constructor call replaces both.
	 */
	private static EcolegoWorkspacePersistence persistence;
	private static Workspace workspace;

	/**
	 * Empty hook. Projects stay open in the workspace so that `open` can reuse them.
	 */
	protected void close(EcolegoProject project) throws IOException {
	}

	/**
	 * Reuses a project already open under the file's base name. It closes and reopens it when the
	 * file on disk is newer than the timestamp recorded at the last open or save here, or when the
	 * open project belongs to a different file.
	 */
	protected EcolegoProject open(FileInfo info) throws IOException {
		File file = info.getFile();
		String name = IOUtil.removeExtension(file);
		EcolegoProject project = (EcolegoProject) workspace.getProject(name);
		if (project != null) {
			Long modified = lastModified.get(name);
			// The path check matters because the workspace key is only the base name. `a/pond.eco`
			// and `b/pond.eco` share one key, so switching between them forces a reopen.
			if ((file.lastModified() > modified.longValue()) || (!info.getFile().equals(project.getProjectFile()))) {
				workspace.closeProject(name);
				project = null;
			}
		}
		if (project == null) {
			project = (EcolegoProject) workspace.openProject(file);
			lastModified.put(name, file.lastModified());
		}
		return project;
	}

	/**
	 * Makes an empty project in the temporary workspace. The caller must set its project file
	 * before `save`.
	 */
	protected EcolegoProject create(String name) throws IOException {
		return (EcolegoProject) workspace.createProject(name);
	}

	/**
	 * Records the timestamp after saving, so the next `open` does not treat this library's own
	 * save as a change from outside and reopen the project.
	 */
	protected void save(EcolegoProject project) throws IOException {
		workspace.saveProject(project.getName());
		lastModified.put(project.getName(), project.getProjectFile().lastModified());
	}

	/**
	 * Maps a project base name to the file timestamp seen at its last open or save.
	 */
	private Map<String, Long> lastModified;

	public Library() {
		try {
			persistence = new EcolegoWorkspacePersistence(IOUtil.createTempDir("library"));
			workspace = new Workspace();
			workspace.setWorkspacePersistence(persistence);
			lastModified = new HashMap();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the whole tree from disk and then prunes empty groups. `root` is replaced, so
	 * `FileInfo` objects held from an earlier scan no longer belong to it.
	 */
	public void rescan(IProgressSupport support) {
		this.root = scan(getLibraryHome(), support != null ? support : IProgressSupport.NULL_SUPPORT);
		trim(null, this.root);
	}

	public File getLibraryHome() {
		return EcolegoWorkspacePersistence.getUserLibraryDir();
	}

	/**
	 * True when nothing has been scanned yet, or when any folder or project file on disk is newer
	 * than its snapshot. Group and model nodes are not checked; they share their project's file.
	 */
	public boolean isRefreshNeeded() {
		return isRefreshNeeded(this.root);
	}

	private boolean isRefreshNeeded(FolderInfo root) {
		if ((root == null) || (root.getFile().lastModified() > root.getLastModified())) {
			return true;
		}
		for (FolderInfo info : root.getFolders()) {
			if (isRefreshNeeded(info)) {
				return true;
			}
		}
		for (ProjectInfo info : root.getProjects()) {
			if (info.getFile().lastModified() > info.getLastModified()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Recursive directory walk. Hidden entries are skipped, subdirectories become `FolderInfo`
	 * children, `eco`/`eas` files are scanned as projects, and other files are ignored. When
	 * `listFiles` returns null, the result is a folder node with no children.
	 */
	private FolderInfo scan(File home, IProgressSupport support) {
		FolderInfo parent = new FolderInfo(home, null);
		File[] files = home.listFiles();
		if (files != null) {
			for (int f = 0; f < files.length; f++) {
				File file = files[f];
				if (support != null) {
					support.notifyProgress(f, files.length, String.format(EcolegoMessages
					    .getString("Library.ScanningFolderProgressMessage"), new Object[] { file.getName() }));
				}
				if (!file.isHidden()) {
					// Each entry gets its own slice of this level's 0–100 progress range. For
					// entry f of n the slice is 100f/n to (100f+100)/n; f=1, n=4 gives 25 to 50.
					IProgressSupport subSupport = support != null ? new DefaultProgressSupport(support, 100 * f
					    / files.length, (100 * f + 100) / files.length) : null;
					if (file.isDirectory()) {
						parent.addFolder(scan(file, subSupport));
					} else {
						String extension = IOUtil.getExtension(file);
						if ("eco".equals(extension) || "eas".equals(extension)) {
							scanProject(file, parent, subSupport);
						}
					}
				}
			}
		}
		return parent;
	}

	/**
	 * Loops run from the last index down, so a removal during a nested trim cannot shift indices
	 * still to be visited. Only groups are ever removed; empty folders and projects stay in the
	 * tree.
	 */
	private void trim(FolderInfo parent, FolderInfo child) {
		if (child.getFolders().size() > 0) {
			for (int i = child.getFolders().size() - 1; i >= 0; i--) {
				trim(child, child.getFolders().get(i));
			}
		}
		if (child.getProjects().size() > 0) {
			for (int i = child.getProjects().size() - 1; i >= 0; i--) {
				trim(child, child.getProjects().get(i));
			}
		}
	}

	private void trim(FolderInfo parent, ProjectInfo child) {
		if (child.getGroups().size() > 0) {
			for (int i = child.getGroups().size() - 1; i >= 0; i--) {
				trim(child, child.getGroups().get(i));
			}
		}
	}

	/**
	 * Post-order: subgroups are trimmed first, so a group left empty once its subgroups go is
	 * removed too. Example: project, then group A, then group B with no models. B is removed from
	 * A, then A has 0 groups and 0 models and is removed from the project.
	 */
	private void trim(FileInfo parent, GroupInfo child) {
		if (child.getGroups().size() > 0) {
			for (int i = child.getGroups().size() - 1; i >= 0; i--) {
				trim(child, child.getGroups().get(i));
			}
		}
		// Empty means no remaining subgroups and no models. The group is removed from whichever
		// kind of parent holds it.
		if (child.getGroups().size() + child.getModels().size() == 0) {
			if ((parent instanceof ProjectInfo)) {
				((ProjectInfo) parent).removeGroup(child);
			} else if ((parent instanceof GroupInfo)) {
				((GroupInfo) parent).removeGroup(child);
			}
		}
	}

	/**
	 * Parses the archive's header slice into a new `DataModel` and builds a `ProjectInfo` with a
	 * `GroupInfo` or `ModelInfo` under it for each listed subsystem. Parents are found through the
	 * `groups` map, in which the root subsystem maps to the `ProjectInfo`.
	 */
	private void scanProject(File file, FolderInfo folderInfo, IProgressSupport subSupport) {
		String xml = getModelXml(file);
		if (subSupport != null) {
			subSupport.notifyProgress(10, String.format(EcolegoMessages
			    .getString("Library.ScanningFolderProgressMessage"), new Object[] { file.getName() }));
		}
		if (xml != null) {
			try {
				DataModel dataModel = new DataModel();
				XMLPersistence.getInstance().readDataModel(xml, dataModel);
				if (subSupport != null) {
					subSupport.notifyProgress(20, String.format(EcolegoMessages
					    .getString("Library.ScanningFolderProgressMessage"), new Object[] { file.getName() }));
				}

				ProjectInfo projectInfo = new ProjectInfo(file, folderInfo, dataModel.getProjectProperties());

				Map<ISubSystem, FileInfo> groups = new HashMap();
				groups.put(dataModel.getRootSubSystem(), projectInfo);

				List<ISubSystem> toScan = new ArrayList();
				// Only subsystems whose id contains no '.' become tree nodes.
				for (ISubSystem subSystem : dataModel.getFinder().getFullSubSystemHierarchy()) {
					String id = subSystem.getId();
					if ((id != null) && (id.indexOf('.') == -1)) {
						toScan.add(subSystem);
					}
				}

				for (int s = 0; s < toScan.size(); s++) {
					ISubSystem subSystem = toScan.get(s);
					if (subSupport != null) {
						// Subsystems share the 20–100 part of the archive's progress range. For
						// s=2 of 4 this reports 20 + 80·2/4 = 60.
						subSupport.notifyProgress(20 + 80 * s / toScan.size(), String.format(EcolegoMessages
						    .getString("Library.ScanningFileAndSubSystemProgressMessage"), new Object[] {
						    file.getName(), subSystem.getName() }));
					}

					Image icon = getImage(file, (SubSystemBlock) subSystem);

					// The parent must already be in the map, which happens only when the finder
					// lists a group before the subsystems inside it. Only group subsystems are put
					// in the map, so a model's children never get their own parent node.
					FileInfo parentInfo = groups.get(subSystem.getSubSystem());
					if ((subSystem instanceof GroupSubSystem)) {
						GroupInfo groupInfo = new GroupInfo(file, parentInfo, subSystem, icon);
						if ((parentInfo instanceof ProjectInfo)) {
							((ProjectInfo) parentInfo).addGroup(groupInfo);
						} else {
							((GroupInfo) parentInfo).addGroup(groupInfo);
						}
						groups.put(subSystem, groupInfo);
					} else {
						ModelInfo modelInfo = new ModelInfo(file, parentInfo, subSystem, icon);
						if ((parentInfo instanceof ProjectInfo)) {
							((ProjectInfo) parentInfo).addModel(modelInfo);
						} else {
							((GroupInfo) parentInfo).addModel(modelInfo);
						}
					}
				}

				// The project joins the folder only after the whole parse succeeds. On
				// `IOException` it is logged and left out of the tree.
				folderInfo.addProject(projectInfo);
			} catch (IOException e) {
				Resources.log("Scanning models for " + file, e);
			}
		}
	}

	/**
	 * Returns the subsystem's icon scaled to 64x64. Returns null when the image entry is absent,
	 * `ImageIO` cannot decode it, or reading fails.
	 */
	private Image getImage(File file, SubSystemBlock subSystem) {
		try (ZipFile zipFile = new ZipFile(file)) {
			// Entry names are tried first with a backslash and then with a forward slash
			// separator. `ZipFile` returns null for a missing entry, which moves on to the next
			// form.
			InputStream inputStream = zipFile.getInputStream(new ZipEntry("images\\" + subSystem.getImageFileName()));
			if (inputStream == null) {
				inputStream = zipFile.getInputStream(new ZipEntry("images/" + subSystem.getImageFileName()));
			}
			if (inputStream == null) {
				return null;
			}
			Image image = ImageIO.read(inputStream);
			if (image == null) {
				return null;
			}
			return GUIUtil.createScaledImage(image, 64, 64);
		} catch (IOException e) {
			Resources.log("Reading image " + file, e);
		}
		return null;
	}

	/**
	 * Copies `model.xml` from the first line containing `<project-properties` through the line
	 * containing `</hierarchy-model>`, so only project properties and the subsystem hierarchy are
	 * read. Lines are joined without line breaks. A missing entry or marker ends in an exception
	 * that the catch logs, and the method returns null.
	 */
	protected String getModelXml(File file) {
		try (ZipFile zipFile = new ZipFile(file)) {
			ZipEntry entry = new ZipEntry("model.xml");
			BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry), "UTF-8"));
			StringWriter bos = new StringWriter();
			// The opening and closing tags give the copied slice one enclosing element for
			// `readDataModel`.
			bos.write("<truncated>");
			String line = reader.readLine();
			// Lines before the properties marker are dropped.
			while (line.indexOf("<project-properties") == -1) {
				line = reader.readLine();
			}
			while (line.indexOf("</hierarchy-model>") == -1) {
				bos.write(line);
				line = reader.readLine();
			}
			bos.write(line);
			bos.write("</truncated>");
			return bos.toString();
		} catch (Exception e) {
			Resources.log("Reading model.xml", e);
		}
		return null;
	}

	/**
	 * Null until `rescan` or `setLibraryHome` sets it. The search methods and `getFolderPath`
	 * dereference it without a check.
	 */
	private FolderInfo root;

	private interface IFileInfoVisitor {
		public void visit(Library.FileInfo info);
	}

	public FolderInfo getRootFolder() {
		return this.root;
	}

	/**
	 * Does nothing if the directory equals the current root's file. Otherwise it stores the new
	 * directory and installs an empty root, and `rescan` is needed to fill it.
	 */
	public void setLibraryHome(File file) {
		if ((this.root != null) && (this.root.getFile().equals(file))) {
			return;
		}
		EcolegoWorkspacePersistence.setUserLibraryDir(file);
		this.root = new FolderInfo(file, null);
	}

	/**
	 * Fully opens the library archive and first copies over any materials the target lacks by
	 * name. It then copies the subsystem with its root-level dependencies and stamps the copy with
	 * the `library-*` properties. The `finally` block restores the previous project lookup and
	 * closes the project even if the copy fails.
	 */
	public ISubSystem getFromLibrary(ModelInfo info, final EcolegoProject targetProject, Object targetObject)
	    throws IOException {
		final EcolegoProject project = open(info);
		ISubSystem importedSubSystem = null;

		TransferManager.IProjectLookup old = TransferManager.getInstance().getProjectLookup();
		try {
			// While the copy runs, every project name resolves to the library project, so
			// `TransferManager` reads references from it.
			TransferManager.getInstance().setProjectLookup(new TransferManager.IProjectLookup() {
				public EcolegoProject getProject(String name) {
					return project;
				}
			});
			// `info` holds an object of the header-only scan model. The matching object of the
			// opened project is found by id.
			ISubSystem subSystem = (ISubSystem) project.getDataModel().getFinder().getById(info.getSubSystem().getId());

			// Materials are compared only by name. A target material with the same name is kept
			// and the library's version is not copied.
			List<IMaterial> newMaterials = getNewMaterials(project, targetProject);
			if (newMaterials.size() > 0) {
				Transferable transferable = TransferManager.getInstance().createTransferable(project, newMaterials);
				Object targetSubSystem = targetObject;
				// Material transfer needs a subsystem. A matrix cell gives its subsystem, and a
				// graph target gives the object whose GUID equals the cell id. `copySubSystem`
				// still receives the original `targetObject`.
				if ((targetSubSystem instanceof MatrixCellInfo)) {
					targetSubSystem = ((MatrixCellInfo) targetObject).getSubSystem();
				} else if ((targetSubSystem instanceof GraphInfo)) {
					String subId = ((GraphInfo) targetObject).getTargetSubSystem().getId();
					targetSubSystem = targetProject.getDataModel().getFinder()
					    .getByGUID(GUID.create(subId));
				}
				TransferManager.getInstance().transfer(targetProject, targetSubSystem, transferable, DnDConstants.ACTION_COPY);
			}

			importedSubSystem = copySubSystem(project, subSystem, targetProject, targetObject);

			// Records where the copy came from: the library model name, its modification date at
			// import time, the archive file name, the folder path relative to the library root,
			// and the dotted group path. `searchFor` matches on these values later.
			importedSubSystem.setProperty("library-name", info.getSubSystem().getName());
			importedSubSystem.setProperty("library-modification-date", Long.valueOf(info.getSubSystem()
			    .getModificationDate()));
			importedSubSystem.setProperty("library-project", getProjectInfo(info).getFile().getName());
			importedSubSystem.setProperty("library-folder", getFolderPath(info));
			importedSubSystem.setProperty("library-group", getGroupPath(info));
			importedSubSystem.setProperty("library-imported-date", Long.valueOf(System.currentTimeMillis()));
		} finally {
			TransferManager.getInstance().setProjectLookup(old);
			close(project);
		}
		return importedSubSystem;
	}

	/**
	 * Path of the archive relative to the library root. Backslashes become '/', so stored values
	 * compare equal whichever separator the platform uses.
	 */
	private String getFolderPath(ModelInfo info) {
		ProjectInfo projectInfo = getProjectInfo(info);
		String relpath = IOUtil.toRelativePath(this.root.getFile(), projectInfo.getFile());
		return relpath.replace('\\', '/');
	}

	/**
	 * Climbs the parent links to the enclosing project. Each `ModelInfo` built by `scanProject`
	 * has one above it.
	 */
	private ProjectInfo getProjectInfo(ModelInfo info) {
		FileInfo parent;
		for (parent = info.getParent(); !(parent instanceof ProjectInfo); parent = parent.getParent()) {
		}
		return (ProjectInfo) parent;
	}

	/**
	 * Builds a dotted path by prepending each enclosing group's name, stopping at the first node
	 * that is not a group. A model in group B inside group A gives `A.B`; a model directly under
	 * the project gives an empty string.
	 */
	public String getGroupPath(ModelInfo info) {
		FileInfo parent = info.getParent();
		StringBuffer buffer = new StringBuffer();
		while ((parent instanceof GroupInfo)) {
			if (buffer.length() > 0) {
				buffer.insert(0, '.');
			}
			buffer.insert(0, ((GroupInfo) parent).getGroup().getName());
			parent = parent.getParent();
		}
		return buffer.toString();
	}

	/**
	 * Replaces a subsystem block in the target project with a fresh library copy placed under the
	 * same parent subsystem. It moves the old block's model input and output connectors to the
	 * copy, keeps its matrix position and graph geometry, removes the old block, and gives the
	 * copy its names. The result lists each parameter and lookup table pairing so the caller can
	 * decide which values to carry over with `copyValues`.
	 */
	public List<RetainValuesInfo> replaceWithLibrary(final ModelInfo entryDir, final EcolegoProject targetProject,
	    Object target)
	    throws IOException {
		List<RetainValuesInfo> info = null;

		DataModel dataModel = targetProject.getDataModel();
		// The starting validation state is restored in `finally`, whatever happens in between.
		boolean wasChanging = dataModel.isValidationEnabled();
		try {
			dataModel.setValidationEnabled(false);

			// The target can be a subsystem, a matrix cell holding one, or a graph target whose
			// cell id is parsed as a GUID.
			SubSystemBlock toReplace = null;
			if ((target instanceof ISubSystem)) {
				toReplace = (SubSystemBlock) target;
			} else if ((target instanceof MatrixCellInfo)) {
				toReplace = (SubSystemBlock) ((MatrixCellInfo) target).getObject();
			} else if ((target instanceof GraphInfo)) {
				mxCell subSystemCell = ((GraphInfo) target).getTargetSubSystem();
				String guid = subSystemCell.getId();
				toReplace = (SubSystemBlock) targetProject.getDataModel().getFinder()
				    .getByGUID(GUID.create(guid));
			}

			ISubSystem targetSubSystem = toReplace.getSubSystem();

			// Keeps the old names after the original block is removed. They are applied to the
			// replacement only after removal, so the two blocks never carry the same name at once.
			SubSystemBlock tombstone = new SubSystemBlock(toReplace);

			MatrixTreeConnectionModel matrixModel = targetProject.getPresentationModel().getTreeConnectionModel();
			// Captured before the import, so the list holds only the existing children in their
			// current order.
			List<IDataObject> matrixObjects = getMatrixObjects(targetSubSystem, matrixModel);

			SubSystemBlock replacement = (SubSystemBlock) getFromLibrary(entryDir, targetProject, targetSubSystem);

			DataObjectFinder finder = targetProject.getDataModel().getFinder();

			ModelOutput oldOutput = finder.getModelOutput(toReplace);
			ModelOutput newOutput = finder.getModelOutput(replacement);
			if ((oldOutput != null) && (newOutput != null)) {
				// Iterates over a copy because moving a connector changes the finder's connection
				// list for the old port.
				for (IConnection c : new ArrayList<IConnection>(finder.getConnections(oldOutput))) {
					if ((c instanceof Connector)) {
						DomainUtil.moveConnector((Connector) c, newOutput);
					}
				}
			}

			ModelInput oldInput = finder.getModelInput(toReplace);
			ModelInput newInput = finder.getModelInput(replacement);
			if ((oldInput != null) && (newInput != null)) {
				for (IConnection c : new ArrayList<IConnection>(finder.getConnections(oldInput))) {
					if ((c instanceof Connector)) {
						DomainUtil.moveConnector((Connector) c, newInput);
					}
				}
			}

			// The replacement takes the old block's slot, and `rearrange` applies the resulting
			// order to the matrix.
			int index = matrixObjects.indexOf(toReplace);
			if (index != -1) {
				matrixObjects.set(index, replacement);
			}

			matrixModel.rearrange(targetSubSystem, matrixObjects);

			EcolegoGraph graphModel = targetProject.getPresentationModel().getGraphModel();
			// Geometry is copied only when the old block has a graph cell.
			mxCell oldCell = graphModel.getCell(toReplace);
			if (oldCell != null) {
				mxCell newCell = graphModel.getCell(replacement);
				graphModel.getModel().setGeometry(newCell, oldCell.getGeometry());
			}

			// Validation is switched on and straight off again between steps, so the data model
			// sees it enabled once before the next change.
			dataModel.setValidationEnabled(true);
			dataModel.setValidationEnabled(false);

			// Must run before the old block is removed, because it reads the old block's data
			// model and finder.
			info = getRetainInfo(toReplace, replacement);

			// The old block is removed through its parent `BlockModel`.
			BlockModel model = (BlockModel) toReplace.getParent();
			model.remove(toReplace);

			dataModel.setValidationEnabled(true);
			dataModel.setValidationEnabled(false);
			try {
				replacement.setName(tombstone.getName());
				replacement.setFullName(tombstone.getFullName());
				replacement.setDisplayName(tombstone.getDisplayName());
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
			dataModel.setValidationEnabled(true);
		} catch (Throwable t) {
			// Any error is printed and not thrown. The method then returns whatever retain list
			// was built, or an empty list.
			t.printStackTrace();
		} finally {
			dataModel.setValidationEnabled(wasChanging);
		}
		return CacheUtil.guaranteeNotNull(info);
	}

	/**
	 * Pairs objects by id relative to each subsystem root. Each new object gets an entry with its
	 * old counterpart, or with null when it was added. Old objects left unmatched get entries with
	 * a null new object. Example: old root `Pond` with `Pond.k` and new root `Pond2` with
	 * `Pond2.k` pair under `k`.
	 */
	private List<RetainValuesInfo> getRetainInfo(SubSystemBlock old, SubSystemBlock replacement) {
		DataModel oldModel = DataModel.getDataModel(old);
		DataObjectFinder oldFinder = oldModel.getFinder();
		Map<String, EntryDataObject<?>> oldObjects = getRetainableObjects(old, oldFinder);
		DataModel newModel = DataModel.getDataModel(replacement);
		DataObjectFinder newFinder = newModel.getFinder();

		Map<String, EntryDataObject<?>> newObjects = getRetainableObjects(replacement, newFinder);

		List<RetainValuesInfo> infos = new ArrayList(newObjects.size());
		// Removing matched ids here leaves only the removed objects in `oldObjects` for the next
		// loop.
		for (String id : newObjects.keySet()) {
			EntryDataObject<?> newObject = (EntryDataObject) newObjects.get(id);
			EntryDataObject<?> oldObject = (EntryDataObject) oldObjects.remove(id);
			infos.add(new RetainValuesInfo(id, oldObject, newObject));
		}

		for (String id : oldObjects.keySet()) {
			EntryDataObject<?> oldObject = (EntryDataObject) oldObjects.get(id);
			infos.add(new RetainValuesInfo(id, oldObject, null));
		}

		return infos;
	}

	/**
	 * Collects parameters and lookup tables anywhere in the subsystem's hierarchy, keyed by id
	 * with the root id and the following separator cut off.
	 */
	private Map<String, EntryDataObject<?>> getRetainableObjects(SubSystemBlock old, DataObjectFinder oldFinder) {
		String rootId = old.getId();

		Map<String, EntryDataObject<?>> objects = new HashMap();
		for (ISubSystem s : oldFinder.getSubSystemHierarchy(old)) {
			for (IDataObject edo : oldFinder.getBySubSystem(s)) {
				if (((edo instanceof EcolegoParameter)) || ((edo instanceof LookupTable))) {
					// Assumes each collected id starts with the root id plus one separator
					// character. Example: root `Pond` and id `Pond.Soil.k` give `Soil.k`.
					String relId = edo.getId().substring(rootId.length() + 1, edo.getId().length());
					objects.put(relId, (EntryDataObject) edo);
				}
			}
		}
		return objects;
	}

	/**
	 * Describes one parameter or lookup table across a replacement. `message` stays null only when
	 * both objects exist with the same class and dimension, which is exactly when `canRetain` is
	 * true.
	 */
	public static class RetainValuesInfo {
		EntryDataObject<?> oldObject;
		EntryDataObject<?> newObject;
		String relId;
		String message;
		private static final String MESSAGE_ADDED = EcolegoMessages.getString("Library.ObjectWasAddedMessage");
		private static final String MESSAGE_REMOVED = EcolegoMessages.getString("Library.ObjectWasRemovedMessage");
		private static final String MESSAGE_TYPE_CHANGED_ERROR = EcolegoMessages
		    .getString("Library.ObjectTypeChangedMessage");
		private static final String MESSAGE_DIMENSION_CHANGED_ERROR = EcolegoMessages
		    .getString("Library.ObjectDimensionChangedMessage");

		public RetainValuesInfo(String relId, EntryDataObject<?> oldObject, EntryDataObject<?> newObject) {
			this.relId = relId;
			this.oldObject = oldObject;
			this.newObject = newObject;
			// Checks run in order: added, removed, class changed, dimension changed. The first one
			// that applies sets the message.
			if ((oldObject == null) && (newObject != null)) {
				this.message = MESSAGE_ADDED;
			} else if ((oldObject != null) && (newObject == null)) {
				this.message = MESSAGE_REMOVED;
			} else if (oldObject.getClass() != newObject.getClass()) {
				this.message = MESSAGE_TYPE_CHANGED_ERROR;
			} else if (oldObject.getDimensionForScenario() != newObject.getDimensionForScenario()) {
				this.message = MESSAGE_DIMENSION_CHANGED_ERROR;
			}
		}

		public EntryDataObject<?> getOldObject() {
			return this.oldObject;
		}

		public EntryDataObject<?> getNewObject() {
			return this.newObject;
		}

		public Object getMessage() {
			return this.message;
		}

		public boolean canRetain() {
			return (getMessage() == null) && (this.oldObject != null) && (this.newObject != null);
		}

		public String getRelativeId() {
			return this.relId;
		}
	}

	/**
	 * Returns the user objects of the subsystem's direct child nodes in the matrix tree, in
	 * display order.
	 */
	protected List<IDataObject> getMatrixObjects(ISubSystem targetSubSystem, MatrixTreeConnectionModel matrixModel) {
		DefaultMutableTreeNode parentNode = matrixModel.getTreeNodeFactory()
		    .getNodeForValue(targetSubSystem);

		List<IDataObject> matrixObjects = new ArrayList<IDataObject>();

		for (int i = 0; i < parentNode.getChildCount(); i++) {
			matrixObjects.add((IDataObject) ((DefaultMutableTreeNode) parentNode.getChildAt(i)).getUserObject());
		}
		return matrixObjects;
	}

	/**
	 * Lists source materials whose name is not found in the target's material model.
	 */
	private List<IMaterial> getNewMaterials(EcolegoProject project,
			EcolegoProject targetProject) {
		List<IMaterial> materials = new ArrayList();
		for (IMaterial m : project.getDataModel().getMaterialModel()) {
			if (targetProject.getDataModel().getMaterialModel()
			    .getByName(m.getName()) == null) {
				materials.add(m);
			}
		}
		return materials;
	}

	/**
	 * For a `FolderInfo`, creates a new `.eco` project in that folder and copies the subsystem
	 * into its root. For any other node, it opens that node's project and targets the enclosing
	 * group when there is one. Objects whose ids match the node name or the subsystem name are
	 * removed first, then all source materials and the subsystem are copied and the project is
	 * saved. The project is closed in `finally`.
	 */
	public void addToLibrary(FileInfo info, EcolegoProject sourceProject, ISubSystem subSystem) throws IOException {
		EcolegoProject project = null;

		// `replace` means writing into an existing archive rather than a new one.
		boolean replace = !(info instanceof FolderInfo);
		try {
			ISubSystem targetSubSystem;
			if (replace) {
				project = open(info);
				String parentId = null;
				if ((info instanceof FolderInfo)) {
					parentId = ((GroupInfo) info).getGroup().getId();
				} else if ((info.getParent() instanceof GroupInfo)) {
					parentId = ((GroupInfo) info.getParent()).getGroup().getId();
				}
				targetSubSystem = (ISubSystem) project.getDataModel().getFinder()
				    .getById(parentId);
			} else {
				String name = IOUtil.getUniqueFile(info.getFile(), subSystem.getName()).getName();
				project = create(name);
				project.setProjectFile(new File(info.getFile(), name + ".eco"));
				targetSubSystem = project.getDataModel().getRootSubSystem();
			}

			// Removing the existing entry by name makes a model entry be overwritten rather than
			// duplicated.
			if ((info instanceof ModelInfo)) {
				IDataObject existing = project.getDataModel().getFinder()
				    .getById(info.getName());
				if (existing != null) {
					project.getDataModel().getBlockModel().remove(existing);
				}
			}

			IDataObject existing = project.getDataModel().getFinder()
			    .getById(subSystem.getName());
			if (existing != null) {
				project.getDataModel().getBlockModel().remove(existing);
			}

			// All source materials are transferred, not just the missing ones as in
			// `getFromLibrary`.
			if (sourceProject.getDataModel().getMaterialModel().size() != 0) {
				Transferable transferable = TransferManager.getInstance().createTransferable(sourceProject,
				    sourceProject.getDataModel().getMaterialModel());
				TransferManager.getInstance().transfer(project, this.root, transferable, DnDConstants.ACTION_COPY);
			}

			copySubSystem(sourceProject, subSystem, project, targetSubSystem);

			save(project);
		} finally {
			close(project);
		}
	}

	/**
	 * Copies one subsystem into the target with validation off, restoring the previous validation
	 * state at the end. It then copies the root-level objects (ids without '.') that the copied
	 * blocks refer to, directly or through each other, and that the target lacks. Returns the
	 * copied subsystem.
	 */
	protected ISubSystem copySubSystem(EcolegoProject sourceProject,
			ISubSystem sourceSubSystem, EcolegoProject targetProject, Object target) {
		ISubSystem copied = null;
		boolean wasEnabled = targetProject.getDataModel().isValidationEnabled();
		try {
			targetProject.getDataModel().setValidationEnabled(false);

			Transferable transferable = TransferManager.getInstance().createTransferable(sourceProject, Arrays.asList(new ISubSystem[] { sourceSubSystem }));
			// The transfer returns the created objects. The first one is the copy of the single
			// subsystem passed in.
			copied = (ISubSystem) TransferManager.getInstance().transfer(targetProject, target, transferable, DnDConstants.ACTION_COPY).get(0);

			// Identity-based, so the same object reached through several references is collected
			// once.
			Set<EntryDataObject<?>> dependencies = Sets.newIdentityHashSet();

			List<IBlock> objects = TransferManager.getInstance().findBlocks(Arrays.asList(new IDataObject[] { sourceSubSystem }));

			DataObjectFinder sourceFinder = sourceProject.getDataModel().getFinder();
			DataObjectFinder targetFinder = targetProject.getDataModel().getFinder();
			// Only entry data objects among the copied blocks have references that are followed.
			for (IDataObject d : objects) {
				if ((d instanceof EntryDataObject)) {
					addRootDependenciesRecursively(dependencies, sourceFinder, targetFinder, d);
				}
			}

			// Dependencies are grouped by their source group. Each batch is placed under a group
			// with the same id in the target, created if needed. Creation mode goes back to CREATE even
			// if a transfer fails.
			if (dependencies.size() > 0) {
				// With `DONT_CREATE` in force, the dependency transfers run under that creation
				// mode.
				try {
					TransferManager.getInstance().setCreationMode(TransferManager.DONT_CREATE);
					// Groups dependencies by the source subsystem that contains them, so each
					// batch goes under the matching group in the target.
					Map<ISubSystem, List<EntryDataObject<?>>> byGroup = (Map) dependencies.stream().collect(Collectors.groupingBy(e -> e.getSubSystem()));

					Iterator<Map.Entry<ISubSystem, List<EntryDataObject<?>>>> iterator = byGroup.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<ISubSystem, List<EntryDataObject<?>>> entry = iterator.next();
						// Ensures a group with the same id exists in the target, creating parents
						// as needed.
						ISubSystem parent = assertGroupExists(targetProject.getDataModel(), entry.getKey());
						transferable = TransferManager.getInstance().createTransferable(sourceProject, entry.getValue());

						TransferManager.getInstance().transfer(targetProject, parent, transferable, DnDConstants.ACTION_COPY);
					}
				} finally {
					TransferManager.getInstance().setCreationMode(TransferManager.CREATE);
				}
			}
		} finally {
			targetProject.getDataModel().setValidationEnabled(wasEnabled);
		}
		return copied;
	}

	/**
	 * Returns the target's subsystem matching a source group. The root maps to the target root,
	 * and an existing `GroupSubSystem` with the same id is reused. Otherwise the parent chain is
	 * ensured first through recursion that ends at the root. Example: if neither A nor A.B exists,
	 * A is created under the root, then B under A.
	 */
	private ISubSystem assertGroupExists(DataModel dataModel, ISubSystem group) {
		if (group.isRoot()) {
			return dataModel.getRootSubSystem();
		}
		String id = group.getId();
		IDataObject o = dataModel.getFinder().getById(id);
		// An object with the same id that is not a group is not reused. A new group named like the
		// source is created instead.
		if ((o instanceof GroupSubSystem)) {
			return (ISubSystem) o;
		}
		ISubSystem parent = assertGroupExists(dataModel, group.getSubSystem());
		ISubSystem newGroup;
		// When the id is free the source group is copied. When the id is taken by a non-group
		// object, a new group with the same name is created.
		if (o == null) {
			newGroup = DataObjectFactory.copy(group);
		} else {
			newGroup = dataModel.getFactory().createGroupSubSystem(group.getName(),
			    parent);
		}

		try {
			newGroup.setSubSystem(parent);
		} catch (PropertyVetoException ignored) {
			ignored.printStackTrace();
		}

		// While the new group is added, graph auto-add and matrix node creation are switched off.
		// Both settings are restored in `finally`.
		PresentationModel targetModel = dataModel.getParent().getPresentationModel();
		MatrixTreeConnectionModel.CreationMode oldMode = targetModel.getTreeConnectionModel().getCreationMode();
		IAutoAddFilter graphMode = targetModel.getGraphModel().getAutoAddFilter();
		try {
			targetModel.getGraphModel().setAutoAddFilter(object -> false);
			targetModel.getTreeConnectionModel().setCreationMode(MatrixTreeConnectionModel.CreationMode.CREATE_NOTHING);
			dataModel.getBlockModel().add((IBlock) newGroup);
		} finally {
			targetModel.getTreeConnectionModel().setCreationMode(oldMode);
			targetModel.getGraphModel().setAutoAddFilter(graphMode);
		}

		return newGroup;
	}

	/**
	 * Follows references from `d`. Each referenced object whose id has no '.' and is absent from
	 * the target is added and its own references are followed in turn.
	 */
	protected void addRootDependenciesRecursively(Set<EntryDataObject<?>> dependencies, DataObjectFinder sourceFinder, DataObjectFinder targetFinder, IDataObject d) {
		for (Iterator iterator = sourceFinder.getObjectsReferredBy((EntryDataObject) d).iterator(); iterator.hasNext();) {
			EntryDataObject<?> edo = (EntryDataObject) iterator.next();
			String id = edo.getId();
			// Objects already in the target and ids containing '.' are not collected and not
			// followed further.
			if ((id.indexOf('.') == -1) && (targetFinder.getById(id) == null)) {
				dependencies.add(edo);
				addRootDependenciesRecursively(dependencies, sourceFinder, targetFinder, edo);
			}
		}
	}

	public void delete(List<FileInfo> toDelete) {
	}

	/**
	 * Creates the directory and adds a node for it.
	 */
	public void createFolder(FolderInfo parent, String name) {
		File file = new File(parent.getFile(), name);
		file.mkdir();
		parent.addFolder(new FolderInfo(file, parent));

		// Re-reads the parent's timestamp and its ancestors' after the directory change, so
		// `isRefreshNeeded` does not report this library's own change.
		parent.updateLastModified(true);
	}

	public static class LibraryMatch {
		/**
		 * `toString` returns the label given at construction, which is what the enum shows as
		 * text.
		 */
		public static enum Type {
			NO_MATCH(Labels.NO_MATCH), UP_TO_DATE(Labels.UP_TO_DATE), OUT_OF_DATE(Labels.OUT_OF_DATE);

			String name;

			private Type(String name) {
				this.name = name;
			}

			public String toString() {
				return this.name;
			}
		}

		ISubSystem subSystem;
		ModelInfo info;
		Type type;

		public LibraryMatch(ISubSystem subSystem, ModelInfo info, Type type) {
			this.subSystem = subSystem;
			this.info = info;
			this.type = type;
		}

		public ISubSystem getSubSystem() {
			return this.subSystem;
		}

		public ModelInfo getInfo() {
			return this.info;
		}

		public Type getType() {
			return this.type;
		}
	}

	public List<LibraryMatch> searchForUpdates(EcolegoProject project) {
		return searchForUpdates(project, IProgressSupport.NULL_SUPPORT);
	}

	/**
	 * Checks each subsystem that has both a library name and a library modification date.
	 * `OUT_OF_DATE` means the library copy's date is strictly newer than the stored one,
	 * `UP_TO_DATE` means otherwise, and `NO_MATCH`, with a null `info`, means it was not found.
	 * Example: stored 1000 and library 1200 gives `OUT_OF_DATE`.
	 */
	public List<LibraryMatch> searchForUpdates(EcolegoProject project, IProgressSupport support) {
		List<LibraryMatch> matches = new ArrayList();
		List<ISubSystem> toCheck = new ArrayList();

		// Both properties must be present. A subsystem carrying only one of them is skipped.
		for (ISubSystem s : project.getDataModel().getFinder().getFullSubSystemHierarchy()) {
			if ((s.getProperty("library-name") != null) && (s.getProperty("library-modification-date") != null)) {
				toCheck.add(s);
			}
		}
		int n = toCheck.size();
		for (int i = 0; i < n; i++) {
			ISubSystem s = toCheck.get(i);
			// Progress is i·100/n. With n = 0 the loop body never runs, so the division is never
			// reached.
			support.notifyProgress(i * 100 / n, String.format(EcolegoMessages
			    .getString("Library.ScanningFolderProgressMessage"), new Object[] { RendererUtil
			    .getDisplayName(s, true) }));

			ModelInfo info = searchFor((String) s.getProperty("library-name"), (String) s.getProperty("library-folder"), (String) s.getProperty("library-project"), (String) s.getProperty("library-group"));
			LibraryMatch match;
			if (info != null) {

				long modelVersion = ((Long) s.getProperty("library-modification-date")).longValue();
				long libraryVersion = info.getSubSystem().getModificationDate();
				// An older library date also counts as up to date.
				if (libraryVersion > modelVersion)
					match = new LibraryMatch(s, info, LibraryMatch.Type.OUT_OF_DATE);
				else {
					match = new LibraryMatch(s, info, LibraryMatch.Type.UP_TO_DATE);
				}
			} else {
				match = new LibraryMatch(s, info, LibraryMatch.Type.NO_MATCH);
			}
			matches.add(match);
		}

		return matches;
	}

	/**
	 * Looks first for a model matching name, folder path, archive file name and group path. If
	 * none matches, it falls back to the first model with that name anywhere in the library, in
	 * pre-order.
	 */
	public ModelInfo searchFor(String name, String folderPath, String project, String groupPath) {
		ModelFinder finder = new ModelFinder(name, folderPath, project, groupPath);
		this.root.visit(finder);
		// The fallback can return a model from a different archive or folder than the one recorded
		// at import.
		if (finder.getInfo() == null) {
			finder = new ModelFinder(name);
			this.root.visit(finder);
		}
		return finder.getInfo();
	}

	public List<ModelInfo> getAllModelInfos() {
		AllModelFinder finder = new AllModelFinder();
		this.root.visit(finder);
		return finder.getInfos();
	}

	public List<ProjectInfo> getAllProjectInfos() {
		AllProjectFinder finder = new AllProjectFinder();
		this.root.visit(finder);
		return finder.getInfos();
	}

	public List<ModelInfo> getModelInfos(ProjectInfo info) {
		AllModelFinder finder = new AllModelFinder();
		info.visit(finder);
		return finder.getInfos();
	}

	/**
	 * Records the first matching model and ignores all later nodes. `model` holds the archive file
	 * name as stored in `library-project`.
	 */
	private class ModelFinder
			implements Library.IFileInfoVisitor {
		private ModelInfo info;
		private final String name;
		private final String folderPath;
		private final String model;
		private final String groupPath;

		public ModelFinder(String name) {
			this(name, null, null, null);
		}

		public ModelFinder(String name, String folderPath, String model, String groupPath) {
			this.name = name;
			this.folderPath = folderPath;
			this.model = model;
			this.groupPath = groupPath;
		}

		public ModelInfo getInfo() {
			return this.info;
		}

		public void visit(Library.FileInfo info) {
			// After a hit, and for any node that is not a model, the visit returns at once.
			if ((this.info != null) || (!(info instanceof ModelInfo))) {
				return;
			}
			ISubSystem subSystem = ((ModelInfo) info).getSubSystem();
			if (!subSystem.getName().equals(this.name)) {
				return;
			}
			// A non-null folder path turns on full location matching; with the single-argument
			// constructor only the name is compared.
			if (this.folderPath != null) {
				String hisFolderPath = Library.this.getFolderPath((ModelInfo) info);
				String hisGroupPath = Library.this.getGroupPath((ModelInfo) info);
				String hisModelName = info.getFile().getName();

				if ((Util.safeEquals(hisFolderPath, this.folderPath)) && (Util.safeEquals(hisGroupPath, this.groupPath)) && (Util.safeEquals(hisModelName, this.model))) {
					this.info = ((ModelInfo) info);
				}
				return;
			}
			this.info = ((ModelInfo) info);
		}
	}

	/**
	 * Collects every `ModelInfo` in visit order.
	 */
	private class AllModelFinder
			implements Library.IFileInfoVisitor {
		private final List<Library.ModelInfo> infos = new ArrayList();

		public AllModelFinder() {
		}

		public List<Library.ModelInfo> getInfos() {
			return this.infos;
		}

		public void visit(Library.FileInfo info) {
			if ((info instanceof Library.ModelInfo)) {
				this.infos.add((Library.ModelInfo) info);
			}
		}
	}

	/**
	 * Collects every `ProjectInfo` in visit order.
	 */
	private class AllProjectFinder
			implements Library.IFileInfoVisitor {
		private final List<Library.ProjectInfo> infos = new ArrayList();

		public AllProjectFinder() {
		}

		public List<Library.ProjectInfo> getInfos() {
			return this.infos;
		}

		public void visit(Library.FileInfo info) {
			if ((info instanceof Library.ProjectInfo)) {
				this.infos.add((Library.ProjectInfo) info);
			}
		}
	}

	/**
	 * For each pairing that `canRetain` accepts, merges the old object's values into the new one
	 * through the new object's factory. The new object is placed first in the merge list.
	 */
	public static void copyValues(List<RetainValuesInfo> infos) {
		Set<PropertyInfo<?>> ignored = new HashSet(DataObjectFactory.DEFAULT_IGNORED_INFOS);
		ignored.add(ValueContainerEntry.UNIT);
		for (RetainValuesInfo info : infos) {
			// Added, removed, and changed-type or changed-dimension pairings are skipped.
			if (info.canRetain()) {
				EntryDataObject<?> oldObject = info.getOldObject();
				EntryDataObject<?> newObject = info.getNewObject();
				DataModel.getDataModel(newObject).getFactory().merge(Arrays.asList(new EntryDataObject[] { newObject, oldObject }), true);
			}
		}
	}
}
