/*
 * Swing action that builds a histogram chart for the selected project from the output references
 * ChartView currently supplies. It then either adds the chart to the chart model or hands it to
 * the editor manager, and opens the Charts view.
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

public class CreateHistogramAction extends AbstractAction
{
    public CreateHistogramAction()
    {
        ActionRepository.decorate( this, "CreateHistogramAction" );
    }

    public void actionPerformed( ActionEvent event )
    {
        EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
        // With no selected project the action does nothing, and does not open the view either.
        if ( project != null )
        {
            OutputReference[] references = ChartView.getOutputReferenceArray();
            Chart histogram = project.getPresentationModel().getFactory().createHistogramChart( references );
            // With at least one reference the chart goes straight into the chart model. With an
            // empty array it is passed to the editor manager's createValue instead.
            if ( references.length > 0 )
                project.getPresentationModel().getChartModel().add( histogram );
            else
                Workbench.getEditorManager().createValue( project.getPresentationModel(), histogram );
            // Runs after either branch, so the Charts view opens whichever way the chart was
            // placed.
            Workbench.getViewManager().openView( "Charts" );
        }
    }
}
