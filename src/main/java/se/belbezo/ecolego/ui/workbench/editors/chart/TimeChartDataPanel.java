/*
 * Edits the dataset of a time chart through a Swing form: which outputs to plot, the time series,
 * whether solver time points are included, and, for probabilistic results, mean, median, lower and
 * upper percentiles and one or all iterations. The constructor creates the widgets and their
 * listeners, buildPanel lays them out, readValues copies a dataset into the widgets and
 * storeValues writes them back. buildPanel must run before readValues, because readValues shows or
 * hides statisticsP, which only buildPanel assigns. release detaches the output and time-series
 * subpanels.
 */
package se.belbezo.ecolego.ui.workbench.editors.chart;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.TimeChart;
import se.belbezo.ecolego.presentation.data.TimeResultDataset;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.ResultSelectPanel;
import se.belbezo.ecolego.ui.component.TimeSeriesPanel;
import se.belbezo.ecolego.ui.workbench.editors.IEditorPanel;
import se.belbezo.facilialib.gui.component.BoundedDoubleTextField;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.pdfeditor.StatisticsInfo;
import se.belbezo.facilialib.gui.util.ComponentEnabler;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class TimeChartDataPanel implements IEditorPanel<PresentationModel, Chart>
{
	ResultSelectPanel xOutputsP;
	TimeSeriesPanel timeSeriesP;

	JCheckBox includeSolverTimePointsCB;

	JPanel statisticsP;

	JCheckBox meanCB;

	JCheckBox lowerPercCB;

	JCheckBox medianCB;

	JCheckBox upperPercCB;

	BoundedDoubleTextField lowerPercTF;

	BoundedDoubleTextField upperPercTF;

	BoundedIntegerTextField iterationTF;

	JCheckBox iterationCB;

	JCheckBox allIterationsCB;

	public TimeChartDataPanel()
	{
		createContent();
	}

	private void createContent()
	{
		xOutputsP = new ResultSelectPanel();
		timeSeriesP = new TimeSeriesPanel();

		includeSolverTimePointsCB = ComponentFactory.createCheckBox(EcolegoLabels.INCLUDE_SOLVER_TIME_VECTOR);

		meanCB = ComponentFactory.createCheckBox(StatisticsInfo.MEAN.getName());
		lowerPercCB = ComponentFactory.createCheckBox(EcolegoLabels.LOWER_PERCENTILE);
		medianCB = ComponentFactory.createCheckBox(StatisticsInfo.MEDIAN.getName());
		upperPercCB = ComponentFactory.createCheckBox(EcolegoLabels.UPPER_PERCENTILE);

		// Both percentile fields accept 0 to 100 and start disabled, and each percentile checkbox
		// gets a ComponentEnabler listener built around its matching field.
		lowerPercTF = ComponentFactory.createBoundedDoubleTextField(0.0, 100.0);
		lowerPercTF.setEnabled(false);
		upperPercTF = ComponentFactory.createBoundedDoubleTextField(0.0, 100.0);
		upperPercTF.setEnabled(false);

		lowerPercCB.addItemListener(new ComponentEnabler(lowerPercTF));
		upperPercCB.addItemListener(new ComponentEnabler(upperPercTF));

		// The 0 to 100 range is only a starting range, because readValues replaces the maximum
		// whenever probabilistic results exist.
		iterationTF = ComponentFactory.createBoundedIntegerTextField(0, 100);
		iterationCB = ComponentFactory.createCheckBox(EcolegoLabels.ITERATION);
		allIterationsCB = ComponentFactory.createCheckBox(EcolegoLabels.ALL);
		// The single-iteration box gates the 'all' box. While it is ticked, 'all' is enabled and
		// the number field is editable only if 'all' is off. Unticking it disables both and clears
		// 'all'.
		iterationCB.addItemListener(new ItemListener()
		{

			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (iterationCB.isSelected())
				{
					iterationTF.setEnabled(!allIterationsCB.isSelected());
					allIterationsCB.setEnabled(true);
				}
				else
				{
					iterationTF.setEnabled(false);
					allIterationsCB.setEnabled(false);
					allIterationsCB.setSelected(false);
				}
			}
		});
		// Ticking 'all' disables the number field and unticking it enables the field again,
		// whatever the state of the single-iteration box.
		allIterationsCB.addItemListener(new ItemListener()
		{

			@Override
			public void itemStateChanged(ItemEvent e)
			{
				iterationTF.setEnabled(!allIterationsCB.isSelected());
			}
		});

	}

	@Override
	public JPanel buildPanel()
	{
		// Checkboxes sit in column 3, their value fields fill column 5 horizontally, and the 'all'
		// box goes in the growing column 7. Row 5 stays empty.
		FormLayout smallLayout = new FormLayout("right:max(40dlu;pref),3dlu,left:max(40dlu;pref), 3dlu, left:max(40dlu;pref), 3dlu, pref:grow ", "pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref");
		PanelBuilder builder = new BelbezoPanelBuilder(smallLayout);

		CellConstraints cc = new CellConstraints();

		builder.addSeparator(EcolegoLabels.STATISTICS, cc.xyw(1, 1, 7));
		builder.add(meanCB, cc.xy(3, 3));
		builder.add(medianCB, cc.xy(3, 7));
		builder.add(lowerPercCB, cc.xy(3, 9));
		builder.add(lowerPercTF, cc.xy(5, 9, "f,c"));
		builder.add(upperPercCB, cc.xy(3, 11));
		builder.add(upperPercTF, cc.xy(5, 11, "f,c"));
		builder.add(iterationCB, cc.xy(3, 13));
		builder.add(iterationTF, cc.xy(5, 13, "f,c"));
		builder.add(allIterationsCB, cc.xy(7, 13));

		// The panel is kept in a field so that readValues can toggle its visibility.
		statisticsP = builder.getPanel();

		// The outer form is one growing column, and only the outputs row grows vertically, so the
		// output selector takes any spare height.
		FormLayout layout = new FormLayout("0dlu:grow", "pref, 3dlu, pref:grow, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref");
		builder = new BelbezoPanelBuilder(layout);
		builder.setDefaultDialogBorder();
		builder.addSeparator(EcolegoLabels.OUTPUTS, cc.xy(1, 1));
		builder.add(xOutputsP, cc.xy(1, 3, "f,f"));
		builder.addSeparator("Time-series", cc.xy(1, 5));
		builder.add(includeSolverTimePointsCB, cc.xy(1, 7));
		builder.add(timeSeriesP, cc.xy(1, 9, "f,f"));
		builder.add(statisticsP, cc.xy(1, 11, "f,f"));

		return builder.getPanel();
	}

	@Override
	public void readValues(PresentationModel presentationModel, Chart chart)
	{
		ResultModel resultModel = presentationModel.getParent().getSimulationModel().getResultModel();

		if (resultModel.isProbabilisticDataAvailable())
		{
			// The iteration maximum becomes the largest simulation count across all contexts. For
			// example, contexts with 100 and 250 simulations give a range of 0 to 250.
			iterationTF.setMinValue(0);
			int max = 0;
			for (SimulationContext context : resultModel.getParent().getContexts())
			{
				max = Math.max(max, context.getNumberOfSimulations());
			}
			iterationTF.setMaxValue(max);
		}

		// A null dataset leaves every widget as it was, and only the iteration bounds and the
		// statistics visibility are updated.
		TimeResultDataset dataset = (TimeResultDataset) chart.getDataset();

		if (dataset != null)
		{
			xOutputsP.readValues(dataset.getOutputReferences());
			includeSolverTimePointsCB.setSelected(dataset.isIncludeSolverTimePoints());
			timeSeriesP.readValues(dataset.getTimeSeriesList());

			meanCB.setSelected(dataset.getHasMean());
			medianCB.setSelected(dataset.getHasMedian());
			lowerPercCB.setSelected(dataset.getHasLowerPercentile());
			upperPercCB.setSelected(dataset.getHasUpperPercentile());
			lowerPercTF.setValue(dataset.getLowerPercentile());
			upperPercTF.setValue(dataset.getUpperPercentile());

			// For all iterations the number is cleared. iterationCB is selected first so that its
			// listener enables allIterationsCB before that box is ticked, and ticking it then
			// disables the number field.
			if (dataset.getHasAllIterations())
			{
				iterationTF.setValue(null);
				iterationCB.setSelected(true);
				allIterationsCB.setSelected(true);
			}
			else
			{
				// Otherwise the stored iteration is shown and 'all' is cleared explicitly, so an
				// earlier selection does not persist.
				iterationTF.setValue(dataset.getIteration());
				iterationCB.setSelected(dataset.getHasIteration());
				allIterationsCB.setSelected(false);
			}

		}

		// The statistics controls are hidden entirely when no probabilistic data is available.
		statisticsP.setVisible(resultModel.isProbabilisticDataAvailable());
	}

	@Override
	public void storeValues(PresentationModel presentationModel, Chart chart)
	{

		// Unlike readValues, this casts the chart to TimeChart and uses the dataset without a null
		// check, so the chart must already carry one.
		TimeResultDataset dataset = ((TimeChart) chart).getDataset();

		dataset.setTimeSeriesList(timeSeriesP.storeValues());
		dataset.setOutputs(xOutputsP.storeValues());
		dataset.setIncludeSolverTimePoints(includeSolverTimePointsCB.isSelected());
		dataset.setHasMean(meanCB.isSelected());
		dataset.setHasMedian(medianCB.isSelected());

		// An unticked percentile is stored as null rather than the field's value. For example,
		// with the lower box off and 5 in the field, null is stored.
		if (lowerPercCB.isSelected())
			dataset.setLowerPercentile(lowerPercTF.getValue());
		else
			dataset.setLowerPercentile(null);

		if (upperPercCB.isSelected())
			dataset.setUpperPercentile(upperPercTF.getValue());
		else
			dataset.setUpperPercentile(null);

		// 'All' takes precedence over a single iteration and is stored as the ALL_ITERATIONS
		// marker. With neither box ticked, the iteration is stored as null.
		if (allIterationsCB.isSelected())
			dataset.setIteration(TimeResultDataset.ALL_ITERATIONS);
		else if (iterationCB.isSelected())
			dataset.setIteration(iterationTF.getValue());
		else
			dataset.setIteration(null);
	}

	/**
	 * This is a standalone preview that installs the application defaults and shows the form
	 * without reading any values.
	 */
	public static void main(String[] args)
	{
		EcolegoDefaults.install();
		GUIUtil.showPanel(new TimeChartDataPanel().buildPanel());
	}

	/**
	 * This is called from TimeChartEditor.disconnect. It disconnects the output selector and
	 * clears the time-series panel by reading null.
	 */
	public void release()
	{
		xOutputsP.disconnect();
		timeSeriesP.readValues(null);

	}

}
