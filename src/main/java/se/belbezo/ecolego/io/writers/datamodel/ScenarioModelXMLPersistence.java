/*
 * Writes each scenario of the model as a scenario element holding its data-object content and its
 * own simulation, probabilistic and analysis settings. Each settings group sits inside a
 * scenario-specific wrapper element. Three helper writers, all built with this writer as their
 * parent, produce the settings.
 */
package se.belbezo.ecolego.io.writers.datamodel;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.ScenarioModel;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class ScenarioModelXMLPersistence extends DataObjectXMLPersistence<DataModel>
{
	/**
	 * Built once per instance, after super(parent) has run, and reused for every scenario.
	 */
	SimulationSettingsXMLPersistence simPersistence = new SimulationSettingsXMLPersistence(this);
	ProbabilisticSettingsXMLPersistence probPersistence = new ProbabilisticSettingsXMLPersistence(this);
	AnalysisSettingsXMLPersistence sensPersistence = new AnalysisSettingsXMLPersistence(this);

	public ScenarioModelXMLPersistence(BasicXMLPersistence<DataModel> parent)
	{
		super(parent);
	}

	@Override
	public void store(DataModel model)
	{
		storeScenarioModel(model.getScenarioModel());
	}

	public void storeScenarioModel(ScenarioModel model)
	{
		startTag("scenario-model");
		for (Scenario scenario : model)
			storeScenario(scenario);
		endTag("scenario-model");
	}

	public void storeScenario(Scenario scenario)
	{
		setAttribute("name", scenario.getName());
		startTag("scenario", attr);
		storeDataObject(scenario);

		startTag("scenario-simulation-settings");
		simPersistence.storeSimulationSettings(scenario.getSimulationSettings());
		endTag("scenario-simulation-settings");

		startTag("scenario-probabilistic-settings");
		// Calling storeProbabilisticSettings instead of store skips the probabilistic-settings
		// wrapper, so these settings appear only under scenario-probabilistic-settings.
		probPersistence.storeProbabilisticSettings(scenario.getProbabilisticSettings());
		endTag("scenario-probabilistic-settings");

		startTag("scenario-analysis-settings");
		sensPersistence.storeAnalysisSettings(scenario.getSensitivityAnalysisSettings());
		endTag("scenario-analysis-settings");

		endTag("scenario");
	}
}
