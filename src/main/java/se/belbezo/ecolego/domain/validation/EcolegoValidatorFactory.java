/*
 * Maps domain classes to the validators that check them and supplies the name and ID validators.
 * The mapping is filled once, in the constructor. Data models, object models, blocks, plain data
 * objects, index lists, scenarios and settings each get a validator suited to their content. Some
 * validator instances are shared: one object-model validator covers several models, and one
 * name-and-ID validator covers every object type that needs no further checks.
 */
package se.belbezo.ecolego.domain.validation;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.ExternalModelResult;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.Influence;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.ScenarioModel;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.simulation.model.ParameterOptimizationSettings;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.DefaultMaterial;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.validation.ContextValidator;
import se.belbezo.facilialib.domain.validation.ValidatorFactory;
import se.belbezo.facilialib.domain.valuecontainer.DefaultIndexList;

public class EcolegoValidatorFactory extends ValidatorFactory {

	public EcolegoValidatorFactory() {
		super();
		// Registration runs from the constructor, so a subclass that overrides
		// registerDefaultValidators runs its version before the subclass's own fields are
		// initialized.
		registerDefaultValidators();
	}

	protected void registerDefaultValidators()
	{
		// One instance serves the block, scenario and index list models, which need only the
		// per-object walk that merges results from enabled objects.
		DataObjectModelValidator domValidator = new DataObjectModelValidator();
		
		register(DataModel.class, new DataModelValidator());

		//DataObjectModels
		register(BlockModel.class, domValidator);
		// The material model gets its own validator rather than the shared object-model one.
		register(MaterialModel.class, new MaterialModelValidator());
		register(ScenarioModel.class, domValidator);
		register(EcolegoIndexListModel.class, domValidator);

		//Blocks
		register(Compartment.class, new CompartmentValidator());
		register(MinMax.class, new RecorderValidator());
		register(RunningMean.class, new RunningMeanValidator());
		register(Snapshot.class, new SnapshotValidator());
		register(DiscreteEvent.class, new DiscreteEventValidator());
		register(Expression.class, new ExpressionValidator());
		register(EcolegoParameter.class, new ParameterValidator());
		register(Delay.class, new DelayValidator());
		register(IndexOperation.class, new IndexOperationValidator());
		register(Aggregate.class, new AggregateValidator());
		register(LookupTable.class, new LookupTableValidator());
		register(Transfer.class, new TransferValidator());
		register(GeneralVariable.class, new GeneralVariableValidator());

		// Types registered with this shared validator are checked for name and ID only, and only
		// when they have a parent.
		ContextValidator doValidator = new DataObjectValidator();
		
		register(DefaultMaterial.class, doValidator);
		register(DefaultNuclide.class, doValidator);
		register(SourceSink.class, doValidator);
		register(Influence.class, doValidator);
		register(SubSystemBlock.class, doValidator);
		register(ExternalModel.class, doValidator);
		register(ExternalModelResult.class, doValidator);
		register(ModelOutput.class, doValidator);
		register(ModelInput.class, doValidator);

		// Transport operations and element counters also get only the name and ID check.
		register(TransportOperation.class, doValidator);
		register(TransportElementCounter.class, doValidator);

		//Others
		register(Connector.class, new ConnectorValidator());
		register(ExternalSubSystem.class, new SubSystemValidator());
		register(Equation.class, new EquationValidator());
		register(PDF.class, new PDFValidator());
		register(DefaultIndexList.class, new IndexListValidator());
		// The Ecolego index list has its own mappable validator, separate from the one for the
		// default index list type.
		register(EcolegoIndexList.class, new MappableIndexListValidator());
		register(DefaultIndex.class, new IndexValidator());
		register(NuclideDecayPair.class, new NuclideDecayPairValidator());
		// Single scenarios get their own validator, while the scenario model holding them uses the
		// shared object-model walk.
		register(Scenario.class, new ScenarioValidator());
	
		//Settings
		register(SimulationSettings.class, new SimulationSettingsValidator());		
		register(ProbabilisticSettings.class, new ProbabilisticSettingsValidator());		
		register(SensitivityAnalysisSettings.class, new SensitivityAnalysisSettingsValidator());				
		// Parameter optimization settings use a generic settings container validator rather than a
		// dedicated one.
		register(ParameterOptimizationSettings.class, new SettingContainerValidator());		
	}

	/**
	 * Returns a new NameValidator on each call.
	 */
	protected ContextValidator createNameValidator()
	{
		return new NameValidator();
	}
	
	/**
	 * Returns a new IdValidator on each call.
	 */
	protected ContextValidator createIdValidator()
	{
		return new IdValidator();
	}

}
