package se.belbezo.facilialib.gui.component.decaychart;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.db.RadionuclideDatabase;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.gui.component.tree.IconTreeCellRenderer;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;

/**
 * Tree of the elements of a radionuclide database with their isotopes, read when an element is
 * first expanded. A change of the selected nuclides is reported as "selected-nuclide".
 */
public class NuclideTreePanel {

	public static final String PROPERTY_SELECTED_NUCLIDE = "selected-nuclide";

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private final DefaultTreeModel treeModel = new DefaultTreeModel(new DefaultMutableTreeNode(), true);
	private final JTree tree = new JTree(treeModel);
	private final JScrollPane view = new JScrollPane(tree);
	private RadionuclideDatabase database;

	public NuclideTreePanel() {
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new IconTreeCellRenderer());
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			@Override
			public void treeWillExpand(TreeExpansionEvent event) {
				loadIsotopes((DefaultMutableTreeNode) event.getPath().getLastPathComponent());
			}

			@Override
			public void treeWillCollapse(TreeExpansionEvent event) {
			}
		});
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				support.firePropertyChange(PROPERTY_SELECTED_NUCLIDE, null, getSelectedNuclide());
			}
		});
	}

	public JComponent getView() {
		return view;
	}

	/**
	 * Shows the elements of the database; null empties the tree.
	 */
	public void buildTree(RadionuclideDatabase database) {
		this.database = database;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		if (database != null) {
			try {
				for (String symbol : database.getSymbols()) {
					root.add(new IconTreeNode(symbol, true));
				}
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read the elements of the database", e);
			}
		}
		treeModel.setRoot(root);
	}

	private void loadIsotopes(DefaultMutableTreeNode node) {
		if (database == null || node.getChildCount() > 0 || !(node.getUserObject() instanceof String)) {
			return;
		}
		try {
			for (INuclide nuclide : database.getIsotopesBySymbol((String) node.getUserObject())) {
				node.add(new IconTreeNode(nuclide, false));
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the isotopes of " + node.getUserObject(), e);
		}
		treeModel.nodeStructureChanged(node);
	}

	/**
	 * @return the first selected nuclide, or null.
	 */
	public INuclide getSelectedNuclide() {
		List<INuclide> nuclides = getSelectedNuclides();
		return nuclides.isEmpty() ? null : nuclides.get(0);
	}

	/**
	 * @return the selected nuclides, in selection order.
	 */
	public List<INuclide> getSelectedNuclides() {
		List<INuclide> nuclides = new ArrayList<INuclide>();
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null) {
			for (TreePath path : paths) {
				Object value = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
				if (value instanceof INuclide) {
					nuclides.add((INuclide) value);
				}
			}
		}
		return nuclides;
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		support.addPropertyChangeListener(property, listener);
	}

	public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
		support.removePropertyChangeListener(property, listener);
	}
}
