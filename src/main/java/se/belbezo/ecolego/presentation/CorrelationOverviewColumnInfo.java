/*
 * Holds one column of a correlation overview, where each column stands for one coefficient type
 * and the rows are inputs of the row info's single output. read asks the result model for
 * coefficients of that type for those inputs, using the column's time point or, failing that, the
 * row's. It keeps the first row of the result.
 */
package se.belbezo.ecolego.presentation;

import java.util.List;

import org.apache.commons.collections.map.ReferenceMap;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class CorrelationOverviewColumnInfo extends AbstractColumnInfo {

	public CorrelationOverviewColumnInfo() {
		this((String)null);
	}
	public CorrelationOverviewColumnInfo(CorrelationOverviewColumnInfo info) {
		super(info);
		coefficientType = info.getCoefficientType();
	}

	public CorrelationOverviewColumnInfo(String name) {
		super(name);
	}
	
	public ECorrelationCoefficientType getCoefficientType() {
		return coefficientType;
	}

	public void setCoefficientType(ECorrelationCoefficientType coefficientType) {
		this.coefficientType = coefficientType;
		// Clearing data forces a new read, because the coefficients depend on the type.
		data = null;
	}

	@Override
	public void read() {
		super.read();
		
		ECorrelationCoefficientType corr = getCoefficientType();
		CorrelationOverviewRowInfo rowInfo = (CorrelationOverviewRowInfo)parent.getRowInfo();
		OutputReference output = rowInfo.getOutput();
		ECorrelationDataProcess proc = rowInfo.getProcess();
		rowInfo.getConfidenceInterval();
		List<OutputReference> inputs = rowInfo.getIndices();
		Double time = getTimePoint();
		// A column without its own time point uses the row's time point.
		if(time == null)
			time = rowInfo.getTimePoint();
		
		ResultModel rm = parent.getResultModel();
		try {
			double[][] res;
			
			if(SensitivityAnalysisSettings.hasGroupSupport(corr))
				res = rm.getCorrelationsForGroups(output, inputs, time, corr, proc, null);
			else 
				res = rm.getCorrelations(output,inputs,time,corr,proc, null);
			
			// A null or empty result, or a repository failure, leaves an empty column rather than
			// null data.
			if (res != null && res.length > 0)
				data = res[0];
			else
				data = new double[0];
		} catch (RepositoryException e) {
			e.printStackTrace();
			data = new double[0];
		}
	}
	
	private final ReferenceMap cache = new ReferenceMap();
	private ECorrelationCoefficientType coefficientType;
	
	static int c = 0;

	@Override
	public String getDefaultName() {
		StringBuilder defaultName = new StringBuilder();
		if(getCoefficientType() != null) {
			// The name is the coefficient type's string form; without a type it is empty.
			defaultName.append(ECorrelationCoefficientType.valueOf(getCoefficientType().name()));
		}
		return defaultName.toString();		
	}
}
