/*
 * Swing action that builds a time chart for the selected project from the references ChartView
 * supplies. It then adds the chart to the chart model or hands it to the editor manager, and opens
 * the Charts view. It reads the selected project from Workbench and casts it to EcolegoProject.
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

public class CreateTimeChartAction extends AbstractAction
{
    public CreateTimeChartAction()
    {
        ActionRepository.decorate( this, "CreateTimeChartAction" );
    }

    public void actionPerformed( ActionEvent event )
    {
        EcolegoProject project = (EcolegoProject)Workbench.getSelectionManager().getSelectedProject();
        if ( project != null )
        {
            // The branch below tests this array. The chart itself is built from a second call to
            // getOutputReferenceArray on the next line.
            OutputReference[] references = ChartView.getOutputReferenceArray();
            Chart chart = project.getPresentationModel().getFactory().createTimeChart( ChartView.getOutputReferenceArray() );

            // With at least one reference the chart joins the chart model. With none it is passed
            // to the editor manager's createValue.
            if ( references.length > 0 )
                project.getPresentationModel().getChartModel().add( chart );
            else
                Workbench.getEditorManager().createValue( project.getPresentationModel(), chart );
            // Runs after either branch, so the Charts view opens whenever a project is selected.
            Workbench.getViewManager().openView( "Charts" );
        }
    }
}
