/*
 * Swing action that builds a Morris chart for the selected project from the output references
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

public class CreateMorrisChartAction extends AbstractAction
{
    public CreateMorrisChartAction()
    {
        ActionRepository.decorate( this, "CreateMorrisChartAction" );
    }

    public void actionPerformed( ActionEvent event )
    {
        EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();
        // Without a selected project nothing happens, including opening the view.
        if ( project != null )
        {
            OutputReference[] references = ChartView.getOutputReferenceArray();
            Chart morris = project.getPresentationModel().getFactory().createMorrisChart( references );
            // A non-empty reference array adds the chart to the chart model directly. An empty one
            // sends it to the editor manager's createValue instead.
            if ( references.length > 0 )
                project.getPresentationModel().getChartModel().add( morris );
            else
                Workbench.getEditorManager().createValue( project.getPresentationModel(), morris );
            // Reached from both branches, so the Charts view always opens once a project is
            // selected.
            Workbench.getViewManager().openView( "Charts" );
        }
    }
}
