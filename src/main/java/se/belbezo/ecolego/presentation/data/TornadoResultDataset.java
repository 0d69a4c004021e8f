/*
 * Builds a tornado bar chart dataset from the correlations between one output and a list of inputs
 * at a single time point. createData queries the ResultModel and sorts the values by magnitude
 * together with a copy of the inputs that supplies the bar names. It then adds one single-bar
 * series per input, largest first at x = 1, up to numberOfBins bars, into an ExtendedXYDataset
 * wrapped with bar width 1. Setters for the time point, correlation type, process and model
 * rebuild through notifyDataChanged. Output, inputs and bin count only take effect at the next
 * rebuild. setDataChanging(true) suppresses rebuilding while settings change.
 */
package se.belbezo.ecolego.presentation.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jfree.data.xy.XYBarDataset;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.util.ExtendedXYDataset;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.Util;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class TornadoResultDataset extends XYBarDataset implements ResultModelDataset
{

    OutputReference output;
    List<OutputReference> inputs;
    int numberOfBins;
    /**
     * Time at which the correlations are taken. It starts at 0.
     */
    Double timePoint;
    ECorrelationCoefficientType correlationType = ECorrelationCoefficientType.PEARSON;
    ResultModel resultModel;
    private ECorrelationDataProcess process = ECorrelationDataProcess.NONE;
    /**
     * While this is true, createData does nothing, so a batch of setters can run without repeated
     * model queries.
     */
    private boolean dataChanging;
    private boolean showR2;
	/**
	 * Passed to getProbabilisticInputs when the correlation type changes.
	 */
	private boolean onlyReq;

    public TornadoResultDataset()
    {
	// Bar width 1 matches the integer rank used as each bar's x value.
	super(new ExtendedXYDataset(), 1);
	numberOfBins = 10;
	timePoint = 0.0;
	inputs = new ArrayList<OutputReference>();
	showR2 = false;
    }

    public Double getTimePoint()
    {
	return timePoint;
    }

    private void createData()
    {
	if (!dataChanging)
	{
	    ExtendedXYDataset dataSet = (ExtendedXYDataset) getUnderlyingDataset();
	    // The underlying dataset stays silent while it is refilled, and every exit path calls
	    // setSilent(false, true) to end the silence.
	    dataSet.setSilent(true);
	    dataSet.clear();
	    if (resultModel != null && output != null)
	    {
		// No inputs, or no correlations, leave the dataset empty.
		if (inputs.size() == 0)
		{
		    dataSet.setSilent(false, true);
		    return;
		}

		List<Double> data = null;
		try
		{
			data = CollectionUtil.asList(resultModel.getCorrelations(output, inputs, timePoint, correlationType, process));			    
		    if (data == null || data.size() == 0)
		    {
			dataSet.setSilent(false, true);
			return;
		    }

			ArrayList<OutputReference> inputsSorted = new ArrayList<OutputReference>();
			inputsSorted.addAll(inputs);			
			// The comparator orders by ascending absolute value, so the loop below walks from the
			// end to take the largest first.
			CollectionUtil.sort(data, inputsSorted, new UnsignedComparator<Double>());
			final int size = data.size();
			int rank = 1;
			// add the largest absolute correlations first, ranked from 1
			for (int i = size - 1; i >= 0 && rank <= numberOfBins; i--, rank++)
			{				
			    // Each input becomes its own series with a single point (rank, correlation),
			    // keeping the sign. For example, correlations [0.2, -0.8, 0.5] give bars -0.8 at
			    // 1, 0.5 at 2 and 0.2 at 3.
			    final double[][] series = { new double[] { rank }, new double[] { data.get(i) } };
			    final String key = inputsSorted.get(i).toString();			    
			    dataSet.addSeries(key, series);
			}
		}
		catch (Exception e)
		{
		    // A failed query keeps whatever bars were added before the failure.
		    e.printStackTrace();
		}
	    }
	    dataSet.setSilent(false, true);
	}
    }

    private class UnsignedComparator<D extends Number> implements Comparator<D>
    {

	/**
	 * Compares magnitudes only, so -0.8 ranks above 0.5.
	 */
	public int compare(D o1, D o2)
	{
	    final double d1 = Math.abs(o1.doubleValue());
	    final double d2 = Math.abs(o2.doubleValue());
	    return Double.compare(d1, d2);
	}
    }

    public OutputReference getOutput()
    {
	return output;
    }

    public void setOutput(OutputReference output)
    {
	this.output = output;
    }

    public List<OutputReference> getInputs()
    {
	return inputs;
    }

    public void setInputs(List<OutputReference> inputs)
    {
	// Stored without copying, and TYPE_RESULTS_MOVED events later rewrite entries of this list in
	// place.
	this.inputs = inputs;
    }

    public int getNumberOfBins()
    {
	return numberOfBins;
    }

    public void setNumberOfBins(int numberOfBins)
    {
	this.numberOfBins = numberOfBins;
    }

    public ECorrelationCoefficientType getCorrelationType()
    {
	return correlationType;
    }

    public void setCorrelationType(ECorrelationCoefficientType correlationType)
    {
	if (this.correlationType != correlationType)
	{
	    this.correlationType = correlationType;
	    if (resultModel != null && correlationType != null)
	    {
		// A new type reloads the probabilistic inputs for the current output before the rebuild.
		this.setInputs(resultModel.getProbabilisticInputs(this.getOutput(), correlationType, this.isOnlyRequiredInputs()));
	    }
	    notifyDataChanged(ResultModelEvent.ALL_CHANGED);
	}
    }

    public ECorrelationDataProcess getProcess()
    {
	return process;
    }

    public void setProcess(ECorrelationDataProcess process)
    {
	this.process = process;
	notifyDataChanged(ResultModelEvent.ALL_CHANGED);
    }

    public void setTimePoint(Double timePoint)
    {
	// An unchanged time point skips the rebuild.
	if (!Util.safeEquals(timePoint, this.timePoint))
	{
	    this.timePoint = timePoint;
	    notifyDataChanged(ResultModelEvent.ALL_CHANGED);
	}
    }

    public void notifyDataChanged(ResultModelEvent event)
    {
		// Nothing happens until both output and inputs are set.
		if (output != null && inputs != null) {
		
			// type 2: the context reference of the results has changed
			if (event.getType() == ResultModelEvent.TYPE_RESULTS_MOVED) {
				// Rebinds the output and every input to the new context by equality comparison,
				// without rebuilding the bars.
				if (Util.safeEquals(output.getContextId(), event.getOldContextReference())) {
					// Inputs are rebound to the new context only when the output was in the old
					// one.
					output = OutputReference.create(event.getContextReference(), output.getOutputId(), output.getIndices());
					for (int i = 0; i < inputs.size(); i++) {
						OutputReference input = inputs.get(i);
						inputs.set(i, OutputReference.create(event.getContextReference(), input.getOutputId(), input.getIndices()));
					}
				}
			} else if (event.getContextReference() == null || event.getContextReference().equals(output.getContextId())) {
				// Rebuilds only for events with no context or for the output's own context.
				createData();
				fireDatasetChanged();
			}
		}
    }

    public void setDataChanging(boolean changing)
    {
	dataChanging = changing;
    }

	public void setResultModel(ResultModel model) {
		this.resultModel = model;
		notifyDataChanged(ResultModelEvent.ALL_CHANGED);
	}

	public boolean isCheckSize() {
		// Size checking does not apply here, and setCheckSize ignores its argument.
		return false;
	}

	public void setCheckSize(boolean checkSize) {
		
	}
	
	public Object clone()
	{    	
	    // The setters run on a fresh dataset with no model, so their change notifications leave
	    // the bars empty. The copy gets its own input list but no result model.
	    TornadoResultDataset dataset = new TornadoResultDataset();
	    dataset.setOutput(this.output);
	    dataset.setInputs(new ArrayList<OutputReference>(this.inputs));
	    dataset.setNumberOfBins(numberOfBins);
	    dataset.setTimePoint(timePoint);
	    dataset.setCorrelationType(correlationType);
	    dataset.setProcess(process);
	    dataset.setR2(showR2);
	    dataset.setOnlyReqInputs(this.onlyReq);
	    return dataset;    
	}

	public IUnit getDomainUnit(int series) {
		return null;
	}

	public IUnit getRangeUnit(int series) {
		return null;
	}

	public boolean getR2() {
		return this.showR2;
	}

	public void setR2(boolean b) {
		showR2 = b;
	}

	public void setOnlyReqInputs(boolean onlyReq) {
		this.onlyReq = onlyReq;	
	}

	public boolean isOnlyRequiredInputs() {
		return this.onlyReq;
	}
}
