/*
 * Shows the workspace as a tree of projects and their contents, and keeps that tree's selection in
 * step with the workbench selection manager in both directions. Tree selection events go through
 * SelectedObjectsHandler into the manager, and manager property changes come back through
 * setSelectedObjects. The shared selection-changing flag stops each direction from echoing into
 * the other. Right-click menus are built per node type from actions registered in the view's
 * action map, and validateActions enables those actions from the current selection. Several
 * actions handle project documents: adding local or SVN-checked-out files, refreshing them to the
 * latest repository revision, opening them, and feeding Excel files to the parameter dialogs.
 */
package se.belbezo.ecolego.ui.workbench.views.project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;
import org.jdesktop.swingx.action.BoundAction;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.tmatesoft.svn.core.SVNDirEntry;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.GroupSubSystem;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.datatransfer.TransferManager;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ScriptInfo;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.DefaultDocument;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.WorkspaceTreeModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.tree.BlockSubSystemTreeNode;
import se.belbezo.ecolego.ui.component.tree.DocumentRepositoryTreeNode;
import se.belbezo.ecolego.ui.component.tree.DocumentTreeNode;
import se.belbezo.ecolego.ui.component.tree.EcolegoProjectTreeNode;
import se.belbezo.ecolego.ui.component.tree.FunctionModelTreeNode;
import se.belbezo.ecolego.ui.component.tree.MaterialModelTreeNode;
import se.belbezo.ecolego.ui.component.tree.ScriptModelTreeNode;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.TransferActionHandler;
import se.belbezo.ecolego.ui.workbench.actions.AbstractCheckoutAction;
import se.belbezo.ecolego.ui.workbench.actions.CopyAction;
import se.belbezo.ecolego.ui.workbench.actions.CreateConnectionDialog;
import se.belbezo.ecolego.ui.workbench.actions.CutAction;
import se.belbezo.ecolego.ui.workbench.actions.DecoratedAction;
import se.belbezo.ecolego.ui.workbench.actions.PasteAction;
import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.DatabaseUpdateDialog;
import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.ExcelImportDialog;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.MergeDialog;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.workspace.IProject;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.AbstractPopupMenuFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IEditorFactory;
import se.belbezo.facilialib.gui.component.IObjectEditor;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.WorkspacePanel;
import se.belbezo.facilialib.gui.component.tree.ITreeNodeFactory;
import se.belbezo.facilialib.gui.component.tree.SingleParentSelectionModel;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.IEditor;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.svn.SVNClient;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.ui.svn.SVNBrowser;
import se.belbezo.facilialib.ui.svn.SVNFilter;
import se.belbezo.facilialib.util.CollectionUtil;

/**
 * Project view.
 * 
 */
public class ProjectView extends AbstractView
{
	/**
	 * These keys are stored in the view's ActionMap by createActions and looked up again by
	 * validateActions and the menu builders, so a key must match in all three places.
	 */
	private static final Object ACTION_CLOSE_PROJECTS = "close-projects";
	private static final Object ACTION_ADD_DOCUMENT = "add-document";
	private static final Object ACTION_ADD_DOCUMENT_FROM_SVN = "add-document-from-svn";
	private static final Object ACTION_UPDATE_DOCUMENT_FROM_SVN = "update-document-from-svn";
	private static final Object ACTION_OPEN_DOCUMENT = "open-document";
	private static final Object ACTION_UPDATE_PARAMETERS = "update-parameters";
	private static final Object ACTION_IMPORT_PARAMETERS = "import-parameters";
	private static final Object ACTION_COLLAPSE_ALL = "collapse-all";

	public static final String ACTION_COMPARE = "compare";

	/**
	 * ID and TITLE are the identifier and title passed to the AbstractView constructor.
	 */
	public static String ID = "Projects";
	public static String TITLE = Labels.PROJECTS;

	/*
	 * Fields
	 */
	protected WorkspacePanel workspaceP;
	/**
	 * Built when the view is constructed, with the workbench frame as owner, so that frame must
	 * already exist at that point.
	 */
	CreateConnectionDialog createConnectionDialog = new CreateConnectionDialog(Workbench.getFrame());
	/**
	 * Created through the createSelectedObjectsHandler hook and registered both with the workbench
	 * selection manager and with the tree, so one object carries selection changes in both
	 * directions.
	 */
	private SelectedObjectsHandler selectedObjectsHandler;
	/**
	 * Assigned in installListeners, where it is built with this view as its argument.
	 */
	private TransferActionHandler transferActionHandler;
	private ProjectViewFilterPanel filterView;

	/**
	 * Class constructor.
	 */
	public ProjectView()
	{
		// The icon is loaded from the class path through Resources; the ID and TITLE statics
		// supply the view's key and caption.
		super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ProjectView16.png"));

		// Reports the workbench's currently selected project as a change from null, so the view
		// begins with the project that is already selected.
		notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());

		// These four actions are fetched from the action map, so createActions must have filled it
		// before this point; a missing key would pass null to addAction.
		addAction(getActionMap().get("cut"));
		addAction(getActionMap().get("copy"));
		addAction(getActionMap().get("paste"));
		addAction(getActionMap().get(ACTION_COLLAPSE_ALL));

		// Runs last because installListeners dereferences workspaceP, which must have been set by
		// createContent before this call.
		installListeners();
	}

	@Override
	public int getInitSide()
	{
		return 8;
	}

	/**
	 * Install listeners.
	 */
	protected void installListeners()
	{
		// The handler is kept in a field before registration, because the same instance must serve
		// both the property-change side and the tree-selection side.
		selectedObjectsHandler = createSelectedObjectsHandler();
		EcolegoWorkbench.getSelectionManager().addPropertyChangeListener(selectedObjectsHandler);
		// Tree selection changes are pushed into the selection manager by this listener, while the
		// SelectionHandler added next only re-enables actions; the two are independent.
		workspaceP.addSelectionListener(selectedObjectsHandler);
		workspaceP.addSelectionListener(new SelectionHandler());
		// Replaces the tree's renderer with the view-specific ProjectViewTreeCellRenderer.
		workspaceP.getTree().setCellRenderer(new ProjectViewTreeCellRenderer());
		
		//Listen to transfer actions, such as cut and paste.
		transferActionHandler = new TransferActionHandler(this);
	}

	/**
	 * Overridable hook, so a subclass can supply its own selection handler while installListeners
	 * wires it the same way.
	 */
	protected SelectedObjectsHandler createSelectedObjectsHandler()
	{
		return new SelectedObjectsHandler();
	}

	/**
	 * Enable/disable actions.
	 */
	public void validateActions()
	{
		// Close is enabled whenever Util reports a current project, whatever is selected in the
		// tree.
		getActionMap().get(ACTION_CLOSE_PROJECTS).setEnabled(Util.getProject() != null);
		// Edit and delete look only at the first selected user object; edit needs just a non-null
		// selection, while delete is narrowed below.
		Object object = workspaceP.getSelectedUserObject();
		boolean canEdit = object != null;
		boolean canDelete = object != null;
		// For data objects, delete requires the object to be editable and not a project, and for
		// blocks it also excludes TransportBegin, TransportEnd and ExternalModel. For example, an
		// editable TransportEnd block gives canDelete false. A selected object that is not a data
		// object keeps canDelete true.
		if (object instanceof IDataObject)
		{
			canDelete &= ((IDataObject) object).isEditable();
			canDelete &= !(object instanceof EcolegoProject);
			if (object instanceof IBlock)
				canDelete &= !(object instanceof TransportBegin) && !(object instanceof TransportEnd)
						&& !(object instanceof ExternalModel);
		}
		getActionMap().get("edit").setEnabled(canEdit);
		getActionMap().get("delete").setEnabled(canDelete);

		// Open-document depends only on the first selected object, while the two flags below must
		// hold for every selected object.
		boolean firstDocument = object instanceof DefaultDocument;
		// Both flags start true and are ANDed per object. With no selected objects the loop does
		// not run, so they stay true.
		boolean allRevisioned = true;
		boolean allExcel = true;
		for (IDataObject d : workspaceP.getSelectedUserObjects())
		{
			// A document counts as revisioned when its project's revision record has an entry
			// under its file name, as written by the SVN checkout action. For example, one
			// document with an entry and one without gives false, which disables update-from-SVN.
			allRevisioned &= d instanceof DefaultDocument && EcolegoProject.getProject(d).getRevisions().getFileRevision(((DefaultDocument) d).getFileName()) != null;
			allExcel &= d instanceof DefaultDocument && IOUtil.isExcel(((DefaultDocument) d).getFile());
		}

		getActionMap().get(ACTION_OPEN_DOCUMENT).setEnabled(firstDocument);
		getActionMap().get(ACTION_UPDATE_DOCUMENT_FROM_SVN).setEnabled(allRevisioned);
		getActionMap().get(ACTION_IMPORT_PARAMETERS).setEnabled(allExcel);
		getActionMap().get(ACTION_UPDATE_PARAMETERS).setEnabled(allExcel);
	}

	/**
	 * Revalidates the actions when the tree selection changes.
	 */
	public class SelectionHandler implements TreeSelectionListener
	{
		/**
		 * Runs on every tree selection change, so enablement always reflects the tree as it is
		 * after the change.
		 */
		public void valueChanged(TreeSelectionEvent e)
		{
			validateActions();
		}
	}

	/**
	 * Selection handler.
	 */
	protected class SelectedObjectsHandler implements PropertyChangeListener, TreeSelectionListener
	{
		/**
		 * Receives changes from the workbench selection manager and mirrors them into the tree.
		 */
		public void propertyChange(PropertyChangeEvent evt)
		{
			// The unchecked cast relies on the selection manager publishing a list of data objects
			// under this property name. setSelectedObjects ignores the call while a selection
			// change is already in progress.
			if ("selected-data-objects".equals(evt.getPropertyName()))
			{
				@SuppressWarnings("unchecked")
				List<IDataObject> dataObjects = (List<IDataObject>) evt.getNewValue();
				setSelectedObjects(dataObjects);
			}
			else if ("selected-project".equals(evt.getPropertyName()))
			{
				// A project change only moves the panel's selected project; it does not rebuild
				// the path selection.
				EcolegoProject project = (EcolegoProject) evt.getNewValue();
				workspaceP.setSelectedProject(project);
			}
		}

		/**
		 * Pushes the tree selection into the selection manager. The manager's updates fire
		 * property changes that call back into setSelectedObjects, and the flag set here makes
		 * that callback return at once instead of rewriting the tree selection.
		 */
		public void valueChanged(TreeSelectionEvent e)
		{
			if (!isSelectionChanging())
			{
				setSelectionChanging(true);
				// The finally block resets the flag even if a manager call throws, otherwise every
				// later selection change would be ignored.
				try
				{
					// Get selected paths
					TreePath[] treePaths = workspaceP.getSelectedPaths();
					if (treePaths != null && treePaths.length > 0)
					{
						// Keep track of selection, new path starts at root
						Object path[] = treePaths[0].getPath();
						EcolegoProject selectedProject = null;
						ISubSystem selectedSubSystem = null;
						List<IDataObject> selectedObjects = null;

						// Process path
						if (path.length > 1)
						{
							DefaultMutableTreeNode projectNode = (DefaultMutableTreeNode) path[1];
							selectedProject = (EcolegoProject) projectNode.getUserObject();

							// All selected paths contribute data objects, but the subsystem comes
							// from the first data object. When there is no data object, or the
							// first has no subsystem, the project's root subsystem is used.
							List<?> userObjects = GUIUtil.getUserObjects(treePaths);
							selectedObjects = DomainUtil.getDataObjects(userObjects);
							if (!CollectionUtil.isEmpty(selectedObjects))
							{
								selectedSubSystem = selectedObjects.get(0).getSubSystem();
							}
							if (selectedSubSystem == null)
							{
								selectedSubSystem = getRootSubSystem(selectedProject);
							}
						}

						// Update selection info
						EcolegoWorkbench.getSelectionManager().setSelectedDataObjects(selectedObjects);
						EcolegoWorkbench.getSelectionManager().setSubSystem(selectedSubSystem);
						EcolegoWorkbench.getSelectionManager().setSelectedProject(selectedProject);
					}
					else
					{
						// An empty tree selection clears only the selected data objects; the
						// manager keeps its subsystem and project.
						EcolegoWorkbench.getSelectionManager().setSelectedDataObjects(null);
					}
				}
				finally
				{
					setSelectionChanging(false);
				}
			}
		}
	}

	/**
	 * Hook used by both the selection handler and getTransferTarget to resolve a project to its
	 * top-level subsystem.
	 */
	protected ISubSystem getRootSubSystem(EcolegoProject project)
	{
		return project.getDataModel().getRootSubSystem();
	}

	/**
	 * Serves as both editor factory and editor: getEditor hands back this same object for any
	 * value, and edit does the work.
	 */
	public class WorkspaceEditorFactory implements IEditorFactory, IObjectEditor
	{
		@Override
		public IObjectEditor getEditor(Object o)
		{
			return this;
		}

		@Override
		public Object edit(Object o)
		{
			// A root subsystem is returned unchanged without opening an editor.
			if (o instanceof ISubSystem && ((ISubSystem) o).isRoot())
				return o;
			// When the editor manager has an editor for the object, the object must be an
			// IModelNode, because the casts below assume it. Its owning data model is passed as
			// the parent, falling back to its presentation model when there is no data model.
			IEditor e = EcolegoWorkbench.getEditorManager().getEditor(o);
			if (e != null)
			{
				Object parent = DataModel.getDataModel((IModelNode) o);
				if (parent == null)
					parent = PresentationModel.getPresentationModel((IModelNode) o);
				e.editValue(parent, o);
			}
			return o;
		}
	}

	/**
	 * Create view content component.
	 * 
	 * @see se.belbezo.ecolego.ui.workbench.views.AbstractView#createContent()
	 */
	public JComponent createContent()
	{
		// Builds the tree panel over the shared WorkspaceTreeModel instance and wires popup menus,
		// editing, drag and drop, and filtering into it.
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		workspaceP = new WorkspacePanel(WorkspaceTreeModel.getInstance());
		workspaceP.setPopupMenuFactory(getPopupMenuFactory());
		workspaceP.setEditorFactory(new WorkspaceEditorFactory());
		workspaceP.getTree().setDragEnabled(true);
		// DropMode.ON makes drops target existing nodes rather than gaps between them;
		// getTargetObject and getTargetProject read the resulting JTree.DropLocation.
		workspaceP.getTree().setDropMode(DropMode.ON);
		workspaceP.getTree().setTransferHandler(new ViewTransferHandler());
		workspaceP.getTree().setSelectionModel(new SingleParentSelectionModel());
		panel.add(workspaceP, BorderLayout.CENTER);

		// Register the tree's find action as a listener of the view's find
		// action
		Action findAction = workspaceP.getTree().getActionMap().get("find");
		BoundAction viewFindAction = (BoundAction) getActionMap().get("find");
		viewFindAction.addActionListener(findAction);
		// The filter panel is bound to the tree and placed above it in the NORTH slot.
		filterView = new ProjectViewFilterPanel();
		filterView.setFilteredComponent(workspaceP.getTree());
		panel.add(filterView.getView(), BorderLayout.NORTH);

		return panel;
	}

	/**
	 * Create all view actions.
	 * 
	 * @see se.belbezo.ecolego.ui.workbench.views.AbstractView#createActions()
	 */
	public void createActions()
	{
		// The superclass actions are registered first, so the puts below win for any key that both
		// register.
		super.createActions();

		// Modify common actions
		ActionMap map = getActionMap();

		// Add actions
		map.put("create-group", ActionRepository.get("create-group"));
		map.put("create-sub-system", ActionRepository.get("create-sub-system"));
		map.put("create-transport-sub-system", ActionRepository.get("create-transport-sub-system"));
		map.put("create-external-sub-system", ActionRepository.get("create-external-sub-system"));
		map.put("create-compartment", ActionRepository.get("create-compartment"));
		map.put("create-min-max", ActionRepository.get("create-min-max"));
		map.put("create-running-mean", ActionRepository.get("create-running-mean"));
		map.put("create-snapshot", ActionRepository.get("create-snapshot"));
		map.put("create-discrete-event", ActionRepository.get("create-discrete-event"));
		map.put("create-expression", ActionRepository.get("create-expression"));
		map.put("create-source-sink", ActionRepository.get("create-source-sink"));
		map.put("create-delay", ActionRepository.get("create-delay"));
		map.put("create-lookup-table", ActionRepository.get("create-lookup-table"));
		map.put("create-transfer", ActionRepository.get("create-transfer"));
		map.put("create-external-model-result", ActionRepository.get("create-external-model-result"));
		map.put("create-influence", ActionRepository.get("create-influence"));
		map.put("create-transport-operation", ActionRepository.get("create-transport-operation"));
		map.put("create-index-operation", ActionRepository.get("create-index-operation"));
		map.put("create-aggregate", ActionRepository.get("create-aggregate"));
		map.put("create-general-variable", ActionRepository.get("create-general-variable"));
		map.put("create-parameter", ActionRepository.get("create-parameter"));
		map.put("create-function", ActionRepository.get("create-function"));
		map.put("add-script", ActionRepository.get("add-script"));
		map.put("create-material", ActionRepository.get("create-material"));
		map.put("create-nuclide", ActionRepository.get("create-nuclide"));
		map.put("create-decay-pair", ActionRepository.get("create-decay-pair"));

		// View-specific actions are created per view instance; validateActions later enables or
		// disables them by these keys.
		map.put(ACTION_CLOSE_PROJECTS, new CloseProjectsAction());
		map.put(ACTION_ADD_DOCUMENT, new AddDocumentAction());
		map.put(ACTION_ADD_DOCUMENT_FROM_SVN, new AddDocumentFromSVNAction());
		map.put(ACTION_UPDATE_DOCUMENT_FROM_SVN, new UpdateDocumentActionFromSVN());
		map.put(ACTION_UPDATE_PARAMETERS, new UpdateParametersFromExcelAction());
		map.put(ACTION_IMPORT_PARAMETERS, new ImportParametersFromExcelAction());
		map.put(ACTION_OPEN_DOCUMENT, new OpenDocumentAction());
		map.put(ACTION_COLLAPSE_ALL, new CollapseAllAction());
		map.put("edit", new EditAction());
		// Edit, cut, copy, paste and delete are replaced with this view's own action objects, so
		// the entries the constructor passes to addAction and those validateActions toggles are
		// the ones created here.
		map.put("cut", new CutAction());
		map.put("copy", new CopyAction());
		map.put("paste", new PasteAction());
		map.put("delete", new DeleteAction());
		map.put("create", ActionRepository.get("new-project"));

		// Must be a BoundAction because createContent casts it and attaches the tree's find action
		// as a listener.
		map.put("find", new BoundAction(EcolegoLabels.FIND));
		map.put("convert", new ConvertAction());
		
		map.put("toggle-visible-on-graph", ActionRepository.get("toggle-visible-on-graph"));
		map.put("toggle-input", ActionRepository.get("toggle-input"));
		map.put("toggle-output", ActionRepository.get("toggle-output"));
	}

	/**
	 * Get the project that is selected in this view. This method should only be
	 * used when you know that only one project is selected, otherwise the
	 * return value will always be the first selected project.
	 * 
	 * @return EcolegoProject
	 */
	public EcolegoProject getProject()
	{
		// Returns whatever the panel reports as its selected project, cast to EcolegoProject; with
		// several projects selected that is the first one.
		return (EcolegoProject) workspaceP.getSelectedProject();
	}

	/**
	 * Get user object at drop location.
	 * 
	 * @param l
	 * @return
	 */
	public Object getTargetObject(TransferHandler.DropLocation l)
	{
		// A path count above 2 means the drop lies below a project node (root is 1, project is 2).
		// For example, a drop on a project node has count 2 and gives null, while a drop on a
		// subsystem inside it has count 3 and gives that node's user object.
		JTree.DropLocation location = (JTree.DropLocation) l;
		TreePath path = location.getPath();
		if (path != null && path.getPathCount() > 2)
			return GUIUtil.getUserObject(path);
		return null;
	}

	/**
	 * Get transfer target object.
	 * 
	 * @return
	 */
	public Object getTransferTarget()
	{
		// Resolves the subsystem that pasted or created objects go into, based on the first
		// selected user object.
		Object selected = workspaceP.getSelectedUserObject();
		if (selected == null)
			return null;

		// The subsystem test comes first and the project test comes before the data-object branch,
		// so a project resolves to its root subsystem rather than to getSubSystem().
		if (selected instanceof ISubSystem)
			return selected;
		else if (selected instanceof IProject)
			return getRootSubSystem((EcolegoProject) selected);
		else
		{
			// A data object without a subsystem gives null. A non-data user object, such as a
			// folder-like node, falls back to the root subsystem of the selected project, if there
			// is one.
			if (selected instanceof IDataObject)
			{
				IDataObject dataObject = (IDataObject) selected;
				if (dataObject.getSubSystem() != null)
					return dataObject.getSubSystem();
			}
			else
			{
				EcolegoProject project = (EcolegoProject) workspaceP.getSelectedProject();
				if (project != null)
					return getRootSubSystem(project);
			}
		}

		return null;
	}

	/**
	 * Get project at drop location.
	 * 
	 * @param l
	 *            the drop location to check
	 * @return the project that the drop location is in, or null if not in any
	 */
	public EcolegoProject getTargetProject(TransferHandler.DropLocation l)
	{
		// The component at index 1 of a path is always the project node, so any path longer than
		// the root alone identifies a project.
		JTree.DropLocation location = (JTree.DropLocation) l;
		TreePath path = location.getPath();
		if (path != null && path.getPathCount() > 1)
			return (EcolegoProject) GUIUtil.getUserObject(path, 1);
		return null;
	}

	/**
	 * Get data objects that are currently selected.
	 * 
	 * @return list of selected objects
	 */
	public List<IDataObject> getSelectedObjects()
	{
		return workspaceP.getSelectedUserObjects();
	}

	/**
	 * Create popup menu factory.
	 * 
	 * @see se.belbezo.ecolego.ui.workbench.views.project.ProjectView.WorkspacePopupMenuFactory
	 */
	protected IPopupMenuFactory createPopupMenuFactory()
	{
		return new WorkspacePopupMenuFactory();
	}

	/**
	 * Set selected objects.
	 * 
	 * @param dataObjects
	 */
	public void setSelectedObjects(List<? extends IDataObject> dataObjects)
	{
		// Maps data objects to tree paths and selects them. Under the flag, the resulting tree
		// events reach SelectedObjectsHandler.valueChanged, which returns at once, so the manager
		// is not written back.
		if (!isSelectionChanging())
		{
			setSelectionChanging(true);
			try
			{
				EcolegoSelectionManager m = EcolegoWorkbench.getSelectionManager();
				ITreeNodeFactory<TreeNode> factory = workspaceP.getTreeNodeFactory();
				List<TreePath> paths = new ArrayList<TreePath>();
				// A null list means nothing is selected, so the currently selected project becomes
				// the single object to show.
				if (dataObjects == null)
				{
					IDataObject selectedProject = (IDataObject) m.getSelectedProject();
					dataObjects = Arrays.asList(selectedProject);
				}
				for (IDataObject o : dataObjects)
				{
					// One object can appear at several places in the tree, and every path the node
					// factory returns is selected. An empty list gives an empty array, which
					// clears the tree selection.
					TreePath pathsToObject[] = factory.getPathsTo(o);
					if (pathsToObject != null)
					{
						for (TreePath p : pathsToObject)
						{
							paths.add(p);
						}
					}
				}
				workspaceP.setSelectedPaths(paths.toArray(new TreePath[paths.size()]));
			}
			finally
			{
				setSelectionChanging(false);
			}
		}
	}

	/**
	 * Select all.
	 * 
	 * @see se.belbezo.ecolego.ui.workbench.views.AbstractView#selectAll()
	 */
	public void selectAll()
	{
	}

	/**
	 * Edit.
	 * 
	 * @see se.belbezo.ecolego.ui.workbench.views.AbstractView#edit()
	 */
	public void edit()
	{
	}

	/**
	 * Delete.
	 * 
	 * @see se.belbezo.ecolego.ui.workbench.views.AbstractView#delete()
	 */
	public void delete()
	{
	}

	/**
	 * Can select all.
	 */
	public boolean canSelectAll()
	{
		// Select-all is not offered; the matching selectAll method is empty.
		return false;
	}

	/**
	 * Can edit.
	 */
	public boolean canEdit()
	{
		// Returns false because this view edits through the "edit" action, which validateActions
		// enables, not through the empty edit method.
		return false;
	}

	/**
	 * Get workspace panel.
	 * 
	 * @return
	 */
	public WorkspacePanel getWorkspacePanel()
	{
		return workspaceP;
	}

	/**
	 * Get view component.
	 */
	public JXTree getViewComponent()
	{
		return workspaceP.getTree();
	}

	/**
	 * Workspace popup menu factory.
	 */
	public class WorkspacePopupMenuFactory extends AbstractPopupMenuFactory
	{
		/**
		 * The menu depends on both the clicked user object and the currently selected tree node,
		 * and the first matching test wins. For example, a document is also a data object, but the
		 * DocumentTreeNode test comes first, so it gets the document menu. A combination that
		 * matches nothing yields an empty menu, while a missing object or node yields null.
		 */
		public JPopupMenu createMenuImpl(Object o)
		{
			JPopupMenu menu = ComponentFactory.createPopupMenu("");
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) workspaceP.getSelectedTreeNode();
			if (o == null || node == null)
				return null;

			if (o instanceof EcolegoProject)
				buildProjectMenu(menu, node);
			else if (node instanceof BlockSubSystemTreeNode)
				buildBlockModelMenu(menu, node);
			else if (node instanceof MaterialModelTreeNode)
				buildMaterialModelMenu(menu, node);
			else if (o instanceof ScriptInfo)
				addScriptActions(menu);
			else if (node instanceof DocumentTreeNode)
				buildDocumentMenu(menu, node);
			else if (o instanceof IDataObject)
			{
				// Only sources/sinks and compartments get a connect-to submenu, and only entry
				// data objects get convert; the tag, category and comment items appear for every
				// data object.
				if (o instanceof SourceSink || o instanceof Compartment)
					menu.add(GUIUtil.createConnectToMenu(o));
				if (o instanceof EntryDataObject)
					menu.add(getActionMap().get("convert"));
				menu.add(ComponentFactory.createMenuItem(getActionMap().get("add-tag")));
				menu.add(ComponentFactory.createMenuItem(getActionMap().get("remove-tag")));
				menu.add(ComponentFactory.createMenuItem(getActionMap().get("set-category")));
				menu.add(ComponentFactory.createMenuItem(getActionMap().get("remove-category")));
				menu.add(ComponentFactory.createMenuItem(getActionMap().get("add-comment")));
				menu.add(ComponentFactory.createMenuItem(getActionMap().get("remove-comment")));
				menu.add(ComponentFactory.createMenuItem(getActionMap().get("resolve-comment")));
				addCommonActions(menu, node);
			}
			else if (node instanceof DocumentRepositoryTreeNode)
				buildDocumentRepositoryMenu(menu);
			else if (node instanceof FunctionModelTreeNode)
				buildFunctionModelMenu(menu);
			else if (node instanceof ScriptModelTreeNode)
				buildScriptModelMenu(menu);

			return menu;
		}

		/**
		 * Build project menu.
		 * 
		 * @param menu
		 * @param node
		 */
		protected void buildProjectMenu(JPopupMenu menu, DefaultMutableTreeNode node)
		{
			// The compare submenu appears only in debug mode with more than one open project, and
			// lists every project other than this one, compared by identity. For example, with
			// three projects open, right-clicking A offers B and C.
			EcolegoProject p = (EcolegoProject) node.getUserObject();
			menu.add(ComponentFactory.createMenuItem(getActionMap().get("edit")));
			if (ApplicationInfo.isDebug() && Workspace.getWorkspace().getNumberOfProjects() > 1)
			{
				JMenu compareMenu = ComponentFactory.createMenu(new DecoratedAction("CompareMenuAction"));
				for (int i = 0; i < Workspace.getWorkspace().getNumberOfProjects(); i++)
				{
					EcolegoProject b = (EcolegoProject) Workspace.getWorkspace().getProject(i);
					if (p != b)
						compareMenu.add(new CompareAction(p, b));
				}
				menu.add(compareMenu);
			}
			menu.addSeparator();
			menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_CLOSE_PROJECTS)));
		}

		/**
		 * Build block model menu.
		 * 
		 * @param menu
		 * @param node
		 */
		protected void buildBlockModelMenu(JPopupMenu menu, DefaultMutableTreeNode node)
		{
			JMenu newMenu = ComponentFactory.createMenu(new DecoratedAction("NewBlockMenu"));
			// The cast relies on BlockSubSystemTreeNode always holding an ISubSystem.
			ISubSystem parent = (ISubSystem) node.getUserObject();
			// External subsystems get only lookup tables, parameters and external-model results,
			// and skip the sorting below. Otherwise the set depends on ODE mode and on whether the
			// parent is a transport subsystem.
			if (parent instanceof ExternalSubSystem)
			{
				newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-lookup-table")));
				newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-parameter")));
				newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-external-model-result")));
			}
			else
			{
				if (Initializer.isODE())
				{
					if (parent instanceof TransportSubSystem)
					{
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-expression")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-lookup-table")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-parameter")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-source-sink")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-transport-operation")));
					}
					else
					{
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-aggregate")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-compartment")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-delay")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-discrete-event")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-expression")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-general-variable")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-index-operation")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-influence")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-lookup-table")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-min-max")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-parameter")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-running-mean")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-snapshot")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-source-sink")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-transfer")));
						newMenu.addSeparator();
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-group")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-sub-system")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-external-sub-system")));
						newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-transport-sub-system")));
					}
				}
				else
				{
					// Without ODE mode, compartment, delay, discrete-event, running-mean,
					// source-sink and transfer creators are left out, as are transport subsystems.
					newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-aggregate")));
					newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-expression")));
					newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-general-variable")));
					newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-index-operation")));
					newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-influence")));
					newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-lookup-table")));
					newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-min-max")));
					newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-parameter")));
					newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-snapshot")));
					newMenu.addSeparator();
					newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-group")));
					newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-sub-system")));
					newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-external-sub-system")));
				}
				// Passes the submenu to GUIUtil.sortLastSection; this is done for both
				// non-external branches.
				GUIUtil.sortLastSection(newMenu);
			}
			menu.add(newMenu);

			// Library items come straight from the ActionRepository and are built with
			// EcolegoComponentFactory, unlike the creation items taken from the view's map.
			JMenu libraryMenu = ComponentFactory.createMenu(new DecoratedAction("LibraryAction"));
			libraryMenu.add(EcolegoComponentFactory.createMenuItem(ActionRepository.get("add-to-library")));
			libraryMenu.add(EcolegoComponentFactory.createMenuItem(ActionRepository.get("get-from-library")));
			libraryMenu.add(EcolegoComponentFactory.createMenuItem(ActionRepository.get("replace-with-library")));
			menu.add(libraryMenu);
			
			addCommonActions(menu, node);
		}

		/**
		 * Common actions for blocks, subsystems.
		 * 
		 * @param menu
		 * @param node
		 */
		protected void addCommonActions(JPopupMenu menu, DefaultMutableTreeNode node)
		{
			// Nodes that sit directly under a project node get no edit, apply or delete items;
			// deeper nodes get all three.
			if (!(node.getParent() instanceof EcolegoProjectTreeNode))
			{
				menu.add(ComponentFactory.createMenuItem(getActionMap().get("edit")));
				JMenu applyMenu = GUIUtil.createApplyMenu(ProjectView.this);
				menu.add(applyMenu);
				menu.addSeparator();
				menu.add(ComponentFactory.createMenuItem(getActionMap().get("delete")));
			}

			if (node.getUserObject() instanceof ISubSystem)
			{
				// The class is compared exactly, so a subclass of GroupSubSystem or SubSystemBlock
				// gets no convert item; destroy-sub-system is added for every subsystem.
				if (node.getUserObject().getClass() == GroupSubSystem.class)
					menu.add(ComponentFactory.createMenuItem(ActionRepository.get("convert-to-sub-system")));
				else if (node.getUserObject().getClass() == SubSystemBlock.class)
					menu.add(ComponentFactory.createMenuItem(ActionRepository.get("convert-to-group")));
				menu.add(ComponentFactory.createMenuItem(ActionRepository.get("destroy-sub-system")));
			}
		}

		/**
		 * Build material menu.
		 * 
		 * @param menu
		 * @param node
		 */
		protected void buildMaterialModelMenu(JPopupMenu menu, DefaultMutableTreeNode node)
		{
			JMenu newMenu = ComponentFactory.createMenu(new DecoratedAction("NewMaterialMenu"));
			newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-material")));
			// The nuclide creator is offered only when Initializer reports the nuclide database as
			// enabled.
			if (Initializer.isNuclideDB())
			{
				newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-nuclide")));
			}
			menu.add(newMenu);

			addCommonActions(menu, node);
		}

		/**
		 * Build document menu.
		 * 
		 * @param menu
		 * @param node
		 */
		protected void buildDocumentMenu(JPopupMenu menu, DefaultMutableTreeNode node)
		{
			menu.add(ComponentFactory.createMenuItem(getActionMap().get("edit")));
			// Open and update-from-SVN are shown regardless of the selection, but stay disabled
			// until validateActions enables them.
			menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_OPEN_DOCUMENT)));
			menu.addSeparator();
			menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_UPDATE_DOCUMENT_FROM_SVN)));
			menu.addSeparator();
			menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_IMPORT_PARAMETERS)));
		}

		/**
		 * Build document repository menu.
		 * 
		 * @param menu
		 */
		protected void buildDocumentRepositoryMenu(JPopupMenu menu)
		{
			// Documents can be added either from local files or from an SVN checkout.
			menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_ADD_DOCUMENT)));
			menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_ADD_DOCUMENT_FROM_SVN)));
		}

		/**
		 * Build function menu.
		 * 
		 * @param menu
		 */
		protected void buildFunctionModelMenu(JPopupMenu menu)
		{
			menu.add(ComponentFactory.createMenuItem(getActionMap().get("create-function")));
		}

		/**
		 * Build script menu.
		 * 
		 * @param menu
		 */
		protected void buildScriptModelMenu(JPopupMenu menu)
		{
			menu.add(ComponentFactory.createMenuItem(getActionMap().get("add-script")));
		}

		/**
		 * Add script actions.
		 * 
		 * @param menu
		 */
		protected void addScriptActions(JPopupMenu menu)
		{
			// Running a script uses the shared repository action rather than one from this view's
			// map.
			menu.add(ComponentFactory.createMenuItem(ActionRepository.get("run-project-script")));
		}
	}

	/**
	 * Base selection action.
	 */
	private abstract class SelectionAction extends AbstractAction
	{
		/**
		 * Defaults to a null name, leaving the label to ActionRepository.decorate in subclasses.
		 */
		public SelectionAction()
		{
			this(null);
		}

		public SelectionAction(String name)
		{
			super(name);
		}

		/**
		 * Process selected data objects. Called if actions are enabled.
		 * 
		 * @param nodes
		 */
		public abstract void process(List<IDataObject> nodes);

		/**
		 * Action is performed.
		 * 
		 * @param e
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Build list of selected objects
			List<IDataObject> nodes = ProjectView.this.workspaceP.getSelectedUserObjects();
			// The selection is read when the action fires. process is skipped on an empty
			// selection, so implementations may assume at least one object.
			if (!CollectionUtil.isEmpty(nodes))
			{
				process(nodes);
			}
		}
	}

	/**
	 * Delete action.
	 */
	private class DeleteAction extends SelectionAction
	{
		public DeleteAction()
		{
			super();
			ActionRepository.decorate(this, "DeleteAction");
			// Starts disabled; validateActions enables it once a deletable object is selected.
			this.setEnabled(false);
		}

		/**
		 * Process, i.e. delete.
		 * 
		 * @param nodes
		 * @see se.belbezo.ecolego.ui.workbench.views.project.ProjectView.SelectionAction#process(java.util.List)
		 */
		@SuppressWarnings("rawtypes")
		public void process(List<IDataObject> nodes)
		{
			// Nothing is removed unless the user confirms, and the tree selection is cleared
			// before any object is removed.
			if (EcolegoDialogs.showConfirmRemove(Workbench.getFrame(), nodes))
			{
				ProjectView.this.getWorkspacePanel().clearSelection();

				IDataObject first = nodes.get(0);
				// The data model of the first object is used for the whole batch. Validation is
				// switched off while removing and restored to its earlier state in finally, even
				// when a removal throws.
				DataModel d = DataModel.getDataModel(first);
				if (d != null)
				{
					boolean wasEnabled = d.isValidationEnabled();
					IDataObject o = null;
					try
					{
						d.setValidationEnabled(false);
						for (int i = 0; i < nodes.size(); i++)
						{
							o = nodes.get(i);
							// Documents leave their parent through removeFile with their file;
							// other objects are removed from the parent, which is treated as a
							// List. An exception stops the loop at that object, names it in the
							// dialog, and keeps the earlier removals.
							if (o instanceof DefaultDocument)
							{
								DefaultDocument doc = (DefaultDocument) o;
								File file = doc.getFile();
								doc.getParent().removeFile(file);
							}
							else
								((List) o.getParent()).remove(o);
						}
					} catch (Exception e)
					{
						Dialogs.exception(String.format(EcolegoMessages.getString("ProjectView.FailedToRemoveErrorDialogMessage"), o.getName()), e);
					}
					finally
					{
						d.setValidationEnabled(wasEnabled);
					}
				}
				else if (first instanceof DefaultDocument)
				{
					// Without a data model, only a document as the first selected object is
					// handled, by removing it from its parent.
					DefaultDocument o = (DefaultDocument) first;
					o.getParent().remove(o);
				}
			}
		}
	}

	/**
	 * Edit action.
	 */
	private class EditAction extends SelectionAction
	{
		public EditAction()
		{
			super();
			ActionRepository.decorate(this, "EditAction");
			this.setEnabled(false);
		}
		
		/**
		 * Process, i.e. edit.
		 * 
		 * @param nodes
		 * @see se.belbezo.ecolego.ui.workbench.views.project.ProjectView.SelectionAction#process(java.util.List)
		 */
		public void process(List<IDataObject> nodes)
		{
			// Only the first selected object is edited. Projects are edited with a null parent;
			// any other object gets its parent's parent as context. Afterwards a non-project
			// becomes the sole selected data object, so a selection of three narrows to the one
			// edited.
			IDataObject o = nodes.get(0);
			Object dataModel;
			if (o instanceof IProject)
				dataModel = null;
			else
				dataModel = o.getParent().getParent();
			EcolegoWorkbench.getEditorManager().editValue(dataModel, o);
			if (!(o instanceof IProject))
				((EcolegoSelectionManager) Workbench.getSelectionManager()).setSelectedDataObjects(Arrays.asList(o));
			
		}

	}

	/**
	 * Close projects action.
	 */
	public class CloseProjectsAction extends Workbench.CloseProjectAction
	{
		public void actionPerformed(ActionEvent ae)
		{
			// Each selected project is closed in turn through the workbench.
			for (IProject p : workspaceP.getSelectedProjects())
				Workbench.getWorkbench().close(p);
		}
	}

	/**
	 * Add doc action.
	 */
	public static class AddDocumentAction extends AbstractAction
	{
		public AddDocumentAction()
		{
			ActionRepository.decorate(this, "AddDocumentAction");
		}

		public void actionPerformed(ActionEvent e)
		{
			// The chosen files all go to the project selected at the time each file is added.
			File[] files = FileChooserUtil.showOpenFileChooserDialog(Workbench.getFrame(), null,
					FileChooserUtil.ANY_FILE_FILTER, false, true);
			if (files != null)
			{
				for (File file : files)
				{
					// A failure on one file shows an error dialog and the loop carries on with the
					// next file.
					try
					{
						EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
						project.getPresentationModel().getDocumentModel().addFile(file);
					} catch (IOException e1)
					{
						Dialogs.exception(
								String.format(EcolegoMessages.getString("ProjectView.FailedToAddFileErrorDialogMessage"),file.getName()), e1);
					}
				}
			}
		}

	}

	/**
	 * Add doc from SVN action.
	 */
	public static class AddDocumentFromSVNAction extends AbstractCheckoutAction
	{
		public AddDocumentFromSVNAction()
		{
			super("AddDocumentFromSVNAction", "Checkout file", SVNFilter.ANY);
		}

		/**
		 * Besides adding the file, records its checkout entry under the file name; that entry is
		 * what validateActions and the update action later look up by document file name.
		 */
		protected void handleCheckout(File file) 
		{
			try
			{
				EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
				project.getPresentationModel().getDocumentModel().addFile(file);
				project.getRevisions().setFileRevision(file.getName(), getCheckoutEntry());
				
			} catch (IOException e1)
			{
				Dialogs.exception(
						String.format(EcolegoMessages.getString("ProjectView.FailedToAddFileErrorDialogMessage"),file.getName()), e1);
			}
		}
	}

	/**
	 * Update documents from SVN action.
	 */
	public class UpdateDocumentActionFromSVN extends AbstractAction
	{
		public UpdateDocumentActionFromSVN()
		{
			ActionRepository.decorate(this, "UpdateDocumentFromSVNAction");
		}

		/**
		 * Works in two passes. First it collects documents whose recorded revision differs from
		 * the repository's latest. Then it checks each one out again and swaps it into the
		 * project.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			List<IDataObject> selected = ProjectView.this.workspaceP.getSelectedUserObjects();
			Map<SVNDirEntry, DefaultDocument> entries = new HashMap<SVNDirEntry, DefaultDocument>();
			try
			{
				for (IDataObject d : selected)
				{
					if (d instanceof DefaultDocument)
					{
						DefaultDocument doc = (DefaultDocument) d;
						EcolegoProject project = EcolegoProject.getProject(doc);
						SVNDirEntry localEntry = project.getRevisions().getFileRevision(doc.getFileName());
						// Documents without a recorded entry are skipped. For example, a local
						// revision of 10 against a latest of 12 queues the document, while equal
						// revisions leave it out.
						if (localEntry != null)
						{
							String path = localEntry.getURL().getPath();
							SVNDirEntry latestEntry = SVNClient.getInstance().getLatestEntry(path);
							if (localEntry.getRevision() != latestEntry.getRevision())
							{
								// The map is keyed by the latest entry, so each queued document is
								// checked out at exactly the revision that was compared.
								entries.put(latestEntry, doc);
							}
						}
					}
				}

				if (entries.size() == 0)
					Dialogs.message(EcolegoMessages.getString("ProjectView.FilesUpToDateDialogMessage"));
				else
				{
					// The old file is removed by name before the new checkout is added, and the
					// new entry is recorded under the new file's name. Any exception aborts the
					// remaining documents, and those already replaced stay replaced.
					for (SVNDirEntry entry : entries.keySet())
					{
						File file = SVNBrowser.checkoutFile(entry);
						DefaultDocument doc = entries.get(entry);
						EcolegoProject project = EcolegoProject.getProject(doc);
						project.getDocumentRepository().removeFile(doc.getFileName());
						project.getDocumentRepository().addFile(file);
						project.getRevisions().setFileRevision(file.getName(), entry);
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				Dialogs.exception("Could not update documents from the repository.", e);
			}
		}
	}

	/**
	 * Collapse all action.
	 */
	public class CollapseAllAction extends DecoratedAction
	{
		public CollapseAllAction()
		{
			super("CollapseAllAction");
		}

		public void actionPerformed(ActionEvent e)
		{
			// Collapses every node of the tree.
			workspaceP.getTree().collapseAll();
		}
	}

	/**
	 * Compare projects action.
	 */
	public class CompareAction extends AbstractAction
	{
		private final EcolegoProject a;
		private final EcolegoProject b;
		
		public CompareAction(EcolegoProject a, EcolegoProject b)
		{
			// The menu label is the name of the other project b, because this action appears in
			// a's compare submenu.
			super(b.getName());
			this.a = a;
			this.b = b;
		}

		public void actionPerformed(ActionEvent e)
		{
			MergeDialog.getInstance().showDialog(a, b);
		}
	}

	/**
	 * Clipboard objects highlight predicate.
	 */
	public class ClipboardHighlightPredicate implements HighlightPredicate
	{
		/**
		 * Highlights tree rows whose node holds a data object currently on the TransferManager
		 * clipboard; any other row value gives false.
		 */
		public boolean isHighlighted(Component renderer, ComponentAdapter adapter)
		{
			Object o = adapter.getValue();
			if (o instanceof DefaultMutableTreeNode)
			{
				Object userObject = ((DefaultMutableTreeNode) o).getUserObject();
				if (userObject instanceof IDataObject)
					return TransferManager.getInstance().inClipboard((IDataObject) userObject);
			}
			return false;
		}
	}

	/**
	 * Open document action.
	 */
	public class OpenDocumentAction extends AbstractAction
	{
		public OpenDocumentAction()
		{
			ActionRepository.decorate(this, "OpenDocumentAction");
		}

		public void actionPerformed(ActionEvent e)
		{
			// The cast relies on validateActions, which enables this action only when the first
			// selected object is a DefaultDocument.
			DefaultDocument doc = (DefaultDocument) ProjectView.this.workspaceP.getSelectedUserObject();
			try
			{
				// IOUtil.edit opens the document's file; any failure is reported in a dialog
				// naming the document.
				IOUtil.edit(doc.getFile());
			} catch (Exception ex)
			{
				Dialogs.exception(
						String.format(EcolegoMessages.getString("ProjectView.CouldNotEditErrorDialogMessage"),doc), ex);
			}
		}
	}

	/**
	 * Update parameters from Excel action.
	 */
	public class UpdateParametersFromExcelAction extends AbstractAction
	{
		public UpdateParametersFromExcelAction()
		{
			ActionRepository.decorate(this, "UpdateParametersFromExcelAction");
		}

		public void actionPerformed(ActionEvent e)
		{
			// Objects that are not documents are skipped, and all files go to the update dialog in
			// one call, even when the array is empty.
			List<File> files = new ArrayList<File>();
			List<IDataObject> selected = ProjectView.this.workspaceP.getSelectedUserObjects();
			for (IDataObject d : selected)
			{
				if (d instanceof DefaultDocument)
					files.add(((DefaultDocument) d).getFile());
			}
			DatabaseUpdateDialog.updateParametersFromExcel(files.toArray(new File[files.size()]));
		}
	}

	/**
	 * Import parameters from Excel.
	 */
	public class ImportParametersFromExcelAction extends AbstractAction
	{
		public ImportParametersFromExcelAction()
		{
			ActionRepository.decorate(this, "ImportParametersFromExcelAction");
		}

		public void actionPerformed(ActionEvent e)
		{
			// Collects the selected documents' files in the same way and hands them to the Excel
			// block import in a single call.
			List<File> files = new ArrayList<File>();
			List<IDataObject> selected = ProjectView.this.workspaceP.getSelectedUserObjects();
			for (IDataObject d : selected)
			{
				if (d instanceof DefaultDocument)
					files.add(((DefaultDocument) d).getFile());
			}
			ExcelImportDialog.importBlocksFromExcel(files.toArray(new File[files.size()]));
		}
	}
}
