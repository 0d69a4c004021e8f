/*
 * Generates the Java source for a snapshot, which keeps for each entry a history of times and
 * values. _initIteration resets each history to one point: the start time and the
 * initial-condition value. Each call to _eventOccured appends the current time and the target
 * value. _calculate looks up the history at the current model time. The target and
 * initial-condition methods are written without a cache, and the calculate method with one.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.SnapshotEntry;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.simulation.model.SimulationUtil;

public class SnapshotClassWriter extends EntryDataObjectClassWriter<Snapshot> {
	/**
	 * Combined with the parent's addCache(). writeVariables and writeSnapshotCalculateMethod turn
	 * it on, and the _ic and _target writers turn it off.
	 */
	boolean writeCache;

	@Override
	public boolean addCache() {
		return writeCache && super.addCache();
	}

	public void setWriteCache(boolean writeCache) {
		this.writeCache = writeCache;
	}

	@Override
	public void writeInitializer() {
		int totalSize = getTotalSize(getEnabledSize());
		// Only an array-valued snapshot needs a static initializer; it fills each slot with an
		// empty history and marks every cache entry as -1.
		if (getDimension() > 0) {
			writeInitializerOpen();
			if (addCache() && getDimension() > 0) {
				print("java.util.Arrays.fill( " + getSuffixedName("_cacheFlag") + ",-1);");
			}
			println("for( int i=0; i<" + totalSize + "; i++ ) {");
			println(getSuffixedName("_timeMemory") + "[i]=new NoLimitDoubleArray();");
			println(getSuffixedName("_memory") + "[i]=new NoLimitDoubleArray();");
			println("}");

			writeInitializerClose();
		}

	}

	@Override
	public void writeVariables() {
		Snapshot snapshot = getObject();
		if (getDimension() == 0) {
			println("private static final NoLimitDoubleArray " + getSuffixedName("_timeMemory")
					+ " = new NoLimitDoubleArray();");
			println("private static final NoLimitDoubleArray " + getSuffixedName("_memory")
					+ " = new NoLimitDoubleArray();");
		} else {
			int columns = getTotalSize();
			println("private static final NoLimitDoubleArray[] " + getSuffixedName("_timeMemory")
					+ " = new NoLimitDoubleArray[" + columns + "];");

			println("private static final NoLimitDoubleArray[] " + getSuffixedName("_memory")
					+ " = new NoLimitDoubleArray[" + columns + "];");

		}
		// The cache is switched on before the parent's variables are written.
		setWriteCache(true);
		super.writeVariables();
	}

	@Override
	public void writeMethods() {
		ParserUtil.setCurrentOwner(getObject());
		writeInitMethod();
		writeInitBatchMethod();
		writeInitialConditionExpression();
		writeGetTargetExpression();
		writeEventOccuredMethod();
		writeSnapshotCalculateMethod();
		ParserUtil.setCurrentOwner(null);
		writeGetResultMethod();
	}

	private void writeInitialConditionExpression() {
		// The initial-condition method is written uncached; it supplies the value stored at the
		// start time.
		setWriteCache(false);
		Snapshot snapshot = getObject();
		writeMethodOpen(getSuffixedName("_ic"), snapshot.getDimensionForScenario());
		writeSwitchStatement(SnapshotEntry.SNAPSHOT_INITIAL_VALUE);
		writeMethodEndForCachedObject();
	}

	private void writeGetTargetExpression() {
		setWriteCache(false);
		Snapshot snapshot = getObject();
		writeMethodOpen(getSuffixedName("_target"), snapshot.getDimensionForScenario());
		writeSwitchStatement(SnapshotEntry.SNAPSHOT_TARGET);
		writeMethodEndForCachedObject();
	}

	private void writeEventOccuredMethod() {
		print("public static void " + getSuffixedName("_eventOccured") + "(");
		if (getDimension() > 0) {
			writeMethodIntArguments(getDimension());
			print(",");
		}
		println("int eventNumber, double[] states ) {");
		// The generated method does not check eventNumber, so every call appends one (time,
		// target) pair to the history at the given position.
		String time = getTime();
		String value = null;
		String indices = getIndicesString();
		value = getSuffixedName("_target") + "(" + indices + ")";
		print(getSuffixedName("_timeMemory"));
		print(getPositionReference());
		println(".add( " + time + " );");
		print(getSuffixedName("_memory"));
		print(getPositionReference());
		println(".add( " + value + " );");
		writeMethodClose();
	}

	public void writeInitBatchMethod() {
		// A new batch leaves the histories unchanged; only _initIteration resets them.
		print("public static void " + getSuffixedName("_initBatch") + "() {");
		print("}");

	}

	private void writeInitMethod() {
		println("public static void " + getSuffixedName("_initIteration") + "() {");
		// Every history starts with a point at the simulation start time.
		double t0 = SimulationUtil.getSimulationSettings(getProject()).getStartTime();
		int[] size = getEnabledSize();
		if (getDimension() == 0) {
			println(getSuffixedName("_timeMemory") + ".clear();");
			println(getSuffixedName("_memory") + ".clear();");
			println(getSuffixedName("_timeMemory") + ".add(" + t0 + ");");
			println(getSuffixedName("_memory") + ".add(" + getSuffixedName("_ic") + "());");
		} else {
			String indices = getIndicesString();
			// i counts the flattened entry position in the order that writeForIndicesOpen visits
			// the indices.
			print("int i=0;");

			writeForIndicesOpen(size, true);
			println(getSuffixedName("_timeMemory") + "[i].clear();");
			println(getSuffixedName("_memory") + "[i].clear();");
			println(getSuffixedName("_timeMemory") + "[i].add(" + t0 + ");");
			println(getSuffixedName("_memory") + "[i].add(" + getSuffixedName("_ic") + "("
					+ indices + "));");

			print("i++;");
			writeForIndicesClose(size.length);
		}
		writeMethodClose();
	}

	private void writeSnapshotCalculateMethod() {
		// The cache is switched back on so that the result of the history lookup is stored through
		// writeCacheEquals.
		setWriteCache(true);
		writeMethodStartForCachedObject();
		println( "double time=_Model._time;" );
		print( "" );
		writeCacheEquals();
		print("EcoMath.useInputBelow(" + getSuffixedName("_timeMemory") );
		print(getPositionReference());
		print( ".toArray()," + getSuffixedName("_memory") );
		print(getPositionReference());
		println( ".toArray(),time );" );
		writeMethodEndForCachedObject();
	}
}
