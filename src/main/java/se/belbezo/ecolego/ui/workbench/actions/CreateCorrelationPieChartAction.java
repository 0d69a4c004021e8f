/*
 * Builds a correlation pie chart for the selected project from the output references that
 * ChartView supplies, then opens the Charts view.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.chart.ChartView;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class CreateCorrelationPieChartAction extends AbstractAction {

    /**
     * Sole constructor. Decorates itself with the proper texts and
     * icons.
     */
    public CreateCorrelationPieChartAction() {
        ActionRepository.decorate(this, "CreateCorrelationPieChartAction");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        EcolegoProject p = EcolegoWorkbench.getSelectionManager().getSelectedProject();
        // With no selected project, nothing is created and no view opens.
        if (p != null) {
            OutputReference[] refs = ChartView.getOutputReferenceArray();
            Chart chart = p.getPresentationModel().getFactory().createCorrelationPieChart(refs);
            // The chart is created before this check, so an empty array still produces one. With
            // at least one reference it goes straight into the chart model; with none it is handed
            // to the editor manager's createValue on the presentation model instead.
            if (refs.length >= 1) {
                p.getPresentationModel().getChartModel().add(chart);
            } else {
                Workbench.getEditorManager().createValue(p.getPresentationModel(), chart);
            }

            Workbench.getViewManager().openView("Charts");
        }
    }
}
