/*
 * Writes ecolego domain objects as XML through a BasicXMLPersistence writer, and reads output
 * references back from SAX attributes. storeDatasets and storeDataset choose a writer for each
 * dataset from its runtime class. Each writer sets a "type" attribute, opens a "data-set" element
 * with the writer's pending attributes, writes scalar child tags, and wraps output references in
 * "x-infos" and "y-infos" containers. An output reference becomes a tag whose attributes carry its
 * name, scenario and archive guid, and readOutputReference turns those attributes back into an
 * object. Time series lists nest one "time-series" element per generator.
 */
package se.belbezo.ecolego.io;

import java.util.List;

import org.xml.sax.Attributes;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.util.CustomTimeSeries;
import se.belbezo.ecolego.domain.util.GeometricTimeSeries;
import se.belbezo.ecolego.domain.util.ITimeSeriesGenerator;
import se.belbezo.ecolego.domain.util.IncrementingLinearTimeSeries;
import se.belbezo.ecolego.domain.util.LinearTimeSeries;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.presentation.data.CorrelationPieResultDataset;
import se.belbezo.ecolego.presentation.data.CorrelationTimeResultDataset;
import se.belbezo.ecolego.presentation.data.HistogramResultDataset;
import se.belbezo.ecolego.presentation.data.MorrisResultDataset;
import se.belbezo.ecolego.presentation.data.R2ResultDataset;
import se.belbezo.ecolego.presentation.data.ResultModelDataset;
import se.belbezo.ecolego.presentation.data.ScatterResultDataset;
import se.belbezo.ecolego.presentation.data.TimeResultDataset;
import se.belbezo.ecolego.presentation.data.TornadoResultDataset;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * Holds only static helpers, added beside those inherited from the library class of the same
 * simple name, which is why the superclass is written with its full package name.
 */
public class PersistenceUtil extends se.belbezo.facilialib.io.util.PersistenceUtil {

	/**
	 * Store time series list.
	 * 
	 * @param persistence
	 * @param element
	 * @param list
	 */
	public static void storeTimeSeriesList(BasicXMLPersistence persistence, String element, TimeSeriesList list) {
		// A null list writes no element at all, while an empty list writes an empty wrapper
		// element.
		if (list != null) {
			persistence.startTag(element);
			// Generators are written in the list's iteration order, each as its own nested
			// "time-series" element.
			for (ITimeSeriesGenerator t: list) {
				storeTimeSeries(persistence, t);
			}
			persistence.endTag(element);
		}
	}

	/**
	 * Store time series.
	 * 
	 * @param persistence
	 * @param timeSeries
	 */
	public static void storeTimeSeries(BasicXMLPersistence persistence, ITimeSeriesGenerator timeSeries) {
		// Check class and set attributes
		String type = null;
		// The first matching check sets the type. A generator of any other class leaves type null,
		// and that null is passed to setAttribute as it is.
		if (timeSeries instanceof CustomTimeSeries) {
			type = "custom";
		} else if (timeSeries instanceof LinearTimeSeries) {
			type = "linear";
		} else if (timeSeries instanceof IncrementingLinearTimeSeries) {
			type = "linear-increment";
		} else if (timeSeries instanceof GeometricTimeSeries) {
			type = "geometric";
		}
		persistence.setAttribute("type", type);
		// The "type" attribute set just above is handed to the opening tag through getAttributes.
		persistence.startTag("time-series", persistence.getAttributes());

		// Write start, end and n
		if (timeSeries instanceof LinearTimeSeries) {
			LinearTimeSeries t = (LinearTimeSeries) timeSeries;
			persistence.fullTag("time-series-start-time", t.getStart());
			persistence.fullTag("time-series-end-time", t.getEnd());
			persistence.fullTag("n", t.getN());
		} 
		// Write start, end and increment
		else if (timeSeries instanceof IncrementingLinearTimeSeries) {
			// An incrementing series stores a step size under "increment" in place of a point
			// count.
			IncrementingLinearTimeSeries t = (IncrementingLinearTimeSeries) timeSeries;
			persistence.fullTag("time-series-start-time", t.getStart());
			persistence.fullTag("time-series-end-time", t.getEnd());
			persistence.fullTag("increment", t.getIncrement());
		} 
		// Write start, end and n
		else if (timeSeries instanceof GeometricTimeSeries) {
			GeometricTimeSeries t = (GeometricTimeSeries) timeSeries;
			persistence.fullTag("time-series-start-time", t.getStart());
			persistence.fullTag("time-series-end-time", t.getEnd());
			persistence.fullTag("n", t.getN());
		} 
		// Write series-tag numbers
		else if (timeSeries instanceof CustomTimeSeries) {
			CustomTimeSeries t = (CustomTimeSeries) timeSeries;
			// The values are stored as the series' toString text, so the stored format is whatever
			// that method produces.
			persistence.fullTag("values", t.getSeries().toString());
		} 	

		// Close parent tag
		persistence.endTag("time-series");
	}

	/**
	 * Store the datasets.
	 * 
	 * @param persistence
	 * @param datasets
	 */
	public static void storeDatasets(BasicXMLPersistence persistence, ResultModelDataset[] datasets) {
		// Store datasets
		persistence.startTag("data-sets");
		// Each dataset is handed to storeDataset in array order. A null array throws from the
		// loop, unlike the null check in storeTimeSeriesList.
		for (ResultModelDataset dataset: datasets) {
			storeDataset(persistence, dataset);
		}
		persistence.endTag("data-sets");
	}

	/**
	 * Store a dataset.
	 * 
	 * @param persistence
	 * @param dataset
	 */
	public static void storeDataset(BasicXMLPersistence persistence, ResultModelDataset dataset) {
		// The first matching instanceof check wins. A dataset that matches none of these classes
		// writes nothing and raises no error.
		if (dataset instanceof TimeResultDataset) {
			storeTimeResultDataset(persistence, (TimeResultDataset) dataset);
		} else if (dataset instanceof ScatterResultDataset) {
			storeScatterResultDataset(persistence, (ScatterResultDataset) dataset);
		} else if (dataset instanceof HistogramResultDataset) {
			storeHistogramResultDataset(persistence, (HistogramResultDataset) dataset);
		} else if (dataset instanceof TornadoResultDataset) {
			storeTornadoResultDataset(persistence, (TornadoResultDataset) dataset);
		} else if (dataset instanceof MorrisResultDataset) {
			storeMorrisResultDataset(persistence, (MorrisResultDataset) dataset);
		} else if (dataset instanceof CorrelationPieResultDataset) {
			storeCorrelationPieResultDataset(persistence, (CorrelationPieResultDataset) dataset);
		} else if (dataset instanceof CorrelationTimeResultDataset) {
			storeCorrelationTimeResultDataset(persistence, (CorrelationTimeResultDataset) dataset);
		} else if (dataset instanceof R2ResultDataset) {
			storeR2ResultDataset(persistence, (R2ResultDataset) dataset);
		}
	}

	/**
	 * Store a time dataset.
	 * 
	 * @param persistence
	 * @param dataset
	 */
	public static void storeTimeResultDataset(BasicXMLPersistence persistence, TimeResultDataset dataset) {
		// The "type" attribute is what separates the different kinds of "data-set" element in the
		// file.
		persistence.setAttribute("type", "time");
		persistence.startTag("data-set", persistence.getAttributes());

		// Each statistic flag is written only when it is true, so a missing tag stands for false.
		if (dataset.getHasMean()) {
			persistence.fullTag("mean",dataset.getHasMean());
		}
		if (dataset.getHasStdDev()) {
			persistence.fullTag("std-dev", dataset.getHasStdDev());
		}
		if (dataset.getHasMedian()) {
			persistence.fullTag("median", dataset.getHasMedian());
		}
		// The percentiles are optional, and each tag appears only when its value is non-null.
		if (dataset.getLowerPercentile() != null) {
			persistence.fullTag("lower", dataset.getLowerPercentile());
		}
		if (dataset.getUpperPercentile() != null) {
			persistence.fullTag("upper", dataset.getUpperPercentile());
		}
		// Unlike the flags above, this boolean is always written, whether it is true or false.
		persistence.fullTag("include-solver-time-points", dataset.isIncludeSolverTimePoints());

		// Delegates to storeTimeSeriesList, so a null time series list adds no element here.
		PersistenceUtil.storeTimeSeriesList(persistence, "time-series-list", dataset.getTimeSeriesList());

		List<OutputReference> resultInfos = dataset.getOutputReferences();
		// Add Y-info tags
		persistence.startTag("y-infos");
		// fullTag skips null references, so null entries in the list disappear from the output
		// without a trace.
		for (OutputReference info: resultInfos) {
			PersistenceUtil.fullTag(persistence, "y-info" , info);
		}
		persistence.endTag("y-infos");
		persistence.endTag("data-set");
	}

	/**
	 * Store a scatter dataset.
	 * 
	 * @param persistence
	 * @param dataset
	 */
	public static void storeScatterResultDataset(BasicXMLPersistence persistence, ScatterResultDataset dataset) {
		String type = "scatter";
		persistence.setAttribute("type", type);
		persistence.startTag("data-set", persistence.getAttributes());

		// The time point is always written, before the reference containers.
		persistence.fullTag("time-point", dataset.getTimePoint());

		OutputReference xInfo = dataset.getXInfo();
		// Add X-info tag
		persistence.startTag("x-infos");
		// The "x-infos" container is always written, and it is left empty when there is no x
		// reference.
		if (xInfo != null) {
			PersistenceUtil.fullTag(persistence, "x-info", xInfo);
		}
		persistence.endTag("x-infos");

		List<OutputReference> yInfos = dataset.getYInfos();
		// Add Y-info tags
		persistence.startTag("y-infos");
		for (OutputReference info: yInfos) {
			PersistenceUtil.fullTag(persistence, "y-info" , info);
		}
		persistence.endTag("y-infos");
		
		persistence.endTag("data-set");
	}

	/**
	 * Store a histogram dataset.
	 * 
	 * @param persistence
	 * @param dataset
	 */
	public static void storeHistogramResultDataset(BasicXMLPersistence persistence, HistogramResultDataset dataset) {
		String type = "histogram";
		persistence.setAttribute("type", type);
		persistence.startTag("data-set", persistence.getAttributes());

		// The histogram settings are written in a fixed order: time point, bin count, histogram
		// type, then the bin rule.
		persistence.fullTag("time-point", dataset.getTimePoint());
		persistence.fullTag("bins", dataset.getNumberOfBins());
		persistence.fullTag("histogram-type", dataset.getType());
		// Only the bin rule's key is stored, not the rule object itself.
		persistence.fullTag("bin-rule", dataset.getBinRule().getKey());

		List<OutputReference> resultInfos = dataset.getOutputReferences();
		// Add Y-info tags
		persistence.startTag("y-infos");
		for (OutputReference info: resultInfos) {
			PersistenceUtil.fullTag(persistence, "y-info" , info);
		}
		persistence.endTag("y-infos");
		
		persistence.endTag("data-set");
	}

	/**
	 * Store a tornado plot dataset.
	 * 
	 * @param persistence
	 * @param dataset
	 */
	public static void storeTornadoResultDataset(BasicXMLPersistence persistence, TornadoResultDataset dataset) {
		String type = "tornado";
		persistence.setAttribute("type", type);
		persistence.startTag("data-set", persistence.getAttributes());

		persistence.fullTag("time-point", dataset.getTimePoint());
		persistence.fullTag("bins", dataset.getNumberOfBins());
		persistence.fullTag("correlation-type", dataset.getCorrelationType());
		persistence.fullTag("correlation-transformation", dataset.getProcess());
		
		List<OutputReference> inputs = dataset.getInputs();
		// With null inputs the whole "x-infos" container is left out, unlike the scatter writer,
		// which always writes it.
		if (inputs != null) {
			// Add X-info tag
			persistence.startTag("x-infos");
			for (OutputReference info: inputs) {
				PersistenceUtil.fullTag(persistence, "x-info", info);
			}
			persistence.endTag("x-infos");
		}

		OutputReference output = dataset.getOutput();
		// Add Y-info tag
		persistence.startTag("y-infos");
		// A null output still produces an empty "y-infos" container, because fullTag writes
		// nothing for null.
		PersistenceUtil.fullTag(persistence, "y-info", output);
		persistence.endTag("y-infos");
		
		persistence.endTag("data-set");
	}

	/**
	 * Store a correlation pie dataset.
	 * 
	 * @param persistence
	 * @param dataset
	 */
	public static void storeCorrelationPieResultDataset(BasicXMLPersistence persistence, CorrelationPieResultDataset dataset) {
		// This writer produces the same tags as the tornado writer. Only the "type" attribute
		// differs.
		String type = "correlation-pie";
		persistence.setAttribute("type", type);
		persistence.startTag("data-set", persistence.getAttributes());

		persistence.fullTag("time-point", dataset.getTimePoint());
		persistence.fullTag("bins", dataset.getNumberOfBins());
		persistence.fullTag("correlation-type", dataset.getCorrelationType());
		persistence.fullTag("correlation-transformation", dataset.getProcess());
		
		List<OutputReference> inputs = dataset.getInputs();
		if (inputs != null) {
			// Add X-info tag
			persistence.startTag("x-infos");
			for (OutputReference info: inputs) {
				PersistenceUtil.fullTag(persistence, "x-info", info);
			}
			persistence.endTag("x-infos");
		}

		OutputReference output = dataset.getOutput();
		// Add Y-info tag
		persistence.startTag("y-infos");
		PersistenceUtil.fullTag(persistence, "y-info", output);
		persistence.endTag("y-infos");
		
		persistence.endTag("data-set");
	}

	/**
	 * Store a correlation over time dataset.
	 * 
	 * @param persistence
	 * @param dataset
	 */
	public static void storeCorrelationTimeResultDataset(BasicXMLPersistence persistence, CorrelationTimeResultDataset dataset) {
		String type = "correlation-time";
		persistence.setAttribute("type", type);
		persistence.startTag("data-set", persistence.getAttributes());

		persistence.fullTag("correlation-type", dataset.getCorrelationType());
		// The data process is stored under the same "correlation-transformation" tag that the
		// tornado and pie writers fill from getProcess.
		persistence.fullTag("correlation-transformation", dataset.getCorrelationDataProcess());
		
		List<OutputReference> inputs = dataset.getInputInfos();
		if (inputs != null) {
			// Add X-info tag
			persistence.startTag("x-infos");
			for (OutputReference info: inputs) {
				PersistenceUtil.fullTag(persistence, "x-info", info);
			}
			persistence.endTag("x-infos");
		}

		OutputReference output = dataset.getOutput();
		// Add Y-info tag
		persistence.startTag("y-infos");
		PersistenceUtil.fullTag(persistence, "y-info", output);
		persistence.endTag("y-infos");
		
		persistence.endTag("data-set");
	}

	/**
	 * Store a r2 dataset.
	 * 
	 * @param persistence
	 * @param dataset
	 */
	public static void storeR2ResultDataset(BasicXMLPersistence persistence, R2ResultDataset dataset) {
		String type = "r2";
		persistence.setAttribute("type", type);
		persistence.startTag("data-set", persistence.getAttributes());

		// An r2 dataset stores only these two flags, with no time point and no output references.
		persistence.fullTag("include-r2", dataset.isIncludeR2());
		persistence.fullTag("include-ranked-r2", dataset.isIncludeRankedR2());

		persistence.endTag("data-set");
	}

	/**
	 * Store a Morris graph dataset.
	 * 
	 * @param persistence
	 * @param dataset
	 */
	public static void storeMorrisResultDataset(BasicXMLPersistence persistence, MorrisResultDataset dataset) {
		String type = "morris";
		persistence.setAttribute("type", type);
		persistence.startTag("data-set", persistence.getAttributes());

		// A Morris dataset stores a time point, optional inputs and one output, but no bin count
		// or correlation settings.
		persistence.fullTag("time-point", dataset.getTimePoint());

		List<OutputReference> inputs = dataset.getInputs();
		if (inputs != null) {
			// Add X-info tag
			persistence.startTag("x-infos");
			for (OutputReference info: inputs) {
				PersistenceUtil.fullTag(persistence, "x-info", info);
			}
			persistence.endTag("x-infos");
		}

		OutputReference output = dataset.getOutput();
		// Add Y-info tag
		persistence.startTag("y-infos");
		PersistenceUtil.fullTag(persistence, "y-info", output);
		persistence.endTag("y-infos");

		persistence.endTag("data-set");
	}
	/**
	 * Write a full tag for a OutputReference object.
	 * @param persistence
	 * @param tag
	 * @param info
	 */
	public static void fullTag(BasicXMLPersistence persistence, String tag, OutputReference info) {
		// A null reference writes nothing, so callers can pass values that may be null.
		if (info != null) {
			// The reference's attributes are staged on the writer first, then attached to the tag
			// through getAttributes.
			PersistenceUtil.setAttributes(persistence, info);
			persistence.fullTag(tag, persistence.getAttributes());
		}
	}

	/**
	 * Set attributes of an OutputReference to a BasicXMLPersistence object.
	 * @param persistence
	 * @param info
	 */
	public static void setAttributes(BasicXMLPersistence persistence, OutputReference info) {
		// The name goes in through setAttribute, and the optional scenario and guid are added
		// afterwards through appendAttribute.
		persistence.setAttribute("name", info.getName());											// ResultInfo-name
		ContextReference contextId = info.getContextId();					// ModelContextId
		// Without a context, the tag carries only the name attribute, and a message is printed to
		// standard output.
		if (contextId == null) {
			System.out.println("Oh, noooooooo!");
		} else {
			if (contextId.getScenario() != null) {
				persistence.appendAttribute("scenario", contextId.getScenario());
			}
			if (contextId.getArchiveGUID() != null) {
				// The GUID is stored as its string form, which readOutputReference turns back into
				// a GUID with GUID.create.
				persistence.appendAttribute("guid", contextId.getArchiveGUID().toString());
			}
		}
	}
	
	/**
	 * Read XML attributes (stored by a BasicXMLPersistence) and create an OutputReference
	 * object.
	 * @param attrs
	 * @return
	 */
	public static OutputReference readOutputReference(Attributes attrs) {
		// Read name and return null if it's null
		String name = attrs.getValue("name");
		// The "name" attribute is read first. "id" is read only when "name" is missing, so "name"
		// wins when both are present.
		if (name == null) {
			// Try to read old format
			name = attrs.getValue("id");
		}
		if (name == null) {
			// Returns null rather than throwing when there is no usable name, so callers must
			// check the result.
			return null;
		}

		// Read scenario and guid
		String scenario = attrs.getValue("scenario");
		// The scenario may be null and is passed on unchanged.
		String guid = attrs.getValue("guid");

		// The guid decides which factory is called. For example, name "a" with scenario "s" and no
		// guid gives create("s", "a"). Adding guid "g" gives create("s", GUID.create("g"), "a").
		if (guid == null) {
			return OutputReference.create(scenario, name);
		} else {
			return OutputReference.create(scenario, GUID.create(guid), name);
		}
	}

	/**
	 * Store a FunctionParameterMetadata object.
	 * @param persistence
	 * @param metadata
	 */
	public static void store(BasicXMLPersistence<?> persistence, FunctionParameterMetadata<?> metadata) {
		// Writes one "argument" element holding the metadata's key, name, class and description.
		persistence.startTag("argument");
		persistence.fullTag("argument-key", metadata.getKey());
		persistence.fullTag("argument-name", metadata.getName());
		// The value stored here is the runtime class of the metadata object.
		persistence.fullTag("argument-type", metadata.getClass());
		// The description goes into a CDATA section, so markup characters in its text stay as
		// written.
		persistence.fullCDATATag("argument-description", metadata.getDescription());
		persistence.endTag("argument");
	}

}
