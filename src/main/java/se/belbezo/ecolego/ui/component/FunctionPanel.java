/*
 * Shows every function from a data model plus those from FunctionFactory in a tree grouped by
 * function type. readValues builds a fresh tree model on each call, with one bold category node
 * per type and plain leaf nodes that show each function's name. A left double-click on a function
 * leaf sends an ActionEvent whose command is the function name, followed by "(" unless the
 * function is a constant, to the listener set with setReceiver. A main method prints the same
 * grouping to standard output.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;

public class FunctionPanel extends JPanel {

	private final JTree functionT;
	private final JScrollPane functionPane;
	private ActionListener receiver;

	public FunctionPanel() {
		setLayout(new BorderLayout());
		functionT = EcolegoComponentFactory.createTree();
		functionT.addMouseListener(new ReceiverHandler());
		functionT.setShowsRootHandles(true);
		functionT.setRootVisible(false);
		functionT.setCellRenderer(new FunctionTreeCellRenderer());
		functionPane = ComponentFactory.createScrollPane(functionT);

		functionPane.setPreferredSize(new Dimension(100, 100));
		add(ComponentFactory.createLabel(EcolegoLabels.FUNCTIONS), BorderLayout.NORTH);
		add(functionPane, BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	private class FunctionTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

		public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf,
				final int row, final boolean hasFocus) {

			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

			// Removes the default folder and leaf icons; category nodes keep the text from the
			// superclass, which comes from the node's user object.
			setIcon(null);
			final Font font = getFont();
			if (leaf) {
				setFont(font.deriveFont(Font.PLAIN));
			}
			else {
				setFont(font.deriveFont(Font.BOLD));
			}
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			if (node.getUserObject() instanceof IFunction) {
				setText(((IFunction) node.getUserObject()).getName());
			}

			return this;
		}
	}

	public void setReceiver(final ActionListener receiver) {
		this.receiver = receiver;
	}

	public void readValues(final DataModel dataModel) {
		final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		final DefaultTreeModel model = new DefaultTreeModel(root);
		if (dataModel != null) {
			// TreeMap keys on the enum, so categories appear in the enum's declaration order.
			final Map<EFunctionType, Set<IFunction>> tree = new TreeMap<EFunctionType, Set<IFunction>>();
			// Model functions are added before the factory's, so when a factory function compares
			// equal to one already in the set, the TreeSet keeps the model function and drops the
			// factory one.
			for (final IFunction function : dataModel.getFunctionModel()) {
				addFunction(tree, function);
			}
			for (final IFunction function : FunctionFactory.getInstance().getFunctions()) {
				addFunction(tree, function);
			}

			int categoryCount = 0;

			for (final EFunctionType category : tree.keySet()) {
				final DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(category, true);
				// Inserting through the model, rather than adding to the node, notifies the
				// model's listeners of each new node.
				model.insertNodeInto(categoryNode, root, categoryCount++);

				final Set<IFunction> functions = tree.get(category);
				int functionCount = 0;

				for (final IFunction function : functions) {
					final DefaultMutableTreeNode functionNode = new DefaultMutableTreeNode(function, false);
					model.insertNodeInto(functionNode, categoryNode, functionCount++);
				}
			}
		}
		// Runs even when dataModel is null, leaving an empty tree with only the hidden root.
		functionT.setModel(model);
	}

	private static void addFunction(final Map<EFunctionType, Set<IFunction>> tree, final IFunction function) {
		final FunctionMetadata m = function.getMetadata();
		Set<IFunction> category = tree.get(m.getType());
		if (category == null) {
			// A TreeSet orders functions by their comparison, and functions that compare as equal
			// are stored once.
			category = new TreeSet<IFunction>();
			tree.put(m.getType(), category);
		}
		category.add(function);
	}

	public class ReceiverHandler extends MouseAdapter {
		public ReceiverHandler() {
		}

		public void mouseClicked(final MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				if (e.getClickCount() == 2) {
					// Returns -1 when the click falls outside any row, so clicks on empty space
					// are ignored.
					final int row = functionT.getRowForLocation(e.getX(), e.getY());
					if (row != -1) {
						final TreePath path = functionT.getPathForRow(row);
						final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
						if (node != null) {
							final Object userObject = node.getUserObject();
							// Category nodes hold an EFunctionType, so only function leaves
							// trigger an event.
							if (userObject != null && userObject instanceof IFunction) {
								final IFunction function = (IFunction) userObject;
								final StringBuilder s = new StringBuilder(function.getName());
								// A non-constant function f produces the command "f(", while a
								// constant produces its bare name, ready for inserting into an
								// expression.
								if (function.getMetadata().getType() != EFunctionType.CONSTANT) {
									s.append("(");
								}
								final ActionEvent event = new ActionEvent(this, 0, s.toString());
								receiver.actionPerformed(event);
							}
						}
					}
				}
			}
		}
	}

	public static void main(final String[] args) {
		final Map<EFunctionType, Set<IFunction>> tree = new TreeMap<EFunctionType, Set<IFunction>>();
		for (final IFunction function : FunctionFactory.getInstance().getFunctions()) {
			addFunction(tree, function);
		}

		int categoryCount = 0;

		// Prints each category followed by its functions and their descriptions, in the same order
		// that readValues builds the tree.
		for (final EFunctionType category : tree.keySet()) {
			System.out.println(category);
			final Set<IFunction> functions = tree.get(category);
			int functionCount = 0;

			for (final IFunction function : functions) {
				System.out.println(function + " " + function.getMetadata().getDescription());
			}
		}

	}

}
