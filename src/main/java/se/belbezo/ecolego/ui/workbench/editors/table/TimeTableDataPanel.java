/*
 * Edits a time-series table. Each column takes an output and, when probabilistic results exist, a
 * statistic (mean, standard deviation or a percentile); rows take a list of time points and a flag
 * for adding solver time points. The constructor creates the widgets and wires each to the base
 * class's column or row change handler. buildColumnInfoPanel and buildRowInfoPanel lay them out,
 * and buildColumnInfoPanel must run before readValues because it creates statisticsP.
 * readColumnInfo and readRowInfo copy table info into the widgets; storeColumnInfo and
 * storeRowInfo copy widget state back into info objects.
 */
package se.belbezo.ecolego.ui.workbench.editors.table;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.DataConstants;
import se.belbezo.ecolego.presentation.IColumnInfo;
import se.belbezo.ecolego.presentation.IRowInfo;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.TimeColumnInfo;
import se.belbezo.ecolego.presentation.TimeRowInfo;
import se.belbezo.ecolego.presentation.TimeTable;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.ResultSelectButtonPanel;
import se.belbezo.ecolego.ui.component.TimeSeriesPanel;
import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.pdfeditor.StatisticsInfo;
import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.facilialib.gui.util.ComponentEnabler;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

/**
 * Guielement for contents of time indexed tables (time series). 
 * 
 * 
 */
public class TimeTableDataPanel extends AbstractTableDataPanel {

	/**
	 * Picks the output shown in the current column; its "selected-results" property changes reach
	 * the column change handler.
	 */
	ResultSelectButtonPanel outputP;

	JPanel statisticsP;

	JRadioButton meanRB, stdRB, percentileRB;
	/**
	 * Percentile value, bounded to 0–100 and editable only while percentileRB is selected.
	 */
	BoundedDoubleTextField percentileTF;

	JCheckBox includeSolverTimePointsCB;

	TimeSeriesPanel timeSeriesP;

	/**
	 * Creates a new instance of <code>TimeTableDataPanel</code>
	 * 
	 */
	public TimeTableDataPanel() {
		super();
		createContent();
	}

	private void createContent() {
		
		// Column widgets report to the column handler and row widgets to the row handler, so each
		// edit marks the matching info as changed.
		ChangeHandler columnChangeHandler = getColumnChangeHandler();
		ChangeHandler rowChangeHandler = getRowChangeHandler();
		
		outputP = new ResultSelectButtonPanel();
		outputP.addPropertyChangeListener("selected-results", columnChangeHandler);

		meanRB = EcolegoComponentFactory.createRadioButton(StatisticsInfo.MEAN.getName());
		meanRB.addItemListener(columnChangeHandler);
		stdRB = EcolegoComponentFactory.createRadioButton(StatisticsInfo.STD_DEV.getName());
		stdRB.addItemListener(columnChangeHandler);
		
		percentileTF = EcolegoComponentFactory.createBoundedDoubleTextField(0.0, 100.0);
		// Listens for both Enter and focus loss, so a typed percentile is registered either way.
		percentileTF.addActionListener(columnChangeHandler);
		percentileTF.addFocusListener(columnChangeHandler);
		// Starts disabled because no statistic is selected yet; the ComponentEnabler below toggles
		// it with percentileRB.
		percentileTF.setEnabled(false);
		
		percentileRB = EcolegoComponentFactory.createRadioButton(EcolegoLabels.PERCENTILE);
		percentileRB.addItemListener(columnChangeHandler);
		
		// Enable "percentileTF" if Percentile is selected
		percentileRB.addItemListener(new ComponentEnabler(percentileTF));

		// The group keeps at most one of mean, standard deviation and percentile selected.
		ButtonGroup bg = new ButtonGroup();
		bg.add(meanRB);
		bg.add(stdRB);
		bg.add(percentileRB);

		timeSeriesP = new TimeSeriesPanel();
		// Listens to the list model itself, so adding or removing time points counts as a row
		// change.
		timeSeriesP.getList().getModel().addListDataListener(rowChangeHandler);

		includeSolverTimePointsCB = ComponentFactory.createCheckBox(EcolegoLabels.INCLUDE_SOLVER_TIME_VECTOR);
		includeSolverTimePointsCB.addItemListener(rowChangeHandler);
		
	}

	public JPanel buildColumnInfoPanel() {
		CellConstraints cc = new CellConstraints();

		// The growing fifth column holds the percentile field beside its radio button.
		FormLayout smallLayout = new FormLayout("right:max(40dlu;pref),3dlu,left:max(40dlu;pref), 3dlu, pref:grow",
				"pref,3dlu,pref,3dlu,pref");

		PanelBuilder builder = new BelbezoPanelBuilder(smallLayout);

		builder.addLabel(EcolegoLabels.STATISTICS, cc.xy(1, 1));
		builder.add(meanRB, cc.xy(3, 1));
		builder.add(stdRB, cc.xy(3, 3));
		builder.add(percentileRB, cc.xy(3, 5));
		builder.add(percentileTF, cc.xy(5, 5, "f,c"));

		// Kept in a field so readValues can hide it when no probabilistic data exist.
		statisticsP = builder.getPanel();

		FormLayout columnLayout = new FormLayout("right:max(40dlu;pref),3dlu,left:max(100dlu;pref), left:max(50dlu;pref), 3dlu, pref:grow",
				"pref,3dlu,pref,3dlu,pref");

		builder = new BelbezoPanelBuilder(columnLayout);

		builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 1));
		builder.add(columnInfoNameTF, cc.xy(3, 1, "f,f"));

		builder.addLabel(EcolegoLabels.OUTPUT, cc.xy(1, 3));
		builder.add(outputP.getView(), cc.xyw(3, 3, 2, "f,f"));

		builder.add(statisticsP, cc.xyw(1, 5, 3, "f,f"));

		return builder.getPanel();
	}

	public JPanel buildRowInfoPanel() {
		CellConstraints cc = new CellConstraints();

		FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, left:max(100dlu;pref), 3dlu, pref:grow",
				"pref, 3dlu, pref, 3dlu, pref:grow");

		PanelBuilder builder = new BelbezoPanelBuilder(layout);

		builder.addLabel(EcolegoLabels.TITLE, cc.xy(1, 1));
		builder.add(rowInfoNameTF, cc.xy(3, 1, "f,f"));

		builder.addLabel(EcolegoLabels.TIME_POINTS, cc.xy(1, 3));
		builder.add(includeSolverTimePointsCB, cc.xy(3, 3));
		builder.add(timeSeriesP, cc.xyw(3, 5, 3, "f,f"));

		return builder.getPanel();
	}

	protected void readColumnInfo(int column) {
		super.readColumnInfo(column);

		TimeColumnInfo info = (TimeColumnInfo) getTable().getColumnInfo(column);

		OutputReference ref = null;

		if (info != null) {

			ref = info.getOutputReference();

			// A non-negative statistic is a percentile, e.g. 95.0 selects Percentile and shows 95;
			// other values are matched against the mean and standard deviation constants.
			if (info.getStatistics() >= 0.0) {
				percentileRB.setSelected(true);
				percentileTF.setValue(info.getStatistics());
			}
			else {
				// Clears the field so an earlier column's percentile is not shown.
				percentileTF.setValue(null);

				if (DataConstants.STATISTICS_MEAN.equals(info.getStatistics())) {
					meanRB.setSelected(true);
				}
				else if (DataConstants.STATISTICS_STD_DEV.equals(info.getStatistics())) {
					stdRB.setSelected(true);
				}
			}
		}

		// With no column info, ref stays null and the output selection is cleared.
		outputP.setOutputReference(ref);
	}

	protected void readRowInfo() {
		super.readRowInfo();

		TimeRowInfo info = ((TimeTable)getTable()).getRowInfo();

		includeSolverTimePointsCB.setSelected(info.isIncludeSolverTimePoints());
		timeSeriesP.readValues(info.getTimeSeriesList());
	}
	
	public void readValues(PresentationModel presentationModel, Table t) {
		super.readValues(presentationModel, t);		
		// Switches to silent for this block and restores the previous state in finally, even if
		// reading the result model throws.
		boolean wasSilent = setSilent(true);
		try {
			ResultModel resultModel = presentationModel.getTablesModel().getResultModel();
			// Statistics apply only to probabilistic results, so the panel is shown only when such
			// data exist.
			if(resultModel.isProbabilisticDataAvailable()) {
				statisticsP.setVisible(true);
			} else {
				statisticsP.setVisible(false);
			}	
		} finally {
			setSilent(wasSilent);
		}
	}

	protected IRowInfo storeRowInfo() {
		// The base class builds the info with its common fields; the cast holds for time tables.
		TimeRowInfo info = (TimeRowInfo) super.storeRowInfo();
		info.setTimeSeriesList(timeSeriesP.storeValues());
		info.setIncludeSolverTimePoints(includeSolverTimePointsCB.isSelected());
		return info;
	}

	protected IColumnInfo storeColumnInfo(int col) {
		TimeColumnInfo info = (TimeColumnInfo) super.storeColumnInfo(col);
		OutputReference ref = outputP.getOutputReference();
		
		info.setOutputReference(ref);

		if (percentileRB.isSelected()) {
			// An empty percentile field is stored as 0.0.
			if (percentileTF.getValue() == null) {
				info.setStatistics(0.0);
			}
			else {
				info.setStatistics(percentileTF.getValue());
			}
		}
		else if (meanRB.isSelected()) {
			info.setStatistics(DataConstants.STATISTICS_MEAN);
		}
		else if (stdRB.isSelected()) {
			info.setStatistics(DataConstants.STATISTICS_STD_DEV);
		}
		
		return info;
	}

	public void release() {
		super.release();
		// Clears the time point list and the output selection.
		timeSeriesP.readValues(null);
		outputP.setOutputReference(null);
	}
	
	/**
	 * Standalone demo: builds the panel, adds a new time table to a fresh project and shows it.
	 */
	public static void main(String[] args) throws Exception {
		Initializer.init(false);

		EcolegoProject project = new EcolegoProject("dfjkal");

		TimeTableDataPanel timeTableP = new TimeTableDataPanel();

		JPanel panel = timeTableP.buildPanel();

		TimeTable table = project.getPresentationModel().getFactory().createTimeTable();
		project.getPresentationModel().getTablesModel().add(table);
		timeTableP.readValues(project.getPresentationModel(), table);

		GUIUtil.showPanel(panel);
	}

}
