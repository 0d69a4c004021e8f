/*
 * Gives external model scripts a read-only view of a running simulation. Iteration and time come
 * from the Java model, and output metadata comes from the project's simulation context, captured
 * when the object is built. Radionuclide decay data is taken once in the constructor and is not
 * refreshed afterwards. Messages go to the simulation log only when one was supplied.
 */
package se.belbezo.ecolego.scripts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.server.SimulationLog;
import se.belbezo.ecolego.simulation.server.javaserver.IEcolegoJavaModel;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.DefaultSimulationLogMessage;
import se.belbezo.math.common.ISimulationLogMessage;

public class DefaultScriptContext implements IScriptContext {
	private final EcolegoProject project;
	private final IEcolegoJavaModel model;
	private final SimulationContext context;
	private final SimulationLog log;
	private String[] parents;
	private String[] radionuclides;
	private Map<String, String[]> daughters;
	private Map<String, Double> halfLives;
	private Map<String, Double> branchingRatios;

	/**
	 * setupRadionuclideInfo runs last, so all maps and arrays exist before any getter can be
	 * called.
	 */
	public DefaultScriptContext( EcolegoProject project, IEcolegoJavaModel model, SimulationLog log ) {
		this.project = project;
		this.model = model;
		this.context = project.getSimulationModel().getCurrentContext();
		this.log = log;
		setupRadionuclideInfo();
	}
	
	@Override
	public int getIteration() {
		return model.getIteration();
	}

	@Override
	public double getTime() {
		return model.getTime();
	}

	/**
	 * Returns -1 when no output is known under the id.
	 */
	@Override
	public int getDimension( String id ) {
		OutputInfo info = context.getOutputInfo( id );
		return info != null ? info.getDimension() : -1;
	}
	
	/**
	 * Returns null when the id is unknown or the dimension is not below the output's dimension
	 * count.
	 */
	@Override
	public String[] getIndexNames( String id, int dimension ) {
		OutputInfo info = context.getOutputInfo( id );
		if ( info != null && dimension < info.getDimension() ) {
			return info.getIndexNames( dimension ).toArray();
		}
		return null;
	}

	@Override
	public boolean isTimeDependent( String id ) {
		OutputInfo info = context.getOutputInfo( id );
		if ( info != null ) {
			return info.isTimeDependent();
		}
		return false;
	}
	
	@Override
	public String getScriptHome() {
		return project.getScriptsHome().getAbsolutePath();
	}
	
	@Override
	public String[] getRadionuclides() {
		return radionuclides;
	}
	
	@Override
	public String[] getParents() {
		return parents;
	}

	/**
	 * Returns null for a name that was not an enabled nuclide during setup.
	 */
	@Override
	public String[] getDaughters( String parent ) {
		return daughters.get( parent );
	}

	/**
	 * The value is in seconds. Unknown names give NaN.
	 */
	@Override
	public double getHalfLife( String parent ) {
		Double halfLife = halfLives.get( parent );
		return halfLife != null ? halfLife.doubleValue() : Double.NaN;
	}

	/**
	 * Pairs are keyed by parent and daughter names joined with one space, e.g. parent "A" and
	 * daughter "B" give "A B". A pair with no recorded ratio gives 0.0.
	 */
	@Override
	public double getBranchingRatio( String parent, String daughter ) {
		Double ratio = branchingRatios.get( parent + " " + daughter );
		return ratio != null ? ratio.doubleValue() : 0.0;
	}

	/**
	 * Only nuclides that are implicitly enabled are listed, each with its chain daughters and
	 * half-life. A nuclide counts as a parent when the decay model gives it no parent nuclides.
	 * Branching ratios are then taken from every decay pair, with no check for enabled nuclides.
	 */
	private void setupRadionuclideInfo() {
		MaterialModel materialModel = project.getDataModel().getMaterialModel();
		NuclideDecayModel decayModel = project.getDataModel().getNuclideDecayModel();

		List< String > nucs = new ArrayList< String >();
		List< String > parents = new ArrayList< String >();
		
		daughters = new HashMap< String, String[] >();
		branchingRatios = new HashMap< String, Double >();
		halfLives = new HashMap< String, Double >();

		for ( IMaterial m : materialModel ) {
			if ( m instanceof INuclide && m.isImplicitlyEnabled() ) {
				INuclide nuc = (INuclide)m;
				nucs.add( nuc.getName() );

				// This local list shadows the field, which is why the map is reached through
				// this.daughters.
				List< String > daughters = new ArrayList< String >();
				for ( INuclide daughter : decayModel.getChainDaughters( nuc ) ) {
					daughters.add( daughter.getName() );
				}

				this.daughters.put( nuc.getName(), daughters.toArray( new String[daughters.size()] ) );

				if ( CollectionUtil.isEmpty( decayModel.getParentNuclides( nuc ) ) ) {
					parents.add( nuc.getName() );
				}

				// The half-life is converted from the nuclide's own unit to seconds, so
				// getHalfLife returns every value in the same unit.
				halfLives.put( nuc.getName(), UnitFactory.convert( nuc.getHalfLife(), nuc.getHalflifeUnit(),
						UnitFactory.SECOND() ) );
			}
		}

		for ( NuclideDecayPair pair : decayModel ) {
			branchingRatios.put( pair.getParentNuclide().getName() + " " + pair.getDaughterNuclide().getName(),
					pair.getRatio() );
		}

		radionuclides = nucs.toArray( new String[nucs.size()] );
		this.parents = parents.toArray( new String[parents.size()] );
	}

	/**
	 * Messages are dropped silently when no simulation log was given; the same holds for error.
	 */
	@Override
	public void log( String message ) {
		if (log != null) {
			log.log( new DefaultSimulationLogMessage( ISimulationLogMessage.EMessageType.CONSOLE, message ) );
		}
	}

	@Override
	public void error( String message ) {
		if (log != null) {
			log.log( new DefaultSimulationLogMessage( ISimulationLogMessage.EMessageType.ERROR, message ) );
		}
	}

	/* (non-Javadoc)
	 * @see se.belbezo.ecolego.scripts.IScriptContext#getBranchingRatios()
	 */
	@Override
	public Map< String, Double > getBranchingRatios() {
		// Returns the same map object that getBranchingRatio reads, so a caller's changes affect
		// later lookups.
		return branchingRatios;
	}
}
