/*
 * Settings form for the EFAST method, using six of its seven layout rows: base sample size, the
 * Fourier value, the curve count, a groups check box, the evaluation count and the seed. readImpl
 * stores whichever of the four EFAST keys changed, and writeImpl refills every control from the
 * settings.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class EFASTPanel extends AbstractSASettingsPanel {

	private BoundedIntegerTextField tfSampleSize;

	private JComboBox cbFourier;

	private JComboBox cbCurves;

	private JCheckBox cbUseGroups;

	public EFASTPanel() {
		super(7, 2, AnalysisMethodInfo.EFAST);

	}

	@Override
	public void readImpl(AnalysisMethodParameterInfo key) {
		SensitivityAnalysisSettings sett = getSettings();

		// Keys not listed here are ignored; the seed is stored by the base class.
		if (key == AnalysisMethodParameterInfo.EFAST_METHOD_BASE_SAMPLE_SIZE) {
			Integer iter = tfSampleSize.getValue();
			sett.setBaseSampleSize(iter);
		} else if (key == AnalysisMethodParameterInfo.EFAST_METHOD_MI) {
			sett.putSetting(key, cbFourier.getSelectedItem());
		} else if (key == AnalysisMethodParameterInfo.EFAST_METHOD_NR) {
			sett.putSetting(key, cbCurves.getSelectedItem());
		} else if (key == AnalysisMethodParameterInfo.EFAST_USE_GROUPS) {
			sett.setCalculateGroups(AnalysisMethodInfo.EFAST, cbUseGroups.isSelected());

		}

	}

	@Override
	public void writeImpl() {

		tfSampleSize.setText("" + getSettings().getBaseSampleSize());

		// Both combo models are rebuilt before the stored values are selected, so each selection
		// is made against the current list of choices.
		cbFourier.setModel(new DefaultComboBoxModel(forierValues()));

		cbCurves.setModel(new DefaultComboBoxModel(searchCurves()));

		cbFourier.setSelectedItem(getSettings().getInteger(AnalysisMethodParameterInfo.EFAST_METHOD_MI.getKey()));

		cbCurves.setSelectedItem(getSettings().getInteger(AnalysisMethodParameterInfo.EFAST_METHOD_NR.getKey()));

		cbUseGroups.setSelected(getSettings().getBoolean(AnalysisMethodParameterInfo.EFAST_USE_GROUPS.getKey()));

	}

	/**
	 * Builds the choices 1 to 5: with n = 5, v becomes 1, 2, 3, 4, 5.
	 */
	private Object[] searchCurves() {
		int n = 5;
		Integer[] v = new Integer[n];

		for (int k = 0; k < n; k++)
			v[k] = k + 1;

		return v;
	}

	@Override
	protected void createView() throws Exception {

		// The sample size field accepts values from 0 to Integer.MAX_VALUE.
		tfSampleSize = new BoundedIntegerTextField(0, Integer.MAX_VALUE);
		add(tfSampleSize, AnalysisMethodParameterInfo.EFAST_METHOD_BASE_SAMPLE_SIZE);

		cbFourier = ComponentFactory.createComboBox(forierValues());
		add(cbFourier, AnalysisMethodParameterInfo.EFAST_METHOD_MI);

		cbCurves = ComponentFactory.createComboBox(searchCurves());
		add(cbCurves, AnalysisMethodParameterInfo.EFAST_METHOD_NR);

		cbUseGroups = ComponentFactory.createCheckBox();
		add(cbUseGroups, AnalysisMethodParameterInfo.EFAST_USE_GROUPS);

		// The order of these calls sets the order of the rows on screen.
		addModelEvaluationComponent();
		addSeedComponent();

	}

	/**
	 * The only Fourier choice offered is 4.
	 */
	private Integer[] forierValues() {
		return new Integer[] { 4 };
	}
}
