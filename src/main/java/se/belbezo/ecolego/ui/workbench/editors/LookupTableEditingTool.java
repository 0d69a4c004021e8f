/*
 * Editing tool that shows a lookup table as a line chart built on LookupTableDatasetAdapter.
 * buildPanel must run first: it creates the dataset, chart and chart panel that readValues later
 * updates. readValues picks the x axis label and range from the table and the model's simulation
 * settings, then passes the reference to the dataset, which recomputes in the background.
 * generateChart builds a separate, synchronously filled chart that does not follow later edits.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.AbstractEditingTool;

public class LookupTableEditingTool extends AbstractEditingTool {
    
    private JFreeChart chart;
    private ChartPanel chartP;
    
    /**
     * Popup menu toggle whose selected state adds a legend and whose unselected state removes it.
     */
    public static class ToggleLegendAction extends AbstractStateAction {
        
        JFreeChart chart;
        
        
        public ToggleLegendAction(JFreeChart chart) {
            super("ToggleLegendAction"); 
            this.chart = chart;
        }

        public void actionSelected(ItemEvent e){
            // A new legend is built on every selection, since the previous one was removed when
            // the toggle was cleared.
            LegendTitle legend = new LegendTitle(chart.getPlot());
            legend.setMargin(new RectangleInsets(1.0, 1.0,  1.0, 1.0));
            legend.setBorder(new BlockBorder());
            legend.setBackgroundPaint(Color.white);
            legend.setPosition(RectangleEdge.BOTTOM);
            chart.addLegend(legend);
 
        }

        public void actionUnselected(ItemEvent e){
            chart.removeLegend();
        }
    }

    
    private LookupTableDatasetAdapter dataset;
    
    
    public LookupTableEditingTool() {
        createComponents();
    }
    
    
    private void createComponents() {
    }

    /**
     * Computes the data before returning, so the chart is complete at once; ref must not be null.
     */
    public static JFreeChart generateChart(InventoryReference ref, double start, double end) {        
    	
    	LookupTableDatasetAdapter dataset = new LookupTableDatasetAdapter();
        dataset.setDataImmediate(ref, start, end);
    	JFreeChart chart = createChart(dataset);
        chart.getPlot().setOutlineVisible(false);
        chart.setBackgroundPaint(Color.white);
        return  chart;
    }
    
    @SuppressWarnings("unchecked")
	public JPanel buildPanel() {

        // Each call replaces the dataset and chart, so readValues then feeds only the latest
        // panel.
        dataset = new LookupTableDatasetAdapter();
        chart = createChart(dataset);
        chartP = new ChartPanel(chart);
        chartP.setPreferredSize(new Dimension(500,200));
        // The legend toggle is reached through the chart panel's right-click menu.
        chartP.getPopupMenu().add(ComponentFactory.createMenuItem(new ToggleLegendAction(chart)));
        setPreferredSize(new Dimension(500, 200));
        return chartP;
    }
    
    private static JFreeChart createChart(LookupTableDatasetAdapter dataset){
        ValueAxis xAxis;
        ValueAxis yAxis;
        
        String domainLabel = "";
        String rangeLabel = "";
        

         
        xAxis = PresentationObjectFactory.createAxis(domainLabel, false, true);
        yAxis = PresentationObjectFactory.createAxis(rangeLabel, false, true);
        
        XYItemRenderer renderer;
        renderer = PresentationObjectFactory.createLineAndShapeRenderer(true,  false);
        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        plot.setInsets(new RectangleInsets(0.0, 0.0, 0.0, 0.0));
        // The final false creates the chart without a legend; the toggle action adds one on
        // demand.
        return new JFreeChart("",  new Font("SansSerif", Font.PLAIN, 12), plot, false);    

    }
    
    
    @SuppressWarnings("unchecked")
	public void readValues(Object model,  Object owner)  {
        String label = "";
        Double startTime=null;
        Double endTime=null;
        
        if (model != null) {
            
            DataModel dataModel = (DataModel)model;
            LookupTable lookupTable = (LookupTable)((InventoryReference)owner).getInventory();
            // When the argument is the lookup key, the x axis shows that argument and is not
            // stretched to the simulation period.
            if (lookupTable.isUseArgumentAsLookup()) {
                startTime = null;
                endTime = null;
                label = lookupTable.getArgument(0).getName();
            }
            else {
                // Otherwise the curve is extended to the simulation start and end times, so the
                // chart covers the whole run.
                startTime = dataModel.getSimulationSettings().getDouble(SimulationSettings.SETTING_START_TIME.getKey());
                endTime = dataModel.getSimulationSettings().getDouble(SimulationSettings.SETTING_END_TIME.getKey());
                String timeUnit = dataModel.getSimulationSettings().getTimeUnit().toString();
                label = EcolegoLabels.TIME+"("+ timeUnit+")";
            }
            ((XYPlot)chartP.getChart().getPlot()).getDomainAxis().setLabel(label);
        }
        dataset.setData( (InventoryReference)owner,startTime,endTime);

    }


	public void setValue(Object domainObject, Object value) {
		
	}
	
	/**
	 * Stand-alone launcher that installs the defaults and shows an empty panel, since no values
	 * are read.
	 */
	public static void main(String[] args) {
		EcolegoDefaults.install(); 
		LookupTableEditingTool panel = new LookupTableEditingTool();
	    JPanel p = panel.buildPanel();
	    GUIUtil.showPanel(p);		
	}
}
