/*
 * A tree selection model whose array-based add, remove and set calls do nothing, so selecting
 * paths through those calls never changes the selection. One shared instance is handed out by
 * getInstance instead of building one per tree.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.simulation;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class EmptyTreeSelectionModel extends DefaultTreeSelectionModel
{
        protected static final EmptyTreeSelectionModel sharedInstance = new EmptyTreeSelectionModel();
    @Override
        public void addSelectionPaths(TreePath[] paths)
        {

        }

        public static EmptyTreeSelectionModel getInstance()
        {
            return sharedInstance;
        }

    @Override
        public void removeSelectionPaths(TreePath[] paths)
        {

        }

    @Override
        public void setSelectionPaths(TreePath[] paths)
        {

        }
    }
