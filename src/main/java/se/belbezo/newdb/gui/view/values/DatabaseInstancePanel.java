/*
 * Shows the results of a database instance search in a sortable, multi-select list, with a search
 * form below it whose criteria go to InstanceSearchListModel.searchInstances. Typing, changing a
 * filter or changing the hit limit reruns the search. A listener on the results model reports the
 * hit count and flashes the label when the limit is reached. The list selection is mirrored both
 * ways with the workbench's "selected-instances" property, and a selectionChanging flag stops the
 * two from feeding each other. Toolbar buttons, the context menu and double clicks drive create,
 * edit, delete and tag actions, and validateActions recomputes their enabled state after selection
 * and model changes.
 */
package se.belbezo.newdb.gui.view.values;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.MoreOptionPanel;
import se.belbezo.facilialib.gui.component.textfield.SearchTextField;
import se.belbezo.facilialib.gui.event.ChangeSupport;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.BelbezoLibMessages;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.DatabaseEvent;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseListener;
import se.belbezo.newdb.domain.DatabaseTag;
import se.belbezo.newdb.domain.DatabaseUsabilityType;
import se.belbezo.newdb.domain.DatabaseUser;
import se.belbezo.newdb.domain.DefaultDatabaseModel;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.newdb.domain.InstanceSearchCriteria;
import se.belbezo.newdb.domain.InstanceSearchListModel;
import se.belbezo.newdb.gui.components.DatabaseReviewerPanel;
import se.belbezo.newdb.gui.components.DatabaseTagPanel;
import se.belbezo.newdb.gui.components.DatabaseUserPanel;
import se.belbezo.newdb.gui.components.DependenciesPanel;
import se.belbezo.newdb.gui.components.UsabilityPanel;
import se.belbezo.newdb.gui.util.DatabaseGUIUtil;
import se.belbezo.newdb.gui.view.imports.MatchSelectionModel;
import se.belbezo.newdb.util.DatabaseUtil;

/**
 * The constructor body dereferences searchP, renderer and instancesL, which only createComponents
 * assigns, so that method must have run before the constructor body does.
 */
public class DatabaseInstancePanel extends AbstractPanel {
	/**
	 * These are keys into the panel's action map. createToolBar and validateActions fetch the new,
	 * edit and delete actions by these names, so renaming a key in only one place leaves get
	 * returning null there.
	 */
	private static final String ACTION_NEW_INSTANCE = "create-instance";
	private static final String ACTION_EDIT_INSTANCE = "edit-instance";
	private static final String ACTION_DELETE_INSTANCE = "delete-instance";
	private static final String ACTION_TAG_INSTANCE = "tag-selected-instances";
	private static final String ACTION_SEARCH = "search";
	private static final String ACTION_AUTO_SEARCH = "auto-search";
	private static final String ACTION_STOP_SEARCH = "stop-search";
	private static final String ACTION_KEEP_RESULTS = "keep-results";

	/** The list of instances to select from */
	JXList instancesL;

	/** The model holding the instance search results */
	InstanceSearchListModel instancesListModel;

	/** The panel holding the search criteria */
	protected SearchPanel searchP;

	/**
	 * Receives events from the current model. setDatabaseModel unregisters it from the old model
	 * before registering it on the new one, so only the current model notifies this panel.
	 */
	DatabaseHandler databaseHandler;

	/** The model used to store add and remove listeners to model changes */
	ChangeSupport changeSupport;

	/** The currently displayed database model */
	IDatabaseModel databaseModel;

	/**
	 * Adds one tag, chosen or typed by the user, to every selected instance and keeps each
	 * instance's existing tags.
	 */
	public class TagSelectedInstancesAction extends AbstractAction {
		public TagSelectedInstancesAction() {
			super("Add tag...");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The choices come from the panel's own model. The combo box is editable, so its
			// selected item is either an existing DatabaseTag or a String the user typed.
			Set<DatabaseTag> tags = getDatabaseModel().getAllTags();
			JComboBox box = ComponentFactory.createComboBox(tags.toArray());
			box.setEditable(true);

			// Nothing changes unless the dialog is confirmed and some item is selected.
			if (Dialogs.confirm(box) && box.getSelectedItem() != null) {
				Object[] selected = instancesL.getSelectedValues();
				for (Object item : selected) {
					DatabaseInstance inst = (DatabaseInstance) item;

					Object selectedTag = box.getSelectedItem();
					DatabaseTag tag = null;
					// A typed name is looked up on the shared model and created when absent.
					// Inside the loop, the first instance creates the tag and each later instance
					// finds it by name.
					if (selectedTag instanceof String) {
						tag = DefaultDatabaseModel.getModel().getTag(
								(String) selectedTag);
						if (tag == null) {
							tag = DefaultDatabaseModel.getModel().createTag(
									(String) selectedTag);
						}
					} else {
						tag = (DatabaseTag) selectedTag;
					}
					// The TreeSet merges the old and new tags, drops duplicates and orders them
					// naturally. For example, existing tags [b, a] plus a gives {a, b}, stored as
					// the list [a, b].
					Set<DatabaseTag> allTags = new TreeSet();
					allTags.addAll(inst.getTags());
					allTags.add(tag);
					List<DatabaseTag> allTagsList = new ArrayList();
					allTagsList.addAll(allTags);
					inst.setTags(allTagsList);

					// The merged list is written through the shared model with the instance's
					// owner unchanged, after being set on the instance itself.
					DefaultDatabaseModel.getModel().updateInstance(inst,
							allTagsList, inst.getOwner());
					instancesL.revalidate();
				}
			}
		}
	}

	/**
	 * Default result limit. It is copied into every search's criteria and replaced by
	 * setMaxSearchHits or by the hit field in the search panel, which never stores less than 1.
	 */
	int maxSearchHits = 100;
	private DatabaseInstanceCellRenderer renderer;
	/**
	 * Optional; when set through setSelectionModel, it receives the first instance of every
	 * selection applied by setSelectedInstances, or null for an empty one.
	 */
	private MatchSelectionModel<?, DatabaseInstance> selectionModel;
	private JPopupMenu contextMenu;
	/**
	 * Read by AutoSearchHandler. AutoSearchAction and setAutoSearch write it.
	 */
	private boolean autoSearch = true;
	/**
	 * True while setSelectedInstances applies a selection, so the list listener does not publish
	 * that selection back to the workbench.
	 */
	private boolean selectionChanging;

	/**
	 * Create a panel listing the instances of the given database model
	 */
	public DatabaseInstancePanel(IDatabaseModel databaseModel) {
		changeSupport = new ChangeSupport(this);
		databaseHandler = new DatabaseHandler();
		// Points the list at the model's search results and registers databaseHandler. This also
		// gives the list a real model before listeners are attached to it.
		setDatabaseModel(databaseModel);
		installListeners();
	}

	protected void setSelectionChanging(boolean changing) {
		selectionChanging = changing;
	}

	protected boolean isSelectionChanging() {
		return selectionChanging;
	}

	private void installListeners() {
		// One handler serves both directions: workbench to list through propertyChange, and list
		// to workbench through valueChanged.
		SelectedObjectsHandler selectedObjectsHandler = new SelectedObjectsHandler();
		Workbench.getSelectionManager()
				.addPropertyChangeListener(selectedObjectsHandler);
		instancesL.getSelectionModel().addListSelectionListener(
				selectedObjectsHandler);
	}

	protected class SelectedObjectsHandler implements PropertyChangeListener,
			ListSelectionListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Other selection properties are ignored, and so is every change while no model is
			// set.
			if ("selected-instances".equals(evt.getPropertyName())
					&& databaseModel != null) {
				List<DatabaseInstance> dataObjects = (List<DatabaseInstance>) evt
						.getNewValue();
				setSelectedInstances(dataObjects);
			}
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Only settled changes made outside setSelectedInstances are published;
			// drag-in-progress events and programmatic updates are skipped.
			if (!isSelectionChanging() && !e.getValueIsAdjusting()) {
				try {
					int[] indices = GUIUtil.getSelectedRows(instancesL);
					List<DatabaseInstance> instances = GUIUtil
							.getItems(instancesListModel, indices);
					// The workbench then notifies propertyChange with the same list, and
					// setSelectedInstances keeps the list as it is because it already shows those
					// instances.
					Workbench.getSelectionManager().setSelection(
							"selected-instances", instances);
				} catch (Exception ex) {
					// A failure is logged and printed rather than thrown, and the finally block
					// always clears the flag.
					Resources.log("Selected instance", ex);
					ex.printStackTrace();
				} finally {
					setSelectionChanging(false);
				}
			}
		}
	}

	public int getMaxSearchHits() {
		return maxSearchHits;
	}

	/**
	 * Keeps the field and the search panel's hit field in step.
	 */
	public void setMaxSearchHits(int maxSearchHits) {
		this.maxSearchHits = maxSearchHits;
		searchP.setMaxHits(maxSearchHits);
	}

	public void setText(String text) {
		searchP.setText(text);
	}

	public void setIndexListsEditable(boolean editable) {
		searchP.setIndexListsEditable(editable);
	}

	public void setIndexLists(List<DatabaseIndexList> indexLists) {
		searchP.setIndexLists(indexLists);
	}

	public void setTags(List<DatabaseTag> tags) {
		searchP.setTags(tags);
	}

	/**
	 * Return the list embedded in the "list pane"
	 */
	public JXList getList() {
		return instancesL;
	}

	/**
	 * @param listener
	 * @see se.belbezo.facilialib.gui.event.ChangeSupport#addChangeListener(javax.swing.event.ChangeListener)
	 */
	public void addChangeListener(ChangeListener listener) {
		changeSupport.addChangeListener(listener);
	}

	/**
	 * @param listener
	 * @see se.belbezo.facilialib.gui.event.ChangeSupport#removeChangeListener(javax.swing.event.ChangeListener)
	 */
	public void removeChangeListener(ChangeListener listener) {
		changeSupport.removeChangeListener(listener);
	}

	@Override
	protected void createActions() {
		// The actions are registered before super.createActions runs. createToolBar and
		// validateActions read them from the map, so both depend on this having run first.
		getActionMap().put(ACTION_NEW_INSTANCE, new CreateInstanceAction());
		getActionMap().put(ACTION_EDIT_INSTANCE, new EditInstanceAction());
		getActionMap().put(ACTION_DELETE_INSTANCE, new DeleteInstanceAction());
		getActionMap().put(ACTION_SEARCH, new SearchAction());
		getActionMap().put(ACTION_AUTO_SEARCH, new AutoSearchAction());
		getActionMap().put(ACTION_STOP_SEARCH, new StopSearchAction());
		getActionMap().put(ACTION_KEEP_RESULTS, new KeepResultsAction());
		super.createActions();
	}

	@Override
	protected void createComponents() {

		// A placeholder model; setDatabaseModel replaces it with the model's search results.
		instancesL = createList(new DefaultListModel<DatabaseInstance>());
		// Rows are sorted ascending and re-sorted when the model updates, so view indices differ
		// from model indices. Code that maps between them must use convertIndexToView.
		instancesL.setAutoCreateRowSorter(true);
		instancesL.setSortsOnUpdates(true);
		instancesL.setSortOrder(SortOrder.ASCENDING);

		renderer = createRenderer();
		instancesL.setCellRenderer(renderer);
		if (isFixedHeight()) {
			GUIUtil.setFixedHeight(instancesL);
		} else {
			// A fixed cell height of -1 makes the list size each row from its renderer instead of
			// using one height for all rows.
			instancesL.setFixedCellHeight(-1);
		}
		// Rows 0, 2, 4 and so on get the given background and foreground colours; odd rows keep
		// the renderer's own colours.
		instancesL.addHighlighter(new ColorHighlighter(new HighlightPredicate() {
			@Override
			public boolean isHighlighted(Component renderer,
					ComponentAdapter adapter) {
				// show zebra lines
				return adapter.row % 2 == 0;
			}
		}, new Color(236, 236, 255), Color.white));
		instancesL.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		instancesL.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)
						&& e.getClickCount() == 2) {
					editInstance();
				} else if (SwingUtilities.isRightMouseButton(e)) {
					// A right click selects the row under the pointer only when nothing is
					// selected yet, so an existing multi-selection survives for the context menu.
					if (instancesL.getSelectedIndices().length == 0) {
						instancesL.setSelectedIndex(instancesL
								.locationToIndex(e.getPoint()));
					}
					contextMenu.show(instancesL, e.getX(), e.getY());
				}
			}
		});

		searchP = createSearchPanel();

		// The tag action is registered here rather than in createActions, so it exists only after
		// components are built.
		getActionMap().put(ACTION_TAG_INSTANCE, new TagSelectedInstancesAction());

		contextMenu = ComponentFactory.createPopupMenu();

		// Any workbench change of the selected instances, including one from another view,
		// re-evaluates which actions are enabled.
		Workbench.getSelectionManager().addPropertyChangeListener(
				"selected-instances", new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						validateActions();
					}
				});
	}

	/**
	 * Create the 'physical' list
	 */
	protected JXList createList(ListModel<DatabaseInstance> model) {
		// Subclasses can override this to supply another list; the default one registers itself
		// for tooltips.
		return new InstanceList(model);
	}

	public boolean isFixedHeight() {
		// When a subclass returns false, rows size themselves from their renderer.
		return true;
	}

	/**
	 * Create the renderer used by the list
	 */
	public DatabaseInstanceCellRenderer createRenderer() {
		return new DatabaseInstanceCellRenderer();
	}

	protected SearchPanel createSearchPanel() {
		return new SearchPanel();
	}

	@Override
	protected JToolBar createToolBar() {
		JToolBar toolBar = ComponentFactory.createToolBar();
		// The buttons wrap actions looked up by key, so createActions must already have filled the
		// map.
		toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(
				ACTION_NEW_INSTANCE), BelbezoLibMessages
				.getString("DatabaseInstancePanel.CreateInstanceButton")));
		toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(
				ACTION_EDIT_INSTANCE), BelbezoLibMessages
				.getString("DatabaseInstancePanel.EditSelectedInstanceButton")));
		toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(
				ACTION_DELETE_INSTANCE), BelbezoLibMessages
				.getString("DatabaseInstancePanel.DeleteInstanceTitle")));
		return toolBar;
	}

	@Override
	protected JPanel createView() {
		JPanel view = ComponentFactory.createPanel(new BorderLayout());

		// Because the key is bound while focus is anywhere inside the view, Down pressed in the
		// search field moves the list to the next row by invoking the list's own "selectNextRow"
		// action.
		view.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), "down");
		view.getActionMap().put("down", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				instancesL.getActionMap()
						.get("selectNextRow")
						.actionPerformed(
								new ActionEvent(instancesL, 0, null));
			}
		});

		// No horizontal scrollbar is offered, so cells are clipped to the viewport width.
		view.add(ComponentFactory.createScrollPane(instancesL,
						JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
						JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
				BorderLayout.CENTER);
		view.add(searchP.getView(), BorderLayout.SOUTH);
		return view;
	}

	/** Set the currently selected instance */
	protected void setSelectedInstance(DatabaseInstance instance) {
		// A single instance becomes a one-element list and follows the same path.
		setSelectedInstances(Arrays.asList(instance));
	}

	/** Set the currently selected instances */
	public void setSelectedInstances(List<DatabaseInstance> instances) {
		// A call made while a selection is already being applied does nothing, which stops
		// re-entry from the listeners fired below.
		if (!isSelectionChanging()) {
			setSelectionChanging(true);
			try {
				// Change listeners are notified before the list selection is altered.
				changeSupport.fireStateChange();
				if (selectionModel != null) {
					selectionModel
							.setSelectedTarget(CollectionUtil
									.isEmpty(instances) ? null : instances
									.get(0));
				}

				// This local shadows the selectionModel field, so from here on the name means the
				// list's ListSelectionModel.
				ListSelectionModel selectionModel = instancesL
						.getSelectionModel();
				ListModel model = instancesL.getModel();
				// A null list leaves nothing selected. Instances missing from the current results
				// are skipped silently. A selection the list already shows (the user's own, coming
				// back from the workbench) is kept as it is, with its anchor and lead.
				boolean shown = Arrays.asList(getSelectedInstances()).equals(instances);
				if (!shown)
					selectionModel.clearSelection();
				if (instances != null && !shown) {
					int scrollTo = -1;
					for (DatabaseInstance instance : instances) {
						// Indices from the results model are converted to view rows for the sorted
						// list. An instance missing from the model, or filtered out of the view,
						// gives -1 and is skipped.
						int modelIndex = instancesListModel.indexOf(instance);
						if (modelIndex != -1) {
							int viewIndex = instancesL
									.convertIndexToView(modelIndex);
							if (viewIndex != -1) {
								selectionModel.addSelectionInterval(viewIndex,
										viewIndex);
								scrollTo = viewIndex;
							}
						}
					}
					if (scrollTo != -1) {
						// Scrolls to the last instance that was added, not the first.
						instancesL.ensureIndexIsVisible(scrollTo);
					}
				}
			} finally {
				setSelectionChanging(false);
			}
			// Runs after the flag is cleared, so enablement reflects the final selection.
			validateActions();
		}
	}

	/** Returns the currently selected instance */
	public DatabaseInstance getSelectedInstance() {
		// JList returns the value at the lowest selected index, or null when nothing is selected.
		return ((DatabaseInstance) instancesL.getSelectedValue());
	}

	/** Returns the currently selected instances */
	public DatabaseInstance[] getSelectedInstances() {
		// Copies the untyped selected values into a typed array. An empty selection gives an empty
		// array, and null is returned only when the list returns null.
		Object[] items = instancesL.getSelectedValues();
		if (items != null) {
			DatabaseInstance[] instances = new DatabaseInstance[items.length];
			for (int i = 0; i < items.length; i++) {
				instances[i] = (DatabaseInstance) items[i];
			}
			return instances;
		} else {
			return null;
		}
	}

	/** Returns true if the list has any selected instances */
	public boolean hasSelectedInstances() {
		return (instancesL.isSelectionEmpty() == false);
	}

	/**
	 * Return true if the current list has at least one instance
	 */
	public boolean hasObjects() {
		// False when no results model has been set yet or the results are empty.
		return instancesListModel != null && instancesListModel.size() > 0;
	}

	public DatabaseInstance[] getInstances() {
		// Copies the results in model order, not in the sorted view order.
		DatabaseInstance[] instances = new DatabaseInstance[instancesListModel
				.size()];
		GUIUtil.copyFrom(instancesListModel, instances);
		return instances;
	}

	/** Search for instances matching the user input */
	public void searchInstances() {
		// Without a model or a current project no search runs and the list keeps its previous
		// results.
		if (databaseModel != null && databaseModel.getCurrentProject() != null) {
			// Criteria combine the name text, every filter selection and the hit limit, with
			// strict set to false.
			InstanceSearchCriteria criteria = new InstanceSearchCriteria()
					.name(searchP.getText())
					.dependencies(searchP.getSelectedIndexLists())
					.tags(searchP.getSelectedTags())
					.usabilityTypes(searchP.getSelectedUsabilityTypes())
					.users(searchP.getSelectedUsers())
					.reviewers(searchP.getSelectedReviewers()).strict(false)
					.maxHits(maxSearchHits);
			instancesListModel.searchInstances(criteria);
		}
	}

	private void setAutoSearch(boolean auto) {
		this.autoSearch = auto;
		// The action's selected state is updated too when the action exists; AutoSearchAction
		// overrides setSelected to write the same field.
		AbstractStateAction action = (AbstractStateAction) getActionMap().get(
				ACTION_AUTO_SEARCH);
		if (action != null) {
			action.setSelected(auto);
		}
	}

	public boolean isAutoSearch() {
		return autoSearch;
	};

	public boolean isKeepResults() {
		AbstractStateAction action = (AbstractStateAction) getActionMap().get(
				ACTION_KEEP_RESULTS);
		// Expects createActions to have registered the keep-results action; the value is read
		// straight from the action's selected state.
		return action.isSelected();
	};

	@Override
	public void validateActions() {
		// All three flags are computed first, then applied to the actions registered under the
		// matching keys.
		boolean canCreate = canCreate();
		boolean canEdit = canEdit();
		boolean canDelete = canDelete();

		getActionMap().get(ACTION_NEW_INSTANCE).setEnabled(canCreate);
		getActionMap().get(ACTION_EDIT_INSTANCE).setEnabled(canEdit);
		getActionMap().get(ACTION_DELETE_INSTANCE).setEnabled(canDelete);
	}

	private boolean canEdit() {
		// Only the first selected instance is checked, through the value at the lowest selected
		// index.
		return instancesL.getSelectedValue() != null
				&& DatabaseUtil.canEditInstance(databaseModel,
						(DatabaseInstance) instancesL.getSelectedValue());
	}

	private boolean canCreate() {
		return DatabaseUtil.canCreateInstance(databaseModel);
	}

	protected void createInstance() {
		if (canCreate()) {
			// Opens the editor for a new, empty instance with no model passed.
			Workbench.getEditorManager()
					.createValue(null, new DatabaseInstance());
		}
	}

	private boolean canDelete() {
		return instancesL.getSelectedValue() != null
				&& DatabaseUtil.canDeleteInstance(databaseModel,
						(DatabaseInstance) instancesL.getSelectedValue());
	}

	protected void deleteInstance() {
		DatabaseInstance[] instances = getSelectedInstances();
		// Builds the confirmation text. An instance tagged a and b yields "Inst (a, b)" plus a
		// line break; an instance with no tags adds only its toString text, with no bracket and no
		// line break.
		StringBuffer bf = new StringBuffer();
		for (int instanceIndex = 0; instanceIndex < instances.length; instanceIndex++) {
			DatabaseInstance instance = instances[instanceIndex];
			bf.append(instance.toString());
			List<DatabaseTag> tags = instance.getTags();
			for (int tagIndex = 0; tagIndex < tags.size(); tagIndex++) {
				if (tagIndex == 0) {
					bf.append(" (");
				}
				bf.append(tags.get(tagIndex).getName());
				if (tagIndex < tags.size() - 1) {
					bf.append(", ");
				} else if (tagIndex == (tags.size() - 1)) {
					bf.append(")\n");
				}
			}
		}
		String warningString = String
				.format(BelbezoLibMessages
						.getString("DatabaseInstancePanel.ConfirmDeleteMessage"),
						bf.toString());
		// Permission is checked on the first selected instance before asking the user. On
		// confirmation, the loop removes each of the selected instances.
		if (canDelete()
				&& Dialogs
						.confirm(BelbezoLibMessages
								.getString("DatabaseInstancePanel.DeleteInstanceTitle"),
								warningString)) {
			for (DatabaseInstance instance : instances) {
				((DefaultDatabaseModel) getDatabaseModel())
						.removeInstance(instance);
			}
		}
	}

	protected void editInstance() {
		if (canEdit()) {
			DatabaseInstance instance = (DatabaseInstance) instancesL
					.getSelectedValue();
			Workbench.getEditorManager().editValue(databaseModel, instance);
		}
	}

	public IDatabaseModel getDatabaseModel() {
		return databaseModel;
	}

	public void setDatabaseModel(IDatabaseModel databaseModel) {
		if (this.databaseModel != null) {
			// The handler is detached from the previous model first, so an old model no longer
			// triggers refreshes here.
			this.databaseModel.removeDatabaseListener(databaseHandler);
		}
		this.databaseModel = databaseModel;
		searchP.setDatabaseModel(databaseModel);
		renderer.setDatabaseModel(databaseModel);
		// With a null model, the list keeps showing the previous results model and no handler is
		// registered.
		if (this.databaseModel != null) {
			this.databaseModel.addDatabaseListener(databaseHandler);
			InstanceSearchListModel old = instancesListModel;
			instancesListModel = databaseModel.getInstanceSearchResults();
			instancesL.setModel(instancesListModel);
			// The hit-count listener is attached only when the results model is a different
			// object, so resetting the same model does not add a second one.
			if (instancesListModel != old)
				searchP.setInstanceSearchListModel(instancesListModel);
		}
		validateActions();
	}

	public void setSelectionModel(MatchSelectionModel<?, DatabaseInstance> selectionModel) {
		this.selectionModel = selectionModel;
	}

	/**
	 * Runs a new search whenever the search criteria change and auto search
	 * is enabled
	 */
	private class AutoSearchHandler implements ChangeHandler {
		/**
		 * Registered both as a document listener on the name field and as a selection listener on
		 * each filter list. Either kind of change reruns the search only while auto search is on.
		 */
		public void changeOccured() {
			if (isAutoSearch()) {
				searchInstances();
			}
		}
	}

	public class DatabaseHandler implements DatabaseListener {
		public void databaseChanged(DatabaseEvent event) {
			// The effect depends on the event type and on whether the view is on screen. When
			// showing, type 100 refreshes tags and type 0 re-validates actions. When hidden, only
			// type 12 acts, refreshing tags and index lists and re-validating actions.
			if (getView().isShowing()) {
				if (event.getType() == 100) {
					searchP.refreshTags();
				} else if (event.getType() == 0) {
					validateActions();
				}
			} else if (event.getType() == 12) {
				searchP.refreshTags();
				searchP.refreshIndexLists();
				validateActions();
			}
		}
	}

	public class CreateInstanceAction extends AbstractAction {

		public CreateInstanceAction() {
			super();
			ActionRepository.decorate(this, "CreateAction");
			putValue(
					Action.NAME,
					BelbezoLibMessages
							.getString("DatabaseInstancePanel.NewParameterButton"));
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			createInstance();
		}
	}

	public class DeleteInstanceAction extends AbstractAction {
		public DeleteInstanceAction() {
			ActionRepository.decorate(this, "DeleteAction");
			putValue(Action.NAME, "Delete instance");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			deleteInstance();
		}
	}

	public class EditInstanceAction extends AbstractAction {

		public EditInstanceAction() {
			ActionRepository.decorate(this, "EditAction");
			putValue(Action.NAME, Labels.dottify(Labels.EDIT));
			// Stays disabled until validateActions finds an editable selection.
			this.setEnabled(false);
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			editInstance();
		}
	}

	public class SearchAction extends AbstractAction {

		public SearchAction() {
			ActionRepository.decorate(this, "SearchAction");
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			searchInstances();
		}
	}

	public class StopSearchAction extends AbstractAction {

		public StopSearchAction() {
			ActionRepository.decorate(this, "StopSearchAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
		}
	}

	public class AutoSearchAction extends AbstractStateAction {

		public AutoSearchAction() {
			super("AutoSearchAction");
			setSelected(true);
		}

		@Override
		public void setSelected(boolean selected) {
			// Writes straight into the panel's autoSearch field, so toggling the action switches
			// auto search on or off.
			autoSearch = selected;
		}
	}

	public class KeepResultsAction extends AbstractStateAction {

		public KeepResultsAction() {
			super("KeepResultsAction");
		}
	}

	/**
	 * Holds the search criteria. createLessPanel creates the shared AutoSearchHandler, and
	 * createMorePanel registers that handler on the filter panels, so the less panel must be built
	 * first or those listeners are null.
	 */
	protected class SearchPanel extends MoreOptionPanel {

		protected SearchPanel() {
		}

		protected SearchPanel(DatabaseInstancePanel panel) {
		}

		SearchTextField searchTF;
		JLabel noHitsL;

		DependenciesPanel dependenciesP;
		DatabaseTagPanel tagP;
		UsabilityPanel usabilityP;
		DatabaseUserPanel userP;
		DatabaseReviewerPanel reviewerP;
		BoundedIntegerTextField tfMaxHits;

		AutoSearchHandler handler;

		@Override
		protected JComponent createView() {
			JComponent c = super.createView();
			// The empty border leaves a small margin around the form.
			c.setBorder(BorderFactory.createEmptyBorder(2, 4, 4, 4));
			return c;
		}

		public void setMaxHits(int maxSearchHits) {
			// Integer.MAX_VALUE is shown as an empty field. For example, setMaxHits(250) shows
			// 250, while setMaxHits(Integer.MAX_VALUE) clears the field.
			tfMaxHits
					.setValue(maxSearchHits < Integer.MAX_VALUE ? maxSearchHits
							: null);
		}

		/**
		 * @see se.belbezo.facilialib.gui.component.MoreOptionPanel#createLessPanel()
		 */
		public JPanel createLessPanel() {
			searchTF = ComponentFactory.createSearchTextField();
			searchTF.setColumns(20);
			searchTF.setMaximumSize(searchTF.getPreferredSize());
			handler = new AutoSearchHandler();
			// Pressing Enter in the name field always searches, even when auto search is off.
			searchTF.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					searchInstances();
				}
			});
			// Each edit of the name text searches only while auto search is on.
			searchTF.getDocument().addDocumentListener(handler);

			noHitsL = ComponentFactory.createLabel();

			PanelBuilder builder = new PanelBuilder(new FormLayout(
					"pref,3dlu,0dlu:grow,3dlu,max(30dlu;pref)", "pref,pref"));
			CellConstraints cc = new CellConstraints();
			builder.addSeparator(Labels.SEARCH, cc.xyw(1, 1, 5));
			builder.addLabel(Labels.NAME, cc.xy(1, 2, "f,c"));
			builder.add(searchTF, cc.xy(3, 2, "f,c"));
			builder.add(noHitsL, cc.xy(5, 2, "l,c"));
			return builder.getPanel();
		}

		@Override
		public JPanel createMorePanel() {
			tagP = new DatabaseTagPanel(null);
			tagP.addListSelectionListener(handler);
			dependenciesP = new DependenciesPanel(null);
			dependenciesP.addListSelectionListener(handler);
			usabilityP = new UsabilityPanel(null);
			usabilityP.addListSelectionListener(handler);
			userP = new DatabaseUserPanel(null);
			userP.addListSelectionListener(handler);
			reviewerP = new DatabaseReviewerPanel(null);
			reviewerP.addListSelectionListener(handler);

			// The field accepts values from 0 to 5000.
			tfMaxHits = ComponentFactory.createBoundedIntegerTextField(0, 5000);
			tfMaxHits.getDocument().addDocumentListener(new ChangeHandler() {
				public void changeOccured() {
					Integer val = tfMaxHits.getValue();
					// An empty field or 0 stores 1, and any value from 1 up is kept, so the limit
					// is never below 1.
					if (val != null && val >= 1) {
						maxSearchHits = val;
					} else {
						maxSearchHits = 1;
					}
					// A change of the limit triggers a search regardless of the auto search
					// setting.
					searchInstances();
				}
			});

			PanelBuilder builder = new PanelBuilder(
					new FormLayout("pref,3dlu,30dlu,3dlu,0dlu:grow",
							"pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref"));
			CellConstraints cc = new CellConstraints();
			builder.add(
					new JLabel(BelbezoLibMessages
							.getString("DatabaseInstancePanel.MaxNumberOfHitsLabel")),
					cc.xy(1, 1));
			builder.add(tfMaxHits, cc.xy(3, 1, "f,c"));
			builder.add(tagP.getView(), cc.xyw(1, 3, 5, "f,c"));
			builder.add(dependenciesP.getView(), cc.xyw(1, 5, 5, "f,c"));
			builder.add(usabilityP.getView(), cc.xyw(1, 7, 5, "f,c"));
			builder.add(userP.getView(), cc.xyw(1, 9, 5, "f,c"));
			builder.add(reviewerP.getView(), cc.xyw(1, 11, 5, "f,c"));
			return builder.getPanel();
		}

		/**
		 * Every filter panel gets the new model, including null. Filter visibility is left as it
		 * was when the model is null.
		 */
		public void setDatabaseModel(IDatabaseModel model) {
			tagP.setDatabaseModel(model);
			dependenciesP.setDatabaseModel(model);
			usabilityP.setDatabaseModel(model);
			userP.setDatabaseModel(model);
			reviewerP.setDatabaseModel(model);
			if (model != null) {
				DatabaseUser currentUser = model.getCurrentUser();
				// The user, reviewer and usability filters appear only when the model has more
				// than one user and a current user. Otherwise they are hidden.
				if (model.getUsers().size() > 1 && currentUser != null) {
					// Auto search is switched off while default filter values are added, so
					// selection events raised by addItem start no search. The previous setting is
					// restored in the finally block even if a lookup throws.
					boolean wasAutoSearch = isAutoSearch();
					try {
						DatabaseInstancePanel.this.setAutoSearch(false);
						DatabaseUser reviewer = DatabaseGUIUtil
								.getSearchReviewer(model);
						DatabaseUser user = DatabaseGUIUtil
								.getSearchUser(model);
						DatabaseUsabilityType usabilityType = DatabaseGUIUtil
								.getSearchUsabilityType(model);

						if (reviewer != null) {
							reviewerP.addItem(reviewer);
						}
						if (user != null) {
							userP.addItem(user);
						}
						if (usabilityType != null) {
							usabilityP.addItem(usabilityType);
						}
						reviewerP.getView().setVisible(true);
						userP.getView().setVisible(true);
						usabilityP.getView().setVisible(true);
					} finally {
						DatabaseInstancePanel.this.setAutoSearch(wasAutoSearch);
					}
				} else {
					reviewerP.getView().setVisible(false);
					userP.getView().setVisible(false);
					usabilityP.getView().setVisible(false);
				}
			}
		}

		public void setInstanceSearchListModel(
				final InstanceSearchListModel listModel) {
			// Every change to the results model refreshes the hit label against the limit that is
			// current at that moment.
			listModel.addListDataListener(new ChangeHandler() {
				FlashingAnimator animator;

				/**
				 * @see se.belbezo.facilialib.gui.util.ChangeHandler#changeOccured()
				 */
				public void changeOccured() {
					int maxHits = getMaxSearchHits();
					int hitCount = listModel.getSize();
					// The animator is created lazily on the first change and then reused for this
					// listener.
					if (animator == null) {
						animator = new FlashingAnimator(noHitsL);
					}
					// With a limit of 100, 37 results show the hit-count message and stop any
					// flashing. Exactly 100 results show the limit message and start the flashing.
					if (hitCount < maxHits) {
						noHitsL.setText(String
								.format(BelbezoLibMessages
										.getString("DatabaseInstancePanel.NoHitsLabel"),
										hitCount));
						animator.stop();
					} else {
						noHitsL.setText(String
								.format(BelbezoLibMessages
										.getString("DatabaseInstancePanel.MaxHitsLabel"),
										maxHits));
						animator.start();
					}
				}
			});
		}

		public void setIndexLists(List<DatabaseIndexList> indexLists) {
			// The current choice is cleared and each given item is added; a null list throws when
			// the loop starts.
			dependenciesP.clearSelection();
			for (DatabaseIndexList list : indexLists) {
				dependenciesP.addItem(list);
			}
		}

		public void setTags(List<DatabaseTag> tags) {
			// Same pattern as setIndexLists, applied to the tag filter.
			tagP.clearSelection();
			for (DatabaseTag tag : tags) {
				tagP.addItem(tag);
			}
		}

		public void setText(String text) {
			searchTF.setText(text);
		}

		public void setIndexListsEditable(boolean editable) {
			dependenciesP.setEnabled(editable);
		}

		public void refreshIndexLists() {
			dependenciesP.refreshModel();
		}

		public void refreshTags() {
			tagP.refreshModel();
		}

		public Set<DatabaseIndexList> getSelectedIndexLists() {
			return dependenciesP.getSelectedItems();
		}

		public Set<DatabaseUsabilityType> getSelectedUsabilityTypes() {
			return usabilityP.getSelectedItems();
		}

		public Set<DatabaseUser> getSelectedUsers() {
			return userP.getSelectedItems();
		}

		public Set<DatabaseUser> getSelectedReviewers() {
			return reviewerP.getSelectedItems();
		}

		public Set<DatabaseTag> getSelectedTags() {
			return tagP.getSelectedItems();
		}

		public String getText() {
			return searchTF.getText();
		}
	}

	private class InstanceList extends JXList {
		public InstanceList(ListModel<DatabaseInstance> model) {
			super(model);
			// Registered with the shared ToolTipManager so the list's tooltip text is shown on
			// hover.
			ToolTipManager.sharedInstance().registerComponent(this);
		}
	}

	/**
	 * Blinks a label between light gray and black on a Swing timer, then leaves it black.
	 */
	private class FlashingAnimator implements ActionListener {
		JLabel label;
		private Timer timer;
		private int counter;

		public FlashingAnimator(JLabel label) {
			super();
			this.label = label;
		}

		public void start() {

			if (timer == null) {
				// One repeating 500 ms timer is created on first start and reused on every later
				// start.
				timer = new Timer(500, this);
				timer.setRepeats(true);
			}
			// Resetting the counter lets each start give a full run of blinks.
			counter = 0;
			timer.start();

		}

		public void stop() {
			// Stopping always restores black, whether or not a timer exists.
			label.setForeground(Color.black);
			if (timer != null) {
				timer.stop();
			}
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// Even ticks set light gray and odd ticks set black.
			if ((counter % 2) == 0) {
				label.setForeground(Color.lightGray);
			} else {
				label.setForeground(Color.black);
			}
			counter++;
			// The tenth tick, about five seconds after start, calls stop, which sets black and
			// halts the timer.
			if (counter == 10) {
				stop();
			}
		}

	}
}
