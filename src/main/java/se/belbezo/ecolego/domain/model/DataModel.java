/*
 * Holds the sub-models of one project (blocks, materials, index lists, annotations, nuclide decay,
 * functions, scripts, scenarios) and its settings objects, and ties them together with
 * property-change listeners. Each protected setter stores a sub-model, registers it with the
 * finder where needed, and attaches the shared handlers, so a change in one model is pushed by the
 * inner mediator classes into the dependent models. RevalidateHandler and EquationReparseHandler
 * turn changes into invalidation and reparsing of the affected equations and objects. Validation
 * is batched: disabling it fires data-changing true, and re-enabling reparses collected objects,
 * runs invalidate and fires data-changing false. The initializing flag detaches most block-model
 * handlers while a model is being loaded.
 */
package se.belbezo.ecolego.domain.model;

import com.google.common.collect.Sets;
import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Connector;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.ModelInput;
import se.belbezo.ecolego.domain.ModelOutput;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.facilialib.domain.IValidateable;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.common.ModifiedDelegate;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.domain.model.PropertyChangeEventRelayer;
import se.belbezo.facilialib.domain.validation.ValidatableDelegate;
import se.belbezo.facilialib.domain.validation.ValidationManager;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.util.EventUtil;

/**
 * Acts as the top node of the model tree: getGUID returns null, and getParent casts the stored
 * parent to EcolegoProject, so getParent fails with a ClassCastException if setParent was given
 * any other kind of node.
 */
public class DataModel implements IModelNode, IValidateable {

	/**
	 * Name of the event fired by setDataChanging: true when validation is switched off, false once
	 * it is switched back on and invalidate has run.
	 */
	public static final String PROPERTY_DATA_CHANGING = "data-changing";

	private static final long serialVersionUID = -1752898205250315574L;

	/**
	 * Every setter of an object-holding model calls finder.addModel, so the finder must be set
	 * before setBlockModel and the other setters run, as the constructor does.
	 */
	private DataObjectFinder finder;
	private DataObjectFactory factory;

	/**
	 * Assigned through setBlockModel; setInitializing later detaches and reattaches most of its
	 * listeners.
	 */
	protected BlockModel blockModel;
	private MaterialModel materialModel;
	private EcolegoIndexListModel indexListModel;
	private AnnotationModel annotationModel;
	private NuclideDecayModel nuclideDecayModel;
	private FunctionModel functionModel;
	private ScriptModel scriptModel;
	private ScenarioModel scenarioModel;
	/** The actions run at the simulation triggers; kept for the session only, not stored. */
	private final ActionTable actionTable = new ActionTable();

	private ProjectProperties projectProperties;
	private SimulationSettings simulationSettings;
	private ProbabilisticSettings probabilisticSettings;
	private SensitivityAnalysisSettings sensitivityAnalysisSettings;

	/**
	 * Outgoing change support; eventRelayer forwards sub-model events into it, so listeners on
	 * this model also receive the events of every sub-model the relayer is attached to.
	 */
	private final BelbezoPropertyChangeSupport changeSupport = new BelbezoPropertyChangeSupport(this);

	/**
	 * Attached by every sub-model setter except setAnnotationModel, so annotation changes are not
	 * re-fired from this model.
	 */
	protected final PropertyChangeListener eventRelayer;
	private final PropertyChangeListener materialToIndexListMediator;
	private final PropertyChangeListener blockToIndexListMediator;
	private final PropertyChangeListener scenarioToIndexListMediator;
	private final PropertyChangeListener materialToNuclideDecayMediator;
	private final PropertyChangeListener inventoryToSimulationSettingsMediator;
	private final PropertyChangeListener inventoryToProbabilisticSettingsMediator;
	private final PropertyChangeListener inventoryToSensitivityAnalysisSettingsMediator;

	/**
	 * Registered as a vetoable listener only on the models the finder indexes: blocks, materials,
	 * index lists and scenarios.
	 */
	protected final VetoableChangeListener idVetoHandler;
	protected final PropertyChangeListener idChangeHandler;
	private final PropertyChangeListener revalidateHandler;
	private final ValidatableDelegate delegate = new ValidatableDelegate(this);
	private Object project;
	/**
	 * Starts false, so the constructor's final setValidationEnabled(true) is a real transition
	 * that triggers the first validation. invalidate also clears it briefly to stop nested
	 * validation.
	 */
	private boolean validationEnabled;
	protected final PropertyChangeListener subSystemRemoveHandler;
	protected final PropertyChangeListener generalVariableHandler;
	private final IndexListToEntryDataObjectMediator indexListToEntryDataObjectMediator;
	private final IndexListModelToBlockModelMediator indexListToCompartmentMediator;
	private final EquationReparseHandler equationReparseHandler;
	private final ModuleHandler moduleHandler;
	private final DisabledNuclidesHandler disabledNuclidesHandler;
	/**
	 * While true, RevalidateHandler and EquationReparseHandler ignore every event; changed only
	 * through setInitializing.
	 */
	protected boolean initializing;
	/**
	 * Follows validationEnabled inversely; it changes only inside setValidationEnabled.
	 */
	private boolean dataChanging;
	private Glossary glossary;
	/**
	 * Built after the material and block models because its constructor adds listeners to both
	 * fields.
	 */
	private final HalflifeParameterHandler halflifeParameterHandler;

	private final ModifiedDelegate modifiedDelegate = new ModifiedDelegate(this);

	/**
	 * The handlers must exist before the setters below run, since each setter attaches some of
	 * them; the setters then run in dependency order.
	 */
	public DataModel() {
		// Created first because almost every setter attaches it.
		eventRelayer = new PropertyChangeEventRelayer(changeSupport);

		idVetoHandler = new UniqueIdVetoHandler();
		idChangeHandler = new IdChangeHandler();

		moduleHandler = new ModuleHandler();
		blockToIndexListMediator = new BlockModelToIndexListModelMediator();
		scenarioToIndexListMediator = new ScenarioModelToIndexListModelMediator();
		materialToIndexListMediator = new MaterialModelToIndexListModelMediator();
		materialToNuclideDecayMediator = new MaterialModelToNuclideDecayModelMediator();
		disabledNuclidesHandler = new DisabledNuclidesHandler();
		inventoryToSimulationSettingsMediator = new InventoryToSimulationSettingsMediator();
		inventoryToProbabilisticSettingsMediator = new InventoryToProbabilisticSettingsMediator();
		inventoryToSensitivityAnalysisSettingsMediator = new InventoryToSensitivityAnalysisSettingsMediator();

		indexListToEntryDataObjectMediator = new IndexListToEntryDataObjectMediator();
		indexListToCompartmentMediator = new IndexListModelToBlockModelMediator();
		revalidateHandler = new RevalidateHandler();
		equationReparseHandler = new EquationReparseHandler();
		subSystemRemoveHandler = new SubSystemRemoveHandler();
		generalVariableHandler = new GeneralVariableHandler();

		// Factory and finder come before the model setters; setBlockModel and the other setters
		// call finder.addModel.
		setFactory(createFactory());
		setFinder(createFinder());
		setBlockModel(createBlockModel());
		setAnnotationModel(new AnnotationModel(this));
		setIndexListModel(new EcolegoIndexListModel(this));
		setMaterialModel(new MaterialModel(this));
		setNuclideDecayModel(new NuclideDecayModel(this));
		setFunctionModel(new FunctionModel(this));
		setScriptModel(new ScriptModel(this));
		setScenarioModel(new ScenarioModel(this));
		setProjectProperties(createProjectProperties());
		setSimulationSettings(new SimulationSettings());
		setProbabilisticSettings(new ProbabilisticSettings());
		setSensitivityAnalysisSettings(new SensitivityAnalysisSettings());
		// Needs materialModel and blockModel to be non-null, so it follows their setters.
		halflifeParameterHandler = new HalflifeParameterHandler();
		// Enabling validation last means the first validation sees all sub-models and settings;
		// invalidate writes to projectProperties, which must already be set.
		setValidationEnabled(true);
		modifiedDelegate.setEnabled(true);

	}

	protected ProjectProperties createProjectProperties() {
		return new ProjectProperties();
	}

	/**
	 * The root sub system is added before setBlockModel attaches any listeners, so none of the
	 * handlers see that first addition.
	 */
	protected BlockModel createBlockModel() {
		BlockModel blockModel = new BlockModel(this);
		blockModel.add(new RootSubSystem());
		return blockModel;
	}

	protected DataObjectFinder createFinder() {
		return new DataObjectFinder();
	}

	protected DataObjectFactory createFactory() {
		return new DataObjectFactory(this);
	}

	protected void setFinder(DataObjectFinder dataObjectFinder) {
		this.finder = dataObjectFinder;
	}

	protected void setFactory(DataObjectFactory dataObjectFactory) {
		this.factory = dataObjectFactory;
	}

	public void setParent(IModelNode project) {
		this.project = project;
	}

	public EcolegoProject getParent() {
		return (EcolegoProject) project;
	}

	/**
	 * Returns whether the model is in an initializing state.
	 */
	public boolean isInitializing() {
		return initializing;
	}

	/**
	 * Sets a flag that tells the DataModel that it is initializing. While initializing,
	 * the block model listeners are detached and indices are not auto managed.
	 */
	public void setInitializing(boolean initializing) {
		// Repeated calls with the same value return here, so each transition detaches or
		// reattaches the listeners once only.
		if (this.initializing == initializing) {
			return;
		}
		this.initializing = initializing;
		if (initializing) {
			// eventRelayer and idVetoHandler are not removed, so outside listeners still get block
			// events and the veto listener stays active during loading.
			blockModel.removePropertyChangeListener(idChangeHandler);
			blockModel.removePropertyChangeListener("elements",
					subSystemRemoveHandler);
			blockModel.removePropertyChangeListener("elements",
					generalVariableHandler);
			blockModel.removePropertyChangeListener(moduleHandler);
			blockModel.removePropertyChangeListener(blockToIndexListMediator);
			blockModel.removePropertyChangeListener(equationReparseHandler);
			blockModel.removePropertyChangeListener(revalidateHandler);
			blockModel.removePropertyChangeListener(inventoryToSimulationSettingsMediator);
			blockModel.removePropertyChangeListener(inventoryToSensitivityAnalysisSettingsMediator);
		}
		else {

			// Reattached in the same set as removed above; blockModel and finder are trimmed only
			// after the handlers are back in place.
			blockModel.addPropertyChangeListener(idChangeHandler);
			blockModel.addPropertyChangeListener("elements", subSystemRemoveHandler);
			blockModel.addPropertyChangeListener("elements", generalVariableHandler);
			blockModel.addPropertyChangeListener(moduleHandler);
			blockModel.addPropertyChangeListener(blockToIndexListMediator);
			blockModel.addPropertyChangeListener(equationReparseHandler);
			blockModel.addPropertyChangeListener(revalidateHandler);
			blockModel.addPropertyChangeListener(inventoryToSimulationSettingsMediator);
			blockModel.addPropertyChangeListener(inventoryToSensitivityAnalysisSettingsMediator);
			blockModel.trim();
			finder.trim();

		}
		// Index lists stop managing their indices while loading, and the half-life handler follows
		// the same flag; when it leaves initialization it searches the loaded parameters for the
		// half-life parameter.
		indexListModel.setAutoManageIndices(!initializing);
		halflifeParameterHandler.setInitializing(initializing);
	}

	/**
	 * Forwards to the index list, material, block and function models and the four settings
	 * objects, skipping any still null; the annotation, nuclide decay, script and scenario models
	 * are not included here.
	 */
	public void addNotify() {
		if (indexListModel != null) {
			indexListModel.addNotify();
		}
		if (materialModel != null) {
			materialModel.addNotify();
		}
		if (blockModel != null) {
			blockModel.addNotify();
		}
		if (functionModel != null) {
			functionModel.addNotify();
		}
		if (projectProperties != null) {
			projectProperties.addNotify();
		}
		if (simulationSettings != null) {
			simulationSettings.addNotify();
		}
		if (probabilisticSettings != null) {
			probabilisticSettings.addNotify();
		}
		if (sensitivityAnalysisSettings != null) {
			sensitivityAnalysisSettings.addNotify();
		}
	}

	/**
	 * Mirrors addNotify over the same eight objects with the same null checks.
	 */
	public void removeNotify() {
		if (indexListModel != null) {
			indexListModel.removeNotify();
		}
		if (materialModel != null) {
			materialModel.removeNotify();
		}
		if (blockModel != null) {
			blockModel.removeNotify();
		}
		if (functionModel!=null) {
			functionModel.removeNotify();
		}
		if (projectProperties != null) {
			projectProperties.removeNotify();
		}
		if (simulationSettings != null) {
			simulationSettings.removeNotify();
		}
		if (probabilisticSettings != null) {
			probabilisticSettings.removeNotify();
		}
		if (sensitivityAnalysisSettings != null) {
			sensitivityAnalysisSettings.removeNotify();
		}
	}

	public DataObjectFactory getFactory() {
		return factory;
	}

	public DataObjectFinder getFinder() {
		return finder;
	}

	public BlockModel getBlockModel() {
		return blockModel;
	}

	/**
	 * The finder learns the model before any listener is attached. Only subSystemRemoveHandler and
	 * generalVariableHandler are restricted to "elements" events; the rest get every event.
	 * addNotify runs last, after all listeners are in place.
	 */
	protected void setBlockModel(BlockModel blockModel) {
		this.blockModel = blockModel;
		finder.addModel(blockModel);
		this.blockModel.addVetoableChangeListener(idVetoHandler);

		this.blockModel.addPropertyChangeListener(eventRelayer);
		this.blockModel.addPropertyChangeListener(idChangeHandler);
		this.blockModel.addPropertyChangeListener("elements", subSystemRemoveHandler);
		this.blockModel.addPropertyChangeListener("elements", generalVariableHandler);
		this.blockModel.addPropertyChangeListener(moduleHandler);
		this.blockModel.addPropertyChangeListener(blockToIndexListMediator);
		this.blockModel.addPropertyChangeListener(equationReparseHandler);
		this.blockModel.addPropertyChangeListener(revalidateHandler);
		this.blockModel.addPropertyChangeListener(inventoryToSimulationSettingsMediator);
		this.blockModel.addPropertyChangeListener(inventoryToProbabilisticSettingsMediator);		
		this.blockModel.addPropertyChangeListener(inventoryToSensitivityAnalysisSettingsMediator);
		this.blockModel.addNotify();
	}

	/**
	 * Besides the shared handlers, material changes feed the index list mediator, the nuclide
	 * decay mediator and the disabled-nuclides cascade.
	 */
	protected void setMaterialModel(MaterialModel model) {
		this.materialModel = model;
		finder.addModel(materialModel);
		this.materialModel.addVetoableChangeListener(idVetoHandler);
		this.materialModel.addPropertyChangeListener(eventRelayer);
		this.materialModel.addPropertyChangeListener(materialToIndexListMediator);
		this.materialModel.addPropertyChangeListener(materialToNuclideDecayMediator);
		this.materialModel.addPropertyChangeListener(disabledNuclidesHandler);
		this.materialModel.addPropertyChangeListener(revalidateHandler);
		this.materialModel.addNotify();
	}

	public MaterialModel getMaterialModel() {
		return materialModel;
	}

	protected void setAnnotationModel(AnnotationModel model) {
		this.annotationModel = model;
		this.annotationModel.addNotify();
	}

	public AnnotationModel getAnnotationModel() {
		return annotationModel;
	}

	/**
	 * The only setter that attaches the compartment mediator and the entry-object mediator, which
	 * react to index list changes.
	 */
	protected void setIndexListModel(EcolegoIndexListModel model) {
		this.indexListModel = model;
		finder.addModel(indexListModel);
		this.indexListModel.addVetoableChangeListener(idVetoHandler);
		this.indexListModel.addPropertyChangeListener(eventRelayer);
		this.indexListModel.addPropertyChangeListener(idChangeHandler);
		this.indexListModel.addPropertyChangeListener(equationReparseHandler);
		this.indexListModel.addPropertyChangeListener(revalidateHandler);
		this.indexListModel.addPropertyChangeListener(indexListToCompartmentMediator);
		this.indexListModel.addPropertyChangeListener(indexListToEntryDataObjectMediator);
		this.indexListModel.addNotify();
	}

	public EcolegoIndexListModel getIndexListModel() {
		return indexListModel;
	}

	/**
	 * The decay model gets only the relayer; its nuclide set is kept in step by
	 * MaterialModelToNuclideDecayModelMediator, not by the finder.
	 */
	protected void setNuclideDecayModel(NuclideDecayModel model) {
		this.nuclideDecayModel = model;
		nuclideDecayModel.addPropertyChangeListener(eventRelayer);
		nuclideDecayModel.addNotify();
	}

	public NuclideDecayModel getNuclideDecayModel() {
		return nuclideDecayModel;
	}

	protected void setFunctionModel(FunctionModel model) {
		this.functionModel = model;
		functionModel.addPropertyChangeListener(eventRelayer);
		functionModel.addPropertyChangeListener(equationReparseHandler);
		functionModel.addPropertyChangeListener(revalidateHandler);
		functionModel.addNotify();
	}

	public FunctionModel getFunctionModel() {
		return functionModel;
	}

	protected void setScriptModel(ScriptModel model) {
		this.scriptModel = model;
		scriptModel.addPropertyChangeListener(eventRelayer);
		scriptModel.addNotify();
	}

	public ActionTable getActionTable() {
		return actionTable;
	}

	public ScriptModel getScriptModel() {
		return scriptModel;
	}

	/**
	 * Registered with the finder and veto handler like blocks and materials; scenario add, remove
	 * and rename events reach the index list model through the scenario mediator.
	 */
	protected void setScenarioModel(ScenarioModel model) {
		this.scenarioModel = model;
		finder.addModel(model);
		scenarioModel.addVetoableChangeListener(idVetoHandler);
		scenarioModel.addPropertyChangeListener(eventRelayer);
		scenarioModel.addPropertyChangeListener(scenarioToIndexListMediator);
		scenarioModel.addPropertyChangeListener(revalidateHandler);
		scenarioModel.addNotify();
	}

	public ScenarioModel getScenarioModel() {
		return scenarioModel;
	}

	public SimulationSettings getSimulationSettings() {
		return simulationSettings;
	}

	/**
	 * setParent(this) lets RevalidateHandler tell the model-level settings (parent DataModel)
	 * apart from settings owned by a Scenario.
	 */
	protected void setSimulationSettings(SimulationSettings settings) {
		this.simulationSettings = settings;
		this.simulationSettings.setParent(this);
		this.simulationSettings.addPropertyChangeListener(eventRelayer);
		this.simulationSettings.addPropertyChangeListener(revalidateHandler);
		this.simulationSettings.addNotify();
	}

	public SensitivityAnalysisSettings getSensitivityAnalysisSettings() {
		return sensitivityAnalysisSettings;
	}

	protected void setSensitivityAnalysisSettings(SensitivityAnalysisSettings settings) {
		this.sensitivityAnalysisSettings = settings;
		this.sensitivityAnalysisSettings.setParent(this);
		this.sensitivityAnalysisSettings.addPropertyChangeListener(eventRelayer);
		this.sensitivityAnalysisSettings.addPropertyChangeListener(revalidateHandler);
		this.sensitivityAnalysisSettings.addNotify();
	}

	public ProbabilisticSettings getProbabilisticSettings() {
		return probabilisticSettings;
	}

	protected void setProbabilisticSettings(ProbabilisticSettings settings) {
		this.probabilisticSettings = settings;
		this.probabilisticSettings.setParent(this);
		this.probabilisticSettings.addPropertyChangeListener(eventRelayer);
		this.probabilisticSettings.addPropertyChangeListener(revalidateHandler);
		this.probabilisticSettings.addNotify();
	}

	public ProjectProperties getProjectProperties() {
		return projectProperties;
	}

	/**
	 * Project properties get only the relayer and no revalidate handler; invalidate writes the
	 * canRun flag here.
	 */
	protected void setProjectProperties(ProjectProperties projectProperties) {
		this.projectProperties = projectProperties;
		this.projectProperties.setParent(this);
		this.projectProperties.addPropertyChangeListener(eventRelayer);
		this.projectProperties.addNotify();
	}

	public void notifyModified() {
		modifiedDelegate.notifyModified();

	}

	public long getModificationDate() {
		return modifiedDelegate.getModificationDate();
	}

	public void setModificationDate(long modificationDate) {
		modifiedDelegate.setModificationDate(modificationDate);
	}

	@Override
	public ValidationResult getValidationResult() {
		return delegate.getValidationResult();
	}

	@Override
	public Severity getValidationState() {
		return delegate.getValidationState();
	}

	/**
	 * Validates the data model and updates the ProjectProperties canRun flag.
	 */
	@Override
	public void invalidate() {
		delegate.invalidate();
		if (validationEnabled) {
			try {
				// The field is cleared directly rather than through setValidationEnabled, so no
				// data-changing event or reparse happens, and any nested invalidate during
				// ValidationManager.validate skips the validation step; finally restores it even
				// if validation throws.
				validationEnabled = false;

				ValidationManager.getInstance().validate(this);
				// Only ERROR blocks running; a result with warnings alone still sets canRun to
				// true.
				boolean valid = (getValidationState() != Severity.ERROR);
				projectProperties.setCanRun(valid);
			}
			finally {
				validationEnabled = true;
			}
		}
	}

	/**
	 * Reparses the equations of every entry data object the finder knows.
	 */
	public void reparse() {
		reparse(finder.getEntryDataObjects().values());
	}

	public void reparse(Collection<EntryDataObject<?>> edos) {
		for (EntryDataObject<?> edo : edos) {
			for (Equation e : finder.getEquationsFor(edo)) {
				e.parse();
			}
		}
	}

	public void revalidate() {
		revalidate(ERevalidationCommand.ALL);
	}

	public void revalidate(ERevalidationCommand command) {
		// Wraps this model in a one-element list so the visitor starts from the top of the tree.
		revalidate(Arrays.asList(new DataModel[] { this }), command);
	}

	/**
	 * An empty list returns before validation is touched. Otherwise validation is switched off
	 * while the visitor invalidates each node, and the finally block restores the earlier state;
	 * if it was on, that restore reparses collected objects and runs one invalidate for the whole
	 * batch, and if it was already off, nothing is validated here.
	 */
	public void revalidate(List<? extends IModelNode> nodes, ERevalidationCommand command) {
		if (nodes.size() == 0) {
			return;
		}
		boolean wasEnabled = isValidationEnabled();
		try {
			setValidationEnabled(false);
			InvalidatorVisitor visitor = new InvalidatorVisitor(command);
			for (IModelNode node : nodes) {
				node.accept(visitor);
			}
		}
		finally {
			setValidationEnabled(wasEnabled);
		}
	}

	public boolean isValidated() {
		return delegate.isValidated();
	}

	@Override
	public void setValidationResult(ValidationResult result) {
		delegate.setValidationResult(result);
	}

	public boolean isValidationEnabled() {
		return validationEnabled;
	}

	/**
	 * Calls with the current value do nothing, which makes nested disable and restore pairs safe:
	 * an inner handler that saved false restores false, and only the outermost restore to true
	 * triggers the work below.
	 */
	public void setValidationEnabled(boolean enabled) {
		if (validationEnabled != enabled) {
			if (enabled) {
				// Reparsing runs while the flag is still false, then the flag flips so invalidate
				// actually validates, and data-changing false is fired only after that validation.
				equationReparseHandler.reparseCollectedObjects();
			}
			validationEnabled = enabled;
			if (!enabled) {
				setDataChanging(true);
			}
			if (enabled) {
				invalidate();
				setDataChanging(false);

			}
		}

	}

	private void setDataChanging(boolean changing) {

		boolean old = dataChanging;
		dataChanging = changing;
		changeSupport.firePropertyChange(PROPERTY_DATA_CHANGING, old, dataChanging);
	}

	public boolean isDataChanging() {
		return dataChanging;
	}

	/**
	 * Visits the block, index list, material and scenario models and then the settings and project
	 * properties; the function, script, nuclide decay and annotation models are not visited.
	 */
	public void accept(IVisitor v) {
		blockModel.accept(v);
		indexListModel.accept(v);
		materialModel.accept(v);
		scenarioModel.accept(v);
		probabilisticSettings.accept(v);
		simulationSettings.accept(v);
		sensitivityAnalysisSettings.accept(v);
		projectProperties.accept(v);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public ISubSystem getRootSubSystem() {
		return finder.getRootSubSystem();
	}

	/**
	 * When an index list is removed from the index list model, every object indexed by it except
	 * transfers has its index lists reset without that list.
	 */
	private class IndexListToEntryDataObjectMediator implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			if (EventUtil.isRemoved(event) && event.getSource() == indexListModel) {
				EcolegoIndexList affectedList = (EcolegoIndexList) event.getOldValue();
				List<EntryDataObject<?>> refs = finder.getByIndexList(affectedList);
				if (refs.size() > 0) {
					// Iterates over a copy so the loop does not depend on the finder's list
					// staying unchanged while index lists are reset.
					for (EntryDataObject<?> edo : new ArrayList<EntryDataObject<?>>(refs)) {
						if (!(edo instanceof Transfer)) {
							// The new array has one slot fewer, so each object is expected to hold
							// the removed list exactly once; for example lists [A, B, C] with B
							// removed become [A, C].
							EcolegoIndexList[] newLists = new EcolegoIndexList[edo.getDimension() - 1];
							int c = 0;
							if (edo.getDimension() > 0) {
								for (int i = 0; i < edo.getDimension(); i++) {
									EcolegoIndexList list = edo.getIndexList(i);
									if (list != affectedList) {
										newLists[c++] = list;
									}

								}
							}
							edo.setIndexLists(newLists);
						}
					}
				}
			}
		}
	}

	/**
	 * Materials act as indices: additions, removals, renames (passing the old id) and implicit
	 * enabling of a material are forwarded to the index list model.
	 */
	private class MaterialModelToIndexListModelMediator implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			if (EventUtil.isAdded(event)) {
				indexListModel.indexAdded((IMaterial) event.getNewValue());
			}
			else if (EventUtil.isRemoved(event)) {
				indexListModel.indexRemoved((IMaterial) event.getOldValue());
			}
			else if (event.getSource() instanceof IMaterial) {
				if ("id".equals(event.getPropertyName())) {
					indexListModel.indexRenamed((String) event.getOldValue(), (IDataObject) event.getSource());
				}
				else if ("implicitlyEnabled".equals(event.getPropertyName())) {
					indexListModel.indexEnabled((IDataObject) event.getSource(), (Boolean) event.getNewValue());
				}
			}
		}

	}

	/**
	 * Add and remove count only when fired by a model itself; rename and implicit enabling are
	 * taken from events fired by a block.
	 */
	private class BlockModelToIndexListModelMediator implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getSource() instanceof DataObjectModel<?>) {
				if (EventUtil.isAdded(event)) {
					indexListModel.indexAdded((IDataObject) event.getNewValue());
				}
				else if (EventUtil.isRemoved(event)) {
					indexListModel.indexRemoved((IDataObject) event.getOldValue());
				}
			}
			else if (event.getSource() instanceof IBlock) {
				if ("id".equals(event.getPropertyName())) {
					indexListModel.indexRenamed((String) event.getOldValue(), (IDataObject) event.getSource());
				}
				else if ("implicitlyEnabled".equals(event.getPropertyName())) {
					indexListModel.indexEnabled((IDataObject) event.getSource(), (Boolean) event.getNewValue());
				}

			}
		}
	}

	/**
	 * Same mapping as the block mediator, with scenarios as the indices.
	 */
	private class ScenarioModelToIndexListModelMediator implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getSource() instanceof DataObjectModel<?>) {
				if (EventUtil.isAdded(event)) {
					indexListModel.indexAdded((IDataObject) event.getNewValue());
				}
				else if (EventUtil.isRemoved(event)) {
					indexListModel.indexRemoved((IDataObject) event.getOldValue());
				}
			}
			else if (event.getSource() instanceof Scenario) {
				if ("id".equals(event.getPropertyName())) {
					indexListModel.indexRenamed((String) event.getOldValue(), (IDataObject) event.getSource());
				}
				else if ("implicitlyEnabled".equals(event.getPropertyName())) {
					indexListModel.indexEnabled((IDataObject) event.getSource(), (Boolean) event.getNewValue());
				}
			}
		}
	}

	/**
	 * When the first material is added, compartments without index lists get the
	 * all materials index list.
	 */
	private class IndexListModelToBlockModelMediator implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			EcolegoIndexList allMaterials = indexListModel.getAllMaterialIndexList();
			// A size of 1 right after an add means the first material was just added; for example
			// the second material gives size 2 and nothing happens. Only compartments with
			// dimension 0 receive the list.
			if (event.getSource() == allMaterials && EventUtil.isAdded(event) && allMaterials.size() == 1) {
				for (Compartment c : DataObjectFinder.getCompartments(blockModel)) {
					if (c.getDimension() == 0) {
						c.setIndexLists(allMaterials);
					}
				}
			}

		}
	}

	/**
	 * Keeps the decay model's nuclide set in step with materials; only DefaultNuclide instances
	 * are mirrored, other materials are ignored.
	 */
	private class MaterialModelToNuclideDecayModelMediator implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent event) {
			if (EventUtil.isRemoved(event)) {
				IMaterial s = (IMaterial) event.getOldValue();
				if (s instanceof DefaultNuclide) {
					nuclideDecayModel.getNuclides().remove(event.getOldValue());
				}
			}
			else if (EventUtil.isAdded(event)) {
				IMaterial s = (IMaterial) event.getNewValue();
				if (s instanceof DefaultNuclide) {
					nuclideDecayModel.getNuclides().add((INuclide) event.getNewValue());
				}
			}
		}

	}

	/**
	 * Reacts only to events fired by the block model itself. A removed entry object is dropped
	 * from the model-level settings and from each scenario's settings, while an added one is
	 * passed to the model-level settings only.
	 */
	private class InventoryToSimulationSettingsMediator implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getSource() == blockModel) {
				if (EventUtil.isRemoved(event) && event.getOldValue() instanceof EntryDataObject<?>) {
					simulationSettings.inventoryRemoved((EntryDataObject<?>) event.getOldValue());
					if (scenarioModel.size() > 0) {
						for (Scenario s : scenarioModel) {
							s.getSimulationSettings().inventoryRemoved((EntryDataObject<?>) event.getOldValue());
						}
					}
				}
				else if (EventUtil.isAdded(event) && event.getNewValue() instanceof EntryDataObject<?>) {
					simulationSettings.inventoryAdded((EntryDataObject<?>) event.getNewValue());
				}
			}

		}
	}

	/**
	 * Parameters added to or removed from a model are reported to the sensitivity settings,
	 * removals also to every scenario's settings; an index-list change on a parameter is reported
	 * as a dimension change to the model-level and all scenario settings.
	 */
	private class InventoryToSensitivityAnalysisSettingsMediator implements PropertyChangeListener {

		@SuppressWarnings("unchecked")
		public void propertyChange(PropertyChangeEvent event) {

			if (event.getSource() instanceof DataObjectModel<?>) {
				if (EventUtil.isRemoved(event) && event.getOldValue() instanceof EcolegoParameter) {
					sensitivityAnalysisSettings.inventoryRemoved((EntryDataObject<?>) event.getOldValue());
					if (scenarioModel.size() > 0) {
						for (Scenario s : scenarioModel) {
							s.getSensitivityAnalysisSettings().inventoryRemoved(
									(EntryDataObject<?>) event.getOldValue());
						}
					}
				}
				else if (EventUtil.isAdded(event) && event.getNewValue() instanceof EcolegoParameter) {
					sensitivityAnalysisSettings.inventoryAdded((EntryDataObject<?>) event.getNewValue());
				}
			}
			else if (event.getSource() instanceof EcolegoParameter) {
				// Any property other than "name" passes this check, but only "index-lists" is
				// acted on.
				if (!event.getPropertyName().equals("name")) {
					if ("index-lists".equals(event.getPropertyName())) {
						sensitivityAnalysisSettings.inventoryDimensionChanged((EcolegoParameter) event.getSource());
						if (scenarioModel.size() > 0) {
							for (Scenario s : scenarioModel) {
								s.getSensitivityAnalysisSettings().inventoryDimensionChanged(
										(EcolegoParameter) event.getSource());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only parameter removals are forwarded, to the model-level settings and to each scenario's
	 * settings.
	 */
	@SuppressWarnings("unchecked")
	private class InventoryToProbabilisticSettingsMediator implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getSource() instanceof DataObjectModel<?>) {
				if (EventUtil.isRemoved(event) && event.getOldValue() instanceof EcolegoParameter) {
					probabilisticSettings.inventoryRemoved((EntryDataObject<?>) event.getOldValue());
					if (scenarioModel.size() > 0) {
						for (Scenario s : scenarioModel) {
							s.getProbabilisticSettings().inventoryRemoved((EntryDataObject<?>) event.getOldValue());
						}
					}
				}
			}
		}
	}

	/**
	 * On an "id" change of an entry data object or an index,
	 * DomainUtil.clearOriginalStringForEquations is called on each object referring to it; other
	 * sources and properties are ignored.
	 */
	private final class IdChangeHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			if ("id".equals(e.getPropertyName())) {
				IDataObject nameOwner = (IDataObject) e.getSource();
				Collection<EntryDataObject<?>> refs = null;
				if (e.getSource() instanceof EntryDataObject) {
					refs = finder.getObjectsReferringTo((EntryDataObject) nameOwner);
				}
				else if (e.getSource() instanceof IIndex) {
					refs = finder.getObjectsReferringTo((IIndex) nameOwner);
				}
				else {
					return;
				}
				// Tracks whether the renamed object was among its own referrers, so that it is
				// handled exactly once by the loop or by the step after it.
				boolean nameOwnerUpdated = false;
				if (refs.size() > 0) {
					for (EntryDataObject v : new ArrayList<EntryDataObject>(refs)) {
						DomainUtil.clearOriginalStringForEquations(v);
						if (v == nameOwner) {
							nameOwnerUpdated = true;
						}
					}
				}
				if (nameOwner instanceof EntryDataObject<?> && !nameOwnerUpdated) {
					DomainUtil.clearOriginalStringForEquations((EntryDataObject) nameOwner);
				}

			}
		}
	}

	/**
	 * Enabling or disabling a nuclide sets the same state on its decay-chain daughters, as
	 * returned by getChainDaughters with true.
	 */
	private final class DisabledNuclidesHandler implements PropertyChangeListener {

		boolean changing;

		public void propertyChange(PropertyChangeEvent evt) {
			Object source = evt.getSource();
			if ("enabled".equals(evt.getPropertyName()) && !changing) {
				if (source instanceof INuclide) {
					Set<INuclide> daughters = nuclideDecayModel.getChainDaughters((INuclide) source, true);
					if (daughters.size() > 0) {
						boolean enabled = (Boolean) evt.getNewValue();
						// While changing is true, the enabled events fired by the daughters are
						// ignored here, so the cascade runs once from the first nuclide and does
						// not recurse.
						changing = true;
						// Validation is switched off for the batch and restored in finally, so the
						// daughters are validated once at the end rather than after each
						// setEnabled.
						boolean wasValidationEnabled = isValidationEnabled();
						try {
							setValidationEnabled(false);
							for (INuclide daughter : daughters) {
								daughter.setEnabled(enabled);
							}
						}
						finally {
							changing = false;
							setValidationEnabled(wasValidationEnabled);
						}

					}
				}
			}
		}
	}

	/**
	 * Clears model connections and interface objects when model entities are moved
	 * to another sub system or removed.
	 */
	private final class ModuleHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {

			// An object moved to another sub system loses its links: a connector gets an empty
			// list of model connections, a model interface an empty list of interface objects, and
			// an entry data object is taken out of every model input and output.
			if ("sub-system".equals(e.getPropertyName())) {
				Object source = e.getSource();
				if (source instanceof Connector) {
					((Connector) e.getSource()).setModelConnections(new ArrayList<Pair<GUID>>());
				}
				else if (source instanceof IModelInterface) {
					((IModelInterface) e.getSource()).setInterfaceObjects(new ArrayList<GUID>());
				}
				else if (source instanceof EntryDataObject<?>) {
					handleObjectMovedOrRemoved((EntryDataObject<?>) source, (ISubSystem) e.getOldValue());
				}
			}
			else if ("interface-objects".equals(e.getPropertyName())) {
				// Finds the GUIDs that an interface dropped, for example old [g1, g2, g3] and new
				// [g1, g3] give [g2], and removes them from the connectors attached on the input
				// side for a ModelInput, otherwise on the output side.
				List<GUID> oldGUIDs = (List<GUID>) e.getOldValue();
				List<GUID> newGUIDs = (List<GUID>) e.getNewValue();
				List<GUID> removedGUIDs = new ArrayList<GUID>(oldGUIDs);
				removedGUIDs.removeAll(newGUIDs);
				if (removedGUIDs.size() > 0) {
					if (e.getSource() instanceof ModelInput) {
						for (IConnection con : finder.getInputConnections((IComponent) e.getSource())) {
							if (con instanceof Connector) {
								((Connector) con).removeInputs(removedGUIDs);
							}
						}
					}
					else {
						for (IConnection con : finder.getOutputConnections((IComponent) e.getSource())) {
							if (con instanceof Connector) {
								((Connector) con).removeOutputs(removedGUIDs);
							}
						}
					}
				}
			}
			else if (e.getSource() instanceof DataObjectModel<?> && EventUtil.isRemoved(e) && e.getOldValue()instanceof EntryDataObject<?>) {
				EntryDataObject<?> edo = (EntryDataObject<?>) e.getOldValue();
				handleObjectMovedOrRemoved(edo, edo.getSubSystem());
			}
		}

		/**
		 * Scans every ModelInput and ModelOutput in the finder and removes the object's GUID from
		 * those listing it.
		 */
		private void handleObjectMovedOrRemoved(EntryDataObject<?> edo, ISubSystem oldSubSystem) {
			for (ModelInput input : finder.getByType(ModelInput.class)) {
				if (input.getInterfaceObjects().contains(edo.getGUID())) {
					input.removeInterfaceObject(edo.getGUID());
				}
			}
			for (ModelOutput output : finder.getByType(ModelOutput.class)) {
				if (output.getInterfaceObjects().contains(edo.getGUID())) {
					output.removeInterfaceObject(edo.getGUID());
				}
			}
		}
	}

	/**
	 * Maps each change event to a set of entry data objects whose equations and selves are
	 * invalidated, then invalidates connectors and settings where the event requires it. All work
	 * runs with validation off, and the finally block restores the earlier state, so one
	 * validation follows the whole event. Events are ignored while initializing.
	 */
	public class RevalidateHandler implements PropertyChangeListener {

		public RevalidateHandler() {
		}

		public void propertyChange(PropertyChangeEvent evt) {
			if (isInitializing()) {
				return;
			}
			String propertyName = evt.getPropertyName();
			// The earlier state is captured before any branch. The run-scenarios-mode branch below
			// calls invalidate on the parent model before validation is switched off, so that call
			// validates immediately when validation was enabled.
			boolean wasEnabled = validationEnabled;
			try {
				// Stays null when no branch applies; most branches use identity sets, so an object
				// is invalidated once per event even if reached through several paths.
				Collection<EntryDataObject<?>> edosToInvalidate = null;

				// Index list events: an added index invalidates the list's users, and the root
				// list's users if this list is a subset; a removed index invalidates its referrers
				// and the list's users; a mapping change invalidates each user and everything
				// referring to it.
				if (evt.getSource() instanceof EcolegoIndexList) {
					EcolegoIndexList list = (EcolegoIndexList) evt.getSource();
					if (EventUtil.isAdded(evt)) {
						edosToInvalidate = Sets.newIdentityHashSet();
						edosToInvalidate.addAll(finder.getByIndexList(list));
						if (list.isSubSet()) {
							edosToInvalidate.addAll(finder.getByIndexList(list.getRootIndexList()));
						}
					}
					else if (EventUtil.isRemoved(evt)) {
						IIndex removedIndex = (IIndex) evt.getOldValue();
						edosToInvalidate = Sets.newIdentityHashSet();
						edosToInvalidate.addAll(finder.getObjectsReferringTo(removedIndex));
						edosToInvalidate.addAll(finder.getByIndexList(list));
					}
					else if ("mapping".equals(propertyName)) {
						edosToInvalidate = Sets.newIdentityHashSet();
						List<EntryDataObject<?>> users = finder.getByIndexList(list);
						for (EntryDataObject<?> user : users) {
							edosToInvalidate.add(user);
							edosToInvalidate.addAll(finder.getObjectsReferringTo(user));
						}
					}
				}
				else if (evt.getSource() instanceof ScenarioModel) {
					if (simulationSettings.isScenarios()) {
						edosToInvalidate = Sets.newIdentityHashSet();
						edosToInvalidate.addAll(finder.getParameters());
						edosToInvalidate.addAll(finder.getScenarioDependentObjects());
					}
				}
				else if (evt.getSource() instanceof SimulationSettings) {
					// Changing the simulation type invalidates parameters, lookup tables and
					// scenario-dependent objects.
					if (SimulationSettings.SETTING_SIMULATION_TYPE.getKey().equals(propertyName)) {
						edosToInvalidate = Sets.newIdentityHashSet();
						edosToInvalidate.addAll(finder.getParameters());
						edosToInvalidate.addAll(finder.getLookupTables());
						edosToInvalidate.addAll(finder.getScenarioDependentObjects());
					}
					else if (SimulationSettings.SETTING_TIME_UNIT.getKey().equals(propertyName)) {
						edosToInvalidate = Sets.newIdentityHashSet();
						// A time-unit change leaves the set empty unless units are validated, in
						// which case every entry data object is invalidated.
						if (DomainUtil.areUnitsValidated()) {
							edosToInvalidate.addAll(finder.getEntryDataObjects().values());
						}
					}
					else if (SimulationSettings.SETTING_RUN_SCENARIOS_MODE.getKey().equals(propertyName)) {

						IModelNode par = ((SimulationSettings) evt.getSource()).getParent();
						if (par instanceof DataModel) {
							((DataModel) par).invalidate();
						}
						edosToInvalidate = Sets.newIdentityHashSet();
						edosToInvalidate.addAll(finder.getScenarioDependentObjects());
					}
				}
				else if (evt.getSource() instanceof ProbabilisticSettings) {
					ProbabilisticSettings probSettings = (ProbabilisticSettings) evt.getSource();
					// Settings owned by a disabled scenario are skipped; model-level settings, or
					// those of an enabled scenario, invalidate all parameters and themselves when
					// the parameter selection or number of simulations changes.
					if (!(probSettings.getParent() instanceof Scenario) || ((Scenario) probSettings.getParent()).isEnabled()) {
						if ("selected-parameters".equals(propertyName)
								|| "selected-parameter".equals(propertyName)) {
							edosToInvalidate = Sets.newIdentityHashSet();
							edosToInvalidate.addAll(finder.getParameters());
							((ProbabilisticSettings) evt.getSource()).invalidate();
						}
						else if (ProbabilisticSettings.SETTING_NUMBER_OF_SIMULATIONS.getKey().equals(propertyName)) {
							edosToInvalidate = Sets.newIdentityHashSet();
							edosToInvalidate.addAll(finder.getParameters());

							((ProbabilisticSettings) evt.getSource()).invalidate();
						}
					}
				}
				else if (evt.getSource() instanceof SensitivityAnalysisSettings) {
					SensitivityAnalysisSettings sensSettings = (SensitivityAnalysisSettings) evt.getSource();
					if ("selected-parameters".equals(propertyName)) {
						// A selection change counts only for active settings: an enabled
						// scenario's settings while scenarios run, or the model-level settings
						// while they do not. A method change or a change of the random method base
						// sample size invalidates all parameters in every case.
						if (sensSettings.getParent() instanceof Scenario 
								&& ((Scenario)sensSettings.getParent()).isEnabled() && simulationSettings.isScenarios()) {
							edosToInvalidate = Sets.newIdentityHashSet();
							edosToInvalidate.addAll(finder.getParameters());
						}
						else if (sensSettings.getParent() instanceof DataModel && !simulationSettings.isScenarios()) {
							edosToInvalidate = Sets.newIdentityHashSet();
							edosToInvalidate.addAll(finder.getParameters());
						}

					}
					else if ("method".equals(propertyName)) {
						edosToInvalidate = Sets.newIdentityHashSet();
						edosToInvalidate.addAll(finder.getParameters());
					}
					else if (AnalysisMethodParameterInfo.RANDOM_METHOD_BASE_SAMPLE_SIZE.getKey().equals(propertyName)) {
						edosToInvalidate = Sets.newIdentityHashSet();
						edosToInvalidate.addAll(finder.getParameters());
						((SensitivityAnalysisSettings) evt.getSource()).invalidate();
					}
				}
				else if (evt.getSource() instanceof IIndex) {
					// Implicit enabling of an index invalidates the users of its list, the users
					// of the root list when the list is a subset, and the objects referring to the
					// index itself.
					if ("implicitlyEnabled".equals(propertyName)) {
						IIndex index = (IIndex) evt.getSource();
						EcolegoIndexList list = (EcolegoIndexList) index.getParent();
						edosToInvalidate = new ArrayList<EntryDataObject<?>>(finder.getByIndexList(list));
						if (!list.isRootIndexList()) {
							edosToInvalidate.addAll(finder.getByIndexList(list.getRootIndexList()));
						}
						edosToInvalidate.addAll(finder.getObjectsReferringTo(index));
					}
				}
				else if (evt.getSource() instanceof IMaterial || evt.getNewValue() instanceof IMaterial) {
					if (propertyName.equals("unit")) {
						edosToInvalidate = Sets.newIdentityHashSet();
						for (IBlock block : blockModel) {
							if ((block instanceof EntryDataObject<?>) && DomainUtil.isUnitAutoManaged(block)) {
								edosToInvalidate.add((EntryDataObject<?>) block);
								edosToInvalidate.addAll(finder.getObjectsReferringTo((EntryDataObject<?>) block));
							}
						}
					}
				}
				else if (evt.getSource() instanceof EntryDataObject<?>) {
					EntryDataObject<?> edo = (EntryDataObject<?>) evt.getSource();
					// Structural changes of an object invalidate only its referrers, while
					// implicit enabling also invalidates the object itself.
					if ("index-lists".equals(propertyName)
							|| "evaluation-mode".equals(propertyName)
							|| "expression-arguments".equals(propertyName)) {
						edosToInvalidate = finder.getObjectsReferringTo(edo);
					}
					else if ("implicitlyEnabled".equals(propertyName)) {
						edosToInvalidate = new ArrayList<EntryDataObject<?>>(finder.getObjectsReferringTo(edo));
						edosToInvalidate.add((EntryDataObject<?>) evt.getSource());
					}

				}
				else if (evt.getSource() instanceof ValueContainerEntry) {
					ValueContainerEntry entry = (ValueContainerEntry) evt.getSource();
					EntryDataObject<?> parent = entry.getParent();
					if (parent != null) {
						edosToInvalidate = Sets.newIdentityHashSet();
						edosToInvalidate.addAll(finder.getObjectsReferringTo(parent));
						edosToInvalidate.add(parent);
					}
				}
				// Validation goes off before the invalidations, so they are gathered into the
				// single validation run by the finally block.
				setValidationEnabled(false);
				if (edosToInvalidate != null) {
					for (EntryDataObject<?> edo : edosToInvalidate) {
						// Each object's equations are invalidated before the object itself.
						for (Equation e : finder.getEquationsFor(edo)) {
							e.invalidate();
						}
						edo.invalidate();
					}
				}

				// After an index-list, expression-argument or implicit-enabling change, connectors
				// attached to the object's inputs or outputs are invalidated too.
				if (evt.getSource() instanceof EntryDataObject<?>) {
					if ("implicitlyEnabled".equals(propertyName) || "index-lists".equals(propertyName)
							|| "expression-arguments".equals(propertyName)) {

						EntryDataObject<?> edo = (EntryDataObject<?>) evt.getSource();
						if (finder.isConnectedOutput(edo)) {
							for (Connector con : finder.getConnectorsForOutput(edo)) {
								con.invalidate();
							}
						}
						if (finder.isConnectedInput(edo)) {
							for (Connector con : finder.getConnectorsForInput(edo)) {
								con.invalidate();
							}
						}
					}
				}
				// A change of a connector's model connections invalidates the targets of both the
				// old and the new pairs, so links that were dropped and links that were added are
				// both revalidated.
				if (evt.getSource() instanceof Connector) {
					if ("model-connections".equals(propertyName)) {
						invalidateOutputs((List<Pair<GUID>>) evt.getOldValue());
						invalidateOutputs((List<Pair<GUID>>) evt.getNewValue());
					}
					else if ("implicitlyEnabled".equals(propertyName)) {
						((Connector) evt.getSource()).invalidate();
					}
				}
				// A connector added or removed as the value of an event invalidates the targets of
				// its model connections.
				if (evt.getNewValue() instanceof Connector) {
					Connector con = (Connector) evt.getNewValue();
					invalidateOutputs(con.getModelConnections());
				}
				if (evt.getOldValue() instanceof Connector) {
					Connector con = (Connector) evt.getOldValue();
					invalidateOutputs(con.getModelConnections());
				}
				// True for any "elements" event from a parameter, whether an entry was added or
				// removed.
				boolean parameterEntryAdded = evt.getSource() instanceof EcolegoParameter
						&& "elements".equals(evt.getPropertyName());
				if (parameterEntryAdded) {
					// The settings depend on the entries of the parameters
					getProbabilisticSettings().invalidate();
					getSensitivityAnalysisSettings().invalidate();

				}

				if (evt.getSource() instanceof SimulationSettings) {
					SimulationSettings settings = (SimulationSettings) evt.getSource();
					// Settings of a disabled scenario are skipped. Output, batch, start and end
					// time and data-point limit changes invalidate the changed settings; type and
					// run-scenarios changes invalidate all scenarios when scenarios run, else the
					// three model-level settings.
					if (!(settings.getParent() instanceof Scenario) || ((Scenario) settings.getParent()).isEnabled()) {
						if (SimulationSettings.SETTING_OUTPUT_OPTIONS.getKey().equals(evt.getPropertyName())
								|| SimulationSettings.SETTING_BATCH_MODE.getKey().equals(evt.getPropertyName())
								|| SimulationSettings.SETTING_START_TIME.getKey().equals(evt.getPropertyName())
								|| SimulationSettings.SETTING_END_TIME.getKey().equals(evt.getPropertyName())
								|| SolverSettingInfo.LIMIT_DATAPOINTS.getKey().equals(evt.getPropertyName())) {

							settings.invalidate();
						}
						else if (SimulationSettings.SETTING_SIMULATION_TYPE.getKey().equals(evt.getPropertyName())
								|| SimulationSettings.SETTING_RUN_SCENARIOS_MODE.getKey().equals(evt.getPropertyName())) {
							if (simulationSettings.isScenarios()) {
								// Runs while validation is off, so the nested revalidate saves
								// false and restores false, and no extra validation happens before
								// the outer finally.
								revalidate(scenarioModel, ERevalidationCommand.ALL);
							}
							else if (!simulationSettings.isScenarios()) {
								simulationSettings.invalidate();
								probabilisticSettings.invalidate();
								sensitivityAnalysisSettings.invalidate();
							}
						}
					}
				}
				else if (evt.getSource() instanceof SensitivityAnalysisSettings
						&& "selected-parameters".equals(propertyName)) {
					Object par = ((SensitivityAnalysisSettings) evt.getSource()).getParent();
					if (par instanceof Scenario && simulationSettings.isScenarios()) {
						((SensitivityAnalysisSettings) evt.getSource()).invalidate();
					}
					else if (par instanceof DataModel && !simulationSettings.isScenarios()) {
						((SensitivityAnalysisSettings) evt.getSource()).invalidate();
					}
				}
				else if (evt.getSource() instanceof ProbabilisticSettings
						&& "selected-parameters".equals(propertyName)) {
					Object par = ((ProbabilisticSettings) evt.getSource()).getParent();
					if (par instanceof Scenario && simulationSettings.isScenarios()) {
						((ProbabilisticSettings) evt.getSource()).invalidate();
					}
					else if (par instanceof DataModel && !simulationSettings.isScenarios()) {
						((ProbabilisticSettings) evt.getSource()).invalidate();
					}
				}
				else if (evt.getSource() instanceof IMaterial && "implicitlyEnabled".equals(propertyName)) {
					materialModel.invalidate();
				}
			}
			finally {
				setValidationEnabled(wasEnabled);
			}
		}

		/**
		 * Null lists, null pairs, null targets and GUIDs the finder does not know are skipped;
		 * each known target is cast to an entry data object and invalidated.
		 */
		private void invalidateOutputs(List<Pair<GUID>> connections) {
			if (connections == null) {
				return;
			}
			for (Pair<GUID> pair : connections) {
				if (pair != null) {
					GUID outputGUID = pair.getTarget();
					if (outputGUID != null) {
						EntryDataObject<?> edo = (EntryDataObject<?>) finder.getByGUID(outputGUID);
						if (edo != null) {
							edo.invalidate();
						}
					}
				}
			}

		}
	}

	/**
	 * Collects objects whose equations need reparsing in an identity set; they are reparsed at
	 * once while validation is on, otherwise on the next setValidationEnabled(true).
	 */
	public class EquationReparseHandler implements PropertyChangeListener {

		/**
		 * Replaced by a fresh set after each reparse rather than cleared.
		 */
		Set<EntryDataObject<?>> objectsToParse = Sets.newIdentityHashSet();
		/**
		 * True while reparsing, so events fired by parsing are not collected again.
		 */
		boolean parsing = false;

		public EquationReparseHandler() {
		}

		public void reparseCollectedObjects() {
			if (objectsToParse.size() > 0) {
				parsing = true;
				for (EntryDataObject<?> edo : objectsToParse) {
					// Objects without a parent are skipped.
					if (edo.getParent() != null) {
						for (Equation e : finder.getEquationsFor(edo)) {
							e.parse();
						}
					}
				}
				parsing = false;
				objectsToParse = Sets.newIdentityHashSet();
			}

		}

		public void propertyChange(PropertyChangeEvent evt) {
			// Uses the model's initializing flag, not the half-life handler's.
			if (parsing || initializing) {
				return;
			}

			String name = evt.getPropertyName();
			// A change in an index list's elements queues the currently invalid objects plus those
			// affected by the list; enabling an index does the same for the index's parent list,
			// while disabling it is not handled here.
			if (evt.getSource() instanceof EcolegoIndexList) {
				if ("elements".equals(name)) {
					objectsToParse.addAll(finder.getInvalidObjects());
					objectsToParse.addAll(finder.getObjectsAffectedBy((EcolegoIndexList) evt.getSource()));
				}
			}
			else if (evt.getSource() instanceof IIndex && "implicitlyEnabled".equals(name)
					&& evt.getNewValue().equals(Boolean.TRUE)) {
				objectsToParse.addAll(finder.getInvalidObjects());
				IIndex index = (IIndex) evt.getSource();
				objectsToParse.addAll(finder.getObjectsAffectedBy((EcolegoIndexList) index.getParent()));
			}
			else if (!(evt.getSource() instanceof EcolegoIndexListModel)) {
				if (evt.getSource() instanceof FunctionModel) {
					if (EventUtil.isRemoved(evt)) {
						IFunction function = (IFunction) evt.getOldValue();
						objectsToParse.addAll(finder.getObjectsReferringTo(function));
					}
					else if (EventUtil.isAdded(evt)) {
						objectsToParse.addAll(finder.getInvalidObjects());
					}
				}
				else if (evt.getSource() instanceof DataObjectModel<?>) {
					if (EventUtil.isRemoved(evt) && evt.getOldValue() instanceof EntryDataObject<?>) {
						EntryDataObject<?> edo = (EntryDataObject<?>) evt.getOldValue();
						objectsToParse.addAll(finder.getObjectsReferringTo(edo));
					}
					else if (EventUtil.isAdded(evt) && evt.getNewValue() instanceof EntryDataObject<?>) {
						objectsToParse.addAll(finder.getInvalidObjects());
					}
				}
				else if ((evt.getSource() instanceof EntryDataObject<?>) || (evt.getSource() instanceof IFunction) || evt.getSource() instanceof IIndex) {
					if ("id".equals(name)) {
						objectsToParse.addAll(finder.getInvalidObjects());
					}
					else if ("index-lists".equals(name)
							|| "expression-arguments".equals(name)) {
						EntryDataObject<?> edo = (EntryDataObject<?>) evt.getSource();
						objectsToParse.addAll(finder.getObjectsReferringTo(edo));
						objectsToParse.add(edo);
					}
				}
			}
			// With validation off the queue keeps growing until validation is switched back on.
			if (validationEnabled) {
				reparseCollectedObjects();
			}

		}

	}

	/**
	 * Removing a sub system also removes its child sub systems and its components from the block
	 * model.
	 */
	public class SubSystemRemoveHandler implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getOldValue() instanceof ISubSystem && EventUtil.isRemoved(evt)) {
				ISubSystem subSystem = (ISubSystem) evt.getOldValue();

				// The loops read index 0 of the same lists without fetching them again, so they
				// end only because each blockModel.remove takes that element out of the finder's
				// list.
				List<ISubSystem> subs = finder.getSubSystems(subSystem);
				while (subs.size() > 0) {
					ISubSystem sub = subs.get(0);
					blockModel.remove(sub);
				}
				List<IComponent> blocks = finder.getComponents(subSystem);
				while (blocks.size() > 0) {
					IComponent block = blocks.get(0);
					blockModel.remove(block);
				}
			}
		}
	}

	/**
	 * Tells every GeneralVariable about each entry data object removed from the block model.
	 */
	public class GeneralVariableHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getOldValue() instanceof EntryDataObject<?> && EventUtil.isRemoved(evt)) {
				EntryDataObject<?> old = (EntryDataObject<?>) evt.getOldValue();
				for (GeneralVariable var : finder.getByType(GeneralVariable.class)) {
					var.notifyRemoved(old);
				}
			}
		}
	}

	/**
	 * Walks up the parent chain recursively, for example from a parameter through its sub systems
	 * to the model; returns null for a null node or when the chain ends without a DataModel.
	 */
	public static DataModel getDataModel(IModelNode node) {
		if (node != null) {
			if (node instanceof DataModel) {
				return (DataModel) node;
			}
			else {
				return getDataModel(node.getParent());
			}
		}
		return null;
	}

	/**
	 * Keeps a hidden parameter over the all-radionuclides index list in step with the nuclides'
	 * half-lives in both directions. Nuclides hold half-lives in seconds, parameter entries in
	 * years, and loopCheck stops a change in one direction from echoing back.
	 */
	public class HalflifeParameterHandler {
		
		private EcolegoParameter halflifeParameter;
		private final NuclideHandler nuclideHandler = new NuclideHandler();
		private final ParameterHandler parameterHandler = new ParameterHandler();
		private final BlockHandler blockHandler = new BlockHandler();

		private boolean loopCheck;
		private boolean initializing;

		public EcolegoParameter getHalflifeParameter() {
			return halflifeParameter;
		}

		/**
		 * setInitializing(true) detaches listeners that are not attached yet, and the next two
		 * lines then attach them, so the handler listens from construction on while its
		 * initializing flag is true.
		 */
		public HalflifeParameterHandler() {
			setInitializing(true);
			materialModel.addPropertyChangeListener(nuclideHandler);
			blockModel.addPropertyChangeListener("elements", blockHandler);
		}

		/**
		 * Leaving initialization adopts the first parameter carrying the "halflifeParameter"
		 * property and reattaches the listeners; entering it detaches them.
		 */
		public void setInitializing(boolean initializing) {
			this.initializing = initializing;
			if (!initializing) {

				for (EcolegoParameter p : getFinder().getByType(EcolegoParameter.class)) {
					if (p.getProperty("halflifeParameter") != null) {
						setHalflifeParameter(p);
						break;
					}
				}
				materialModel.addPropertyChangeListener(nuclideHandler);
				blockModel.addPropertyChangeListener("elements", blockHandler);

			}
			else {
				materialModel.removePropertyChangeListener(nuclideHandler);
				blockModel.removePropertyChangeListener("elements", blockHandler);

			}
		}

		public PropertyChangeListener getMaterialModelHandler() {
			return nuclideHandler;
		}

		/**
		 * Handles the nuclide-to-parameter direction.
		 */
		private class NuclideHandler implements PropertyChangeListener {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getSource() == materialModel) {
					if (EventUtil.isAdded(evt) && evt.getNewValue() instanceof INuclide) {
						// The parameter is created only when none exists and the radionuclide list
						// holds exactly one nuclide, meaning the first one was just added; later
						// additions write their half-life into the existing parameter.
						if (halflifeParameter == null && indexListModel.getAllRadionuclidesIndexList().size() == 1) {
							createHalfLifeParameter();
						}
						else {
							INuclide n = (INuclide) evt.getNewValue();
							Double halfLife = n.getHalfLife();
							assignHalflife(n, halfLife);
						}
					}
				}
				else if (evt.getPropertyName() == "half-life") {
					INuclide n = (INuclide) evt.getSource();
					Double halfLife = (Double) evt.getNewValue();
					assignHalflife(n, halfLife);
				}
			}
		}

		/**
		 * Handles the parameter-to-nuclide direction: a changed entry value, or a newly added
		 * entry, is converted from years to seconds and set on the nuclide named by the entry's
		 * index.
		 */
		private class ParameterHandler implements PropertyChangeListener {
			public void propertyChange(PropertyChangeEvent evt) {
				if (!loopCheck) {
					try {

						// Set before writing to the nuclide, so the half-life event that follows
						// is not written back into the entry.
						loopCheck = true;
						ParameterEntry entry = null;
						if (evt.getPropertyName() == "value") {
							entry = (ParameterEntry) evt.getSource();
						}
						else if (evt.getPropertyName() == "elements") {
							entry = (ParameterEntry) evt.getNewValue();
						}

						if (entry != null) {
							Double value = entry.getValue();
							Object[] indices = halflifeParameter.indexOf(entry);
							// Only entries with a single index are handled; that index's text is
							// used as the material name, for example an entry at index X updates
							// the half-life of nuclide X.
							if (indices.length == 1) {
								INuclide nuclide = (INuclide) materialModel.getByName(indices[0].toString());
								Double halfLife = UnitFactory.convert(value, UnitFactory.YEAR(),
										UnitFactory.SECOND());
								nuclide.setHalfLife(halfLife);
							}
						}

					}
					finally {
						loopCheck = false;

					}

				}
			}
		}

		/**
		 * When the tracked parameter is removed from the block model, the handler drops it and
		 * stops listening to it.
		 */
		private class BlockHandler implements PropertyChangeListener {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getOldValue() == halflifeParameter && EventUtil.isRemoved(evt)) {
					setHalflifeParameter(null);
				}
			}
		}

		/**
		 * Detaches the listeners from the previous parameter and block model, then attaches them
		 * for the new one; passing null only detaches. blockHandler is added here for all block
		 * properties, on top of its "elements" registration.
		 */
		private void setHalflifeParameter(EcolegoParameter p) {
			if (halflifeParameter != null) {
				halflifeParameter.removePropertyChangeListener(parameterHandler);
				blockModel.removePropertyChangeListener(blockHandler);
			}
			halflifeParameter = p;
			if (halflifeParameter != null) {
				halflifeParameter.addPropertyChangeListener(parameterHandler);
				blockModel.addPropertyChangeListener(blockHandler);
			}
		}

		private void assignHalflife(INuclide n, Double halfLife) {
			if (halflifeParameter != null) {
				assignHalflife(halflifeParameter, n, halfLife);
			}
		}

		/**
		 * Looks up the nuclide's index by name in the all-radionuclides list, creates and stores a
		 * default entry if that index has none, and stores the half-life converted from seconds to
		 * years.
		 */
		private void assignHalflife(EcolegoParameter halflifeParameter, INuclide n, Double halfLife) {
			if (!loopCheck && halflifeParameter != null) {
				try {
					loopCheck = true;
					IIndex index = indexListModel.getAllRadionuclidesIndexList().getByName(n.getName());
					ParameterEntry entry = halflifeParameter.get(index);
					if (entry == null) {
						entry = halflifeParameter.createDefaultEntry();
						halflifeParameter.put(entry, index);
					}
					halfLife = UnitFactory.convert(halfLife, UnitFactory.SECOND(), UnitFactory.YEAR());
					entry.setValue(halfLife);
				}
				finally {
					loopCheck = false;

				}
			}
		}

		/**
		 * The parameter is filled for every nuclide in the decay model before it is added and
		 * adopted, so ParameterHandler is not yet attached and those writes do not flow back to
		 * the nuclides.
		 */
		public EcolegoParameter createHalfLifeParameter() {
			EcolegoParameter p = factory.createParameter("halfLife", getRootSubSystem(),
					indexListModel.getAllRadionuclidesIndexList());
			p.setFullName(Labels.HALFLIFE);
			p.setUnit(UnitFactory.YEAR());
			p.setVisible(false);
			p.setProperty("halflifeParameter", Boolean.valueOf(true));

			for (INuclide nuc : nuclideDecayModel.getNuclides()) {
				assignHalflife(p, nuc, Double.valueOf(nuc.getHalfLife()));
			}

			blockModel.add(p);
			setHalflifeParameter(p);
			return p;
		}

		/**
		 * Does nothing when no parameter is tracked; the reference is cleared by BlockHandler when
		 * the block model's removal event reaches it.
		 */
		public void removeHalfLifeParameter() {
			if (halflifeParameter != null) {
				blockModel.remove(halflifeParameter);
			}
		}

	}

	/**
	 * The model itself carries no GUID.
	 */
	public GUID getGUID() {
		return null;
	}

	/**
	 * Delegates to the half-life handler; null when no half-life parameter is tracked.
	 */
	public EcolegoParameter getHalflifeParameter() {
		return halflifeParameterHandler.getHalflifeParameter();
	}

	public void createHalflifeParameter() {
		halflifeParameterHandler.createHalfLifeParameter();
	}

	public void removeHalfLifeParameter() {
		halflifeParameterHandler.removeHalfLifeParameter();
	}

}
