/*
 * Holds one column of a compare table that pairs an output reference A with a compare reference B
 * and fills its data with a per-time-point combination of the two. read takes the time points,
 * statistic and option from the parent table's CompareRowInfo and fetches both series through
 * TimeColumnInfo.getData. getResultName joins both names and both units with "<->".
 */
package se.belbezo.ecolego.presentation;

import java.util.Arrays;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.facilialib.util.CollectionUtil;

public class CompareColumnInfo extends AbstractColumnInfo {

	public CompareColumnInfo(CompareColumnInfo info) {
		super(info);
		setCompareReference(info.getCompareReference());
	}

	public CompareColumnInfo() {
		this((String) null);
	}

	public CompareColumnInfo(String name) {
		super(name);
	}

	public OutputReference getCompareReference() {
		return compareReference;
	}

	public void setCompareReference(OutputReference compareReference) {
		this.compareReference = compareReference;
	}

	@Override
	public void read() {
		super.read();
		if(parent != null) {
			ResultModel resultModel = parent.getResultModel();
			CompareRowInfo rowInfo = (CompareRowInfo)parent.getRowInfo();
			double[] timeData = CollectionUtil.toArray(rowInfo.getIndices());
			if(timeData != null) {
				double[] firstData = TimeColumnInfo.getData(resultModel, timeData, rowInfo.getStatistics(), getOutputReference());
				double[] secondData = TimeColumnInfo.getData(resultModel, timeData, rowInfo.getStatistics(), getCompareReference());
				// There is one cell per time point, so 5 time points give 5 cells even when a
				// series could not be read.
				data = new double[timeData.length];
				CompareTable.Option option = rowInfo.getOption();
				if(firstData != null && secondData != null) {
					switch(option) {
					case A_MINUS_B :
						for(int i = 0; i < timeData.length; i++)
							data[i] = firstData[i] - secondData[i];
						break;
					case A_DIV_B :
						for(int i = 0; i < timeData.length; i++)
							data[i] = firstData[i]/secondData[i];
						break;
					// This is the relative difference: with A=4 and B=3 the cell is (4-3)/|4| =
					// 0.25. By double arithmetic, A=0 gives an infinite or NaN cell.
					case A_MINUS_B_DIV_ABS_A :
						for(int i = 0; i < timeData.length; i++)
							data[i] = (firstData[i] - secondData[i])/Math.abs(firstData[i]);
						break;
					}
				} else {
					// If either series could not be read, every cell is NaN rather than left at
					// zero.
					Arrays.fill(data, Double.NaN);
				}
			} else {
				// Without time points the column is empty.
				data = new double[0];
			}
		}
	}
	
	@Override
	public ResultName getResultName() {
		ResultModel model = getParent() != null ? getParent().getResultModel() : null;
		CompareRowInfo info = getParent() != null ? getParent().getRowInfo() : null;
		if(info != null) {
			Double stats = info.getStatistics();
			ResultName a = PresentationObjectFactory.getResultName(model, getOutputReference(), stats, null, null);			
			ResultName b = PresentationObjectFactory.getResultName(model, getCompareReference(), stats, null, null);
			// The name and unit of a are changed in place, so the returned object carries the
			// joined text, for example "x<->y".
			a.name += "<->" + b.name;
			a.unit = a.unit + "<->" + b.unit;
			return a;
		}
		return super.getResultName();
	}
	
	@Override
	public CompareTable getParent() {
		return (CompareTable)super.getParent();
	}
	
	/**
	 * This field is package-private and is copied by the copy constructor.
	 */
	OutputReference compareReference;
	
}
