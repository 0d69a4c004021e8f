package se.belbezo.ecolego.io;

import com.jgoodies.validation.ValidationResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.SubSystemBlock;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.ChangeTracker;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.ScriptInfo;
import se.belbezo.ecolego.domain.model.Settings;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.GeometricTimeSeries;
import se.belbezo.ecolego.domain.util.ITimeSeriesGenerator;
import se.belbezo.ecolego.domain.util.LinearTimeSeries;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.domain.validation.NameValidator;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.Chart;
import se.belbezo.ecolego.presentation.Table;
import se.belbezo.ecolego.presentation.TimeChart;
import se.belbezo.ecolego.presentation.TimeTable;
import se.belbezo.ecolego.presentation.model.MatrixTreeConnectionModel;
import se.belbezo.ecolego.presentation.model.MatrixTreeNodeFactory;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.presentation.model.ReportSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.MappedDiskRepository;
import se.belbezo.ecolego.simulation.OutputIndexList;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.collections.MultiDimensionalDoubleArray;
import se.belbezo.facilialib.domain.common.DefaultIndex;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.workspace.DefaultProject;
import se.belbezo.facilialib.domain.workspace.IProject;
import se.belbezo.facilialib.io.WorkspacePersistenceException;
import se.belbezo.facilialib.io.ZippedWorkspacePersistence;
import se.belbezo.facilialib.io.util.ExtensionFilenameFilter;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.facilialib.util.ZipUtil;
import se.belbezo.math.common.DistributionParser;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IMetadataConstants;

/**
 * Implementation of workspace persistence layer. Handles opening, saving,
 * importing and exporting of projects.
 * 
 */
public class EcolegoWorkspacePersistence extends ZippedWorkspacePersistence {

	private static final String LIBRARY_ICON_FILE_NAME = "icon.png";
	private static final String LIBRARY_INFO_FILE_NAME = "info.xml";
	private static final String LIBRARY_DATA_FILE_NAME = "data.eco";
	private static final String GLOSSARY_FILE_NAME = "glossary.xml";
	public static final String DEFAULT_IMAGE_FILE_DIR = "lib/images";

	private static final String USER_CONFIG_DIR = "workbench";
	private static final String USER_REPORT_DIR = "report";
	private static final String USER_GLOSSARY_DIR = "glossary";
	private static final String USER_SCRIPT_DIR = "script";

	protected static final String PROPERTY_VERSION = "version";
	protected static final String PROPERTY_ODE_REQUIRED = "ode-required";
	protected static final String PROPERTY_NUCLIDEDB_REQUIRED = "nuclidedb-required";
	private static final String PROPERTY_TRACK_CHANGES = "track-changes";

	private static final String LEGACY_VERSION = "3.1";

	private static final String VERSION_6 = "6.0";

	/**
	 * Leaves out every directory named "simulation" that the zip asks about, so a plain model
	 * archive carries no simulation model or results.
	 */
	public static final FileFilter modelFilter = new FileFilter() {

		public boolean accept(File pathname) {
			if (pathname.isDirectory()
					&& "simulation".equals(pathname.getName())) {
				return false;
			}
			return true;
		}
	};
	/**
	 * Leaves out directories named "model", so an assessment archive keeps simulation/results and
	 * drops simulation/model.
	 */
	public static final FileFilter assessmentFilter = new FileFilter() {

		public boolean accept(File pathname) {
			if (pathname.isDirectory() && "model".equals(pathname.getName())) {
				return false;
			}
			return true;
		}
	};

	String assessmentExtension;

	String simulationArchiveExtension;

	public EcolegoWorkspacePersistence() throws IOException {
		this(Resources.getFilePreference("io.workspace-dir"));
	}

	/**
	 * isAssessment and save depend on these extensions: eco for models, eas for assessments and
	 * ear for simulation archives.
	 */
	public EcolegoWorkspacePersistence(File workspaceHome) throws IOException {
		super(workspaceHome);
		setDefaultProjectExtension("eco");
		setAssessmentExtension("eas");
		setSimulationArchiveExtension("ear");
	}

	/**
	 * Returns the file for views in a project
	 * 
	 * @param name
	 *            the name of the project
	 * @return the file for views in the project
	 */
	public File getViewFile(String name) {
		File projectFile = getProjectHome(name);
		return new File(projectFile, "views.xml");
	}

	/**
	 * Returns the file for revisions in a project
	 * 
	 * @param name
	 *            the name of the project
	 * @return the file for revisions in the project
	 */
	public File getRevisionsFile(String name) {
		File projectFile = getProjectHome(name);
		return new File(projectFile, "svn.xml");
	}

	/**
	 * Returns the file for the change history in a project
	 * 
	 * @param name
	 *            the name of the project
	 * @return the file for the change history in the project
	 */
	public File getHistoryFile(String name) {
		File projectFile = getProjectHome(name);
		return new File(projectFile, "history.xml");
	}

	public String getAssessmentExtension() {
		return assessmentExtension;
	}

	public String getSimulationArchiveExtension() {
		return simulationArchiveExtension;
	}

	public void setAssessmentExtension(String assessmentExtension) {
		this.assessmentExtension = assessmentExtension;
	}

	public void setSimulationArchiveExtension(String simulationArchiveExtension) {
		this.simulationArchiveExtension = simulationArchiveExtension;
	}

	/**
	 * The project name is the file name without its extension. An invalid name raises a plain
	 * IOException with the validation messages.
	 */
	public String getProjectName(File file) throws IOException {
		String fileName = IOUtil.removeExtension(file);
		ValidationResult result = new ValidationResult();
		NameValidator.validateProjectName(result, fileName);
		if (!result.isEmpty()) {
			throw new IOException(result.getMessagesText());
		}
		return fileName;
	}

	/**
	 * Returns user directory where users stores personal files
	 * 
	 * @return the user dir
	 */
	public static File getUserDir() {
		return Resources.getFilePreference("io.user-dir");
	}

	/**
	 * Returns user directory where users stores personal script files
	 * 
	 * @return the user script dir
	 */
	public static File getUserScriptDir() {
		return Resources.getFilePreference("io.user-scripts-dir");
	}

	/**
	 * Returns user directory where users stores external library files
	 * 
	 * @return the user library dir
	 */
	public static File getUserLibraryDir() {
		return Resources.getFilePreference("io.user-library-dir");
	}

	/**
	 * Sets the user library dir user stores ecolego libraries
	 * 
	 * @param file
	 */
	public static void setUserLibraryDir(File file) {
		Resources.putFilePreference("io.user-library-dir", file);
	}

	/**
	 * Returns the default user report directory.
	 * 
	 * @return the default user report directory
	 */
	public static File getUserReportDir() {
		// The result of mkdirs is ignored, so the returned directory may not exist.
		File home = new File(getUserDir(), USER_REPORT_DIR);
		if (!home.exists()) {
			home.mkdirs();
		}
		return home;
	}

	/**
	 * Returns the default user configuration directory.
	 * 
	 * @return the default user configuration directory
	 */
	public static File getUserConfigDir() {
		File home = new File(getUserDir(), USER_CONFIG_DIR);
		if (!home.exists()) {
			home.mkdirs();
		}
		return home;
	}

	/**
	 * Returns user output database directory
	 * 
	 * @return the user database dir
	 */
	public static File getUserDatabaseDir() {
		return Resources.getFilePreference("io.database-dir");
	}

	/**
	 * Creates a project impl.
	 * 
	 */
	protected DefaultProject createImpl(String name) throws IOException {
		// The name is checked before anything touches disk. A failure to create any of the
		// directories is reported with the image-directory message.
		checkName(name);
		EcolegoProject project = new EcolegoProject(name);
		project.setProjectHome(new File(getWorkspaceHome(), name));
		boolean ok = createDirectories(name);
		if (!ok) {
			throw new WorkspacePersistenceException(String.format(
					EcolegoMessages
							.getString("EcolegoWorkspacePersistence.FailedToCreateImageDirectoryErrorMessage"),
					name));
		}
		return project;
	}

	/**
	 * Checks the name of the project.
	 * 
	 * @param name
	 *            the name of the project to create
	 * 
	 * @throws IOException
	 *             if the name is invalid
	 */
	protected void checkName(String name) throws IOException {
		ValidationResult result = new ValidationResult();
		NameValidator.validateProjectName(result, name);
		if (!result.isEmpty()) {
			throw new WorkspacePersistenceException(result.getMessagesText());
		}
	}

	/**
	 * Reads the properties for the given project. Properties are stored in a
	 * separate file.
	 * 
	 * @param projectName
	 *            the name of the ecolego project
	 * @return the properties for the project or null if no properties are found
	 * @throws IOException
	 *             if properties cannot be read
	 */
	protected Properties readProperties(String projectName) throws IOException {
		// Returns null when there is no .version file, and readImpl treats that as version 3.1.
		File versionFile = getVersionFile(projectName);
		if (versionFile.exists()) {
			Properties versionProperties = new Properties();
			FileInputStream fis = new FileInputStream(versionFile);
			try {
				versionProperties.load(fis);
			} finally {
				fis.close();
			}
			return versionProperties;
		}
		return null;
	}

	/**
	 * Returns the version file for the project.
	 * 
	 * @param projectName
	 *            the name of the project
	 * @return the version file
	 */
	private File getVersionFile(String projectName) {
		return new File(getProjectHome(projectName), ".version");
	}

	/**
	 * Writes the properties for the given project. Properties are stored in a
	 * separate file.
	 * 
	 * @param project
	 *            the ecolego project
	 * @param version
	 *            the version
	 * @throws IOException
	 *             if properties cannot be written
	 */
	protected void writeProperties(EcolegoProject project, String version)
			throws IOException {
		// The lines use key=value form, which Properties.load reads back in readProperties. The
		// toolbox flags come from the current content, so readImpl can reject a 6.0+ project
		// before loading it.
		File versionFile = getVersionFile(project.getName());
		boolean trackChanges = project.isTrackingChanges();
		boolean odeToolboxRequired = isOdeToolboxRequired(project);
		boolean nuclideDbRequired = isNuclideDbRequired(project);
		FileWriter fw = new FileWriter(versionFile);
		try {
		fw.append(PROPERTY_VERSION).append("=").append(version).append(
				StringUtil.getLineSeparator());
		fw.append(PROPERTY_TRACK_CHANGES).append("=").append(
				Boolean.toString(trackChanges)).append(
				StringUtil.getLineSeparator());
		fw.append(PROPERTY_ODE_REQUIRED).append("=").append(
				Boolean.toString(odeToolboxRequired)).append(
				StringUtil.getLineSeparator());
		fw.append(PROPERTY_NUCLIDEDB_REQUIRED).append("=").append(
				Boolean.toString(nuclideDbRequired)).append(
				StringUtil.getLineSeparator());
		} finally {
			fw.close();
		}
	}

	/**
	 * Reads a project saved in dynamic ecolego format, upgrading content
	 * written by older versions.
	 * 
	 */
	protected DefaultProject readImpl(String name) throws IOException {
		checkName(name);
		Properties projectProperties = readProperties(name);
		String version;
		if (projectProperties != null) {
			version = projectProperties.getProperty(PROPERTY_VERSION);
		} else {
			version = LEGACY_VERSION;
		}
		// The thresholds 3.2, 4.0, 5.0 and 6.0 below each select one upgrade step, and every step
		// whose threshold is above the project version runs. A project with no .version file
		// counts as 3.1 and gets all of them, in file order. A .version file without a version key
		// gives 0.0.
		double versionNo = getVersionNumber(version);
		// older projects have no toolbox flags; they are checked after loading
		boolean checkToolboxesAfter = versionNo < 6.0;
		// Past this point the version is at least 6.0, which only happens when a .version file was
		// read, so projectProperties is not null. Toolbox flags are checked before anything is
		// loaded.
		if (!checkToolboxesAfter) {
			String odeRequiredString = projectProperties
					.getProperty(PROPERTY_ODE_REQUIRED);
			String nuclidedbRequiredString = projectProperties
					.getProperty(PROPERTY_NUCLIDEDB_REQUIRED);
			if ("true".equals(odeRequiredString) && !Initializer.isODE()) {
				throw new WorkspacePersistenceException(
						EcolegoMessages
								.getString("EcolegoWorkspacePersistence.ODEToolboxRequiredErrorMessage"));
			}
			if ("true".equals(nuclidedbRequiredString)
					&& !Initializer.isNuclideDB()) {
				throw new WorkspacePersistenceException(
						EcolegoMessages
								.getString("EcolegoWorkspacePersistence.RadionuclideToolboxRequiredErrorMessage"));
			}
		}
		EcolegoProject project = new EcolegoProject(name);
		project.setProjectHome(new File(getWorkspaceHome(), name));
		try {
			// The parser is shared, and classic parsing applies only to projects older than 6.0.
			// The finally block resets it, so later reads never stay in classic mode after this
			// load, whether it succeeds or fails.
			if (versionNo < 6.0) {
				DistributionParser.getInstance().setClassic(true);
			} else {
				DistributionParser.getInstance().setClassic(false);
			}
			// Set project silent to allow loading
			project.getPresentationModel().setSilent(true);
			String trackChangesValue = null;
			if (projectProperties != null) {
				trackChangesValue = projectProperties
						.getProperty(PROPERTY_TRACK_CHANGES);
			}
			// A missing value means changes are not tracked.
			boolean trackChanges = (trackChangesValue != null && Boolean
					.parseBoolean(trackChangesValue));
			// The simulation model is read only for projects at version 5.0 or later.
			if (!(versionNo < 5.0)) {
				if (versionNo < 6.0) {
					// Version 5.x kept a single results file. It is copied to <guid>.dta beside
					// the original, and a context is created for that GUID before the simulation
					// model is read. A RepositoryException here is only printed.
					File resultsFile = getResultsFile(name);
					if (resultsFile.exists() && getSimulationFile(name).exists()) {
						SimulationModel simulationModel = project
								.getSimulationModel();
						try {
							GUID guid = GUID.create();
							File newResultsFile = new File(resultsFile
									.getParentFile(), guid.toString() + ".dta");
							IOUtil.copyFile(resultsFile, newResultsFile);
							simulationModel.createContext(null, guid, false);
						} catch (RepositoryException e) {
							e.printStackTrace();
						}
						XMLPersistence.getInstance().readSimulationModel(
								getSimulationFile(name), simulationModel);
						MappedDiskRepository old = new MappedDiskRepository(
								resultsFile);
						old.init();
						try {
							SimulationContext ctx = simulationModel.getContext(
									(Scenario) null, null);
							// Only two-dimensional outputs are carried over, for every simulation
							// s. Time-dependent outputs are copied at every time index, and all
							// others only at index 0.
							for (OutputInfo info : ctx.getOutputInfo()) {
								if (info.getDimension() == 2) {
									for (int s = 0; s < old
											.getNumberOfSimulations(); s++) {
										if (info.isTimeDependent()) {
											for (int t = 0; t < ctx.getTime().length; t++) {
												MultiDimensionalDoubleArray array = old
														.readData(info, t, s);
												ctx.putData(info.getId(), t, s,
														convert(array));
											}
										} else {
											MultiDimensionalDoubleArray array = old
													.readData(info, 0, s);
											ctx
													.putData(info.getId(), 0,
															s,
															convert(array));
										}
									}
								}
							}
						} catch (RepositoryException e) {
							e.printStackTrace();
						} finally {
							// The old repository is closed, but the original results file stays
							// where it is.
							old.close();
						}
					}
				} else {
					if (getSimulationFile(name).exists()) {
						SimulationModel simulationModel = project
								.getSimulationModel();
						XMLPersistence.getInstance().readSimulationModel(
								getSimulationFile(name), simulationModel);
					}
				}
			}
			Util.tic();
			DataModel dataModel = project.getDataModel();
			XMLPersistence.getInstance().readDataModel(getModelFile(name),
					dataModel);
			Util.toc();
			PresentationModel presentationModel = project
					.getPresentationModel();
			XMLPersistence.getInstance().readPresentationModel(
					getViewFile(name), presentationModel);
			Util.toc();

			SVNRevisions revisions = project.getRevisions();
			File revisionsFile = getRevisionsFile(name);
			if (revisionsFile.exists()) {
				XMLPersistence.getInstance().readRevisions(
						getRevisionsFile(name), revisions);
			}

			ChangeTracker tracker = project.getChangeTracker();
			File historyFile = getHistoryFile(name);
			if (historyFile.exists()) {
				XMLPersistence.getInstance().readHistory(getHistoryFile(name),
						tracker);
			}

			// Before 3.2, connections could lack a tree node. One is created between the source
			// and target nodes, and connections missing either end are skipped. Null outputs are
			// removed through the iterator.
			if (versionNo < 3.2) {
				BlockModel blockModel = dataModel.getBlockModel();
				List<IConnection> cons = blockModel.getConnections();
				MatrixTreeConnectionModel matrixModel = presentationModel
						.getTreeConnectionModel();
				MatrixTreeNodeFactory nodeFactory = matrixModel
						.getTreeNodeFactory();
				for (IConnection con : cons) {
					if (nodeFactory.getNodeForValue(con) == null) {
						// unregistered connection
						if (con.getSource() != null && con.getTarget() != null) {
							DefaultMutableTreeNode sourceNode = nodeFactory
									.getNodeForValue(con.getSource());
							DefaultMutableTreeNode targetNode = nodeFactory
									.getNodeForValue(con.getTarget());
							matrixModel.createConnectionNode(sourceNode,
									targetNode, con);
						}
					}
				}

				SimulationSettings settings = dataModel
						.getSimulationSettings();
				for (Iterator<EntryDataObject<?>> i = settings.getOutputs().iterator(); i
						.hasNext();) {
					if (i.next() == null) {
						i.remove();
					}
				}
			}

			// Before 4.0, each material index takes its enabled flag from its material object, and
			// every transfer and compartment is registered with the index list model again.
			if (versionNo < 4.0) {
				EcolegoIndexList allMaterials = dataModel.getIndexListModel()
						.getAllMaterialIndexList();
				for (IIndex materialIndex : allMaterials) {
					IMaterial m = (IMaterial) dataModel.getFinder().getById(
							materialIndex.getName());
					materialIndex.setEnabled(m.isEnabled());
				}
				for (Transfer t : DataObjectFinder.getTransfers(dataModel
						.getBlockModel())) {
					dataModel.getIndexListModel().indexAdded(t);
				}
				for (Compartment t : DataObjectFinder.getCompartments(dataModel
						.getBlockModel())) {
					dataModel.getIndexListModel().indexAdded(t);
				}
			}
			// Before 5.0, -1 stood for auto. It is replaced in the simulation settings, their time
			// series, the probabilistic settings, time charts and time tables.
			if (versionNo < 5.0) {
				SimulationSettings settings = dataModel
						.getSimulationSettings();
				fixAutoConstants(settings);
				TimeSeriesList timeSeries = settings.getTimeSeriesList();
				fixAutoConstants(timeSeries);
				ProbabilisticSettings probSettings = dataModel
						.getProbabilisticSettings();
				fixAutoConstants(probSettings);
				for (Chart chart : presentationModel.getChartModel()) {
					if (chart instanceof TimeChart) {
						TimeSeriesList list = ((TimeChart) chart).getDataset()
								.getTimeSeriesList();
						fixAutoConstants(list);
					}
				}
				for (Table chart : presentationModel.getTablesModel()) {
					if (chart instanceof TimeTable) {
						TimeSeriesList list = ((TimeTable) chart)
								.getTimeSeriesList();
						fixAutoConstants(list);
					}
				}
			}
			// Directories missing in older projects are created here, and the result is not
			// checked, unlike in createImpl.
			createDirectories(name);
			readScriptFiles(project);
			project.getImageRepository().addImageFileNames();
			// check toolboxes, create graph and merge lookup values for older projects
			if (versionNo < 6.0) {
				if (!Initializer.isODE() && isOdeToolboxRequired(project)) {
					throw new WorkspacePersistenceException(
							EcolegoMessages
									.getString("EcolegoWorkspacePersistence.ODEToolboxRequiredErrorMessage"));
				}
				if (!Initializer.isNuclideDB() && isNuclideDbRequired(project)) {
					throw new WorkspacePersistenceException(
							EcolegoMessages
									.getString("EcolegoWorkspacePersistence.RadionuclideToolboxRequiredErrorMessage"));
				}
				try {
					Util.createGraph(project, !Util.isCreateGraph());
				} catch (Exception e) {
					// ignore
				}
				
				// Each non-default entry ends up with the default entry's lookup values overlaid
				// by its own, and null times or values are dropped. For example, default {0: 1,
				// 10: 2} and entry {10: 5} give {0: 1, 10: 5}. The default entry is matched by
				// identity, so it is left untouched.
				for (LookupTable table : project.getDataModel().getFinder().getByType(LookupTable.class)) {
					LookupTableEntry def = table.get();
					for (LookupTableEntry entry : table.getValues()) {
						if (entry != def) {
							Map<Double, Double> values = new HashMap<Double, Double>();
							Map<Double, Double> defaultValues = def.getLookupValues();
							for (Double time : defaultValues.keySet()) {
								if (time != null && defaultValues.get(time) != null) {
									values.put(time, defaultValues.get(time));
								}
							}
							Map<Double, Double> entryValues = entry.getLookupValues();
							for (Double time : entryValues.keySet()) {
								if (time != null && entryValues.get(time) != null) {
									values.put(time, entryValues.get(time));
								}
							}
							entry.setValues(values);
						}
					}
				}
			}
			// Set project notifying after all loading operations are completed.
			project.getPresentationModel().setSilent(false);
			project.setTrackChanges(trackChanges);
			// The simulation model directory is deleted on every open, so nothing in it survives
			// loading.
			File home = project.getSimulationModelHome();
			if (home.exists()) {
				IOUtil.deleteRecursively(home);
			}
		} finally {
			DistributionParser.getInstance().setClassic(false);
		}
		// This runs after the finally block, with the parser already back in non-classic mode.
		checkIndexListProblems(project);
		return project;
	}

	/**
	 * Adds transfers and compartments missing from their index lists and
	 * removes indices that have no corresponding data object.
	 * 
	 * @param project
	 */
	private void checkIndexListProblems(EcolegoProject project) {
		DataModel model = project.getDataModel();
		DataObjectFinder finder = model.getFinder();
		EcolegoIndexListModel listModel = model.getIndexListModel();
		check(listModel.getAllTransfersIndexList(), finder, Transfer.class);
		check(listModel.getAllCompartmentsIndexList(), finder, Compartment.class);
	}

	/**
	 * Adds a DefaultIndex for each entry object of the given type that is missing from the list,
	 * then removes indices whose name matches no data object. Removal goes through the iterator
	 * while iterating.
	 */
	private <T extends EntryDataObject<?>> void check(
			EcolegoIndexList allTransfers, DataObjectFinder finder,
			Class<T> type) {
		for (EntryDataObject<?> t : finder.getEntryDataObjects().values()) {
			if (type.isAssignableFrom(t.getClass())) {
				if (allTransfers.getByName(t.getId()) == null) {
					allTransfers.add(new DefaultIndex((IDataObject) t));
					Resources.log("Added index " + t.getId() + " to "
							+ allTransfers.getName()
							+ " because it was missing from this list.", null);
				}
			}
		}
		for (Iterator<IIndex> i = allTransfers.iterator(); i.hasNext();) {
			IIndex index = i.next();
			IDataObject d = finder.getById(index.getName());
			if (d == null) {
				i.remove();
				Resources.log("Removed index " + index.getName() + " from "
						+ allTransfers.getName()
						+ " because no corresponding dataobject exists.", null);
			}
		}
	}

	/**
	 * Copies the cells in linear order t into row-major (i, j) positions of a new array of the
	 * same shape. For dimensions [2, 3], t = 0..5 fill (0,0), (0,1), (0,2), (1,0), (1,1), (1,2).
	 * Which source cell each t names is decided by the old array's getIndices(t). Only
	 * two-dimensional arrays are handled, and the caller passes only outputs of dimension 2.
	 */
	private MultiDimensionalDoubleArray convert(
			MultiDimensionalDoubleArray array) {
		int[] oldDim = array.getDimensions();
		MultiDimensionalDoubleArray newArray = new MultiDimensionalDoubleArray(
				oldDim);
		int t = 0;
		for (int i = 0; i < oldDim[0]; i++) {
			for (int j = 0; j < oldDim[1]; j++) {
				double value = array.get(array.getIndices(t));
				newArray.set(value, new int[] { i, j });
				t++;
			}
		}
		return newArray;
	}

	/**
	 * Returns true if the nuclide database is required to calculate the
	 * project.
	 * 
	 * @param project
	 *            the project to check
	 * @return true if the nuclide database is required
	 */
	private boolean isNuclideDbRequired(EcolegoProject project) {
		// Any radionuclide index makes the nuclide database required.
		return project.getDataModel().getIndexListModel()
				.getAllRadionuclidesIndexList().size() > 0;
	}

	/**
	 * Returns true if the ode toolbox is required to calculate the project.
	 * 
	 * @param project
	 *            the project to check
	 * @return true if the ode toolbox is required
	 */
	private boolean isOdeToolboxRequired(EcolegoProject project) {
		// The ODE toolbox is required as soon as there is at least one Compartment or
		// TransportBegin.
		DataObjectFinder finder = project.getDataModel().getFinder();
		if (CollectionUtil.isEmpty(finder.getByType(Compartment.class))
				&& CollectionUtil.isEmpty(finder
						.getByType(TransportBegin.class))) {
			return false;
		}
		return true;
	}

	/**
	 * The -1 markers are compared with equals, so the boxed type must match: Double -1.0 maps to
	 * D_AUTO and Integer -1 maps to I_AUTO. Only parameters that allow auto are touched.
	 */
	private void fixAutoConstants(Settings settings) {
		Double dAuto = -1.0;
		Integer iAuto = -1;

		Map<String, FunctionParameterMetadata<?>> infos = settings
				.getSettingsInfo();
		if (infos != null) {
			for (FunctionParameterMetadata<?> info : infos.values()) {
				if (info.isAutoAllowed()) {
					Object setting = settings.getSetting(info);
					if (dAuto.equals(setting)) {
						settings.putSetting(info.getKey(),
								IMetadataConstants.D_AUTO);
					} else if (iAuto.equals(setting)) {
						settings.putSetting(info.getKey(),
								IMetadataConstants.I_AUTO);
					}
				}
			}
		}
	}

	/**
	 * Nested lists are handled by recursion. Only a start or end of exactly -1 is replaced.
	 */
	private void fixAutoConstants(ITimeSeriesGenerator list) {
		if (list instanceof TimeSeriesList) {
			for (ITimeSeriesGenerator series : ((TimeSeriesList) list)) {
				fixAutoConstants(series);
			}
		} else if (list instanceof LinearTimeSeries) {
			if (((LinearTimeSeries) list).getStart() == -1) {
				((LinearTimeSeries) list)
						.setStart(IMetadataConstants.D_AUTO);
			}
			if (((LinearTimeSeries) list).getEnd() == -1) {
				((LinearTimeSeries) list).setEnd(IMetadataConstants.D_AUTO);
			}
		} else if (list instanceof GeometricTimeSeries) {
			if (((GeometricTimeSeries) list).getStart() == -1) {
				((GeometricTimeSeries) list)
						.setStart(IMetadataConstants.D_AUTO);
			}
			if (((GeometricTimeSeries) list).getEnd() == -1) {
				((GeometricTimeSeries) list).setEnd(IMetadataConstants.D_AUTO);
			}
		}
	}

	/**
	 * Returns the version number given a version string
	 * 
	 * @param version
	 *            the version string '3.0'
	 * @return the version number 3.0
	 */
	protected double getVersionNumber(String version) {
		if (StringUtil.isEmpty(version)) {
			return 0.0d;
		}
		return Double.parseDouble(version);
	}

	/**
	 * Saves the given project and reports progress.
	 * 
	 * @param p
	 *            the project to save
	 * @throws IOException
	 *             if save fails
	 */
	public void save(IProject p) throws IOException {
		try {
			progressSupport.notifyStarted();
			progressSupport.notifyProgress(0);
			DefaultProject project = (DefaultProject) p;
			if (Resources.getBooleanPreference("io.save-backup")) {
				progressSupport
						.notifyProgress(
								1,
								EcolegoMessages
										.getString("EcolegoWorkspacePersistence.CreatingBackupProgressMessage"));
				saveBackup(project.getProjectFile());
			}
			progressSupport
					.notifyProgress(
							5,
							String
									.format(
											EcolegoMessages
													.getString("EcolegoWorkspacePersistence.SavingProjectProgressMessage"),
											p.getName()));
			storeImpl(project);
			progressSupport
					.notifyProgress(
							50,
							String
									.format(
											EcolegoMessages
													.getString("EcolegoWorkspacePersistence.CompressingProjectProgressMessage"),
											p.getName()));
			File file = project.getProjectFile();
			if (isAssessment(project)) {
				ZipUtil.zip(project.getProjectHome(), file, assessmentFilter);
			} else {
				ZipUtil.zip(project.getProjectHome(), file, modelFilter);
			}
			project.notifyProjectSaved();
		} finally {
			progressSupport.notifyFinished();
		}
	}

	private boolean isAssessment(DefaultProject project) {
		File file = project.getProjectFile();
		if (file != null) {
			return getAssessmentExtension().equals(IOUtil.getExtension(file));
		}
		return false;
	}

	/**
	 * Discards the simulation contexts of the given project and closes it.
	 * 
	 * @param p
	 *            the project to close
	 * @throws IOException
	 *             if the project cannot be closed
	 */
	public void close(IProject p) throws IOException {
		finishIO(p, true);
		super.close(p);
	}

	/**
	 * Saves a backup copy.
	 * 
	 * @param file
	 *            the project's file
	 */
	private void saveBackup(File file) {
		if (file != null && file.exists()) {
			String ext = IOUtil.getExtension(file);
			String name = IOUtil.removeExtension(file);
			Date time = Calendar.getInstance().getTime();
			String timeString = DateFormat.getDateTimeInstance(DateFormat.SHORT,
					DateFormat.SHORT).format(time).replace(":", "-").replace("/",
					"-");
			File backupDir = null;
			try {
				backupDir = getBackupHome().getCanonicalFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// ':' and '/' from the short date-time format are replaced by '-' so the timestamp can
			// be part of a file name.
			File backupFile = new File(backupDir, "backup_" + name + "_"
					+ timeString + "." + ext);
			// The preference is in megabytes, so 100 gives 104857600 bytes. The product is an int,
			// so the preference must stay below 2048.
			int maxSize = Resources.getIntPreference("io.backup-dir-max-size") * 1024 * 1024;
			if (file.length() > maxSize) {
				// the file is too big for the backup, just skip it.
				return;
			} else {
				if (!backupDir.exists()) {
					backupDir.mkdirs();
				} else {
					File[] files = backupDir.listFiles();

					IOUtil.sortByModified(files);

					// The size count starts with the file being backed up. Files are then deleted
					// from the front of the sorted list until the total fits under maxSize, so the
					// loop expects the oldest files first.
					long currentSize = file.length();
					if (files != null) {
						for (File f : files) {
							currentSize += f.length();
						}
						for (int i = 0; i < files.length && currentSize > maxSize; i++) {
							// delete oldest files first until we fit under
							// maxsize
							currentSize -= files[i].length();
							files[i].delete();
						}
					}
				}
				// This is a move, not a copy, so the project file is absent until save writes it
				// again.
				file.renameTo(backupFile);
			}
		}
	}

	/**
	 * Returns the backup directory
	 * 
	 * @return the backup directory
	 */
	public File getBackupHome() {
		return Resources.getFilePreference("io.backup-dir");
	}

	/**
	 * Store will store project in dynamic ecolego model format.
	 * 
	 * @param p
	 *            the project to store
	 */
	protected void storeImpl(DefaultProject p) throws IOException {
		storeImpl(p, isAssessment(p));
	}

	/**
	 * Store will store project in dynamic ecolego model format.
	 * 
	 * @param p
	 *            the project to store
	 * @param storeSimulationModel
	 *            true if the simulation model should be stored as well
	 */
	protected void storeImpl(DefaultProject p, boolean storeSimulationModel)
			throws IOException {
		if (storeSimulationModel) {
			finishIO(p, false);
		}
		EcolegoProject project = (EcolegoProject) p;
		// Files are always written as 6.0, together with the toolbox flags that readImpl checks on
		// the next open.
		writeProperties(project, VERSION_6);
		File modelFile = getModelFile(project.getName());
		File simulationFile = getSimulationFile(project.getName());

		XMLPersistence.getInstance().storeDataModel(modelFile,
				project.getDataModel());
		if (storeSimulationModel) {
			XMLPersistence.getInstance().storeSimulationModel(simulationFile,
					project.getSimulationModel());
		} else if (simulationFile.exists()) {
			simulationFile.delete();
		}
		XMLPersistence.getInstance().storeRevisions(
				getRevisionsFile(project.getName()), project.getRevisions());
		XMLPersistence.getInstance().storeHistory(
				getHistoryFile(project.getName()), project.getChangeTracker());
		File viewsFile = getViewFile(project.getName());
		XMLPersistence.getInstance().storePresentationModel(viewsFile,
				project.getPresentationModel());
	}

	/**
	 * Removes every repository image that is not named by some block's image or by a subsystem's
	 * background image.
	 */
	private void trimImageRepository(EcolegoProject project) {
		ImageRepository repository = project.getImageRepository();
		Set<String> fileNames = new HashSet<String>(repository.getImageNames());
		// remove all images that are not used.
		for (IBlock block : project.getDataModel().getBlockModel()) {
			String imageFileName = block.getImageFileName();
			if (!StringUtil.isEmpty(imageFileName)) {
				fileNames.remove(imageFileName);
			}
			if (block instanceof ISubSystem) {
				imageFileName = ((SubSystemBlock) block)
						.getBackgroundImageFileName();
				if (!StringUtil.isEmpty(imageFileName)) {
					fileNames.remove(imageFileName);
				}
			}
		}
		for (String name : fileNames) {
			repository.removeImage(name);
		}
	}

	/**
	 * Rename physical project home. Note that this does not rename the project.
	 * The project must have been renamed before this method is called.
	 * 
	 * @param project
	 *            the project
	 * @param projectHome
	 *            the file for the old project home
	 * @param newProjectHome
	 *            the file for the new project home
	 * @throws IOException
	 *             if renameFile fails
	 */
	protected void renameProjectHomeImpl(IProject project, File projectHome,
			File newProjectHome) throws IOException {
		finishIO(project, false);

		boolean b = projectHome.renameTo(newProjectHome);
		if (!b) {
			SimulationManager controller = SimulationManager.getInstance();
			if (controller != null) {
				// disconnect the simulation manager and retry
				controller.disconnect();
				b = projectHome.renameTo(newProjectHome);
			}
			if (!b) {
				try {
					if (!IOUtil.copyRecursively(projectHome, newProjectHome)) {
						throw new IOException("Cannot copy " + projectHome);
					}
				} catch (Exception e) {
					Resources.log("Failed to rename project", e);
					throw new WorkspacePersistenceException(String.format(
							EcolegoMessages
									.getString("EcolegoWorkspacePersistence.FilesCannotBeMovedErrorMessage"),
							projectHome.getName()));
				}
			}
		}
		// The simulation model is told that results now live under the new home.
		if (((EcolegoProject) project).getSimulationModel() != null) {
			((EcolegoProject) project).getSimulationModel()
					.notifyResultDirChanged(
							new File(newProjectHome, "simulation/results/"));
		}
	}

	/**
	 * Closes or discards the simulation contexts of the project.
	 * 
	 * @param p
	 *            the project
	 * @param discard
	 *            true to discard the contexts, false to close them
	 * @throws IOException
	 */
	private void finishIO(IProject p, boolean discard) throws IOException {
		// When discard is true, in-memory results are dropped. When it is false, they are saved by
		// closing the contexts.
		EcolegoProject project = (EcolegoProject) p;
		if (p != null && project.getSimulationModel() != null) {
			// Make sure any simulation results in memory are saved or
			// discarded
			if (discard) {
				project.getSimulationModel().discardContexts();
			} else {
				project.getSimulationModel().closeContexts();
			}
		}
	}

	/**
	 * Reads all script files in the scripts folder
	 * 
	 * @param project
	 *            the project
	 */
	private void readScriptFiles(EcolegoProject project) {
		// Only .java files are registered, each under its name without the extension. A missing
		// directory gives null and nothing is added.
		File scriptDir = project.getScriptsHome();
		String[] files = scriptDir
				.list(new ExtensionFilenameFilter(false, new String[] { "java" }));
		if (files != null) {
			for (String file : files) {
				String name = IOUtil.removeExtension(file);
				ScriptInfo info = new ScriptInfo(name, new File(scriptDir, file));
				project.getDataModel().getScriptModel().add(info);
			}
		}
	}

	/**
	 * Create missing directories that exist in some projects but not in others.
	 * 
	 * @param name
	 *            the project name
	 * @return true if the directories were created
	 */
	protected boolean createDirectories(String name) {
		boolean ok = true;
		// create image directory if missing
		if (!getImagesHome(name).exists()) {
			ok &= getImagesHome(name).mkdirs();
		}
		// create documents directory if missing
		if (!getDocumentsHome(name).exists()) {
			ok &= getDocumentsHome(name).mkdirs();
		}
		// create simulation model directory if missing
		if (!getSimulationModelHome(name).exists()) {
			ok &= getSimulationModelHome(name).mkdirs();
		}
		// create external model directory if missing
		if (!getExternalModelHome(name).exists()) {
			ok &= getExternalModelHome(name).mkdirs();
		}
		// create functions directory if missing
		if (!getFunctionHome(name).exists()) {
			ok &= getFunctionHome(name).mkdirs();
		}
		// create script directory if missing
		if (!getScriptsHome(name).exists()) {
			ok &= getScriptsHome(name).mkdirs();
		}
		// create results directory if missing
		if (!getResultsHome(name).exists()) {
			ok &= getResultsHome(name).mkdirs();
		}
		return ok;
	}

	/**
	 * Returns the results directory
	 * 
	 * @param projectName
	 *            the name of the project
	 * @return the file representing the results directory
	 */
	public File getResultsHome(String projectName) {
		return new File(getProjectHome(projectName), "simulation/results");
	}

	/**
	 * Returns the documents directory
	 * 
	 * @param projectName
	 *            the name of the project
	 * @return the file representing the documents directory
	 */
	public File getDocumentsHome(String projectName) {
		return new File(getProjectHome(projectName), "documents");
	}

	/**
	 * Returns the simulation model directory
	 * 
	 * @param projectName
	 *            the name of the project
	 * @return the file representing the simulation model directory
	 */
	public File getSimulationModelHome(String projectName) {
		return new File(getProjectHome(projectName), "simulation/model");
	}

	/**
	 * Returns the images directory
	 * 
	 * @param projectName
	 *            the name of the project
	 * @return the file representing the images directory
	 */
	public File getImagesHome(String projectName) {
		return new File(getProjectHome(projectName), "images");
	}

	/**
	 * Returns the functions directory
	 * 
	 * @param projectName
	 *            the name of the project
	 * @return the file representing the functions directory
	 */
	public File getFunctionHome(String projectName) {
		return new File(getProjectHome(projectName), "functions");
	}

	/**
	 * Returns the scripts directory
	 * 
	 * @param projectName
	 *            the name of the project
	 * @return the file representing the scripts directory
	 */
	public File getScriptsHome(String projectName) {
		return new File(getProjectHome(projectName), "scripts");
	}

	/**
	 * Returns the external models directory
	 * 
	 * @param projectName
	 *            the name of the project
	 * @return the file representing the external models directory
	 */
	public File getExternalModelHome(String projectName) {
		return new File(getProjectHome(projectName), "models");
	}

	// Attachment manipulation
	/**
	 * Copies an image from the source project to the target project.
	 * 
	 * @param image
	 *            the name of the image
	 * @param sourceProject
	 *            the source project
	 * @param targetProject
	 *            the target project
	 * @throws IOException
	 *             if copy fails
	 */
	public void copyImage(String image, EcolegoProject sourceProject,
			EcolegoProject targetProject) throws IOException {
		IOUtil.copyFile(new File(getImagesHome(sourceProject.getName()), image),
				getImagesHome(targetProject.getName()));
	}

	public void exportArchive(Collection<OutputReference> selectedOutputs,
			EcolegoProject sourceProject, File file) throws IOException,
			RepositoryException {
		// A temporary project with this fixed name is created in this workspace and is always
		// closed in finally.
		String uniqueName = "IamVeryUniqueYouKnowUniqueIndeed";
		EcolegoProject newProject = (EcolegoProject) create(uniqueName); // unique name
		// Outputs are grouped by context, so each source context is copied once with just its
		// selected outputs.
		Map<ContextReference, List<OutputReference>> outputs = selectedOutputs.stream().collect(Collectors.groupingBy(p -> p.getContextId()));
		try {
			for (ContextReference cid : outputs.keySet()) {
				SimulationContext context = sourceProject.getSimulationModel().getContext(cid);
				GUID gid;
				// The source GUID is kept when there is one, and a new GUID is made otherwise.
				if (context.getGUID() == null) {
					gid = GUID.create();
				} else {
					gid = context.getGUID();
				}
				SimulationContext newContext = newProject
						.getSimulationModel().createContext(context.getScenario(), gid, true);
				newProject
					.getSimulationModel().getResultModel().createArchive(new ContextReference(context.getScenario(), gid));
				String oldName = context.getSimulationInfo().getName();
				String contextName = sourceProject.getName();
				// The archived context name is "<source project> - <context name>". A generated
				// name is used when the context has none.
				if (oldName == null) {
					contextName += " - "
							+ PresentationObjectFactory.createContextName(context);
				} else {
					contextName += " - " + oldName;
				}
				newContext.setSimulationInfo(context.getSimulationInfo());
				newContext.getSimulationInfo().setName(contextName);
				int nIter = context.getNumberOfSimulations();
				newContext.setNumberOfSimulations(nIter);
				OutputInfo timeRef = context.getOutputInfo("time");
				if (timeRef != null) {
					newContext.putInfo(timeRef);
					newContext.setTime(context.getTime());
				}
				List<OutputReference> contextOutputs = outputs.get(cid);
				for (OutputReference ref : contextOutputs) {
					OutputInfo info = context.getOutputInfo(ref.getOutputId());
					for (OutputIndexList list : info.getAllIndexNames()) {
						// Index lists are added once per name, even when several outputs share
						// them.
						if (newContext.getIndexList(list.getName()) == null) {
							newContext.addIndexList(list.getName(), list);
						}
					}
					newContext.putInfo(info);
					for (int iter = 0; iter < nIter; iter++) {
						if (info.isTimeDependent()) {
							MultiDimensionalDoubleArray[] data = context
									.getDataForAllTimePoints(info, iter);
							newContext.putTimeDependentData(info.toString(), iter,
									data);
						} else {
							MultiDimensionalDoubleArray data = context.getData(
									info, 0, iter);
							newContext.putData(info.toString(), 0, iter, data);
						}
					}
				}
			}
			storeImpl(newProject, true);
			ZipUtil.zip(newProject.getProjectHome(), file);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof RepositoryException) {
				throw (RepositoryException) e;
			}
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		} finally {
			close(newProject);
		}
	}

	public List<ContextReference> importArchive(File file,
			EcolegoProject destinationProject) throws IOException,
			RepositoryException {
		return importArchive(file, destinationProject, true);
	}

	/**
	 * Imports an archive into the destination project.
	 * 
	 * @param file
	 *            the archive to import
	 * @param destinationProject
	 *            the project to import into
	 * @param createArchive
	 *            true to create archived contexts
	 * @throws IOException
	 */
	private List<ContextReference> importArchive(File file,
			EcolegoProject destinationProject, boolean createArchive) throws IOException,
			RepositoryException {
		EcolegoProject p = null;
		// The archive is opened by a separate persistence rooted in a fresh temporary workspace,
		// so it does not collide with projects in this workspace.
		Path tempDir = Files.createTempDirectory("importworkspace");
		EcolegoWorkspacePersistence persistence = new EcolegoWorkspacePersistence(
				tempDir.toFile());
		try {
			List<ContextReference> newContexts = new ArrayList<ContextReference>();
			p = (EcolegoProject) persistence.open(file);
			Collection<SimulationContext> allContexts = p
					.getSimulationModel().getContexts();
			for (SimulationContext cx : allContexts) {
				Collection<SimulationContext> existingContexts = destinationProject
						.getSimulationModel().getArchivedContexts();
				// Contexts whose GUID is already among the destination's archived contexts are
				// skipped. The archived list is read again on each pass, so it includes contexts
				// added earlier in this loop.
				if (DomainUtil.getByGUID(cx.getGUID(), existingContexts) == null) {
					int nIter = cx.getNumberOfSimulations();
					SimulationSettings.SimulationType simulationType = cx
							.getSimulationInfo().getSimulationType();
					SimulationContext newCx;
					// Without archiving, a new context is set up from a copy of the scenario and
					// does not keep the source GUID.
					if (!createArchive) {
						newCx = destinationProject.getSimulationModel()
								.initContext(new Scenario(cx.getScenario()), simulationType,
										nIter);
					} else {
						newCx = destinationProject.getSimulationModel()
								.createContext(cx.getScenario(), cx.getGUID(), createArchive);
					}
					newCx.setSimulationInfo(cx.getSimulationInfo().clone());
					newCx.getSimulationInfo().setName(
							cx.getSimulationInfo().getName());
					// Probabilistic input ids are cleared on the imported copy.
					newCx.getSimulationInfo().setProbablisticInputIds(new ArrayList<>());
					newCx.setNumberOfSimulations(nIter);
					OutputInfo timeRef = cx.getOutputInfo("time");
					if (timeRef != null) {
						newCx.putInfo(timeRef);
						if (cx.getTime() != null) {
							newCx.setTime(cx.getTime());
						}
					}
					for (String listName : cx.getIndexListNames()) {
						OutputIndexList list = cx.getIndexList(listName);
						newCx.addIndexList(list);
					}
					// Every output is marked published. "time" is not added here because timeRef
					// above already covers it, but its data is still copied below.
					for (OutputInfo info : cx.getOutputInfo()) {
						info.setPublished(true);
						if (!info.toString().equals("time")) {
							newCx.putInfo(info);
						}
					}
					for (OutputInfo info : cx.getOutputInfo()) {
						for (int iter = 0; iter < nIter; iter++) {
							if (info.isTimeDependent()) {
								MultiDimensionalDoubleArray[] data = cx
										.getDataForAllTimePoints(info, iter);
								newCx.putTimeDependentData(info.toString(),
										iter, data);
							} else {
								MultiDimensionalDoubleArray data = cx.getData(
										info, 0, iter);
								newCx.putData(info.toString(), iter, data);
							}
						}
					}
					destinationProject.getSimulationModel().getResultModel().notifyAdded(newCx.getOutputIds(), newCx);
					newContexts
							.add(new ContextReference(cx.getScenario(), cx.getGUID()));
				}
			}
			return newContexts;
		} finally {
			if (p != null) {
				persistence.close(p);
			}
			persistence.dispose();
			// A failed open leaves the unpacked files behind, so the directory is removed with
			// its content.
			IOUtil.deleteRecursively(tempDir.toFile());
		}
	}

	/**
	 * The entry directory is renamed first. The info and icon are rewritten in the new location
	 * only when the rename succeeds.
	 */
	public void updateLibraryInfo(LibraryEntryInfo oldInfo,
			LibraryEntryInfo newInfo) throws IOException {
		File oldEntryDir = oldInfo.getFile();
		File newEntryDir = newInfo.getFile();
		boolean ok = oldEntryDir.renameTo(newEntryDir);
		if (ok) {
			XMLPersistence.getInstance().storeLibraryInfo(newInfo,
					new File(newEntryDir, LIBRARY_INFO_FILE_NAME));
			File imageFile = getLibraryIconFile(newEntryDir);
			ImageIO.write(newInfo.getIcon(), "png", imageFile);
		} else {
			throw new WorkspacePersistenceException(
					EcolegoMessages
							.getString("EcolegoWorkspacePersistence.FailedToMoveFileErrorMessage")
							+ oldInfo.getName());
		}
	}

	/**
	 * A folder counts as a library when it contains data.eco.
	 */
	public static boolean isLibrary(File file) {
		return new File(file, LIBRARY_DATA_FILE_NAME).exists();
	}

	public static LibraryEntryInfo readInfo(File libraryFolder)
			throws UnsupportedEncodingException, FileNotFoundException,
			IOException {
		LibraryEntryInfo info = new LibraryEntryInfo();
		File infoXML = new File(libraryFolder, LIBRARY_INFO_FILE_NAME);
		XMLPersistence.getInstance().readLibraryInfo(infoXML, info);
		info.setFile(libraryFolder);
		BufferedImage icon = getLibraryIcon(libraryFolder);
		info.setIcon(icon);
		return info;
	}

	/**
	 * A missing or unreadable icon both give null.
	 */
	public static BufferedImage getLibraryIcon(File libraryFolder) {
		File iconFile = getLibraryIconFile(libraryFolder);
		if (iconFile.exists()) {
			try {
				return ImageIO.read(iconFile);
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	public static File getLibraryIconFile(File libraryFolder) {
		return new File(libraryFolder, LIBRARY_ICON_FILE_NAME);
	}

	public void addScript(EcolegoProject project, File file) throws IOException {
		File targetFile = new File(project.getScriptsHome(), file.getName());
		IOUtil.copyFile(file, targetFile);
		project.getDataModel().getScriptModel().add(new ScriptInfo(targetFile));
	}

	/**
	 * All project files are copied flat into one temporary directory by name, so files with the
	 * same name overwrite each other. The temporary directory is removed in finally.
	 */
	public void exportLibraryFiles(File targetFile,
			List<Library.FileInfo> fileInfos) throws IOException {
		File tempDir = Resources.createTempDir("export_library");
		try {
			List<File> files = new ArrayList<File>();
			addFiles(fileInfos, files);
			for (File file : files) {
				IOUtil.copyFile(file, new File(tempDir, file.getName()));
			}
			ZipUtil.zip(tempDir, targetFile);
		} finally {
			IOUtil.deleteRecursively(tempDir);
		}
	}

	/**
	 * Walks folders recursively and collects project files into the list that is passed in.
	 */
	private List<File> addFiles(List<? extends Library.FileInfo> fileInfos,
			List<File> files) {
		for (Library.FileInfo info : fileInfos) {
			if (info instanceof Library.FolderInfo) {
				Library.FolderInfo folder = (Library.FolderInfo) info;
				addFiles(folder.getFolders(), files);
				addFiles(folder.getProjects(), files);
			}
			if (info instanceof Library.ProjectInfo) {
				files.add(info.getFile());
			}
		}
		return null;
	}

	public void importLibraryFiles(File sourceFile, File targetDirectory)
			throws IOException {
		File tempDir = Resources.createTempDir("import_library");
		try {
			// Top-level files are copied, and directories are copied recursively into the target.
			ZipUtil.unzip(sourceFile, tempDir);
			if (!targetDirectory.exists()) {
				targetDirectory.mkdirs();
			}
			for (File file : tempDir.listFiles()) {
				if (file.isFile()) {
					IOUtil.copyFile(file, new File(targetDirectory, file.getName()));
				} else {
					IOUtil.copyRecursively(file, new File(targetDirectory, file
							.getName()));
				}
			}
		} finally {
			IOUtil.deleteRecursively(tempDir);
		}
	}

	/**
	 * Exports the current report settings (report lines and language)
	 * 
	 * @param file
	 *            the file to write
	 * @param model
	 *            the model to export
	 * @throws IOException
	 *             if the export fails
	 */
	public void exportReportSettings(File file, ReportSettings model)
			throws IOException {
		XMLPersistence.getInstance().storeSettings(file, model);
	}

	/**
	 * Imports a report settings file
	 * 
	 * @param file
	 *            the file to read
	 * @param model
	 *            the presentation model to add to the current presentation model
	 * @throws IOException
	 *             if the import fails
	 */
	public void importReportSettings(File file, PresentationModel model)
			throws IOException {
		XMLPersistence.getInstance().readSettings(file, model);
	}

	/**
	 * Reads the default glossary to the global domain model
	 * 
	 * @throws IOException
	 *             if file cannot be read
	 */
	public void readGlossary() throws IOException {
		File file = Glossary.getInstance().getGlossaryFile();
		if (file.exists()) {
			readGlossary(file, Glossary.getInstance());
		}
	}

	/**
	 * Reads the given glossary into the model
	 * 
	 * @param file
	 *            the file to read
	 * @param model
	 *            the glossary to read into
	 * @throws IOException
	 *             if the file cannot be read
	 */
	public void readGlossary(File file, Glossary model) throws IOException {
		// This clears the glossary that is passed in before reading into it.
		model.clear();
		XMLPersistence.getInstance().readGlossary(file, model);
		// Always refresh view after reading glossary
		model.notifyProjectSaved();
	}

	/**
	 * Stores the default glossary to the global domain model
	 * 
	 * @throws IOException
	 *             if the file cannot be written
	 */
	public void storeGlossary() throws IOException {
		File file = Glossary.getInstance().getGlossaryFile();
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// don't generate add/remove events for sorting
		Glossary.getInstance().silentSort(DomainUtil.DATA_OBJECT_NAME_COMPARATOR);
		storeGlossary(file, Glossary.getInstance());
	}

	/**
	 * Stores the given glossary model into the file
	 * 
	 * @param file
	 *            the file to write
	 * @param model
	 *            the glossary to write
	 * @throws IOException
	 *             if the file cannot be written
	 */
	public void storeGlossary(File file, Glossary model) throws IOException {
		XMLPersistence.getInstance().storeGlossary(file, model);
		// We have to notify change of save state after storing glossary...
		model.notifyProjectSaved();
	}

	public SimulationContext copyContext(SimulationContext currentContext)
			throws RepositoryException, IOException {
		// The copy starts with no GUID. The repository file is duplicated beside the original
		// under the archive's file name, and the archive's repository is initialised from that
		// copy.
		SimulationContext archive = new SimulationContext(currentContext
				.getScenario(), null);
		for (String id : currentContext.getOutputIds()) {
			archive.putInfo(currentContext.getOutputInfo(id));
		}
		archive.setSimulationInfo(currentContext.getSimulationInfo().clone());
		File contextFile = currentContext.getRepositoryFile();
		File archiveFile = new File(contextFile.getParent(), archive
				.getFileName());
		IOUtil.copyFile(contextFile, archiveFile);
		archive.initRepository(archiveFile);
		return archive;
	}

	/**
	 * Archives live under simulation/results/archive/<guid>.
	 */
	public File getArchiveDir(String projectName, GUID archiveGUID) {
		File resultsFile = getResultsHome(projectName);
		return new File(resultsFile, "archive/" + archiveGUID);
	}
}
