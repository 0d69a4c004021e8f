/*
 * Creates a WorkspaceTreeModel, then a project, then a user-defined function with a Java source,
 * which is added to that project's function model. The tree's node factory is asked for the nodes
 * of the function and of the function model, and the function's node must hang directly under the
 * function model's node.
 */
package se.belbezo.ecolego.presentation.model;

import static org.junit.Assert.assertSame;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.FunctionModel;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.tree.ITreeNodeFactory;

/** A function added to a project's (empty, like its documents) function model gets a node under Functions. */
public class WorkspaceTreeModelTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Tree");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void newFunctionIsListedUnderFunctions() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		// The tree model exists before the project is created, so the nodes checked below belong
		// to a project made after the tree.
		WorkspaceTreeModel tree = new WorkspaceTreeModel();
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Tree");
		FunctionModel functions = project.getDataModel().getFunctionModel();
		// The data model's own factory creates the function, and add() places it in the function
		// model. The function is given no name.
		UserDefinedFunction f = project.getDataModel().getFactory().createUserDefinedFunction(FunctionFactory.ESourceType.JAVA);
		functions.add(f);
		ITreeNodeFactory<DefaultMutableTreeNode> nodes = tree.getTreeNodeFactory();
		// assertSame compares nodes by identity. The node returned for the function model must be
		// the exact parent object of the function's node, so asking the factory for the same value
		// must give the same node.
		assertSame(nodes.getNodeForValue(functions), nodes.getNodeForValue(f).getParent());
	}
}
