/*
 * Holds the radiation lines of one nuclide as energy and relative-intensity pairs and exposes them
 * in two ways: as a read-only two-column Swing table and as a single-series JFreeChart XYDataset.
 * setItems replaces the lines, rebuilds the chart points from them and notifies dataset listeners.
 * The table methods read items, while the dataset methods read chartPoints.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.radionuclides;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.jfree.data.DomainOrder;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.XYDataset;

import se.belbezo.ecolego.resources.EcolegoMessages;

public class RadiationTableModel implements TableModel, XYDataset
{
        /**
         * One energy and intensity point, used both for table rows and for chart vertices.
         */
        class RadItem {
                public double energy;
                public double intensity;
                public RadItem(double e, double i) { energy = e; intensity = i; }
        }

        /**
         * Table rows, in the order given to setItems.
         */
        List<RadItem> items = new ArrayList<RadItem>();
        // Chart points: each line is drawn as a spike from zero up to its intensity and back
        List<RadItem> chartPoints = new ArrayList<RadItem>();

        public void addTableModelListener(TableModelListener l) {
        }
        
        public Class<?> getColumnClass(int columnIndex) {
                return Double.class;
        }
        
        public int getColumnCount() {
                return 2;
        }
        
        /**
         * Column 0 is energy and column 1 is relative intensity. Any other index gives null, as in
         * getValueAt.
         */
        public String getColumnName(int columnIndex) {
                switch (columnIndex) {
                case 0:
                        return EcolegoMessages.getString("RadiationTableModel.EnergyColumnLabel");
                case 1: return EcolegoMessages.getString("RadiationTableModel.RelIntensityColumnMessage");
                }
                return null;
        }
        
        /**
         * Counts lines, not chart points.
         */
        public int getRowCount() {
                return items.size();
        }
        
        public Object getValueAt(int rowIndex, int columnIndex) {
                switch (columnIndex) {
                case 0:
                        return items.get(rowIndex).energy;
                case 1:
                        return items.get(rowIndex).intensity;
                }
                return null;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
        }

        public void removeTableModelListener(TableModelListener l) {
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        }

        
        public DomainOrder getDomainOrder() {
                return null;
        }
        /**
         * series is ignored because getSeriesCount reports a single series. Item indices address
         * chartPoints, so n table rows give 3n chart items.
         */
        public int getItemCount(int series) {
                return chartPoints.size();
        }
        public Number getX(int series, int item) {
                return chartPoints.get(item).energy;
        }
        public double getXValue(int series, int item) {
                return chartPoints.get(item).energy;
        }
        public Number getY(int series, int item) {
                return chartPoints.get(item).intensity;
        }
        public double getYValue(int series, int item) {
                return chartPoints.get(item).intensity;
        }
        public int getSeriesCount() {
                return 1;
        }
        /**
         * The single series has an empty key, and indexOf maps every key to it.
         */
        public Comparable getSeriesKey(int series) {
                return "";
        }
        public int indexOf(Comparable key) {
                return 0;
        }
        
        public DatasetGroup getGroup() {
                return null;
        }
        public void removeChangeListener(DatasetChangeListener listener) {
                listeners.remove(listener);
        }
        public void setGroup(DatasetGroup group) {
        }
        /**
         * Dataset listeners registered through addChangeListener, such as a chart plot drawing
         * this dataset.
         */
        Vector<DatasetChangeListener> listeners = new Vector<DatasetChangeListener>();
        public void addChangeListener(DatasetChangeListener listener) 
        {
                listeners.add(listener);
        }
        /**
         * Sends each registered listener its own DatasetChangeEvent so it can redraw from the new
         * chartPoints.
         */
        public void fireDatasetChanged() {
                for (DatasetChangeListener listener: listeners)
                        listener.datasetChanged(new DatasetChangeEvent("null", this));
        }

        /**
         * Each array must hold energy at index 0 and intensity at index 1. A null value fails on
         * unboxing after both lists have already been cleared. An empty list leaves both lists
         * empty and still notifies listeners.
         */
        public void setItems(List<Double[]> li) {
                items.clear();
                chartPoints.clear();
                for (Double[] vals: li) {
                        items.add(new RadItem(vals[0], vals[1]));
                }
                // Three points per line draw a vertical spike. For example, a line at 0.662 with
                // intensity 85 gives (0.662,0), (0.662,85), (0.662,0), so chartPoints holds three times
                // as many entries as items.
                for (RadItem it: items) {
                        // One base point object is added both before and after the peak. Sharing
                        // it works because nothing here changes a point after creating it.
                        RadItem basePoint = new RadItem(it.energy, 0);
                        chartPoints.add(basePoint);
                        chartPoints.add(it);
                        chartPoints.add(basePoint);
                }
                fireDatasetChanged();
        }
}
