/*
 * Base for scripts that work on an Ecolego project. It caches the project's data, simulation,
 * presentation, result and material models, its finder, workspace persistence and standard index
 * lists in protected fields so subclasses can use them directly. The constructor fills these
 * fields from the workbench's selected project when a workbench exists. Otherwise setProject must
 * be called before the fields can be used. Helper methods read the live selection, run simulations
 * and show simple Swing dialogs.
 */
package se.belbezo.ecolego.scripts;

import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.SimulationManager;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.Workbench;

abstract public class AbstractEcolegoScript implements IEcolegoScript {
	protected EcolegoProject project;
	protected DataModel dataModel;
	protected DataObjectFinder finder;
	protected BlockModel blockModel;
	protected SimulationModel simulationModel;
	protected PresentationModel presentationModel;
	protected ResultModel resultModel;
	protected MaterialModel materialModel;
	protected EcolegoWorkspacePersistence workspacePersistence;
	protected EcolegoIndexListModel indexlistModel;
	protected EcolegoIndexList allCompartments;
	protected EcolegoIndexList allMaterials;
	protected EcolegoIndexList allRadionuclides;
	protected EcolegoIndexList allElements;
	protected EcolegoIndexList allTransfers;
	protected EcolegoIndexList allScenarios;
	protected File scriptDir;
	protected File docDir;

	/**
	 * When no workbench exists, every field stays null; when no project is selected, project holds
	 * null and the rest stay null.
	 */
	public AbstractEcolegoScript() {
		if ( Workbench.isCreated() ) {
			project = (EcolegoProject)Workbench.getSelectionManager().getSelectedProject();

			if ( project != null ) {
				setProject( project );
			}
		}
	}

	/**
	 * A null argument is ignored, so the fields keep describing the previous project. Otherwise
	 * every cached field is replaced, so none points at an older project. dataModel must be read
	 * first because the finder, index lists and material model all come from it.
	 */
	public void setProject( EcolegoProject selectedProject ) {
		if ( selectedProject != null ) {
			project = selectedProject;

			dataModel = project.getDataModel();
			finder = dataModel.getFinder();
			indexlistModel = dataModel.getIndexListModel();
			allCompartments = indexlistModel.getAllCompartmentsIndexList();
			allMaterials = indexlistModel.getAllMaterialIndexList();
			allRadionuclides = indexlistModel.getAllRadionuclidesIndexList();
			allElements = indexlistModel.getAllElementsIndexList();
			allTransfers = indexlistModel.getAllTransfersIndexList();
			allScenarios = indexlistModel.getAllScenariosIndexList();
			// Script and document directories are resolved per project name, so two projects get
			// separate folders.
			workspacePersistence = (EcolegoWorkspacePersistence)Workspace
					.getWorkspace().getWorkspacePersistence();
			scriptDir = workspacePersistence.getScriptsHome( project.getName() );
			docDir = workspacePersistence.getDocumentsHome( project.getName() );
			simulationModel = project.getSimulationModel();
			presentationModel = project.getPresentationModel();
			resultModel = project.getSimulationModel().getResultModel();
			materialModel = dataModel.getMaterialModel();
		}
	}

	/**
	 * Reads the selection on every call, so it can differ from the cached project field if the
	 * user changed the selection after construction.
	 */
	final protected EcolegoProject getSelectedProject() {
		return (EcolegoProject)Workbench.getSelectionManager().getSelectedProject();
	}

	final protected List<IDataObject> getSelectedObjects() {
		return ((EcolegoSelectionManager)Workbench.getSelectionManager()).getSelectedDataObjects();
	}
	
	/**
	 * Runs on the currently selected project, not on the cached project field.
	 */
	final protected void runSimulations() throws Exception {
		SimulationManager.getInstance().run( getSelectedProject(), true );
	}

	final protected boolean confirm( String message ) {
		return Dialogs.confirm( message );
	}

	/**
	 * Shows a modal list dialog with the first alternative preselected and returns the chosen
	 * item, or null if the user cancels. At least one alternative is required, because
	 * alternatives[0] is read; an empty call throws ArrayIndexOutOfBoundsException.
	 */
	@SuppressWarnings("unchecked")
	final protected <T>T choose( String message, T... alternatives ) {
		Object result = JOptionPane.showInputDialog( Workbench.getFrame(), message + "\n", "",
				JOptionPane.PLAIN_MESSAGE, null, alternatives, alternatives[0] );
		return (T)result;
	}
}
