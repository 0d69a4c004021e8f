/*
 * Shows the comments of the open project in a sortable, filterable table and keeps the table in
 * step through property change events. A project change swaps the listeners and reloads the rows.
 * "comment-changed" events add, replace or drop single rows, and "elements" events bring in or
 * take out the comments of whole elements. The workbench selection of data objects is mirrored as
 * row selection, guarded by the selectionChanging flag. Four actions in the action map (edit, edit
 * target, resolve, delete) are enabled only while a row is selected.
 */
package se.belbezo.ecolego.ui.workbench.views.comments;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.IFilterView;
import se.belbezo.facilialib.domain.common.DefaultComment;
import se.belbezo.facilialib.domain.common.IComment;
import se.belbezo.facilialib.domain.common.ICommentable;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.UserFactory;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.comments.EditSingleCommentDialog;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.EventUtil;

public class CommentTablePanel extends AbstractPanel {

	private static final Object ACTION_EDIT_TARGET = "edit-target";
	public static String ACTION_EDIT = "edit";
	public static String ACTION_DELETE = "delete";
	public static String ACTION_RESOLVE = "resolve";

	public static String TITLE = EcolegoLabels.COMMENTS;
	public static String ID = "Comments";

	private CommentBeanModel beanModel;
	private BeanTableModelAdapter<IComment> tableModel;
	private JXTable table;
	private final CommentChangedHandler commentChangedHandler = new CommentChangedHandler();
	private final AddReplaceRemoveHandler addReplaceRemoveHandler = new AddReplaceRemoveHandler();
	/**
	 * True while setSelectedObjects is pushing the workbench selection into the table, so a nested
	 * call returns without touching the selection.
	 */
	private boolean selectionChanging;
	private IFilterView filterView;

	/**
	 * The identity check skips the work when the same project is passed again, so listeners are
	 * not registered twice on one project. Listeners come off the old project before going on the
	 * new one, and a null new project empties the table. tableModel must already exist, so
	 * createComponents has to have run.
	 */
	public void notifyProjectChanged(EcolegoProject oldProject, EcolegoProject newProject) {
		if (oldProject != newProject) {
			if (oldProject != null) {
				oldProject.removePropertyChangeListener("comment-changed", commentChangedHandler);
				oldProject.removePropertyChangeListener("elements", addReplaceRemoveHandler);
			}
			if (newProject != null) {
				newProject.addPropertyChangeListener("comment-changed", commentChangedHandler);
				newProject.addPropertyChangeListener("elements", addReplaceRemoveHandler);
				tableModel.setBeans(getComments(newProject));
			} else {
				tableModel.setBeans(null);
			}
			validateActions();
		}
	}

	/**
	 * Flattens the comments of every object found by the data model's finder into one list, in
	 * finder order; an object without comments adds nothing.
	 */
	private List<IComment> getComments(EcolegoProject newProject) {
		List<IComment> comments = new ArrayList<IComment>();
		for (IDataObject d : newProject.getDataModel().getFinder().getAllObjects()) {
			comments.addAll(d.getComments());
		}
		return comments;
	}

	@Override
	public void createComponents() {
		beanModel = new CommentBeanModel();
		tableModel = new BeanTableModelAdapter<IComment>(beanModel);
		table = ComponentFactory.createTable(tableModel);
		// Rows start sorted by column 0, the parent object.
		table.setSortOrder(0, SortOrder.ASCENDING);
		JPopupMenu menu = ComponentFactory.createPopupMenu();
		// The popup reads its actions from the action map, so createActions must have filled it
		// before this runs.
		menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_EDIT)));
		menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_EDIT_TARGET)));
		menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_RESOLVE)));
		menu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_DELETE)));
		table.setComponentPopupMenu(menu);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Pressing on a row that is not already selected makes it the only selection, so
				// the popup and the actions work on the row under the pointer. Pressing inside an
				// existing multi-row selection keeps that selection. rowAtPoint gives -1 below the
				// last row.
				int row = table.rowAtPoint(e.getPoint());
				if (row != -1) {
					if (row != -1 && row < table.getRowCount()) {
						ListSelectionModel model = table.getSelectionModel();
						if (model.isSelectedIndex(row)) {
							// ignore
						} else {
							table.setRowSelectionInterval(row, row);
						}
					}
					if (SwingUtilities.isLeftMouseButton(e)) {
						if (e.getClickCount() == 2) {
							// The row is a view index and has to be mapped to the model, since
							// sorting and filtering reorder the view rows.
							IComment c = tableModel.getBeanAt(table.convertRowIndexToModel(row));
							edit(c);
						}
					}
				}
			}
		});

		SelectedObjectsHandler selectedObjectsHandler = new SelectedObjectsHandler();
		EcolegoWorkbench.getSelectionManager().addPropertyChangeListener(selectedObjectsHandler);
		table.getSelectionModel().addListSelectionListener(selectedObjectsHandler);
		// Keeps the enabled state of the four actions in step with every table selection change.
		table.getSelectionModel().addListSelectionListener(v -> validateActions());
	}

	protected IFilterView<?, ?, ?> createFilterView() {
		return new CommentViewFilterPanel();
	}

	/**
	 * Only a confirmed dialog changes anything: the old comment and the one built from the dialog
	 * are handed to the parent's updateComment, so the parent must be an ICommentable.
	 */
	public void edit(IComment c) {
		EditSingleCommentDialog dialog = new EditSingleCommentDialog();
		dialog.readValues(c);
		dialog.showDialog();
		if (dialog.isConfirmed()) {
			IComment newComment = dialog.storeValues();
			ICommentable parent = (ICommentable) c.getParent();
			parent.updateComment(c, newComment);
		}
	}

	@Override
	protected JComponent createView() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(ComponentFactory.createScrollPane(table));
		// The filter view sits above the table and is given the table to filter.
		filterView = createFilterView();
		filterView.setFilteredComponent(table);
		panel.add(filterView.getView(), BorderLayout.NORTH);
		return panel;
	}

	public void validateActions() {
		// All four actions share one rule: each is enabled exactly when at least one row is
		// selected.
		boolean selected = !table.getSelectionModel().isSelectionEmpty();
		getActionMap().get(ACTION_EDIT).setEnabled(selected);
		getActionMap().get(ACTION_EDIT_TARGET).setEnabled(selected);
		getActionMap().get(ACTION_RESOLVE).setEnabled(selected);
		getActionMap().get(ACTION_DELETE).setEnabled(selected);
	}

	@Override
	public void createActions() {
		getActionMap().put(ACTION_EDIT_TARGET, new EditTargetAction());
		getActionMap().put(ACTION_EDIT, new EditAction());
		getActionMap().put(ACTION_DELETE, new DeleteAction());
		getActionMap().put(ACTION_RESOLVE, new ResolveAction());
	}

	public boolean isSelectionChanging() {
		return selectionChanging;
	}

	public void setSelectionChanging(boolean selectionChanging) {
		this.selectionChanging = selectionChanging;
	}

	public class CommentChangedHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// A null old value means a new comment, which is appended. Otherwise the old comment's
			// row is found by indexOf and is then removed if the new value is null or replaced in
			// place if it is not.
			if (evt.getOldValue() == null) {
				tableModel.add((IComment) evt.getNewValue());
			} else {
				int i = tableModel.indexOf(evt.getOldValue());
				if (evt.getNewValue() == null) {
					tableModel.remove(i);
				} else {
					tableModel.set(i, (IComment) evt.getNewValue());
				}
			}
		}

	}

	public class AddReplaceRemoveHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			List<IComment> toRemove = null;
			List<IComment> toAdd = null;
			// A replace event counts as both the removal of the old element and the addition of
			// the new one. Comments are collected first, and then all removals run before any
			// addition, so a comment shared by the old and new element ends up in the table.
			if (EventUtil.isRemoved(evt) || EventUtil.isReplace(evt)) {
				if (evt.getOldValue() instanceof ICommentable) {
					for (IComment c : ((ICommentable) evt.getOldValue()).getComments()) {
						toRemove = CollectionUtil.lazyAdd(toRemove, c);
					}
				}
			}
			if (EventUtil.isAdded(evt) || EventUtil.isReplace(evt)) {
				if (evt.getNewValue() instanceof ICommentable) {
					for (IComment c : ((ICommentable) evt.getNewValue()).getComments()) {
						toAdd = CollectionUtil.lazyAdd(toAdd, c);
					}
				}
			}
			if (toRemove != null) {
				for (IComment c : toRemove) {
					tableModel.remove(c);
				}
			}
			if (toAdd != null) {
				for (IComment c : toAdd) {
					tableModel.add(c);
				}
			}
		}
	}

	protected class SelectedObjectsHandler implements PropertyChangeListener, ListSelectionListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Other properties of the selection manager are ignored, and the new value is taken as
			// the list of selected data objects.
			if ("selected-data-objects".equals(evt.getPropertyName())) {
				@SuppressWarnings("unchecked")
				List<IDataObject> dataObjects = (List<IDataObject>) evt.getNewValue();
				setSelectedObjects(dataObjects);
			}

		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
		}
	}

	public void setSelectedObjects(List<IDataObject> dataObjects) {
		// The finally block resets the flag even when the update throws, so later calls are not
		// blocked.
		if (!isSelectionChanging()) {
			try {
				setSelectionChanging(true);
				ListSelectionModel selectionModel = table.getSelectionModel();
				selectionModel.clearSelection();
				// A null or empty list leaves the selection cleared. For example, if an object's
				// comments sit at model rows 3 and 5 and are shown sorted at view rows 0 and 2,
				// view rows 0 and 2 get selected. Comments missing from the model or filtered out
				// of view (index -1) are skipped, and setValueIsAdjusting marks the additions as
				// one batch.
				if (!CollectionUtil.isEmpty(dataObjects)) {
					selectionModel.setValueIsAdjusting(true);
					for (IDataObject o : dataObjects) {
						if (o instanceof ICommentable) {
							for (IComment c : ((ICommentable) o).getComments()) {
								int modelIndex = tableModel.indexOf(c);
								if (modelIndex != -1) {
									int viewIndex = table.convertRowIndexToView(modelIndex);
									if (viewIndex != -1) {
										selectionModel.addSelectionInterval(viewIndex, viewIndex);
									}
								}
							}
						}
					}
					selectionModel.setValueIsAdjusting(false);
				}
			} finally {
				setSelectionChanging(false);
			}
		}
	}

	public class DeleteAction extends AbstractAction {

		public DeleteAction() {
			ActionRepository.decorate(this, "DeleteAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Removes every selected comment through its parent after a single confirmation.
			// Nothing happens when no row is selected or the user declines.
			List<IComment> comments = GUIUtil.getSelectedBeans(table, tableModel);
			if (!CollectionUtil.isEmpty(comments)
					&& Dialogs.confirm("Are you sure you want to delete these comments?")) {
				for (IComment c : comments) {
					ICommentable d = (ICommentable) c.getParent();
					d.removeComment(c);
				}
			}
		}

	}

	public class ResolveAction extends AbstractAction {

		public ResolveAction() {
			ActionRepository.decorate(this, "ResolveCommentAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			List<IComment> comments = GUIUtil.getSelectedBeans(table, tableModel);
			if (!CollectionUtil.isEmpty(comments)) {
				for (IComment c : comments) {
					// Comments that are already resolved are left alone. Each of the others is
					// replaced through its parent by a new DefaultComment built from it and marked
					// resolved by the default user.
					if (!c.isResolved()) {
						DefaultComment resolved = new DefaultComment(c);
						resolved.setResolved(UserFactory.getInstance().getDefaultUser());
						ICommentable d = (ICommentable) c.getParent();
						d.updateComment(c, resolved);
					}
				}
			}
		}

	}

	public class EditAction extends AbstractAction {

		public EditAction() {
			ActionRepository.decorate(this, "EditAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// GUIUtil.getSelectedRow returns -1 when there is no row to act on.
			int row = GUIUtil.getSelectedRow(table);
			if (row != -1) {
				IComment bean = tableModel.getBeanAt(row);
				edit(bean);
			}
		}

	}

	public class EditTargetAction extends AbstractAction {

		public EditTargetAction() {
			super("Edit target");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int row = GUIUtil.getSelectedRow(table);
			if (row != -1) {
				IComment bean = tableModel.getBeanAt(row);
				// The comment's parent object is opened in the editor together with its data model
				// when it is editable; otherwise a message names it.
				IDataObject target = (IDataObject) bean.getParent();
				if (target.isEditable()) {
					Workbench.getEditorManager().editValue(DataModel.getDataModel(target), target);
				} else {
					Dialogs.message(String.format("%s is not editable", target));
				}
			}

		}

	}

}
