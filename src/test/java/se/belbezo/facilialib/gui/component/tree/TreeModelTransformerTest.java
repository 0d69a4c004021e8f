/*
 * Checks TreeModelTransformer over the tree root(a(flow, c), b). A filter keeps matching nodes and
 * their ancestors, and a null filter shows everything again. Nodes inserted into the underlying
 * model later are filtered as well, and setRoot shows only a subtree.
 */
package se.belbezo.facilialib.gui.component.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

public class TreeModelTransformerTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own tree, and a node
	 * inserted in one test does not reach the others.
	 */
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
	private final DefaultMutableTreeNode a = new DefaultMutableTreeNode("a");
	private final DefaultMutableTreeNode b = new DefaultMutableTreeNode("b");
	private final DefaultMutableTreeNode flow = new DefaultMutableTreeNode("flow");
	private final DefaultMutableTreeNode c = new DefaultMutableTreeNode("c");
	private final DefaultTreeModel model;

	public TreeModelTransformerTest() {
		root.add(a);
		root.add(b);
		a.add(flow);
		a.add(c);
		model = new DefaultTreeModel(root);
	}

	@Test
	public void filterKeepsMatchesAndTheirAncestors() {
		TreeModelTransformer<DefaultMutableTreeNode> t = new TreeModelTransformer<DefaultMutableTreeNode>(null, model);
		// The case-insensitive "FLO" matches only the node "flow".
		t.setFilter(new TreeModelTransformer.RegexFilter<DefaultMutableTreeNode>(Pattern.compile("FLO",
				Pattern.CASE_INSENSITIVE), false));
		// Only a is left under the root, as the ancestor of flow; b has no match and is hidden.
		assertEquals(1, t.getChildCount(root));
		assertSame(a, t.getChild(root, 0));
		assertEquals(1, t.getChildCount(a));
		// c is filtered out, so flow becomes a's only child.
		assertSame(flow, t.getChild(a, 0));
		// A hidden node has no index in the transformed tree.
		assertEquals(-1, t.getIndexOfChild(root, b));

		t.setFilter(null);
		assertEquals(2, t.getChildCount(root));
	}

	@Test
	public void newNodesAreFilteredToo() {
		TreeModelTransformer<DefaultMutableTreeNode> t = new TreeModelTransformer<DefaultMutableTreeNode>(null, model);
		t.setFilter(new TreeModelTransformer.RegexFilter<DefaultMutableTreeNode>(Pattern.compile("flow"), true));
		// "overflow" contains "flow", so b gains a matching child after the filter was set.
		model.insertNodeInto(new DefaultMutableTreeNode("overflow"), b, 0);
		// The new match makes b visible, so the root shows both a and b.
		assertEquals(2, t.getChildCount(root));
		assertEquals(1, t.getChildCount(b));
	}

	@Test
	public void rootShowsASubtree() {
		TreeModelTransformer<DefaultMutableTreeNode> t = new TreeModelTransformer<DefaultMutableTreeNode>(null, model);
		t.setRoot(a);
		assertSame(a, t.getRoot());
		// The new root a shows its two children, flow and c.
		assertEquals(2, t.getChildCount(t.getRoot()));
	}
}
