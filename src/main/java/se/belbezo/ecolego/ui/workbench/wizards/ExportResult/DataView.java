/*
 * Data-selection wizard page that wraps a ResultSelectPanel with wildcards allowed and the divider
 * at the halfway point. The selected outputs appear on the panel's right side, and its
 * "selected-results" property events are forwarded to listeners. The same TITLE serves as this
 * page's card name and as its header title.
 */
package se.belbezo.ecolego.ui.workbench.wizards.ExportResult;

import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.JComponent;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.ui.component.ResultSelectPanel;
import se.belbezo.ecolego.ui.workbench.wizard.IWizardView;
import se.belbezo.ecolego.ui.workbench.wizard.InfoPanelData;
import se.belbezo.facilialib.gui.component.AbstractPanel;

public class DataView extends AbstractPanel implements IWizardView{

	private ResultSelectPanel resultPanel;
	private static final String TITLE = "Selecting data";
	private static final String SUBTITLE = "Select the data that you want to export";

	@Override
	protected void createComponents() {
		resultPanel = new ResultSelectPanel();
		resultPanel.setAllowWildcards(true);
		resultPanel.setDefaultDividerLocation(0.5d);
	}

	public void initResultPanel(Collection<OutputReference> selectedOutputs) {
		// A null collection is shown as an empty selection rather than being passed on.
		if(selectedOutputs != null) {
			// The array is sized to the collection, so toArray fills it in place.
			resultPanel.setRightObjects(selectedOutputs.toArray(new OutputReference[selectedOutputs.size()]));
		}else {
			resultPanel.setRightObjects(new OutputReference[0]);
		}
	}

	@Override
	protected JComponent createView() {
		return resultPanel.getView();
	}

	@Override
	public String getViewTitle() {
		return TITLE;
	}

	public void setIndicesHidden(boolean indicesHidden) {
		resultPanel.setIndicesHidden(indicesHidden);
	}

	public void setSelectedOutputs(Collection<OutputReference> selectedOutputs) {
		resultPanel.setSelectedObjects(selectedOutputs);
	}

	public void whenSelectedOutputsChange(PropertyChangeListener listener) {
		// Listeners receive only this one property, whose new value DataPresenter reads as the
		// selected outputs.
		resultPanel.addPropertyChangeListener("selected-results", listener);
	}

	@Override
	public InfoPanelData getInfoPanelData() {
		// A new InfoPanelData is built on every call.
		return new InfoPanelData(TITLE, SUBTITLE);
	}

}
