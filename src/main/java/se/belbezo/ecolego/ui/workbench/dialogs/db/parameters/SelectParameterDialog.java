/*
 * Lets the user pick an entry data object for a database instance from the shared workspace tree.
 * The tree shows WorkspaceTreeModel through a TreeModelTransformer, so the dialog builds no tree
 * of its own. showDialog roots that view at the selected project's block subsystem node and
 * filters it with a DependencyFilter for the instance's definition. If nothing passes the filter,
 * an error explains why and the dialog does not open; otherwise confirm reads the selected node's
 * user object into getParameter.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.model.WorkspaceTreeModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.tree.BlockSubSystemTreeNode;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseInstance;

class SelectParameterDialog extends AbstractDialog {

	private JXTree tree;
	/**
	 * A view of the singleton workspace model whose root and filter are set on each showDialog.
	 */
	private TreeModelTransformer<DefaultMutableTreeNode> filteredModel;

	private EntryDataObject<?> parameter;

	public SelectParameterDialog() {
		getDialog().setTitle(EcolegoMessages.getString("SelectParameterDialog.Title")); //$NON-NLS-1$
	}

	/**
	 * Uses the first path the workspace factory finds to the project and makes that node's first
	 * BlockSubSystemTreeNode child the root. With a null project, no path, or no such child, the
	 * root is left as it was.
	 */
	public void setProject(EcolegoProject project) {
		if (project != null) {
			TreePath[] pathToProject = WorkspaceTreeModel.getInstance().getTreeNodeFactory().getPathsTo(project);
			if (pathToProject != null) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) pathToProject[0].getLastPathComponent();
				for (int i = 0; i < node.getChildCount(); i++) {
					TreeNode child = node.getChildAt(i);
					if (child instanceof BlockSubSystemTreeNode) {
						filteredModel.setRoot(child);
						break;
					}
				}
			}
		}
	}

	public void cancel() {
		parameter = null;
		super.cancel();
	}

	public void confirm() {
		// With no selection the result stays null.
		TreePath path = tree.getSelectionPath();
		parameter = null;
		if (path != null) {
			Object userObject = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			// A selected node whose user object is not an EntryDataObject yields no parameter.
			parameter = userObject instanceof EntryDataObject ? (EntryDataObject<?>) userObject : null;
		}
		super.confirm();
	}

	protected void createComponents() {
		tree = ComponentFactory.createTree();
		filteredModel = new TreeModelTransformer<>(tree, WorkspaceTreeModel.getInstance());
		tree.setModel(filteredModel);
	}

	protected JComponent createView() {
		return ComponentFactory.createScrollPane(tree);
	}

	protected void release() {

	}

	public void showDialog(EntryDataObject<?> param, DatabaseInstance instance) {
		// Only confirm sets a choice; a dialog that can't open leaves none.
		parameter = null;

		WorkspaceTreeModel.getInstance().getTreeNodeFactory().getPathsTo(param);

		EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
		boolean noParametersInModel = project.getDataModel().getFinder().getByType(EcolegoParameter.class).size() == 0;
		boolean noLookupTablesInModel = project.getDataModel().getFinder().getByType(LookupTable.class).size() == 0;

		setProject(project);

		DatabaseDefinition definition = instance.getDefinition();
		filteredModel.setFilter(new DependencyFilter(definition));
		// Only the root's direct children are counted; an empty filtered level means no entry fits
		// the definition.
		if (filteredModel.getChildCount(filteredModel.getRoot()) == 0) {
			String deps = StringUtil.toString(definition.getIndexLists());
			// A nonzero dimension gets a message naming the definition's index lists, built with
			// StringUtil.toString; a dimension of 0 gets the scalar-only message.
			if (definition.getDimension() != 0) {
				Dialogs.error(String.format(
						EcolegoMessages.getString("SelectParameterDialog.WrongDimensionErrorDialogMessage"), deps)); //$NON-NLS-1$
			} else {
				Dialogs.error(EcolegoMessages.getString("SelectParameterDialog.OnlyScalarErrorDialogMessage")); //$NON-NLS-1$
			}
		} else {
			super.showDialog();
		}
	}

	public EntryDataObject<?> getParameter() {
		return parameter;
	}
}
