/*
 * Holds one open project: its data, presentation and simulation models, SVN revisions, image and
 * document repositories, a change tracker and a text log. The setters detach the old child and
 * attach the new one. Property changes from the data model, the presentation model and the
 * revisions are forwarded through a shared relayer to the project's own change support. The
 * constructor builds the data model before the presentation model, because the presentation model
 * is created from it.
 */
package se.belbezo.ecolego.domain.model;

import java.beans.PropertyVetoException;
import java.io.File;

import se.belbezo.ecolego.io.DocumentRepository;
import se.belbezo.ecolego.io.ImageRepository;
import se.belbezo.ecolego.io.SVNRevisions;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.model.PropertyChangeEventRelayer;
import se.belbezo.facilialib.domain.workspace.DefaultProject;
import se.belbezo.facilialib.util.StringUtil;

public class EcolegoProject extends DefaultProject {

	private ImageRepository imageRepository;
	private final DocumentRepository documentRepository;
	private DataModel dataModel;
	private PresentationModel presentationModel;
	private SimulationModel simulationModel;
	private SVNRevisions revisions;
	private StringBuilder log = new StringBuilder();
	/**
	 * Forwards property change events from child models to the project's own changeSupport, so
	 * listeners on the project also see child changes.
	 */
	private final PropertyChangeEventRelayer relayer =
			new PropertyChangeEventRelayer( changeSupport );
	private final ChangeTracker changeTracker;
	/** When this project object was created, i.e. the project was created or opened. */
	private final long creationDate = System.currentTimeMillis();

	public EcolegoProject( String name ) {

		super( name );
		// The order matters: createPresentationModel reads the dataModel field, which must already
		// be set.
		createDataModel();
		createSimulationModel();
		createPresentationModel();
		setRevisions( new SVNRevisions() );
		imageRepository = new ImageRepository( this );
		documentRepository = new DocumentRepository( this );
		changeTracker = new ChangeTracker( this );
	}

	protected void createPresentationModel() {

		setPresentationModel( new PresentationModel( dataModel ) );
	}

	protected void createSimulationModel() {

		setSimulationModel( new SimulationModel() );
	}

	protected void createDataModel() {

		setDataModel( new DataModel() );
	}

	public SVNRevisions getRevisions() {

		return revisions;
	}

	public DataModel getDataModel() {

		return dataModel;
	}

	/**
	 * The old model is detached in reverse attach order: listener removed, removeNotify, then
	 * parent cleared. Passing null just detaches the current model.
	 */
	public void setDataModel( DataModel model ) {

		if ( dataModel != null ) {
			dataModel.removePropertyChangeListener( relayer );
			dataModel.removeNotify();
			dataModel.setParent( null );
		}
		dataModel = model;
		if ( dataModel != null ) {
			// The parent is set before addNotify, so the model can reach the project while it is
			// being notified.
			dataModel.setParent( this );
			dataModel.addNotify();
			dataModel.addPropertyChangeListener( relayer );
		}
	}

	@Override
	public void update( Object object ) throws PropertyVetoException {

		EcolegoProject project = (EcolegoProject) object;
		super.update( project );
		// Going through the setters moves the relayer and parent wiring to the other project's
		// models. The document repository and change tracker are final and stay as they are.
		setDataModel( project.dataModel );
		setPresentationModel( project.presentationModel );
		setSimulationModel( project.simulationModel );
		imageRepository = project.imageRepository;
	}

	/**
	 * @return the imageRepository
	 */
	public ImageRepository getImageRepository() {

		return imageRepository;
	}

	public PresentationModel getPresentationModel() {

		return presentationModel;
	}

	public void setPresentationModel( PresentationModel model ) {

		if ( presentationModel != null ) {
			presentationModel.removePropertyChangeListener( relayer );
			presentationModel.removeNotify();
			presentationModel.setParent( null );
		}
		presentationModel = model;
		if ( presentationModel != null ) {
			presentationModel.setParent( this );
			presentationModel.addNotify();
			presentationModel.addPropertyChangeListener( relayer );
		}
	}

	public void setRevisions( SVNRevisions rev ) {

		if ( revisions != null ) {
			revisions.removePropertyChangeListener( relayer );
		}
		revisions = rev;
		if ( revisions != null ) {
			revisions.addPropertyChangeListener( relayer );
		}
	}

	public DocumentRepository getDocumentRepository() {

		return documentRepository;
	}

	public SimulationModel getSimulationModel() {

		return simulationModel;
	}

	public void setSimulationModel( SimulationModel simulationModel ) {

		// Unlike the other models, the simulation model is not wired to the relayer, so its
		// property changes are not forwarded.
		if ( this.simulationModel != null ) {
			this.simulationModel.removeNotify();
			this.simulationModel.setParent( null );
		}
		this.simulationModel = simulationModel;
		if ( this.simulationModel != null ) {
			simulationModel.setParent( this );
			simulationModel.addNotify();
		}
	}

	public void log( String message ) {

		// Each message is ended with the platform line separator.
		log.append(
				message ).append(
						StringUtil.getLineSeparator() );
	}

	public void clearLog() {
		// A fresh builder replaces the old one, so text returned earlier by getLog is not
		// affected.
		log = null;
		log = new StringBuilder();
	}

	public String getLog() {

		return log != null ? log.toString() : "";
	}

	/**
	 * Walks up in the parent's tree and returns the first <code>EcolegoProject</code>
	 * in the hierarchy.
	 * @param node the base node to start the search with
	 * @return the project or null if no <code>EcolegoProject</code> is in the hierarchy
	 */
	public static EcolegoProject getProject( IModelNode node ) {
		// The search starts at the node itself, so a project passed in is returned as is. A null
		// node returns null.
		IModelNode parent = node;
		while ( parent != null ) {
			if ( parent instanceof EcolegoProject ) {
				return (EcolegoProject) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	public File getSimulationModelHome() {
		// Like the other folders below, this is resolved under getProjectHome on each call and is
		// not created here.
		return new File(getProjectHome(),"simulation/model");
	}

	public File getResultsHome() {
		return new File(getProjectHome(),"simulation/results");
	}

	public File getDocumentsHome() {
		return new File(getProjectHome(),"documents");
	}

	public File getImagesHome() {
		return new File(getProjectHome(),"images");
	}

	public File getReportHome() {
		return new File(getProjectHome(),"report");
	}

	public File getFunctionsHome() {
		return new File(getProjectHome(),"functions");
	}

	public File getScriptsHome() {
		return new File(getProjectHome(),"scripts");
	}

	public long getCreationDate() {
		return creationDate;
	}

	public ChangeTracker getChangeTracker() {
		return changeTracker;
	}

	public void setTrackChanges( boolean trackChanges ) {
		changeTracker.setTrackChanges( trackChanges );
	}

	public boolean isTrackingChanges() {
		return changeTracker.isTrackChanges();
	}
}
