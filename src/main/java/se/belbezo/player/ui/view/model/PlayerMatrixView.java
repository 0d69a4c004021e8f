/*
 * Gives the matrix view a context menu built from the focused cell. Diagonal cells stand for
 * objects and get edit, library and insert items, plus delete when the object is a subsystem.
 * Off-diagonal cells hold connections as children of the tree node passed in. They get edit and
 * delete entries for their Connector connections: a single item for one child, or a submenu for
 * several. toggle-enabled and the zoom items close the menu. DeleteConnectionAction removes one
 * connection picked from such a submenu.
 */
package se.belbezo.player.ui.view.model;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.workbench.views.matrix.MatrixCellInfo;
import se.belbezo.ecolego.ui.workbench.views.matrix.MatrixView;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.component.matrix.MatrixCell;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class PlayerMatrixView extends MatrixView
{
    public IPopupMenuFactory createPopupMenuFactory() {
        return new PlayerMatrixViewPopupMenuFactory();
    }
    
    private class PlayerMatrixViewPopupMenuFactory extends MatrixPopupMenuFactory
    {
        private PlayerMatrixViewPopupMenuFactory()
        {
            super();
        }

        @Override
        public JPopupMenu createMenuImpl(Object o)
        {
            // o must be a tree node whose children each carry an IConnection as user object;
            // otherwise the casts below throw a ClassCastException.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
            final ActionMap actionMap = getActionMap();
            final JPopupMenu popup = ComponentFactory.createPopupMenu("");
            MatrixCell focusCell = getViewComponent().getFocusedCell();

            // With no focused cell, no menu is built and null is returned.
            if (focusCell == null)
                return null;

            MatrixCellInfo info = getCellInfo(focusCell);

            if (info.isOnDiagonal())
            {
                // An empty diagonal cell, or one whose object is not a subsystem, gets no edit
                // item but still gets the library and insert items.
                if (!info.isEmpty() && info.getObject() instanceof ISubSystem )
                {
                    popup.add(ComponentFactory.createMenuItem(actionMap.get("edit")));
                    popup.addSeparator();
                }
                
                popup.add(ComponentFactory.createMenuItem(actionMap
                        .get("get-from-library")));
                
                popup.add(GUIUtil.createLibraryMenu(info));
                popup.add(ComponentFactory.createMenuItem(actionMap
                                .get("insert-above")));
                popup.add(ComponentFactory.createMenuItem(actionMap
                			.get("insert-below")));
            }
            else
            {
                if (!info.isEmpty())
                { // CONNECTION MENU
                    // Example: a cell whose one child is a Connector gets a plain edit item. A
                    // cell with three connections, two of them Connectors, gets an edit submenu
                    // with two entries, one per Connector.
                    int nrOfItems = node.getChildCount();
                    if (nrOfItems == 1)
                    {
                        IConnection con = (IConnection) ((DefaultMutableTreeNode) node.getChildAt(0))
                                .getUserObject();
                        if (con instanceof Connector)
                        {
                            popup.add(ComponentFactory.createMenuItem(actionMap.get("edit")));
                        }
                    }
                    else if (nrOfItems > 1)
                    {
                        JMenu submenu = ComponentFactory.createMenu(actionMap.get("edit"));
                        for (int i = 0; i < nrOfItems; i++)
                        {
                            IConnection con = (IConnection) ((DefaultMutableTreeNode) node
                                    .getChildAt(i)).getUserObject();
                            if ( con instanceof Connector)
                            {
                                submenu
                                        .add(ComponentFactory.createMenuItem(new EditConnectionAction(
                                                con)));
                            }
                        }
                        popup.add(submenu);
                    }

                    popup.addSeparator();
                }
                
                // The add-connector check runs for empty and filled off-diagonal cells alike;
                // canAddConnector decides from the focused cell alone.
                if (canAddConnector(focusCell))
                    popup.add(ComponentFactory.createMenuItem(actionMap.get("add-connector")));

                if (info.isOnDiagonal())
                {
                    ComponentFactory.addSeparator(popup);
                    popup.add(ComponentFactory.createMenuItem(actionMap
                            .get("insert-above")));
                    popup.add(ComponentFactory.createMenuItem(actionMap
                                    .get("insert-below")));
                }
            }

           
            // On either kind of cell, only an object that is an IDataObject and reports isEditable
            // gets toggle-enabled.
            if(info.getObject() instanceof IDataObject && ((IDataObject)info.getObject()).isEditable())
            {
                popup.add(ComponentFactory.createMenuItem(
                        getActionMap().get("toggle-enabled")));
                ComponentFactory.addSeparator(popup);
            }

            // The delete items mirror the edit items above. A diagonal subsystem gets one delete.
            // A filled off-diagonal cell gets delete for its Connector connections: directly for
            // one child, in a submenu for several.
            if (info.isOnDiagonal())
            {
                if ( info.getObject() instanceof ISubSystem)
                {
                    ComponentFactory.addSeparator(popup);
                    popup.add(ComponentFactory.createMenuItem(getActionMap().get(
                        "delete")));
                }
                popup.addSeparator();
            }
            else if (!info.isEmpty())
            {
                ComponentFactory.addSeparator(popup);
                int nrOfItems = node.getChildCount();
                if (nrOfItems == 1)
                {
                    IConnection con = (IConnection) ((DefaultMutableTreeNode) node.getChildAt(0))
                            .getUserObject();
                    if ( con instanceof Connector)
                    {
                        popup.add(ComponentFactory.createMenuItem(getActionMap().get(
                                "delete")));
                    }
                }
                else if (nrOfItems > 1)
                {
                    // The submenu is built from the view's delete action, while each entry inside
                    // it removes only its own connection.
                    JMenu submenu = ComponentFactory.createMenu(actionMap.get("delete"));
                    for (int i = 0; i < nrOfItems; i++)
                    {
                        IConnection con = (IConnection) ((DefaultMutableTreeNode) node
                                .getChildAt(i)).getUserObject();
                        if ( con instanceof Connector)
                        {
                            submenu.add(ComponentFactory.createMenuItem(new DeleteConnectionAction(
                                    con)));
                        }
                    }
                    popup.add(submenu);
                }
                popup.addSeparator();
            }
            
            // The zoom items end every menu that is built.
            popup.add(ComponentFactory.createMenuItem(actionMap.get("auto-zoom")));
            popup.add(ComponentFactory.createMenuItem(actionMap.get("zoom-in")));
            popup.add(ComponentFactory.createMenuItem(actionMap.get("zoom-out")));

            return popup;
        }
    }

    /**
     * Removes one connection, after the same confirmation as the view's delete.
     */
    private class DeleteConnectionAction extends AbstractAction
    {
        /**
         * The connection this item removes; it also supplies the item's label.
         */
        private final IConnection con;

        private DeleteConnectionAction(IConnection con)
        {
            // The label is the connection's name, so con must not be null.
            super(con.getName());
            this.con = con;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Short-circuit: when asking is off, the connection is removed at once. Otherwise it
            // is removed only if the confirmation dialog, shown for a one-element list, returns
            // true. Removal goes through the block model of the shared data model.
            if (!isAskBeforeRemove()
                    || EcolegoDialogs.showConfirmRemove(Workbench.getFrame(), Arrays.asList(con)))
                Util.getDataModel().getBlockModel().remove(con);
        }
    }
}
