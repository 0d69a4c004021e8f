package se.belbezo.ecolego.domain.model;

import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.model.PropertyChangeEventRelayer;

/**
 * Holds one scenario
 */
public class Scenario extends DefaultDataObject {

	/**
	 * Forwards events from the three settings objects through this scenario's change support.
	 */
	PropertyChangeEventRelayer eventRelayer;

	SimulationSettings simulationSettings;

	ProbabilisticSettings probabilisticSettings;

	SensitivityAnalysisSettings sensitivityAnalysisSettings;

	/**
	 * Creates a scenario without a name.
	 */
	public Scenario() {
		this((String) null);
	}

	/**
	 * Creates a new scenario with a specific name.
	 * 
	 * @param name
	 *            the name
	 */
	public Scenario(String name) {
		super(name);

		// The scenario becomes the parent of every settings object it creates.
		simulationSettings = new SimulationSettings();
		simulationSettings.clear();
		simulationSettings.setParent(this);
		simulationSettings.setSimulationType(SimulationSettings.SimulationType.DETERMINISTIC);

		probabilisticSettings = new ProbabilisticSettings();
		probabilisticSettings.setParent(this);

		sensitivityAnalysisSettings = new SensitivityAnalysisSettings();
		sensitivityAnalysisSettings.setParent(this);

		addListeners();

	}

	/**
	 * Adds any property changelisteners
	 */
	protected void addListeners() {
		// Creates a fresh relayer on each call without detaching earlier ones, so it must run only
		// once per set of settings objects.
		eventRelayer = new PropertyChangeEventRelayer(changeSupport);
		simulationSettings.addPropertyChangeListener(eventRelayer);
		probabilisticSettings.addPropertyChangeListener(eventRelayer);
		sensitivityAnalysisSettings.addPropertyChangeListener(eventRelayer);		
	}

	/**
	 * Clone constructor
	 */
	public Scenario(Scenario scenario) {
		// The settings are copied and re-parented, and a new relayer is attached. Events from the
		// copies then reach this scenario, not the source.
		super(scenario);

		simulationSettings = new SimulationSettings(scenario.simulationSettings);
		simulationSettings.setParent(this);
		
		probabilisticSettings = new ProbabilisticSettings(scenario.probabilisticSettings);
		probabilisticSettings.setParent(this);

		sensitivityAnalysisSettings = new SensitivityAnalysisSettings(scenario.sensitivityAnalysisSettings);
		sensitivityAnalysisSettings.setParent(this);
		
		addListeners();
	}

	/**
	 * Gets the simulation settings of this scenario.
	 * 
	 * @return The simulation settings for this scenario
	 */
	public SimulationSettings getSimulationSettings() {
		return simulationSettings;
	}

	/**
	 * Overridden to set the project's master settings as the parent
	 * settings objects for the settings in this scenario.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		// Assumes the scenario sits in a model whose parent is a DataModel. The project's master
		// settings become the parent settings here.
		DataModel dataModel = (DataModel) getParent().getParent();
		SimulationSettings parentSimSettings = dataModel
				.getSimulationSettings();
		ProbabilisticSettings parentProbSettings = dataModel
				.getProbabilisticSettings();
		SensitivityAnalysisSettings parentAnalSettings = dataModel
				.getSensitivityAnalysisSettings();
		simulationSettings.setParentSettings(parentSimSettings);
		probabilisticSettings.setParentSettings(parentProbSettings);
		sensitivityAnalysisSettings.setParentSettings(parentAnalSettings);
	}

	/**
	 * Overridden to clear the parent settings objects for the settings in
	 * this scenario.
	 */
	@Override
	public void removeNotify() {
		// Detaches the scenario settings from the project's master settings.
		super.removeNotify();
		simulationSettings.setParentSettings(null);
		probabilisticSettings.setParentSettings(null);
		sensitivityAnalysisSettings.setParentSettings(null);
	}

	/**
	 * Gets the probababilistic settings of this scnario.
	 * 
	 * @return The probababilistic settings for this scenario
	 */
	public ProbabilisticSettings getProbabilisticSettings() {
		return probabilisticSettings;
	}

	/**
	 * Gets the sensitivity analysis settings of this scenario.
	 * 
	 * @return the sensitivityAnalysisSettings for this sceanrio
	 */
	public SensitivityAnalysisSettings getSensitivityAnalysisSettings() {
		return sensitivityAnalysisSettings;
	}

	/**
	 * Whether the sensitivity analysis settings of this scenario hold values of their own; without
	 * any, they give the project's settings.
	 */
	public boolean isSpecifiedSensitivitySettings() {
		return !sensitivityAnalysisSettings.getKeys().isEmpty();
	}

	@Override
	public void accept(IVisitor v) {
		// Visit order: the scenario first, then simulation, probabilistic and sensitivity analysis
		// settings.
		v.visit(this);
		simulationSettings.accept(v);
		probabilisticSettings.accept(v);
		sensitivityAnalysisSettings.accept(v);
	}

}
