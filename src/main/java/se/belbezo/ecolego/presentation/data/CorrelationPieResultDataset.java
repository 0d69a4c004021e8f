/*
 * Turns the correlation coefficients between one output and a list of inputs, at a single time
 * point, into pie slices, and also exposes them as a table XY dataset. The setters for time point,
 * correlation type and process, and setResultModel, all go through notifyDataChanged, which
 * rebuilds the slices with createData and fires a change event. setOutput, setInputs and
 * setNumberOfBins only store their values, so they take effect on the next notification. A
 * results-moved event only remaps references to the new context and computes nothing.
 */
package se.belbezo.ecolego.presentation.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jfree.data.DomainOrder;
import org.jfree.data.general.AbstractDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.TableXYDataset;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.Util;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class CorrelationPieResultDataset extends AbstractDataset implements PieDataset, ResultModelDataset, TableXYDataset{

    OutputReference output;
    List<OutputReference> inputs;
    /**
     * keys and data are parallel lists: keys.get(i) labels the slice whose size is data.get(i).
     * Both are null until createData succeeds, and getIndex, getValue and getSeriesCount treat
     * null as empty.
     */
    List<String> keys;
    List<Double> data;
    Double timePoint;
    ECorrelationCoefficientType correlationType = ECorrelationCoefficientType.EASI_S1;
    ECorrelationDataProcess process = ECorrelationDataProcess.NONE;
    /**
     * Caps how many slices are shown on their own; any further values are merged into one extra
     * slice.
     */
    int numberOfBins = 10;
    ResultModel resultModel;
	private boolean onlyRequiredInputs;

    public CorrelationPieResultDataset()
    {
        timePoint = 0d;
        inputs = new ArrayList<OutputReference>();
    }

    public Double getTimePoint() {
		return timePoint;
	}
    private void createData()
    {
        // Cleared first, so an early return or a repository failure leaves the dataset empty
        // rather than showing stale slices.
        data =null;
        keys = null;
        if(resultModel != null && output != null)
        {
            if(inputs.size() == 0)
                return;
            try
            {
                double[] correlations =  resultModel.getCorrelations(output, inputs, timePoint, correlationType, process);
                if(correlations != null && correlations.length > 0)
                {
                    List<Double> allData = CollectionUtil.asList(correlations);
                    for(int k = 0; k<allData.size(); ++k)
                    {
                    	// NaN coefficients count as zero, so they cannot turn the sum below into
                    	// NaN or disturb the sort.
                    	if(Double.isNaN(allData.get(k)))
                    	{
                    		allData.set(k, 0.0);
                    	}
                    }
                    List<String> names = PresentationObjectFactory.generateResultNames(resultModel, inputs);
                    
                    // For the first-order index types, values summing below 1 get a remainder
                    // slice. For example, 0.5 and 0.3 sum to 0.8, so 0.2 is added under the
                    // unexplained label. A sum of 1 or more adds nothing.
                    if(scaleCorrelations(correlationType))
                    {
                        double sum = 0.0d;
                        for(double d : allData)
                        {
                            sum += d;
                        }
                        if(sum < 1d)
                        {
                            allData.add(1d-sum);
                            names.add(EcolegoMessages.getString("CorrelationPieResultDataset.UnexplainedLabel"));
                        }
                    }                    
                    // Orders by descending absolute value using the comparator below; names is
                    // passed along so that each label stays paired with its value.
                    CollectionUtil.sort(allData, names, new ReverseUnsignedComparator<Double>());
                    // For example, with 10 bins and 13 values, the first 10 become slices and the
                    // last 3 are summed by magnitude into an eleventh, other slice.
                    int n = Math.min(numberOfBins, allData.size());
                    keys = new ArrayList<String>();
                    data = new ArrayList<Double>();
                    for(int i = 0; i < n; ++i)
                    {
                        // Pie slices need non-negative sizes, so a negative correlation is drawn
                        // by its magnitude and its sign is lost.
                        data.add(Math.abs(allData.get(i).doubleValue()));
                        keys.add(names.get(i));
                    }                    
                    if(allData.size() > numberOfBins)
                    {
                        double other = 0.0d;
                        for(int i = numberOfBins; i < allData.size(); ++i)
                        {
                            other += Math.abs(allData.get(i).doubleValue());
                        }
                        keys.add(EcolegoMessages.getString("CorrelationPieResultDataset.OtherLabel"));
                        data.add(other);
                    }
                }
            }
            catch (RepositoryException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns true only for the seven first-order index types listed; every other type skips the
     * remainder slice.
     */
    private boolean scaleCorrelations(ECorrelationCoefficientType type)
    {
        switch(type)
        {
        case EASI_S1:
        case EFAST_S1:
        case FAST_S1:
        case JANSEN_S1:
        case RBD_S1:
        case SOBOLCUSTOM_S1:
        case SOBOLSAL02_S1:
            return true;
        default:
            return false;
        }        
    }
    
    /**
     * Orders numbers by magnitude, largest first, so -0.7 sorts before 0.4.
     */
    private class ReverseUnsignedComparator<D extends Number> implements Comparator<D>
    {
        public int compare(D o1, D o2)
        {
            double d1 = Math.abs(o1.doubleValue());
            double d2 = Math.abs(o2.doubleValue());
            return Double.compare(d2, d1);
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

    /**
     * An unchanged type does nothing. A new type reloads the inputs from the result model's
     * probabilistic inputs for this output, honouring the required-inputs flag, and then
     * recomputes.
     */
    public void setCorrelationType(ECorrelationCoefficientType correlationType)
    {
    	if(!Util.safeEquals(correlationType,this.correlationType))
    	{
    		this.correlationType = correlationType;
    		if(resultModel != null && correlationType!= null)
    		{
    			setInputs(resultModel.getProbabilisticInputs(getOutput(), correlationType, isOnlyRequiredInputs()));
    		}
    		notifyDataChanged(ResultModelEvent.ALL_CHANGED);
    	}
    }

    public ECorrelationDataProcess getProcess()
    {
        return process;
    }

    /**
     * Unlike the time point and type setters, this recomputes even when the value is unchanged.
     */
    public void setProcess(ECorrelationDataProcess process)
    {
        this.process = process;
        notifyDataChanged(ResultModelEvent.ALL_CHANGED);
    }

    public void setTimePoint(Double timePoint)
    {
    	if(!Util.safeEquals(this.timePoint, timePoint))
    	{
    		this.timePoint = timePoint;
    		notifyDataChanged(ResultModelEvent.ALL_CHANGED);
    	}
    }

	/**
	 * Nothing happens until both output and inputs are set. Any event other than results-moved
	 * rebuilds the data when its context is null or matches the output's context.
	 */
	public void notifyDataChanged(ResultModelEvent event) {
		if(output != null && inputs != null)
		{
			// type 2: the context reference was replaced, remap output and inputs to the new one
			if (event.getType() == ResultModelEvent.TYPE_RESULTS_MOVED)
			{
				// Only references in the old context are rewritten, as new references with the
				// same output id and indices. No recompute or change event follows.
				if (Util.safeEquals(output.getContextId(), event.getOldContextReference()))
				{
					OutputReference oldoutput = output;
					output = OutputReference.create(event.getContextReference(), oldoutput.getOutputId(), oldoutput.getIndices());
					for (int i = 0;i < inputs.size();i++)
					{
						OutputReference oldinput = inputs.get(i);
						inputs.set(i, OutputReference.create(event.getContextReference(), oldinput.getOutputId(), oldinput.getIndices()));
					}
				}
			}
			else if(event.getContextReference() == null
					|| event.getContextReference().equals(output.getContextId()))
			{		
				createData();
				fireDatasetChanged();
			}
		}
	}

	public void setResultModel(ResultModel model) {
		resultModel = model;
		notifyDataChanged(ResultModelEvent.ALL_CHANGED);
	}

	public boolean isCheckSize() {
		return false;
	}

	public void setCheckSize(boolean checkSize){
	}

	/**
	 * The copy gets no result model, so the notifications its setters trigger compute nothing. The
	 * inputs are copied into a new list, so remapping one dataset does not touch the other's list.
	 */
	public Object clone() {
		CorrelationPieResultDataset dataset = new CorrelationPieResultDataset();

		dataset.setOutput(output);

		dataset.setInputs(new ArrayList<OutputReference>(inputs));

		dataset.setNumberOfBins(numberOfBins);
		dataset.setTimePoint(timePoint);
		dataset.setCorrelationType(correlationType);
		dataset.setProcess(process);
		dataset.setOnlyRequiredInputs(isOnlyRequiredInputs());
		return dataset;
	}

	public int getIndex(Comparable key)
	{
		return keys!=null?keys.indexOf(key):-1;
	}

	public Comparable getKey(int index) {
		return keys.get(index);
	}

	public List getKeys() {
		return keys;
	}

	/**
	 * An unknown key gives index -1, and getValue(int) returns null for a negative index.
	 */
	public Number getValue(Comparable key) {
		return data != null?getValue(indexOf(key)):null;
	}
	
	public int getItemCount()
	{
	    return data!=null?1:0;
	}

	public Number getValue(int index) {
		return data!=null&&index>=0?(Number)data.get(index):null;
	}

	public IUnit getDomainUnit(int series)
	{
		return null;
	}

	public IUnit getRangeUnit(int series)
	{
		return null;
	}
	
	public DomainOrder getDomainOrder() {
		return DomainOrder.ASCENDING;
	}

	/**
	 * In the XY view, each slice is its own series with one item: x is the series index and y is
	 * the slice value.
	 */
	public int getItemCount(int series) {
		return 1;
	}

	public Number getX(int series, int item) {
		return series;
	}

	public double getXValue(int series, int item) {
		return series;
	}

	public Number getY(int series, int item) {
		return getValue(series);
	}

	public double getYValue(int series, int item) {
		Number value = getValue(series);
		return value!=null?value.doubleValue():Double.NaN;
	}

	/**
	 * Counts every slice, including the other and unexplained slices when present.
	 */
	public int getSeriesCount() {
		return keys!=null?keys.size():0;
	}
    
	public Comparable getSeriesKey(int series) {
		return getKey(series);
	}

	public int indexOf(Comparable seriesKey) {
		return getIndex(seriesKey);
	}
	
	public boolean isOnlyRequiredInputs() {
		return onlyRequiredInputs;
	}
	/**
	 * Only stores the flag, which setCorrelationType reads when it reloads inputs.
	 */
	public void setOnlyRequiredInputs(boolean b) {
		this.onlyRequiredInputs = b;
	}
}
