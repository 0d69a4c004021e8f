/*
 * Holds a JFreeChart plot, XY or pie, whose datasets are ResultModelDatasets, plus a legend
 * position. setDataset moves this chart's change listener from the replaced dataset to the new
 * one, so dataset changes reach datasetChanged and then updateAnnotations, which is empty here.
 * Giving the chart a ChartModel parent binds every dataset to that model's ResultModel. update
 * copies another chart by building a fresh plot of the same kind and installing clones of its
 * datasets bound to this chart's ResultModel.
 */
package se.belbezo.ecolego.presentation;

import java.beans.PropertyVetoException;

import javax.swing.table.TableModel;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleEdge;

import se.belbezo.ecolego.presentation.data.ResultModelDataset;
import se.belbezo.ecolego.presentation.model.ChartModel;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.ui.component.chart.FastXYPlot;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.IModelNode;

/**
 *
 * Represents a presentation Chart.
 *
 */
public class Chart extends DefaultDataObject implements DatasetChangeListener {

	public static final String PROPERTY_DATASET = "dataset";
	public static final String PROPERTY_LEGEND_VISIBLE = "legend-visible";

	Plot plot;

	RectangleEdge legendPosition;

	/**
	 * Constructor.
	 * @param name The name.
	 */
	public Chart(String name) {
		super(name);
	}

	/**
	 * Copy constructor.
	 * @param plot The plot to copy.
	 */
	public Chart(Chart plot) {
		super(plot);
	}

	@Override
	public boolean equals(Object o) {
		// Compares by identity only: two charts with equal content are still different here.
		return o==this;
	}

	@Override
	public ChartModel getParent() {
		return (ChartModel) super.getParent();
	}

	@Override
	public void setParent(IModelNode parent) {
		// The parent must be a ChartModel; a null parent leaves the datasets bound to their
		// previous result model.
		super.setParent(parent);

		if (parent!=null) {
			ResultModel resultModel = ((ChartModel)parent).getResultModel();

			for(ResultModelDataset dataset : getDatasets() ) {
				if (dataset != null) {
					dataset.setResultModel(resultModel);
				}
			}
		}
	}

	/**
	 * Gets the dataset.
	 * @return The dataset, null if not set.
	 */
	public ResultModelDataset getDataset() {
		// The stored datasets must be ResultModelDatasets for these casts; a plot of another kind,
		// or no plot, gives null.
		if (plot instanceof XYPlot) {
			return (ResultModelDataset) ((XYPlot)plot).getDataset();
		} else if (plot instanceof PiePlot) {
			return (ResultModelDataset) ((PiePlot)plot).getDataset();
		}
		return null;
	}

	/**
	 * Gets the dataset at the index.
	 * @param index The index.
	 * @return The dataset, null if not set.
	 */
	public ResultModelDataset getDataset(int index) {
		if (plot instanceof XYPlot) {
			return (ResultModelDataset) ((XYPlot)plot).getDataset(index);
		} else if (plot instanceof PiePlot) {
			// A pie plot has a single dataset, so the index is ignored.
			return (ResultModelDataset) ((PiePlot)plot).getDataset();
		}
		return null;
	}

	/**
	 * Gets the number of datasets.
	 * @return The dataset count.
	 */
	public int getDatasetCount() {
		if (plot instanceof XYPlot) {
			return ((XYPlot)plot).getDatasetCount();
		} else if (plot instanceof PiePlot) {
			return 1;
		}
		return 0;
	}

	/**
	 * Gets all datasets.
	 * @return The array of datasets.
	 */
	public ResultModelDataset[] getDatasets() {
		// Slots without a dataset stay null in the array.
		ResultModelDataset[] datasets = new ResultModelDataset[getDatasetCount()];
		for(int i = 0; i < datasets.length; i++) {
			datasets[i] = getDataset(i);
		}
		return datasets;
	}

	/**
	 * Sets the dataset at the supplied index.
	 * @param index The index.
	 * @param dataset The dataset.
	 */
	public void setDataset(int index, ResultModelDataset dataset) {
		// Detaching first stops the replaced dataset from still notifying this chart.
		ResultModelDataset old = getDataset(index);
		if(old != null) {
			old.removeChangeListener(this);
		}
		if(dataset != null) {
			dataset.addChangeListener(this);
		}
		// For a pie plot the dataset must also be a PieDataset.
		if(plot instanceof XYPlot) {
			((XYPlot)plot).setDataset(index, dataset);
		} else if(plot instanceof PiePlot) {
			((PiePlot)plot).setDataset((PieDataset)dataset);
		}
	}

	/**
	 * Sets the first dataset.
	 * @param dataset The dataset.
	 */
	public void setDataset(ResultModelDataset dataset) {
		setDataset(0, dataset);
	}

	/**
	 * Notification for changing data object.
	 * @param event The event.
	 */
	public void notifyDataChanged(ResultModelEvent event) {
		ResultModelDataset datasets[] = getDatasets();
		for (ResultModelDataset dataset : datasets) {
			if (dataset != null) {
				dataset.notifyDataChanged(event);
			}
		}
	}

	@Override()
	public void update(Object source) throws PropertyVetoException {
		super.update(source);
		// The source must be a Chart; super.update runs first, then the plot and datasets are
		// rebuilt.
		Chart chart = (Chart) source;

		Plot oPlot = chart.getPlot();
		if(oPlot!=null) {
			if (oPlot instanceof XYPlot) {
				XYPlot oldPlot = ((XYPlot)oPlot);
				XYPlot newPlot = null;
				// A FastXYPlot source yields a FastXYPlot copy, keeping the subclass.
				if (oPlot instanceof FastXYPlot) {
					newPlot = new FastXYPlot();
				} else {
					newPlot = new XYPlot();
				}

				newPlot.setSeriesRenderingOrder(oldPlot.getSeriesRenderingOrder());
				newPlot.setDatasetRenderingOrder(oldPlot.getDatasetRenderingOrder());

				// Axes and renderers pass through the factory's clone helpers, while the markers
				// below are added as the same objects.
				for(int i = 0; i < oldPlot.getDomainAxisCount(); i++) {
					ValueAxis domainAxis = oldPlot.getDomainAxis(i);
					newPlot.setDomainAxis(i, PresentationObjectFactory.cloneAxis(domainAxis));
				}

				for(int i = 0; i < oldPlot.getRangeAxisCount(); i++) {
					ValueAxis rangeAxis = oldPlot.getRangeAxis(i);
					newPlot.setRangeAxis(i, PresentationObjectFactory.cloneAxis(rangeAxis));
				}

				for(int i = 0; i < oldPlot.getRendererCount(); i++) {
					newPlot.setRenderer(i, PresentationObjectFactory.cloneRenderer(oldPlot.getRenderer(i)));
				}

				// Each dataset slot is mapped to the axis index it used in the source. For
				// example, if dataset 1 drew on range axis 2, mapDatasetToRangeAxis(1, 2) is
				// applied here.
				for(int i = 0; i < oldPlot.getDatasetCount(); i++) {
					ValueAxis axis = oldPlot.getDomainAxisForDataset(i);
					int axisIndex = oldPlot.getDomainAxisIndex(axis);
					newPlot.mapDatasetToDomainAxis(i, axisIndex);
					axis = oldPlot.getRangeAxisForDataset(i);
					axisIndex = oldPlot.getRangeAxisIndex(axis);
					newPlot.mapDatasetToRangeAxis(i, axisIndex);
				}

				// Only foreground-layer markers are carried over; JFreeChart returns null when a
				// layer has no markers, hence the checks.
				if(oldPlot.getRangeMarkers(Layer.FOREGROUND)!=null) {
					for(Object marker : oldPlot.getRangeMarkers(Layer.FOREGROUND)) {
						newPlot.addRangeMarker((Marker) marker);
					}
				}

				if(oldPlot.getDomainMarkers(Layer.FOREGROUND)!=null) {
					for(Object marker : oldPlot.getDomainMarkers(Layer.FOREGROUND)) {
						newPlot.addDomainMarker((Marker) marker);
					}
				}

				newPlot.setOrientation(oldPlot.getOrientation());

				setPlot(newPlot);
			} else if (oPlot instanceof PiePlot) {
				// A pie copy keeps only the label generator, insets and tooltip generator.
				PiePlot oldPlot = (PiePlot) oPlot;
				PiePlot newPlot = new PiePlot();
				newPlot.setLabelGenerator(oldPlot.getLabelGenerator());
				newPlot.setInsets(oldPlot.getInsets());
				newPlot.setToolTipGenerator(oldPlot.getToolTipGenerator());
				setPlot(newPlot);
			}
		}

		// The result model comes from this chart's parent, not from the source; with no parent the
		// clones are bound to null.
		ResultModel resultModel = null;
		if (getParent()!=null) {
			resultModel = getParent().getResultModel();
		}

		// Empty source slots are skipped; setDataset on each clone also registers this chart as
		// its listener.
		for(int i = 0; i < chart.getDatasets().length; i++) {
			if (chart.getDataset(i) == null) {
				continue;
			}
			ResultModelDataset clone = (ResultModelDataset) chart.getDataset(i).clone();
			clone.setResultModel(resultModel);
			setDataset(i, clone);
		}

		setLegendPosition(chart.getLegendPosition());
	}

	public RectangleEdge getLegendPosition() {
		return legendPosition;
	}

	public void setLegendPosition(RectangleEdge position) {
		legendPosition = position;
	}

	public Plot getPlot() {
		return plot;
	}

	public void setPlot(Plot plot) {
		// Replaces the plot only, without moving datasets or listeners, which is why update
		// installs datasets after calling it.
		this.plot = plot;
	}

	/**
	 * Gets the default name.
	 * @return The default name.
	 */
	public String getDefaultName() {
		return null;
	}

	/**
	 * Gets the default comment.
	 * @return The default comment.
	 */
	public String getDefaultComment() {
		return null;
	}

	/**
	 * Gets the table data for display in GUI.
	 * @return The table data.
	 */
	public TableModel[] getTableData() {
		return null;
	}

	@Override
	public void datasetChanged(DatasetChangeEvent event) {
		// Fires for each dataset registered through setDataset.
		updateAnnotations();
	}

	/**
	 * Update the annotations.
	 */
	public void updateAnnotations() {

	}
}
