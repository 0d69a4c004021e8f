/*
 * Provides a dual-tree picker: the left tree lists the objects not yet chosen and the right tree
 * lists the chosen ones, both views of the same TreeModel. The shared set `selected` is the only
 * state that decides which side a node appears on, and each SelectedFilter reads it when the tree
 * transformers apply their filters. Moving objects through either side's
 * OutputSelectionController, or calling the set/add/remove methods, changes `selected`, reapplies
 * all filters through refreshFilters and fires PROPERTY_SELECTED_RESULTS. Text typed in the search
 * field becomes a case-insensitive RegexFilter that narrows both trees together with any filters
 * added by callers.
 */
package se.belbezo.ecolego.ui.component;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.ui.component.tree.AndFilter;
import se.belbezo.ecolego.ui.workbench.views.IFilteredView;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ISelectionController;
import se.belbezo.facilialib.gui.component.SelectPanel;
import se.belbezo.facilialib.gui.component.textfield.SearchTextField;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer.Filter;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer.RegexFilter;
import se.belbezo.facilialib.gui.util.DocumentAdapter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.util.StringUtil;

/**
 * This panel is used in those cases where you need to select objects from a large set of different types.
 * It contains component with searchfields and other widgets to simplify the process of selecting a collection of objects.
 *
 * Properties fired:
 * <li>Selected-results - when the selected model objects changes</li>
 */
public class FilteredTreeSelectPanel<T> extends SelectPanel<T> implements IFilteredView {

	/**
	 * The property fired when the selection changes.
	 */
	public static final String PROPERTY_SELECTED_RESULTS = "selected-results";

	/**
	 * Filtering views of the caller's model; until setModel is called they wrap a null model, and
	 * refreshFilters skips them.
	 */
	private TreeModelTransformer<DefaultMutableTreeNode> leftTreeModel;
	private TreeModelTransformer<DefaultMutableTreeNode> rightTreeModel;
	/**
	 * Shared by both SelectedFilters and by all selection methods, so a change here moves nodes
	 * between the two trees once the filters are refreshed.
	 */
	private Set<Object> selected;

	private JXTree leftTree;
	private JXTree rightTree;
	private SearchTextField searchTF;

	/**
	 * A class which specifies if an object is of type and should be a part of the filtering operation.
	 */
	public interface ITypeFilter {
		boolean filter(Object node);
	}

	/**
	 * This filter only accepts non-null objects.
	 */
	public static class ObjectTypeFilter implements ITypeFilter {
		public boolean filter(Object o) {
			return o != null;
		}
	};

	public enum EMode {
		SINGLE_RESULT, MULTIPLE_RESULTS
	}

	/**
	 * Read only when the selection changes, so switching the mode does not trim an already larger
	 * selection.
	 */
	EMode mode = EMode.MULTIPLE_RESULTS;
	/**
	 * Caller-supplied filters, combined with the selection and search filters for both trees on
	 * every refresh.
	 */
	private final List<Filter<DefaultMutableTreeNode>> filters;
	private final FilteredTreeSelectPanel<T>.SelectedFilter leftSelectedFilter;
	private final FilteredTreeSelectPanel<T>.SelectedFilter rightSelectedFilter;
	/**
	 * Null while the search field is empty, in which case no text filtering is combined in.
	 */
	private RegexFilter searchFilter;
	private JPanel filterP;
	private ITypeFilter typeFilter;
	private boolean quoteFilterText = false;

	public FilteredTreeSelectPanel() {
		this(new ObjectTypeFilter());
	}

	/**
	 * @param typeFilter A filter which decides which objects in the tree should be used
	 * except the ones filtered by the user, for instance by text, selection.
	 */
	public FilteredTreeSelectPanel(ITypeFilter typeFilter) {
		// The search text is treated as a literal string, not as a regular expression.
		setQuoteFilter(true);
		// The left filter shows objects outside `selected` and the right filter shows objects
		// inside it.
		selected = new HashSet<Object>();
		leftSelectedFilter = new SelectedFilter(false);
		rightSelectedFilter = new SelectedFilter(true);
		this.typeFilter = typeFilter;
		filters = new ArrayList<Filter<DefaultMutableTreeNode>>();
	}

	public void setTypeFilter(ITypeFilter filter) {
		this.typeFilter = filter;
	}

	public void setMode(EMode mode) {
		this.mode = mode;
	}

	public EMode getMode() {
		return mode;
	}

	/**
	 * Sets the selected objects.
	 */
	public void setSelectedObjects(Collection<?> refs) {
		// A copy of the set, so listeners receive the state from before the change rather than the
		// live set.
		final Set<Object> old = new HashSet<Object>(selected);
		selected.clear();
		if (refs != null && refs.size() > 0) {
			// In single mode only the first element in the collection's iteration order is kept,
			// for example the first element of a list.
			if (mode == EMode.SINGLE_RESULT) {
				selected.add(refs.iterator().next());
			}
			else {
				selected.addAll(refs);
			}
		}
		// Must run before the event so listeners see trees that already match the new selection.
		refreshFilters();
		firePropertyChange(PROPERTY_SELECTED_RESULTS, old, selected);
	}

	/**
	 * Adds selected items.
	 */
	public void addSelectedObjects(List<?> refs) {
		if (refs != null && refs.size() > 0) {
			// Returns without refreshing or firing when there is nothing new, for example when
			// adding [a] while {a, b} is selected.
			if (selected.containsAll(refs)) {
				return;
			}
			final Set<Object> old = new HashSet<Object>(selected);
			if (mode == EMode.SINGLE_RESULT) {
				// Single mode replaces the whole selection with the first element of the list.
				selected.clear();
				selected.add(refs.get(0));
			}
			else {
				selected.addAll(refs);
			}
			refreshFilters();
			firePropertyChange(PROPERTY_SELECTED_RESULTS, old, selected);
		}
	}

	/**
	 * Removes the supplied objects from the list of selected items.
	 */
	public void removeSelectedObjects(List<?> refs) {
		final Set<Object> old = new HashSet<Object>(selected);
		if (refs != null && refs.size() > 0) {
			selected.removeAll(refs);
		}
		refreshFilters();
		firePropertyChange(PROPERTY_SELECTED_RESULTS, old, selected);
	}

	public void setModel(TreeModel model) {
		// New transformers replace the ones built in createComponents, so any filter set earlier
		// is applied again by refreshFilters below.
		leftTreeModel = new TreeModelTransformer<DefaultMutableTreeNode>(leftTree, model);
		rightTreeModel = new TreeModelTransformer<DefaultMutableTreeNode>(rightTree, model);
		leftTree.setModel(leftTreeModel);
		rightTree.setModel(rightTreeModel);
		leftTreeModel.addTreeModelListener(new DataHandler(this));
		rightTreeModel.addTreeModelListener(new DataHandler(this));
		refreshFilters();
		validateModelDataActions();
		validateSelectionActions();
	}

	protected void createComponents() {
		super.createComponents();
		leftTree = ComponentFactory.createTree();
		leftTreeModel = new TreeModelTransformer<DefaultMutableTreeNode>(leftTree, null);
		leftTree.setModel(leftTreeModel);
		leftTree.setShowsRootHandles(true);
		leftTree.setRootVisible(false);
		leftTree.setVisibleRowCount(8);
		// The left controller has selectedFlag false, so adding objects to the left tree removes
		// them from the selection.
		ISelectionController leftController = new OutputSelectionController(leftTree, false);

		rightTree = ComponentFactory.createTree();
		rightTreeModel = new TreeModelTransformer<DefaultMutableTreeNode>(rightTree, null);
		rightTree.setModel(rightTreeModel);
		rightTree.setShowsRootHandles(true);
		rightTree.setRootVisible(false);
		rightTree.setVisibleRowCount(8);
		ISelectionController rightController = new OutputSelectionController(rightTree, true);

		setLeftComponent(leftTree, leftController);
		setRightComponent(rightTree, rightController);

		searchTF = new SearchTextField(20);
		searchTF.getDocument().addDocumentListener(new DocumentAdapter() {
			// Rebuilds the search filter on every edit; clearing the text drops the filter so all
			// unfiltered nodes return.
			public void handleChange(DocumentEvent e) {
				if (!StringUtil.isEmpty(getSearchText())) {
					searchFilter = new RegexFilter(getSearchText(), false);
				}
				else {
					searchFilter = null;
				}
				refreshFilters();
			}
		});
	}

	protected void buildPanel() {
		super.buildPanel();
		filterP = createFilterPanel();
		treePanel.add(ComponentFactory.createScrollPane(leftTree));
		listPanel.add(ComponentFactory.createScrollPane(rightTree));
		// Discards the layout built by the superclass and stacks the split pane, a filter
		// separator and the filter panel in rows 1, 3 and 5, with rows 2 and 4 as gaps.
		removeAll();
		PanelBuilder builder = new PanelBuilder(new FormLayout("0dlu:grow", "0dlu:grow,3dlu,pref,4dlu,pref"), this);
		CellConstraints cc = new CellConstraints();
		builder.add(splitPane, cc.xy(1, 1, "f,f"));
		builder.addSeparator(EcolegoLabels.FILTER, cc.xy(1, 3));
		builder.add(filterP, cc.xy(1, 5, "f,b"));
	}

	protected JPanel createFilterPanel() {
		final PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout("10dlu:grow", "pref"));
		final CellConstraints cc = new CellConstraints();
		builder.add(searchTF, cc.xy(1, 1, "f,c"));
		return builder.getPanel();
	}

	/**
	 * Adds a component to the filter panel.
	 */
	public void addFilterComponent(JComponent c) {
		// Rebuild the layout of the filter panel with the existing components
		// followed by the new one.
		List<Component> components = new ArrayList<Component>();
		// The layout is rebuilt from scratch, so existing components keep their order and the new
		// one goes last.
		components.addAll(Arrays.asList(filterP.getComponents()));
		components.add(c);
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("", "pref"), filterP);
		Iterator<Component> i = components.iterator();
		CellConstraints cc = new CellConstraints();
		int col = 0;
		while (i.hasNext()) {
			Component comp = i.next();
			// Text fields get a growing column and other components a preferred-width column; with
			// the search field plus one button the columns are 10dlu:grow, 3dlu, pref, holding
			// components in columns 1 and 3.
			String cons = comp instanceof JTextField ? "10dlu:grow" : "pref";
			builder.appendColumn(cons);
			col += 1;
			builder.add(comp, cc.xy(col, 1, "f,c"));
			// A 3dlu gap column is added only between components, never after the last one.
			if (i.hasNext()) {
				builder.appendColumn("3dlu");
				col += 1;
			}
		}
		filterP.invalidate();
	}

	public void readValue(T selected) {
		if (selected == null) readValues(null);
		else {
			readValues(Arrays.asList(selected));
		}
	}

	public void readValues(List selected) {
		setSelectedObjects(selected);
	}

	public void disconnect() {
		setSelectedObjects(null);
	}

	public List<T> storeValues() {
		List values = new ArrayList();
		for (Object o : selected) {
			values.add(o);
		}
		return values;
	}

	public Object storeValue() {
		if (selected.size() == 0) {
			return null;
		}
		// The set has no defined order, so with several objects selected the one returned depends
		// on HashSet iteration.
		return new ArrayList<Object>(selected).get(0);
	}

	protected List<Filter<DefaultMutableTreeNode>> getFilters() {
		return filters;
	}

	public void addFilter(TreeModelTransformer.Filter filter) {
		filters.add(filter);
		refreshFilters();
	}

	public void removeFilter(TreeModelTransformer.Filter filter) {
		filters.remove(filter);
		refreshFilters();
	}

	/**
	 * Triggers a refresh of any filter.
	 */
	public void refreshFilters() {
		// Dont set this if there is no model set
		if (leftTreeModel.getModel() != null) {
			// Rebuilds each side's AndFilter from the current filters, that side's selection
			// filter and the search filter, which makes the trees reflect changes to `selected`.
			leftTreeModel.setFilter(new AndFilter<DefaultMutableTreeNode>(getFilters(), leftSelectedFilter,
					searchFilter));
		}
		if (rightTreeModel.getModel() != null) {
			rightTreeModel.setFilter(new AndFilter<DefaultMutableTreeNode>(getFilters(), rightSelectedFilter,
					searchFilter));
		}
	};

	public class SelectedFilter implements Filter<DefaultMutableTreeNode> {

		boolean selectedFlag;

		public SelectedFilter(boolean selectedFlag) {
			this.selectedFlag = selectedFlag;
		}

		public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node, boolean leaf) {
			// Objects rejected by the type filter appear in neither tree, whatever the selection
			// holds.
			if (!typeFilter.filter(node.getUserObject())) {
				return false;
			}
			// A node is shown when its membership in `selected` equals the flag: for an object in
			// `selected`, the right filter (true) accepts it and the left filter (false) rejects
			// it.
			if (selected.contains(node.getUserObject()) == selectedFlag) {
				return true;
			}
			return false;
		}
	}

	private class OutputSelectionController implements ISelectionController<Object> {

		private final JXTree tree;
		private final boolean selectedFlag;

		public OutputSelectionController(JXTree tree, boolean selected) {
			this.tree = tree;
			this.selectedFlag = selected;
		}

		/**
		 * On the right tree adding means selecting; on the left tree adding means putting objects
		 * back, which removes them from the selection.
		 */
		public void addObjects(Object... objects) {
			if (selectedFlag) {
				addSelectedObjects(Arrays.asList(objects));
			}
			else {
				removeSelectedObjects(Arrays.asList(objects));
			}
		}

		public boolean hasSelectedObjects() {
			return !tree.isSelectionEmpty();
		}

		public boolean hasObjects() {
			TreeModel model = tree.getModel();
			return model.getChildCount(model.getRoot()) > 0;
		}

		public Object[] getSelectedObjects() {
			int rows[] = tree.getSelectionRows();
			if (rows != null) {
				// A set, so an object reached both through a selected leaf and through its
				// selected parent is returned once.
				Set<Object> objects = new HashSet<Object>(rows.length);
				for (int i = 0; i < rows.length; i++) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getPathForRow(rows[i])
							.getLastPathComponent();
					addToSet(objects, tree.getModel(), node);
				}
				return objects.toArray(new Object[objects.size()]);
			}
			else {
				return new Object[0];
			}
		}

		/**
		 * Adds the objects in the supplied path to the set and its children.
		 */
		void addToSet(Set<Object> objects, TreeModel treeModel, DefaultMutableTreeNode node) {
			// Recurses down to leaves and collects only leaf user objects that pass the type
			// filter; an inner node's own user object is never added, so selecting a parent with
			// three accepted leaves yields those three objects.
			int n = treeModel.getChildCount(node);
			if (n > 0) {
				for (int i = 0; i < n; i++) {
					addToSet(objects, treeModel, (DefaultMutableTreeNode) treeModel.getChild(node, i));
				}
			}
			else {
				if (typeFilter.filter(node.getUserObject())) {
					objects.add(node.getUserObject());
				}
			}
		}

		public void removeObjects(Object... objects) {
			// Reversed control: removing from the left tree selects the objects
			if (!selectedFlag) {
				addSelectedObjects(Arrays.asList(objects));
			}
			else {
				removeSelectedObjects(Arrays.asList(objects));
			}
		}

		public void setObjects(Object... objects) {
			// Only the right tree can replace the selection; on the left tree the call does
			// nothing.
			if (selectedFlag) {
				setSelectedObjects(Arrays.asList(objects));
			}
		}

		public Object[] getObjects() {
			final Set<Object> objects = new HashSet<Object>();
			// Collects every accepted leaf that the tree's model currently reports, starting from
			// the root.
			addToSet(objects, tree.getModel(), (DefaultMutableTreeNode) tree.getModel().getRoot());
			return objects.toArray(new Object[objects.size()]);
		}
	}

	/**
	 * If set to true then this component will never treat the filter string as a pattern.
	 */
	public void setQuoteFilter(boolean quote) {
		quoteFilterText = quote;
	}

	private Pattern getSearchText() {
		final String text = searchTF.getText();
		if (StringUtil.isEmpty(text)) return null;
		if (quoteFilterText) {
			// Quoting makes the text match literally, so "a.b" matches "A.B" but not "axb".
			return Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE);
		}
		else {
			// Without quoting the text is compiled as is, so a string such as "(" raises
			// PatternSyntaxException.
			return Pattern.compile(text, Pattern.CASE_INSENSITIVE);
		}
	}

}
