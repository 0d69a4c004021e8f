/*
 * Holds the settings and bookkeeping for one simulation run: type, method, name and scenario, time
 * span and unit, solver and tolerance settings, sampling values, probabilistic input ids with an
 * optional per-output mapping, group data, four stage checksums and a creation date. Most fields
 * are plain values read and written through accessors. clearCheckSums resets the stage checksums.
 * getProbablisticInputsMappedForOutput chooses between the mapping and the full input list. clone
 * makes a shallow copy, so lists, maps, arrays, the date and the solver object stay shared with
 * the original.
 */
package se.belbezo.ecolego.simulation.model;

import java.util.Date;
import java.util.List;
import java.util.Map;

import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.math.common.ESamplingType;

/**
 * Will contain information required to run simulations, parameterprocessing,
 * etc.
 * 
 */
public class SimulationInfo implements Cloneable {

	SimulationSettings.SimulationType simulationType;
	String method;
	String name;
	String scenario;

	double startTime;
	double endTime;
	IUnit timeUnit;

	boolean batchMode;
	boolean cacheMode;
	boolean internalCacheMode;
	SolverSettingPage solver;
	double absTol;
	double relTol;
	long totalSimulationTime;

	/**
	 * Boxed, so it starts as null rather than 0, unlike the primitive sampling fields below, which
	 * all start at 0.
	 */
	Long seed;
	int n;
	int p;
	ESamplingType s;
	int order;
	int mi;
	int nr;
	int r;
	int k;
	double percentage;
	List<String> probablisticInputIds;

	String modelName;

	int evaluations;

	Map<GUID, Long> checksums;

	/**
	 * Four per-stage checksums that start at 0L and go back to 0L through clearCheckSums.
	 */
	long parameterProcessingChecksum;
	long preProcessingChecksum;
	long simulationChecksum;
	long postProcessingChecksum;

	boolean useDates;
	/**
	 * The arrays are stored and returned by reference, so a caller that changes an array after
	 * setGrps or setGroupNames changes this object's view of it.
	 */
	private int[] grps;
	private String[] groupNames;
	private Map<String,List<String>> parametersToOutputMapping;
	private Date date;
	
	
	/**
	 * Stamps the creation time. A clone keeps the same Date instance, so both copies report the
	 * original creation time.
	 */
	public SimulationInfo() {
		setDate(new Date(System.currentTimeMillis()));
	}
	
	public long getParameterProcessingChecksum() {
		return parameterProcessingChecksum;
	}

	public void setParameterProcessingChecksum(long parameterProcessingChecksum) {
		this.parameterProcessingChecksum = parameterProcessingChecksum;
	}

	public long getPreProcessingChecksum() {
		return preProcessingChecksum;
	}

	public void setPreProcessingChecksum(long preProcessingChecksum) {
		this.preProcessingChecksum = preProcessingChecksum;
	}

	public long getSimulationChecksum() {
		return simulationChecksum;
	}

	public void setSimulationChecksum(long simulationChecksum) {
		this.simulationChecksum = simulationChecksum;
	}

	public long getPostProcessingChecksum() {
		return postProcessingChecksum;
	}

	public void setPostProcessingChecksum(long postProcessingChecksum) {
		this.postProcessingChecksum = postProcessingChecksum;
	}

	public SimulationSettings.SimulationType getSimulationType() {
		return simulationType;
	}

	public void setSimulationType(SimulationSettings.SimulationType simulationType) {
		this.simulationType = simulationType;
	}

	public String getMethod() {
		return method;
	}

	/**
	 * The argument is stored as the method unchanged. No check is made that it is non-null or
	 * known.
	 */
	public void setMethod(String key) {
		this.method = key;
	}

	public Long getSeed() {
		return seed;
	}

	public void setSeed(Long seed) {
		this.seed = seed;
	}

	public int getN() {
		return n;
	}

	public void setN(int n) {
		this.n = n;
	}

	public int getP() {
		return p;
	}

	public void setP(int p) {
		this.p = p;
	}

	public ESamplingType getS() {
		return s;
	}

	public void setS(ESamplingType s) {
		this.s = s;
	}

	
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getMi() {
		return mi;
	}

	public void setMi(int mi) {
		this.mi = mi;
	}

	public int getNr() {
		return nr;
	}

	public void setNr(int nr) {
		this.nr = nr;
	}

	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
	}

	
	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public int getK() {
		return k;
	}

	public void setK(int k) {
		this.k = k;
	}

	/**
	 * Stores the caller's list itself, not a copy. The same list is what the fallback path of
	 * getProbablisticInputsMappedForOutput returns.
	 */
	public void setProbablisticInputIds(List<String> probablisticInputIds) {
		this.probablisticInputIds = probablisticInputIds;
	}

	public List<String> getProbablisticInputIds() {
		return probablisticInputIds;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getScenario() {
		return scenario;
	}

	public void setScenario(String s) {
		this.scenario = s;
	}

	/**
	 * Resets only the four stage checksums to 0L. Every other field, including seed and the
	 * sampling values, keeps its value.
	 */
	public void clearCheckSums() {
		parameterProcessingChecksum = 0L;
		preProcessingChecksum = 0L;
		simulationChecksum = 0L;
		postProcessingChecksum = 0L;
	}

	public void setUseDates(boolean useDates) {
		this.useDates = useDates;
	}

	public boolean isUseDates() {
		return useDates;
	}

	public void setGrps(int[] grps) {
		this.grps = grps;
	}

	public int[] getGrps() {
		return grps;
	}
	
	/**
	 * Can return <code>null</code>
	 */
	public String[] getGroupNames() {
		return groupNames;
	}

	public void setGroupNames(String[] groupNames) {
		this.groupNames = groupNames;
	}

	public void setParameterToOutputMapping(Map<String, List<String>> parameterToOutputMapping) {
		this.parametersToOutputMapping = parameterToOutputMapping;
	}

	public Map<String, List<String>> getParameterToOutputMapping() {
		return parametersToOutputMapping;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * If either the output id or the mapping is null, the full input list is returned. Otherwise
	 * only the mapping is consulted, so an id missing from a set mapping gives null. For example,
	 * with mapping {"A" -> ["x"]}, "A" gives ["x"], null gives the full list, and "B" gives null.
	 */
	public List<String> getProbablisticInputsMappedForOutput(String outputId) {
		if( outputId == null || parametersToOutputMapping == null) {
			return getProbablisticInputIds();
		} else {
			return parametersToOutputMapping.get(outputId);
		}
	}
	
	@Override
	public SimulationInfo clone() {
		try {
			// Object.clone copies field values only. Because the class implements Cloneable, this
			// call is not expected to throw, and the catch branch prints the trace and returns
			// null.
			return (SimulationInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public double getStartTime() {
		return startTime;
	}

	public void setStartTime(double start) {
		this.startTime = start;
	}

	public double getEndTime() {
		return endTime;
	}

	public void setEndTime(double end) {
		this.endTime = end;
	}

	public IUnit getTimeUnit() {
		return timeUnit;
	}

	public void setTimeUnit(IUnit timeUnit) {
		this.timeUnit = timeUnit;
	}

	public boolean isBatchMode() {
		return batchMode;
	}

	public void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
	}

	public boolean isCacheMode() {
		return cacheMode;
	}

	public void setCacheMode(boolean cacheMode) {
		this.cacheMode = cacheMode;
	}

	public SolverSettingPage getSolver() {
		return solver;
	}

	public void setSolver(SolverSettingPage solver) {
		this.solver = solver;
	}

	public double getAbsTol() {
		return absTol;
	}

	public void setAbsTol(double absTol) {
		this.absTol = absTol;
	}

	public double getRelTol() {
		return relTol;
	}

	public void setRelTol(double relTol) {
		this.relTol = relTol;
	}

	public long getTotalSimulationTime() {
		return totalSimulationTime;
	}

	public void setTotalSimulationTime(long simulationTime) {
		this.totalSimulationTime = simulationTime;
	}

	public boolean isInternalCacheMode() {
		return internalCacheMode;
	}

	public void setInternalCacheMode(boolean internalCacheMode) {
		this.internalCacheMode = internalCacheMode;
	}

	/**
	 * The Integer is unboxed into the int field, so passing null throws a NullPointerException.
	 */
	public void setEvaluations(Integer evaluations) {
		this.evaluations = evaluations;
	}

	public int getEvaluations() {
		return evaluations;
	}

}
