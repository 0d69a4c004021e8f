/*
 * Swing action that builds a scatter chart for the selected project from the output references
 * ChartView supplies. It then either adds the chart to the chart model or hands it to the editor
 * manager, and opens the Charts view.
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

public class CreateScatterChartAction extends AbstractAction
{
    public CreateScatterChartAction()
    {
        ActionRepository.decorate( this, "CreateScatterChartAction" );
    }

    public void actionPerformed( ActionEvent event )
    {
        EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
        // No selected project means no chart and no view change.
        if ( project != null )
        {
            OutputReference[] references = ChartView.getOutputReferenceArray();
            Chart morris = project.getPresentationModel().getFactory().createScatterChart( references );
            // The test is length >= 1, which is the same as the siblings' > 0. One or more
            // references add the chart to the chart model; zero references send it to the editor
            // manager.
            if ( references.length >= 1 )
                project.getPresentationModel().getChartModel().add( morris );
            else
                Workbench.getEditorManager().createValue( project.getPresentationModel(), morris );
            // Runs after either branch, so the Charts view opens whenever a project was selected.
            Workbench.getViewManager().openView( "Charts" );
        }
    }
}
