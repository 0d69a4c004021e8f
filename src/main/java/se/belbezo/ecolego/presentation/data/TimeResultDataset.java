/*
 * Supplies a JFreeChart XY dataset whose series are time-dependent results read from a ResultModel
 * for a list of outputs. Each output expands into noSeriesPerOutput consecutive series, so series
 * i maps to output i / noSeriesPerOutput and slot i % noSeriesPerOutput. Slots below the size of
 * the statistics list hold named statistics, and later slots hold extra iterations. Time points
 * are generated once per context and cached in a map. The Y arrays sit in a soft-reference array
 * that is rebuilt lazily whenever settings, outputs or the model change. When size checking is on,
 * no new data is generated once the cached Y arrays exceed the configured point limit.
 */
package se.belbezo.ecolego.presentation.data;

import java.lang.ref.SoftReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.XYDataset;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.Util;

/**
 * @brief XYDataset containing data from a time series result
 * 
 * SoftReferences are used to minimise memory use. Hence data may be generated each time it is accessed if references are released between
 * accesses. When size checking is enabled, at most the number of data points given by the "chart.max-datapoints" preference are generated
 * to avoid overusing all memory.
 * 
 * Each output is represented by {@link #getNoSeriesPerOutput()} series, one for each selected statistic or iteration.
 */
public class TimeResultDataset extends AbstractXYDataset implements XYDataset, ResultModelDataset
{

    /**
     * Keys stored in statistics. Their leading digit matches the order in which
     * countNumberOfSeriesPerOutput appends them, and assertData and createSeriesKeys compare
     * against these same constants.
     */
    public static final String KEY_MEAN = "1 Mean";
    public static final String KEY_STD_DEV = "2 Std Dev";
    public static final String KEY_MEDIAN = "3 Median";
    public static final String KEY_LOWER = "4 Lower";
    public static final String KEY_UPPER = "5 Upper";
    public static final String KEY_ITERATION = "6 Iteration";

    /**
     * Sentinel for setIteration that asks for one series per simulation rather than a single
     * chosen iteration.
     */
    public static final Integer ALL_ITERATIONS = -1;
    public static final Double VALUE_MEAN = -1D;
    public static final Double VALUE_STD_DEV = -2D;
    public static final Double VALUE_MEDIAN = 50D;

    boolean hasMean;
    boolean hasStdDev;
    boolean hasMedian;
    /**
     * A null percentile means the bound is not shown. Otherwise the value is in percent, so 5 is
     * labelled 5% by createSeriesKeys and passed as 5 to getPercentile.
     */
    Double lowerPercentile;
    Double upperPercentile;
    /**
     * Null means no iteration series. ALL_ITERATIONS expands to as many slots as the largest
     * simulation count among the outputs' contexts, and any other value selects that one
     * iteration.
     */
    Integer iteration;

    /**
     * Series count per output, recomputed after every statistic setter and after setResultModel.
     * While it is zero, getSeriesKey returns empty keys and getRangeUnit returns null.
     */
    int noSeriesPerOutput;

    List<OutputReference> resultInfos;

    TimeSeriesList timeSeries;

    /**
     * Time points per context, shared by all outputs of that context. A context's entry is dropped
     * when a result event names that context.
     */
    Map<ContextReference, double[]> timeData;
    /**
     * One slot per series, indexed like getSeriesCount. The garbage collector may clear any slot,
     * in which case assertData regenerates it on the next access.
     */
    @SuppressWarnings("unchecked")
    SoftReference<double[]>[] resultData;

    ResultModel resultModel;

    /**
     * Set when checkTooManyDatapoints finds the cached Y points over the limit. While it is set,
     * assertTime and assertData generate nothing new. It is cleared on output, time-setting or
     * result changes.
     */
    boolean tooManyDataPoints;

    boolean checkSize;

    /**
     * Passed to generateTimeSeries together with timeSeries. Changing it clears all cached time
     * and result data.
     */
    private boolean includeSolverTimePoints = true;

    /**
     * Statistic keys in slot order, rebuilt by countNumberOfSeriesPerOutput. Only one
     * KEY_ITERATION entry is added, even when all iterations are shown.
     */
    private final List<String> statistics;
    
    /**
     * Display names per output and per series, built lazily by getSeriesKey and cleared whenever
     * outputs or results change.
     */
    private List<String> resultNames;
    private List<String> seriesKeys;

    private List<GUID> contextGUIDs;

    private Object resultGUIDs;

    private int counter;

	/**
	 * Default c-tor using default time series settings
	 */
    public TimeResultDataset()
    {
	this(null);
    }
    
    /**
     * A null list gets a fresh default TimeSeriesList. Otherwise the given list is kept by
     * reference, not copied.
     */
    public TimeResultDataset(TimeSeriesList tsl)
    {
    	resultInfos = new ArrayList<OutputReference>();
    	statistics = new ArrayList<String>();
    	if (tsl == null) {
    		this.timeSeries = new TimeSeriesList();
    		this.includeSolverTimePoints = true;
    	}
    	else
    		this.timeSeries = tsl;
    }

	/**
	 * Drops the Y arrays, the time map and the labels so the next access regenerates them.
	 * tooManyDataPoints is left unchanged.
	 */
	private void resetData()
    {
	resultData = null;
	timeData = null;
	resultNames = null;
	seriesKeys = null;
    }

    public boolean getHasMean()
    {
	return hasMean;
    }

    public boolean getHasStdDev()
    {
	return hasStdDev;
    }

    public boolean getHasMedian()
    {
	return hasMedian;
    }

    public boolean getHasLowerPercentile()
    {
	return lowerPercentile != null;
    }

    public boolean getHasUpperPercentile()
    {
	return upperPercentile != null;
    }

    public boolean getHasIteration()
    {
	return iteration != null;
    }

    public boolean getHasAllIterations()
    {
	return iteration == ALL_ITERATIONS;
    }

    public Double getLowerPercentile()
    {
	return lowerPercentile;
    }

    public Double getUpperPercentile()
    {
	return upperPercentile;
    }

    public Integer getIteration()
    {
	return iteration;
    }

    /**
     * Each setter recounts the series per output, which also clears the cached data. No change
     * event is fired here, so listeners must be told separately.
     */
    public void setHasMean(boolean hasMean)
    {
	this.hasMean = hasMean;
	countNumberOfSeriesPerOutput();
    }

    public void setHasStdDev(boolean hasStdDev)
    {
	this.hasStdDev = hasStdDev;
	countNumberOfSeriesPerOutput();
    }

    public void setHasMedian(boolean hasMedian)
    {
	this.hasMedian = hasMedian;
	countNumberOfSeriesPerOutput();
    }

    public void setLowerPercentile(Double percentile)
    {
	this.lowerPercentile = percentile;
	countNumberOfSeriesPerOutput();
    }

    public void setUpperPercentile(Double percentile)
    {
	this.upperPercentile = percentile;
	countNumberOfSeriesPerOutput();
    }

    public void setIteration(Integer iteration)
    {
	this.iteration = iteration;
	countNumberOfSeriesPerOutput();
    }

    /**
     * Looks up the time reference of the series' context and returns its unit. Returns null when
     * no model is set.
     */
    public IUnit getDomainUnit(int series)
    {
	ContextReference guid = getContextGUID(series);
	if (resultModel != null)
	{
	    OutputReference timeInfo = resultModel.getTimeReference(guid);
	    return resultModel.getUnit(timeInfo);
	}
	return null;
    }
    
    private ContextReference getContextGUID(int series)
    {	    	
	// For example, with 3 series per output, series 7 belongs to output 7 / 3 = 2.
	final int infoPosition = series / noSeriesPerOutput;
	return resultInfos.get(infoPosition).getContextId();	
    }

    public IUnit getRangeUnit(int series)
    {
	// Guards the division below, so with zero series per output no unit is returned.
	if (noSeriesPerOutput > 0)
	{
	    OutputReference info = resultInfos.get(series / noSeriesPerOutput);
	    if (info != null && resultModel != null)
		return resultModel.getUnit(info);
	}
	return null;
    }

    public int getSeriesCount()
    {
	if (resultModel == null)
	    return 0;

	// For example, 2 outputs with mean and a lower percentile selected give 2 * 2 = 4 series.
	return resultInfos.size() * noSeriesPerOutput;
    }

    /**
     * Rebuilds statistics and noSeriesPerOutput from the current flags, then clears the cached
     * data, because series indexes shift when the slot count changes.
     */
    private void countNumberOfSeriesPerOutput()
    {
    statistics.clear();
	int n = 0;
	if (hasMean)
	{
	    statistics.add(KEY_MEAN);
	    n++;
	}
	if (hasStdDev)
	{
		statistics.add(KEY_STD_DEV);
	    n++;
	}
	if (hasMedian)
	{
		statistics.add(KEY_MEDIAN);
	    n++;
	}
	if (lowerPercentile != null)
	{
		statistics.add(KEY_LOWER);
	    n++;
	}
	if (upperPercentile != null)
	{
		statistics.add(KEY_UPPER);
	    n++;
	}
	if (iteration != null)
	{
		statistics.add(KEY_ITERATION);
	    // The KEY_ITERATION slot shows iteration 0, and the extra slots show iterations 1 onward.
	    // For example, mean plus all iterations with 4 simulations gives 1 + 4 = 5 slots: mean,
	    // iteration 0, then iterations 1 to 3. Without a model only one slot is counted.
	    if (iteration == ALL_ITERATIONS && resultModel != null)
	    {
		int max = 0;
		for (ContextReference ref : SimulationUtil.getContextReferences(getOutputReferences(), true))
		{
		    max = Math.max(max, resultModel.getNumberOfSimulations(ref));
		}
		n += max;
	    }
	    else
	    {
		n++;
	    }
	}
	noSeriesPerOutput = n;
	resetData();
    }

    public int getNoSeriesPerOutput()
    {
	return noSeriesPerOutput;
    }
    
    /**
     * Returns null without a model. Otherwise the factory supplies one name per output, in
     * resultInfos order.
     */
    private List<String> createResultNames() 
    {   	
    	if(resultModel == null)
    		return null;
    	    	    	
    	return PresentationObjectFactory.generateResultNames(resultModel, resultInfos);
    }
    
    /**
     * Builds one key per series in the same output-major order as resultData. A non-probabilistic
     * output repeats its plain name for every slot.
     */
    private List<String> createSeriesKeys()
    {    	    
    	List<String> seriesKeys = new ArrayList<String>();
    	final int n = resultInfos.size();
    	for (int series = 0; series < n; series++)
    	{
    		final OutputReference info = resultInfos.get(series);
    		final String name = resultNames.get(series);
    		for (int p = 0; p < noSeriesPerOutput; p++)
    		{    		
    			if (resultModel.isProbabilistic(info))
    			{
    				final String key;
    				if (p < statistics.size()) // named series
    				{
    					final String s = statistics.get(p);

    					// Percentiles are stored in percent, so they are divided by 100 before
    					// percent formatting, turning 95 into 95%.
    					final NumberFormat format = NumberFormat.getPercentInstance();
    					if(s == KEY_ITERATION) {
    						key = String.format(EcolegoMessages.getString("TimeResultDataset.IterationLabel"), name); //$NON-NLS-1$
    					} else if(s == KEY_LOWER) {
    						key = String.format(EcolegoMessages.getString("TimeResultDataset.PercentileLabel"), name, format.format(lowerPercentile / 100)); //$NON-NLS-1$
    					} else if(s == KEY_UPPER) {
    						key = String.format(EcolegoMessages.getString("TimeResultDataset.PercentileLabel"), name, format.format(upperPercentile / 100)); //$NON-NLS-1$
    					} else if(s == KEY_MEAN) {
    						key = String.format(EcolegoMessages.getString("TimeResultDataset.MeanLabel"), name); //$NON-NLS-1$
    					} else if(s == KEY_MEDIAN) {
    						key = String.format(EcolegoMessages.getString("TimeResultDataset.MedianLabel"), name); //$NON-NLS-1$
    					} else {
    						key = name;
    					}
    				}
    				else
    				{
    					// Slots past the statistics are iterations. With statistics [mean,
    					// iteration], slot 2 gives it = 2 - 2 + 1 = 1 and the key name(1).
    					final int it = p - statistics.size() + 1;
    					key = new StringBuilder(name).append('(').append(it).append(')').toString();
    				}
    				seriesKeys.add(key);
    			}
    			else
    			{
    				seriesKeys.add(name);
    			}
    		}
    	}

    	return seriesKeys;
    }
    
    /**
     * @brief Returns the name of series i
     * @param i index of the series
     * @return name of the series
     */
    public String getSeriesKey(int i)
    {    	
        // With no model or no series there are no keys to build, so an empty key is returned
        // before the lazy caches are touched.
        if(resultModel == null || noSeriesPerOutput == 0)
        	return ""; //$NON-NLS-1$
        
        if(resultNames == null)
        	resultNames = createResultNames();
        
        if(seriesKeys == null)
        	seriesKeys = createSeriesKeys();
        
        if(resultModel == null)
        	return ""; //$NON-NLS-1$
        
    	return seriesKeys.get(i); 
    }

    public int getMaxDataPoints()
    {
	// Read from the preferences on every call, so a changed limit takes effect at the next size
	// check.
	return Resources.getIntPreference("chart.max-datapoints");
    }

    /**
     * Refresh data
     * 
     * @param resultModel
     */
    public void setResultModel(ResultModel resultModel)
    {
	// Recounting comes first because the all-iterations count depends on the model. Listeners are
	// then told to redraw.
	this.resultModel = resultModel;
	countNumberOfSeriesPerOutput();
	resetData();
	fireDatasetChanged();
    }

    public int getItemCount(int series)
    {
	// Fetching the Y array generates it if it is missing, so even counting items can query the
	// model.
	double[] data = assertData(series);
	if (data == null)
	{
	    return 0;
	}
	else
	{
	    return data.length;
	}
    }

    public Number getX(int series, int item)
    {
	// X values come from the shared time array of the series' context. Indexes past its end give
	// null.
	double[] timeData = assertTime(series);
	if (timeData != null && item < timeData.length)
	{
	    return timeData[item];
	}
	else
	{
	    return null;
	}
    }

    public Number getY(int series, int item)
    {
	double[] data = assertData(series);
	if (data != null && item < data.length)
	{
	    return data[item];
	}
	else
	{
	    return null;
	}
    }

    public void notifyDataChanged(ResultModelEvent event)
    {
	ContextReference ctxRef = event.getContextReference();
	List<OutputReference> refs = getOutputReferences();
	int type = event.getType();
	
	// type 2: the context reference of the results has changed
	if (type == ResultModelEvent.TYPE_RESULTS_MOVED)
	{
		// Update ref id while preserving index
		List<OutputReference> updated = ResultModel.assignArchive(event.getOldContextReference(), ctxRef, refs);
		// setOutputs clears the caches and fires a change only if the updated list differs from
		// the current one.
		setOutputs(updated);
    } else { 
    	// For other events, the time points of the event's context are dropped so they are
    	// regenerated on the next access.
    	if (timeData != null)
    		timeData.remove(event.getContextReference());
    	if (resultData != null && noSeriesPerOutput > 0) {
    		for (int i = 0; i < refs.size(); i++) {
    			OutputReference ref = refs.get(i);
    			if (ref.getContextId().equals(ctxRef)) // blanks out associated result data 
    			{
    				// The output at position i owns slots i * noSeriesPerOutput up to the next
    				// output's start. For example, output 1 with 3 slots per output clears slots 3
    				// to 5.
    				final int index = i * noSeriesPerOutput;
    				if (index >= 0)
    					for (int s = 0; s < noSeriesPerOutput; s++)
    						resultData[s + index] = null;
    			}
    		}       
    	} 
    	resultNames = null;
		seriesKeys = null;
		// Clearing the flag lets generation resume for the new results.
		tooManyDataPoints = false;
		fireDatasetChanged();
    }
    }

    public void setTimeSeriesList(TimeSeriesList timeSeries)
    {
	this.timeSeries = timeSeries;
	// A new time grid invalidates every cached time and Y array and clears the size flag.
	resetTime();
    }

    private void resetTime()
    {	
	timeData = null;
	tooManyDataPoints = false;
	resetData();
    }

    public void setIncludeSolverTimePoints(boolean include)
    {
    	this.includeSolverTimePoints = include;
    	resetTime();
    }
    
    public boolean isIncludeSolverTimePoints()
    {
    	return includeSolverTimePoints;
    }
    
    public TimeSeriesList getTimeSeriesList()
    {
	return timeSeries;
    }

    public List<OutputReference> getOutputReferences()
    {
    return resultInfos;
    }

    public void setOutputs(List<OutputReference> info)
    {
	// An equal list is ignored, so repeated calls with the same outputs keep the caches.
	if (!Util.safeEquals(resultInfos, info))
	{
	    resultInfos = info;	    
	    resultNames = null;
		seriesKeys = null;
	    if (info != null) {	  
	    	resultGUIDs = SimulationUtil.getContextGUIDs(info.toArray(new OutputReference[info.size()]), true);	    	    	
		} else {
			resultGUIDs = null;
		}
	    resetData();
	    fireDatasetChanged();
	    tooManyDataPoints = false;	    
	}
    }

   	public double[] getResultData(int series)
   	{
   		return assertData(series);
   	}
   	
   	public double[] getTimeData(int series)
   	{
   		return assertTime(series);
   	}
   	
	public void clearOutputReference() {
		 // Empties the list in place, without clearing caches or firing an event.
		 resultInfos.clear();
	}

    @SuppressWarnings("unchecked")
    double[] assertData(int i)
    {
	if (resultModel == null)
	    return null;

	// The slot array is recreated at the current series count when it is missing or too short for
	// index i.
	if (resultData == null || resultData.length <= i)
	    resultData = new SoftReference[getSeriesCount()];

	// A slot may be empty or cleared by the garbage collector, and both cases lead to regeneration
	// below.
	double[] data = resultData[i] != null ? resultData[i].get() : null;
	if (data == null && !tooManyDataPoints)
	{
		final double[] timeData = assertTime(i);
	    if (timeData != null && timeData.length > 0)
	    {
		// Splits i into output and slot. With 3 slots per output, i = 5 gives output 1, slot 2.
		final int series = i / noSeriesPerOutput;
		final int p = i % noSeriesPerOutput;
		final OutputReference info = resultInfos.get(series);
		try
		{
			// Without probabilistic data, every slot of the output is filled with the mean curve.
			if (resultModel.isProbabilisticDataAvailable())
			{
				if (p < statistics.size()) //named series
				{
					final String key = statistics.get(p);
					if (key == KEY_MEAN)
					{
					    data = resultModel.getMean(info, timeData);
					}
					else if (key == KEY_STD_DEV)
					{
					    data = resultModel.getStdDev(info, timeData);
					}
					else if (key == KEY_MEDIAN)
					{
					    data = resultModel.getPercentile(info, timeData, 50);
					}
					else if (key == KEY_LOWER)
					{
					    data = resultModel.getPercentile(info, timeData, lowerPercentile);
					}
					else if (key == KEY_UPPER)
					{
					    data = resultModel.getPercentile(info, timeData, upperPercentile);
					}
					else if (key == KEY_ITERATION)
					{
					    int it;
					    // With all iterations, the named iteration slot shows iteration 0, and the
					    // indexed slots after it show iterations 1 onward.
					    if (iteration == ALL_ITERATIONS)
					    {
						it = 0;
					    }
					    else
					    {
						it = iteration;
					    }
					    data = resultModel.interpolate(info, timeData, it);
					}
				}
				else // indexed series
				{
					final int it = p - statistics.size() + 1;
					// Iterations beyond the simulation count of this output's context get no data,
					// which ends up as an empty array.
					if (it < resultModel.getNumberOfSimulations(info.getContextId()))
					{
					    data = resultModel.interpolate(info, timeData, it);
					}
					else
					{
					    data = null;
					}
				}
			}
			else
			{
			    data = resultModel.getMean(info, timeData);
			}
		}
	    catch (Exception e)
	    {
		// A failed query leaves data null, so the slot caches an empty array.
		e.printStackTrace();
	    }
	    }
	    if (data == null)
	    {
	    	data = new double[0];
	    }
	    // The array is cached even when the size check then trips. In that case the caller gets
	    // null, which getItemCount reports as zero items.
	    resultData[i] = new SoftReference(data);
	    if (checkTooManyDatapoints())
	    {	    	
	    	data = null;
	    }
	}
	return data;
    }

    /**
     * Time points are keyed by context, so outputs sharing a context share one array. A repository
     * failure or a size overflow caches an empty array, so it is not retried until the caches are
     * reset.
     */
    private double[] assertTime(int series)
    {
	if (resultModel == null)
		return null;    	

	if (timeData == null)    	
	    timeData = new HashMap<ContextReference, double[]>();

	ContextReference guid = getContextGUID(series);
	double[] data = timeData.get(guid);    	
	if (data == null && !tooManyDataPoints && resultModel != null)
	{    
		try {
		    data = resultModel.generateTimeSeries(timeSeries, includeSolverTimePoints, guid);
		} catch (RepositoryException repex) {
			// Ignore this exception as we will simply return empty data for this time series
		}
		if (data == null || checkTooManyDatapoints())
			data = new double[0];

		timeData.put(guid, data);
	}
	return data;
    }

    boolean checkTooManyDatapoints()
    {
    	// Sums the lengths of the Y arrays still held by soft references; collected arrays and
    	// time arrays do not count. For example, a limit of 10000 with cached arrays of 6000 and
    	// 5000 points sets the flag.
    	if (!checkSize)
    	    	return false;
    	int size = 0;
    	if(resultData != null) {
    		for (int i = 0; i < resultData.length; i++)
    		{
    			double[] data = resultData[i] != null ? resultData[i].get() : null;
    			if (data != null)
    				size += data.length;
    		}    		
    	}
    	tooManyDataPoints = size > getMaxDataPoints();
    	return tooManyDataPoints;
    }

    public boolean hasTooManyDataPoints()
    {
        return tooManyDataPoints;
    }
    
    
	public boolean isCheckSize() {
		return checkSize;
	}
    
	public void setCheckSize(boolean checkSize) {
		this.checkSize = checkSize;
	}
	
	/**
	 * Delegates to the superclass clone and returns null if that throws
	 * CloneNotSupportedException.
	 */
	public Object clone()
	{    	
		try {
		  return super.clone();    	
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
}
