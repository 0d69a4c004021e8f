/*
 * Gives the graph view a context menu that is built anew on each call from the clicked cell and
 * the mouse position. Every item comes from the view's action map by key. Subsystems and
 * connectors get edit. Edges get waypoint items, and any other click gets library and add items.
 * Any data object also gets toggle and delete. Grid, print and the zoom, layout and navigate
 * submenus follow on every menu, and a debug run adds an export item.
 */
package se.belbezo.player.ui.view.model;

import com.mxgraph.model.mxCell;

import java.awt.Point;

import javax.swing.ActionMap;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.graph.GraphView;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;

public class PlayerGraphView extends GraphView
{
    /**
     * The inherited view calls this to get its popup factory; each call returns a new factory
     * bound to this view.
     */
    public IPopupMenuFactory createPopupMenuFactory() {
        return new PlayerGraphViewPopupMenuFactory();
    }

	private class PlayerGraphViewPopupMenuFactory extends GraphPopupMenuFactory
	{
		private PlayerGraphViewPopupMenuFactory()
		{
			super();
		}

		@Override
		public JPopupMenu createMenuImpl(Object o)
		{
			final ActionMap actionMap = getActionMap();
			final JPopupMenu popup = ComponentFactory.createPopupMenu("");
			// The checks below allow cell to be null. A null cell fails the edge test, so it gets
			// the library and add items.
			mxCell cell = (mxCell) o;
			// The waypoint items need the mouse point, so when it is null even an edge gets the
			// non-edge items.
			Point p=getCurrentMousePoint();
			
			IDataObject obj= getGraph().getObject(cell);

            boolean isSwimlane = cell != null && 
            	getGraph().isSwimlane(cell) && 
            	!cell.isCollapsed(); 
			
			if(obj instanceof ISubSystem || obj instanceof Connector)
				popup.add(ComponentFactory.createMenuItem(actionMap.get("edit")));
			if(cell!=null && cell.isEdge() && p!=null)
			{
				ComponentFactory.addSeparator(popup);
				popup.add(ComponentFactory.createMenuItem(actionMap
						.get(ACTION_ADD_WAYPOINT)));
				// Remove-waypoint is offered only when the mouse point lies on an edge handle,
				// tested by the graph component at the point's x and y.
				if (getGraphComponent().isEdgeHandle(p.x, p.y))
					popup.add(ComponentFactory.createMenuItem(actionMap
							.get(ACTION_REMOVE_WAYPOINT)));
			}
			else
			{
				ComponentFactory.addSeparator(popup);
				// The library menu is built from the graph info of the level currently shown.
				popup.add(GUIUtil.createLibraryMenu(getCurrentGraphInfo()));
				popup.add(ComponentFactory.createMenuItem(actionMap
						.get("get-from-library")));

				ComponentFactory.addSeparator(popup);
				popup.add(ComponentFactory.createMenuItem(actionMap.get("add-group")));
				popup.add(ComponentFactory.createMenuItem(actionMap.get("add-sub-system")));
				popup.add(ComponentFactory.createMenuItem(actionMap.get("set-background")));
			}
			
			// Any cell that maps to a data object gets toggle-enabled and delete, edges included.
			if (obj!=null){
				ComponentFactory.addSeparator(popup);
				
				popup.add(ComponentFactory.createMenuItem(
	                    getActionMap().get("toggle-enabled")));
	                
				ComponentFactory.addSeparator(popup);
				popup.add(ComponentFactory.createMenuItem(
	                    getActionMap().get("delete")));
			}
				
			// The items from here on appear on every menu, whatever was clicked.
			popup.addSeparator();
			popup.add(ComponentFactory.createMenuItem(actionMap.get("toggle-grid")));
			popup.add(ComponentFactory.createMenuItem(actionMap.get("print")));

			JMenu subMenu = ComponentFactory.createMenu(EcolegoLabels.ZOOM);
			subMenu.add(ComponentFactory.createMenuItem(actionMap.get("zoom-in")));
			subMenu.add(ComponentFactory.createMenuItem(actionMap.get("zoom-out")));
			subMenu
					.add(ComponentFactory.createMenuItem(actionMap
							.get("zoom-selection")));
			popup.add(subMenu);
			subMenu = ComponentFactory.createMenu(EcolegoLabels.LAYOUT);
			subMenu
					.add(ComponentFactory.createMenuItem(actionMap
							.get("layout-compact-tree")));
			subMenu.add(ComponentFactory.createMenuItem(actionMap
					.get("layout-fast-organic")));
			subMenu
					.add(ComponentFactory.createMenuItem(actionMap
							.get("layout-hierarchical")));
			subMenu.add(ComponentFactory.createMenuItem(actionMap
					.get("layout-stack")));
			popup.add(subMenu);

			subMenu = ComponentFactory.createMenu(EcolegoLabels.NAVIGATE);
			subMenu.add(ComponentFactory.createMenuItem(actionMap.get(
			        "enter-sub-system")));
			subMenu.add(ComponentFactory.createMenuItem(actionMap.get(
			        "exit-sub-system")));
			subMenu.add(ComponentFactory.createMenuItem(actionMap.get(
			        "home-sub-system")));
			popup.add(subMenu);
			
			// The export item is added only when ApplicationInfo reports a debug run.
			if(ApplicationInfo.isDebug())
			    popup.add(new ExportAction());

			return popup;
		}
	}




}
