/*
 * Gathers static helpers used across the Swing code. They fill and read list and combo models,
 * bind a check box or combo box to a property model, and translate table and list selections from
 * view to model indices. They also keep table column state in user preferences, save and restore
 * tree expansion by user objects, and sort popup menu sections. Image helpers derive scaled,
 * brighter, darker or faded images. Column state lives under the preference node tables/<id> of
 * this package. Tree expansion is an enumeration that saveExpansionState returns and
 * loadExpansionState reads.
 */
package se.belbezo.facilialib.gui.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.table.TableColumn;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTree;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.table.TableColumnExt;

import com.jidesoft.swing.JideTabbedPane;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.newdb.gui.view.exports.IPropertyModel;

/**
 * Static helpers for Swing components: models, tables, trees, menus, images and workers.
 */
public class GUIUtil {
	public static final Color LIGHT_RED = new Color(255, 200, 200);
	public static final Color LIGHT_YELLOW = new Color(255, 255, 200);
	public static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	public static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();
	/**
	 * Paints the source over the destination at half opacity; alphaComposite75 does the same at
	 * three-quarter opacity.
	 */
	public static final AlphaComposite ALPHA_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
	public static final AlphaComposite alphaComposite75 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f);
	/**
	 * The same flavor as DataFlavor.javaFileListFlavor, under which dropped files arrive as a List
	 * of File.
	 */
	public static final DataFlavor FILE_LIST_DATAFLAVOR = DataFlavor.javaFileListFlavor;
	/** Graphics configuration to create compatible images with (null-safe when headless). */
	public static final GraphicsConfiguration CONFIGURATION = defaultConfiguration();

	/**
	 * Protected rather than private, so the class can be subclassed, though it holds no instance
	 * state.
	 */
	protected GUIUtil() {
	}

	/** Orders tree paths as their nodes appear in the tree (depth first, parents first). */
	public static class TreePathComparator implements Comparator<TreePath> {
		/**
		 * Index 0, the root, is not compared. For [r, a, x] and [r, b], where a is child 0 and b
		 * child 1 of r, the result is 0 - 1 = -1.
		 */
		public int compare(TreePath a, TreePath b) {
			int n = Math.min(a.getPathCount(), b.getPathCount());
			for (int i = 1; i < n; i++) {
				Object x = a.getPathComponent(i);
				Object y = b.getPathComponent(i);
				if (x != y) {
					Object parent = a.getPathComponent(i - 1);
					// The order can only be read from TreeNode parents. For other node types two
					// differing paths compare as equal.
					if (parent instanceof javax.swing.tree.TreeNode && x instanceof javax.swing.tree.TreeNode
							&& y instanceof javax.swing.tree.TreeNode) {
						javax.swing.tree.TreeNode p = (javax.swing.tree.TreeNode) parent;
						return p.getIndex((javax.swing.tree.TreeNode) x) - p.getIndex((javax.swing.tree.TreeNode) y);
					}
					return 0;
				}
			}
			// When one path is a prefix of the other, the shorter one, the ancestor, sorts first.
			return a.getPathCount() - b.getPathCount();
		}
	}

	private static GraphicsConfiguration defaultConfiguration() {
		// In a headless environment there is no screen device to ask, so the constant becomes null
		// and class loading does not fail.
		if (GraphicsEnvironment.isHeadless()) {
			return null;
		}
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
	}

	// ---------------------------------------------------------------- workers

	public static boolean isRunning(SwingWorker<?, ?> worker) {
		// A null worker counts as not running; a cancelled worker is done and so is not running
		// either.
		return worker != null && !worker.isDone();
	}

	/**
	 * Cancels the worker if it is still running, without interrupting its thread: an interrupt
	 * closes the connection of an embedded Derby database the worker reads from. A reporting
	 * worker is aborted, so that what it has published but not yet processed is dropped too.
	 */
	public static void assertFinished(SwingWorker<?, ?> worker) {
		// A null worker falls to the else branch, where cancel leaves it alone.
		if (worker instanceof ReportingSwingWorker)
			((ReportingSwingWorker<?, ?>) worker).abort();
		else
			cancel(worker, false);
	}

	/**
	 * This overload interrupts the worker's thread when it cancels; assertFinished avoids the
	 * interrupt.
	 */
	public static void cancel(SwingWorker<?, ?> worker) {
		cancel(worker, true);
	}

	public static void cancel(SwingWorker<?, ?> worker, boolean mayInterrupt) {
		// A worker that has already finished is not cancelled, so its result stays available.
		if (isRunning(worker)) {
			worker.cancel(mayInterrupt);
		}
	}

	// ---------------------------------------------------------------- models

	/** Appends the items to the model (callers clear it first where they replace the items). */
	public static <T> void copyInto(DefaultComboBoxModel model, Collection<T> items) {
		// A null collection adds nothing.
		if (items != null) {
			for (T item : items) {
				model.addElement(item);
			}
		}
	}

	public static <T> void copyInto(DefaultComboBoxModel model, T[] items) {
		// The array is wrapped as a list view and passed to the Collection overload; a null array
		// adds nothing.
		copyInto(model, items != null ? Arrays.asList(items) : null);
	}

	public static void copyInto(DefaultComboBoxModel model, double[] items) {
		if (items != null) {
			for (double d : items) {
				// Each double is boxed to a Double, so the model holds Double objects.
				model.addElement(d);
			}
		}
	}

	/** Copies the elements of an iterable (for example an index list) into the model. */
	public static void copyInto(DefaultComboBoxModel model, Iterable<?> items) {
		// A List or Set argument resolves to the more specific Collection overload; both add the
		// elements in iteration order.
		if (items != null) {
			for (Object item : items) {
				model.addElement(item);
			}
		}
	}

	/** Replaces the items but keeps the selected item when it is still among them. */
	public static <T> void setData(DefaultComboBoxModel model, List<T> items) {
		// The selection is read before the model is cleared, because removeAllElements sets it to
		// null.
		Object selected = model.getSelectedItem();
		model.removeAllElements();
		copyInto(model, items);
		// addElement selects the first item added to an empty model. So if the old selection "b"
		// is gone from [a, c], "a" stays selected.
		if (selected != null && items != null && items.contains(selected)) {
			model.setSelectedItem(selected);
		}
	}

	public static <T> void copyInto(DefaultListModel model, Collection<T> items) {
		if (items != null) {
			for (T item : items) {
				model.addElement(item);
			}
		}
	}

	public static <T> void copyInto(DefaultListModel model, T[] items) {
		copyInto(model, items != null ? Arrays.asList(items) : null);
	}

	@SuppressWarnings("unchecked")
	public static <T> void copyFrom(ListModel model, Collection<T> target) {
		// The cast is unchecked, so an element of the wrong type fails only when the caller uses
		// it.
		for (int i = 0; i < model.getSize(); i++) {
			target.add((T) model.getElementAt(i));
		}
	}

	public static <T> void copyFrom(ListModel model, T[] target) {
		// Copies the first min(size, length) elements. Extra model elements are dropped, and extra
		// array slots keep their old values.
		for (int i = 0; i < model.getSize() && i < target.length; i++) {
			@SuppressWarnings("unchecked")
			T t = (T) model.getElementAt(i);
			target[i] = t;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getItems(ListModel model, int[] indices) {
		List<T> items = new ArrayList<T>();
		// Each index must be valid for the model; a null array gives an empty list.
		if (indices != null) {
			for (int i : indices) {
				items.add((T) model.getElementAt(i));
			}
		}
		return items;
	}

	public static void setSelectedIndices(int[] indices, ListSelectionModel model) {
		// Marking the changes as adjusting lets listeners that skip adjusting events react once,
		// at the final call.
		model.setValueIsAdjusting(true);
		model.clearSelection();
		for (int i : indices) {
			// Each index is added as a one-row interval, so gaps between indices stay unselected.
			model.addSelectionInterval(i, i);
		}
		model.setValueIsAdjusting(false);
	}

	// ---------------------------------------------------------------- binding

	/** Binds a check box to whether the model accepts the property. */
	public static void bind(final javax.swing.JCheckBox box, final IPropertyModel model, final String key) {
		// The box takes the model's current value before any listener is attached.
		box.setSelected(model.acceptProperty(key));
		box.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				// The comparison stops a loop: when the model listener sets the box, this listener
				// finds the values equal and writes nothing back.
				if (model.acceptProperty(key) != box.isSelected()) {
					model.setAcceptProperty(key, box.isSelected());
				}
			}
		});
		// Listens to this key only, so changes of other properties leave the box alone.
		model.addPropertyChangeListener(key, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				boolean accepted = model.acceptProperty(key);
				if (box.isSelected() != accepted) {
					box.setSelected(accepted);
				}
			}
		});
	}

	/** Binds a combo box to an option of the model: it offers the option's values. */
	@SuppressWarnings("unchecked")
	public static <T extends Enum<T>> void bind(final javax.swing.JComboBox box, final IPropertyModel model,
			final Class<T> optionClass) {
		// The box offers the enum constants in declaration order, replacing any model it had.
		box.setModel(new DefaultComboBoxModel(optionClass.getEnumConstants()));
		box.setSelectedItem(model.getOption(optionClass));
		box.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one; only the latter is written to the model.
				if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
					model.setOption((Enum<?>) box.getSelectedItem());
				}
			}
		});
	}

	/** Calls validateActions on the panel whenever the table selection changes. */
	public static void bindToActionValidator(JXTable table, final AbstractPanel panel) {
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Adjusting events are skipped, so a drag over many rows validates the actions
				// once, when it ends.
				if (!e.getValueIsAdjusting()) {
					panel.validateActions();
				}
			}
		});
	}

	public static void bindToActionValidator(JXTable table, final se.belbezo.facilialib.gui.component.AbstractDialog dialog) {
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// As for panels: actions are validated once the selection has settled.
				if (!e.getValueIsAdjusting()) {
					dialog.validateActions();
				}
			}
		});
	}

	/**
	 * Where the object goes in the sorted model: the index of the first element that sorts after
	 * it by the comparator, or the size.
	 */
	@SuppressWarnings("unchecked")
	public static <T> int findIndex(ListModel model, T object, Comparator<? super T> comparator) {
		// A linear scan. Equal elements stay ahead of the new one: for [1, 3, 3, 5] and 3, the
		// first element greater than 3 is 5, so the index is 3.
		for (int i = 0; i < model.getSize(); i++) {
			if (comparator.compare((T) model.getElementAt(i), object) > 0) {
				return i;
			}
		}
		return model.getSize();
	}

	/** Binds the accelerator of the registered action to the component. */
	public static void bindAccelerator(String actionKey, JComponent component) {
		Action action = ActionRepository.get(actionKey);
		// An action that is not registered binds nothing.
		if (action == null) {
			return;
		}
		KeyStroke ks = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
		// The action is put in the action map even without a keystroke, so it can be looked up by
		// its key.
		component.getActionMap().put(actionKey, action);
		if (ks != null) {
			// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keystroke work while focus is anywhere
			// inside the component.
			component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, actionKey);
		}
	}

	public static ActionEvent convertEvent(ActionEvent e, Object source) {
		// Only the source changes; id, command, time and modifiers are copied.
		return new ActionEvent(source, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers());
	}

	// ---------------------------------------------------------------- tables

	public static int getSelectedRow(JXTable table) {
		int row = table.getSelectedRow();
		// The view row is turned into a model row because sorting and filtering reorder the view.
		// No selection passes -1 through unconverted.
		return row < 0 ? row : table.convertRowIndexToModel(row);
	}

	public static int getSelectedRow(JXTreeTable table) {
		// Tree table rows are returned as view rows, with no conversion.
		return table.getSelectedRow();
	}

	public static int[] getSelectedRows(JXTable table) {
		int[] rows = table.getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			// Converted in place in the array the table returned; the model rows keep the view
			// order, not ascending model order.
			rows[i] = table.convertRowIndexToModel(rows[i]);
		}
		return rows;
	}

	public static int[] getSelectedRows(JXList list) {
		int[] rows = list.getSelectedIndices();
		for (int i = 0; i < rows.length; i++) {
			// As for tables, the list's view indices become model indices in place.
			rows[i] = list.convertIndexToModel(rows[i]);
		}
		return rows;
	}

	public static int[] getSelectedColumns(JXTable table) {
		int[] cols = table.getSelectedColumns();
		for (int i = 0; i < cols.length; i++) {
			// Columns can be moved or hidden in the view, so each index is mapped to its model
			// column.
			cols[i] = table.convertColumnIndexToModel(cols[i]);
		}
		return cols;
	}

	public static <T> List<T> getSelectedBeans(JXTable table, BeanTableModelAdapter<T> model) {
		List<T> beans = new ArrayList<T>();
		for (int row : getSelectedRows(table)) {
			// Rows are already model rows here, which is what the adapter's getBean expects.
			beans.add(model.getBean(row));
		}
		return beans;
	}

	/** Stops (commits) any cell editing going on in the table or tree. */
	public static void stopEditing(JComponent component) {
		if (component instanceof JTable) {
			JTable table = (JTable) component;
			// stopCellEditing returns false when the edited value cannot be committed. The edit is
			// then cancelled and the typed value is lost.
			if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
				table.getCellEditor().cancelCellEditing();
			}
		} else if (component instanceof JTree) {
			((JTree) component).stopEditing();
		}
	}

	public static void setPreferredRowHeight(JXTable table) {
		// Starting from the current height means the rows never shrink. One height, that of the
		// tallest rendered cell, is used for all rows.
		int height = table.getRowHeight();
		for (int row = 0; row < table.getRowCount(); row++) {
			for (int col = 0; col < table.getColumnCount(); col++) {
				// Each cell is rendered to measure it, so the cost grows with rows times columns.
				Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
				height = Math.max(height, c.getPreferredSize().height);
			}
		}
		table.setRowHeight(height);
	}

	/** Sets each row's height to its tallest cell, within the given bounds. */
	public static void setRowHeight(JTable table, int minHeight, int maxHeight) {
		for (int row = 0; row < table.getRowCount(); row++) {
			int height = minHeight;
			for (int col = 0; col < table.getColumnCount(); col++) {
				Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
				height = Math.max(height, c.getPreferredSize().height);
			}
			// With minHeight 16 and maxHeight 48, a row whose tallest cell is 60 gets 48, and one
			// whose cells are all 10 gets 16.
			table.setRowHeight(row, Math.min(height, maxHeight));
		}
	}

	/** Gives every row the height of the list's renderer, so a renderer of two lines shows whole. */
	public static void setFixedHeight(JXList list) {
		// The renderer is asked for a component with a null value and index -1, so its height must
		// not depend on the value shown.
		list.setFixedCellHeight(list.getWrappedCellRenderer().getListCellRendererComponent(list, null, -1, false, false)
				.getPreferredSize().height);
	}

	/** Copies the selected cells (or all cells) as tab separated text. */
	public static void copyTextToClipboard(JXTable table) {
		// Rows and columns are view indices, and getValueAt takes view indices. The text therefore
		// follows the visible sort order and only the visible columns.
		int[] rows = table.getSelectedRowCount() > 0 ? table.getSelectedRows() : null;
		StringBuilder sb = new StringBuilder();
		int count = rows != null ? rows.length : table.getRowCount();
		for (int c = 0; c < table.getColumnCount(); c++) {
			// A header line of column names comes first, then one tab separated line per row.
			sb.append(c > 0 ? "\t" : "").append(table.getColumnName(c));
		}
		sb.append('\n');
		for (int i = 0; i < count; i++) {
			int row = rows != null ? rows[i] : i;
			for (int c = 0; c < table.getColumnCount(); c++) {
				Object v = table.getValueAt(row, c);
				// Values are written with toString, and null cells become empty fields.
				sb.append(c > 0 ? "\t" : "").append(v != null ? v : "");
			}
			sb.append('\n');
		}
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
	}

	/** Restores column widths, order and visibility stored under the id. */
	public static void initStateFromPreferences(String id, JXTable table) {
		// State is kept per id in the user preferences, under tables/<id> of this package's node,
		// with keys <identifier>.width and <identifier>.visible.
		Preferences node = Preferences.userNodeForPackage(GUIUtil.class).node("tables").node(id);
		// Hidden columns are included, so their stored width and visibility can be restored too.
		List<TableColumn> columns = table.getColumns(true);
		for (TableColumn column : columns) {
			String key = String.valueOf(column.getIdentifier());
			int width = node.getInt(key + ".width", -1);
			// A missing width reads as -1 and leaves the column's preferred width unchanged.
			if (width > 0) {
				column.setPreferredWidth(width);
			}
			// A missing visibility entry keeps the column's current visibility.
			if (column instanceof TableColumnExt) {
				((TableColumnExt) column).setVisible(node.getBoolean(key + ".visible",
						((TableColumnExt) column).isVisible()));
			}
		}
	}

	public static void initStateFromPreferences(String id, JXTreeTable table) {
		Preferences node = Preferences.userNodeForPackage(GUIUtil.class).node("tables").node(id);
		for (TableColumn column : table.getColumns(true)) {
			// Tree tables restore widths only. The key is built as in the JXTable overload, so
			// both share the same key format.
			int width = node.getInt(column.getIdentifier() + ".width", -1);
			if (width > 0) {
				column.setPreferredWidth(width);
			}
		}
	}

	public static void storeStateToPreferences(String id, JXTable table) {
		Preferences node = Preferences.userNodeForPackage(GUIUtil.class).node("tables").node(id);
		for (TableColumn column : table.getColumns(true)) {
			String key = String.valueOf(column.getIdentifier());
			// The current width is stored and later restored as the preferred width.
			node.putInt(key + ".width", column.getWidth());
			if (column instanceof TableColumnExt) {
				node.putBoolean(key + ".visible", ((TableColumnExt) column).isVisible());
			}
		}
	}

	public static void storeStateToPreferences(String id, JXTreeTable table) {
		Preferences node = Preferences.userNodeForPackage(GUIUtil.class).node("tables").node(id);
		for (TableColumn column : table.getColumns(true)) {
			// Only widths are written for tree tables, matching what initStateFromPreferences
			// reads back.
			node.putInt(column.getIdentifier() + ".width", column.getWidth());
		}
	}

	// ---------------------------------------------------------------- trees

	public static Object getUserObject(TreePath path) {
		// The user object of the last node, the one the path points at.
		return getUserObject(path, path.getPathCount() - 1);
	}

	public static Object getUserObject(TreePath path, int index) {
		Object node = path.getPathComponent(index);
		// DefaultMutableTreeNode wrappers are unwrapped; any other node is returned as it is.
		return node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : node;
	}

	public static List<Object> getUserObjects(TreePath[] paths) {
		List<Object> objects = new ArrayList<Object>();
		// A null array gives an empty list.
		if (paths != null) {
			for (TreePath path : paths) {
				objects.add(getUserObject(path));
			}
		}
		return objects;
	}

	/** The path of the first <code>length</code> elements. */
	public static TreePath getSubPath(TreePath path, int length) {
		Object[] elements = path.getPath();
		// For length 1 the result is the path to the root alone.
		return new TreePath(Arrays.copyOf(elements, length));
	}

	public static List<DefaultMutableTreeNode> getChildren(DefaultMutableTreeNode node) {
		List<DefaultMutableTreeNode> children = new ArrayList<DefaultMutableTreeNode>();
		for (int i = 0; i < node.getChildCount(); i++) {
			// Every child must be a DefaultMutableTreeNode, or the cast throws.
			children.add((DefaultMutableTreeNode) node.getChildAt(i));
		}
		return children;
	}

	/** All non-leaf nodes of the model, depth first, root included. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getNonLeafs(TreeModel model) {
		List<T> nodes = new ArrayList<T>();
		// The cast is unchecked, so T must match the model's node type.
		collectNonLeafs(model, model.getRoot(), (List<Object>) nodes);
		return nodes;
	}

	private static void collectNonLeafs(TreeModel model, Object node, List<Object> nodes) {
		// A null or leaf root gives an empty list. Leaves end the recursion, so nodes are
		// collected in pre-order.
		if (node == null || model.isLeaf(node)) {
			return;
		}
		nodes.add(node);
		for (int i = 0; i < model.getChildCount(node); i++) {
			collectNonLeafs(model, model.getChild(node, i), nodes);
		}
	}

	public static Enumeration<TreePath> saveExpansionState(JXTree tree) {
		Object root = tree.getModel().getRoot();
		// An empty model has no expansion to save.
		if (root == null) {
			return Collections.enumeration(Collections.<TreePath> emptyList());
		}
		// getExpandedDescendants returns null when the root itself is not expanded, which gives an
		// empty enumeration here.
		Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(root));
		// Copied into a vector of its own, so later changes to the tree do not alter the saved
		// set.
		return e != null ? new Vector<TreePath>(Collections.list(e)).elements() : Collections
				.enumeration(Collections.<TreePath> emptyList());
	}

	/** Expands again the paths (matched by their user objects) that were expanded before. */
	public static void loadExpansionState(JXTree tree, Enumeration<?> expanded) {
		// The enumeration is consumed, so a saved state can be restored once.
		if (expanded == null) {
			return;
		}
		while (expanded.hasMoreElements()) {
			TreePath old = (TreePath) expanded.nextElement();
			// Paths are matched again by user object because a rebuilt model has new node objects.
			// Paths with no match are skipped.
			TreePath path = findPath(tree.getModel(), old);
			if (path != null) {
				tree.expandPath(path);
			}
		}
	}

	private static TreePath findPath(TreeModel model, TreePath old) {
		Object node = model.getRoot();
		if (node == null) {
			return null;
		}
		TreePath path = new TreePath(node);
		// Index 0, the root, is taken as is. For old [R, "A", "B"] this finds the root's child
		// whose user object is "A", then that node's child holding "B".
		for (int i = 1; i < old.getPathCount(); i++) {
			Object wanted = userObject(old.getPathComponent(i));
			Object found = null;
			for (int c = 0; c < model.getChildCount(node); c++) {
				Object child = model.getChild(node, c);
				Object uo = userObject(child);
				// Objects match by identity or equals, and the first matching child wins when
				// siblings share a user object.
				if (uo == wanted || (uo != null && uo.equals(wanted))) {
					found = child;
					break;
				}
			}
			if (found == null) {
				// A missing step at any depth ends the search, so only complete paths are
				// expanded.
				return null;
			}
			node = found;
			path = path.pathByAddingChild(node);
		}
		return path;
	}

	private static Object userObject(Object node) {
		return node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : node;
	}

	// ---------------------------------------------------------------- menus

	public static void showMenu(Component invoker, JPopupMenu menu, MouseEvent e) {
		// The coordinates are relative to the event's component, so the invoker should be that
		// component.
		showMenu(invoker, menu, e.getX(), e.getY());
	}

	public static void showMenu(Component invoker, JPopupMenu menu, int x, int y) {
		// A null or empty menu is not shown.
		if (menu != null && menu.getComponentCount() > 0) {
			menu.show(invoker, x, y);
		}
	}

	/** Sorts the items after the last separator by their text. */
	public static void sortLastSection(JMenu menu) {
		sortLastSection(menu.getPopupMenu());
	}

	public static void sortLastSection(JPopupMenu menu) {
		// start ends just after the last separator; with no separator it stays 0 and the whole
		// menu is sorted.
		int start = 0;
		Component[] components = menu.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JSeparator) {
				start = i + 1;
			}
		}
		List<Component> section = new ArrayList<Component>(Arrays.asList(components).subList(start, components.length));
		Collections.sort(section, new Comparator<Component>() {
			public int compare(Component a, Component b) {
				// The comparison ignores case. Non-button components compare as empty text, and a
				// null button text as the string "null".
				return String.valueOf(text(a)).compareToIgnoreCase(String.valueOf(text(b)));
			}
		});
		// Components are removed from the end backwards, so the indices still to be removed stay
		// valid.
		for (int i = components.length - 1; i >= start; i--) {
			menu.remove(i);
		}
		for (Component c : section) {
			// Adding to the end puts the section back after the separator in sorted order.
			menu.add(c);
		}
	}

	private static String text(Component c) {
		return c instanceof AbstractButton ? ((AbstractButton) c).getText() : "";
	}

	// ---------------------------------------------------------------- tabs, panes, text

	public static int getFirstIndexForTab(JTabbedPane pane, String title) {
		for (int i = 0; i < pane.getTabCount(); i++) {
			// Titles must match exactly. A missing title gives -1.
			if (title.equals(pane.getTitleAt(i))) {
				return i;
			}
		}
		return -1;
	}

	public static void renameTab(JideTabbedPane pane, String oldTitle, String newTitle) {
		int index = getFirstIndexForTab(pane, oldTitle);
		// Only the first tab with the old title is renamed; an unknown title changes nothing.
		if (index >= 0) {
			pane.setTitleAt(index, newTitle);
		}
	}

	/** Puts the buttons of the panel on the divider of the split pane. */
	public static void addButtonsToDivider(JSplitPane splitPane, JComponent buttons) {
		// Only a BasicSplitPaneUI exposes its divider; with any other UI nothing is added.
		if (splitPane.getUI() instanceof BasicSplitPaneUI) {
			BasicSplitPaneDivider divider = ((BasicSplitPaneUI) splitPane.getUI()).getDivider();
			divider.setLayout(new java.awt.BorderLayout());
			divider.add(buttons, java.awt.BorderLayout.CENTER);
			// The divider grows to at least the buttons' preferred height and never shrinks below
			// its old size.
			splitPane.setDividerSize(Math.max(splitPane.getDividerSize(), buttons.getPreferredSize().height));
		}
	}

	/** Appends HTML to the end of the editor's document. */
	public static void insertHTML(JEditorPane pane, String html) {
		try {
			HTMLDocument doc = (HTMLDocument) pane.getDocument();
			HTMLEditorKit kit = (HTMLEditorKit) pane.getEditorKit();
			// Reading at the document length appends the HTML at the end. The caret then moves to
			// the end, so the pane scrolls to the new text.
			kit.read(new StringReader(html), doc, doc.getLength());
			pane.setCaretPosition(doc.getLength());
		} catch (Exception e) {
			// Failures, such as a document that is not HTML, are printed and not thrown.
			e.printStackTrace();
		}
	}

	/** Shows a component in a frame of its own (for trying panels out). */
	public static JFrame showPanel(Component component) {
		JFrame frame = new JFrame();
		// Disposing on close releases the frame without exiting the program.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(component);
		frame.pack();
		// A null reference component centres the frame on the screen.
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		return frame;
	}

	public static String getDefaultLookAndFeel() {
		// The platform's own look and feel class name.
		return UIManager.getSystemLookAndFeelClassName();
	}

	// ---------------------------------------------------------------- images and geometry

	public static BufferedImage createScaledImage(Image image, int width, int height) {
		// ARGB keeps transparency, and bilinear interpolation smooths the resampled pixels.
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return scaled;
	}

	private static BufferedImage toBuffered(Image image) {
		// The image must be fully loaded, since its size is read without an observer.
		return createScaledImage(image, image.getWidth(null), image.getHeight(null));
	}

	public static BufferedImage createBrighterImage(Image image) {
		// Each colour channel is multiplied by 1.2 and raised by 15, and alpha is unchanged: 100
		// becomes 135, and 230 would be 291, clamped to 255.
		return rescale(image, 1.2f, 15f, 1f);
	}

	public static BufferedImage createDarkerImage(Image image) {
		// Each colour channel is scaled by 0.8, so 100 becomes 80.
		return rescale(image, 0.8f, 0f, 1f);
	}

	public static BufferedImage createTransparentImage(Image image) {
		// Colours are kept and alpha is halved, so opaque pixels become half transparent.
		return rescale(image, 1f, 0f, 0.5f);
	}

	private static BufferedImage rescale(Image image, float scale, float offset, float alpha) {
		BufferedImage src = toBuffered(image);
		// Four factors because the buffered copy is ARGB: three colour bands plus alpha, with no
		// offset on alpha.
		RescaleOp op = new RescaleOp(new float[] { scale, scale, scale, alpha }, new float[] { offset, offset, offset, 0f }, null);
		return op.filter(src, null);
	}

	/** Reads the size of an image file without decoding it. */
	public static Dimension getImageDimension(File file) throws IOException {
		ImageInputStream in = ImageIO.createImageInputStream(file);
		try {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			// No registered reader for the stream's format is reported as an IOException.
			if (!readers.hasNext()) {
				throw new IOException("Unknown image format: " + file);
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				// Only the header of the first image, index 0, is read to get its size.
				return new Dimension(reader.getWidth(0), reader.getHeight(0));
			} finally {
				// The reader is disposed and the stream closed even when reading the size fails.
				reader.dispose();
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * The point on the line (x1,y1)-(x2,y2) nearest to (px,py); if segment, clamped to the
	 * segment.
	 */
	public static Point2D nearestPointOnLine(double x1, double y1, double x2, double y2, int px, int py,
			boolean segment) {
		double dx = x2 - x1;
		double dy = y2 - y1;
		double len2 = dx * dx + dy * dy;
		// A zero-length line has no direction, so its single point is the nearest one.
		if (len2 == 0) {
			return new Point2D.Double(x1, y1);
		}
		// t is the projection of the point onto the line, as a fraction of the way from the first
		// point to the second. For (0,0)-(10,0) and point (4,3), t is 40/100 = 0.4, giving (4,0).
		double t = ((px - x1) * dx + (py - y1) * dy) / len2;
		if (segment) {
			// Clamping keeps the point on the segment: for point (15,2) on the same line t is 1.5,
			// which becomes 1, giving (10,0).
			t = Math.max(0, Math.min(1, t));
		}
		return new Point2D.Double(x1 + t * dx, y1 + t * dy);
	}
}
