/*
 * Shows the index lists of the currently selected project in a tree table, with each list's
 * indices beneath it, and offers actions to create, edit and delete lists, subsets and indices.
 * The constructor loads the selected project's data model into the tree model and then wires the
 * listeners. Selection is kept in step both ways: tree selection changes are pushed to the
 * workbench selection manager, and its "selected-data-objects" changes are pulled back into the
 * tree. A shared selection-changing flag stops each direction from echoing into the other. Every
 * tree selection change also re-runs validateActions, which enables or disables the actions used
 * by the popup menu.
 */
package se.belbezo.ecolego.ui.workbench.views.indexlists;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableCellEditor;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.tree.IndexListTreeNode;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.actions.DecoratedAction;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.AbstractPopupMenuFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;

/**
 * View showing the index lists of the selected project and their indices.
 */
public class IndexListView extends AbstractView {
    public static final String ACTION_CREATE_SUB_SET = "create-sub-set";
    public static final String ACTION_CREATE_INDEX = "create-index";
    
    public static String ID = "Index lists";
    public static String TITLE = Labels.INDEX_LISTS;

    JXTreeTable treeTable;
    IndexListTreeTableModel treeModel;

    public IndexListView() {
        super(ID, TITLE, Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/IndexListView16.png"));
        ActionMap actionMap = getActionMap();
        // The "create", "edit" and "delete" keys are read from the action map here, so
        // createActions must already have filled it.
        addAction(actionMap.get("create"));
        addAction(actionMap.get("edit"));
        addAction(actionMap.get("delete"));
        
        // With null as the old project, this fills the tree from whatever project is selected when
        // the view is built; treeModel must already exist, so createContent has to have run before
        // this line.
        notifyProjectChanged(null,
                EcolegoWorkbench.getSelectionManager().getSelectedProject());
        installListeners();
    }
	
    /**
     * A null project clears the tree; validateActions then runs so the actions match the new,
     * possibly empty, contents.
     */
    public void notifyProjectChanged(EcolegoProject old, EcolegoProject project) {
    	if(project != null) {
    		treeModel.setModel(project.getDataModel());
    	} else {
    		treeModel.setModel(null);
    	}
        validateActions();
    }
    
    public int getInitSide() {
        return 8;
    }

    private void installListeners() {   
    	          	
    	// One handler object serves both the selection manager and the tree, so both directions
    	// share the view's selection-changing flag.
    	SelectedObjectsHandler selectedObjectsHandler = new SelectedObjectsHandler();
    	EcolegoWorkbench.getSelectionManager().addPropertyChangeListener(selectedObjectsHandler);
    	// This is the second tree selection listener; the TreeSelectionHandler added in
    	// createContent only refreshes action states.
    	treeTable.getTreeSelectionModel().addTreeSelectionListener(selectedObjectsHandler);
    }

    public JComponent createContent() {
        JPanel panel = ComponentFactory.createPanel(new BorderLayout());

        treeModel = new IndexListTreeTableModel();
        treeTable = ComponentFactory.createTreeTable(treeModel);

        // With the root hidden, top-level rows are index lists; the path-count checks elsewhere
        // skip the root.
        treeTable.setRootVisible(false);
        treeTable.setShowsRootHandles(true);
        treeTable.setRowSelectionAllowed(true);
        treeTable.setColumnSelectionAllowed(false);
                
        // The view allows one selected row, even though getSelectedObjects and setSelectedObjects
        // are written for several.
        treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        treeTable.getTreeSelectionModel().addTreeSelectionListener(
                new TreeSelectionHandler());
        treeTable.setColumnControlVisible(true);
        // The table keeps its current columns when the model changes, which leaves intact the
        // column state restored in initState.
        treeTable.setAutoCreateColumnsFromModel(false);
        
        // The cast assumes column 0 is the hierarchical column with a TreeTableCellEditor; a
        // single click then starts editing there.
        TreeTableCellEditor hierEditor = (TreeTableCellEditor) treeTable.getCellEditor(0, 0);
        hierEditor.setClickCountToStart(1);

        MouseHandler handler = new MouseHandler();
        treeTable.addMouseListener(handler);

        JScrollPane pane = ComponentFactory.createScrollPane(treeTable);
        // The same handler is also attached to the scroll pane, so presses on the empty area below
        // the rows are handled too; mousePressed checks the event source to tell the two apart.
        pane.addMouseListener(handler);
        panel.add(pane, BorderLayout.CENTER);
        return panel;
    }
    
    protected IPopupMenuFactory createPopupMenuFactory() {
        return new IndexListPopupMenuFactory();
    }

    public void createActions() {
        super.createActions();
        ActionMap map = getActionMap();
        // "create" is the shared create-index-list action from the repository, which
        // getTargetCreateAction also returns.
        map.put("create", ActionRepository.get("create-index-list"));
        map.put("create-sub-set", new CreateSubSetAction());
        map.put("create-index", new CreateIndexAction());
        map.put("edit", new AbstractView.EditAction());
        map.put("delete", new AbstractView.DeleteAction());
    }

    public Action getTargetCreateAction() {
        return ActionRepository.get("create-index-list");
    }

    protected class SelectedObjectsHandler implements PropertyChangeListener, TreeSelectionListener {		
  		public void propertyChange(PropertyChangeEvent evt) {
  					
  			if ("selected-data-objects".equals(evt.getPropertyName()))
  			{
  				// Unchecked cast: the new value of this property is taken to be a list of data
  				// objects.
  				List<IDataObject> dataObjects = (List<IDataObject>) evt.getNewValue();				
  				setSelectedObjects(dataObjects);				
  			}
  		}


  		public void valueChanged(TreeSelectionEvent te) {
  			// Not from this setSelectedObject?
  			if (!isSelectionChanging()) {
  				try {
  					setSelectionChanging(true);
  					// Send selected objects to the selection manager.
  					List<IDataObject> selectedObject = getSelectedObjects();
  					EcolegoWorkbench.getSelectionManager().setSelectedDataObjects(selectedObject);
  				}
  				catch (Exception any) {
  					// Any failure while publishing the selection is dropped; the finally block
  					// still clears the flag.
  					return;
  				} finally {
  					setSelectionChanging(false);            
  				}
  			}
  		}
  	}


     public List<IDataObject> getSelectedObjects() {
         List<IDataObject> objects = new ArrayList<IDataObject>();
         int rows[] = treeTable.getSelectedRows();
         if (rows != null) {
             for (int row : rows) {
                 TreePath path = treeTable.getPathForRow(row);
                 // A path count of 1 would be the hidden root, so only list and index rows are
                 // collected, both cast to IDataObject.
                 if (path.getPathCount() > 1) {
                     Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                     objects.add((IDataObject) o);                          
                 }
             }
         }
         
         return objects;
     }     

     @Override
     public boolean canExport() {
         return false;
     }

     @Override
     public boolean canImport() {
         return false;
     }
     
	public void exportToClipboard(boolean move) {
	}
	
	public void importFromClipboard() {
	}

    @Override
	public void selectAll() {
	}

	public void delete() {
        // Any cell edit in progress is ended before the row's object is removed.
        GUIUtil.stopEditing(treeTable);
        IDataObject selected = (IDataObject) getSelectedObject();
        boolean ok = EcolegoDialogs.showConfirmRemove(this, Arrays.asList(new IDataObject[] { selected }));
        if (!ok) {
        	return;
        }
        DataModel dataModel = DataModel.getDataModel(selected);
        // The current validation setting is saved so the finally block can restore it exactly,
        // even if removal throws.
        boolean wasChanging = dataModel.isValidationEnabled();
        try {
            dataModel.setValidationEnabled(false);
            if (selected instanceof EcolegoIndexList) {
                EcolegoIndexList list = (EcolegoIndexList) selected;
                // Built-in lists are never removed; the confirmation dialog has still been shown
                // by this point.
                if (list != null && !DomainUtil.isBuiltIn(list)) {
                    list.getParent().remove(list);
                }
            }
            else {
                // Any selection that is not an index list is treated as an index, and it is
                // removed from its parent list unless that list is built in. For example, an index
                // under a built-in list stays in place.
                IIndex index = (IIndex) selected;
                EcolegoIndexList list = (EcolegoIndexList) index.getParent();
                if (list != null && !DomainUtil.isBuiltIn(list)) {
                    list.remove(index);
                }
            }
        }
        finally {
        	dataModel.setValidationEnabled(wasChanging);
        }
    }

    public void edit() {
        GUIUtil.stopEditing(treeTable);
        // getSelectedIndexList resolves an index row to its owning list, so editing an index row
        // opens the editor for its list.
        EcolegoIndexList list = getSelectedIndexList();
        if (list != null) {
            // The list's grandparent is given to the editor manager as the owner of the edited
            // value.
            Workbench.getEditorManager().editValue(
                    list.getParent().getParent(), list);
            // Notify others about this selection.
            EcolegoSelectionManager m = (EcolegoSelectionManager) Workbench.getSelectionManager();
            // The edited list then becomes the workbench selection, which also reaches this view
            // through SelectedObjectsHandler.
            m.setSelectedDataObjects(Arrays.asList(new IDataObject[] { list }));
        }
    }

    private EcolegoIndexList getSelectedIndexList() {
        int row = GUIUtil.getSelectedRow(treeTable);
        if (row != -1) {
            TreePath path = treeTable.getPathForRow(row);
            if (path != null && path.getPathCount() > 1) {
                // Component 1 is the top-level list node whatever the depth of the selected row.
                // For a path [root, list, index], the count is 3 and the list node is returned.
                IndexListTreeNode node = (IndexListTreeNode) path.getPathComponent(1);
                return (EcolegoIndexList) node.getUserObject();
            }
        }
        return null;
    }

    public Object getSelectedObject() {
        int row = treeTable.getSelectedRow();
        if (row != -1) {
            TreePath path = treeTable.getPathForRow(row);
            if (path != null && path.getPathCount() > 1) {
                // Unlike getSelectedIndexList, this returns the object of the deepest node, so an
                // index row yields the index itself.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                return node.getUserObject();
            }
        }
        return null;
    }

    public boolean canSelectAll() {
        return false;
    }

    public boolean canEdit() {
        return true;
    }
    
    public void validateActions() {
    	IDataObject o = (IDataObject) getSelectedObject();
    	EcolegoIndexList list = getSelectedIndexList();
    	EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
    	
    	boolean projectSelected = project != null;
    	boolean listSelected = list != null;
    	boolean listNotSubset = listSelected && !list.isSubSet();
    	// Built-in is checked even when no list is selected, in which case list is null.
    	boolean listAutoManaged = DomainUtil.isBuiltIn(list);
    	boolean listEditable = listSelected && list.isEditable();
    	ActionMap actionMap = getActionMap();
    	// Creating a new index list needs only a selected project, not a selected row.
    	actionMap.get("create").setEnabled(projectSelected);
    	// Trace for a built-in list: listAutoManaged is true, so create-index and delete are
    	// disabled while edit stays enabled. For a subset, listNotSubset is false, so create-index
    	// and create-sub-set are disabled.
    	actionMap.get("create-index").setEnabled(listEditable && listNotSubset && !listAutoManaged);
    	actionMap.get("create-sub-set").setEnabled(listNotSubset);
    	actionMap.get("edit").setEnabled(listEditable || listAutoManaged);
    	actionMap.get("delete").setEnabled(listEditable && !listAutoManaged);
    }

    private class IndexListPopupMenuFactory extends
    AbstractPopupMenuFactory {
        /**
         * The clicked object is not used; the menu is rebuilt on each call from the shared
         * actions, so item states follow the last validateActions.
         */
        public JPopupMenu createMenuImpl(Object object) {
            JPopupMenu menu = ComponentFactory.createPopupMenu("");
           JMenu newMenu = ComponentFactory.createMenu(new DecoratedAction("NewIndexAction"));
            newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-index")));
            newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create")));
            newMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-sub-set")));
            menu.add(newMenu);
            menu.add(ComponentFactory.createMenuItem(getActionMap().get("edit")));
            menu.add(ComponentFactory.createMenuItem(getActionMap().get("delete")));
          
            return menu;
        }
    }

    // Handles selection of rows
    private class TreeSelectionHandler implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent ev) {
            validateActions();
        }
    }
    
    private class MouseHandler extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
            // Make sure that a project is selected
        	if (EcolegoWorkbench.getSelectionManager().getSelectedProject() == null) {
                return;
            }
            // Determine if we pressed inside the scrollpane and on the right button,
            // if so, just handle as right click.
            if (e.getSource() instanceof JScrollPane && SwingUtilities.isRightMouseButton(e)) {
                // A right-click on the scroll pane has no row, so the menu opens for no object and
                // the selection is kept.
                handleRightClick(e.getX(), e.getY(), null, null);
            } else {
                TreePath row = treeTable.getPathForLocation(e.getX(), e.getY());
                if (row != null) {
                    Object o = GUIUtil.getUserObject(row);
                    if (SwingUtilities.isRightMouseButton(e)) {
                        handleRightClick(e.getX(), e.getY(), row, o);
                    } else if (e.getClickCount() == 2) {
                        handleDoubleClick(o);
                    }
                } else {
                    if (SwingUtilities.isRightMouseButton(e)) {
                        handleRightClick(e.getX(), e.getY(), row, null);
                    }
                }
            }
        }
        
		protected void handleRightClick(int x, int y, TreePath row, Object o) {
            // If a row was clicked, select it.
            if (row != null) {
                // Selecting the clicked row fires TreeSelectionHandler, so validateActions runs
                // before the menu is built and its items match the row.
                treeTable.getTreeSelectionModel().setSelectionPath(row);
            }
            JPopupMenu menu = getPopupMenuFactory().createMenu(o);
            if (menu != null) {
                GUIUtil.showMenu(treeTable, menu, x, y);
            }
        }

		protected void handleDoubleClick(Object o) {
            EcolegoIndexList list;
            if (o instanceof IIndex) {
                // A double-clicked index opens its parent list; any other object is cast straight
                // to an index list.
                list = (EcolegoIndexList) ((IIndex) o).getParent();
            }
            else {
                list = (EcolegoIndexList) o;
            }
            // Unlike edit(), a double-click does not open built-in lists.
            if (!DomainUtil.isBuiltIn(list)) {
                Workbench.getEditorManager().editValue(list.getParent().getParent(), list);
                // Notify others about this selection.
                EcolegoSelectionManager m = (EcolegoSelectionManager) Workbench.getSelectionManager();
                m.setSelectedDataObjects(Arrays.asList(new IDataObject[] { list }));
            }
        }
        
    }
    
    public class CreateSubSetAction extends AbstractAction {
        public CreateSubSetAction() {
            ActionRepository.decorate(this, "CreateSubSetAction");
        }

        public void actionPerformed(ActionEvent ae) {
            // This requires a selected project and a selected list; validateActions enables the
            // action only when a list that is not a subset is selected.
            DataModel model = EcolegoWorkbench.getSelectionManager().getSelectedProject().getDataModel();
            EcolegoIndexList superSet = getSelectedIndexList();
            // The suggested name is built from the superset's name, e.g. "Nuclides" gives
            // "Nuclides_Sub_Set", and then passed through the factory's createName.
            String suggestedName = model.getFactory().createName(superSet.getName() + "_Sub_Set", (ISubSystem) null);
            EcolegoIndexList list = model.getFactory().createIndexList(suggestedName);
            list.createSubSet(superSet);
            // The new subset is added to the project's index list model as a top-level list, not
            // inside the superset.
            model.getIndexListModel().add(list);
        }
    }
    
    public class CreateIndexAction extends AbstractAction {
        public CreateIndexAction() {
            ActionRepository.decorate(this, "CreateIndexAction");
        }

        public void actionPerformed(ActionEvent ae) {
            DataModel model = EcolegoWorkbench.getSelectionManager().getSelectedProject().getDataModel();
            EcolegoIndexList indexList = getSelectedIndexList();
            // The factory creates the index for this list, and the list then adds it; enablement
            // excludes subsets and built-in lists.
            IIndex index = model.getFactory().createIndex(indexList);
            indexList.add(index);
        }
    }

	public JComponent getViewComponent() {
		// The tree table itself is returned, not the panel that createContent builds around it.
		return treeTable;
	}
	
	public void initState() {
		super.initState();
		
		try {
			String id = getViewTitle();
			// Table state is keyed by the view title; a failure here is logged and printed, not
			// thrown, so the view still opens.
			se.belbezo.ecolego.util.GUIUtil.initStateFromPreferences(id, treeTable);
		} catch (Exception e) {
			Resources.log("Failed to init state", e);
			e.printStackTrace();
		}
	}

	public void storeState() {
		super.storeState();
		
		String id = getViewTitle();
		// Same key as initState; unlike initState, failures here are not caught.
		se.belbezo.ecolego.util.GUIUtil.storeStateToPreferences(id, treeTable);
	}

	public void setSelectedObjects(List<? extends IDataObject> objects) {
		if (!isSelectionChanging()) {
			try {
				setSelectionChanging(true);
				
				TreeSelectionModel model = treeTable.getTreeSelectionModel();
				// The old selection is cleared first, so a null or empty list leaves nothing
				// selected.
				model.clearSelection();
				
				if(objects != null) {
					for (IDataObject o : objects) {
						// One data object can map to several tree paths, and all of them are
						// selected; objects with no paths are skipped.
						TreePath[] paths = treeModel.getTreeNodeFactory().getPathsTo(o);
						if(paths != null) {
							model.addSelectionPaths(paths);
						}
					}
				}
			} finally {
				// While the flag is set, SelectedObjectsHandler does not publish this change, but
				// TreeSelectionHandler still refreshes the actions.
				setSelectionChanging(false);
			}
		}	
	}

}
