/*
 * Settings form for the Garten method with no controls: the default nine-row grid stays empty, so
 * only the description shows, and readImpl and writeImpl do nothing.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels;

import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;

public class GartenPanel extends AbstractSASettingsPanel {

	
	public GartenPanel() {
		super(AnalysisMethodInfo.GARTEN);
	}

	@Override
	protected void createView() throws Exception {
	}

	@Override
	protected void readImpl(AnalysisMethodParameterInfo key) {
	}

	@Override
	protected void writeImpl() {
	}

}
