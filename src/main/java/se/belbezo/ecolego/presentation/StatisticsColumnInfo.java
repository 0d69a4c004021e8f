/*
 * A table column that holds one statistic of its output per row, where each row's StatisticsInfo
 * chooses the statistic. read() sizes the data to the row count, starts every cell at NaN and then
 * asks the parent table's ResultModel for each row's value. When the output is time-dependent,
 * that value is taken at the column's time point. Probabilistic contexts yield the statistic
 * across simulations. For deterministic contexts, the spread statistics become 0, while mean and
 * percentile fall back to the single stored result.
 */
package se.belbezo.ecolego.presentation;

import java.util.Arrays;

import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.facilialib.gui.component.pdfeditor.StatisticsInfo;

public class StatisticsColumnInfo extends AbstractColumnInfo {

	public StatisticsColumnInfo() {
		this((String)null);
	}
	
	public StatisticsColumnInfo(String name) {
		super(name);
		// The name constructor resets the statistics selection to null, while the copy constructor
		// leaves it to the superclass copy.
		setStatistics(null);
	}
	
	public StatisticsColumnInfo(StatisticsColumnInfo columnInfo) {
        super(columnInfo);
	}

    public void read() {
        super.read();
        ResultModel resultModel = parent.getResultModel();
        IRowInfo rowInfo = parent.getRowInfo();
        data = new double[rowInfo.getSize()];
        // Every cell starts as NaN. A cell keeps NaN if its row has no StatisticsInfo, if there is
        // no reference, if the model lacks the output, if a lookup throws, or if the type matches
        // no case.
        Arrays.fill(data, Double.NaN);
        if (reference != null) {
            for (int i = 0; i < rowInfo.getSize(); i++) {
                StatisticsInfo info = (StatisticsInfo)rowInfo.get(i);
                // Null row entries are skipped and show NaN.
                if(info == null) continue;
                // Both flags depend only on the reference, not on the row. The time flag picks the
                // array form, which is called with a one-element time array and read at index 0,
                // over the scalar form.
                boolean time = resultModel.isTimeDependent(reference);
                boolean probabilistic = resultModel.isProbabilistic(reference.getContextId());
                // A RepositoryException on any row leaves that row at NaN and the loop moves on to
                // the next row.
                try {
                	if(resultModel.contains(reference)) {
                    switch(info.getType()) {
                        case MEAN:
                            if(probabilistic) {
                            	if(time) data[i] = resultModel.getMean(reference, new double[] {getTimePoint()})[0];
                            	else data[i] = resultModel.getMean(reference);
                            } else {
                            	// A deterministic result has no distribution, so the mean is the
                            	// stored value itself. It is interpolated at the time point when
                            	// time-dependent, and otherwise read with get(reference, 0, 0).
                            	if(time) data[i] = resultModel.interpolate(reference, getTimePoint(), 0);
                            	else data[i] = resultModel.get(reference, 0, 0);
                            }
                            break;
                        // For deterministic results, this statistic and the other spread
                        // statistics below are written as 0, not NaN.
                        case STD_DEV:
                        	if(probabilistic) {
                        		if(time) data[i] = resultModel.getStdDev(reference, new double[] {getTimePoint()})[0];
                        		else data[i] = resultModel.getStdDev(reference);
                        	} else data[i] = 0;
                            break;
                        case VARIANCE:
                        	if(probabilistic) {
                        		if(time) data[i] = resultModel.getVar(reference, new double[] {getTimePoint()})[0];
                        		else data[i] = resultModel.getVar(reference);
                        	} else data[i] = 0;
                            break;
                        case STD_ERROR:
                        	if(probabilistic) {
                        		if(time) data[i] = resultModel.getStdErr(reference, new double[] {getTimePoint()})[0];
                        		else data[i] = resultModel.getStdErr(reference);
                        	} else data[i] = 0;
                            break;
                        case NO_ITERATIONS:
                        	// The iteration count is read directly, whether or not the output is
                        	// probabilistic or time-dependent.
                        	data[i] = resultModel.getNumberOfSimulations(reference);
                            break;
                        case PERCENTILE:
                        	// The percentile level comes from the row. In the deterministic branch
                        	// the level is ignored, so every percentile row shows the same stored
                        	// value as the mean row.
                        	Double percentile = info.getPercentile();
                            if(probabilistic) {
                            	if(time) data[i] = resultModel.getPercentile(reference, new double[] {getTimePoint()}, percentile)[0];
                            	else data[i] = resultModel.getPercentile(reference, percentile);
                            } else {
                            	if(time) data[i] = resultModel.interpolate(reference, getTimePoint(), 0);
                            	else data[i] = resultModel.get(reference, 0, 0);
                            }
                            break;
                        case COEF_OF_VAR:
                        	if(probabilistic) {
                        		if(time) data[i] = resultModel.getCoefOfVar(reference, new double[] {getTimePoint()})[0];
                        		else data[i] = resultModel.getCoefOfVar(reference);
                        	} else data[i] = 0;
                            break;
                        case KURTOSIS:
                        	if(probabilistic) {
                        		if(time) data[i] = resultModel.getKurtosis(reference, new double[] {getTimePoint()})[0];
                        		else data[i] = resultModel.getKurtosis(reference);
                        	} else data[i] = 0;
                            break;
                        case SKEWNESS:
                        	if(probabilistic) {
                        		if(time) data[i] = resultModel.getSkewness(reference, new double[] {getTimePoint()})[0];
                        		else data[i] = resultModel.getSkewness(reference);
                        	} else data[i] = 0;
                            break;
                        case RANGE:
                        	if(probabilistic) {
                        		if(time) data[i] = resultModel.getRange(reference, new double[] {getTimePoint()})[0];
                        		else data[i] = resultModel.getRange(reference);
                        	} else data[i] = 0;
                            break;
                        case TIME_POINT:
                        	// The time point is written only when a reference exists and the model
                        	// contains it. Otherwise this row also stays NaN.
                        	data[i] = getTimePoint();
                            break;
                    }
                	}
                } catch(RepositoryException e) {
                	// do nothing
                }
            }
        }
    }
}
