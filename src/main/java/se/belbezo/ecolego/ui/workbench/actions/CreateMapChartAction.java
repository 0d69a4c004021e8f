/*
 * Creates a map chart for the selected project from the chart view's current output references,
 * then opens the Charts view. The chart always comes from the presentation model's factory. Where
 * it goes depends on whether any output references exist: it is either added straight to the chart
 * model or handed to the editor manager.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.ui.workbench.views.chart.ChartView;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class CreateMapChartAction extends AbstractAction {
    public CreateMapChartAction() {
        ActionRepository.decorate(this, "CreateMapChartAction");
    }

    public void actionPerformed(ActionEvent actionEvent) {
        EcolegoProject p =
        (EcolegoProject)Workbench.getSelectionManager().getSelectedProject();
        // With no selected project nothing happens, and the Charts view is not opened either.
        if (p != null) {
            OutputReference[] refs = ChartView.getOutputReferenceArray();
            // Create a new MapChart using the right factory.
            Chart chart =
                p.getPresentationModel().getFactory().createMapChart(null,
                                                                     ChartView.getOutputReferenceArray());
            // With at least one reference the chart goes straight into the chart model. With none,
            // it is passed to the editor manager's createValue together with the presentation
            // model.
            if (refs.length > 0) {
                // Add it to the right chart-holder.
                p.getPresentationModel().getChartModel().add(chart);
            } else {
                Workbench.getEditorManager().createValue(p.getPresentationModel(),
                                                         chart);
            }
            Workbench.getViewManager().openView("Charts");
        }
    }
}
