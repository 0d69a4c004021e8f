/*
 * Builds HTML tool tips for XY chart points: the series key in bold, then the x and y values in
 * two-decimal scientific notation, each followed by its unit as HTML when the dataset is a
 * ResultModelDataset that knows one.
 */
package se.belbezo.ecolego.presentation.model;

import java.text.DecimalFormat;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

import se.belbezo.ecolego.presentation.data.ResultModelDataset;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;

/*
 Generates HTML tool tips for XY chart items from a dataset.
 */
public class ChartToolTipGenerator implements XYToolTipGenerator {

	private final DecimalFormat format = new DecimalFormat("0.E0");
	
	/**
	 * Forces exactly two fraction digits, so 1234.5 formats as 1.23E3.
	 */
	public ChartToolTipGenerator() {
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
	}
	
    public String generateToolTip(XYDataset dataset, int series, int item) {
       String x = format.format(dataset.getX(series, item));
       String y = format.format(dataset.getY(series, item));
       StringBuilder buffer = new StringBuilder("<html>");
       
       buffer.append("<b>");
       buffer.append(dataset.getSeriesKey(series));
       buffer.append("</b>");
       buffer.append("<br></br>");
       
       // Units stay null for any other dataset type, and then only the bare numbers are shown.
       IUnit xUnit = null;
       IUnit yUnit = null;
       
       // Units are looked up per series, so different series in one dataset can show different
       // units.
       if (dataset instanceof ResultModelDataset){
    	   ResultModelDataset aDataset = (ResultModelDataset) dataset;
    	   xUnit = aDataset.getDomainUnit(series);
    	   yUnit = aDataset.getRangeUnit(series);
       }
       
       // Coordinate labels are read from the message bundle rather than written into the code.
       buffer.append(EcolegoMessages.getString("ChartToolTipGenerator.XCoordinate")).append(":").append(x);  //$NON-NLS-1$
       if (xUnit != null){
    	   buffer.append(" ");
    	   buffer.append(UnitFactory.createHTML(xUnit.getName(),false));
       }
       
       buffer.append("<br></br>");
       buffer.append(EcolegoMessages.getString("ChartToolTipGenerator.YCoordinate")).append(":").append(y);  //$NON-NLS-1$
       if (yUnit != null){
    	   buffer.append(" ");
    	   buffer.append(UnitFactory.createHTML(yUnit.getName(),false));
       }						
       
       
       buffer.append("</html>");
       return buffer.toString();
    }
}
