/*
 * Writes a whole DataModel as one data-model XML element by handing each section to a sub-writer.
 * installDefaultHandlers registers eleven sub-writers under string keys, each built with this
 * writer as its parent. store looks them up by the same keys and calls them in a fixed order,
 * which differs from the registration order.
 */
package se.belbezo.ecolego.io.writers.datamodel;

import java.io.Writer;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class DataModelXMLPersistence extends DataObjectXMLPersistence<DataModel>
{
	public static final String ELEMENT_DATA_MODEL = "data-model";

	public DataModelXMLPersistence(Writer contentWriter)
	{
		super(contentWriter);
	}

	public DataModelXMLPersistence(BasicXMLPersistence<DataModel> modelPersistence)
	{
		super(modelPersistence);
	}

	/**
	 * store looks handlers up by these exact strings, so renaming a key here means changing the
	 * matching getHandler call too.
	 */
	protected void installDefaultHandlers()
	{
		register("hierarchy-model", new HierarchyModelXMLPersistence(this));
		register("index-list-model", new IndexListModelXMLPersistence(this));
		register("material-model", new MaterialModelXMLPersistence(this));
		register("function-model", new FunctionModelXMLPersistence(this));
		register("nuclide-decay-model", new NuclideDecayModelXMLPersistence(this));
		register("block-model", new BlockModelXMLPersistence(this));
		register("project-properties", new ProjectPropertiesXMLPersistence(this));
		register("simulation-settings", new SimulationSettingsXMLPersistence(this));
		register("probabilistic-settings", new ProbabilisticSettingsXMLPersistence(this));
		register("analysis-settings", new AnalysisSettingsXMLPersistence(this));
		register("scenario-model", new ScenarioModelXMLPersistence(this));
	}

	@Override
	public void store(DataModel model)
	{
		// All eleven sections are nested inside data-model in this order, with project properties
		// first and scenarios last.
		startTag(ELEMENT_DATA_MODEL);
		getHandler("project-properties").store(model);
		getHandler("hierarchy-model").store(model);
		getHandler("material-model").store(model);
		getHandler("function-model").store(model);
		getHandler("index-list-model").store(model);
		getHandler("nuclide-decay-model").store(model);
		getHandler("block-model").store(model);
		getHandler("simulation-settings").store(model);
		getHandler("probabilistic-settings").store(model);
		getHandler("analysis-settings").store(model);
		getHandler("scenario-model").store(model);
		endTag(ELEMENT_DATA_MODEL);
	}

}
