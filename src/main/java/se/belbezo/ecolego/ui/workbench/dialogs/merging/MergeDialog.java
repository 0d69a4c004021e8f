/*
 * Shows a modal dialog with a tree of merge deltas on the left and merge panels on the right.
 * showDialog builds a MergeModel from two projects and turns its root delta into the tree through
 * MergeDeltaTreeNodeFactory. It also registers a handler that mirrors deltas added to or removed
 * from the model into the tree. Tree selection and tree model events gather the selected deltas
 * and pass them to MergePanelContainer, whose panels accept or reject changes on the same model.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.merging;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.domain.compare.IMergeDelta;
import se.belbezo.ecolego.domain.compare.IMergeListener;
import se.belbezo.ecolego.domain.compare.MergeModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.ui.workbench.dialogs.merging.tree.MergeDeltaTreeNode;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.util.IOUtil;

public class MergeDialog
{
	JDialog dialog;
	private DefaultTreeModel treeModel;
	private MergeDeltaTreeNodeFactory treeNodeFactory;

	private JXTree tree;
	private MergePanelContainer mergePanelContainer;
	private MergeModel mergeModel;

	/**
	 * Created lazily on the first getInstance call, with no synchronization, so it should be
	 * requested from one thread.
	 */
	private static MergeDialog instance;

	public static MergeDialog getInstance()
	{
		if (instance == null)
		{
			instance = new MergeDialog();
		}
		return instance;
	}

	private MergeDialog()
	{
		// Owned by the workbench frame and modal, so setVisible(true) blocks the caller until the
		// dialog closes.
		dialog = new JDialog(Workbench.getFrame(), true);
		dialog.setContentPane(createContent());
		dialog.setSize(800, 600);
	}

	private Container createContent()
	{
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		treeNodeFactory = new MergeDeltaTreeNodeFactory();
		treeModel = new DefaultTreeModel(new DefaultMutableTreeNode());
		tree = ComponentFactory.createTree(treeModel);
		// One handler serves as both selection and model listener, so removals and structure
		// changes refresh the right pane as selection changes do.
		TreeSelectionHandler listener = new TreeSelectionHandler();
		treeModel.addTreeModelListener(listener);
		tree.addTreeSelectionListener(listener);

		mergePanelContainer = new MergePanelContainer();

		JSplitPane splitPane = ComponentFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(ComponentFactory.createScrollPane(tree));
		splitPane.setRightComponent(mergePanelContainer.getView());

		splitPane.setDividerLocation(200);
		panel.add(splitPane);
		return panel;
	}

	public void showDialog(EcolegoProject first, EcolegoProject second)
	{
		// Must come before setVisible, because the modal call does not return until the dialog is
		// closed.
		readValues(first, second);
		dialog.setVisible(true);
	}

	private void readValues(EcolegoProject first, EcolegoProject second)
	{
		// Each call creates a new model and a new handler; the panel container is pointed at this
		// model so accept and reject act on it.
		mergeModel = new MergeModel(first, second);
		mergeModel.addMergeListener(new MergeModelHandler());
		IMergeDelta rootDelta = mergeModel.getRootDelta();
		mergePanelContainer.setModel(mergeModel);

		// The factory is reset before building the new root; the handler below looks nodes up
		// through this same factory.
		treeNodeFactory.removeAll();
		DefaultMutableTreeNode root = treeNodeFactory.createTreeNode(null,
				rootDelta);
		treeModel.setRoot(root);
		tree.setModel(treeModel);
		// The whole tree is expanded on each load.
		tree.expandAll();
	}

	/**
	 * Stand-alone start: initializes the application, opens two project files from the user's
	 * documents folder and compares them.
	 */
	public static void main(String[] args) throws Throwable
	{
		Initializer.init(false);

		EcolegoProject p1 = (EcolegoProject) Workspace.getWorkspace().openProject(
				new File(IOUtil.getMyDocuments(), "aCompare.eco"));
		EcolegoProject p2 = (EcolegoProject) Workspace.getWorkspace().openProject(
				new File(IOUtil.getMyDocuments(), "bCompare.eco"));
		MergeDialog.getInstance().showDialog(p1, p2);
	}

	/**
	 * Keeps the tree in step with the model; nodes created by the factory are inserted directly,
	 * so the tree model is notified explicitly.
	 */
	public class MergeModelHandler implements IMergeListener
	{

		public void deltaAdded(IMergeDelta delta)
		{
			// A delta may have several nodes, so the new child is added under each node of its
			// parent delta.
			List<DefaultMutableTreeNode> parentNodes = treeNodeFactory.getNodesForValue(delta
					.getParentDelta());
			for (DefaultMutableTreeNode parentNode : parentNodes)
			{
				DefaultMutableTreeNode node = treeNodeFactory.createTreeNode(parentNode, delta);
				// getIndex finds the sorted position chosen by findIndex, which is the index the
				// insertion event must report.
				treeModel.nodesWereInserted(parentNode, new int[] { parentNode.getIndex(node) });
			}
		}

		public void deltaRemoved(IMergeDelta delta)
		{
			List<DefaultMutableTreeNode> nodes = treeNodeFactory.getNodesForValue(delta);
			if (nodes != null)
			{
				for (DefaultMutableTreeNode node : nodes)
				{
					// removeNodeFromParent fires treeNodesRemoved, which makes the selection
					// handler rebuild the right pane.
					treeModel.removeNodeFromParent(node);
				}
			}
		}
	}

	private class TreeSelectionHandler implements TreeSelectionListener, TreeModelListener
	{

		public void valueChanged(TreeSelectionEvent e)
		{
			updateView();
		}

		/**
		 * A selected delta that has children is replaced by the deltas of its direct child nodes;
		 * a delta without children is used itself. The contains checks drop duplicates, so
		 * selecting a parent and one of its children yields one panel per delta. An empty
		 * selection leaves the panels as they were.
		 */
		private void updateView()
		{
			TreePath[] paths = tree.getSelectionPaths();
			if ((paths != null) && (paths.length > 0))
			{
				List<IMergeDelta> deltas = new ArrayList<IMergeDelta>();
				for (TreePath path : paths)
				{
					IMergeDelta delta = (IMergeDelta) GUIUtil.getUserObject(path);

					if (delta.getChildDeltas().size() > 0)
					{
						TreeNode node = (TreeNode) path.getLastPathComponent();
						for (int i = 0; i < node.getChildCount(); i++)
						{
							// Assumes every child node is a MergeDeltaTreeNode; any other node
							// type throws ClassCastException.
							IMergeDelta childDelta = ((MergeDeltaTreeNode) node.getChildAt(i))
									.getDelta();
							if (!deltas.contains(childDelta))
							{
								deltas.add(childDelta);
							}
						}
					}
					else
					{
						if (!deltas.contains(delta))
						{
							deltas.add(delta);
						}
					}
				}
				mergePanelContainer.readValues(deltas);
			}
		}

		/**
		 * Changes and insertions do not refresh the right pane; only removals and structure
		 * changes do.
		 */
		public void treeNodesChanged(TreeModelEvent e)
		{
		}

		public void treeNodesInserted(TreeModelEvent e)
		{
		}

		public void treeNodesRemoved(TreeModelEvent e)
		{
			updateView();
		}

		public void treeStructureChanged(TreeModelEvent e)
		{
			updateView();
		}

	}
}
