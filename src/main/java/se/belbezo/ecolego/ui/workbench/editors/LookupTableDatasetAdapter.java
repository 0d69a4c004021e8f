/*
 * Turns one lookup table entry into a single JFreeChart XY series that draws its curve, including
 * the constant, extrapolated or stepped parts that the table's option implies. The nested computer
 * reads the times and values for the given indices and pads them with an end point on each side.
 * For the step options it doubles the points so that vertical jumps show. The adapter then hands
 * those two equal-length arrays to the chart. setData listens to the table and recomputes on a
 * SwingWorker after a 250 ms quiet period, while setDataImmediate computes at once without
 * listening.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.SwingWorker;
import javax.swing.Timer;

import org.jfree.data.xy.AbstractXYDataset;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.math.common.EcoMath;

/**
 * Always reports at most one series, so the series index passed to the getters is ignored.
 */
public class LookupTableDatasetAdapter  extends AbstractXYDataset implements PropertyChangeListener {

	/**
	 * The table this adapter is registered on as a listener, if any; it is replaced, and the old
	 * registration removed, on each setData call.
	 */
	LookupTable lookupTable;
    Object[] indices;

	/**
	 * Both arrays come from the same computer run and have equal length, which getYValue relies on
	 * when it reduces the row by the time array's length.
	 */
	private double interpTimeData[];
	private double interpLookupData[];
	Timer timer;
	SwingWorker<Void,Void>worker;


	/**
	 * A null start or end time means the non-cyclic curve is not stretched beyond the table's own
	 * first or last time.
	 */
	private Double startTime;



	private Double endTime;

    
    @Override
    public int getSeriesCount() {
        // No series until a calculation has produced values, so an empty or cleared chart draws
        // nothing.
        return interpLookupData != null? 1 : 0;
    }
    
    @Override
    public Comparable<?> getSeriesKey (int series) {
        return "Series";
    }
    
    public int getItemCount(){
        // A cyclic table reports three times its points, matching the three shifted copies that
        // getXValue produces.
        if (lookupTable.isCyclic())
            return (interpTimeData != null? interpTimeData.length : 0) * 3;
        else
            return interpTimeData != null? interpTimeData.length : 0;
    }
    public int getItemCount(int series){
        if (lookupTable.isCyclic())
            return (interpTimeData != null? interpTimeData.length : 0) * 3;
        else
            return interpTimeData != null? interpTimeData.length : 0;
    }
    /**
     * Reads the unshifted time array directly, so rows beyond one copy give NaN instead of a
     * shifted time.
     */
    public Number getX(int col, int row){
    	if (row >= 0 && row < interpTimeData.length)
    		return Double.valueOf(interpTimeData[row]);
    	else
    		return Double.valueOf(Double.NaN);
    }
    @Override
	public double getXValue(int col, int row) {
        
        if (lookupTable.isCyclic()) {
            // Cyclic data is shown three times, each copy shifted by one period
            double scale = (row / interpTimeData.length) - 1;
            row %= interpTimeData.length;
            return interpTimeData[row] +  scale*(interpTimeData[interpTimeData.length - 1] - interpTimeData[0]);
        }
        else
            return interpTimeData[row]; 
	}
    
	public Number getY(int col, int row) {
		if (row >= 0 && interpLookupData!= null && row < interpLookupData.length)
			return Double.valueOf(interpLookupData[row]);
		else
			return Double.valueOf(Double.NaN);
	} 
    @Override
	public double getYValue(int col, int row) {
        
        // The modulo makes all three cyclic copies reuse the same values.
        row %= interpTimeData.length; 
        return interpLookupData != null ?  interpLookupData[row] : Double.NaN;
	}
	
	
	/**
	 * Synchronous variant for one-off charts: it stops any pending timer and cancels any running
	 * worker so a late background result cannot overwrite this one, and it does not listen to the
	 * new table, so later edits are not shown; ref must not be null.
	 */
	public void setDataImmediate(InventoryReference ref, Double startTime, Double endTime) {
		if (lookupTable != null)
			lookupTable.removePropertyChangeListener(this);
		if (timer != null)
			timer.stop();
		GUIUtil.cancel(worker);
        lookupTable = (LookupTable)ref.getInventory();
        indices = ref.getIndices();
        this.startTime = startTime;
        this.endTime = endTime;
        LookupTableDataComputer computer = new LookupTableDataComputer(lookupTable, startTime, endTime, indices);
        computer.calculate();
        interpLookupData = computer.interpLookupData;
		interpTimeData   = computer.interpTimeData; 
		fireDatasetChanged();
	}
	/**
	 * Null ref clears the chart at once; otherwise the new table is listened to and a delayed
	 * background recalculation is scheduled.
	 */
	public void setData(InventoryReference ref, Double startTime, Double endTime) {
		if (lookupTable != null)
			lookupTable.removePropertyChangeListener(this);
		GUIUtil.cancel(worker);
		this.startTime = startTime;
		this.endTime = endTime;
		if (ref != null) {
			lookupTable = (LookupTable)ref.getInventory();
			indices = ref.getIndices();
			lookupTable.addPropertyChangeListener(this);
			calculateData();
		} else {
		    if (timer != null && timer.isRunning()) {
		        timer.stop();
		    }
		    this.interpLookupData = null;
			this.interpTimeData   = null; 
			fireDatasetChanged();
		}
	} 
	/**
	 * Only changes to the option, the cyclic flag, the index lists or the values reshape the
	 * curve, so other property events are ignored.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if ("lookup-option".equals(e.getPropertyName()) ||
		    "lookup-cyclic".equals(e.getPropertyName()) ||
		    "index-lists".equals(e.getPropertyName()) ||
		    "lookupValues".equals(e.getPropertyName()) ||
		    "lookupValue".equals(e.getPropertyName())) {
		        calculateData();
		}
	} 
	/**
	 * Fired by the one-shot timer on the event thread; an unfinished earlier worker is cancelled
	 * so only the newest calculation publishes.
	 */
	ActionListener createChartDataTrigger = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			GUIUtil.cancel(worker);
		    worker = new CreateChartDataWorker();
		    worker.execute();
		}
	};
	/**
	 * Restarting a fresh 250 ms one-shot timer on each call means a burst of edits triggers one
	 * calculation, 250 ms after the last of them.
	 */
	public void calculateData() {
		if (timer != null) {
		    timer.stop();
		    timer = null;
		}
		timer = new Timer(250, createChartDataTrigger);
		timer.setRepeats(false);
		timer.start();
	}
	/**
	 * Computes in the background from the adapter's current table, times and indices, then
	 * publishes in done, which runs on the event thread.
	 */
	private class CreateChartDataWorker extends SwingWorker<Void,Void> {
		LookupTableDataComputer computer;
		@Override 
		protected Void doInBackground() throws Exception {
			computer = new LookupTableDataComputer(lookupTable, LookupTableDatasetAdapter.this.startTime, LookupTableDatasetAdapter.this.endTime, indices);
            computer.calculate();  
			return null;
		}
		@Override
		protected void done() {
			// get rethrows a failure or cancellation from the background run, so in those cases
			// the old arrays stay in place and the exception is only printed.
			try {
				get();
				interpLookupData = computer.interpLookupData;
				interpTimeData   = computer.interpTimeData; 
				computer = null;
				fireDatasetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.done();
			
		}
	}
	/**
	 * Builds the chart arrays for one table snapshot; its fields are private to one run and are
	 * read by the adapter only after calculate returns.
	 */
	private static class LookupTableDataComputer {
		private double timeData[];	
		private double lookupData[];
		private double interpTimeData[];
		private double interpLookupData[];
		private final Object indices[];
		private final LookupTable lookupTable;
		private final Double startTime;
		private final Double endTime;
		public LookupTableDataComputer(LookupTable lookupTable, Double startTime, Double endTime, Object[] indices) {
			this.lookupTable = lookupTable;
			this.startTime = startTime;
			this.endTime = endTime;
			// A null index list is treated as an empty one rather than passed on.
			if (indices == null)
				this.indices = new Object[0];
			else
			    this.indices = EntryDataObject.trim(indices);
			
		}
        /**
         * The order matters: the extrapolation case in calculateLookupData evaluates at the end
         * points that calculateTimeData has just set.
         */
        public void calculate() {
            calculateTimeData();
            calculateLookupData();
		}
        
	    /**
	     * Produces the sorted times with one extra point on each side, then expands them per
	     * option; no times gives empty arrays.
	     */
	    public void calculateTimeData() {
	        timeData = DomainUtil.getTimes(lookupTable, indices);
	        if (ArrayUtil.isEmpty(timeData)) {
	        	timeData   = new double[0];
	        	interpTimeData   = new double[0]; 
	        } else {
	        	int length = timeData.length;
	        	Arrays.sort(timeData);
	        	length++;
	        	length++;
	        	double tmp[] = new double[length];
	        
	        	// A cyclic table pads with copies of its first and last time so one copy spans
	        	// exactly one period; otherwise times 1 and 3 with start 0 and end 5 give 0, 1, 3,
	        	// 5.
	        	if (lookupTable.isCyclic()) {
	        		tmp[0] = timeData[0];
	        		tmp[length - 1] = timeData[timeData.length - 1];
	        	} else {
	        		tmp[0] = Math.min(timeData[0], startTime== null ? Double.POSITIVE_INFINITY : startTime.doubleValue());
	        		tmp[length - 1] = Math.max(timeData[timeData.length - 1], endTime == null ? Double.NEGATIVE_INFINITY : endTime.doubleValue());
	        	}
	        	for (int i = 1; i < length - 1; i++)
	        		tmp[i] = timeData[i-1];
	        	switch (lookupTable.getOption()){
	        	case  INTERPOLATION_USE_END_VALUES:
	        	case  INTERPOLATION_EXTRAPOLATION:
	        		interpTimeData = new double[length];
	        		for (int i = 0; i < length; i++) {
	        			interpTimeData[i] = tmp[i];
	        		}
	        		break;
	        	// Times 0, 1, 3, 5 become 0, 0, 1, 1, 3, 3, 5; with the matching values, the
	        	// segment from 1 to 3 takes the value stored at time 3.
	        	case  USE_INPUT_ABOVE:
	        		interpTimeData = new double[length*2 - 1];
	        		int j = 0;
	        		interpTimeData[j] = tmp[j];
	        		for (int i = 1; i < length; i++) {
	        			interpTimeData[++j] = tmp[i-1];
	        			interpTimeData[++j] = tmp[i];
	        		}
	        		break;
	        	// Times 0, 1, 3, 5 become 0, 1, 1, 3, 3, 5, 5, so the segment from 1 to 3 keeps
	        	// the value of time 1 and jumps at 3.
	        	case USE_INPUT_BELOW:
	        		interpTimeData = new double[length*2 - 1];
	        		j = 0;
	        		interpTimeData[j] = tmp[j];
	        		for (int i = 1; i < length; i++) {
	        			interpTimeData[++j] = tmp[i];
	        			interpTimeData[++j] = tmp[i];
	        		}
	        		break;
	        	// Jumps sit at midpoints: times 0, 1, 3, 5 become 0, 0.5, 0.5, 2, 2, 4, 4.
	        	case USE_INPUT_NEAREST:
	        		interpTimeData = new double[length*2 - 1];
	        		j = 0;
	        		interpTimeData[j] = tmp[j];
	        		for (int i = 1; i < length; i++) {
	        			interpTimeData[++j] = (tmp[i-1]+tmp[i])/2d;
	        			interpTimeData[++j] = (tmp[i-1]+tmp[i])/2d;
	        		}
	        		// The last midpoint pair ends with the padded end time instead, giving 0, 0.5,
	        		// 0.5, 2, 2, 4, 5.
	        		interpTimeData[length*2 - 2] = tmp[length - 1];
	        		break;
	        	}
	        }
	    }
	    /**
	     * Builds values that line up one-to-one with interpTimeData; if either times or values are
	     * missing, every array is emptied so the chart shows nothing.
	     */
	    public void calculateLookupData() {
	        timeData = DomainUtil.getTimes(lookupTable, indices);
	        lookupData = DomainUtil.getValues(lookupTable, 0, indices);
	        if (ArrayUtil.isEmpty(timeData) || ArrayUtil.isEmpty(lookupData)) {
	            timeData   = new double[0];
	            interpTimeData   = new double[0];
	            lookupData = new double[0];
	            interpLookupData = new double[0]; 
	            return;
	        }
	        int length = lookupData.length;
	        switch (lookupTable.getOption()) {
	        case  INTERPOLATION_USE_END_VALUES:
	        	// The padded end points repeat the first and last values, giving flat lines out to
	        	// the start and end times.
	        	interpLookupData = new double[length + 2];
	        	interpLookupData[0] = lookupData[0];
	        	interpLookupData[length+1] = lookupData[length-1];
	        	for (int i = 1; i < length + 1; i++) {
	        		interpLookupData[i] = lookupData[i-1];
	        	}
	        	break;
	        case  INTERPOLATION_EXTRAPOLATION:	
	        	interpLookupData = new double[length + 2];
	        	// Extrapolation needs two points; a single value is held flat to both ends.
	        	if (length > 1) {
	        		interpLookupData[0] = EcoMath.interpolationExtrapolation(timeData, lookupData, interpTimeData[0]); 
	        		interpLookupData[length+1] = EcoMath.interpolationExtrapolation(timeData, lookupData, interpTimeData[interpTimeData.length - 1]);
	        	}
	        	else {
	        		interpLookupData[0] = lookupData[0]; 
	        		interpLookupData[length+1] =lookupData[0];
	        	}
	        	for (int i = 1; i < length + 1; i++) {
	        		interpLookupData[i] = lookupData[i-1];
	        	}
	        	
	        	break;
	        case  USE_INPUT_ABOVE:
	        	// Size 2n+3 equals the step time array's length 2(n+2)-1; with values a, b this
	        	// gives a, a, a, b, b, b, b.
	        	interpLookupData = new double[length * 2 -1 + 4];
	        	interpLookupData[0] = lookupData[0];
	        	interpLookupData[1] = lookupData[0];
	        	interpLookupData[length * 2 -1 + 2] = lookupData[length-1];
	        	interpLookupData[length * 2 -1 + 3] = lookupData[length-1];
	        	int j = 2;
	        	interpLookupData[j] = lookupData[0];
	        	for (int i = 1; i < length; i++) {
	                interpLookupData[++j] = lookupData[i];
	                interpLookupData[++j] = lookupData[i];
	        	}
	        	break;
	        case USE_INPUT_BELOW:
	        case USE_INPUT_NEAREST:
	        	// Below and nearest share values and differ only in where the times put the jump:
	        	// a, b gives a, a, a, a, b, b, b.
	        	interpLookupData = new double[length * 2 -1 + 4];
	        	interpLookupData[0] = lookupData[0];
	        	interpLookupData[1] = lookupData[0];
	        	interpLookupData[length * 2 -1 + 2] = lookupData[length-1];
	        	interpLookupData[length * 2 -1 + 3] = lookupData[length-1];
	        	 j = 2;
	        	interpLookupData[j] = lookupData[0];
	        	for (int i = 1; i < length; i++) {
	        		interpLookupData[++j] = lookupData[i-1];
	                interpLookupData[++j] = lookupData[i];
	        	}
	        	break;
	        }
		    
	    }

	} 
}
