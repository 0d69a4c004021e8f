/*
 * Builds a scatter chart for the selected project from the references that ChartView holds, then
 * opens the Charts view. With exactly two references, the chart gets their string forms as extra
 * arguments and goes straight into the chart model. With any other count, it goes to the editor
 * manager's createValue. Nothing happens when no project is selected.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.actions;

import java.awt.event.ActionEvent;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.actions.CreateScatterChartAction;
import se.belbezo.ecolego.ui.workbench.views.chart.ChartView;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class CreateInputsScatterChartAction extends CreateScatterChartAction {

	public CreateInputsScatterChartAction() {
		// Uses the key CreateScatterChartAction rather than a key named after this class.
		ActionRepository.decorate(this, "CreateScatterChartAction");

	}

	public void actionPerformed(ActionEvent actionEvent) {
		EcolegoProject p = EcolegoWorkbench.getSelectionManager().getSelectedProject();
		if (p != null) {

			OutputReference[] refs = ChartView.getOutputReferenceArray();
			// Example: references A and B give createScatterChart(null, "A", "B", refs).
			if (refs.length == 2) {
				Chart chart = p.getPresentationModel().getFactory().createScatterChart(null, refs[0].toString(), refs[1].toString(), refs);
				p.getPresentationModel().getChartModel().add(chart);
			} else {
				Chart chart = p.getPresentationModel().getFactory().createScatterChart(null, refs);
				Workbench.getEditorManager().createValue(p.getPresentationModel(), chart);
			}			
			Workbench.getViewManager().openView("Charts");
		}
	}
}
