/*
 * Settings form for the FAST method: base sample size, a Fourier choice and the evaluation count
 * fill three of its five layout rows. There is no seed control, so write leaves the seed alone.
 * readImpl stores the changed key, and writeImpl refills both controls from the settings.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class FASTPanel extends AbstractSASettingsPanel {

	
	private BoundedIntegerTextField tfSampleSize;

	private JComboBox cbFourier;

	private JComboBox cbMethod;

	
	public FASTPanel() {
		super(5,2, AnalysisMethodInfo.FAST);

	}

	@Override
	public void readImpl(AnalysisMethodParameterInfo key) {
		SensitivityAnalysisSettings sett = getSettings();

		// Only the two FAST keys are handled; any other key is ignored.
		if (key == AnalysisMethodParameterInfo.FAST_METHOD_BASE_SAMPLE_SIZE) {
			Integer iter = tfSampleSize.getValue();
			sett.setBaseSampleSize(iter);
		} else if (key == AnalysisMethodParameterInfo.FAST_METHOD_MI) {
			sett.putSetting(key, cbFourier.getSelectedItem());
		}

	}

	@Override
	public void writeImpl() {

		tfSampleSize.setText("" + getSettings().getBaseSampleSize());

		// The model is rebuilt before the stored value is selected.
		cbFourier.setModel(new DefaultComboBoxModel(forierValues()));
		Object sel = getSettings().getInteger(AnalysisMethodParameterInfo.FAST_METHOD_MI.getKey());
		cbFourier.setSelectedItem(sel);
	}

	

	@Override
	protected void createView() throws Exception {

		tfSampleSize = new BoundedIntegerTextField(0, Integer.MAX_VALUE);
		add(tfSampleSize, AnalysisMethodParameterInfo.FAST_METHOD_BASE_SAMPLE_SIZE);

		cbFourier = ComponentFactory.createComboBox(forierValues());
		add(cbFourier, AnalysisMethodParameterInfo.FAST_METHOD_MI);

		addModelEvaluationComponent();
		
	}

	/**
	 * The only choice offered is 4.
	 */
	private Integer[] forierValues() {
		return new Integer[] { 4 };
	}
}
