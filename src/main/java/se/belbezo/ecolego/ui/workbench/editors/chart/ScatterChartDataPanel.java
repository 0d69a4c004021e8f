/*
 * Edits a scatter chart's data: one output reference for the x value, a list of y outputs and a
 * time point. readValues fills the selectors from the ScatterResultDataset and enables the time
 * point only when the x reference is probabilistic in the result model. storeValues writes the x
 * and y choices back and stores the time point only when the x reference's context is
 * probabilistic. release clears both selectors when the owning editor disconnects.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.List;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.data.ScatterResultDataset;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.ResultSelectButtonPanel;
import se.belbezo.ecolego.ui.component.ResultSelectPanel;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;
import se.belbezo.ecolego.ui.workbench.editors.table.TimePointComboBox;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class ScatterChartDataPanel implements IEditorPanel<PresentationModel, Chart> {

    ResultSelectButtonPanel xOutputP;
    ResultSelectPanel yOutputsP;
    TimePointComboBox timePointTF;

    public ScatterChartDataPanel() {
        createContent();
    }

    private void createContent() {
        yOutputsP = new ResultSelectPanel();
        xOutputP = new ResultSelectButtonPanel();
        timePointTF = new TimePointComboBox();
    }

    @Override
    public JComponent buildPanel() {
        // Content sits on rows 1, 3 and 5. The y-values row grows to take the spare height, and
        // both selectors span columns 3 to 5.
        FormLayout layout = new FormLayout(
                "right:max(40dlu;pref), 3dlu, right:max(60dlu;pref), 3dlu, pref:grow",
                "pref, 3dlu, pref, 3dlu, pref:grow");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.setDefaultDialogBorder();
        builder.addLabel(EcolegoLabels.TIME_POINT, cc.xy(1, 1, "r,t"));
        builder.add(timePointTF, cc.xy(3, 1,"f,t"));
        builder.addLabel(EcolegoLabels.X_VALUE, cc.xy(1, 3, "r,t"));
        // The x selector is added through its view component, whereas the y selector is itself a
        // component and is added directly.
        builder.add(xOutputP.getView(), cc.xyw(3, 3, 3, "f,f"));
        builder.addLabel(EcolegoLabels.Y_VALUES, cc.xy(1, 5, "r,t"));
        builder.add(yOutputsP, cc.xyw(3, 5, 3, "f,f"));

        return builder.getPanel();
    }
    
    @Override
    public void readValues(PresentationModel presentationModel, Chart chart) {
        ScatterResultDataset dataset = (ScatterResultDataset) chart.getDataset();
        xOutputP.setOutputReference(dataset.getXInfo());
        yOutputsP.readValues(dataset.getYInfos());
        ResultModel resultModel = presentationModel.getParent().getSimulationModel().getResultModel();
        OutputReference xRef = dataset.getXInfo();
        // The time point only applies to probabilistic x values
        if (xRef != null && resultModel.isProbabilistic(xRef)) {
            // The combo box is filled with the time points of the x reference's context before the
            // stored time is selected, so that the time can match an entry.
            timePointTF.initialize(resultModel, dataset.getXInfo().getContextId());
            timePointTF.setTime(dataset.getTimePoint());
            timePointTF.setEnabled(true);
        } else {
            // When the x value is missing or not probabilistic, the time is cleared and the combo
            // box is disabled, so no time can be picked while it has no effect.
            timePointTF.setTime(null);
            timePointTF.setEnabled(false);
        }
    }

    @Override
    public void storeValues(PresentationModel presentationModel, Chart chart) {
        List yInfo = yOutputsP.storeValues();
        OutputReference xInfo = xOutputP.getOutputReference();
        ScatterResultDataset dataset = (ScatterResultDataset) chart.getDataset();
        dataset.setXInfo(xInfo);
        dataset.setOutputs(yInfo);
        ResultModel resultModel = presentationModel.getParent().getSimulationModel().getResultModel();
        // When this check fails, no time point is written and the dataset keeps the one it held
        // before.
        if (xInfo != null && resultModel.isProbabilistic(xInfo.getContextId())) {
            Double timePoint = timePointTF.getValue();
            dataset.setTimePoint(timePoint);
        }
    }

    /**
     * Shows the panel on its own after installing the application defaults, without any chart or
     * dataset behind it.
     */
    public static void main(String[] args) {
        EcolegoDefaults.install();
        GUIUtil.showPanel(new ScatterChartDataPanel().buildPanel());
    }

    /**
     * Clears the y list and the x reference. The time point combo box is left as it is.
     */
    public void release() {
        yOutputsP.readValues((List) null);
        xOutputP.setOutputReference(null);
    }
}
