/*
 * Lets the user pick simulation output references by moving them from a result tree on the left
 * into an ordered list on the right, with one search field filtering both sides. createComponents
 * builds the tree, the list model and the search field, and buildPanel, setMode and refreshFilters
 * use those fields, so it must run first. Every change to the list model fires
 * PROPERTY_SELECTED_RESULTS with the previous and the current selection, and
 * validateSelectionActions enables the move buttons from the tree selection and the list contents.
 */
package se.belbezo.ecolego.ui.component;

import com.google.common.collect.Sets;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.jdesktop.swingx.JXList;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.model.ResultTreeModel;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.ecolego.ui.component.filter.PatternFilter;
import se.belbezo.ecolego.ui.component.tree.AndFilter;
import se.belbezo.ecolego.ui.workbench.views.IFilteredView;
import se.belbezo.ecolego.ui.workbench.views.results.ResultPanel;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ISelectionController;
import se.belbezo.facilialib.gui.component.SelectPanel;
import se.belbezo.facilialib.gui.component.textfield.SearchTextField;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.gui.util.DocumentAdapter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;

public class ResultSelectPanel extends SelectPanel<OutputReference> implements IFilteredView {


	/**
	 * The old value is the previous identity-set snapshot (null at first and after disconnect);
	 * the new value is a read-only view of the model's set.
	 */
	public static final String PROPERTY_SELECTED_RESULTS = "selected-results";
	
	public static enum EMode {
		SINGLE_RESULT,
		MULTIPLE_RESULTS
	}

	private ResultPanel tree;
	private JXList list;
	private SearchTextField searchTF;
	/**
	 * Package-private and read by ResultListModel.addImpl: SINGLE_RESULT makes each add replace
	 * the lone entry, MULTIPLE_RESULTS appends.
	 */
	EMode mode = EMode.MULTIPLE_RESULTS;
	
	private final List<TreeModelTransformer.Filter<DefaultMutableTreeNode>> treeFilters;
	private final List<javax.swing.RowFilter<?, ?>> listFilters;
	private TreeModelTransformer.RegexFilter treeSearchFilter;
	private PatternFilter listSearchFilter;
	

	private JPanel filterP;
	
	/**
	 * When true, search text is matched literally instead of as a regular expression; the
	 * constructor turns it on.
	 */
	private boolean quoteFilterText = false;

	private ResultListModel listModel;
	
	private Set<OutputReference> oldSelection;
	/**
	 * References failing this predicate are never added to the list, in either mode; the default
	 * accepts all.
	 */
	private Predicate<OutputReference> typeFilter = (o) -> { return true;};
	public void setTypeFilter(Predicate<OutputReference> filter) {
		typeFilter = filter;
	}
	
	public ResultSelectPanel() {
		setQuoteFilter(true);
		treeFilters = new ArrayList<>();
		listFilters = new ArrayList<>();
	}

	
	
	/**
	 * Also switches the tree between single and multiple selection, which needs the tree from
	 * createComponents; entries already in the list are left as they are.
	 */
	public void setMode(EMode mode) {
		this.mode = mode;
		if (mode == EMode.SINGLE_RESULT) {
			tree.setSelectionMode(ResultPanel.ESelectionMode.SINGLE_SELECTION);
		} else {
			tree.setSelectionMode(ResultPanel.ESelectionMode.MULTIPLE_SELECTION);
		}
	}
	
	public EMode getMode() {
		return mode;
	}
	
	/**
	 * A null collection empties the list; anything else replaces its content, still subject to the
	 * type predicate and the mode.
	 */
	public void setSelectedObjects(Collection<OutputReference> refs) {
		if (refs == null) {
			listModel.clear();
		} else {
			listModel.set(refs);
		}
	}
	
	public void addSelectedObjects(Collection<OutputReference> refs) {
		listModel.add(refs);
	}
	
	public void removeSelectedObjects(Collection<OutputReference> refs) {
		listModel.remove(refs);
	}
	
	
	@Override
	protected void createComponents() {
		super.createComponents();
		tree = new ResultPanel();

		tree.addPropertyChangeListener("selected-references", e -> validateSelectionActions() );
		
		ISelectionController<OutputReference> treeController = new TreeSelectionController();
		
		listModel = new ResultListModel();
		// The new value is a live read-only view of the model's set, so a fresh identity-set copy
		// is stored afterwards to serve as the old value of the next event.
		listModel.addListDataListener(new ChangeHandler() {
			
			public void changeOccured() {
				Set<OutputReference> newValue = listModel.getSet();
				firePropertyChange(PROPERTY_SELECTED_RESULTS, oldSelection, newValue);
				oldSelection = Sets.newIdentityHashSet();
				oldSelection.addAll(newValue);
			}
		});
		
		this.list = ComponentFactory.createList(listModel);
		list.setVisibleRowCount(8);

		ISelectionController<OutputReference> listController = new ListSelectionController();

		
		setLeftComponent(tree.getView(), treeController);
		setRightComponent(list, listController);

		searchTF = new SearchTextField(
				20
		);
		// Rebuilds both search filters on each edit: non-empty text gives a regex filter for the
		// tree and a PatternFilter on list column 0, empty text sets both to null; either way the
		// filters are reapplied.
		searchTF.getDocument().addDocumentListener(new DocumentAdapter() {

			public void handleChange(DocumentEvent e) {
				if (!StringUtil.isEmpty(getSearchText())) {
					treeSearchFilter = new TreeModelTransformer.RegexFilter(getSearchText(), false);
					
					listSearchFilter = new PatternFilter(0);
					
					listSearchFilter.setPattern(searchTF.getText());
				} else {
					treeSearchFilter = null;
					listSearchFilter = null;
				}
				refreshFilters();
			}
		});
		
	}

	
	@Override
	protected void buildPanel() {
		super.buildPanel();
		
		filterP = createFilterPanel();
		
		treePanel.add(tree.getView());
		listPanel.add(ComponentFactory.createScrollPane(list));
		
		// Discards the layout built by the superclass so the split pane can be laid out again with
		// a filter row beneath it.
		removeAll();
		
		
		// Rows: the split pane takes all spare height, then a 3dlu gap, the labelled separator, a
		// 4dlu gap and the filter panel.
		PanelBuilder builder = new PanelBuilder(
				new FormLayout(
						"0dlu:grow", 
						"0dlu:grow,3dlu,pref,4dlu,pref"),
				this
		);
		CellConstraints cc = new CellConstraints();
		
		builder.add(splitPane, cc.xy(1, 1, "f,f"));
		builder.addSeparator(EcolegoLabels.FILTER, cc.xy(1, 3));
		builder.add(filterP, cc.xy(1, 5, "f,b"));
	}
	
	protected JPanel createFilterPanel() {
		PanelBuilder builder = new BelbezoPanelBuilder(
				new FormLayout("10dlu:grow", "pref")
		);
		CellConstraints cc = new CellConstraints();
		builder.add(searchTF, cc.xy(1, 1, "f,c"));
		return builder.getPanel();
	}
	
	/**
	 * Rebuilds filterP in one row with its current components followed by c and a 3dlu column
	 * between neighbours. Text fields get growing columns, others their preferred width: search
	 * field plus a combo box gives "10dlu:grow,3dlu,pref", field in column 1, combo in column 3.
	 * Needs filterP, so buildPanel must have run.
	 */
	public void addFilterComponent(JComponent c) {

		List<Component> components = new ArrayList<Component>();
		components.addAll(Arrays.asList(filterP.getComponents()));
		components.add(c);
		
		
		DefaultFormBuilder builder = new DefaultFormBuilder(
				new FormLayout(
						"",
						"pref"
				), filterP
		);
		Iterator<Component> i = components.iterator();
		CellConstraints cc = new CellConstraints();
		
		int col = 0;
		while(i.hasNext()) {
			Component comp = i.next();
			String cons = comp instanceof JTextField?"10dlu:grow":"pref";

			builder.appendColumn(cons);
			col++;
			builder.add(comp, cc.xy(col,1, "f,c"));
			if (i.hasNext()) {
				builder.appendColumn("3dlu");
				col++;
			}
		}
	
		filterP.invalidate();
	}
	
	/**
	 * Null clears the list; otherwise the single reference is passed on as a one-element list.
	 */
	public void readValue(OutputReference selected) {
		if (selected == null) {
			readValues((List) null);
		} else {
			readValues(Arrays.asList(selected));
		}
	}
	
	public void readValues(List selected) {
		setSelectedObjects(selected);
	}
	
	/**
	 * Drops the snapshot, so the next change event reports null as its old value.
	 */
	public void disconnect() {
		oldSelection = null;
	}


	/**
	 * Copies the entries in display order, so later list changes do not affect the returned list.
	 */
	public List<OutputReference> storeValues() {
		return new ArrayList<OutputReference>(listModel.getElements());
	}

	/**
	 * Returns the first entry, which in single mode is the only one, or null for an empty list.
	 */
	public Object storeValue() {
		if (listModel.getSize() == 0) {
			return null;
		}
		return listModel.getElementAt(0);
	}

	protected List<TreeModelTransformer.Filter<DefaultMutableTreeNode>> getFilters() {
		return treeFilters;
	}

	
	public void addFilter(TreeModelTransformer.Filter filter) {
		treeFilters.add(filter);
		refreshFilters();
	}
	
	public void removeFilter(TreeModelTransformer.Filter filter) {
		treeFilters.remove(filter);
		refreshFilters();
	}
	
	@Override
	public void refreshFilters() {
		// The tree filter is only replaced while the transformer wraps a model. Added filters and
		// the search filter are combined with AndFilter; the list gets the search filter alone or
		// no row filter.
		TreeModelTransformer<DefaultMutableTreeNode> treeModel = (TreeModelTransformer) tree.getTree().getModel();
		if (treeModel.getModel() != null) {
			if (treeSearchFilter != null) {
				treeModel.setFilter(
						new AndFilter(
								getFilters(),
								treeSearchFilter
						)
				);
			} else {
				treeModel.setFilter(
						new AndFilter(
								getFilters()
						)
				);
			}
		}
		
		if (listSearchFilter != null) {
			list.setRowFilter(RowFilter.andFilter(Arrays.asList(listSearchFilter)));
		} else {
			list.setRowFilter(null);
		}
	}

	public void setQuoteFilter(boolean quote) {
		quoteFilterText = quote;
	}
	
	/**
	 * Returns null for empty text. Matching ignores case; with quoting, "a.b" matches only that
	 * text, without it the dot also matches "axb".
	 */
	private Pattern getSearchText() {
		String text = searchTF.getText();
		if (StringUtil.isEmpty(text)) {
			return null;
		}
		if (quoteFilterText) {
			return Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE);
		} else {
			return Pattern.compile(text, Pattern.CASE_INSENSITIVE);
		}
	}

	/**
	 * move-right is enabled only when a result model exists, the tree selection is not empty and,
	 * after conversion by SimulationUtil.getOutputReferenceSet, some reference is not yet in the
	 * list; membership is by identity, so an equal but distinct object counts as missing.
	 */
	@Override
	public void validateSelectionActions() {
		
		boolean moveRight = false;
		
		List<OutputReference> left = tree.getSelectedOutputReferences();
		ResultModel resultModel = ResultTreeModel.getInstance().getResultModel();
		if (resultModel != null) {
			if (!CollectionUtil.isEmpty(left)) {
				left = SimulationUtil.getOutputReferenceSet(
						resultModel,
						left
				);
				moveRight = !listModel.containsAll(left);
			}
		}
		getActionMap().get("move-right").setEnabled(
				moveRight
		);
		getActionMap().get("move-left").setEnabled(
				hasRightSelectedObjects()
		);
	}
	
	/**
	 * Three buttons stacked in one column, centred vertically by the growing rows above and below,
	 * 1dlu apart.
	 */
	protected JPanel createButtonPanel() {
		PanelBuilder builder = new PanelBuilder(
				new FormLayout("pref", "0dlu:grow,pref,1dlu,pref,1dlu,pref,0dlu:grow")
		);
		CellConstraints cc = new CellConstraints();
		
		builder.add(ComponentFactory.createButton(getActionMap().get("move-right")), cc.xy(1, 2));
		builder.add(ComponentFactory.createButton(getActionMap().get("move-left")), cc.xy(1, 4));
		builder.add(ComponentFactory.createButton(getActionMap().get("move-all-left")), cc.xy(1, 6));

		return builder.getPanel();
	}
	
	
	public void setIndicesHidden(boolean b) {
		tree.setHideIndexPanel(b);
	}
	
	/**
	 * Right-hand side controller backed by the list model; adds and replacements re-check the move
	 * buttons.
	 */
	private class ListSelectionController implements ISelectionController<OutputReference> {

		@Override
		public void addObjects(OutputReference... objects) {
			listModel.add(Arrays.asList(objects));
			validateSelectionActions();
		}

		@Override
		public OutputReference[] getSelectedObjects() {
			Object[] selected = list.getSelectedValues();
			OutputReference[] target = new OutputReference[selected.length];
			System.arraycopy(selected, 0, target, 0, selected.length);
			return target;
		}

		public boolean hasObjects() {
			return listModel.getSize() > 0;
		}

		@Override
		public void removeObjects(OutputReference... objects) {
			listModel.remove(Arrays.asList(objects));
		}

		@Override
		public void setObjects(OutputReference... objects) {
			listModel.set(Arrays.asList(objects));
			validateSelectionActions();
		}

		@Override
		public OutputReference[] getObjects() {
			List<OutputReference> o = new ArrayList<>();
			// Goes through the JXList view, so with a search filter active only the visible rows
			// are returned.
			for (int i = 0; i < list.getElementCount();i++) {
				o.add((OutputReference) list.getElementAt(i));
			}
			return o.toArray(new OutputReference[o.size()]);
		}

		public boolean hasSelectedObjects() {
			return !list.isSelectionEmpty();
		}
	}

	/**
	 * The tree is only a source: adding, removing or setting objects has no effect and getObjects
	 * is always empty. Selected tree references are converted through the current result model
	 * before being handed over.
	 */
	private class TreeSelectionController implements ISelectionController<OutputReference> {
		@Override
		public void addObjects(OutputReference... objects) {
			
		}

		public boolean hasSelectedObjects() {
			List<OutputReference> refs = tree.getSelectedOutputReferences();
			return !CollectionUtil.isEmpty(refs);
		}

		public boolean hasObjects() {
			TreeModel model = tree.getTree().getModel();
			return model.getChildCount(model.getRoot()) > 0;
		}

		@Override
		public OutputReference[] getSelectedObjects() {
			List<OutputReference> refs = tree.getSelectedOutputReferences();
			ResultModel resultModel = ResultTreeModel.getInstance().getResultModel();
			refs = SimulationUtil.getOutputReferenceSet(
					resultModel,
					refs
					);
			return refs.toArray(new OutputReference[refs.size()]);
		}

		@Override
		public void removeObjects(OutputReference... objects) {
			
		}

		@Override
		public void setObjects(OutputReference... objects) {
		}

		@Override
		public OutputReference[] getObjects() {
			return new OutputReference[0];
		}
	}

	/**
	 * Keeps a list for order and event indices and an identity set for membership, changed
	 * together so both hold the same references; the read-only views follow both live.
	 */
	private class ResultListModel extends AbstractListModel<OutputReference> {
		List<OutputReference> data = new ArrayList<>();
		Set<OutputReference> set = Sets.newIdentityHashSet();
		List<OutputReference> unmodifiableData = Collections.unmodifiableList(data);
		Set<OutputReference> unmodifiableSet = Collections.unmodifiableSet(set);
		public boolean containsAll(Collection<OutputReference> ref) {
			return set.containsAll(ref);
		}
		
		public void set(Collection<OutputReference> refs) {
			clear();
			addImpl(refs);
		}


		/**
		 * An empty collection changes nothing. Single mode takes the first reference passing the
		 * type predicate and adds it at index 0 or replaces the entry there; if none pass, the
		 * list stays as it is. Multiple mode appends each passing reference not yet present and
		 * fires one add event: list [A,B] given [B,C,D] appends C and D and reports interval 2..3.
		 * The set is checked element by element, so duplicates within refs are added once.
		 */
		private void addImpl(Collection<OutputReference> refs) {
			if (refs.size() > 0) {
				if (mode == EMode.SINGLE_RESULT) {
					// Single mode keeps only the first accepted reference
					Optional<OutputReference> o = refs.stream().filter(typeFilter).findFirst();
					if (o.isPresent()) {
						OutputReference ref = o.get();
						if (data.size() == 0) {
							data.add(ref);
							set.add(ref);
							fireIntervalAdded(this, 0, 0);
						} else {
							data.set(0, ref);
							set.clear();
							set.add(ref);
							fireContentsChanged(this, 0, 0);
						}
					}
				} else {
					int size = data.size();
					refs.stream().filter(typeFilter).filter((o) -> {   return !set.contains(o); }).forEach(
							ref -> {
								data.add(ref);
								set.add(ref);
							});
					if (size != data.size()) {
						fireIntervalAdded(this, size, data.size()-1);
					}
				}
			}
		}
		
		/**
		 * An already empty list fires no event.
		 */
		public void clear() {
			int size = data.size();
			if (size > 0) {
				data.clear();
				set.clear();
				fireIntervalRemoved(this, 0, size-1);
			}
		}

		public void add(Collection<OutputReference> refs) {
			addImpl(refs);
		}

		public void add(OutputReference ref) {
			addImpl(Arrays.asList(ref));
		}

		public void remove(Collection<OutputReference> refs) {
			removeImpl(refs);
		}

		private void removeImpl(Collection<OutputReference> refs) {
			// When refs has as many entries as the list and each is present, clears with one
			// event; otherwise removes them one at a time.
			if (data.size() == refs.size() && containsAll(refs)) {
				clear();
			} else {
				for (OutputReference ref : refs) {
					remove(ref);
				}
			}
		}
		
		/**
		 * Finds the entry by identity with a linear scan; a reference not in the list is ignored,
		 * otherwise one removal event at its index is fired.
		 */
		public void remove(OutputReference ref) {
			int index = -1;
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i) == ref) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				data.remove(index);
				set.remove(ref);
				fireIntervalRemoved(this, index, index);
			}
		}

		@Override
		public int getSize() {
			return data.size();
		}

		@Override
		public OutputReference getElementAt(int index) {
			return data.get(index);
		}

		public List<OutputReference> getElements() {
			return unmodifiableData;
		}
		
		public Set<OutputReference> getSet() {
			return unmodifiableSet;
		}
	}
	
	/**
	 * Manual test launcher: initialises the application, opens a project file from the user's
	 * documents folder, hands it to the result tree model and shows an empty panel.
	 */
	public static void main(String[] args) throws Exception {
		Initializer.init();

		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().openProject(new File(IOUtil.getMyDocuments(), "multidim.eas"));
		ResultTreeModel.getInstance().notifyProjectChanged(null, project);
		
		ResultSelectPanel panel = new ResultSelectPanel();
		panel.readValues(Collections.emptyList());
		
		GUIUtil.showPanel(panel);
	}

}
