/*
 * Data tab for correlation charts: an output result, input scope, time point, bin limit,
 * correlation type, transformation and, for subclasses that allow it, an R² option. The
 * constructor creates the components, buildPanel lays them out, and readValues fetches the result
 * model from the presentation model's simulation model. Choosing an output, or changing the
 * correlation type, runs OutputSelectedHandler. The handler re-initialises the time point box for
 * the output's context and refills the correlation types. It also swaps the input list's filter
 * for one limited to the grouped probabilistic inputs of the selected type. release clears the
 * result model and both selections.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.ResultSelectButtonPanel;
import se.belbezo.ecolego.ui.component.ResultSelectPanel;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;
import se.belbezo.ecolego.ui.workbench.editors.table.TimePointComboBox;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.math.common.ECorrelationCoefficientType;

public abstract class AbstractCorrelationChartDataPanel
	implements IEditorPanel<PresentationModel, Chart> {
	public static final String ONLY_REQUIRED = EcolegoLabels.ONLY_REQUIRED;
	public static final String ALL_PARAMETERS = EcolegoLabels.ALL_INPUTS;

	private ResultModel resultModel;
	/** Output parameters */
	ResultSelectButtonPanel outputP;
	ProbabilisticInputFilter inputFilter;
	DefaultComboBoxModel correlationTypeComboBoxModel;
	JComboBox correlationTypeCB;
	ResultSelectPanel inputsLP;
	TimePointComboBox timePointTF;
	BoundedIntegerTextField noBinsTF;
	JComboBox transCB;
	JCheckBox showR2CB;
	JComboBox onlyRequiredCB;
	/**
	 * Read only by buildPanel, so a subclass must set it before buildPanel is called.
	 */
	protected boolean canPlotR2;
	/**
	 * createContent is overridable and runs here, before any subclass field initializers have run.
	 */
	public AbstractCorrelationChartDataPanel() {
		createContent();
	}
	
	/**
	 * Registered both as a property change listener on outputP and as an item listener on the
	 * correlation type combo box, so ChangeHandler has to serve as both listener types.
	 */
	public class OutputSelectedHandler implements ChangeHandler {
		/**
		 * While true, any nested call made during a handler run returns at once, so refilling the
		 * combo box or selecting inputs cannot re-enter the handler.
		 */
		boolean silent;

		public void changeOccured() {
			if (!silent) {
				try {
					silent = true;
					OutputReference output = outputP.getOutputReference();
					if (output != null) {
						timePointTF.initialize(resultModel, output.getContextId());
						timePointTF.setEnabled(true);
					} else {
						timePointTF.setTime(null);
						timePointTF.setEnabled(false);
					}
					// The previous filter is removed before a new one is added, so filters do not
					// pile up on the input list.
					if (inputFilter != null)
						inputsLP.removeFilter(inputFilter);
					inputFilter = new ProbabilisticInputFilter();
					// refs stays null when there is no output, no result model or no correlation
					// types. It becomes an empty list when types exist but none is selected.
					List<OutputReference> refs = null;
					if (output != null && resultModel != null) {
						List<ECorrelationCoefficientType> correlations =  resultModel
							.getAvailableCorrelationTypes(output.getContextId());
						GUIUtil.setData(correlationTypeComboBoxModel,correlations);
						if(correlations != null) {
							ECorrelationCoefficientType type = (ECorrelationCoefficientType) correlationTypeComboBoxModel.getSelectedItem();
							if (type != null) {
								refs = resultModel.getGroupedProbabilisticInputs(type, output);
								inputFilter.setReferences(refs);
							} else {
								refs = new ArrayList<OutputReference>();
							}
						} 					
					} 
					inputsLP.addFilter(inputFilter);
					inputsLP.setSelectedObjects(refs);
				} finally {
					// Resetting in finally means a failure part-way through does not leave the
					// handler muted for later events.
					silent = false;
				}
			}
		}
	}

	protected void createContent() {
		OutputSelectedHandler handler = new OutputSelectedHandler();
		outputP = new ResultSelectButtonPanel();
		outputP.addPropertyChangeListener("selected-results", handler);
		correlationTypeComboBoxModel = new DefaultComboBoxModel();
		correlationTypeCB = EcolegoComponentFactory.createComboBox(correlationTypeComboBoxModel);
		correlationTypeCB.addItemListener(handler);
		new EcolegoComponentFactory();
		onlyRequiredCB = EcolegoComponentFactory.createComboBox(new String[]{ ONLY_REQUIRED, ALL_PARAMETERS});
		timePointTF = new TimePointComboBox();
		// Bin count is bounded from 1 to Integer.MAX_VALUE, so zero or negative values fall
		// outside the field's range.
		noBinsTF =
			EcolegoComponentFactory.createBoundedIntegerTextField(1,
				Integer.MAX_VALUE);
		inputsLP = new ResultSelectPanel();

		transCB = EcolegoComponentFactory.createComboBox(ECorrelationDataProcess.getTypes());
		showR2CB = ComponentFactory.createCheckBox();
	}
	/**
	 * @return the results
	 */
	protected ResultModel getResultModel() {
		return resultModel;
	}
	
	public JPanel buildPanel() {
		// Seven columns (label, gap, three widget columns with gaps) and thirteen rows, which hold
		// seven content rows separated by 3dlu gaps. The last row is used only for R².
		FormLayout layout =
			new FormLayout(
				"right:max(40dlu;pref), 3dlu, left:max(40dlu;pref), 3dlu, left:max(100dlu;pref), 3dlu, pref:grow",
				"pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref,3dlu,pref");

		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.setDefaultDialogBorder();

		builder.addLabel(EcolegoLabels.OUTPUT, cc.xy(1, 1));
		builder.add(outputP.getView(), cc.xyw(3, 1, 5, "f,t"));

		builder.addLabel(EcolegoLabels.INPUTS, cc.xy(1, 3));
		builder.add(onlyRequiredCB, cc.xy(3, 3, "f,f"));
		
		builder.addLabel(EcolegoLabels.TIME_POINT, cc.xy(1, 5));
		builder.add(timePointTF, cc.xy(3, 5, "f,c"));

		builder.addLabel(EcolegoLabels.MAX_NUMBER_OF_BINS, cc.xy(1, 7));
		builder.add(noBinsTF, cc.xy(3, 7, "f,c"));

		builder.addLabel(EcolegoLabels.TYPE,cc.xy(1,9));
		builder.add(correlationTypeCB,cc.xyw(3,9,3,"f,c"));
		builder.addLabel(EcolegoLabels.TRANSFORMATION, cc.xy(1, 11));
		builder.add(transCB, cc.xy(3, 11));
		// The R² row is laid out only if canPlotR2 is true when buildPanel runs; otherwise
		// showR2CB exists but is never shown.
		if(canPlotR2) {
			builder.addLabel(EcolegoLabels.R2, cc.xy(1, 13));
			builder.add(showR2CB, cc.xyw(3, 13, 3));
		}
		return builder.getPanel();
	}
	
	public void readValues(PresentationModel presentationModel ,Chart dataPlot) {
		// Only the result model is picked up and the type list emptied. The types are refilled the
		// next time the output selection fires the handler.
		resultModel = presentationModel.getParent().getSimulationModel().getResultModel();
		correlationTypeComboBoxModel.removeAllElements();
	}

	public void release() {
		resultModel = null;
		outputP.setOutputReference(null);
		inputsLP.readValues(null);
	}
	
}
