/*
 * Wraps a single time-series editor for an external model. createComponents makes the editor, and
 * createView puts it in the top row of a one-column form that grows to fill the width. readValues
 * and storeValues copy the model's time series into the editor and out of it.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;

import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.component.TimeSeriesPanel;
import se.belbezo.facilialib.gui.component.AbstractPanel;

public class ExternalModelTimePanel extends AbstractPanel {
	protected TimeSeriesPanel timeSeriesP;

	@Override
	public void createComponents() {
		timeSeriesP = new TimeSeriesPanel();
	}

	@Override
	public JPanel createView() {

		FormLayout layout = new FormLayout("0dlu:grow",
		"pref,3dlu,0dlu:grow");
		
		CellConstraints cc = new CellConstraints();
		PanelBuilder builder = new PanelBuilder(layout);

		// The "f,f" alignment fills the cell in both directions.
		builder.add(timeSeriesP, cc.xy(1, 1, "f,f"));

		return builder.getPanel();
	}
	
	public void storeValues(DataModel parent, ExternalModel workingCopy){
		workingCopy.setTimeSeries(timeSeriesP.storeValues());
	}
	
	public void readValues(DataModel dataModel, ExternalModel workingCopy) {
		timeSeriesP.readValues(workingCopy.getTimeSeries());
	}

}
