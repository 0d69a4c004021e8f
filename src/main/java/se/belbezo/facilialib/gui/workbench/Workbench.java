package se.belbezo.facilialib.gui.workbench;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXStatusBar;

import se.belbezo.facilialib.domain.workspace.DefaultProject;
import se.belbezo.facilialib.domain.workspace.IProject;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.IProgressListener;
import se.belbezo.facilialib.gui.util.ProgressEvent;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.io.ZippedWorkspacePersistence;
import se.belbezo.facilialib.resources.Resources;

/**
 * The main window of a program. There is one workbench; {@link #getWorkbench()} returns it, and a
 * subclass's own static accessor creates it. The workbench panel is the content pane of the
 * frame; the constructor builds everything through hooks, in this order:
 * <ol>
 * <li>{@link #createSelectionManager()}, {@link #createEditorManager()},
 * {@link #createViewManager()}</li>
 * <li>{@link #createActions()}: registers the file and global edit actions (in the
 * ActionRepository and in this panel's action map)</li>
 * <li>{@link #configureFrame()}, {@link #createTitleHandler()}, {@link #createMenus()},
 * {@link #createToolBar()}</li>
 * <li>{@link #configureStatusBar()}, {@link #configureViews()}</li>
 * <li>{@link #postInit()}, {@link #showFrame()}</li>
 * </ol>
 * Opening, saving and closing projects go through the workspace (on the event thread); the post
 * hooks ({@link #postOpen}, {@link #postSave}, {@link #postSaveAs}) report the outcome.
 */
public abstract class Workbench extends JPanel {
	private static final long serialVersionUID = 1L;

	public static final String ACTION_NEW_PROJECT = "new-project";
	public static final String ACTION_OPEN_PROJECT = "open-project";
	public static final String ACTION_REVERT = "revert";
	public static final String ACTION_CLOSE_PROJECT = "close-project";
	public static final String ACTION_SAVE_PROJECT = "save-project";
	public static final String ACTION_SAVE_AS_PROJECT = "save-as-project";
	public static final String ACTION_EXIT = "exit";

	protected static Workbench workbench;
	protected static JFrame frame;
	protected static SelectionManager selectionManager;
	protected static IEditorManager editorManager;
	protected static IViewManager viewManager;

	protected JXStatusBar statusBar = new JXStatusBar();
	private final ProgressMonitor progressMonitor = new ProgressMonitor();
	private final PropertyChangeListener titleUpdater = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			updateTitle();
		}
	};

	protected Workbench() {
		super(new BorderLayout());
		workbench = this;
		selectionManager = createSelectionManager();
		editorManager = createEditorManager();
		viewManager = createViewManager();
		createActions();
		configureFrame();
		createTitleHandler();
		JMenuBar menuBar = createMenus();
		if (menuBar != null) {
			frame.setJMenuBar(menuBar);
		}
		JToolBar toolBar = createToolBar();
		if (toolBar != null) {
			add(toolBar, BorderLayout.NORTH);
		}
		configureStatusBar();
		add(statusBar, BorderLayout.SOUTH);
		configureViews();
		selectionManager.addPropertyChangeListener(SelectionManager.PROPERTY_SELECTED_PROJECT, titleUpdater);
		postInit();
		showFrame();
	}

	// ---------------------------------------------------------------- static access

	public static Workbench getWorkbench() {
		return workbench;
	}

	public static boolean isCreated() {
		return workbench != null;
	}

	public static JFrame getFrame() {
		return frame;
	}

	public static SelectionManager getSelectionManager() {
		return selectionManager;
	}

	public static IEditorManager getEditorManager() {
		return editorManager;
	}

	public static IViewManager getViewManager() {
		return viewManager;
	}

	// ---------------------------------------------------------------- construction hooks

	protected SelectionManager createSelectionManager() {
		return new SelectionManager();
	}

	/** The editor manager; by default one without editors. */
	protected IEditorManager createEditorManager() {
		return new AbstractEditorManager() {
			@SuppressWarnings("rawtypes")
			public IEditor getEditor(Object value) {
				return null;
			}
		};
	}

	/** The view manager; by default views in tabs. */
	protected IViewManager createViewManager() {
		return new TabbedViewManager();
	}

	/**
	 * Registers the project and global edit actions in the ActionRepository and in the action map
	 * of this panel.
	 */
	protected void createActions() {
		register(ACTION_NEW_PROJECT, new NewProjectAction(this));
		register(ACTION_OPEN_PROJECT, new OpenProjectAction());
		register(ACTION_REVERT, new RevertAction());
		register(ACTION_CLOSE_PROJECT, new CloseProjectAction());
		register(ACTION_SAVE_PROJECT, new SaveProjectAction());
		register(ACTION_SAVE_AS_PROJECT, new SaveAsProjectAction());
		register(ACTION_EXIT, new ExitAction());
		register("global-edit", new GlobalAction("EditAction", "edit"));
		register("global-cut", new GlobalAction("CutAction", "cut"));
		register("global-copy", new GlobalAction("CopyAction", "copy"));
		register("global-paste", new GlobalAction("PasteAction", "paste"));
		register("global-delete", new GlobalAction("DeleteAction", "delete"));
	}

	private void register(String key, Action action) {
		ActionRepository.registerAction(key, action);
		getActionMap().put(key, action);
	}

	/** Creates the frame with this panel as content pane; closing it exits. */
	protected void configureFrame() {
		frame = new JFrame(createTitle());
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		frame.setContentPane(this);
		frame.setSize(new Dimension(1024, 768));
	}

	/**
	 * Creates what keeps the window title up to date beyond the selected project (subclasses
	 * return a listener that registers itself); by default nothing.
	 */
	protected Object createTitleHandler() {
		return null;
	}

	protected JMenuBar createMenus() {
		return null;
	}

	protected JToolBar createToolBar() {
		return null;
	}

	/** Adds the progress monitor to the status bar (subclasses add their items first). */
	protected void configureStatusBar() {
		statusBar.add(progressMonitor.getView(), JXStatusBar.Constraint.ResizeBehavior.FILL);
	}

	/** Puts the view manager's views in the centre. */
	protected void configureViews() {
		JComponent viewport = viewManager != null ? viewManager.getViewport() : null;
		if (viewport != null) {
			add(viewport, BorderLayout.CENTER);
		}
	}

	/** Called when everything is built, before the frame is shown. */
	protected void postInit() {
	}

	protected void showFrame() {
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	// ---------------------------------------------------------------- window

	public IProgressListener getProgressMonitor() {
		return progressMonitor;
	}

	/** The title: application name, then the selected project's name ("*" when modified). */
	public String createTitle() {
		String name = Resources.getApplicationName();
		StringBuilder title = new StringBuilder(name != null ? name : "");
		IProject project = selectionManager != null ? selectionManager.getSelectedProject() : null;
		if (project != null) {
			title.append(" - ").append(project.getName());
			if (isModified(project)) {
				title.append('*');
			}
		}
		return title.toString();
	}

	public void updateTitle() {
		if (frame != null) {
			frame.setTitle(createTitle());
		}
	}

	public void bringToForeground() {
		if ((frame.getExtendedState() & Frame.ICONIFIED) != 0) {
			frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
		}
		frame.setVisible(true);
		frame.toFront();
		frame.requestFocus();
	}

	// ---------------------------------------------------------------- projects

	/** Opens the file (a project) given on the command line or by another instance. */
	public void openFile(String fileName) {
		open(new File[] { new File(fileName) });
	}

	/** Opens the projects, one by one; each file is reported to {@link #postOpen}. */
	public void open(File[] files) {
		Cursor old = frame.getCursor();
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			for (File file : files) {
				Throwable error = null;
				try {
					Workspace.getWorkspace().openProject(file);
				} catch (Throwable e) {
					error = e;
				}
				postOpen(file, error);
			}
		} finally {
			frame.setCursor(old);
		}
	}

	public void postOpen(File file, Throwable ex) {
		if (ex != null) {
			Dialogs.exception("Could not open " + file, ex);
		}
		updateTitle();
	}

	/** Saves the project; one never saved is saved as. */
	public void save(IProject project) {
		if (project.getProjectFile() == null) {
			saveAs(project);
			return;
		}
		Exception error = null;
		try {
			Workspace.getWorkspace().getWorkspacePersistence().save(project);
		} catch (Exception e) {
			error = e;
		}
		postSave(project, error);
	}

	public void postSave(IProject project, Exception ex) {
		if (ex != null) {
			Dialogs.exception("Could not save " + project.getName(), ex);
		}
		updateTitle();
	}

	/** Asks for a file and saves the project there. */
	public void saveAs(IProject project) {
		File old = project.getProjectFile();
		javax.swing.filechooser.FileFilter filter = Workspace.getWorkspace().getProjectFileFilter();
		File file = FileChooserUtil.showSaveFileChooserDialog(frame, old,
				filter != null ? new javax.swing.filechooser.FileFilter[] { filter } : new javax.swing.filechooser.FileFilter[0]);
		if (file == null) {
			return;
		}
		if (old != null && file.getName().indexOf('.') < 0) {
			String name = old.getName();
			int dot = name.lastIndexOf('.');
			if (dot > 0) {
				file = new File(file.getPath() + name.substring(dot));
			}
		}
		Exception error = null;
		String oldName = project.getName();
		boolean modified = isModified(project);
		try {
			// the project is named after its file: it takes the new name and its folder moves
			ZippedWorkspacePersistence persistence = Workspace.getWorkspace().getWorkspacePersistence();
			String newName = persistence.getProjectName(file);
			// the file first: the workspace refuses a name whose file exists unless it is the project's
			((DefaultProject) project).setProjectFile(file);
			if (!newName.equals(oldName)) {
				if (Workspace.getWorkspace().getProject(newName) != null) {
					throw new IOException("A project named " + newName + " is open");
				}
				((DefaultProject) project).setName(newName);
			}
			persistence.save(project);
		} catch (Exception e) {
			error = e;
		}
		if (error != null) {
			// a failed save keeps the project's name (its folder moves back) and file; no file while
			// renamed back, so no file beside one is in the way
			((DefaultProject) project).setProjectFile(null);
			try {
				((DefaultProject) project).setName(oldName);
			} catch (PropertyVetoException e) {
				Resources.log("Failed to rename project " + project.getName() + " back to " + oldName, e);
			}
			((DefaultProject) project).setProjectFile(old);
			if (!modified) {
				((DefaultProject) project).notifyProjectSaved();
			}
		}
		postSaveAs(project, error);
	}

	public void postSaveAs(IProject project, Exception ex) {
		postSave(project, ex);
	}

	/**
	 * Closes the project; unsaved changes are first offered to be saved.
	 *
	 * @return false when the user cancelled or the save failed
	 */
	public boolean close(IProject project) {
		if (!saveChanges(project)) {
			return false;
		}
		closeProject(project);
		return true;
	}

	/** Offers unsaved changes to be saved; false when the user cancelled or the save failed. */
	private boolean saveChanges(IProject project) {
		if (isModified(project)) {
			int answer = JOptionPane.showConfirmDialog(frame, "Save the changes of " + project.getName() + "?",
					Resources.getApplicationName(), JOptionPane.YES_NO_CANCEL_OPTION);
			if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
				return false;
			}
			if (answer == JOptionPane.YES_OPTION) {
				save(project);
				return !isModified(project);
			}
		}
		return true;
	}

	private void closeProject(IProject project) {
		try {
			Workspace.getWorkspace().closeProject(project.getName());
		} catch (Exception e) {
			Dialogs.exception("Could not close " + project.getName(), e);
		}
		updateTitle();
	}

	private static boolean isModified(IProject project) {
		return project instanceof DefaultProject && ((DefaultProject) project).isModified();
	}

	/** Closes the projects (asking to save changes), disposes the workbench and exits. */
	public void exit() {
		Workspace workspace = Workspace.getWorkspace();
		if (workspace != null) {
			List<IProject> projects = new ArrayList<IProject>();
			for (int i = 0; i < workspace.getNumberOfProjects(); i++) {
				projects.add(workspace.getProject(i));
			}
			for (IProject project : projects) {
				if (!saveChanges(project)) {
					return;
				}
			}
			for (IProject project : projects) {
				closeProject(project);
			}
		}
		dispose();
		frame.dispose();
		System.exit(0);
	}

	public void dispose() {
		selectionManager.removePropertyChangeListener(SelectionManager.PROPERTY_SELECTED_PROJECT, titleUpdater);
		selectionManager.dispose();
	}

	// ---------------------------------------------------------------- actions

	private static Action decorate(AbstractAction action, String key) {
		try {
			ActionRepository.decorate(action, key);
		} catch (RuntimeException e) {
			action.putValue(Action.NAME, key);
		}
		return action;
	}

	/** Creates a new, empty project with a free name. */
	public static class NewProjectAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public NewProjectAction(Workbench workbench) {
			decorate(this, "NewProjectAction");
		}

		public void actionPerformed(ActionEvent e) {
			Workspace workspace = Workspace.getWorkspace();
			String base = "Project";
			String name = base;
			for (int i = 2; workspace.getProject(name) != null; i++) {
				name = base + " " + i;
			}
			try {
				workspace.createProject(name);
			} catch (Exception ex) {
				Dialogs.exception(ex);
			}
		}
	}

	/** Closes the selected project. */
	public static class CloseProjectAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public CloseProjectAction() {
			decorate(this, "CloseProjectAction");
		}

		public void actionPerformed(ActionEvent e) {
			IProject project = getSelectionManager().getSelectedProject();
			if (project != null) {
				getWorkbench().close(project);
			}
		}
	}

	private class OpenProjectAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		OpenProjectAction() {
			decorate(this, "OpenProjectAction");
		}

		public void actionPerformed(ActionEvent e) {
			File[] files = FileChooserUtil.showOpenFileChooserDialog(frame, null, Workspace.getWorkspace().getProjectFileFilter(), false, true);
			if (files != null) {
				open(files);
			}
		}
	}

	private class SaveProjectAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		SaveProjectAction() {
			decorate(this, "SaveProjectAction");
		}

		public void actionPerformed(ActionEvent e) {
			IProject project = selectionManager.getSelectedProject();
			if (project != null) {
				save(project);
			}
		}
	}

	private class SaveAsProjectAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		SaveAsProjectAction() {
			decorate(this, "SaveAsProjectAction");
		}

		public void actionPerformed(ActionEvent e) {
			IProject project = selectionManager.getSelectedProject();
			if (project != null) {
				saveAs(project);
			}
		}
	}

	/** Discards the changes: closes the project and opens the file it was saved to again. */
	private class RevertAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		RevertAction() {
			decorate(this, "RevertToSavedProjectAction");
		}

		public void actionPerformed(ActionEvent e) {
			IProject project = selectionManager.getSelectedProject();
			if (project == null || project.getProjectFile() == null || ((DefaultProject) project).getSavedFile() == null
					|| !Dialogs.confirm("Discard the changes of " + project.getName() + "?")) {
				return;
			}
			File file = ((DefaultProject) project).getSavedFile();
			try {
				Workspace.getWorkspace().closeProject(project.getName());
			} catch (Exception ex) {
				Dialogs.exception(ex);
				return;
			}
			open(new File[] { file });
		}
	}

	private class ExitAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		ExitAction() {
			decorate(this, "ExitAction");
		}

		public void actionPerformed(ActionEvent e) {
			exit();
		}
	}

	/**
	 * Runs the action with the key (cut, copy, paste, delete, edit) of the focused component (the
	 * permanent focus owner: an open menu holds the focus for a while) or of its nearest ancestor
	 * that has one. Swing's own cut, copy and paste of a tree, list or table are passed over for the
	 * action of the view around it, and run only where no ancestor has one.
	 */
	private static class GlobalAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final String key;

		GlobalAction(String bundleKey, String key) {
			this.key = key;
			decorate(this, bundleKey);
		}

		public void actionPerformed(ActionEvent e) {
			Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
			Component swingSource = null;
			for (; c != null; c = c.getParent()) {
				if (c instanceof JComponent) {
					Action action = ((JComponent) c).getActionMap().get(key);
					if (!(c instanceof JTextComponent) && (action == TransferHandler.getCutAction()
							|| action == TransferHandler.getCopyAction() || action == TransferHandler.getPasteAction())) {
						swingSource = swingSource != null ? swingSource : c;
					} else if (action != null) {
						if (action.isEnabled()) {
							action.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, key));
						}
						return;
					}
				}
			}
			if (swingSource != null) {
				((JComponent) swingSource).getActionMap().get(key)
						.actionPerformed(new ActionEvent(swingSource, ActionEvent.ACTION_PERFORMED, key));
			}
		}
	}

	// ---------------------------------------------------------------- status and views

	/** Shows progress events in the status bar. */
	private static class ProgressMonitor implements IProgressListener {
		private final JPanel view = new JPanel(new BorderLayout(5, 0));
		private final JLabel label = new JLabel(" ");
		private final JProgressBar bar = new JProgressBar(0, 100);

		ProgressMonitor() {
			view.setOpaque(false);
			bar.setVisible(false);
			view.add(label, BorderLayout.CENTER);
			view.add(bar, BorderLayout.EAST);
		}

		JComponent getView() {
			return view;
		}

		public void changeOccured(final ProgressEvent event) {
			if (!EventQueue.isDispatchThread()) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						changeOccured(event);
					}
				});
				return;
			}
			switch (event.getType()) {
			case STARTED:
			case PROGRESSED:
				bar.setVisible(true);
				bar.setValue(event.getProgress());
				label.setText(event.getMessage() != null ? event.getMessage() : " ");
				break;
			case ERROR:
				bar.setVisible(false);
				label.setText(event.getMessage() != null ? event.getMessage() : " ");
				break;
			default:
				bar.setVisible(false);
				label.setText(" ");
			}
		}
	}

	/**
	 * The default view manager: each registered view in a tab of its own.
	 */
	public static class TabbedViewManager implements IViewManager {
		private final JTabbedPane tabs = new JTabbedPane();
		private final Map<String, IWorkbenchView> views = new LinkedHashMap<String, IWorkbenchView>();

		public void addView(IWorkbenchView view) {
			views.put(view.getId(), view);
		}

		public JComponent getViewport() {
			return tabs;
		}

		public Object getView(String id) {
			return views.get(id);
		}

		public Object getSelectedView() {
			Component c = tabs.getSelectedComponent();
			for (IWorkbenchView view : views.values()) {
				if (view.getViewComponent() == c) {
					return view;
				}
			}
			return null;
		}

		public void openView(String id) {
			IWorkbenchView view = views.get(id);
			if (view == null) {
				return;
			}
			JComponent c = view.getViewComponent();
			int index = tabs.indexOfComponent(c);
			if (index < 0) {
				Icon icon = view.getIcon();
				tabs.addTab(view.getTitle(), icon, c);
				index = tabs.indexOfComponent(c);
			}
			tabs.setSelectedIndex(index);
		}

		/** Opens the object when it is one of the views. */
		public void openViewFor(Object object) {
			if (object instanceof IWorkbenchView) {
				openView(((IWorkbenchView) object).getId());
			}
		}
	}
}
