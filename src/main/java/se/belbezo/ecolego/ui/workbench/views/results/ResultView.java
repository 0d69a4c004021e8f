/*
 * Builds the workbench view that lists simulation results as a tree, with an optional filter bar
 * above it, a context menu, double-click editing and actions that archive, delete or copy results.
 * The tree and its selection live in ResultPanel, and a property listener pushes each selection
 * change into the workbench selection manager. The context menu and the copy action read the
 * selection back from that manager, while the archive actions read selected contexts straight from
 * the panel. notifyProjectChanged sets the shared resultModel that the actions and menu use, so
 * they expect an open project. resultP only exists once createContent has run, and the getters and
 * actions that use it rely on that.
 */
package se.belbezo.ecolego.ui.workbench.views.results;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.presentation.model.ResultTreeModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.AbstractPopupMenuFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.gui.util.BooleanPreferenceAction;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;

public class ResultView extends AbstractView {

	public static String TITLE = Labels.RESULTS;
	public static String ID = "Results";
	public static final String ACTION_CREATE_ARCHIVE = "create-archive";
	public static final String ACTION_DELETE_ARCHIVE = "delete-archive";
	public static final String ACTION_COPY_DATA = "copy-data";
	
	private ResultModel resultModel;
	private ResultViewFilterPanel filterView;
	private MouseListener mouseHandler;
	private DoubleClickHandler doubleClickHandler;
	private ResultPanel resultP;

	public ResultView() {
		super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/ResultsView16.png"));

		// The toggle actions are looked up by key in the view's action map, so they must already
		// have been registered under these keys when this constructor body runs.
		addAction(getActionMap().get("toggle-show-dependencies"));
		addAction(getActionMap().get("toggle-quick-chart-creation"));
		addAction(getActionMap().get("toggle-quick-table-creation"));
		
		// When the workbench already exists, this picks up the currently selected project so the
		// view starts in step with it. If filterView has not been built yet, only resultModel is
		// set here.
		if (Workbench.isCreated()) {
			notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());
		}
	}
	
	public int getInitSide() {
		return 8;
	}
	
	public ResultViewFilterPanel getFilterView() {
		return filterView;
	}

	protected IPopupMenuFactory createPopupMenuFactory() {
		return new ResultViewPopupMenuFactory();
	}
	
	protected void createActions() {
		super.createActions();
		getActionMap().put(ACTION_COPY_DATA, new CopyToLookupTable());
		getActionMap().put(ACTION_CREATE_ARCHIVE, new CreateArchiveAction());
		getActionMap().put(ACTION_DELETE_ARCHIVE, new DeleteArchiveAction());
		// Export and import reuse the global instances from ActionRepository rather than creating
		// new ones, so their enabled state is shared with other places that use them.
		getActionMap().put("export-archive", ActionRepository.get("export-archive"));
		getActionMap().put("import-archive", ActionRepository.get("import-archive"));
		
		// Each toggle is tied to its own preference key, one for quick charts and one for quick
		// tables.
		getActionMap().put("toggle-quick-chart-creation", new BooleanPreferenceAction("chart.create-quickview",
				"ToggleQuickChartCreationAction"));
		getActionMap().put("toggle-quick-table-creation", new BooleanPreferenceAction("table.create-quickview",
				"ToggleQuickTableCreationAction"));
	}
	public ResultPanel getResultPanel() {
		return this.resultP;
	}
	
	public JComponent createContent() {
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		resultP = new ResultPanel();
		
		// This bridges the panel's selection to the workbench. Context selections and
		// output-reference selections arrive under different property names and go to different
		// setters. The popup menu decides its items from the manager's state, so it depends on
		// these updates having been applied.
		resultP.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if ("selected-contexts".equals(evt.getPropertyName())) {
					@SuppressWarnings("unchecked")
					Set<ContextReference> refs = (Set<ContextReference>)evt.getNewValue();
					EcolegoWorkbench.getSelectionManager().setSelectedContexts(refs);					
				}
				else if ("selected-references".equals(evt.getPropertyName())) {
					@SuppressWarnings("unchecked")
					List<OutputReference> refs = (List<OutputReference>)evt.getNewValue();
					EcolegoWorkbench.getSelectionManager().setSelectedOutputReference(refs);
				}
			}
		});
		
		JXTree tree = resultP.getTree();
		// Both listeners sit on the tree itself. getPopupMenuTrigger and getDoubleClickHandler
		// each create their handler once and then return it, so the listener is not duplicated if
		// they are called again.
		tree.addMouseListener(getPopupMenuTrigger());
		tree.addMouseListener(getDoubleClickHandler());
		filterView = createFilterView();
		// A subclass may return null from createFilterView, in which case the tree is shown
		// without a filter bar.
		if (filterView != null) {
			filterView.setFilteredComponent(tree);
			panel.add(filterView.getView(), BorderLayout.NORTH);
		}
		panel.add(resultP.getView(), BorderLayout.CENTER);
		return panel;
	}
	
	protected ResultViewFilterPanel createFilterView() {
		JXTree tree = resultP.getTree();
		// The cast requires the tree's model to be a TreeModelTransformer, because the filter
		// panel works through that wrapper.
		return new ResultViewFilterPanel((TreeModelTransformer) tree.getModel());
	}
	
	private MouseListener getDoubleClickHandler() {
		if (doubleClickHandler == null) {
			doubleClickHandler = new DoubleClickHandler();
		}

		return doubleClickHandler;
	}
	
	private class DoubleClickHandler extends MouseAdapter {
		public void mousePressed(MouseEvent me) {
			// Only a left-button press with a click count of 2 counts as a double click; other
			// presses are left to the popup trigger.
			if (me.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(me)) {
				Component source = (Component) me.getSource();

				// If the event comes from a scroll viewport, its first child is used as the
				// source, so presses that arrive through the viewport still reach the tree check.
				if (source instanceof JViewport) {
					source = ((JViewport) source).getComponent(0);
				}

				if (source instanceof JXTree) {
					// The path is taken from the press location, not the current selection. A
					// press on empty space gives a null path, and edit then does nothing because
					// no data object is found.
					TreePath path = resultP.getTree().getPathForLocation(me.getX(), me.getY());
					edit(path);
				}
			}
		}
	}
	
	@Override
	public void edit() {
		edit(resultP.getTree().getSelectionPath());
	}
	
	public void edit(TreePath path) {
		IDataObject d = getSelectedDataObject(path);
		if (d != null) {
			// The editor gets the object together with its grandparent as the owner.
			Workbench.getEditorManager().editValue(d.getParent().getParent(), d);
		}
	}
	
	/**
	 * Returns the domain object behind a tree node, found by output id. It returns null when no
	 * project is open, when the path is null, or when the last node's user object is not an
	 * OutputReference, for example a context node.
	 */
	public IDataObject getSelectedDataObject(TreePath path) {
		EcolegoProject project = Util.getProject();
		if (project != null) {
			if (path != null) {
				DefaultMutableTreeNode last = (DefaultMutableTreeNode) path.getLastPathComponent();
				Object o = last.getUserObject();
				if (o instanceof OutputReference) {
					String id = ((OutputReference) o).getOutputId();
					return project.getDataModel().getFinder().getById(id);
				}
			}
		}
		return null;
	}
	
	private MouseListener getPopupMenuTrigger() {
		if (mouseHandler == null) {
			mouseHandler = new PopupMenuTrigger();
		}

		return mouseHandler;
	}
	
	public void notifyProjectChanged(EcolegoProject oldProject, EcolegoProject newProject) {
		// With no project there is no result model, and the filter panel is refreshed with null.
		if (newProject == null) {
			resultModel = null;
		}
		else {
			resultModel = newProject.getSimulationModel().getResultModel();
		}
			
		if (filterView != null) {
			filterView.readValues(resultModel);
		}
	}
	
	protected class ResultViewPopupMenuFactory extends AbstractPopupMenuFactory {

		@Override
		public JPopupMenu createMenuImpl(Object o) {
			// Chart and table entries depend on the output references held by the selection
			// manager, which the panel listener keeps up to date.
			EcolegoSelectionManager manager = (EcolegoSelectionManager)Workbench.getSelectionManager();
			
			JPopupMenu menu = ComponentFactory.createPopupMenu("");
			
			// All output-related entries are added only when at least one output reference is
			// selected.
			if (!CollectionUtil.isEmpty(manager.getSelectedOutputReference())) {
				menu.add(ComponentFactory.createMenuItem(ActionRepository.get("create-time-chart")));
				menu.add(ComponentFactory.createMenuItem(ActionRepository.get("create-scatter-chart")));
				menu.add(ComponentFactory.createMenuItem(ActionRepository.get("create-histogram")));
				menu.add(ComponentFactory.createMenuItem(ActionRepository.get("create-tornado-chart")));
				if (Initializer.isAnalysis()) {
					menu.add(ComponentFactory.createMenuItem(ActionRepository.get("create-correlation-time-chart")));
					menu.add(ComponentFactory.createMenuItem(ActionRepository.get("create-correlation-pie-chart")));
					menu.add(ComponentFactory.createMenuItem(ActionRepository.get("create-morris-chart")));					
				}
				// The copy-to-lookup-table entry is offered only in debug mode.
				if (ApplicationInfo.isDebug()) {
					menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_COPY_DATA)));
				}
				menu.addSeparator();
				
				menu.add(ComponentFactory.createMenuItem(ActionRepository.get("create-time-table")));
				menu.add(ComponentFactory.createMenuItem(ActionRepository.get("create-index-table")));
				menu.add(ComponentFactory.createMenuItem(ActionRepository.get("create-compare-table")));
				menu.add(ComponentFactory.createMenuItem(ActionRepository.get("create-statistics-table")));
				menu.add(ComponentFactory.createMenuItem(ActionRepository.get("create-correlation-table")));
				menu.add(ComponentFactory.createMenuItem(ActionRepository.get("create-raw-data-table")));
				if (Initializer.isAnalysis()) {
					menu.add(ComponentFactory.createMenuItem(ActionRepository.get("create-correlation-overview-table")));
					
					// Correlation overview is enabled only for exactly one selected output whose
					// index count equals its dimension. For example, dimension 2 with 2 indices
					// enables it, while dimension 2 with 1 index, or two selected outputs,
					// disables it. The shared action stays in that state after the menu closes.
					List<OutputReference> selectedOuts = manager.getSelectedOutputReference();
					boolean oneDimensionalSelection = false;
					if (selectedOuts != null && selectedOuts.size() == 1) {
						OutputReference selectedOut = selectedOuts.get(0);
						OutputInfo info = resultModel.getOutputInfo(selectedOut);
						if (info != null) {
							oneDimensionalSelection = (info.getDimension() == selectedOut.getNumberOfIndices());
						}
					}
					
					ActionRepository.get("create-correlation-overview-table").setEnabled(oneDimensionalSelection);
				}
 
				menu.addSeparator();
				if (canEdit()) {
					menu.add(ComponentFactory.createMenuItem(getActionMap().get("edit")));
				}
			}
			// o is the node the menu was opened on. Create-archive is offered only for nodes that
			// do not already belong to an archived context.
			if (o != null) {
				if (!isArchive((DefaultMutableTreeNode)o)) {
					menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_CREATE_ARCHIVE)));
				}
				Collection<ContextReference> selectedArchives = resultP.getSelectedContexts();
				if (selectedArchives.size() > 0) {
					menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_DELETE_ARCHIVE)));
				}
			}

			menu.add(ComponentFactory.createMenuItem(getActionMap().get("export-archive")));
			menu.add(ComponentFactory.createMenuItem(getActionMap().get("import-archive")));
			menu.addSeparator();
			menu.add(ComponentFactory.createMenuItem(resultP.getActionMap().get("toggle-show-dependencies")));
			menu.add(ComponentFactory.createMenuItem(getActionMap().get("toggle-quick-chart-creation")));
			menu.add(ComponentFactory.createMenuItem(getActionMap().get("toggle-quick-table-creation")));
			return menu;
		}
		
		/**
		 * Edit is offered only when the selected node maps to a data object and the editor manager
		 * has an editor for it.
		 */
		private boolean canEdit() {
			IDataObject d = getSelectedDataObject(resultP.getTree().getSelectionPath());
			return d != null && Workbench.getEditorManager().getEditor(d) != null;
		}
	};
	
	/**
	 * A path of length 1 is the root alone, which has no context, so it counts as not archived.
	 */
	public boolean isArchive(DefaultMutableTreeNode o) {
		TreeNode[] path = o.getPath();
		if (path != null && path.length > 1) {
			// The node directly below the root holds the context the node belongs to
			ContextReference ref = (ContextReference)((DefaultMutableTreeNode)path[1]).getUserObject();
			// A context is an archive exactly when its reference carries an archive GUID.
			return (ref.getArchiveGUID() != null);
		}
		return false;
	}
	
	public List<OutputReference> getSelectedOutputReferences() {
		return resultP.getSelectedOutputReferences();
	}
	
	public Set<ContextReference> getSelectedContexts() {
		return resultP.getSelectedContexts();
	}
	
	private class CreateArchiveAction extends AbstractAction {
		
		public CreateArchiveAction() {
			super(EcolegoMessages.getString("ResultView.CreateArchiveButton"));
		}
		
		public void actionPerformed(ActionEvent e) {
			// Only the first context returned by the selection set's iterator is archived, even
			// when several are selected.
			ContextReference id = resultP.getSelectedContexts().iterator().next();
			SimulationContext context = resultModel.getContext(id);
			String initial = PresentationObjectFactory.createContextName(context);
			String name = JOptionPane.showInputDialog(Workbench.getFrame(), EcolegoMessages.getString("ResultView.ArchiveNameDialogMessage"),
					initial);
			// A null result means the dialog was cancelled, so nothing is created. An empty name
			// is turned into null before it is passed to createArchive.
			if (name != null) {
				if (StringUtil.isEmpty(name)) {
					name = null;
				}
				resultModel.createArchive(id, name);
			}
		}
	}
	
	private class RenameArchiveAction extends AbstractAction {
		
		public RenameArchiveAction() {
			super(EcolegoMessages.getString("ResultView.RenameArchiveButton"));
		}
		
		public void actionPerformed(ActionEvent e) {
			ContextReference id = resultP.getSelectedContexts().iterator().next();
			SimulationContext ctx = resultModel.getContext(id);
			String initial = PresentationObjectFactory.createContextName(ctx);
			String name = JOptionPane.showInputDialog(Workbench.getFrame(), EcolegoMessages.getString("ResultView.ArchiveNameDialogMessage"),
					initial);
			if (name != null) {
				if (StringUtil.isEmpty(name)) {
					name = null;
				}
				resultModel.createArchive(id, name);
			}
		}
	}
	
	private class DeleteArchiveAction extends AbstractAction {
		
		public DeleteArchiveAction() {
			super(EcolegoMessages.getString("ResultView.DeleteArchiveButton"));
		}
		
		public void actionPerformed(ActionEvent e) {
			// Names are collected first so the confirmation dialog can list everything that is
			// about to be removed.
			List<String> names = new ArrayList<String>();
			for (ContextReference ref : resultP.getSelectedContexts()) {
				names.add(resultModel.getContext(ref).getSimulationInfo().getName());
			}
			
			if (EcolegoDialogs.showConfirmRemove(ResultView.this, names)) {
				// Each deletion has its own try block, so one failing context shows an error
				// dialog and the loop goes on with the rest.
				for (ContextReference guid : resultP.getSelectedContexts()) {
					try {
						resultModel.deleteContext(guid);
					}
					catch (IOException ioe) {
						Dialogs.exception(EcolegoMessages.getString("ResultView.FailedToDeleteArchiveErrorDialogMessage"), ioe);
					}
				}
			}
		}
	}
	
	private class CopyToLookupTable extends AbstractAction {
		
		public CopyToLookupTable() {
			super(EcolegoMessages.getString("ResultView.CopyTimeSeriesButton"));
		}
		
		public void actionPerformed(ActionEvent e) {
			EcolegoSelectionManager manager = (EcolegoSelectionManager)Workbench.getSelectionManager();
			EcolegoProject project = manager.getSelectedProject();
			List<OutputReference> refs = manager.getSelectedOutputReference();
			// Only the first selected reference is used, and only if its result is time dependent.
			if (refs.size() > 0) {
				OutputReference ref = refs.get(0);
				if (resultModel.isTimeDependent(ref)) {
					String id = ref.getOutputId();
					// The table name is the message prefix followed by the output id with dots
					// replaced, so id "a.b" becomes prefix plus "a_b".
					String name = EcolegoMessages.getString("ResultView.TimeSeriesResultName") + id.replace(".", "_");
					// The lookup table is created first and then filled from the reference's
					// context in the same project. If the copy fails, the error is shown but the
					// table that was already created is not removed.
					LookupTable table = SimulationUtil.createLookupTable(project, id, name);
					try {
						SimulationUtil.copyResultToLookupTable(project, ref.getContextId(), id, project, table.getId());
					}
					catch (RepositoryException e1) {
						Dialogs.exception(e1);
					}
				}
			}
		}
	}

	public JComponent getViewComponent() {
		return resultP.getView();
	}
	
    /**
     * Runs the view outside the workbench. It initialises the application, opens a project file
     * from the documents folder, passes that project to both the shared result tree model and the
     * view, and then shows the view in a panel.
     */
    public static void main(String[] args) throws Exception {
        Initializer.init();
        
        EcolegoProject project = (EcolegoProject)Workspace.getWorkspace().openProject(new File(IOUtil.getMyDocuments(), "PREDO_Forsmark.eas"));
        ResultView view = new ResultView();
       
        ResultTreeModel.getInstance().notifyProjectChanged(null, project);
        view.notifyProjectChanged(null, project);
        GUIUtil.showPanel(view);
    }
}
