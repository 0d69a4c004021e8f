/*
 * Serves as the base for scripts that run against an Ecolego project. A subclass implements
 * work(), and the launch and init entry points bind a project and cache its data, block,
 * index-list, material, presentation and simulation models in protected fields. They then call
 * work() with model validation switched off. The cached fields are filled only by init, so helpers
 * that read them must run after a project has been bound. The helpers look up, create, enable,
 * remove and export model objects through the shared finder and models, and create named index
 * lists on first use. They report selection errors in dialogs that set endSilently, and classify
 * the model by testing the project name and object ids.
 */
package se.belbezo.ecolego.scripts.tmp;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import se.belbezo.ecolego.db.ExcelExportUtil;
import se.belbezo.ecolego.db.RadionuclideDatabase;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.Mapping;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.ScenarioModel;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.db.ExportException;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * Use this class as base class for you scripts. It gives you many useful methods
 *
 */
@Deprecated
@SuppressWarnings("deprecation")
public abstract class AbstractScriptUtil extends AbstractScriptUtilBase {

	
	
	/**
	 * Filled only by addParameterFile; nothing else in this class reads the list.
	 */
	@Deprecated
	protected List<File> parameterFiles = new ArrayList<File>();
	/**
	 * When true, init skips the closing "Ready running" dialog. It is set by the launch overloads
	 * and by the selection helpers after they have shown an error.
	 */
	protected boolean endSilently = false;
	protected EcolegoProject project;
	protected DataModel      dataModel;
	protected BlockModel     blockModel;
	protected EcolegoIndexListModel  indexlistModel;
	protected EcolegoIndexList allCompartments, allMaterials, allRadionuclides;
	protected EcolegoIndexList allElements, allTransfers,allScenarios;
	protected MaterialModel  materialModel;
	protected DataObjectFinder finder;
	protected PresentationModel presentationModel;
	protected SimulationContext currentSimulationContext;
	protected MatrixTreeConnectionModel matrixTreeConnectionModel;
	protected ResultModel resultModel;	
	/**
	 * Set to true only by launch(EcolegoProject); this class never reads it back.
	 */
	public boolean runningFromAnotherScript = false;
	
	public boolean isSilentScriptLog() {
		return silentScriptLog;
	}
	
	public void setSilentScriptLog(boolean silentScriptLog) {
		this.silentScriptLog = silentScriptLog;
	}
	
	/**
	 * The flag is stored before delegating, so init already sees it when it decides whether to
	 * show the ready message.
	 */
	public void launch(EcolegoProject project, boolean endSilently) throws Exception{
		this.endSilently = endSilently;
		launch(project);
	}
	
	/**
	 * Launch script on the given project, as when called from another script
	 */
	public void launch(EcolegoProject project) throws Exception{
		// Binds the given project instead of the workbench selection, marks the run as nested and
		// runs init(true). Unlike launch(), it does not fetch the workbench frame.
		scriptLog += getClass() + EOL;
		runningFromAnotherScript = true;
		this.project = project;
		init(true);
	}
	
	/**
	 * Launch script and end void the errorMessage "Ready running: "  
	 */
	public void launch(boolean endSilently) throws Exception{
		this.endSilently = endSilently; 
		launch();
	}
	
	
	
	@Override
	public void launch() throws Exception{
		// The frame fetched here is the parent window used by readyMessage and the show dialogs.
		mainFrame  = Workbench.getFrame();
		scriptLog += getClass() + EOL;
		project     = getSelectedProject();
		// Without a selected project there is nothing to bind, so the script aborts before any
		// model field is filled.
		if( project == null )
			throw new Exception("No project selected");
		init(project,true);
	}
	
	/**
	 * Replaces any previously bound project before initialising, so a caller can retarget an
	 * existing script object.
	 */
	public AbstractScriptUtil init(EcolegoProject p,boolean doWork) throws Exception {
		project = p;
		return init(doWork);		
	}
	
	/**
	 * Keeps an already bound project and falls back to the selection only when none is set. The
	 * data model is read first because every other cached field derives from it or from the
	 * project. With doWork false, the fields are only filled and the object is returned for use as
	 * a helper. Returning this lets calls chain.
	 */
	public AbstractScriptUtil init(boolean doWork) throws Exception {
		if(project==null) project   = getSelectedProject();
		dataModel   = project.getDataModel();
		blockModel  = dataModel.getBlockModel();
		materialModel = dataModel.getMaterialModel();
		finder = dataModel.getFinder();
		indexlistModel = dataModel.getIndexListModel();
		allCompartments = indexlistModel.getAllCompartmentsIndexList();
		allMaterials   = indexlistModel.getAllMaterialIndexList();
		allElements = indexlistModel.getAllElementsIndexList();
		allRadionuclides = indexlistModel.getAllRadionuclidesIndexList();
		allTransfers = indexlistModel.getAllTransfersIndexList();
		allScenarios = indexlistModel.getAllScenariosIndexList();
		presentationModel = project.getPresentationModel();
		matrixTreeConnectionModel = presentationModel.getTreeConnectionModel();
		currentSimulationContext = project.getSimulationModel().getCurrentContext();
		resultModel = project.getSimulationModel().getResultModel();
		
		// Validation stays off while work() runs. It is switched back on and the model revalidated
		// after work() ends, also when work() throws; the exception then propagates.
		if(doWork){
			dataModel.setValidationEnabled(false);
			try {
				work();
			} finally {
				dataModel.setValidationEnabled(true);
				dataModel.revalidate();
			}
			// Only the closing dialog depends on endSilently. The validation reset above always
			// runs.
			if(endSilently==false){
				readyMessage();
			}
		}		
		return this;
	}

	/**
	 * Scalar means the parameter has no index lists. For example, a selected parameter with one
	 * index list gives getIndexLists().length == 1, so an error is shown, endSilently is set and
	 * null is returned.
	 */
	protected EcolegoParameter getSelectedScalarParameter(){
		
		EcolegoParameter p = getSelectedParameter();
		if( p != null ){
			if( p.getIndexLists().length != 0){
				Dialogs.error(p.getName() + " is not a scalar");
				endSilently = true;
				p = null;
			}
		}
		return p;
	}
	/**
	 * Returns null in three cases: the selection is null, it does not contain exactly one object,
	 * or that object is not an EcolegoParameter. All but the first show an error here and set
	 * endSilently. For a null selection, the dialog comes from getSomethingSelected.
	 */
	protected EcolegoParameter getSelectedParameter() {
		List<IDataObject> objects = getSomethingSelected();
		EcolegoParameter p = null;
		if( objects != null ){
			if( objects.size() != 1 ){
				Dialogs.error("You must select exactly one parameter");
				endSilently = true;
			}
			else
			{
				if( !( objects.get(0) instanceof EcolegoParameter ))
				{
					Dialogs.error(objects.get(0).getName() + " is not a Parameter");
					endSilently = true;
					return null;
				}else {
					p = (EcolegoParameter) objects.get(0);
				}
			}
		}
		return p;
	}
	/**
	 * After the error dialog, the list is still returned as it came (null or empty), so callers
	 * must check it themselves.
	 */
	protected List<IDataObject> getSomethingSelected() {
		List<IDataObject> objects = getSelectedObjects();
		if( objects == null || objects.size() == 0 ){
			Dialogs.error("No objects are selected");
			endSilently = true;
		}
		return objects;
	}
	/**
	 * Reads project.getName(), so a project must be bound. mainFrame is the dialog parent.
	 */
	protected void readyMessage(){
		
		
		
		String scriptClass = this.getClass().toString();		
		String modelName = project.getName();
		Dialogs.message(mainFrame,"Ready running:  \n" + scriptClass +"\non " + modelName);		
		
	}
	/**
	 * Subclass entry point, called by init(true) while validation is disabled. An exception thrown
	 * here passes out of init after validation has been restored.
	 */
	public abstract void work()throws Exception;

	/**
	 * Caches for index lists created on demand. Each is filled by its private add method the first
	 * time its accessor is called.
	 */
	private EcolegoIndexList allMedia_;
	private EcolegoIndexList allLocations_;
	private EcolegoIndexList allTimePointsFF_;
	private EcolegoIndexList allTimePointsNF_;
	private EcolegoIndexList allParts_;
	private EcolegoIndexList allSpecies_;
	private EcolegoIndexList allRepositories_;
	private EcolegoIndexList allModelWasteTypes_;
	private EcolegoIndexList allRealWasteTypes_;
	private EcolegoIndexList allSections_;
	
	/**
	 * Reuses an existing "Media" list when the model has one. Otherwise it adds a new list and
	 * re-reads it by name, so the field holds the instance registered in the model. It then
	 * creates its mapping from allCompartments, which lets mapToMedia assign a medium per
	 * compartment. The mapping is created only for a newly added list.
	 */
	private final void addMediaIndexList(){
		allMedia_ = dataModel.getIndexListModel().getByName("Media");		
		if(allMedia_ == null ) {
			indexlistModel.add( new EcolegoIndexList("Media") );
			allMedia_ = dataModel.getIndexListModel().getByName("Media");		
			allMedia_.createMapping(allCompartments);			
		}		
	}	

	/**
	 * Same lookup-or-create pattern as Media, but a new list gets no mapping. The time point,
	 * waste type and section lists below behave the same way.
	 */
	private final void addLocationsIndexList(){
		allLocations_ = dataModel.getIndexListModel().getByName("Locations");
		if(allLocations_ == null ) {
			indexlistModel.add( new EcolegoIndexList("Locations") );
			allLocations_ = dataModel.getIndexListModel().getByName("Locations");
		}
	}	

	private final void addTimePointsFFIndexList(){
		allTimePointsFF_ = dataModel.getIndexListModel().getByName("TimePointsFF");
		if(allTimePointsFF_ == null ) {
			indexlistModel.add( new EcolegoIndexList("TimePointsFF") );
			allTimePointsFF_ = dataModel.getIndexListModel().getByName("TimePointsFF");
		}
	}

	private final void addTimePointsNFIndexList(){
		allTimePointsNF_ = dataModel.getIndexListModel().getByName("TimePointsNF");
		if(allTimePointsNF_ == null ) {
			indexlistModel.add( new EcolegoIndexList("TimePointsNF") );
			allTimePointsNF_ = dataModel.getIndexListModel().getByName("TimePointsNF");
		}
	}
	private final void addModelWasteTypesIndexList(){
		allModelWasteTypes_ = dataModel.getIndexListModel().getByName("ModelWasteTypes");
		if(allModelWasteTypes_ == null ) {
			indexlistModel.add( new EcolegoIndexList("ModelWasteTypes") );
			allModelWasteTypes_ = dataModel.getIndexListModel().getByName("ModelWasteTypes");
		}
	}
	private final void addRealWasteTypesIndexList(){
		allRealWasteTypes_ = dataModel.getIndexListModel().getByName("RealWasteTypes");
		if(allRealWasteTypes_ == null ) {
			indexlistModel.add( new EcolegoIndexList("RealWasteTypes") );
			allRealWasteTypes_ = dataModel.getIndexListModel().getByName("RealWasteTypes");
		}
	}
	private final void addSectionsIndexList(){
		allSections_ = dataModel.getIndexListModel().getByName("Sections");
		if(allSections_ == null ) {
			indexlistModel.add( new EcolegoIndexList("Sections") );
			allSections_ = dataModel.getIndexListModel().getByName("Sections");
		}
	}

	/**
	 * Unlike the other accessors, this one does not check its cache first. It looks up
	 * "Repository" on every call and adds the list only when it is absent.
	 */
	protected EcolegoIndexList allRepositories(){
		allRepositories_ = dataModel.getIndexListModel().getByName("Repository");
		if(allRepositories_ == null ) {
			indexlistModel.add( new EcolegoIndexList("Repository") );
			allRepositories_ = dataModel.getIndexListModel().getByName("Repository");
		}		
		return allRepositories_;
	}
	/**
	 * After the first call the cached list is returned without a new lookup, so later changes to
	 * the model's list of that name are not picked up.
	 */
	protected EcolegoIndexList allMedia(){
		if(allMedia_ == null)
			addMediaIndexList();
		return allMedia_;
	}

	protected EcolegoIndexList allLocations(){
		if(allLocations_ == null)
			addLocationsIndexList();
		return allLocations_;
	}

	protected EcolegoIndexList allTimePointsFF(){
		if(allTimePointsFF_ == null)
			addTimePointsFFIndexList();
		return allTimePointsFF_;
	}

	protected EcolegoIndexList allTimePointsNF(){
		if(allTimePointsNF_ == null)
			addTimePointsNFIndexList();
		return allTimePointsNF_;
	}

	protected EcolegoIndexList allModelWasteTypes(){
		if(allModelWasteTypes_ == null)
			addModelWasteTypesIndexList();
		return allModelWasteTypes_;
	}

	protected EcolegoIndexList allRealWasteTypes(){
		if(allRealWasteTypes_ == null)
			addRealWasteTypesIndexList();
		return allRealWasteTypes_;
	}

	protected EcolegoIndexList allSections(){
		if(allSections_ == null)
			addSectionsIndexList();
		return allSections_;
	}

	protected EcolegoIndexList allParts(){
		if(allParts_ == null)
			addPartsIndexList();
		return allParts_;
	}

	protected EcolegoIndexList allSpecies(){
		if(allSpecies_ == null)
			addSpeciesIndexList();
		return allSpecies_;
	}

	/**
	 * Looks up the compartment's index by id and gets or creates the medium index of that name,
	 * then maps one to the other. For example, with compartment "NearField.Buffer" and medium
	 * "Clay" not yet present, "Clay" is added to Media first and then mapped.
	 */
	protected void mapToMedia(Compartment comp, String indexName){
		IIndex compIndex = allCompartments.getById(comp.getId());
		IIndex mediaIndex = allMedia().getByName(indexName);		
		if(mediaIndex == null){
			allMedia().add( new DefaultIndex(indexName));
			mediaIndex = allMedia().getByName(indexName);		
		}		
		allMedia().getMapping().putMapping(compIndex, mediaIndex);
	}

	/**
	 * Does not create a missing medium. An unknown name falls back to the existing "Water" index
	 * instead.
	 */
	protected void mapToMediaOrWater(Compartment comp, String indexName){
		IIndex compIndex = allCompartments.getById(comp.getId());
		IIndex mediaIndex = allMedia().getByName(indexName);		
		if(mediaIndex == null){
			mediaIndex = allMedia().getByName("Water");
		}		
		allMedia().getMapping().putMapping(compIndex, mediaIndex);		
	}

	/**
	 * The part is only looked up by name and never created, so the name must already be in Parts.
	 */
	protected void mapToParts(Compartment comp, String indexName){
		IIndex compIndex = allCompartments.getById(comp.getId());
		allParts().getMapping().putMapping(compIndex,allParts().getByName(indexName));					
	}

	/**
	 * A new Species list is mapped from allMaterials, whereas Media and Parts are mapped from
	 * allCompartments.
	 */
	private final void addSpeciesIndexList(){
		allSpecies_ = dataModel.getIndexListModel().getByName("Species");
		if(allSpecies_ == null ) {
			indexlistModel.add( new EcolegoIndexList("Species") );
			allSpecies_ = dataModel.getIndexListModel().getByName("Species");		
			allSpecies_.createMapping(allMaterials);			
		}		
	}	

	private final void addPartsIndexList(){
		allParts_ = dataModel.getIndexListModel().getByName("Parts");
		if(allParts_ == null ) {
			indexlistModel.add( new EcolegoIndexList("Parts") );
			allParts_ = dataModel.getIndexListModel().getByName("Parts");		
			allParts_.createMapping(allCompartments);			
		}		
	}	

	protected final void addMaterial(String material) throws Exception{
		TestUtil.createMaterial(dataModel, material);		
	}

	/**
	 * Connects to the radionuclide database on every call, then copies the isotope's name,
	 * half-life, mass number and atomic number into a new nuclide in the data model.
	 */
	protected final void addNuclide(String nuclide) throws Exception{
		RadionuclideDatabase.getInstance().connect();
		INuclide rn = RadionuclideDatabase.getInstance().getIsotopeByName(nuclide);
		TestUtil.createNuclide(dataModel, rn.getName(), rn.getHalfLife(), rn.getMassNumber(), rn.getAtomicNumber()); 
	}

	/**
	 * The compartment is found by id and cast. A null material sets the default initial-condition
	 * entry. Otherwise the entry is stored for that material's index from allMaterials.
	 */
	protected final void setInitialCondition(String compartmentID, String expression, String material){
		Compartment c = (Compartment)finder.getById(compartmentID);
		if(material == null){
			c.put(new CompartmentEntry(new Equation(expression)));
		}else{
			IIndex index = allMaterials.getByName(material);
			c.put(new CompartmentEntry(new Equation(expression)), index);
		}
	}
	
	
	/**
	 * Walks the tables model from last to first and removes the first match found, then stops. Of
	 * several tables with the same name, only the one at the highest position is removed.
	 */
	protected void removeTable(String table) throws Exception{
		for (int i = project.getPresentationModel().getTablesModel().size()-1; i >= 0; i--) {
			String tableName = project.getPresentationModel().getTablesModel().get(i).getName();
			if(tableName.equals(table))
			{
				project.getPresentationModel().getTablesModel().remove(i);
				break;
			}
		}
	}	
	
	protected void removeAllTables() throws Exception{
		// Iterates a copy so removals from the model do not disturb the loop. Tables named "Quick
		// View" are kept.
		ArrayList<Table> tables = new ArrayList<Table>(project.getPresentationModel().getTablesModel());
		for (Table table : tables) {
			if( !table.getName().equals("Quick View") ){
				project.getPresentationModel().getTablesModel().remove(table);
			}
		}
	}
	protected void removeAllCharts() throws Exception{
		// Same copy-then-remove pass as removeAllTables, applied to charts, again keeping "Quick
		// View".
		ArrayList<Chart> charts = new ArrayList<Chart>(project.getPresentationModel().getChartModel());
		for (Chart chart : charts) {
			if( !chart.getName().equals("Quick View") ){
				project.getPresentationModel().getChartModel().remove(chart);
			}
		}
	}
	protected double getEndTime() {
		return TestUtil.getEndTime(dataModel);
	}

	protected double getHalfWayTime() {
		return TestUtil.getHalfWayTime(dataModel);
	}
	protected double getStartTime()
	{
		return TestUtil.getStartTime(dataModel);
	}
	protected void putOnMatrix(IComponent comp, int pos)
	{
		TestUtil.putOnMatrix(project,comp, pos);
		
	}
	
	protected void randomizeComponents(int noComps) {
		TestUtil.randomizeComponents(dataModel, noComps);
	}
	protected void randomizeModel(int noNucs, int noSubs, int noComps, int noConns, int noParam, int noExpressions) {
		TestUtil.randomizeModel(project, noNucs, noSubs, noComps, noConns, noParam, noExpressions);
	}

	protected void randomizeModel(int noNucs, int noSubs, int noComps, int noConns, int noParam) {
		TestUtil.randomizeModel(project, noNucs, noSubs, noComps, noConns, noParam);
	}
	
	protected ParameterEntry randomizeParameterEntry()
	{
		return TestUtil.randomizeParameterEntry();
	}
	
	protected void randomizeParameters(int noParam) {
		TestUtil.randomizeParameters(dataModel, noParam);
	}
	protected void selectPA(DataModel dataModel, String... invRefs) {
		TestUtil.selectPA(dataModel,  invRefs);
	}
	public void setDecayUnit(IUnit unit){
		TestUtil.setDecayUnit(dataModel,unit);
	}
	protected void setEquations(Expression e, String defaultEquation,String... equations)
	{
		TestUtil.setEquations(e, defaultEquation,equations);
	}
	protected void setNumberOfSimulations(int i) {
		TestUtil.setNumberOfSimulations( dataModel, i);
	}
	/**
	 * value is a position in the allowed output options, so it must lie between 0 and that array's
	 * length minus one.
	 */
	protected void setOutputOption(int value ){
		TestUtil.setOutputOption( dataModel, 
				SimulationSettings.SETTING_OUTPUT_OPTIONS.getAllowedValues()[value]
						);
	}

	protected void setOutputSpecifiedTimeSeriesOnly(SimulationSettings simSettings) {
		TestUtil.setOutputSpecifiedTimeSeriesOnly(simSettings);
	}
	
	protected void setOutputTimes(Double...timePoints) {
		TestUtil.setOutputTimes(dataModel, timePoints);
	}
	protected void setSolver(EServerType type, SolverSettingPage value) {
		TestUtil.setSolver(dataModel, type,value);
	}
	protected void setStartTime(double value) {
		TestUtil.setStartTime(dataModel, value);
	}
	/**
	 * The stop time is stored through TestUtil.setEndTime, so getEndTime reads back the value set
	 * here.
	 */
	protected void setStopTime(double value) {
		TestUtil.setEndTime( dataModel, value);    
	}
	protected void setStepSize(double value) {
		TestUtil.setStepSize( dataModel, value); 
	}
	/**
	 * Compares every material's name and enables each one that matches. An unknown name changes
	 * nothing. This reads materialModel, while getEnabledNuclides reads the allMaterials index
	 * list.
	 */
	public final void enableNuclide(String name){
		Iterator<IMaterial> it = materialModel.iterator();
		while(it.hasNext()){
			IMaterial nuclide = it.next(); 
			if(nuclide.getName().equals(name)) nuclide.setEnabled(true);			
		}		
	}

	/**
	 * Returns names in the order of the allMaterials index list; the list is empty when none are
	 * enabled.
	 */
	protected List<String> getEnabledNuclides() {
		List<String> enabledNucs = new ArrayList<String>();
		Iterator<IIndex> it = allMaterials.iterator();
		while(it.hasNext()) {
			IIndex nuc = it.next();
			if( nuc.isEnabled() )
				enabledNucs.add( nuc.getName() );
		}
		return enabledNucs;
	}

	protected final void disableNuclide(String name){
		Iterator<IMaterial> it = materialModel.iterator();
		while(it.hasNext()){
			IMaterial nuclide = it.next(); 
			if(nuclide.getName().equals(name)) nuclide.setEnabled(false);			
		}		
	}

	public final void disableAllNuclides(){
		Iterator<IMaterial> it = materialModel.iterator();
		while(it.hasNext()){
			IMaterial nuclide = it.next(); 
			nuclide.setEnabled(false);			
		}		
	}
	
	/**
	 * Asks for a target file, sizes a four-column table, fills it with each expression's default
	 * equation and its indexed entries, then writes it to Excel. Cancelling the chooser returns
	 * before anything is written.
	 */
	public void exportExpressionsToExcel() {
		List<Expression> expressions = finder.getByType(Expression.class);
		String excelFileName;
		// Starts in the project file's folder, or in the chooser's default folder when the project
		// has not been saved.
		JFileChooser chooser= new JFileChooser(project.getProjectFile()==null ? null : project.getProjectFile().getParentFile());
		chooser.addChoosableFileFilter(new FileNameExtensionFilter("Excel Files","xls","xlsx" ));
		int returnVal = chooser.showOpenDialog(Workbench.getFrame());
		if(returnVal != JFileChooser.APPROVE_OPTION) {
			return ;
		}
		excelFileName  = chooser.getSelectedFile().getAbsolutePath();
		
		// Rows are counted as one per expression, plus one per entry, plus one. For example, two
		// expressions holding three and zero entries give 2 + 3 + 1 = 6 rows. Cells of rows not
		// filled below stay empty.
		int nRows = 0;
		for (Expression e : expressions) {
			nRows ++;
			for(ExpressionEntry ee : e) {
				nRows++;
			}
		}
		nRows++;
		int nCols=4;
		DefaultTableModel allResults = new DefaultTableModel(nRows, nCols);
		Vector<String> columnIdentifiers = new Vector<String>();
		columnIdentifiers.add("Name");
		columnIdentifiers.add("Dep1");
		columnIdentifiers.add("Dep2");
		columnIdentifiers.add("Value");
		allResults.setColumnIdentifiers(columnIdentifiers);
		int row = 0;
		for (Expression e : expressions) {
			// Each expression first gets a row with its default equation and blank index columns.
			EcolegoIndexList[] ils = e.getIndexLists();
			allResults.setValueAt(e.getId(),row,0);
			allResults.setValueAt("",row,1);
			allResults.setValueAt("",row,2);
			allResults.setValueAt(e.get().getEquation(),row,3);
			row++;

			// Entries are read only for expressions with one or two index lists. Expressions with
			// three or more get just their default row.
			if(ils.length == 1) {
				EcolegoIndexList il = ils[0];
				for(IIndex iIndex : il) {
					ExpressionEntry ee = e.get(iIndex);
					// Index combinations without an entry produce no row.
					if(ee != null) {
						allResults.setValueAt(e.getId(),row,0);
						allResults.setValueAt(iIndex.getName(),row,1);
						allResults.setValueAt("",row,2);
						allResults.setValueAt(ee.getEquation(),row,3);
						row++;						
					}
				}
			} else if(ils.length == 2) {
				EcolegoIndexList il1 = ils[0];		
				EcolegoIndexList il2 = ils[1];		
				for(IIndex iIndex1 : il1) {
					for(IIndex iIndex2 : il2) {
						ExpressionEntry ee = e.get(iIndex1,iIndex2);
						if(ee != null) {
							allResults.setValueAt(e.getId(),row,0);
							allResults.setValueAt(iIndex1.getName(),row,1);
							allResults.setValueAt(iIndex2.getName(),row,2);
							allResults.setValueAt(ee.getEquation(),row,3);
							row++;						
						}
					}
				}
			}
		}
		// A failed export is printed to the console and reported in an error dialog, and the
		// method returns normally.
		ExcelExportUtil exporter = new ExcelExportUtil( new File(excelFileName));
		// A failed export is printed to the console and reported in an error dialog.
		try {
			exporter.export(allResults);
		} catch (ExportException e1) {
			e1.printStackTrace();
			Dialogs.error("Export to " + excelFileName + " failed: " + e1.getMessage());
		}
	}
	
	public File selectDirectory(){
		File defDir = null;
		File pf = project.getProjectFile();
		if(pf!=null){
			defDir = pf.getParentFile();
		}
		return selectDirectory(defDir);
	}
	
	public void exportNuclidesToExcel() {
		MaterialModel allNuclides = dataModel.getMaterialModel();
		String excelFileName;
		JFileChooser chooser= new JFileChooser(project.getProjectFile()==null ? null : project.getProjectFile().getParentFile());
		chooser.addChoosableFileFilter(new FileNameExtensionFilter("Excel Files","xls","xlsx" ));
		int returnVal = chooser.showOpenDialog(Workbench.getFrame());
		if(returnVal != JFileChooser.APPROVE_OPTION) {
			return ;
		}
		excelFileName  = chooser.getSelectedFile().getAbsolutePath();
		
		// One row per material, plus one.
		int nRows = allNuclides.size()+1;
		int nCols=2;
		DefaultTableModel allResults = new DefaultTableModel(nRows, nCols);
		Vector<String> columnIdentifiers = new Vector<String>();
		columnIdentifiers.add("Nuclide");
		columnIdentifiers.add("Halflife [years]");

		int row = 0;
		for (IMaterial nuclide : allNuclides) {
			allResults.setValueAt 	(nuclide.getName(),	row,0);
			// Each material must be a DefaultNuclide. The half-life is divided by the seconds in a
			// Julian year, so a stored 31,557,600 becomes 1.0 in the "Halflife [years]" column.
			double hl = (double) ((DefaultNuclide)nuclide).getHalfLife();
			hl = hl/365.25/24.0/60.0/60.0;
			allResults.setValueAt (hl, row,1);
			// Each exported name is also printed to standard output.
			System.out.println(nuclide.getName());
			row++;
		}
		allResults.setColumnIdentifiers(columnIdentifiers);
		ExcelExportUtil exporter = new ExcelExportUtil( new File(excelFileName));
		try {
			exporter.export(allResults);
		} catch (ExportException e) {
			e.printStackTrace();
			Dialogs.error("Export to " + excelFileName + " failed: " + e.getMessage());
		}
	}


	public void exportNuclideDecaysToExcel() {
		NuclideDecayModel allDecays = dataModel.getNuclideDecayModel();
		String excelFileName;
		JFileChooser chooser= new JFileChooser(project.getProjectFile()==null ? null : project.getProjectFile().getParentFile());
		chooser.addChoosableFileFilter(new FileNameExtensionFilter("Excel Files","xls","xlsx" ));
		int returnVal = chooser.showOpenDialog(Workbench.getFrame());
		if(returnVal != JFileChooser.APPROVE_OPTION) {
			return ;
		}
		excelFileName  = chooser.getSelectedFile().getAbsolutePath();
		
		// One row per parent-daughter decay pair, with its branching ratio in the third column.
		int nRows = allDecays.size()+1;
		int nCols=3;
		DefaultTableModel allResults = new DefaultTableModel(nRows, nCols);
		Vector<String> columnIdentifiers = new Vector<String>();
		columnIdentifiers.add("Parent");
		columnIdentifiers.add("Daughter");
		columnIdentifiers.add("Branching ratio");

		int row = 0;
		for (NuclideDecayPair pair : allDecays) {
			allResults.setValueAt 	(pair.getParentNuclide().getName(),row,0);
			allResults.setValueAt 	(pair.getDaughterNuclide().getName(),row,1);
			double r= pair.getRatio();
			allResults.setValueAt (r, row,2);
			row++;
		}
		allResults.setColumnIdentifiers(columnIdentifiers);
		ExcelExportUtil exporter = new ExcelExportUtil( new File(excelFileName));
		try {
			exporter.export(allResults);
		} catch (ExportException e) {
			e.printStackTrace();
			Dialogs.error("Export to " + excelFileName + " failed: " + e.getMessage());
		}
	}

	/**
	 * Selects or deselects, for probabilistic runs, the parameter that owns the entry. The entry's
	 * parent must be an EcolegoParameter.
	 */
	protected void setPA(ParameterEntry pe, boolean pa){
		ProbabilisticSettings ps = dataModel.getProbabilisticSettings();
		ps.setSelectedParameter(pa,(EcolegoParameter) pe.getParent());
	}

	protected void setPDF(ParameterEntry pe, PDF pdf){
		pe.setPdf( pdf);
	}
	
	/**
	 * A transport subsystem's begin and end compartments are found by appending ".Begin" or ".End"
	 * to its id.
	 */
	protected Compartment getBegin(TransportSubSystem tss){
		return (Compartment) finder.getById(tss.getId() + ".Begin");
	}
	protected Compartment getEnd(TransportSubSystem tss){
		return (Compartment) finder.getById(tss.getId() + ".End");
	}

	/**
	 * Shows only the map's values, one per line in key-set order; the keys are not shown. The text
	 * sits in a white panel with a lowered bevel inside a 10-pixel empty border.
	 */
	protected void show(Map<? extends Object,? extends Object> foo, String title) {
		String text="";
		Set<?> bar = foo.keySet();
		for (Object s : bar) {
			text += foo.get(s) +"\n";
		}

		JTextArea ta = new JTextArea();
		ta.setText( text );
		JPanel pa = new JPanel();
		pa.setBorder( BorderFactory.createLoweredBevelBorder() );
		pa.setBackground( Color.WHITE );
		pa.add( ta );
		JPanel pa2 = new JPanel();
		pa2.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		pa2.add( pa );
		JOptionPane.showMessageDialog( mainFrame, pa2, title, JOptionPane.PLAIN_MESSAGE );
	}
	/**
	 * Uses the same bordered layout as the map version, with the fixed title text "title".
	 */
	protected void show(String text) {

		JTextArea ta = new JTextArea();
		ta.setText( text );
		JPanel pa = new JPanel();
		pa.setBorder( BorderFactory.createLoweredBevelBorder() );
		pa.setBackground( Color.WHITE );
		pa.add( ta );
		JPanel pa2 = new JPanel();
		pa2.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		pa2.add( pa );
		JOptionPane.showMessageDialog( mainFrame, pa2, "title", JOptionPane.PLAIN_MESSAGE );
	}

	
	protected void addParameterFile(String fullPath)
	{
		parameterFiles.add(new File(fullPath));
	}
	
	@Deprecated
	protected void removeByID( String id ) {
		IDataObject foo = finder.getById( id );
		if( foo != null ) {
			blockModel.remove( foo );			
		}
	}
	/**
	 * String.matches requires the whole id to match. For example, "NearField\\..*" matches
	 * "NearField.Kd" but not "Geosphere.NearField". Only parameters, expressions and lookup tables
	 * are removed; other matching objects stay.
	 */
	protected void removeByIDMatching( String idRegexp ) {
		Set<IDataObject> obs = finder.getAllObjects();
		for (IDataObject ido : obs) {
			// Objects without an id, and null entries, are skipped so the match cannot fail on
			// them.
			if(ido==null) continue;
			
			String id = ido.getId();
			
			if(id==null) continue;
			if(id.matches(idRegexp)) {
				if( ido instanceof EcolegoParameter ) {
					blockModel.remove( ido );			
				} else if( ido instanceof Expression ) {
					blockModel.remove( ido );			
				} else if( ido instanceof LookupTable ) {
					blockModel.remove( ido );			
				}
			}
		}
	}
	/**
	 * Ids with a dot are rejected. An existing object with that id is cast and returned unchanged,
	 * so the index lists passed in apply only when the parameter is created here.
	 */
	protected EcolegoParameter addIfMissing_Parameter(String id,EcolegoIndexList...ils) throws Exception {
		if(id.contains(".")) throw new Exception("Subsystems not yet implemented");
		EcolegoParameter ldf = (EcolegoParameter)finder.getById( id );
		if( ldf == null ) {
			ldf = TestUtil.createParameter( dataModel, null, id );
			ldf.setIndexLists(ils);
		}
		return ldf;
	}
	
	/**
	 * Creates the object from the getPFID and getNFID parts of the id and calls setIndexLists with
	 * no lists. The expression, parameter and lookup-table variants below follow the same steps.
	 */
	protected Compartment createCompartmentById( String id ) {
		Compartment compartment = TestUtil.createCompartment( dataModel, getPFID( id ), getNFID( id ) );
		compartment.setIndexLists();
		return compartment;
	}
	protected Expression createExpressionById( String id ) {
		Expression expression = TestUtil.createExpression( dataModel, getPFID( id ), getNFID( id ) );
		expression.setIndexLists();
		return expression;
	}
	protected EcolegoParameter createParameterById( String id ) {
		EcolegoParameter parameter = TestUtil.createParameter( dataModel, getPFID( id ), getNFID( id ) );
		parameter.setIndexLists();
		return parameter;
	}
	protected LookupTable createLookupTableById( String id ) {
		LookupTable lookupTable = TestUtil.createLookupTable( dataModel, getPFID( id ), getNFID( id ) );
		lookupTable.setIndexLists();
		return lookupTable;
	}
	/**
	 * Like addIfMissing_Parameter, but a newly created expression also gets a default entry built
	 * by getEE from "0".
	 */
	protected Expression addIfMissing_Expression(String id, EcolegoIndexList...ils) throws Exception {
		if(id.contains(".")) throw new Exception("Subsystems not yet implemented");
		Expression conc= (Expression)finder.getById( id );
		if( conc == null ) {
			conc =TestUtil.createExpression( dataModel, null, id );
			conc.setIndexLists(ils);
			conc.put( getEE("0"));
		}		
		return conc;
	}
	
	
	/**
	 * A newly created index operation gets the given index lists and the MAX operation. An
	 * existing one is returned with its settings unchanged.
	 */
	protected IndexOperation addIfMissing_IndexOperationMax(String id,EcolegoIndexList...ils) throws Exception {
		if(id.contains(".")) throw new Exception("Subsystems not yet implemented");
		IndexOperation concMax = (IndexOperation)finder.getById( id );
		if( concMax == null ) {			
			concMax =TestUtil.createIndexOperation( dataModel, null, id );
			concMax.setIndexLists(
					ils
					);
			concMax.setOperation(IndexOperation.Operation.MAX);						
		}
		return concMax;
	}

	/**
	 * Ignores unknown ids. The unit read before the put is set again afterwards, so the parameter
	 * keeps that unit after its default entry is replaced with 0.0.
	 */
	protected void setDefault0ByID( String id ) {
		EcolegoParameter par = (EcolegoParameter)finder.getById( id );
		if( par != null ) {
			IUnit unit = par.getUnit();
			par.put( getPE(0.0) );
			par.setUnit( unit );
		}
	}
	/**
	 * Marks the object by setting its "pinned" property to true.
	 */
	protected void pin(DefaultDataObject ddo){
		ddo.setProperty("pinned", true);
	}

	/**
	 * These three subsystems are found by fixed top-level ids, and each getter returns null when
	 * its subsystem is absent.
	 */
	public SubSystemBlock getNearfield(){return (SubSystemBlock) finder.getById("NearField");}
	public SubSystemBlock getGeosphere(){return (SubSystemBlock) finder.getById("Geosphere");}
	public SubSystemBlock getBiosphere(){return (SubSystemBlock) finder.getById("Biosphere");}
	
	/**
	 * Any name containing "Simple" is not detailed, even when it contains "Silo". For example,
	 * "Silo_Simple" gives false and "Silo_Base" gives true.
	 */
	public boolean isSiloDetailed(){
		if(project.getName().contains("Simple")) return false;
		return isSilo();  
	}
	public boolean isSilo(){return project.getName().contains("Silo");}
	public boolean isBMA1(){return project.getName().contains("BMA1");}
	public boolean isBMA2(){return project.getName().contains("BMA2");}
	public boolean isBTF1(){return project.getName().contains("BTF1");}
	public boolean isBTF2(){return project.getName().contains("BTF2");}
	public boolean isBLA1(){return project.getName().contains("BLA1");}
	/**
	 * The regex form matches the same names as contains for these literals. isBLA2_5 accepts any
	 * digit from 2 to 5, so "BLA4_run" matches and "BLA1_run" does not.
	 */
	public boolean isBLA2(){return project.getName().matches(".*BLA2.*");}
	public boolean isBLA3(){return project.getName().matches(".*BLA3.*");}
	public boolean isBLA4(){return project.getName().matches(".*BLA4.*");}
	public boolean isBLA5(){return project.getName().matches(".*BLA5.*");}
	public boolean isBLA2_5(){return project.getName().matches(".*BLA[2-5].*");}
	public boolean isBRT(){return project.getName().contains("BRT");}
	
	public void assertNoGeosphere() throws Exception{
		if(hasGeosphere()) throw new Exception("Model has Geosphere");   		
	}
	public void assertHasGeosphere() throws Exception{
		if(!hasGeosphere()) throw new Exception("Model has no Geosphere");   		
	}
	public boolean hasGeosphere(){
		return getGeosphere()!=null;
	}
	/**
	 * Without a Geosphere, the target is "Geosphere.Sink". With one, "Geosphere.Geosphere1.Sink2"
	 * is used when it exists and "Geosphere.Geosphere1.G1" otherwise. The finder result is cast,
	 * so a missing id yields null.
	 */
	public IComponent findReleaseTargetForNFRelease(){
		String geoId = "Geosphere.Sink";
		if(hasGeosphere()){
			geoId = "Geosphere.Geosphere1.Sink2";
			if(finder.getById(geoId)==null){
				geoId = "Geosphere.Geosphere1.G1";
			}
		}
		return (IComponent) finder.getById(geoId);
	}
	public void assertHasBiosphere() throws Exception{
		if(!hasBiosphere()) throw new Exception("Model has no Biosphere");   
	}
	public void assertNoBiosphere() throws Exception{
		if(hasBiosphere()) throw new Exception("Model has Biosphere");
	}
	public void assertCondition(boolean cond, String message) throws Exception{
		if(cond==false) throw new Exception(message);
	}
	/**
	 * A biosphere is detected only through an index list named "Atmosphere".
	 */
	public boolean hasBiosphere(){
		EcolegoIndexList foo = indexlistModel.getByName("Atmosphere");
		return foo!=null;
	}
	/**
	 * Uses the same test as hasMedia: a "Media" index list exists.
	 */
	public boolean hasNearField(){
		EcolegoIndexList foo = indexlistModel.getByName("Media");
		return foo!=null;
	}

	public boolean hasMedia(){
		EcolegoIndexList foo = indexlistModel.getByName("Media");
		return foo!=null;
	}
	
	/**
	 * True only when the "Media" list exists and has a mapping.
	 */
	public boolean hasMediaMapping(){
		if(hasMedia()){
			EcolegoIndexList media = indexlistModel.getByName("Media");
			Mapping comps = media.getMapping();
			return (comps!=null);			
		}else{
			return false;
		}
	}
	public void disableAllScenarios(){
		// setScriptLogEnabled(false) is called before the scenarios are touched; enableScenario
		// and enableAllScenarios do the same.
		setScriptLogEnabled(false);
		ScenarioModel sm = dataModel.getScenarioModel();
		Iterator<Scenario> it = sm.iterator();
		while(it.hasNext()){
			Scenario scenario = it.next();
			scenario.setEnabled(false);
		}	
	}

	/**
	 * First disables every scenario, then enables each one whose name equals the argument. An
	 * unknown name leaves all scenarios disabled, and duplicate names are all enabled.
	 */
	public void enableScenario(String name){
		setScriptLogEnabled(false);
		ScenarioModel sm = dataModel.getScenarioModel();
		Iterator<Scenario> it = sm.iterator();
		while(it.hasNext()){
			Scenario scenario = it.next();
			scenario.setEnabled(false);
		}	

		it = sm.iterator();
		while(it.hasNext()){
			Scenario scenario = it.next();			
			if(scenario.getName().equals(name)) scenario.setEnabled(true);
		}			
	}
	
	protected List<Scenario> getEnabledScenarios(){
		List<Scenario> enabledScenarios = new ArrayList<Scenario>();
		ScenarioModel sm = dataModel.getScenarioModel();
		Iterator<Scenario> it = sm.iterator();
		while(it.hasNext()){
			Scenario s = it.next();
			if(s.isEnabled()) enabledScenarios.add(s);
		}
		return enabledScenarios;
	}


	
	
	public void enableAllScenarios(){
		setScriptLogEnabled(false);
		ScenarioModel sm = dataModel.getScenarioModel();
		Iterator<Scenario> it = sm.iterator();
		while(it.hasNext()){
			Scenario scenario = it.next();
			scenario.setEnabled(true);
		}	
	}
	
	/**
	 * Copies the scenarios first so removing them from the model does not disturb the loop.
	 */
	public void removeAllScenarios(){		
		ScenarioModel sm = dataModel.getScenarioModel();
		ArrayList<Scenario> temp = new ArrayList<Scenario>();
		temp.addAll(sm);
		
		for (Scenario scenario : temp) {
			sm.remove(scenario);
		}
	}
	
	
	/**
	 * Filters by id prefix, so any compartment whose id starts with "Biosphere" is included. The
	 * near-field and far-field filters below work the same way with their own prefixes.
	 */
	public List<Compartment> getAllBiosphereCompartments(){
		List<Compartment> allComps = getAllCompartments();
		List<Compartment> cs = new ArrayList<Compartment>();		
		for (Compartment c : allComps) {
			if(c.getId().startsWith("Biosphere")) cs.add(c);
		}
		return cs;
	}
	
	public List<Compartment> getAllNFCompartments(){
		List<Compartment> allComps = getAllCompartments();
		List<Compartment> cs = new ArrayList<Compartment>();		
		for (Compartment c : allComps) {
			if(c.getId().startsWith("NearField")) cs.add(c);
		}
		return cs;
	}
	
	/**
	 * After the near-field compartments, appends the begin and end compartment of each near-field
	 * transport subsystem, in that order, as the finder returns them.
	 */
	public List<Compartment> getAllNFCompartmentsAndBeginEnds(){
		List<Compartment> allComps = getAllNFCompartments();
		List<TransportSubSystem> allTr = getAllNFTransports();
		for (TransportSubSystem tr : allTr) {
			String id = tr.getId()+".Begin";
			Compartment begin = (Compartment)finder.getById(id);
			allComps.add(begin);
			id = tr.getId()+".End";
			Compartment end = (Compartment)finder.getById(id);
			allComps.add(end);
		}
		return allComps;
	}
	
	
	public List<TransportSubSystem> getAllNFTransports(){
		List<TransportSubSystem> allComps = getAllTransports();
		List<TransportSubSystem> cs = new ArrayList<TransportSubSystem>();		
		for (TransportSubSystem c : allComps) {
			if(c.getId().startsWith("NearField")) cs.add(c);
		}
		return cs;
	}
	
	public List<SubSystemBlock> getAllNFSubsystems(){
		List<SubSystemBlock> all = getAllSubSystems();
		List<SubSystemBlock> list = new ArrayList<SubSystemBlock>();
		for (SubSystemBlock o : all) {
			if(o.getId().startsWith("NearField")) list.add(o);
		}		
		return list;
	}
		
	public List<Expression> getAllNFExpressions(){
		List<Expression> all = getAllExpressions();
		List<Expression> list = new ArrayList<Expression>();
		for (Expression o : all) {
			if(o.getId().startsWith("NearField")) list.add(o);
		}		
		return list;
	}

	public List<EcolegoParameter> getAllNFParameters(){
		List<EcolegoParameter> all = getAllParameters();
		List<EcolegoParameter> list = new ArrayList<EcolegoParameter>();
		for (EcolegoParameter o : all) {
			if(o.getId().startsWith("NearField")) list.add(o);
		}		
		return list;
	}

	public List<LookupTable> getAllNFLookupTables(){
		List<LookupTable> all = getAllLookupTables();
		List<LookupTable> list = new ArrayList<LookupTable>();
		for (LookupTable o : all) {
			if(o.getId().startsWith("NearField")) list.add(o);
		}		
		return list;
	}

	
	
	public List<Compartment> getAllFFCompartments(){
		List<Compartment> allComps = getAllCompartments();
		List<Compartment> cs = new ArrayList<Compartment>();		
		for (Compartment c : allComps) {
			if(c.getId().startsWith("Geosphere")) cs.add(c);
		}
		return cs;
	}
	
	
	public List<Expression> getAllExpressions(){
		return finder.getByType(Expression.class);
	}

	public List<EcolegoParameter> getAllParameters(){
		return finder.getByType( EcolegoParameter.class);
	}

	public List<LookupTable> getAllLookupTables(){
		return finder.getByType(LookupTable.class);
	}


	public List<Compartment> getAllCompartments(){
		return finder.getByType(Compartment.class);
	}

	public List<TransportSubSystem> getAllTransports(){
		return finder.getByType(TransportSubSystem.class);
	}



	public List<SubSystemBlock> getAllSubSystems(){
		return finder.getByType(SubSystemBlock.class);
	}



	/**
	 * Compares by identity, so only transfers whose target is this same Compartment instance are
	 * returned. getAllTransfersFrom does the same for the source.
	 */
	public List<Transfer> getAllTransfersTo(Compartment c){
		List<Transfer> list = getAllTransfers();
		List<Transfer> trs = new ArrayList<Transfer>();		
		for (Transfer t : list) {
			if(t.getTarget()==c) trs.add(t);
		}
		return trs;
	}
	public List<Transfer> getAllTransfersFrom(Compartment c){
		List<Transfer> list = getAllTransfers();
		List<Transfer> trs = new ArrayList<Transfer>();		
		for (Transfer t : list) {
			if(t.getSource()==c) trs.add(t);
		}
		return trs;
	}

	public List<Transfer> getAllTransfers() {
		return finder.getByType( Transfer.class);
	}

	/**
	 * Looks up the id and casts the result. An unknown id gives null, and an object of another
	 * type fails the cast; ide and idp behave the same way.
	 */
	public LookupTable idlt(String id) {		
		IDataObject foo = finder.getById( id );
		return (LookupTable) foo;	
	}

	public EcolegoParameter idp(String id) {		
		IDataObject foo = finder.getById( id );
		return (EcolegoParameter) foo;	
	}

	public Expression ide(String id) {		
		IDataObject foo = finder.getById( id );
		return (Expression) foo;	
	}

	
	/**
	 * Builds "ID_" plus the number from getIdNo. For example, "NearField.ID_07.Pore" gives "ID_7"
	 * because of the integer parse.
	 */
	protected String getSectionId(String id)throws Exception{
		return "ID_" + getIdNo(id);
	}
	
	// Reads the two characters after "ID_" as a section number; ids containing "1415" resolve to 14 or 15
	private int getIdNo(	String targetID) throws Exception{
		// For an id containing "1415", another 14 later in the id selects 14 and another 15
		// selects 15. For example, "ID_1415.Part14" matches the first pattern and gives 14.
		if( targetID.toString().contains("1415")){
			if(targetID.matches(".*14.*14.*")) return 14;
			if(targetID.matches(".*15.*15.*")) return 15;			
		}

		// An id without "ID_" gives section 0.
		int i = targetID.indexOf("ID_");
		if(i==-1) return 0;
		// At least two characters must follow "ID_". A dot among them is dropped, so "ID_5.x"
		// reads "5." and gives 5. Non-digit characters make parseInt throw.
		String nS = targetID.substring(i+3,i+5);
		if(nS.contains(".")) nS = nS.replace(".", "");
		return Integer.parseInt(nS);

	} 	
	
}
