/*
 * Edits the data behind a Morris result chart: the chosen output, a set of inputs and a time
 * point. readValues clears the output list and refills it, along with the input chooser, from the
 * simulation's result model, using the context of the dataset's current output. It then marks the
 * dataset's inputs and time point. storeValues writes the selections back to the dataset and fires
 * a full change notification. buildPanel only lays out the controls, so the lists hold no items
 * until readValues runs. release empties the output list when the owning editor disconnects.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.data.MorrisResultDataset;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.ui.component.ChooseFromListPanel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;
import se.belbezo.ecolego.ui.workbench.editors.table.TimePointComboBox;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class MorrisChartDataPanel implements IEditorPanel<PresentationModel, Chart>{

	/**
	 * Backs outputsCB, so filling or clearing this model is what changes the choices shown in the
	 * combo box.
	 */
	DefaultComboBoxModel outputsComboBoxModel;
	JComboBox outputsCB;
	TimePointComboBox timePointTF;
	ChooseFromListPanel inputsLP;
	private ECorrelationCoefficientType corrMutype;
	
	public MorrisChartDataPanel() {
		createContent();
	}

	private void createContent() {
		outputsComboBoxModel = new DefaultComboBoxModel();
		outputsCB = EcolegoComponentFactory.createComboBox(outputsComboBoxModel);
		timePointTF = new TimePointComboBox();
		inputsLP = EcolegoComponentFactory.createChooseFromListPanel(null, null);
	}

	@Override
	public JPanel buildPanel() {
	       // The inputs chooser spans columns 3 to 7 on the growing middle row, so it takes the
	       // spare width and height, while the output and time point rows keep their preferred
	       // height.
	       FormLayout layout = new FormLayout(
	                "right:max(40dlu;pref), 3dlu, left:max(40dlu;pref), 3dlu, left:60dlu, 3dlu, pref:grow",
	                "pref, 3dlu, pref:grow, 3dlu, pref");
	        PanelBuilder builder = new BelbezoPanelBuilder(layout);
	        CellConstraints cc = new CellConstraints();
	        builder.setDefaultDialogBorder();
	        builder.addLabel(EcolegoLabels.OUTPUT, cc.xy(1, 1, "r,t"));
	        builder.add(outputsCB, cc.xyw(3, 1, 3, "f,t"));

	        
	        builder.addLabel(EcolegoLabels.INPUTS, cc.xy(1, 3, "r,t"));
	        builder.add(inputsLP, cc.xyw(3, 3, 5, "f,f"));

	        builder.addLabel(EcolegoLabels.TIME_POINT, cc.xy(1, 5));
	        builder.add(timePointTF, cc.xy(3, 5, "f,t"));
	        return builder.getPanel();
	}

	@Override
	public void readValues(PresentationModel presentationModel, Chart chart) {
		// The list is cleared first so that repeated reads do not pile up outputs from earlier
		// charts.
		outputsComboBoxModel.removeAllElements();
		ResultModel resultModel = presentationModel.getParent().getSimulationModel().getResultModel();
		// This cast throws ClassCastException if the chart holds any other dataset type.
		MorrisResultDataset dataset = (MorrisResultDataset) chart.getDataset();
	
        final OutputReference output = dataset.getOutput();
        // With no output yet there is no context to query, so the output list stays empty and the
        // input chooser keeps its earlier items.
        if(output!=null){
	        GUIUtil.copyInto(outputsComboBoxModel, resultModel.getOutputReferences(output.getContextId(), true));
	        outputsComboBoxModel.setSelectedItem(output);
	        inputsLP.setItems(resultModel.getProbabilisticInputs(output.getContextId()));
        }
        
        // Each stored input is marked as chosen in the list panel, and this runs whether or not
        // the output was null.
        for(OutputReference input : dataset.getInputs()){
        	inputsLP.chooseItem(input);
        }
        
        timePointTF.initialize(resultModel);
        timePointTF.setSelectedItem(dataset.getTimePoint());
	}

	@Override
	public void storeValues(PresentationModel presentationModel, Chart chart) {
		OutputReference output = (OutputReference)outputsCB.getSelectedItem();
		double timePoint = timePointTF.getValue();
		MorrisResultDataset dataset = (MorrisResultDataset) chart.getDataset();
		dataset.setOutput(output);
		dataset.setTimePoint(timePoint);
		dataset.setInputs((List) inputsLP.getChosenItems());
		// ALL_CHANGED is used because the output, the inputs and the time point may all have
		// changed in one store.
		dataset.notifyDataChanged(ResultModelEvent.ALL_CHANGED);
	}
	
	/**
	 * Shows the panel on its own after installing the application defaults, which lets the layout
	 * be viewed without a chart.
	 */
	public static void main(String[] args) {
		EcolegoDefaults.install();
		GUIUtil.showPanel(new MorrisChartDataPanel().buildPanel());
	}

	/**
	 * Called from MorrisChartEditor.disconnect. Only the output list is emptied; the input chooser
	 * and the time point keep their state.
	 */
	public void release() {
        outputsComboBoxModel.removeAllElements();		
	}
}
