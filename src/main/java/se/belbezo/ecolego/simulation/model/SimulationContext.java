package se.belbezo.ecolego.simulation.model;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.map.ReferenceMap;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.simulation.MappedDiskRepository;
import se.belbezo.ecolego.simulation.OutputIndexList;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.facilialib.collections.MultiDimensionalDoubleArray;
import se.belbezo.facilialib.domain.IValidationListener;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.IModifiable;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.common.ModifiedDelegate;
import se.belbezo.facilialib.domain.valuecontainer.MultiDimUtil;
import se.belbezo.facilialib.resources.Resources;

public class SimulationContext implements IModelNode {
	
	RepositoryInfo outputInformation;
	MappedDiskRepository repository;	
	SimulationModel parent;
	final GUID guid;
	final String scenario;
	boolean archive;
	SimulationInfo simulationInfo;
	private final ReferenceMap resultsCache;
	private final ReferenceMap resultsForAllTimePointsCache;
	private final ReferenceMap referenceForAllSimulationsCache;
	private final ReferenceMap referenceForAllTimePointsCache;
	private SoftReference<double[]> timeCache;	
	private final IModifiable modifiedDelegate;
	
	/**
	 * A null guid is replaced with a newly created one, so getGUID never returns null.
	 */
	public SimulationContext(String scenario, GUID guid) {
		if(guid==null) {
			guid = GUID.create();
		}
		this.guid = guid;
		this.scenario = scenario;
		this.outputInformation = new RepositoryInfo();
		this.simulationInfo = new SimulationInfo();
		this.modifiedDelegate = new ModifiedDelegate(this, true);
		// Keys and values are held softly, so any entry may vanish under memory pressure; every
		// lookup falls back to reading the repository.
		resultsCache = new ReferenceMap(ReferenceMap.SOFT, ReferenceMap.SOFT);
		resultsForAllTimePointsCache = new ReferenceMap(ReferenceMap.SOFT, ReferenceMap.SOFT);
		referenceForAllSimulationsCache = new ReferenceMap(ReferenceMap.SOFT, ReferenceMap.SOFT);
		referenceForAllTimePointsCache = new ReferenceMap(ReferenceMap.SOFT, ReferenceMap.SOFT);
	}
	
	public boolean isArchive() {
		return archive;
	}
	
	public void setArchive(boolean archive) {
		this.archive = archive;			
	}	

	public String getScenario() {
		return scenario;
	}
	
	public synchronized void delete() throws IOException {
		delete(true);
	}
	
	/**
	 * With discard true the repository is closed via close(false), otherwise via close(); either
	 * way the file is deleted only if it exists on disk.
	 */
	public synchronized void delete(boolean discard) throws IOException {
		if(discard) {
			discard();
		} else {
			close();
		}
		if(repository == null || repository.getFile() == null || !repository.getFile().exists()) {
			return;
		}
		// The file may still be memory mapped; retry while giving the GC a chance to release it
		boolean ok=false;
		// Up to 20 attempts with a 200 ms pause each, so roughly 4 seconds of waiting, before
		// giving up on the file.
		for(int i=0;i<20&&!ok;i++) {
			ok = repository.getFile().delete();
			if(!ok) {
				System.gc();
				System.gc();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {					
					e.printStackTrace();
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		if(!ok) {
			// When discarding fails to free the file, the whole delete is repeated once with
			// close() instead of discard(); only that second pass throws.
			if(!discard) {
				throw new IOException("Failed to delete repository file");
			} else {
				delete(false);
			}
			
		}
	}
	
	/**
	 * Only archived contexts carry their GUID in the reference; for other contexts the GUID is
	 * null.
	 */
	public ContextReference getReference() {
		if(isArchive()) {
			return new ContextReference(scenario, guid);
		} else {
			return new ContextReference(scenario, null);
		}
	}	
	
	public synchronized void close() throws IOException {
		if(repository != null) {
			repository.close();
		}
	}
	
	public synchronized void discard() throws IOException {
		if(repository != null) {
			repository.close(false);
		}
	}
	
	/**
	 * @return SimulationInfo for this context. 
	 */
	public synchronized SimulationInfo getSimulationInfo() {
		return simulationInfo;
	}
	
	/**
	 * Sets the simulation info for this context. 
	 */
	public synchronized void setSimulationInfo(SimulationInfo simulationInfo) {
		this.simulationInfo = simulationInfo;
	}
		
	/**
	 * @return the GUID for this context. Guaranteed never to be
	 * null.
	 */
	@Override
	public GUID getGUID() {
		return guid;
	}
	
	/**
	 * Checks if there is output information for an output id. 	 
	 */
	public synchronized boolean contains(String id) {
		return outputInformation.contains(id);
	}
	
	/**
	 * @return the number of outputs.
	 *  
	 */
	public synchronized int getNumberOfOutputs() {
		return outputInformation.getNumberOfOutputs();
	}
	
	/**
	 * @return A set with all output id's
	 *  
	 */
	public synchronized Set<String> getOutputIds() {
		return outputInformation.getOutputIds();
	}	

	/**
	 * Get a list of OutputInformation for all outputs
	 * of {@link ESimulationStage} given.
	 * 
	 * @param type the type of output information 
	 * wanted.
	 *  
	 * @return a list of <code>OutputInformation</code> objects.
	 */
	public synchronized List<OutputInfo> getOutputInfo(ESimulationStage type) {
		return outputInformation.getOutputInfo(type);
	}
	
	public synchronized Collection<OutputInfo> getOutputInfo() {
		return outputInformation.getOutputInformation();
	}
	
	/**
	 * Get information about a specific output id.
	 * 
	 * @param id the output id
	 *  
	 * @return the <code>OutputInfo</code>
	 */
	public synchronized OutputInfo getOutputInfo(String id) {
		return outputInformation.getOutputInfo(id);
	}	
	
	public synchronized void putInfo(OutputInfo info) {
		outputInformation.putInfo(info);
	}
	
	/**
	 * @return The names of all index lists
	 */
	public Set<String> getIndexListNames() {
		return outputInformation.getIndexListNames();
	}
	
	/**
	 * Gets the named index list.
	 */
	public synchronized OutputIndexList getIndexList(String name) {
		return outputInformation.getIndexList(name);
	}

	/**
	 * Creates and adds an index list to a context model
	 */
	public synchronized OutputIndexList addIndexList(String name, List<String> ids) {
		return outputInformation.addIndexList(name, ids);
	}

	/**
	 * Adds an index list to a context model
	 */
	public synchronized OutputIndexList addIndexList(OutputIndexList list) {
		return outputInformation.addIndexList(list);
	}	
	
	public synchronized int[] getSizes(String id) {
		return outputInformation.getOutputInfo(id).getSizes();
	}

	public synchronized void remove(List<OutputInfo> toRemove) throws RepositoryException {
		try {
			this.repository.remove(toRemove);
			outputInformation.remove(toRemove);
			// The caches are cleared after the removal so that arrays of removed outputs are not
			// served from memory.
			clearCache();			
		} catch (IOException e) {
			e.printStackTrace();
			// IOExceptions from the repository are reported to callers as RepositoryException.
			throw new RepositoryException("Failed to remove old simulation data");
		}
	}

	private synchronized void clearCache() {
		resultsCache.clear();
		resultsForAllTimePointsCache.clear();
		referenceForAllSimulationsCache.clear();
		referenceForAllTimePointsCache.clear();
		// Dropping the time cache makes the next getTime read the vector from the repository
		// again.
		timeCache = null;
		System.gc();
	}
	
	public synchronized void clearOutputInformation() {
		outputInformation.clear();
	}
	
	public synchronized void initRepository() throws RepositoryException {
		// The parent model and its parent must be set before this is called.
		File home = parent.getParent().getResultsHome();
		String fileName = getFileName();
		File repositoryFile = new File(home, fileName);
		initRepository(repositoryFile);
	}
	
	public synchronized void initRepository(File repositoryFile) throws RepositoryException {		
		try {			
			this.repository = new MappedDiskRepository(repositoryFile);
			repository.init();
		} catch (IOException e) {
			Resources.log("Failed to init repository", e);
			e.printStackTrace();
			throw new RepositoryException("Failed to create repository");
		}		
	}
	
	/**
	 * @return the repository file name
	 */
	public String getFileName() {
		// The file is named after the GUID, e.g. "<guid>.dta", and placed in the results home.
		return getGUID().toString() + ".dta";
	}

	/**
	 * @return the underlying repository file.
	 */
	public synchronized File getRepositoryFile() {		
		return repository.getFile();
	}
	
	/**
	 * Puts a double value for a specific output id.
	 * 
	 * @param id the outputId
	 * @param simulation the simulation number
	 * @param d the scalar data to store
	 * 
	 * @throws RepositoryException if no output information 
	 * exists for the id or if an IOException occurs while
	 * writing.
	 */
	public synchronized void putData(String id, int simulation, double d) throws RepositoryException {		
		// Data stored without a time point is written at time point 0.
		putData(id, 0, simulation, MultiDimUtil.wrap(d));
	}
	
	/**
	 * Puts a 1D double array of values for a specific output id.
	 * 
	 * @param id the outputId
	 * @param simulation the simulation number
	 * @param d the 1D data array to store
	 * 
	 * @throws RepositoryException if no output information 
	 * exists for the id or if an IOException occurs while
	 * writing.
	 */
	public synchronized void putData(String id, int simulation, double[] d) throws RepositoryException {	
		putData(id, 0, simulation, MultiDimUtil.wrap(d));
	}	
	
	/**
	 * Puts a 2D double array of values for a specific output id.
	 * 
	 * @param id the outputId
	 * @param simulation the simulation number
	 * @param d the 2D data array to store
	 * 
	 * @throws RepositoryException if no output information 
	 * exists for the id or if an IOException occurs while
	 * writing.
	 */
	public synchronized void putData(String id, int simulation, double[][] d) throws RepositoryException {	
		putData(id, 0, simulation, MultiDimUtil.wrap(d));
	}	
	
	public synchronized void putData(String id, int simulation, MultiDimensionalDoubleArray data) throws RepositoryException {
		putData(id, 0, simulation, data);
	}
	
	/**
	 * Puts a n-dimensional double array of values for a specific output id.
	 * 
	 * @param id the outputId
	 * @param timePoint the time point
	 * @param simulation the simulation number
	 * @param data the n-dimensional data array to store
	 * 
	 * @throws RepositoryException if no output information 
	 * exists for the id or if an IOException occurs while
	 * writing.
	 */
	public synchronized void putData(String id, int timePoint, int simulation, MultiDimensionalDoubleArray data) throws RepositoryException {	
		OutputInfo info = outputInformation.getOutputInfo(id);
		if(info!=null) {
			try {
				// The cache entry is stored after the repository write.
				repository.putData(info, timePoint, simulation, data);
				putInCache(info, timePoint, simulation, data);
			} catch (IOException e) {
				Resources.log("Failed to write data", e);
				e.printStackTrace();
				throw new RepositoryException("Failed to put data for " + id);
			}			
		} else {
			throw new RepositoryException("Failed to put data for " + id + ": no output info found");
		}
	}
	
	public synchronized void putTimeDependentData(String id, int simulation, MultiDimensionalDoubleArray[] data) throws RepositoryException {	
		OutputInfo info = outputInformation.getOutputInfo(id);		
		if(info!=null) {
			try {
				repository.putTimeDependentData(info, simulation, data);
				putInAllTimePointsCache(info, simulation, data);
			} catch (Exception e) {
				Resources.log("Failed to write data", e);
				e.printStackTrace();
				throw new RepositoryException("Failed to put data for " + id);
			}			
		} else {
			throw new RepositoryException("Failed to put data for " + id + ": no output info found");
		}
	}
	
	public synchronized MultiDimensionalDoubleArray getData(String id, int timePoint, int simulation) throws RepositoryException {
		OutputInfo info = outputInformation.getOutputInfo(id);
		if(info == null) {
			throw new RepositoryException("Failed to read data for " + id + ": no output info found");
		}
		return getData(info, timePoint, simulation);		
	}
	
	public synchronized MultiDimensionalDoubleArray getData(OutputInfo info, int timePoint, int simulation) throws RepositoryException {
		// Cached arrays are returned as the same instance, not as a copy.
		MultiDimensionalDoubleArray data = getFromCache(info, timePoint, simulation);
		if(data == null) {
			if(contains(info)) {
				try {
					data = repository.readData(info, timePoint, simulation);
					putInCache(info, timePoint, simulation, data);
				} catch (IOException e) {
					Resources.log("Failed to read data", e);
					e.printStackTrace();
					throw new RepositoryException("Failed to read data for " + info);
				}
			} else {
				throw new RepositoryException("Failed to read data for " + info + ": no output info found");
			}
		}
		return data;
	}
	
	public synchronized MultiDimensionalDoubleArray[] getDataForAllTimePoints(String id, int simulation) throws RepositoryException {
		OutputInfo info = outputInformation.getOutputInfo(id);
		if(info == null) {
			throw new RepositoryException("Failed to read data for " + id + ": no output info found");
		}
		return getDataForAllTimePoints(info, simulation);		
	}
	
	public synchronized MultiDimensionalDoubleArray[] getDataForAllTimePoints(OutputInfo info, int simulation) throws RepositoryException {
		MultiDimensionalDoubleArray[] data = getFromAllTimePointsCache(info, simulation);
		if(data == null) {
			if(contains(info)) {
				try {
					data = repository.readDataForAllTimePoints(info, simulation);
					putInAllTimePointsCache(info, simulation, data);
				} catch (IOException e) {
					Resources.log("Failed to read data", e);
					e.printStackTrace();
					throw new RepositoryException("Failed to read data for " + info);
				}
			} else {
				throw new RepositoryException("Failed to read data for " + info + ": no output info found");
			}				
		}
		return data;
	}
	
	/**
	 * Reads a <code>double</code> value stored for a specific output
	 * reference.
	 * 
	 * @param ref the output reference to read data from
	 * @param timePoint the time point to read data from
	 * @param simulation the simulation number to read data from
	 * 
	 * @return the actual double stored for this output.
	 * 
	 * @throws RepositoryException if no output or output reference
	 * information exists for the reference or if an IOException occurs
	 * during read.
	 */
	public synchronized double getData(OutputReference ref, int timePoint, int simulation) throws RepositoryException {		
		OutputInfo info = getOutputInfo(ref.getOutputId());		
		if(info != null) {
			// pos is null when the indices of the reference cannot be resolved in this output.
			int[] pos = getPositions(info, ref);
			if(pos == null) {			
				throw new RepositoryException("Failed to read data for " + ref + ": no info found.");		
			}
			MultiDimensionalDoubleArray data = getData(info, timePoint, simulation);
			return data.get(pos);
		} else {
			throw new RepositoryException("Failed to read data for " + ref + ": no info found.");		
		}
	}
	
	/**
	 * Reads a <code>double[]</code> value stored for a specific output
	 * reference over all time points. The values read are cached.
	 *
	 * @param ref the output reference to read data from
	 * @param simulation the simulation number to read data from
	 * 
	 * @return a copy of the <code>double[]</code> stored for this output.
	 * 
	 * @throws RepositoryException if no output or output reference
	 * information exists for the reference or if an IOException occurs
	 * during read.	 
	 */
	public synchronized double[] getDataForAllTimePoints(OutputReference ref, int simulation) throws RepositoryException {
		double[] data = getFromAllTimePointsCache(ref, simulation);
		if(data == null) {
			OutputInfo info = getOutputInfo(ref.getOutputId());		
			if(info == null) {
				throw new RepositoryException("Failed to read data for " + ref + ": no info found.");
			}

			int[] pos = getPositions(info, ref);			
			// A reference is readable only if its indices resolve, a repository exists and the
			// repository holds data for the output.
			if(pos == null || repository == null || !repository.contains(info)) {
				throw new RepositoryException("Failed to read data for " + ref + ": no info found.");
			} else {
				try {
					data = repository.readDataForAllTimePoints(info, simulation, pos);

				} catch (IOException e) {
					throw new RepositoryException("Failed to read data for " + ref + ": no data found.");
				}
				putInAllTimePointsCache(ref, simulation, data);
			}
		}
		// The cached array is cloned so that changes made by the caller cannot alter later cached
		// reads.
		return data.clone();		
	}

	/**
	 * Reads a <code>double[]</code> value stored for the simulations of a specific output
	 * reference. The values read are cached.
	 *
	 * @param ref the output reference to read data from
	 * @param timePoint the time point to read data from	 
	 * 
	 * @return a copy of the <code>double[]</code> stored for this output.
	 * 
	 * @throws RepositoryException if no output or output reference
	 * information exists for the reference or if an IOException occurs
	 * during read.	 
	 */	
	public synchronized double[] getDataForAllSimulations(OutputReference ref, int timePoint) throws RepositoryException {
		double[] data = getFromAllSimulationsCache(ref, timePoint);
		if(data == null) {
			OutputInfo info = getOutputInfo(ref.getOutputId());		
			if(info == null) {
				throw new RepositoryException("Failed to read data for " + ref + ": no info found.");
			}
			
			int[] pos = getPositions(info, ref);			
			if(pos == null || repository == null || !repository.contains(info)) {
				throw new RepositoryException("Failed to read data for " + ref + ": no info found.");
			} else {
				try {
					data = repository.readDataForAllSimulations(info, timePoint, pos);
				} catch (IOException e) {
					throw new RepositoryException("Failed to read data for " + ref + ": no data found.");
				}			
				putInAllSimulationsCache(ref, timePoint, data);
			}
		}
		return data.clone();		
	}

	/**
	 * The result is the cached array itself, not a copy. It is null when the repository holds no
	 * time points, and an exception is thrown when no time data exists.
	 */
	public synchronized double[] getTime() throws RepositoryException {		
		double[] time=null;
		if(timeCache != null) {
			time = timeCache.get();
			if(time != null) {
				return time;
			}
		}
		OutputInfo timeInfo = getOutputInfo("time");
		if(contains(timeInfo)) {
			try {		
				int n = repository.getNumberOfTimePoints();
				if(timeInfo!=null && n!=0) {
					// Time is stored as a scalar output, so simulation 0 and an empty position
					// array are used to read the full time vector.
					time = repository.readDataForAllTimePoints(timeInfo, 0, new int[0]);
					timeCache = new SoftReference<double[]>(time);
					return time;
				} else {
					return null;
				}
			} catch (IOException ioe) {
				throw new RepositoryException("Error reading time", ioe);
			}			
		} else {
			throw new RepositoryException("No data for time");
		}
	}
	
	/**
	 * Returns 0 when no repository has been initialised.
	 */
	public synchronized int getNumberOfTimePoints() {
		if(repository==null) {
			return 0;
		} else {
			return repository.getNumberOfTimePoints();
		}
	}
	
	/**
	 * Returns 0 when no repository has been initialised.
	 */
	public synchronized long getFileSize() {
		if(repository==null) {
			return 0;
		} else {
			return repository.getFileSize();
		}
	}

	public synchronized void setTime(double[] time) throws RepositoryException {
		OutputInfo timeInfo = getOutputInfo("time");
		if(timeInfo == null) {
			throw new RepositoryException("No info stored for time vector");
		} else {
			try {
				repository.setTime(timeInfo, time);
				// The caller's array is cached as is, so a later getTime returns that same
				// instance while it is still softly reachable.
				timeCache = new SoftReference<double[]>(time);
			} catch (IOException e) {
				throw new RepositoryException("Failed to put data for time vector");
			}	
		}
	}	
	
	/**
	 * Returns 0 when no repository has been initialised; setNumberOfSimulations relies on this.
	 */
	public synchronized int getNumberOfSimulations() {
		if(repository==null) {
			return 0;
		} else {
			return repository.getNumberOfSimulations();
		}
	}
	
	public synchronized void setNumberOfSimulations(int n) throws RepositoryException {
		try {
			int currentNumberOfSimulations = getNumberOfSimulations();
			if(n!=currentNumberOfSimulations) {
				// Checksums are cleared only when going from one non-zero count to another
				// non-zero count; moving from or to zero keeps them.
				if(currentNumberOfSimulations!=0 && n!=0) {
					simulationInfo.clearCheckSums();
				}
				// Nothing is written when the requested count equals the current one.
				repository.setNumberOfSimulations(n);
			} 			
		} catch (IOException e) {
			Resources.log("Failed to set number of simulations", e);
			e.printStackTrace();
			throw new RepositoryException("Failed to set number of simulations");
		}		
	}

	/**
	 * @return true if a time vector has been set for this
	 * context model.
	 */
	public synchronized boolean isTimeSet() {
		// Decided from the repository's time point count, so without a repository this is always
		// false.
		return getNumberOfTimePoints() != 0;
	}
	
	/**
	 * Checks if this repository contains some data for
	 * this <code>OutputInfo</code> instance. 
	 */
	public synchronized boolean contains(OutputInfo info) {
		// True only when the id is registered in the output information and the repository itself
		// holds data for it.
		return info != null && repository != null
		&& outputInformation.contains(info.getId()) 
		&& repository.contains(info);
	}



	private static int[] getPositions(OutputInfo info, OutputReference ref) {
		String[] indices = ref.getIndices();
		return info.getIndices(indices);
	}
	
	/**
	 * Does nothing when no repository exists; an IOException is only logged, not passed on.
	 */
	public synchronized void setRepositoryFile(File file) {	
		if(repository != null) {
			try {
				repository.setFile(file);
			} catch (IOException e) {
				Resources.log("Failed to set repository file", e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Key for the four result caches; -1 in timePoint or simulation stands for "all time points"
	 * or "all simulations". The id must be non-null because its hash is taken at construction.
	 */
	public static class CacheKey {
		final int timePoint;
		final int simulation;
		final String id;
		final int hashCode;
		public CacheKey(String id, int timePoint, int simulation) {
			this.id = id;
			this.timePoint = timePoint;
			this.simulation = simulation;
			// The hash is fixed at construction since all fields are final. Example: id hash 5,
			// simulation 2, timePoint 3 gives ((31 + 5) * 31 + 2) * 31 + 3 = 34661.
			final int prime = 31;
			int result = 1;
			result = prime * result + id.hashCode();
			result = prime * result + simulation;
			result = prime * result + timePoint;
			hashCode = result;
		}
		@Override
		public int hashCode() {			
			return hashCode;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;		
			CacheKey other = (CacheKey) obj;
			if (other == null || other.id == null) {
				return false;
			}
			if (!id.equals(other.id)) {
				return false;
			}
			if (simulation != other.simulation) {
				return false;
			}
			if (timePoint != other.timePoint) {
				return false;
			}
			return true;
		}		
	}
	
	private void putInCache(OutputInfo info, int timePoint, int simulation, MultiDimensionalDoubleArray data) {
		resultsCache.put(new CacheKey(info.getId(), timePoint, simulation), data);
	}
	
	private MultiDimensionalDoubleArray getFromCache(OutputInfo info, int timePoint, int simulation) {
		return (MultiDimensionalDoubleArray) resultsCache.get(new CacheKey(info.getId(), timePoint, simulation));
	}
	
	private void putInAllTimePointsCache(OutputInfo info, int simulation, MultiDimensionalDoubleArray[] data) {
		resultsForAllTimePointsCache.put(new CacheKey(info.getId(), -1, simulation), data);
	}
	
	private MultiDimensionalDoubleArray[] getFromAllTimePointsCache(OutputInfo info, int simulation) {
		return (MultiDimensionalDoubleArray[]) resultsForAllTimePointsCache.get(new CacheKey(info.getId(), -1, simulation));
	}
	
	private void putInAllSimulationsCache(OutputReference ref, int timePoint, double[] data) {
		// The key uses the reference name rather than the output id, so the values read for one
		// reference position are cached separately from whole-output data.
		referenceForAllSimulationsCache.put(new CacheKey(ref.getName(), timePoint, -1), data);
	}
	
	private double[] getFromAllSimulationsCache(OutputReference ref, int timePoint) {
		return (double[]) referenceForAllSimulationsCache.get(new CacheKey(ref.getName(), timePoint, -1));
	}
	
	private void putInAllTimePointsCache(OutputReference ref, int simulation, double[] data) {
		referenceForAllTimePointsCache.put(new CacheKey(ref.getName(), -1, simulation), data);
	}
	
	private double[] getFromAllTimePointsCache(OutputReference ref, int simulation) {
		return (double[]) referenceForAllTimePointsCache.get(new CacheKey(ref.getName(), -1, simulation));
	}

    /**
     * The file keeps its name and is only moved to the new results directory.
     */
    public synchronized void notifyResultDirChanged(File resultsHome) throws IOException {
    	File oldFile = repository.getFile();
    	repository.setFile(new File(resultsHome, oldFile.getName()));
    }
    
    @Override
    public SimulationModel getParent() {
    	return parent;
    }

	public void addNotify() {
	}

	public void removeNotify() {		
	}

	/**
	 * The parent must be a SimulationModel; any other node type fails the cast.
	 */
	public void setParent(IModelNode parent) {
		this.parent = (SimulationModel) parent;
	}
	
    // Notification ********************************

	public void notifyModified() {
		modifiedDelegate.notifyModified();
	}

	@Override
	public long getModificationDate() {
		return modifiedDelegate.getModificationDate();
	}

	public void setModificationDate(long modificationDate) {
		modifiedDelegate.setModificationDate(modificationDate);
	}
	
	/**
	 * This node keeps no validation state, so the result and severity are always null.
	 */
	@Override
	public ValidationResult getValidationResult() {		
		return null;
	}

	@Override
	public Severity getValidationState() {		
		return null;
	}

	@Override
	public void invalidate() {		
	}

	public boolean isValidated() {
		return false;
	}

	public void removeValidationListener(IValidationListener l) {
		
	}

	public void setValidationListener(IValidationListener l) {
		
	}

	@Override
	public void setValidationResult(ValidationResult result) {
		
	}

    /**
	 * Accept-method of the Visitor pattern; does nothing for this node.
	 * @param v the visitor
	 */
	@Override
	public void accept(IVisitor v) {
	}                      
}
