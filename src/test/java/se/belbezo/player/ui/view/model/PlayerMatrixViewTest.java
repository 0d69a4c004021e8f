/*
 * Checks that deleting from a matrix cell that holds two connectors removes only the connector
 * chosen in the submenu. The test builds subsystems A and B, with an output A.out and an input
 * B.in, and connects them twice so that one cell carries both c1 and c2. It then creates a
 * workbench and the view, finds that cell through the matrix model, and builds the popup menu for
 * it. Finally it clicks the c1 entry of the delete submenu. The workbench frame is disposed after
 * the test.
 */
package se.belbezo.player.ui.view.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.gui.component.JMatrix;
import se.belbezo.facilialib.gui.component.matrix.MatrixCell;
import se.belbezo.facilialib.gui.workbench.SelectionManager;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * The right-click menu of a cell with several connectors deletes each of them (run under a
 * display, e.g. xvfb-run).
 */
public class PlayerMatrixViewTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@After
	public void close() {
		// The anonymous Workbench created in the test is reached here only through the static
		// getFrame, so disposing it keeps its window from staying open into later tests.
		Workbench.getFrame().dispose();
	}

	@Test
	public void deleteSubmenuRemovesTheChosenConnector() {
		EcolegoProject project = new EcolegoProject("Connect");
		DataModel model = project.getDataModel();
		TestUtil.createSubSystem(model, null, "A");
		TestUtil.createSubSystem(model, null, "B");
		TestUtil.createModelOutput(model, "A", "out");
		TestUtil.createModelInput(model, "B", "in");
		// Both connectors join the same output and input, which puts them in one matrix cell. That
		// is the case the delete submenu exists for.
		Connector first = TestUtil.createConnector(model, "c1", "A.out", "B.in");
		Connector second = TestUtil.createConnector(model, "c2", "A.out", "B.in");

		// The workbench is built only for its side effects. It supplies the selection manager that
		// the following Workbench calls reach statically.
		new Workbench() {
			private static final long serialVersionUID = 1L;

			@Override
			protected SelectionManager createSelectionManager() {
				return new EcolegoSelectionManager();
			}
		};
		PlayerMatrixView view = new PlayerMatrixView();
		Workbench.getSelectionManager().setSelectedProject(project);
		// Turning off the confirmation lets the menu click below delete at once, without opening a
		// prompt.
		view.setAskBeforeRemove(false);
		JMatrix matrix = view.getViewComponent();
		MatrixTreeConnectionModel tree = (MatrixTreeConnectionModel) matrix.getTreeModel();
		// The rows of A.out and B.in are found by mapping each domain object to its tree node and
		// looking that node up in the matrix model.
		int a = matrix.getModel().indexOf(tree.getTreeNodeFactory().getNodeForValue(model.getFinder().getById("A.out")));
		int b = matrix.getModel().indexOf(tree.getTreeNodeFactory().getNodeForValue(model.getFinder().getById("B.in")));
		Object[] connections = matrix.getModel().getConnectionsAt(a, b);
		// The focused cell is the one holding both connectors. It is built with the two indices in
		// the order (b, a).
		matrix.setFocusedCell(new MatrixCell(b, a, 0));

		JPopupMenu popup = view.getPopupMenuFactory()
				.createMenu(((DefaultMutableTreeNode) connections[0]).getParent());
		JMenu delete = null;
		// The delete submenu is found by its action, not by its label. If no entry matches, delete
		// stays null and the next line fails with an exception.
		for (Component c : popup.getComponents())
			if (c instanceof JMenu && ((JMenu) c).getAction() == view.getActionMap().get("delete"))
				delete = (JMenu) c;
		assertEquals(2, delete.getItemCount());
		// The test does not assume an order for the two items. It picks whichever one is labelled
		// c1.
		JMenuItem item = delete.getItem(0).getText().equals("c1") ? delete.getItem(0) : delete.getItem(1);
		item.doClick();
		assertFalse(model.getBlockModel().contains(first));
		assertTrue(model.getBlockModel().contains(second));
	}
}
