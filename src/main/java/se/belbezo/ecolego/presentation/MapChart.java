/*
 * Charts map results on a FastXYPlot backed by a MapResultDataset. The default comment is built
 * from the dataset's Z output reference by the factory of the chart's presentation model. A nested
 * two-column table model exposes a tornado dataset, one row per series.
 */
package se.belbezo.ecolego.presentation;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.IntervalXYDataset;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.data.MapResultDataset;
import se.belbezo.ecolego.presentation.data.TornadoResultDataset;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.ui.component.chart.FastXYPlot;
import se.belbezo.facilialib.gui.component.Labels;

public class MapChart extends Chart {
    /**
     * A new chart gets its plot and an empty map dataset here.
     */
    public MapChart(final String title) {
        super(title);
        this.setPlot(new FastXYPlot());
        this.setDataset(new MapResultDataset());
    }
    
    public MapChart(final MapChart chart) {
        super(chart);
    }
    
    /**
     * The cast holds only while the stored dataset is a MapResultDataset; any other type throws
     * ClassCastException.
     */
    public MapResultDataset getDataset() {
        return (MapResultDataset)super.getDataset();
    }
    
    /**
     * Returns null when there is no dataset, no parent, or no Z output reference; otherwise the
     * factory builds a title from that output.
     */
    public String getDefaultComment() {
        if (this.getDataset() != null && this.getParent() != null) {
            final OutputReference output = this.getDataset().getZInfo();
            if (output != null) {
                final PresentationModel pm = PresentationModel.getPresentationModel(this);
                return pm.getFactory().createTitle(output);
            }
        }
        return null;
    }
    
    public XYPlot getPlot() {
        return (XYPlot)super.getPlot();
    }
    
    public TableModel[] getTableData() {
        return null;
    }
    
    public void updateAnnotations() {
    }
    
    /**
     * Yields null for a chart not yet attached to a parent.
     */
    private ResultModel getResultModel() {
        return (this.getParent() != null) ? this.getParent().getResultModel() : null;
    }
    
    public class TornadoTableModel extends AbstractTableModel
    {
        private final IntervalXYDataset dataset;
        
        public TornadoTableModel(final TornadoResultDataset dataset) {
            this.dataset = dataset;
        }
        
        public Class<?> getColumnClass(final int columnIndex) {
            return Double.class;
        }
        
        public int getColumnCount() {
            return 2;
        }
        
        public String getColumnName(final int columnIndex) {
            if (columnIndex == 0) {
                return Labels.OUTPUT;
            }
            return Labels.CORRELATION;
        }
        
        /**
         * One row per series, so an empty dataset gives an empty table.
         */
        public int getRowCount() {
            return this.dataset.getSeriesCount();
        }
        
        /**
         * Column 0 shows the series key; every other column index reads the y value of the first
         * item in that row's series, for example row 2 gives getY(2, 0).
         */
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            if (columnIndex == 0) {
                return this.dataset.getSeriesKey(rowIndex);
            }
            return this.dataset.getY(rowIndex, 0);
        }
    }
}
