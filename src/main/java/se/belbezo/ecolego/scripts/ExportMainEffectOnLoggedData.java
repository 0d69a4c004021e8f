/*
 * Builds a correlation-over-time chart for one output endpoint of the selected project, sets it to
 * main-effect (EASI S1) indices on log-processed data with R2 values and summary statistics, and
 * writes its tables to an Excel workbook beside the project file. launch repeats this for two
 * fixed endpoint names, and each pass adds its own chart to the project's chart model before
 * exporting.
 */
package se.belbezo.ecolego.scripts;

import java.io.File;

import javax.swing.table.TableModel;

import se.belbezo.ecolego.db.ExcelExportUtil;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.CorrelationTimeChart;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.math.common.ECorrelationCoefficientType;

/**
 * Exports the main effects of uncertain parameters on the logged value of
 * an output endpoint to an Excel file next to the project file.
 */
public class ExportMainEffectOnLoggedData extends AbstractEcolegoScript {

	@Override
	public void launch() throws Exception {
		// Each call creates and registers a new chart, so one launch adds two charts to the
		// project.
		exportCorrelationTimeTable(getSelectedProject(), "LDF");
		exportCorrelationTimeTable(getSelectedProject(), "LDF_perm");
	}
	
	public void exportCorrelationTimeTable(EcolegoProject ecoproject, String endpoint) throws Exception {
		/* Create outputreferences */				
		OutputReference[] refs = new OutputReference[1];
		refs[0] = OutputReference.create(new ContextReference(null, null), endpoint);
		CorrelationTimeChart chart = ecoproject.getPresentationModel().getFactory().createCorrelationTimeChart(refs);
		// The chart is registered first; the dataset settings below change this same chart object,
		// and getTableData reads them afterwards.
		ecoproject.getPresentationModel().getChartModel().add(chart);
		
		chart.getCorrelationDataset().setCorrelationDataProcess(ECorrelationDataProcess.LOG);
		chart.getCorrelationDataset().setIsAbs(false);
		chart.getCorrelationDataset().setCorrelationType(ECorrelationCoefficientType.EASI_S1);
		chart.getR2Dataset().setIncludeR2(true);
		chart.getR2Dataset().setIncludeRankedR2(true);
		chart.getR2Dataset().setIncludeLoggedR2(true);
		chart.getValueDataset().setHasMean(true);
		chart.getValueDataset().setHasStdDev(true);
		chart.getValueDataset().setHasMedian(true);
		chart.getValueDataset().setLowerPercentile(new Double(5));
		chart.getValueDataset().setUpperPercentile(new Double(95));
		
		// The tables are built only after every setting above is applied.
		TableModel[] models = chart.getTableData();
		// The workbook name joins project name and endpoint, e.g. project Site with endpoint LDF
		// gives Site_LDF.xlsx in the project file's folder, with sheets named SI, R2 and
		// Statistics.
		new ExcelExportUtil(new File(ecoproject.getProjectFile().getParent(), ecoproject.getName() + "_" + endpoint + ".xlsx")).export(models, new String[]{"SI", "R2", "Statistics"});
		new ExcelExportUtil(new File(ecoproject.getProjectFile().getParent(), ecoproject.getName() + "_" + endpoint + ".xlsx")).export(models, new String[]{"SI", "R2", "Statistics"});			
	}	

}
