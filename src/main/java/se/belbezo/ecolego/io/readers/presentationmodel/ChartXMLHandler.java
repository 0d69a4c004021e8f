/*
 * Rebuilds charts of a presentation model from SAX events of chart XML, one chart per chart
 * element. startElement creates the chart, its datasets, axes, renderers, output-reference lists
 * and time series as their opening tags arrive, and holds each in a field. endElement fills those
 * objects from element text and attaches them to their parent when the closing tag arrives. The
 * fields act as the set of currently open objects, so nested tags must sit inside the parent they
 * configure: a data-set before its y-infos, an axis before its bounds, a renderer before its
 * visibility flags. Finished charts go into the chart model or become its quick-view chart.
 */
package se.belbezo.ecolego.io.readers.presentationmodel;

import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.statistics.HistogramType;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.util.CustomTimeSeries;
import se.belbezo.ecolego.domain.util.GeometricTimeSeries;
import se.belbezo.ecolego.domain.util.ITimeSeriesGenerator;
import se.belbezo.ecolego.domain.util.LinearTimeSeries;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.io.PersistenceUtil;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.CorrelationTimeChart;
import se.belbezo.ecolego.presentation.data.CorrelationPieResultDataset;
import se.belbezo.ecolego.presentation.data.CorrelationTimeResultDataset;
import se.belbezo.ecolego.presentation.data.HistogramResultDataset;
import se.belbezo.ecolego.presentation.data.MorrisResultDataset;
import se.belbezo.ecolego.presentation.data.R2ResultDataset;
import se.belbezo.ecolego.presentation.data.ResultModelDataset;
import se.belbezo.ecolego.presentation.data.ScatterResultDataset;
import se.belbezo.ecolego.presentation.data.TimeResultDataset;
import se.belbezo.ecolego.presentation.data.TornadoResultDataset;
import se.belbezo.ecolego.presentation.model.ChartModel;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.simulation.model.ECorrelationDataProcess;
import se.belbezo.ecolego.ui.component.chart.MorrisRenderer;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.domain.AlreadyExistsException;
import se.belbezo.facilialib.io.readers.DataObjectXMLHandler;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class ChartXMLHandler extends DataObjectXMLHandler<PresentationModel> {

	/**
	 * Receives finished charts; set in init and cleared when the enclosing chart-model tag closes.
	 */
	private ChartModel chartModel;
	private PresentationObjectFactory factory;
	/**
	 * Outputs gathered between y-infos tags and handed to the current dataset when y-infos closes.
	 */
	private List<OutputReference> yInfos;
            /**
             * Most recent output reference read from a time-info, x-info or y-info tag.
             */
            private OutputReference info;
	/**
	 * Dataset created by the latest data-set tag; not cleared when it closes, so later tags keep
	 * setting it until the next data-set replaces it.
	 */
	private ResultModelDataset dataset;
	private TimeSeriesList timeSeriesList;
	/**
	 * Series built between time-series tags; reset to null once it is added to timeSeriesList.
	 */
	private ITimeSeriesGenerator timeSeries;
	private ValueAxis axis;
	private XYItemRenderer renderer;
        private ArrayList<OutputReference> xInfos;
	/**
	 * True when the current chart tag carries a quick-view attribute, whatever its value; decides
	 * at chart end whether the chart becomes the quick view or is added to the model.
	 */
	private boolean quickView;
	/**
	 * Next plot index for datasets and renderers. Both restart at 0 for each chart, so the nth
	 * data-set or renderer in the XML lands at index n-1.
	 */
	private int datasetCounter;
	private int rendererCounter;
	
	public ChartXMLHandler() {
	}
	
	/**
	 * Fetches the chart model, and the factory through its parent, before the inherited init runs.
	 * Also drops any dataset or output reference left from an earlier read.
	 */
	@Override
	public void init(PresentationModel model) {
		this.chartModel = model.getChartModel();
		this.factory = chartModel.getParent().getFactory();
		this.dataset = null;
                this.info = null;
		super.init(model);
	}

	@Override
	public void startElement(String namespaceURI, String lName, String qName,
			Attributes attrs) throws SAXException {
		// The type attribute is required because equals is called on it. A type not listed below
		// sets no new chart object.
		if (qName.equals("chart")) {
			String name = attrs.getValue("name");
			String type = attrs.getValue("type");
			datasetCounter = 0;
			rendererCounter = 0;
			quickView = (attrs.getValue("quick-view") != null);
			if (type.equals("time")) {
				setObject(factory.createTimeChart(name));
			} else if (type.equals("scatter")) {
				setObject(factory.createScatterChart(name));
			} else if (type.equals("histogram")) {
				setObject(factory.createHistogramChart(name));
                        } else if (type.equals("tornado")) {
                            setObject(factory.createTornadoChart(name));
                        } else if (type.equals("morris")) {
                            setObject(factory.createMorrisChart(name));
                        } else if (type.equals("correlation-pie")) {
                            setObject(factory.createCorrelationPieChart(name));
                        } else if (type.equals("correlation-time")) {
                            setObject(factory.createCorrelationTimeChart(name));
			}
		} else if (!qName.equals("data-sets")) {
			if (qName.equals("data-set")) {
				// As for charts, type must be present; an unlisted type leaves dataset pointing at
				// the previously read dataset.
				String type = attrs.getValue("type");
				if (type.equals("time")) {
					dataset = new TimeResultDataset();
				} else if (type.equals("scatter")) {
					dataset = new ScatterResultDataset();
				} else if (type.equals("histogram")) {
					dataset = new HistogramResultDataset();
                                } else if (type.equals("tornado")) {
                                    dataset = new TornadoResultDataset();
                                } else if (type.equals("morris")) {
                                    dataset = new MorrisResultDataset();
                                } else if (type.equals("correlation-pie")) {
                                    dataset = new CorrelationPieResultDataset();
                                } else if (type.equals("correlation-time")) {
                                    dataset = new CorrelationTimeResultDataset();
                                } else if (type.equals("r2")) {
                                    // An r2 dataset wraps the correlation dataset of the chart
                                    // being read. It is therefore valid only inside a
                                    // correlation-time chart; the cast fails for any other chart.
                                    dataset = new R2ResultDataset(((CorrelationTimeChart) getObject()).getCorrelationDataset());
				}
			} else if (qName.equals("domain-axis") || qName.equals("range-axis")) {
				String label = attrs.getValue("label");
				// Boolean.valueOf gives false for a missing log attribute or any text other than
				// true (case ignored), so axes are linear unless log says true.
				boolean log = Boolean.valueOf(attrs.getValue("log")).booleanValue();
				// The axis stays in this field until domain-axis or range-axis closes, so
				// auto-range and bound tags nested inside it apply to this axis.
				axis = PresentationObjectFactory.createAxis(label, log, false);
			} else if (qName.equals("renderer")) {
				String type = attrs.getValue("type");
				// Without a type the renderer is null, and null is registered at the next index
				// when the tag closes. An unlisted type keeps whatever renderer was read before.
				if (type == null) {
					renderer = null;
				} else if ("line-and-shape".equals(type)) {
					renderer = PresentationObjectFactory.createLineAndShapeRenderer(false, false);
				} else if ("bar".equals(type)) {
					renderer = PresentationObjectFactory.createBarRenderer();
				} else if ("stacked-area".equals(type)) {
					renderer = PresentationObjectFactory.createStackedAreaRenderer();
                                } else if ("morris".equals(type)) {
                                    renderer = new MorrisRenderer();
				}
			} else if (qName.equals("y-infos")) {
				yInfos = new ArrayList<>();
                        } else if (qName.equals("x-infos")) {
                                xInfos = new ArrayList<>();
                        } else if (qName.equals("time-info") || qName.equals("x-info") || qName.equals("y-info")) {
                                // All three tags are parsed alike. Only y-info and x-info are
                                // collected; time-info stays only in the info field.
                                info = PersistenceUtil.readOutputReference(attrs);
                                if (qName.equals("y-info")) {
					// A y-info needs an enclosing y-infos tag, which created the list.
					yInfos.add(info);
                                } else if (qName.equals("x-info")) {
                                    // For tornado, correlation and Morris datasets, each x-info
                                    // joins the list begun by x-infos. A scatter dataset instead
                                    // takes each x-info as its single x reference, so the last one
                                    // wins. Other datasets ignore x-info.
                                    if (dataset instanceof TornadoResultDataset || dataset instanceof CorrelationPieResultDataset ||
                                        dataset instanceof CorrelationTimeResultDataset || dataset instanceof MorrisResultDataset) {
					xInfos.add(info);
                                    } else if (dataset instanceof ScatterResultDataset) {
                                        ((ScatterResultDataset) dataset).setXInfo(info);
                                    }
				}
			} else if (qName.equals("time-series-list")) {
				timeSeriesList = new TimeSeriesList();
			} else if (qName.equals("time-series")) {
				// An unlisted type creates no series. timeSeries then stays null, because each
				// closing time-series tag resets it.
				String type = attrs.getValue("type");
				if ("linear".equals(type)) {
					timeSeries = new LinearTimeSeries();
				} else if ("geometric".equals(type)) {
					timeSeries = new GeometricTimeSeries();
				} else if ("custom".equals(type)) {
					timeSeries = new CustomTimeSeries();
				}
			} else {
				// Tags with no object of their own, whose text endElement reads later, fall
				// through to the inherited handler.
				super.startElement(namespaceURI, lName, qName, attrs);
			}
		}
	}

	
	/**
	 * Applies the text of each closing tag to the object opened for it, and attaches finished
	 * axes, renderers, datasets and charts to their parents.
	 */
	@Override
	public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
		try {
			// Outside a chart, only the chart-model end tag is acted on, and the inherited handler
			// is not called.
			if (getObject() != null) {
				super.endElement(namespaceURI, sName, qName);
				// The tags from mean through include-solver-time-points belong only inside a time
				// data-set; the cast to TimeResultDataset fails for any other dataset.
				if (qName.equals("legend-position")) {
					getObject().setLegendPosition(GUIUtil.parseRectangleEdge(getLastChars()));
				} else if (qName.equals("mean")) {
					((TimeResultDataset) dataset).setHasMean(Boolean.valueOf(getLastChars()));
				} else if (qName.equals("std-dev")) {
					((TimeResultDataset) dataset).setHasStdDev(Boolean.valueOf(getLastChars()));
				} else if (qName.equals("median")) {
					((TimeResultDataset) dataset).setHasMedian(Boolean.valueOf(getLastChars()));
				} else if (qName.equals("lower")) {
					((TimeResultDataset) dataset).setLowerPercentile(Double.valueOf(getLastChars()));
				} else if (qName.equals("upper")) {
					((TimeResultDataset) dataset).setUpperPercentile(Double.valueOf(getLastChars()));
				} else if (qName.equals("include-solver-time-points")) {
					((TimeResultDataset) dataset).setIncludeSolverTimePoints(Boolean.valueOf(getLastChars()));
				} else if (qName.equals("values")) {
					((CustomTimeSeries) timeSeries).setSeries(StringUtil.parseDoubleList(getLastChars()));
				} else if (qName.equals("time-series-start-time")) {
					// Start, end and n set the linear or geometric series being built. Any series
					// that is not linear is cast to geometric, so these tags cannot appear inside
					// a custom series.
					if (timeSeries instanceof LinearTimeSeries) {
						((LinearTimeSeries) timeSeries).setStart(Double.parseDouble(getLastChars()));
					} else {
						((GeometricTimeSeries) timeSeries).setStart(Double.parseDouble(getLastChars()));
					}
				} else if (qName.equals("time-series-end-time")) {
					if (timeSeries instanceof LinearTimeSeries) {
						((LinearTimeSeries) timeSeries).setEnd(Double.parseDouble(getLastChars()));
					} else {
						((GeometricTimeSeries) timeSeries).setEnd(Double.parseDouble(getLastChars()));
					}
				} else if (qName.equals("n")) {
					if (timeSeries instanceof LinearTimeSeries) {
						((LinearTimeSeries) timeSeries).setN(Integer.parseInt(getLastChars()));
					} else {
						((GeometricTimeSeries) timeSeries).setN(Integer.parseInt(getLastChars()));
					}
				} else if (qName.equals("time-series")) {
					// Appends the finished series in document order and clears the field for the
					// next one.
					timeSeriesList.add(timeSeries);
					timeSeries = null;
				} else if (qName.equals("time-series-list")) {
					((TimeResultDataset) dataset).setTimeSeriesList(timeSeriesList);
					// The list now belongs to the dataset; clearing the field makes the next list
					// start fresh.
					timeSeriesList = null;
                                } else if (qName.equals("time-point")) {
                                    // A time point is applied to histogram, scatter, tornado,
                                    // correlation-pie and Morris datasets. Other datasets ignore
                                    // it, as unmatched datasets do for bins, correlation-type and
                                    // correlation-transformation below.
                                    if (dataset instanceof HistogramResultDataset) {
                                            ((HistogramResultDataset) dataset).setTimePoint(Double.valueOf(getLastChars()));
                                    } else if (dataset instanceof ScatterResultDataset) {
                                            ((ScatterResultDataset) dataset).setTimePoint(Double.valueOf(getLastChars()));
                                    } else if (dataset instanceof TornadoResultDataset) {
                                        ((TornadoResultDataset) dataset).setTimePoint(Double.valueOf(getLastChars()));
                                    } else if (dataset instanceof CorrelationPieResultDataset) {
                                        ((CorrelationPieResultDataset) dataset).setTimePoint(Double.valueOf(getLastChars()));
                                    } else if (dataset instanceof MorrisResultDataset) {
                                        ((MorrisResultDataset) dataset).setTimePoint(Double.valueOf(getLastChars()));
                                    }
                                } else if (qName.equals("bins")) {
                                    if (dataset instanceof HistogramResultDataset) {
                                        ((HistogramResultDataset) dataset).setNumberOfBins(Integer.valueOf(getLastChars()));
                                    } else if (dataset instanceof TornadoResultDataset) {
                                        ((TornadoResultDataset) dataset).setNumberOfBins(Integer.valueOf(getLastChars()));
                                    } else if (dataset instanceof CorrelationPieResultDataset) {
                                        ((CorrelationPieResultDataset) dataset).setNumberOfBins(Integer.valueOf(getLastChars()));
                                    }
                                } else if (qName.equals("correlation-type")) {
                                    // The text must be an exact constant name of the enum, or
                                    // Enum.valueOf throws IllegalArgumentException; the same holds
                                    // for correlation-transformation.
                                    if (dataset instanceof TornadoResultDataset) {
                                        ((TornadoResultDataset) dataset).setCorrelationType(ECorrelationCoefficientType.valueOf(getLastChars()));
                                    } else if (dataset instanceof CorrelationPieResultDataset) {
                                        ((CorrelationPieResultDataset) dataset).setCorrelationType(ECorrelationCoefficientType.valueOf(getLastChars()));
                                    } else if (dataset instanceof CorrelationTimeResultDataset) {
                                        ((CorrelationTimeResultDataset) dataset).setCorrelationType(ECorrelationCoefficientType.valueOf(getLastChars()));
                                    }
                                } else if (qName.equals("correlation-transformation")) {
                                    if (dataset instanceof TornadoResultDataset) {
                                        ((TornadoResultDataset) dataset).setProcess(ECorrelationDataProcess.valueOf(getLastChars()));
                                    } else if (dataset instanceof CorrelationPieResultDataset) {
                                        ((CorrelationPieResultDataset) dataset).setProcess(ECorrelationDataProcess.valueOf(getLastChars()));
                                    } else if (dataset instanceof CorrelationTimeResultDataset) {
                                        ((CorrelationTimeResultDataset) dataset).setCorrelationDataProcess(ECorrelationDataProcess.valueOf(getLastChars()));
                                    }
                                } else if (qName.equals("histogram-type")) {
                                    // The text is compared with each HistogramType's toString.
                                    // Text that matches none sets a null type on the dataset.
                                    String typeName = getLastChars();
					HistogramType type = null;
					if (HistogramType.FREQUENCY.toString().equals(typeName)) {
						type = HistogramType.FREQUENCY;
					} else if (HistogramType.RELATIVE_FREQUENCY.toString().equals(typeName)) {
						type = HistogramType.RELATIVE_FREQUENCY;
					} else if (HistogramType.SCALE_AREA_TO_1.toString().equals(typeName)) {
						type = HistogramType.SCALE_AREA_TO_1;
					}
					((HistogramResultDataset) dataset).setType(type);
					
					
				} else if (qName.equals("bin-rule")) {
					// The rule text is looked up as a key among BIN_RULES, and the result is cast
					// to BinRule.
					String rule = getLastChars();
					((HistogramResultDataset) dataset).setBinRule(
							(HistogramResultDataset.BinRule) HistogramResultDataset.BinRule.getByKey(rule,
									HistogramResultDataset.BinRule.BIN_RULES));
				} else if (qName.equals("include-r2")) {
					((R2ResultDataset) dataset).setIncludeR2(getLastBoolean());
				} else if (qName.equals("include-ranked-r2")) {
					((R2ResultDataset) dataset).setIncludeRankedR2(getLastBoolean());
				} else if (qName.equals("y-infos")) {
					// Time, histogram and scatter datasets take the whole list. Tornado,
					// correlation and Morris datasets keep only its first entry, so for them
					// y-infos must hold at least one y-info or get(0) throws.
					if (dataset instanceof TimeResultDataset) {
						((TimeResultDataset) dataset).setOutputs(yInfos);
					} else if (dataset instanceof HistogramResultDataset) {
						((HistogramResultDataset) dataset).setOutputs(yInfos);
					} else if (dataset instanceof ScatterResultDataset) {
						((ScatterResultDataset) dataset).setOutputs(yInfos);
                                        } else if (dataset instanceof TornadoResultDataset) {
                                            ((TornadoResultDataset) dataset).setOutput(yInfos.get(0));
                                        } else if (dataset instanceof CorrelationPieResultDataset) {
                                            ((CorrelationPieResultDataset) dataset).setOutput(yInfos.get(0));
                                        } else if (dataset instanceof CorrelationTimeResultDataset) {
                                            ((CorrelationTimeResultDataset) dataset).setOutput(yInfos.get(0));
                                        } else if (dataset instanceof MorrisResultDataset) {
                                            ((MorrisResultDataset) dataset).setOutput(yInfos.get(0));
					}
                                } else if (qName.equals("x-infos")) {
                                        // Only tornado, correlation-pie and Morris datasets
                                        // receive the x-info list here.
                                        if (dataset instanceof TornadoResultDataset) {
                                            ((TornadoResultDataset) dataset).setInputs(xInfos);
                                        } else if (dataset instanceof CorrelationPieResultDataset) {
                                            ((CorrelationPieResultDataset) dataset).setInputs(xInfos);
                                        } else if (dataset instanceof MorrisResultDataset) {
                                            ((MorrisResultDataset) dataset).setInputs(xInfos);
                                        }
				} else if (qName.equals("auto-range")) {
					// auto-range, lower-bound and upper-bound act on the axis opened by the
					// enclosing domain-axis or range-axis tag, before it is put on the plot.
					axis.setAutoRange(Boolean.valueOf(getLastChars()));
				} else if (qName.equals("lower-bound")) {
					axis.setLowerBound(Double.parseDouble(getLastChars()));
				} else if (qName.equals("upper-bound")) {
					axis.setUpperBound(Double.parseDouble(getLastChars()));
				} else if (qName.equals("base-lines-visible")) {
					((XYLineAndShapeRenderer) renderer).setBaseLinesVisible(Boolean.valueOf(getLastChars()));
				} else if (qName.equals("base-shapes-visible")) {
					((XYLineAndShapeRenderer) renderer).setBaseShapesVisible(Boolean.valueOf(getLastChars()));
				} else if (qName.equals("domain-axis")) {
					((XYPlot) getObject().getPlot()).setDomainAxis(axis);
				} else if (qName.equals("range-axis")) {
					((XYPlot) getObject().getPlot()).setRangeAxis(axis);
				} else if (qName.equals("renderer")) {
					// Renderers go onto the XYPlot at consecutive indices. For example, a chart
					// with a line-and-shape and then a bar renderer gets them at 0 and 1. The cast
					// requires the chart's plot to be an XYPlot.
					XYPlot plot = (XYPlot) getObject().getPlot();
					plot.setRenderer(rendererCounter++, renderer);
				} else if (qName.equals("data-set")) {
					// Datasets get consecutive indices the same way, starting at 0 for each chart.
					getObject().setDataset(datasetCounter++, dataset);
				} else if (qName.equals("chart")) {
					// The flag is cleared as the chart is consumed; a quick-view chart replaces
					// the model's quick view instead of joining its list.
					if (quickView) {
						quickView = false;
						chartModel.setQuickView(getObject());
					} else {
						chartModel.add(getObject());
					}
					// With no current chart, endElement skips all tags until the next chart
					// starts.
					setObject(null);
				}
			} else if (qName.equals("chart-model")){
				// Closing chart-model drops the model reference, so reading another model needs
				// init to run again.
				chartModel = null;
			}
		} catch (AlreadyExistsException sme) {
			// An AlreadyExistsException from any call in the block is logged and its trace
			// printed, and parsing goes on with the next tag.
			Resources.log("Failed to read", sme);
			sme.printStackTrace();
		}
		// Runs after every end tag, including one whose handling threw AlreadyExistsException.
		clearLastChars();
	}

        /**
         * Narrows the inherited object to Chart; the cast relies on startElement setting only
         * charts as the current object.
         */
        @Override
        public Chart getObject() {
            return (Chart) super.getObject();
        }
}
