/*
 * Builds the tree root(sub(x, y), z) with one connection from x to z, then checks the rows,
 * regions and connections of DefaultMatrixModel. It checks them first with sub expanded and then
 * with sub collapsed into one row.
 */
package se.belbezo.facilialib.gui.component.matrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class DefaultMatrixModelTest {

	@Test
	public void rowsAreTheShownLeavesAndExpandedNodesGiveRegions() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root", true);
		DefaultTreeConnectionModel tree = new DefaultTreeConnectionModel(root);
		DefaultMutableTreeNode sub = new DefaultMutableTreeNode("sub", true);
		DefaultMutableTreeNode x = new DefaultMutableTreeNode("x", false);
		DefaultMutableTreeNode y = new DefaultMutableTreeNode("y", false);
		DefaultMutableTreeNode z = new DefaultMutableTreeNode("z", false);
		tree.insertNodeInto(sub, root, 0);
		tree.insertNodeInto(x, sub, 0);
		tree.insertNodeInto(y, sub, 1);
		tree.insertNodeInto(z, root, 1);
		// The connection is held as the children of this container node, which is what
		// getConnectionsAt returns.
		DefaultMutableTreeNode flows = new DefaultMutableTreeNode(null, true);
		DefaultMutableTreeNode flow = new DefaultMutableTreeNode("x->z", false);
		flows.add(flow);
		tree.setConnection(x, z, flows);

		// The same DefaultTreeConnectionModel is passed as both arguments.
		DefaultMatrixModel matrix = new DefaultMatrixModel(tree, tree);
		// The rows are the leaves x, y and z, at indexes 0, 1 and 2.
		assertEquals(3, matrix.getSize());
		assertSame(y, matrix.getValueAt(1));
		// The expanded node sub spans the rows of x and y, giving one region that starts at 0 with
		// size 2.
		assertEquals(1, matrix.getRegions().size());
		MatrixRegion region = matrix.getRegions().iterator().next();
		assertEquals(0, region.getStart());
		assertEquals(2, region.getSize());
		assertArrayEquals(new Object[] { flow }, matrix.getConnectionsAt(0, 2));
		// Connections are directed: x to z is found at (0, 2) but not at (2, 0).
		assertNull(matrix.getConnectionsAt(2, 0));

		// A collapsed node is one row, holding the connections of its children when asked for.
		matrix.setCollapsed(new TreePath(new Object[] { root, sub }), true);
		tree.setShowChildConnections(true);
		// Once sub is collapsed, the rows are sub and z, so z moves to row 1.
		assertEquals(2, matrix.getSize());
		assertEquals(true, matrix.isCollapsed(0, 1));
		// Because child connections are shown, the collapsed sub row carries x's flow to z.
		assertArrayEquals(new Object[] { flow }, matrix.getConnectionsAt(0, 1));
	}
}
