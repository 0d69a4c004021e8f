/*
 * Maps each top-level section of a data model document to the handler that reads it. Several names
 * share one handler instance: species-model reuses the material-model handler, and one
 * BlockXMLHandler serves the hierarchy, parameter, block and post-processing sections, so any
 * state it keeps carries across those sections.
 */
package se.belbezo.ecolego.io.readers.datamodel;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.io.readers.BasicXMLFilter;

public class DataModelXMLFilter extends BasicXMLFilter<DataModel>
{
    protected void installDefaultHandlers()
    {
		BlockXMLHandler blockHandler = new BlockXMLHandler();
		registerHandler("project-properties", new ProjectPropertiesXMLHandler());
		registerHandler("material-model", new MaterialXMLHandler());
		// Looks up the handler registered just above, so the material-model entry must be
		// registered first for both names to get the same instance.
		registerHandler("species-model", getHandler("material-model"));
		registerHandler("scenario-model", new ScenarioModelXMLFilter());
		registerHandler("hierarchy-model", blockHandler);
		registerHandler("function-model", new FunctionXMLHandler());
		registerHandler("nuclide-decay-model", new NuclideDecayXMLHandler());
		registerHandler("index-list-model", new IndexListModelXMLHandler());
		registerHandler("parameter-model", blockHandler);
		registerHandler("block-model", blockHandler);
		registerHandler("post-processing-model", blockHandler);
		registerHandler("simulation-settings", new SimulationSettingsXMLHandler());
		registerHandler("probabilistic-settings", new ProbabilisticSettingsXMLHandler());
		registerHandler("analysis-settings", new AnalysisSettingsXMLHandler());
    }
}
