/*
 * Edits a chart's domain axis either as a numeric simulation-time axis or as a calendar-date axis,
 * showing one of two editor cards chosen by a pair of radio buttons. createComponents builds both
 * editors, the buttons and the card panel that createView then lays out. setAxis loads the given
 * axis into both editors, converting its range through the result model, so setModel must be given
 * a non-null model first. getAxis and getAxisName read from whichever editor's button is selected.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.CardLayout;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.data.Range;
import org.jfree.data.time.DateRange;

import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

@SuppressWarnings("serial")
public class TimeOrDateAxisPanel extends AbstractPanel implements IAxisPanel {
	AxisPanel timeAxisP;
	DateAxisPanel dateAxisP;
	/**
	 * Card layout of delegateP; its cards are keyed by the TIME and DATE names of ETimeMode.
	 */
	CardLayout layout;
	private JRadioButton timeB;
	private JRadioButton dateB;
	private JPanel delegateP;
	/**
	 * Result model of the simulation owning the presentation model, used only by setAxis to
	 * convert between time values and dates.
	 */
	private ResultModel resultModel;

	public void setModel(PresentationModel presentationModel) {
		// Reaches the result model through the presentation model's parent simulation model; a
		// null argument clears it.
		if(presentationModel != null) {
			this.resultModel = presentationModel.getParent().getSimulationModel().getResultModel();
		} else {
			resultModel = null;
		}
	}

	public void setTimeMode(SimulationSettings.ETimeMode timeMode) {
		// Only the radio selection changes here: setSelected fires no action event, so the visible
		// card is not switched.
		if(timeMode == SimulationSettings.ETimeMode.TIME) {
			timeB.setSelected(true);
		} else {
			dateB.setSelected(true);
		}
		
	}

	@Override
	protected JComponent createView() {
		FormLayout layout = new FormLayout(
                "right:max(40dlu;pref), 3dlu, 60dlu:grow",   // columns
                "pref, 3dlu, pref, 3dlu, pref"); // rows
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		// The card panel spans all three columns on the first row, above the type choice.
		builder.add(delegateP, cc.xyw(1, 1, 3, "f,f"));
		builder.addLabel(Labels.TYPE, cc.xy(1, 3));
		builder.add(timeB, cc.xy(3, 3));
		builder.add(dateB, cc.xy(3, 5));
		return builder.getPanel();
	}

	@Override
	protected void createComponents() {
		timeB = ComponentFactory.createRadioButton(SimulationSettings.ETimeMode.TIME.toString());
		// Each button shows the card whose key equals its own label text, so labels and card keys
		// must stay the same strings.
		timeB.addActionListener(evt->layout.show(delegateP, SimulationSettings.ETimeMode.TIME.toString()));
		dateB = ComponentFactory.createRadioButton(SimulationSettings.ETimeMode.DATE.toString());
		dateB.addActionListener(evt->layout.show(delegateP, SimulationSettings.ETimeMode.DATE.toString()));
		ButtonGroup group = new ButtonGroup();
		group.add(timeB);
		group.add(dateB);
		
		timeAxisP = new AxisPanel();
		dateAxisP = new DateAxisPanel();
		// The listeners read the layout field only when clicked, so assigning it after they are
		// added still works.
		layout = new CardLayout();
		delegateP = new JPanel(layout);
		delegateP.add(timeAxisP.getView(), SimulationSettings.ETimeMode.TIME.toString());
		delegateP.add(dateAxisP.getView(), SimulationSettings.ETimeMode.DATE.toString());
	}

	
	public static void main(String[] args) {
		EcolegoDefaults.install();
		GUIUtil.showPanel(new TimeOrDateAxisPanel().getView());
	}

	public void setAxisName(String axisLabel) {
		timeAxisP.setAxisName(axisLabel);
		dateAxisP.setAxisName(axisLabel);
	}
	public void setAxis(ValueAxis axis) {
		ValueAxis timeAxis;
		DateAxis dateAxis;
		// Both editors are always filled: the given axis goes to its matching editor and a
		// converted copy to the other, so switching the type keeps the range.
		if(axis instanceof DateAxis) {
			dateAxis = (DateAxis) axis;
			timeAxis = PresentationObjectFactory.createNumberAxis(dateAxis.getLabel(), dateAxis.isAutoRange());
			Date minDate = dateAxis .getMinimumDate();
			Date maxDate = dateAxis .getMaximumDate();
			double minTime = resultModel.convertDateToTime(minDate);
			double maxTime = resultModel.convertDateToTime(maxDate);
			// The converted range is set only when strictly increasing; a date axis from one date
			// to that same date gives equal times, and the new number axis keeps the range the
			// factory gave it.
			if(minTime < maxTime) {
				timeAxis.setRange(new Range(minTime, maxTime));
			}
			dateB.setSelected(true);
			layout.show(delegateP, SimulationSettings.ETimeMode.DATE.toString());
		} else {
			timeAxis = axis;
			dateAxis = PresentationObjectFactory.createDateAxis(timeAxis.getLabel(), timeAxis.isAutoRange());
			double minTime = axis.getLowerBound();
			double maxTime = axis.getUpperBound();
			Date minDate = resultModel.convertTimeToDate(minTime);
			Date maxDate = resultModel.convertTimeToDate(maxTime);
			// Both the time bounds and their converted dates must be strictly increasing before
			// the date range is set.
			if(minTime < maxTime && minDate.getTime() < maxDate.getTime()) {
				dateAxis.setRange(new DateRange(minDate, maxDate));
			}
			timeB.setSelected(true);
			layout.show(delegateP, SimulationSettings.ETimeMode.TIME.toString());
		}
		timeAxisP.setAxis(timeAxis);
		dateAxisP.setAxis(dateAxis);
	}
	public ValueAxis getAxis() {
		// With neither button selected, as after construction before setAxis or setTimeMode, the
		// date editor's axis is returned.
		if(timeB.isSelected()) {
			return timeAxisP.getAxis();
		}
		return dateAxisP.getAxis();
	}
	public String getAxisName() {
		if(timeB.isSelected()) {
			return timeAxisP.getAxisName();
		}
		return dateAxisP.getAxisName();
	}

}
