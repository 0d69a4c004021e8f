/*
 * Builds a table that compares two outputs, A and B, of the result model. The single
 * CompareRowInfo holds both references and the time axis. The table creates one CompareColumnInfo
 * for each index combination the two outputs share. updateColumns replaces all columns whenever
 * the row, the parent or a reference changes. notifyDataChanged clears only those columns whose A
 * or B context the result event names. The nested Option picks how each column combines A and B.
 */
package se.belbezo.ecolego.presentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.Pair;

public class CompareTable extends Table {
	public enum Option {
		A_DIV_B("A/B"),
		A_MINUS_B("A-B"),
		A_MINUS_B_DIV_ABS_A("(A-B)/abs(A)");
		Option(String name) {
			this.name = name;
		}
		
		@Override
		public String toString() {
			return name;
		}

		/**
		 * Looks up an option by its display text, such as "A-B", not by its constant name; unknown
		 * text gives null.
		 */
		public static Option getByName(String name) {
			for(Option o : Option.values())
				if(o.name.equals(name)) {
					return o;
				}
			return null;
		}

		String name;
	}
	
	public CompareTable(CompareTable d) {
		super(d);
	}

	public CompareTable(String name) {
		super(name);
	}

	@Override
    public void notifyDataChanged(ResultModelEvent event) {
		// The row's time axis is rebuilt first, so cleared columns are read again against current
		// time points.
		getRowInfo().notifyDataChanged();
		boolean changed = false;
		// An event without a context counts as a global change. clearData clears every column
		// before the table event fires.
		if(event.getContextReference() == null) {
			clearData();
			changed = true;
		} else {
			ContextReference ctxRef = event.getContextReference();
			ContextReference old = event.getOldContextReference();
			for(IColumnInfo info  : columnInfos) {
				ContextReference c = info.getOutputReference().getContextId();
				ContextReference c2 = ((CompareColumnInfo)info).getCompareReference().getContextId();
				// A column is cleared when either of its outputs lies in the event's context or in
				// the context that context replaced.
				if( c.equals(ctxRef) || c.equals(old) ||
					c2.equals(ctxRef) || c2.equals(old)) {
					info.clear();
					changed = true;
				}
			}
		}
		if(changed)
			fireTableDataChanged();
    }
	
	@Override
	public IColumnFactory getColumnFactory() {
		// The factory is created lazily and then kept, so every call returns the same instance.
		if(factory == null)
			factory = new CompareColumnFactory();
		return factory;
	}
	
	@Override
	public CompareRowInfo getRowInfo() {
		return (CompareRowInfo)super.getRowInfo();
	}
	
	@Override
	public void setParent(IModelNode parent) {
		super.setParent(parent);
		if(parent != null) {
			// Columns are rebuilt before the row's time data, because that step reads the first
			// column.
			updateColumns();
			if(getRowInfo() != null)
				getRowInfo().generateDataFromTimeSeries();
		}
	}
	
	private CompareColumnFactory factory;
	@Override
	public void setRowInfo(IRowInfo rowInfo) {
		super.setRowInfo(rowInfo);
		updateColumns();
	}

	private static class CompareColumnFactory implements IColumnFactory {
		
		@Override
		public IRowInfo copyRowInfo(IRowInfo info) {
			return new CompareRowInfo(info);			
		}
		
		@Override
		public IRowInfo createRowInfo(String name) {
			return new CompareRowInfo(name);
		}
		
		@Override
		public IColumnInfo copyColumnInfo(IColumnInfo info) {
			return new CompareColumnInfo((CompareColumnInfo)info);
		}
		
		@Override
		public IColumnInfo createColumnInfo(String name) { 
			return new CompareColumnInfo(name);
		}
	}
	
	/**
	 * Drops every column and adds one for each shared index combination. If the outputs cannot be
	 * paired, the table is left with no columns. The columns-changed event fires in both cases.
	 */
	public void updateColumns() {
		CompareRowInfo row = getRowInfo();
		OutputReference first = row.getOutputReference();
		OutputReference second = row.getCompareReference();
		List<Pair<OutputReference>> columns = createPairs(first, second);
		removeAllColumns();
		if(columns != null) {
			for(Pair<OutputReference> pair : columns) {
				OutputReference a = pair.source;
				OutputReference b = pair.target;
				CompareColumnInfo col = (CompareColumnInfo)getColumnFactory().createColumnInfo(null);
				col.setOutputReference(a);
				col.setCompareReference(b);
				col.setParent(this);
				columnInfos.add(col);
			}
		}
		fireTableColumnsChanged();
	}
	
	/**
	 * Pairs A and B only when the result model knows both, they have the same dimension, and each
	 * dimension has the same index set name. Each dimension keeps only the index names found in
	 * both outputs, and one pair is made for each combination of those; for example, shared {x,y}
	 * and {1,2,3} give six pairs. A scalar output gives a single pair of the references as given.
	 * Any mismatch gives null.
	 */
	private List<Pair<OutputReference>> createPairs(OutputReference first, OutputReference second) {
		ResultModel resultModel = getResultModel();
		if(resultModel != null && first != null && second != null) {
			OutputInfo firstInfo = resultModel.getOutputInfo(first);
			OutputInfo secondInfo = resultModel.getOutputInfo(second);
			ContextReference firstRef = first.getContextId();
			ContextReference secondRef = second.getContextId();
			String firstId = first.getOutputId();
			String secondId = second.getOutputId();
			if(firstInfo != null && secondInfo != null) {
				if(firstInfo.getDimension() != secondInfo.getDimension())						
					return null;
				for(int i = 0; i < firstInfo.getDimension(); i++) {
					if(!firstInfo.getIndexNames(i).getName().equals(secondInfo.getIndexNames(i).getName()))
						return null;
				}
				List<String>[] sharedIndices = new List[firstInfo.getDimension()];
				for(int i = 0; i < firstInfo.getDimension(); i++) {
					sharedIndices[i] = new ArrayList<>(firstInfo.getIndexNames(i));
					sharedIndices[i].retainAll(secondInfo.getIndexNames(i));
				}
				if(firstInfo.getDimension() == 0)
					return Arrays.<Pair<OutputReference>>asList(new Pair<OutputReference>(first,second));
				
				List<Pair<OutputReference>> pairs = new ArrayList<Pair<OutputReference>>();				
				for(OutputInfo.IndexIterator i = new OutputInfo.IndexIterator(sharedIndices); i.hasNext();) {
					String[] indices = i.next();					
					pairs.add(new Pair<OutputReference>(
						OutputReference.create(firstRef,firstId, indices),
						OutputReference.create(secondRef,secondId, indices)
					));
				}
				return pairs;
			}
		}
		return null;
	}
}
