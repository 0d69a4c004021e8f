/*
 * Keeps the matrix selection and the workbench-wide selection in step in both directions.
 * propertyChange copies the workbench's selected data objects into the matrix, and valueChanged
 * copies the matrix selection back to the workbench selection manager. The selectionChanging flag
 * guards both paths, so a change made by one handler and echoed as an event to the other does not
 * bounce back.
 */
package se.belbezo.ecolego.ui.workbench.views.matrix;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.JMatrix;
import se.belbezo.facilialib.gui.component.matrix.IMatrixSelectionModel;

public class SelectedMatrixObjectsHandler implements PropertyChangeListener, TreeSelectionListener {
    JMatrix matrix;
    /**
     * True while either handler is applying a change. It is reset in finally, so an exception
     * cannot leave both directions blocked.
     */
    private boolean selectionChanging;

    public SelectedMatrixObjectsHandler(JMatrix matrix) {
        this.matrix = matrix;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (!selectionChanging) {
            selectionChanging = true;
            try {
                // Other property names are ignored. Components take precedence: connections are
                // considered only when the list holds no component. A null list, or one holding
                // neither kind, clears the matrix selection.
                if ("selected-data-objects".equals(evt.getPropertyName())) {
                    List<IDataObject> dataObjects = (List<IDataObject>) evt.getNewValue();
                    IMatrixSelectionModel selectionModel = matrix.getSelectionModel();
                    MatrixTreeConnectionModel model = (MatrixTreeConnectionModel) matrix.getTreeModel();
                    if (dataObjects == null) {
                        selectionModel.clearSelection();
                    } else {
                        List<IComponent> components = DataObjectFinder.getComponents(dataObjects);
                        if (components.size() > 0) {
                            selectComponents(selectionModel, model, components);
                        } else {
                            List<IConnection> connections = DataObjectFinder.getConnections(dataObjects);
                            if (connections.size() > 0) {
                                selectLastConnection(selectionModel, model, connections);
                            } else {
                                selectionModel.clearSelection();
                            }
                        }
                    }
                }
            } finally {
                selectionChanging = false;
            }
        }
    }

    private void selectComponents(IMatrixSelectionModel selectionModel, MatrixTreeConnectionModel model, List<IComponent> components) {
        if (model == null)
            return;
        List<TreePath> paths = new ArrayList<TreePath>();
        for (IDataObject o : components) {
            // One component can appear at several paths, and all of them are selected; a component
            // with no path is skipped.
            TreePath[] pathsToObject = model.getTreeNodeFactory().getPathsTo(o);
            if (pathsToObject != null) {
                for (TreePath p : pathsToObject)
                    paths.add(p);
            }
        }
        selectionModel.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
    }

    private void selectLastConnection(IMatrixSelectionModel selectionModel, MatrixTreeConnectionModel model, List<IConnection> connections) {
        TreePath source = null;
        TreePath target = null;
        IConnection con = null;
        // Scans from the end, so the last connection whose source and target both resolve to tree
        // paths is selected. Example: for [a, b, c] where c's target has no path, b is tried next
        // and selected if both its ends resolve. If no connection resolves, the current selection
        // is left unchanged.
        int i = connections.size() - 1;
        while (i >= 0 && (source == null || target == null)) {
            con = connections.get(i);
            source = model.getTreeNodeFactory().getPathTo(con.getSource());
            target = model.getTreeNodeFactory().getPathTo(con.getTarget());
            i--;
        }

        if (source != null && target != null)
            selectionModel.setSelectedConnection(source, target, con);
    }

    public void valueChanged(TreeSelectionEvent e) {
        if (!selectionChanging) {
            selectionChanging = true;
            try {
                // Sends the matrix's current selection to the workbench; the flag stops the
                // resulting selected-data-objects event from being applied back here.
                List<IDataObject> objects = matrix.getSelectedObjects();
                EcolegoWorkbench.getSelectionManager().setSelectedDataObjects(objects);
            } finally {
                selectionChanging = false;
            }
        }
    }
}
