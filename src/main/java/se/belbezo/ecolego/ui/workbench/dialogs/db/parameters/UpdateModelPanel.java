/*
 * Shows a project's parameters as a tree and hands the chosen ones back as InventoryReference
 * arrays. The tree's model is a TreeModelTransformer wrapping a ParameterWorkspaceTreeModel, and
 * an AndFilter joins two filters. NameFilter matches the search text, and SelectedFilter admits
 * only parameters whose reference is in visibleParameters. Every change to that set or to the
 * search text calls refreshFilters, which installs a fresh AndFilter so the tree is filtered
 * again. createView uses the tree and search panel built in createComponents, so createComponents
 * must run first.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.tree.AndFilter;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.MoreOptionPanel;
import se.belbezo.facilialib.gui.component.textfield.SearchTextField;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.gui.util.DocumentAdapter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.util.StringUtil;

public class UpdateModelPanel extends AbstractPanel {

	JXTree tree;
	TreeModelTransformer<DefaultMutableTreeNode> filteredModel;
	ParameterWorkspaceTreeModel treeModel;

	/**
	 * References that SelectedFilter lets through. setProject fills it from the project, and
	 * addParameters, setParameters and removeParameters change it later.
	 */
	Set<InventoryReference> visibleParameters = new HashSet<>();

	SelectedFilter selectedFilter;
	NameFilter nameFilter;
	SearchPanel searchP;

	@Override
	protected JComponent createView() {
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		panel.add(ComponentFactory.createScrollPane(tree));
		panel.add(searchP.getView(), BorderLayout.SOUTH);
		return panel;
	}

	@Override
	protected void createComponents() {
		searchP = new SearchPanel();
		nameFilter = new NameFilter();
		selectedFilter = new SelectedFilter();
		tree = ComponentFactory.createTree();
		treeModel = new ParameterWorkspaceTreeModel();
		filteredModel = new TreeModelTransformer<DefaultMutableTreeNode>(tree, treeModel);
		tree.setModel(filteredModel);
		super.createComponents();
	}

	protected void refreshFilters() {
		// A node is shown only if both filters accept it. SelectedFilter rejects any node whose
		// user object is not an EcolegoParameter, even when the search text is empty.
		filteredModel.setFilter(new AndFilter<DefaultMutableTreeNode>(nameFilter, selectedFilter));
	}

	public void setProject(EcolegoProject project) {
		// The set is cleared first, so a null project leaves it empty and SelectedFilter then
		// hides every parameter.
		visibleParameters.clear();
		if ( project != null ) {
			for (EcolegoParameter p : project.getDataModel().getFinder().getByType(EcolegoParameter.class)) {
				visibleParameters.add(new InventoryReference(p));
			}
		}
		// The tree model gets the new project before the filter is rebuilt, so filtering runs over
		// the new nodes.
		treeModel.setProject(project);
		refreshFilters();
	}

	private class NameFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {

		/**
		 * Kept in lower case so the match ignores case. Null or empty means no name filtering.
		 */
		private String searchString;

		public void setSearchString(String searchString) {
			if ( searchString != null ) {
				this.searchString = searchString.toLowerCase();
			} else {
				this.searchString = null;
			}
		}

		@Override
		public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node, boolean leaf) {
			// Example: the text "Cs" is stored as "cs", so a parameter named "Cs137_Kd" becomes
			// "cs137_kd", contains it and is accepted.
			if ( StringUtil.isEmpty(searchString) ) {
				return true;
			}
			if ( node.getUserObject() instanceof EcolegoParameter ) {
				EcolegoParameter p = (EcolegoParameter) node.getUserObject();
				String name = p.getName().toLowerCase();
				return name.contains(searchString);
			}
			// While a search is active, nodes that do not hold a parameter are rejected.
			return false;
		}
	}

	public class SelectedFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {

		/**
		 * One reference is reused for every lookup by pointing it at the current node's parameter,
		 * so no new reference is made per node; calls must not overlap.
		 */
		InventoryReference ref = new InventoryReference(null);

		@Override
		public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node, boolean leaf) {
			if ( node.getUserObject() instanceof EcolegoParameter ) {
				ref.setInventory((IEntryDataObject) node.getUserObject());
				return visibleParameters.contains(ref);
			}
			return false;
		}
	}

	public InventoryReference[] getSelectedParameters() {
		// getSelectionRows gives null when nothing is selected, and that case returns an empty
		// array.
		int[] rows = tree.getSelectionRows();
		if ( rows != null ) {
			// A set, so a parameter reached twice, for example through a selected group and its
			// selected leaf, appears once.
			Set<InventoryReference> objects = new HashSet<>(rows.length);

			for (int i = 0; i < rows.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getPathForRow(rows[i]).getLastPathComponent();
				addToSet(objects, node);
			}
			return objects.toArray(new InventoryReference[objects.size()]);
		}
		return new InventoryReference[0];
	}

	public boolean hasSelectedParameters() {
		return !tree.isSelectionEmpty();
	}

	/**
	 * Recurses down the node's own children. A node with children adds only its descendants, and a
	 * leaf adds a reference only if it holds an EcolegoParameter.
	 */
	void addToSet(Set<InventoryReference> objects, DefaultMutableTreeNode node) {
		if ( node.getChildCount() > 0 ) {
			for (int i = 0; i < node.getChildCount(); i++) {
				addToSet(objects, (DefaultMutableTreeNode) node.getChildAt(i));
			}
		} else if ( node.getUserObject() instanceof EcolegoParameter ) {
			objects.add(new InventoryReference((EcolegoParameter) node.getUserObject()));
		}
	}

	public boolean hasParameters() {
		TreeModel model = tree.getModel();
		// True when the filtered root has at least one visible child.
		return model.getChildCount(model.getRoot()) > 0;
	}

	public InventoryReference[] getParameters() {
		Set<InventoryReference> objects = new HashSet<>();
		// Collects every parameter leaf under the root, whatever the selection.
		addToSet(objects, (DefaultMutableTreeNode) tree.getModel().getRoot());
		return objects.toArray(new InventoryReference[objects.size()]);
	}

	public void addParameters(List<InventoryReference> asList) {
		// Each change to the visible set is followed by refreshFilters, so the tree shows it at
		// once.
		visibleParameters.addAll(asList);
		refreshFilters();
	}

	public void setParameters(List<InventoryReference> asList) {
		visibleParameters.clear();
		visibleParameters.addAll(asList);
		refreshFilters();
	}

	public void removeParameters(List<InventoryReference> asList) {
		visibleParameters.removeAll(asList);
		refreshFilters();
	}

	public void addTreeSelectionListener(TreeSelectionListener treeSelectionListener) {
		tree.addTreeSelectionListener(treeSelectionListener);
	}

	/**
	 * The collapsed part holds the name search field. The expanded part holds a scenario combo
	 * box, created with no items.
	 */
	private class SearchPanel extends MoreOptionPanel {

		SearchTextField searchTF;
		JComboBox scenarioCB;

		@Override
		public JPanel createLessPanel() {
			searchTF = ComponentFactory.createSearchTextField();
			searchTF.setColumns(20);
			searchTF.setMaximumSize(searchTF.getPreferredSize());
			// Each edit updates the name filter and refilters the tree, so results follow every
			// keystroke.
			searchTF.getDocument().addDocumentListener(new DocumentAdapter() {
				@Override
				public void handleChange(DocumentEvent e) {
					nameFilter.setSearchString(searchTF.getText());
					refreshFilters();
				}
			});
			// Three columns: label, a 3dlu gap, and a field that takes the spare width. Row one
			// holds a separator across all three columns, row two the label and field.
			PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("pref,3dlu,0dlu:grow", "pref,pref"));
			CellConstraints cc = new CellConstraints();
			builder.addSeparator(EcolegoLabels.SEARCH, cc.xyw(1, 1, 3));
			builder.addLabel(EcolegoLabels.NAME, cc.xy(1, 2, "f,c"));
			builder.add(searchTF, cc.xy(3, 2, "f,c"));
			return builder.getPanel();
		}

		public String getText() {
			return searchTF.getText();
		}

		@Override
		public JPanel createMorePanel() {
			scenarioCB = ComponentFactory.createComboBox(new Object[0]);
			PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("pref,3dlu,0dlu:grow", "pref"));
			CellConstraints cc = new CellConstraints();
			builder.addLabel(EcolegoLabels.SCENARIO, cc.xy(1, 1, "f,c"));
			builder.add(scenarioCB, cc.xy(3, 1, "f,c"));
			return builder.getPanel();
		}

	}

}
