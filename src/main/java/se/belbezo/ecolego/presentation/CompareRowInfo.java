/*
 * Describes the time axis of a compare table and the settings all its columns share: the A and B
 * output references, the statistic and the comparison option. Its indices are rebuilt from the
 * time points of the contexts of the table's first column. This happens when the row is attached
 * to a table and when a reference changes. Changing a reference also makes the table rebuild its
 * columns first. Statistic and option changes go through the table's notifyDataChanged. The time
 * references collected along the way feed getDefaultName, which lists their units.
 */
package se.belbezo.ecolego.presentation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.facilialib.util.Util;

public class CompareRowInfo extends AbstractRowInfo<Double> {
	public CompareRowInfo() {
		this((String) null);
	}
	
	/**
	 * Copies the four settings through the setters. info must be a CompareRowInfo, or the casts
	 * throw ClassCastException.
	 */
	public CompareRowInfo(IRowInfo info) {
		super(info);
		setOutputReference(((CompareRowInfo)info).getOutputReference());
		setCompareReference(((CompareRowInfo)info).getCompareReference());
		setStatistics(((CompareRowInfo)info).getStatistics());
		setOption(((CompareRowInfo)info).getOption());
		
	}
	
	/**
	 * New rows default to the mean statistic and the A/B comparison.
	 */
	public CompareRowInfo(String name) {
		super(name);
		statistics = DataConstants.STATISTICS_MEAN;
		option = CompareTable.Option.A_DIV_B;
	}

    @Override
    public Class<?> getRowClass() {
        return Double.class;
    }
    
	/**
	 * Clears the indices, then refills them with the time points of the first column's A and B
	 * contexts. The contexts are held in a set, so a context shared by A and B is asked for only
	 * once. Without a parent, a result model or at least one column, the row is left empty.
	 */
	void generateDataFromTimeSeries() {
    	clear();
    	if(getParent() != null && getParent().getResultModel() != null) {
    		CompareTable table = getParent();
    		if(table.getColumnCount() > 0) {
    			ResultModel resultModel = table.getResultModel();
    			CompareColumnInfo first = (CompareColumnInfo)table.getColumnInfo(0);
    			OutputReference ref = first.getOutputReference();
    			OutputReference target = first.getCompareReference();
    			Set<ContextReference> contextGUIDs = new HashSet<ContextReference>();
    			Set<OutputReference> timeReferenceSet = new HashSet<OutputReference>();
    			if(ref != null)	
    				contextGUIDs.add(ref.getContextId());
    			if(target != null)	
    				contextGUIDs.add(target.getContextId());
    			double[] timeData = null;
    			if(contextGUIDs.size() > 0) {
	    			try {
	                    timeData = resultModel.getTime(contextGUIDs.toArray(new ContextReference[contextGUIDs.size()]));
                    } catch (RepositoryException e) {
                        Logger.getLogger(CompareRowInfo.class.getName()).log(Level.WARNING, "Could not read time data for the compared contexts", e);
                    }
    			}
                // Any failure ends here as well, because the RepositoryException above is
                // logged and leaves timeData null.
                if (ArrayUtil.isEmpty(timeData)) {
                    // something went wrong... use zero handle as default
                    timeData = new double[] { 0.0 };
                }
                // Each time point becomes one row index. After an empty or failed read there is
                // exactly one row, at time 0.0.
                CollectionUtil.addArray(timeData, indices);
	
                // Holds one time reference per distinct context; the set drops duplicates when
                // both contexts share a time reference.
                for (ContextReference ctx : contextGUIDs) {
                    timeReferenceSet.add(resultModel.getTimeReference(ctx));
                }
                timeReferences = timeReferenceSet.toArray(new OutputReference[timeReferenceSet.size()]);
    		}
    	}
    }
    
    /**
     * Written by generateDataFromTimeSeries and read by getDefaultName. It keeps its last value
     * when the table has no columns.
     */
    private OutputReference[] timeReferences;

    @Override
    public void setParent(Table table) {
    	super.setParent(table);
    	// Rebuilding right after attaching gives the row its time points as soon as it has a table
    	// to read from.
    	notifyDataChanged();
    }
    
    public void notifyDataChanged() {
    	generateDataFromTimeSeries();
    }
    
    /**
     * When known time units exist, their full names are joined with commas into the message
     * pattern; for example, two distinct units give "a,b", in the set's iteration order. Otherwise
     * the plain time label is returned.
     */
    @Override
    public String getDefaultName() {	
    	if(getParent() != null && getParent().getResultModel() != null) {
    		Set<IUnit> units = new HashSet<IUnit>();
    		if(timeReferences != null && timeReferences.length > 0) {
    			for(OutputReference timeRef : timeReferences) {
    				IUnit unit = getParent().getResultModel().getUnit(timeRef);
    				if(!StringUtil.isEmpty(unit))
    					units.add(unit);
    			}
    			if(units.size() > 0) {
		    		StringBuilder unitNames = new StringBuilder();
		    		for(Iterator<IUnit> i = units.iterator(); i.hasNext();) {
		    			unitNames.append(i.next().getFullName());
		    			if(i.hasNext())
		    				unitNames.append(",");
		    		}
		    		return String.format(EcolegoMessages.getString("TimeRowInfo.DefaultRowNameWithUnit"), unitNames.toString());
    			}
    		}
    	}
    	return EcolegoLabels.TIME;
    }
    
    public OutputReference getOutputReference() {
		return outputReference;
	}
    
    @Override
    public CompareTable getParent() {
    	return (CompareTable)super.getParent();
    }

	public void setOutputReference(OutputReference outputReference) {
		// The stored reference is rebuilt from only the context and output id, so it carries no
		// indices. The table derives indexed references for each column.
		if(outputReference != null) {
			outputReference = OutputReference.create(outputReference.getContextId(), outputReference.getOutputId());
		}
		// References are compared by identity. Because any non-null value was just replaced by a
		// new object, every non-null set counts as a change and rebuilds columns and rows.
		if(this.outputReference != outputReference) {
			this.outputReference = outputReference;
			if(getParent() != null) {
				// Columns are rebuilt before the rows because generateDataFromTimeSeries reads the
				// table's first column.
				getParent().updateColumns();				
				generateDataFromTimeSeries();
			}
		}
	}
	
	public OutputReference getCompareReference() {
		return compareReference;
	}

	public void setCompareReference(OutputReference compareReference) {
		if(compareReference != null) {
			compareReference = OutputReference.create(compareReference.getContextId(), compareReference.getOutputId());
		}
		if(this.compareReference != compareReference) {
			this.compareReference = compareReference;
			if(getParent() != null) {
				getParent().updateColumns();
				generateDataFromTimeSeries();
			}
		}
	}

	public Double getStatistics() {
		return statistics;
	}

	public void setStatistics(Double statistics) {
		// Values are compared by value, so setting the same statistic again triggers no table
		// refresh.
		if(!Util.safeEquals(this.statistics, statistics)) {		
			this.statistics = statistics;
			if(getParent() != null) { getParent().notifyDataChanged(ResultModelEvent.ALL_CHANGED); }
		}
	}
	
	public CompareTable.Option getOption() {
		return option;
	}

	public void setOption(CompareTable.Option option) {
		if(!Util.safeEquals(this.option, option)) {		
			this.option = option;
			if(getParent() != null) { getParent().notifyDataChanged(ResultModelEvent.ALL_CHANGED); }
		}
	}

	private OutputReference outputReference;	
	private OutputReference compareReference;
	/**
	 * The statistic handed to the result model when the columns read their values.
	 */
	private Double statistics;
	private CompareTable.Option option;
}
