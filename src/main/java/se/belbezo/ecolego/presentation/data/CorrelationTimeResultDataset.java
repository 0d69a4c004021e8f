/*
 * Supplies correlation coefficients over time for XY charts, with one series per input and one
 * item per time point. The time points and the full time-by-input coefficient matrix are computed
 * lazily on first access and held through soft references. The garbage collector may drop them,
 * and they are then recomputed on next use. The type and process setters drop the matrix, while
 * notifyDataChanged reloads the inputs, drops both caches and fires a change; results-moved events
 * only remap references. Whenever the input list is null, it is looked up from the result model's
 * probabilistic inputs for the output and type.
 */
package se.belbezo.ecolego.presentation.data;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.TableXYDataset;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.util.Util;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class CorrelationTimeResultDataset extends AbstractXYDataset implements TableXYDataset, ResultModelDataset
{
	OutputReference outputInfo;
	List<OutputReference> inputInfos;
    
	/**
	 * A cleared soft reference is treated the same as a null one, so the getters recompute.
	 */
	SoftReference<double[]> timeData;
	SoftReference<double[][]> correlationData;
    
	ECorrelationCoefficientType correlationType;
	ECorrelationDataProcess correlationDataProcess = ECorrelationDataProcess.NONE;
	/**
	 * Coefficients whose magnitude is below this are zeroed. The default of 0 zeroes only NaN and
	 * infinite values.
	 */
	double filterMin = 0;
	boolean isAbs = true;
    
	ResultModel resultModel;
	private List<String> inputNames;
	private boolean onlyRequiredInputs;
	boolean dataChanging;
    
    public CorrelationTimeResultDataset(){
    	outputInfo = null;
    	inputInfos = new ArrayList<OutputReference>();
    }
    
    public void setResultModel(ResultModel resultModel){
    	this.resultModel = resultModel;
    	notifyDataChanged(ResultModelEvent.ALL_CHANGED);
    }
    
    public ECorrelationCoefficientType getCorrelationType()
    {
        return correlationType;
    }

    public void setCorrelationType(ECorrelationCoefficientType correlationType)
    {
    	if(!Util.safeEquals(this.correlationType, correlationType)){
	        this.correlationType = correlationType;
	        correlationData = null;
	        // Inputs depend on the type, so nulling them forces findInputs on the next series
	        // count or data request.
	        inputInfos = null;
	        notifyDataChanged(ResultModelEvent.ALL_CHANGED);
    	}
    }
    
    public ECorrelationDataProcess getCorrelationDataProcess()
    {
        return correlationDataProcess;
    }
    
    public void setCorrelationDataProcess(ECorrelationDataProcess process){
        if(process != correlationDataProcess){
            correlationDataProcess = process;
            correlationData = null;
            notifyDataChanged(ResultModelEvent.ALL_CHANGED);
        }
    }
    
    public IUnit getDomainUnit(int series)
    {
    	if(outputInfo != null)
    	{
    		return resultModel.getTimeUnit(null);
    	}
    	else return null;
    }
    
    public IUnit getRangeUnit(int series)
    {
    	return null;
    }
    
    public OutputReference getOutput()
    {
        return outputInfo;
    }
    
    public List<OutputReference> getInputInfos()
    {
        return inputInfos;
    }
    
    public void setOutput(OutputReference info)
    {
		// A new output drops only the time cache; the inputs and the matrix stay until the next
		// notification.
		if(!Util.safeEquals(info, outputInfo))
		{        	
			outputInfo = info;
			timeData = null;
		}
    }
    
    private void setInputs(List<OutputReference> list) {
    	// Names are regenerated and the matrix dropped only when the list actually differs.
    	if(!Util.safeEquals(list, inputInfos))
    	{        	
			inputInfos = list;
			inputNames = PresentationObjectFactory.generateResultNames(resultModel, list);
			correlationData = null;
		}
	}

    /**
     * Loads the inputs lazily and returns 0 when there is no model or output, or when the lookup
     * yields nothing.
     */
    public int getSeriesCount()
    {
    	if(inputInfos == null)
    	{
    		if(resultModel != null && outputInfo != null)
    		{
    			findInputs();	    		
    		}
    		if(inputInfos == null)
    		{
    			return 0;        

    		}
    	}
    	return inputInfos.size();
    }
    
    private List<String> createResultNames(){
    	if(resultModel == null){
    		return null;
        }
    	if(inputInfos == null){
    		findInputs();
    	}
    	inputNames = PresentationObjectFactory.generateResultNames(resultModel, inputInfos);
    	return inputNames;
    }
    
    /**
     * Names are regenerated on every call, and an empty string is returned without a result model.
     */
    public Comparable getSeriesKey(int i)
    { 	
    	inputNames = createResultNames();
    	if(resultModel == null || inputNames == null){
        	return "";
        }
    	 
        return inputNames.get(i);
    }
    
    public int getItemCount(int series)
    {
        return getItemCount();
    }
    
    /**
     * @param series index of the series to query
     * @param item index of the time point to query
     * returns the value of the correlation
     * This will trigger the calculation of all the correlation data if null.
     */
    public Number getY(int series, int item)
    {    	
    	double[][] data = getCorrelationData();    	
    	// The matrix has one row per time point. A row the model returned as null reads as 0.
    	return (data!=null && data[item] != null)?data[item][series]:0;
    }
    
    /**
     * @param series index of the series to query
     * @param item index of the time point to query
     * @see org.jfree.data.xy.XYDataset#getX(int, int)
     */
    public Number getX(int series, int item)
    {    	
		double[] data = getTimeData();
		if(data == null){
			return 0;
		}
		else{		
			return data[item];
		}
    }
    
    public void notifyDataChanged(ResultModelEvent event)
    {
    	// Nothing happens until the model, type and output are all set.
    	if(resultModel != null && correlationType != null && outputInfo != null){
	    	// type 2: the context reference was replaced, remap output and inputs to the new one
	    	if (event.getType() == ResultModelEvent.TYPE_RESULTS_MOVED)
			{   		
				if (Util.safeEquals(outputInfo.getContextId(), event.getOldContextReference()))
				{
					OutputReference oldoutput = outputInfo;
					outputInfo = OutputReference.create(event.getContextReference(), oldoutput.getOutputId(), oldoutput.getIndices());
					for (int i = 0;inputInfos != null && i < inputInfos.size();i++)
					{
						OutputReference oldinput = inputInfos.get(i);
						inputInfos.set(i, OutputReference.create(event.getContextReference(), oldinput.getOutputId(), oldinput.getIndices()));
					}
				}
			}
			else if(event.getContextReference()== null
					|| event.getContextReference().equals(outputInfo.getContextId()))
			{
				// The inputs are reloaded before the caches are dropped, so the next computation
				// uses the new list.
				findInputs();
				
				correlationData = null;
				timeData = null;
				fireDatasetChanged();      
			}
			
			  
		}
    }
    
	private void findInputs() {
		if(resultModel != null && correlationType != null){
			setInputs(resultModel.getProbabilisticInputs(getOutput(), correlationType, isOnlyRequiredInputs()));
		}
	}

	public double[][] getCorrelationData()
    {
    	double[][] data = correlationData!=null?correlationData.get():null;
    	// Makes one getCorrelations call per time point. For example, 100 time points and 5 inputs
    	// give 100 calls and 100 rows, each replaced by the array the model returns.
    	if(data == null && resultModel != null)
    	{
    		double[] timeData = getTimeData();
			if(inputInfos == null){
				findInputs();
			}
	        if(timeData!=null && timeData.length > 0)
	        {
	            data = new double[timeData.length][inputInfos.size()];
	
	            for(int t=0;t<timeData.length;++t)
	            {
	            	double time = timeData[t];
	            	try {
		            	data[t] = resultModel.getCorrelations(outputInfo,
		            			inputInfos,
		            			time,
		            			correlationType,correlationDataProcess);
		    			if(data[t] != null)
		    			for(int i = 0; i<data[t].length;++i)
		    			{
		    				// For example, with filterMin 0.1, -0.05 becomes 0 while -0.2 is kept.
		    				if(Double.isNaN(data[t][i]) 
		    						|| Double.isInfinite(data[t][i])
		    						|| Math.abs(data[t][i]) <  filterMin)
		    				{
		    					data[t][i] = 0;
		    				}
		    			}
					} catch (RepositoryException e) {
						// The call threw before assignment, so the preallocated row is still in
						// place and is filled with NaN.
						Arrays.fill(data[t], Double.NaN);
					}
	            }
	        }
	        // An empty matrix is cached, so a missing time axis is not queried again until a
	        // notification clears the cache.
	        if(data == null){
	            data = new double[0][0];
	        }
	        correlationData = new SoftReference<double[][]>(data);
    	}
        return data;
    }
    
    /**
     * @return the array of time
     */
    public double[] getTimeData()
    {
    	// Unlike the matrix, a cached empty time array is fetched again on every call. A
    	// repository failure yields an empty array.
    	double[] data = (timeData!=null)?timeData.get():null;    	
		if(data == null || data.length == 0){
	        if(resultModel != null){
	        	try{
		        	ContextReference ref = outputInfo.getContextId();
		        	data = resultModel.getTime(ref);
	        	}catch(RepositoryException re){}
	        }
	        if(data == null){
	        	data = new double[0];
	        }
	        timeData = new SoftReference<double[]>(data);
		}	
		return data;
    }

	public boolean isCheckSize(){
		return false;
	}
	
	public void setCheckSize(boolean checkSize){
		
	}
	
	/**
	 * Settings are copied but the result model is not, so the copy computes nothing until a model
	 * is set.
	 */
	public Object clone(){
		
		CorrelationTimeResultDataset dataset = new CorrelationTimeResultDataset();
		dataset.setFilterMin(getFilterMin());
		dataset.setGroup(getGroup());
		dataset.setIsAbs(isAbs);
		dataset.setOutput(getOutput());
		dataset.setCorrelationDataProcess(getCorrelationDataProcess());
		dataset.setCorrelationType(getCorrelationType());
		dataset.setOnlyRequiredCorrelations(isOnlyRequiredInputs());
		// This clears the copy's input list, so it is looked up again
		// on next use.
		dataset.inputInfos = null;
		return dataset;		
	}
    
	/**
	 * Every series has this many items, one per time point; calling this loads the time data.
	 */
	public int getItemCount()
    {
		double[] xData = getTimeData();
		if(xData == null){
			return 0;
		}
		else{		
			return xData.length;
		}
    }
	
	public void setIsAbs(boolean isAbs) {
		this.isAbs = isAbs;
		
	}

	public boolean getIsAbs() {
		return isAbs;
	}

	/**
	 * Stores the flag that findInputs passes to the result model.
	 */
	public void setOnlyRequiredCorrelations(boolean onlyRequired) {
		this.onlyRequiredInputs = onlyRequired;
	}
	
	public boolean isOnlyRequiredInputs() {
		return onlyRequiredInputs;
	}

	public void setFilterMin(double filterMin) {
		this.filterMin = filterMin;
	}

	public double getFilterMin() {
		return filterMin;
	}
	
}
