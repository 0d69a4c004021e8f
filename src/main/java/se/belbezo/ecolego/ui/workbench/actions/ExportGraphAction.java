/*
 * Exports the graph component of the open graph view through a ComponentExporter, but only when a
 * project is selected.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.graph.GraphView;
import se.belbezo.ecolego.util.ComponentExporter;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class ExportGraphAction extends AbstractAction {
    public ExportGraphAction() {
        ActionRepository.decorate(this, "ExportGraphAction");
        // The action starts disabled, so it cannot be triggered until it is enabled elsewhere.
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent ae) {
        EcolegoProject project =
            EcolegoWorkbench.getSelectionManager().getSelectedProject();
        if (project != null) {
            GraphView graphView =
                (GraphView)Workbench.getViewManager().getView(GraphView.ID);
            // The view manager is looked up by GraphView.ID; if that view is not open, nothing is
            // exported.
            if (graphView != null) {
                ComponentExporter.createExporter(graphView.getGraphComponent()).export();
            }
        }
    }

}
