/*
 * Fills one column of a correlation table with coefficients between the column's output and the
 * inputs listed as the parent row's indices. The result model computes them at the row's time
 * point, coefficient type and data process. When the row shows R2, row 0 holds R2 and the
 * coefficients start at row 1. Coefficient types with group support go through
 * readForGroupedInputs, which asks for correlations of grouped inputs instead of single ones.
 */
package se.belbezo.ecolego.presentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class CorrelationColumnInfo extends AbstractColumnInfo {

	public CorrelationColumnInfo() {
		this((String)null);
	}
	public CorrelationColumnInfo(CorrelationColumnInfo info) {
		super(info);
	}

	public CorrelationColumnInfo(String name) {
		super(name);
	}
	
	@Override
    public void read() {
		super.read();
		
		ResultModel resultModel = parent.getResultModel();
		CorrelationRowInfo rowInfo = (CorrelationRowInfo)parent.getRowInfo();

		if(SensitivityAnalysisSettings.hasGroupSupport(rowInfo.getCorrelationType())) {
			readForGroupedInputs();
			return;
		}
		
		if(getOutputReference() != null) {			
			OutputReference resultInfo = getOutputReference();
			// No further values are read for an output the result model does not hold.
			if (resultModel.contains(resultInfo)) {
				try {
					int offset = rowInfo.isShowR2() ? 1 : 0;
					List<OutputReference> inputsInTable = rowInfo.getIndices();
					List<OutputReference> inputsForCalculation = new ArrayList<>();
					// The row's index list is copied, so the R2 entry (first when shown) can be
					// removed from the calculation list without touching the row.
					inputsForCalculation.addAll(rowInfo.getIndices());
					if(rowInfo.isShowR2())
						inputsForCalculation.remove(0);
										
					// Sized by the table rows, R2 included: R2 plus 3 inputs gives 4 cells.
					data = new double[inputsInTable.size()];
					if(rowInfo.isShowR2()){
						Double r2D = resultModel.getR2(resultInfo, inputsForCalculation, rowInfo.getTimePoint(), rowInfo.getProcess());
						data[0] = r2D != null ? r2D : Double.NaN;
					}
					double[] res = resultModel.getCorrelations(resultInfo, inputsForCalculation, rowInfo.getTimePoint(), rowInfo.getCorrelationType(), rowInfo.getProcess());
					if(res != null) {
						// Each table input is looked up in the calculation list and takes the
						// coefficient at that position; an input that is not found gets NaN.
						if(rowInfo.isOnlyRequiredCorrelations()) {
							for(int i = offset; i < inputsInTable.size(); i++) {
								int resIndex = inputsForCalculation.indexOf(inputsInTable.get(i));
								if(resIndex == -1)
									data[i] = Double.NaN;
								else
									data[i] = res[resIndex];
							}
						} else {
							// res must not hold more values than there are rows after the offset;
							// otherwise arraycopy throws, and the catch turns the column to NaN.
							System.arraycopy(res, 0, data, offset, res.length);
						}
					}
				} catch (Exception e) {
					// On failure the error is printed, and all cells are marked as not available.
					e.printStackTrace();
					if(data != null)
						Arrays.fill(data, Double.NaN);
				}
			}
		}
		
    }
	
private void readForGroupedInputs() {
		
		ResultModel resultModel = parent.getResultModel();
		CorrelationRowInfo rowInfo = (CorrelationRowInfo)parent.getRowInfo();
		
		if(getOutputReference() != null) {			
			OutputReference resultInfo = getOutputReference();
			if (resultModel.contains(resultInfo)) {
				try {
					// The output-specific grouped inputs are used only for XEASI with
					// only-required correlations switched on. Otherwise all grouped inputs of the
					// output's context are used.
					boolean onlyReq = rowInfo.getCorrelationType() == ECorrelationCoefficientType.XEASI && rowInfo.isOnlyRequiredCorrelations();
					List<OutputReference> inputsInTable = rowInfo.getIndices();
					List<OutputReference> groupedInputs;
					if(onlyReq) 
						groupedInputs = resultModel.getGroupedProbabilisticInputs(rowInfo.getCorrelationType(),resultInfo);
					else
						groupedInputs = resultModel.getGroupedProbabilisticInputs(resultInfo.getContextId(), rowInfo.getCorrelationType());
					
					data = new double[inputsInTable.size()];
					int offset = rowInfo.isShowR2() ? 1 : 0;
					if(rowInfo.isShowR2()) {
						List<OutputReference> singleInputs = new ArrayList<>();
						if(onlyReq) 
							singleInputs = resultModel.getProbabilisticInputs(resultInfo);
						else {
							// R2 is computed over single inputs: either those the output depends
							// on, or the row's inputs without the R2 entry.
							singleInputs = rowInfo.getInputs();
							singleInputs.remove(CorrelationTable.R2_REFERENCE);
						}
						Double r2D = resultModel.getR2(resultInfo, singleInputs, rowInfo.getTimePoint(), rowInfo.getProcess());
						data[0] = r2D != null ? r2D : Double.NaN;
					}
					double[][] res = resultModel.getCorrelationsForGroups(resultInfo, groupedInputs, rowInfo.getTimePoint(), rowInfo.getCorrelationType(), rowInfo.getProcess(), null);
					if(res != null) {
						if(rowInfo.isOnlyRequiredCorrelations()) {
							for(int i = offset; i < inputsInTable.size(); i++) {
								// Table rows are matched by their position in the grouped input
								// list, and only the first row of res is used.
								int resIndex = groupedInputs.indexOf(inputsInTable.get(i));
								if(resIndex == -1)
									data[i] = Double.NaN;
								else
									data[i] = res[0][resIndex];
							}
						} else {
							System.arraycopy(res[0], 0, data, offset, res[0].length);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(data != null)
						Arrays.fill(data, Double.NaN);
				}
			}
		}
		
    }
	
	@Override
	public String getDefaultName() {
		// The unique name is formed against a list holding only this column's own result name.
		ResultName myResultName = getResultName();
		return PresentationObjectFactory.getUniqueColumnName(myResultName, Arrays.asList(myResultName));		
	}

}
