/*
 * Shows a project's entry data objects in a JXTree and turns the user's selection into
 * InventoryReference values. The tree is a filtered view of the shared WorkspaceTreeModel, and
 * three filters combined with AND decide what is shown. setProject moves the visible root into the
 * given project, fills the allowed set from the project's data model and loads the search
 * controls. From then on, every edit to the search controls, the tag selection or the allowed set
 * re-applies the filters through refreshFilters. Selecting rows pushes the first resulting
 * reference into the shared MatchSelectionModel. Every other method relies on the fields that
 * createComponents builds.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.parameters;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.presentation.model.WorkspaceTreeModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.EcolegoTagPanel;
import se.belbezo.ecolego.ui.component.SubSystemComboBox;
import se.belbezo.ecolego.ui.component.tree.AndFilter;
import se.belbezo.ecolego.ui.component.tree.BlockSubSystemTreeNode;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.CategoryComboBox;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.MoreOptionPanel;
import se.belbezo.facilialib.gui.component.textfield.SearchTextField;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.gui.util.DocumentAdapter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.gui.view.imports.MatchSelectionModel;

public class ModelParameterPanel extends AbstractPanel {

	JXTree tree;
	TreeModelTransformer<DefaultMutableTreeNode> filteredModel;
	/**
	 * References that SelectedFilter lets through. setProject fills this set and the add, set and
	 * remove methods change it; it holds only what callers put in.
	 */
	Set<InventoryReference> visibleParameters = new HashSet<InventoryReference>();
	SelectedFilter selectedFilter;
	VisibleFilter visibleFilter;
	ParameterWorkspaceTreeModel treeModel;
	SearchPanel searchP;
	SearchFilter searchFilter;
	/**
	 * May be null, in which case the tree selection listener does nothing; setSelectionModel can
	 * supply a model later.
	 */
	private MatchSelectionModel<InventoryReference, DatabaseInstance> selectionModel;

	
	
	@Override
	protected void createComponents() {
		searchP = new SearchPanel();
		searchFilter = new SearchFilter();
		selectedFilter = new SelectedFilter();
		visibleFilter = new VisibleFilter();

		tree = ComponentFactory
		.createTree();
		tree.setVisibleRowCount(20);

		treeModel = new ParameterWorkspaceTreeModel();
		// Filtering runs over the shared WorkspaceTreeModel singleton; setProject later only
		// changes which of its nodes is the visible root.
		filteredModel = new TreeModelTransformer<DefaultMutableTreeNode>(tree,WorkspaceTreeModel.getInstance());
		tree.setModel(filteredModel);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// One selected row can yield several references: one per scenario index plus the
				// plain one, or everything under a folder row. The array's order comes from a
				// HashSet, so which reference is sent on as the source is not fixed.
				InventoryReference[] selectedParams = getSelectedParameters();
				if (selectionModel != null) {
					// An empty selection leaves the match model as it was.
					if (selectedParams != null && selectedParams.length > 0) {
						selectionModel.setSelectedSource(selectedParams[0]);
						// Clears the target so that a target picked for the previous source is not
						// kept with the new one.
						selectionModel.setSelectedTarget(null);
					}
				}
				
			}
		});
		super.createComponents();
	}

	
	
	public ModelParameterPanel(
			MatchSelectionModel<InventoryReference, DatabaseInstance> selectionModel
			) {
		this.selectionModel = selectionModel;
	}
	
	public void setSelectionModel(
			MatchSelectionModel<InventoryReference, DatabaseInstance> selectionModel) {
		this.selectionModel = selectionModel;
	}


	@Override
	protected JComponent createView() {
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		panel.add(ComponentFactory.createScrollPane(tree));
		panel.add(searchP.getView(),BorderLayout.SOUTH);
		return panel;
	}

	
	protected void refreshFilters() {
		// A node is shown only when all three filters accept it. The filters keep their settings
		// in fields, so a change to them shows in the tree only after this call.
		filteredModel.setFilter(new AndFilter<>(searchFilter,selectedFilter,visibleFilter));
	}

	public void setProject(EcolegoProject project,String fixedType,boolean hideNonAvailable) {
		// The allowed set from the previous project is dropped first. With a null project it stays
		// empty, so SelectedFilter rejects every entry data object node.
		visibleParameters.clear();
		visibleFilter.setHideUnavailable(hideNonAvailable);
		if (project != null) {
			WorkspaceTreeModel treeModel = WorkspaceTreeModel.getInstance();
			TreePath[] pathToProject = treeModel.getTreeNodeFactory().getPathsTo(project);
			if (pathToProject != null) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) pathToProject[0].getLastPathComponent();
				// Children are read through the unfiltered model, as the filter still holds the
				// previous project's state. The first BlockSubSystemTreeNode under the project
				// becomes the root; if there is none, the previous root stays.
				for (int i = 0;i < filteredModel.getModel().getChildCount(node);++i) {
					TreeNode child = (TreeNode) filteredModel.getModel().getChild(node, i);
					if (child instanceof BlockSubSystemTreeNode) {
						filteredModel.setRoot(child);
						break;
					}
				}
			}
			// Each entry data object of the project is allowed as an index-free reference, which
			// is the form SelectedFilter looks up.
			for (EntryDataObject edo : project.getDataModel().getFinder().getEntryDataObjects().values()) {
				visibleParameters.add(new InventoryReference((IEntryDataObject) edo));
			}
		}
		// The filters are refreshed before the search panel is reloaded. The listeners on the
		// controls that readValues resets then write the reset choices into SearchFilter and
		// refresh again.
		refreshFilters();
		searchP.readValues(project,fixedType);
	}
	
	
	/**
	 * Rejects any node that does not hold an EntryDataObject. A criterion left null or empty
	 * matches everything.
	 */
	private class SearchFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {
		private String searchString;
		private ICategory category;
		private ISubSystem subSystem;
		private String scenario;
		private Class<?> type;
		private Set<ITag> tags;

		public void setCategory(ICategory category) {
			this.category = category;
		}
		public void setScenario(String scenario) {
			this.scenario = scenario;
		}
		public void setSubSystem(ISubSystem subSystem) {
			this.subSystem = subSystem;
		}
		public void setTags(Set<ITag> tags) {
			this.tags = tags;
		}
		public void setSearchString(String searchString) {
			if (searchString != null) {
				// The string is stored lowercased because acceptNode lowercases each name before
				// matching. For example, "Rate" matches a name such as "decayRATE".
				this.searchString = searchString.toLowerCase();
			} else {
				this.searchString = null;
			}
		}
		
		public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node,
				boolean leaf) {
			if (node.getUserObject() instanceof EntryDataObject) {
				EntryDataObject<?> edo = (EntryDataObject<?>) node.getUserObject();
				// Subsystem is compared by identity and category by equals. Type needs the exact
				// class, so subclasses fail. A chosen scenario only requires the object to be
				// scenario dependent; the scenario name is applied later in addToSet.
				if (
						(category == null || category.equals(edo.getCategory())) &&
						(subSystem == null || edo.getSubSystem() == subSystem) &&
						(scenario == null || edo.isScenarioDependent()) &&
						(type == null || edo.getClass() == type) &&
						(CollectionUtil.isEmpty(tags) || edo.getTags().containsAll(tags)) && 
						(StringUtil.isEmpty(searchString) || edo.getName().toLowerCase().contains(searchString))				
				) {
					return true;
				}
			}
			return false;
		}
		public void setType(String selectedItem) {
			type = DataObjectFactory.getClass(selectedItem);
		}
		
	}
	
	/**
	 * Accepts an EntryDataObject node only when an index-free reference built from it is in
	 * visibleParameters.
	 */
	public class SelectedFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {

		@Override
		public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node,
				boolean leaf) {
			if (node.getUserObject() instanceof EntryDataObject) {
				return visibleParameters.contains(new InventoryReference((EntryDataObject<?>) node.getUserObject()));
			}
			return false;
		}
		
	}
	
	
	public class VisibleFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {

		boolean hideUnavailable;
		
		public boolean isHideUnavailable() {
			return hideUnavailable;
		}

		public void setHideUnavailable(boolean hideUnavailable) {
			this.hideUnavailable = hideUnavailable;
		}

		@Override
		public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node,
				boolean leaf) {
			// When hiding is off, every node passes. When it is on, only an EntryDataObject that
			// is implicitly enabled, visible and has a non-empty index list can pass, and only if
			// it is also in use.
			if (hideUnavailable) {
				if (node.getUserObject() instanceof EntryDataObject) {
					EntryDataObject<?> edo = (EntryDataObject<?>) node.getUserObject();
					if (edo.isImplicitlyEnabled() && edo.isVisible() && 
							!DomainUtil.hasEmptyIndexList(edo)) {
						// An object without a DataModel cannot be checked for use, so it counts as
						// in use.
						boolean inUse = true;
						DataModel dataModel = DataModel.getDataModel(edo);
						if (dataModel != null) {
							inUse = dataModel.getFinder().isInUse(edo);
						}
						return inUse;
					}
					
				}
				return false;
			}
			return true;
		}
		
	}
	

	/**
	 * Puts the name field in the less panel and the subsystem, category, scenario, type and tag
	 * controls in the more panel. Each control's listener writes its value into SearchFilter and
	 * then calls refreshFilters.
	 */
	private class SearchPanel extends MoreOptionPanel {

		SearchTextField searchTF;
		SubSystemComboBox subSystemCB;
		CategoryComboBox categoryCB;
		JComboBox scenarioCB;
		JComboBox typeCB;
		EcolegoTagPanel tagP;
		
		
		@Override
		public JPanel createLessPanel() {
			searchTF = ComponentFactory.createSearchTextField();
			searchTF.setColumns(20);
			searchTF.setMaximumSize(searchTF.getPreferredSize());
			
			searchTF.getDocument().addDocumentListener(new DocumentAdapter() {

				@Override
				public void handleChange(DocumentEvent e) {
					// Runs on every text change, so the tree is filtered again on each keystroke.
					searchFilter.setSearchString(searchTF.getText());
					refreshFilters();
					
				}
				
			});

			PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout(
					"pref,3dlu,0dlu:grow", "pref,pref"));
	
			CellConstraints cc = new CellConstraints();
	
			builder.addSeparator(EcolegoLabels.SEARCH, cc.xyw(1, 1, 3));
			builder.addLabel(EcolegoLabels.NAME,cc.xy(1, 2,"f,c"));
			builder.add(searchTF,cc.xy(3, 2,"f,c"));
	
			return builder.getPanel();
		}
		
		/**
		 * Depends on the controls that createMorePanel builds.
		 */
		public void readValues(EcolegoProject project,String fixedType) {
			// The lists are emptied even for a null project, leaving those controls with no
			// choices. typeCB keeps its items, which createMorePanel builds only once.
			subSystemCB.removeAllItems();
			categoryCB.removeAllItems();
			scenarioCB.removeAllItems();
			if (project != null) {
				subSystemCB.readValues(project.getDataModel());
				// A null entry is put first and selected so that no subsystem restriction applies
				// at the start. The category and scenario lists get the same treatment below.
				subSystemCB.insertItemAt(null, 0);
				subSystemCB.setSelectedIndex(0);
				Set<ICategory> categories = new TreeSet<ICategory>(project.getDataModel().getAnnotationModel().getAllCategories());
				categoryCB.setCategories(categories);
				categoryCB.insertItemAt(null, 0);
				categoryCB.setSelectedIndex(0);
				DefaultComboBoxModel model = (DefaultComboBoxModel) scenarioCB.getModel();
				model.addElement(null);
				for (Scenario scenario :  project.getDataModel().getScenarioModel()) {
					model.addElement(scenario.getName());
				}
				model.setSelectedItem(null);
				// The type starts as the EcolegoParameter type name. A non-null fixedType replaces
				// it and locks the combo box so the user cannot change it.
				typeCB.setSelectedItem(DataObjectFactory.getTypeName(EcolegoParameter.class));
				if (fixedType != null) {
					typeCB.setSelectedItem(fixedType);
					typeCB.setEnabled(false);
				} else {
					typeCB.setEnabled(true);					
				}
			}
			// A null project passes a null data model to the tag panel.
			tagP.setDataModel(project != null ? project.getDataModel() : null);
		}

		@Override
		public JPanel createMorePanel() {
			subSystemCB = new SubSystemComboBox();
			subSystemCB.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					searchFilter.setSubSystem((ISubSystem) subSystemCB.getSelectedItem());
					refreshFilters();
				}
			});
			categoryCB = new CategoryComboBox();
			categoryCB.setEditable(false);
			categoryCB.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					searchFilter.setCategory((ICategory) categoryCB.getSelectedItem());
					refreshFilters();
				}
			});
			scenarioCB =  ComponentFactory.createComboBox(new DefaultComboBoxModel());
			scenarioCB.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					searchFilter.setScenario((String) scenarioCB.getSelectedItem());
					refreshFilters();				
				}
			});
			List<String> blockTypeNames = DataObjectFactory.getEntryDataObjectTypeNames();
			// A null entry at the front gives an empty choice above the type names.
			blockTypeNames.add(0,null);
			typeCB =  ComponentFactory.createComboBox(blockTypeNames.toArray());
			typeCB.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					searchFilter.setType((String) typeCB.getSelectedItem());
					refreshFilters();
				}
			});
			tagP = new EcolegoTagPanel();
			tagP.addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent e) {
					// The tags are read only once the selection stops adjusting, so the tree is
					// not filtered again at each intermediate step.
					if (!e.getValueIsAdjusting()) {
						Set<ITag> tags = tagP.getSelectedTags();
						searchFilter.setTags(tags);
						refreshFilters();	
					}
				}
			});
			
			PanelBuilder builder = new BelbezoPanelBuilder(new FormLayout(
					"pref,3dlu,0dlu:grow", "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref"));
	
			CellConstraints cc = new CellConstraints();
	
			builder.addLabel(EcolegoLabels.SUB_SYSTEM,cc.xy(1, 1,"f,c"));
			builder.add(subSystemCB,cc.xy(3, 1,"f,c"));
			builder.addLabel(EcolegoLabels.CATEGORY,cc.xy(1, 3,"f,c"));
			builder.add(categoryCB,cc.xy(3, 3,"f,c"));
			builder.addLabel(EcolegoLabels.SCENARIO,cc.xy(1, 5,"f,c"));
			builder.add(scenarioCB,cc.xy(3, 5,"f,c"));
			builder.addLabel(EcolegoLabels.TYPE,cc.xy(1, 7,"f,c"));
			builder.add(typeCB,cc.xy(3, 7,"f,c"));
			builder.addLabel(EcolegoLabels.TAGS,cc.xy(1, 9,"f,c"));
			builder.add(tagP.getView(),cc.xy(3, 9,"f,c"));

	
			return builder.getPanel();
		}
		
		public String getText() {
			return searchTF.getText();
		}
		
		public String getScenario() {
			return (String) scenarioCB.getSelectedItem();
		}
		public String getType() {
			return (String) typeCB.getSelectedItem();
		}
		
	}

	/**
	 * Each selected row is expanded through addToSet against the filtered model, so a folder row
	 * adds every visible entry data object below it. Rows that overlap add each reference only
	 * once. When nothing is selected, the method returns an empty array rather than null.
	 */
	public InventoryReference[] getSelectedParameters() {
		int[] rows = tree.getSelectionRows();
		if (rows != null) {
			Set<InventoryReference> objects = new HashSet<InventoryReference>(rows.length);
			for (int i = 0; i < rows.length; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getPathForRow(rows[i]).getLastPathComponent();
				addToSet(objects,tree.getModel(),node);
			}
			return objects.toArray(new InventoryReference[objects.size()]);
		}
		return new InventoryReference[0];
	}

	
	
	/**
	 * Any selected row counts here, including a folder row that yields no reference.
	 */
	public boolean hasSelectedParameters() {
		return !tree.isSelectionEmpty();
	}
	
	/**
	 * Recurses through the given model, so the callers' filtered model skips hidden children. A
	 * node that holds no EntryDataObject and has no children adds nothing.
	 */
	void addToSet(Set<InventoryReference> objects,TreeModel treeModel,DefaultMutableTreeNode node) {
		if (node.getUserObject() instanceof EntryDataObject) {
			EntryDataObject param = (EntryDataObject) node.getUserObject();
			// With a scenario chosen, only scenario-dependent objects are added, each with the
			// index named like that scenario. Objects that do not depend on scenarios are left
			// out.
			if (searchP.getScenario() != null) {
				if (param.isScenarioDependent()) {
					IIndex index = DomainUtil.getScenarioIndexList(param).getByName(searchP.getScenario());
					objects.add(new InventoryReference((IEntryDataObject) param,new Object[] {index}));
				}
			} else {
				// Without a scenario, a scenario-dependent object adds one reference per scenario
				// index plus the plain one. For example, scenarios A and B give three references.
				if (param.isScenarioDependent()) {
					for (IIndex index : DomainUtil.getScenarioIndexList(param)) {
						objects.add(new InventoryReference((IEntryDataObject) param,new Object[] {index}));
					}
				}
				objects.add(new InventoryReference((IEntryDataObject) param));
			}
		} else if (treeModel.getChildCount(node) > 0) {
			for (int i = 0;i < treeModel.getChildCount(node);++i) {
				addToSet(objects,treeModel,(DefaultMutableTreeNode) treeModel.getChild(node, i));
			}
		}
	}



	/**
	 * Checks only whether the filtered root has a child, not whether any entry data object lies
	 * below it.
	 */
	public boolean hasParameters() {
		TreeModel model = tree.getModel();
		return (model.getChildCount(model.getRoot()) > 0);
	}



	/**
	 * Ignores the selection and collects every visible reference from the filtered root, expanded
	 * in the same way as getSelectedParameters.
	 */
	public InventoryReference[] getParameters() {
		Set<InventoryReference> objects = new HashSet<InventoryReference>();
		addToSet(objects,tree.getModel(),(DefaultMutableTreeNode) tree.getModel().getRoot());
		return objects.toArray(new InventoryReference[objects.size()]);
	}



	/**
	 * The three methods below change the allowed set and then filter again; setProject clears the
	 * set once more.
	 */
	public void addParameters(List<InventoryReference> asList) {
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
	 * Returns null while the empty first scenario entry is chosen, and addToSet then adds a
	 * reference for every index.
	 */
	public String getScenario() {
		return searchP.getScenario();
	}
	
	
}
