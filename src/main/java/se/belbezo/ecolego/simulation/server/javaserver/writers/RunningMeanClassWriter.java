/*
 * Generates the Java source for a running mean. The generated state's derivative is the target
 * expression, so the model integrates the target, and the mean is that integral divided by the
 * time spent recording. The generated code keeps static fields for the last store time, the
 * recorded time and, for each entry, a history of times and values. While results are being read,
 * or when the time is at or before the last stored time, the mean is looked up in that history
 * instead. writeVariables computes the recording flags that the method writers read, so it must
 * run before writeMethods.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.util.CacheUtil;

public class RunningMeanClassWriter extends EntryDataObjectClassWriter<RunningMean> {

	/**
	 * Combined with the parent's addCache(); it stays false until setWriteCache(true) is called,
	 * and writeGetTargetExpression sets it back to false.
	 */
	boolean writeCache;
	private boolean hasResetExpression;
	/**
	 * True when any enabled entry has a start or stop recording event; it decides whether
	 * _integrating is declared, set and checked in the generated code.
	 */
	private boolean hasRecordExpression;
	private boolean hasStopRecordingEvent;

	@Override
	public boolean addCache() {
		return writeCache && super.addCache();
	}

	/**
	 * Flag to target expressions to produce a cache method or not.
	 * 
	 * @param writeCache
	 *            true if a cache should be written
	 */
	public void setWriteCache(boolean writeCache) {
		this.writeCache = writeCache;
	}

	@Override
	public void writeInitializer() {
		// Only array-valued means need a static initializer; in the scalar case the
		// NoLimitDoubleArray fields get their values where they are declared in writeVariables.
		int totalSize = getTotalSize(getEnabledSize());
		if (getDimension() > 0) {
			writeInitializerOpen();
			if (addCache()) {
				// write the cache flag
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
		// These checks must come first, because the declarations below and every later method
		// writer branch on the flags they set.
		checkHasResetExpression();
		checkHasRecordExpression();
		checkHasStopRecordingEvent();
		int[] size = getEnabledSize();
		int totalSize = getTotalSize(size);
		writeArrayVariable(getSuffixedName("_lastTime"), "double", true, true);
		// Set only while the generated getResult runs, so that _calculate answers from the stored
		// history rather than from the live state.
		writeArrayVariable(getSuffixedName("_readingResults"), true, false);
		if (hasRecordExpression) {
			if (getDimension() == 0) {
				writeArrayVariable(getSuffixedName("_integrating"), "boolean", "private static",
						true, false);
			} else {
				writeArrayVariable(getSuffixedName("_integrating"), "boolean", "private static",
						true, false, 1);
			}
		}
		// A scalar mean uses single fields, while an array-valued mean uses arrays of totalSize
		// entries in the order the index loops visit them.
		if (getDimension() == 0) {
			writeArrayVariable(getSuffixedName("_totalTime"), "double", true, true);
			println("private static final NoLimitDoubleArray " + getSuffixedName("_timeMemory")
					+ " = new NoLimitDoubleArray();");
			println("private static final NoLimitDoubleArray " + getSuffixedName("_memory")
					+ " = new NoLimitDoubleArray();");
		} else {
			writeArrayVariable(getSuffixedName("_totalTime"), "double", true, true, totalSize);
			println("private static final NoLimitDoubleArray[] " + getSuffixedName("_timeMemory")
					+ " = new NoLimitDoubleArray[ " + totalSize + "];");

			println("private static final NoLimitDoubleArray[] " + getSuffixedName("_memory")
					+ " = new NoLimitDoubleArray[" + totalSize + "];");
		}

	}

	private void checkHasResetExpression() {
		hasResetExpression = hasResetExpression(getProject(), getObject());
	}

	/**
	 * Scans the enabled index combinations and stops at the first one whose reset event is not
	 * null; the indices are wrapped for the project's scenario before each lookup, so an empty
	 * index set gives false.
	 */
	public static boolean hasResetExpression(EcolegoProject project, RunningMean r) {
		boolean hasResetExpression = false;
		ScenarioIndexWrapper wrapper = new ScenarioIndexWrapper(project);
		Iterator<Object[]> i = DomainUtil.iterateIndices(r, true, false, true);
		while (i.hasNext() && !hasResetExpression) {
			Object[] indices = i.next();
			hasResetExpression |= PropertyHelper.getResetEvent(r, wrapper.wrap(indices)) != null;
		}
		return hasResetExpression;
	}

	private void checkHasRecordExpression() {
		hasRecordExpression = false;
		RunningMean r = getObject();
		Iterator<Object[]> i = DomainUtil.iterateIndices(r, true, false, true);
		// The loop ends as soon as any entry has either a start or a stop recording event.
		while (i.hasNext() && !hasRecordExpression) {
			Object[] indices = i.next();

			hasRecordExpression |= PropertyHelper.getStartRecordingEvent(r, wrap(indices)) != null;
			hasRecordExpression |= PropertyHelper.getStopRecordingEvent(r, wrap(indices)) != null;
		}
	}

	private void checkHasStopRecordingEvent() {
		hasStopRecordingEvent = false;
		RunningMean r = getObject();
		Iterator<Object[]> i = DomainUtil.iterateIndices(r, true, false, true);
		while (i.hasNext() && !hasStopRecordingEvent) {
			Object[] indices = i.next();
			hasRecordExpression |= PropertyHelper.getStartRecordingEvent(r, wrap(indices)) != null;

		}
	}

	@Override
	public void writeMethods() {
		// While the expression-bearing methods are written, this running mean is the parser's
		// current owner; it is cleared before the result method is written.
		ParserUtil.setCurrentOwner(getObject());
		writeInitMethod();
		writeInitBatchMethod();
		writeGetTargetExpression();
		writeMeanInitialConditionMethod();
		writeMeanDiffMethod();
		writeStoreMethod();
		writeMeanCalculateMethod();
		writeEventOccuredMethod();
		ParserUtil.setCurrentOwner(null);
		writeGetResultMethod();
	}

	@Override
	protected void writeGetResultMethodImpl(String calculateMethodName) {
		// The finally block clears _readingResults even when the calculation throws, so later
		// _calculate calls go back to the live formula.
		print("try {  ");
		print(getSuffixedName("_readingResults") + "=true;");
		super.writeGetResultMethodImpl(calculateMethodName);
		print("} finally { ");
		print(getSuffixedName("_readingResults") + "=false;");
		print("}");
	}

	private void writeGetTargetExpression() {
		setWriteCache(false);
		RunningMean recorder = getObject();
		writeMethodOpen(getSuffixedName("_target"), recorder.getDimensionForScenario());
		writeSwitchStatement(RecorderEntry.TARGET_EXPRESSION);
		writeMethodEndForCachedObject();
	}

	private void writeMeanInitialConditionMethod() {
		// just return zero, as the running mean is zero for the current iteration
		writeMethodOpen(getSuffixedName("_ic"), getObject().getDimensionForScenario());
		// The integrated state therefore starts at zero in every iteration.
		println("return 0;");
		writeMethodClose();
	}

	private void writeMeanDiffMethod() {
		writeMethodOpen(getSuffixedName("_Diff"), getObject().getDimensionForScenario());
		// When recording is off for an entry the derivative is 0, so the integral stays fixed
		// until a start recording event sets _integrating again.
		if (hasRecordExpression) {
			println("if( " + getSuffixedName("_integrating"));
			if (getDimension() > 0) {
				print("[" + getPositionString() + "]");
			}
			println("){");
		}
		String indices = getIndicesString();
		println("return " + getSuffixedName("_target") + "(" + indices + ");");
		if (hasRecordExpression) {
			println("} else {");
			println("return 0;");
			println("}");
		}
		writeMethodClose();
	}

	/**
	 * Emits _store. For each enabled entry it always adds dt to the elapsed time, and appends time
	 * and value to the history only when the value differs from the last stored one.
	 */
	private void writeStoreMethod() {
		// always store at time t, what happens
		// between storage events is not stored
		println("public static void " + getSuffixedName("_store") + "() {");
		boolean batch = getBatchSet() != null;
		RunningMean mean = getObject();
		// posRef selects the entry's slot in the history and time arrays when the mean is
		// array-valued.
		String posRef = (getDimension() == 0) ? "" : "[pos]";
		int statePosition = getHelper().getFixedStatePosition(mean);
		if (batch) {
			println("final int batch=_Model._batchNumber;");
		}
		if (getDimension() > 0) {
			println("int pos=0;");
		}
		println("double value;");
		println("NoLimitDoubleArray memory;");
		println("final double time = _Model._time;");
		// dt is the time since the previous _store call, or since the start time set by
		// _initIteration or _initBatch.
		println("final double dt=time-" + getSuffixedName("_lastTime") + ";");
		int[] size = getEnabledSize();
		writeForIndicesOpen(size, true);
		if (hasRecordExpression) {
			println("if( " + getSuffixedName("_integrating"));
			if (getDimension() > 0) {
				print("[" + getPositionString() + "]");
			}
			println("){");
		}

		// With batches, only entries whose state belongs to the current batch are stored, and only
		// those get dt added.
		if (batch) {
			print("if( _Model._batchForState[");
			if (getDimension() > 0) {
				print("pos+");
			}
			println(statePosition + "]==batch ){ ");
		}

		println("value=" + getName() + "(" + getIndicesString() + ");");
		println("memory=" + getSuffixedName("_memory") + posRef + ";");
		// only record time and value when the value has changed
		println("if( memory.size() == 0 || memory.getLastValue() != value ) {");

		println(getSuffixedName("_timeMemory") + posRef + ".add( time );");
		println("memory.add( value );");
		println("}");
		// Because this line sits inside the integrating and batch guards, _totalTime counts only
		// time during which the entry was being recorded.
		println(getSuffixedName("_totalTime") + posRef + "+=dt;");
		if (batch) {
			println("}");
		}

		if (hasRecordExpression) {
			println("}");
		}

		if (getDimension() > 0) {
			print("pos++;");
		}
		writeForIndicesClose(size.length);
		// _lastTime is updated once after the loop, so every entry uses the same dt.
		println(getSuffixedName("_lastTime") + "=time;");
		writeMethodClose();
	}

	private void writeInitMethod() {
		RunningMean mean = getObject();
		println("public static void " + getSuffixedName("_initIteration") + "() {");
		int[] size = getEnabledSize();
		int totalSize = getTotalSize(size);
		// The starting recording state of each entry is worked out while the code is generated and
		// is emitted as constants.
		boolean[] integrating = new boolean[totalSize];
		int pos = 0;
		// Elapsed time counts from the start time, as _initBatch also sets it.
		print(getSuffixedName("_lastTime") + "="
				+ SimulationUtil.getStartTime(getProject().getDataModel().getSimulationSettings()) + ";");
		if (getDimension() == 0) {
			print(getSuffixedName("_totalTime") + "=0;");
		} else {
			print("for( int i=0; i<" + getSuffixedName("_totalTime") + ".length; i++ ) {");
			print(getSuffixedName("_totalTime") + "[i]=0;");
			print("}");
		}
		if (hasRecordExpression) {

			// the initial integrating state depends on
			// the start recording events
			Iterator<Object[]> i = DomainUtil.iterateIndices(getObject(), true, false, true);
			// Entries that wait for a start recording event begin with integrating set to false;
			// all others begin recording at once.
			while (i.hasNext()) {
				// by default, integrate if not waiting for
				// a start recording event
				integrating[pos++] = PropertyHelper.getStartRecordingEvent(getObject(),
						i.next()) == null;

			}
			print(getSuffixedName("_integrating"));
			if (getDimension() == 0) {
				print("=");
				// A scalar mean has exactly one enabled entry, so index 0 holds its flag.
				print(integrating[0] ? "true" : "false");
				print(";");
			} else {
				writeAssignArrayValues(integrating);
			}
		}
		getHelper().getFixedStatePosition(mean);
		String posRef = (mean.getDimensionForScenario() == 0) ? "" : "[pos]";
		println("final double time = "
				+ SimulationUtil.getStartTime(getProject().getDataModel().getSimulationSettings())
				+ ";");
		// pos counts the flattened entry position in the same order that writeForIndicesOpen
		// visits the indices.
		print("int pos=0;");
		writeForIndicesOpen(size, true);
		print(getSuffixedName("_memory") + posRef + ".clear();");
		print(getSuffixedName("_timeMemory") + posRef + ".clear();");
		// Each history is reset to a single point at the start time. Its value is the target, or
		// 0.0 for an entry that is not yet recording.
		print(getSuffixedName("_timeMemory") + posRef + ".add( time );");
		if (hasRecordExpression) {
			print("if( " + getSuffixedName("_integrating") + posRef + ") {");
		}
		print(getSuffixedName("_memory") + posRef + ".add( " + getSuffixedName("_target") + "("
				+ getIndicesString() + "));");
		if (hasRecordExpression) {
			print("} else {");
			println(getSuffixedName("_memory") + posRef + ".add( 0.0 );");
			println("}");
		}
		println("pos++;");
		writeForIndicesClose(size.length);
		writeMethodClose();
	}

	/**
	 * A new batch only moves _lastTime back to the start time; the recorded time and the histories
	 * are left as they are.
	 */
	private void writeInitBatchMethod() {
		RunningMean mean = getObject();
		println("public static void " + getSuffixedName("_initBatch") + "() {");
		println("final double time = "
				+ SimulationUtil.getStartTime(getProject().getDataModel().getSimulationSettings())
				+ ";");
		print(getSuffixedName("_lastTime") + "=time;");
		writeMethodClose();
	}

	private void writeMeanCalculateMethod() {
		writeMethodStartForCachedObject();
		RunningMean recorder = getObject();
		String indices = getIndicesString();
		String posString = (recorder.getDimensionForScenario() > 0) ? "[" + getPositionString()
				+ "]" : "";
		println("final double time=_Model._time;");
		// The history branch covers result reading, and any time not later than the last stored
		// time, by looking up the recorded time and value arrays at the current time.
		println("if( " + getSuffixedName("_readingResults") + " || time<="
				+ getSuffixedName("_timeMemory") + posString + ".getLastValue() ){");
		print("");
		writeCacheEquals();
		println("EcoMath.useInputBelow(" + getSuffixedName("_timeMemory") + posString + ".toArray(),"
				+ getSuffixedName("_memory") + posString + ".toArray(),time );");
		println("} else {");
		int statePosition = getHelper().getFixedStatePosition(recorder);
		// The integrated target sits in the model state at this object's fixed state position plus
		// the entry's flattened position.
		println("final double summedTarget=_Model._states[" + statePosition + "+"
				+ getPositionString() + "];");
		// t adds the span since the last store to the recorded time. Example: the state is 12,
		// _totalTime is 3, _lastTime is 3 and time is 4, so t=4 and the mean is 3.
		println("final double t=" + getSuffixedName("_totalTime") + posString + "+time-"
				+ getSuffixedName("_lastTime") + ";");
		println("if( t > 0.0 ) { ");
		writeCacheEquals();
		println("summedTarget/t;");
		println("} else {");
		// when t is zero, the running mean is the
		// current target value
		writeCacheEquals();
		// When t is zero, no time has been recorded, so the mean falls back to the current target
		// value.
		println(getSuffixedName("_target") + "(" + indices + ");");
		println("}");
		println("}");
		writeMethodEndForCachedObject();
	}

	private void writeEventOccuredMethod() {
		RunningMean mean = getObject();
		print("public static void " + getSuffixedName("_eventOccured") + "(");
		if (getDimension() > 0) {
			writeMethodIntArguments(getDimension());
			print(",");
		}
		println("int eventNumber, double[] states ) {");
		// A TreeMap keeps the event positions sorted, so the switch cases come out in ascending
		// order, each holding the commands of every entry that the event affects.
		Map<Integer, List<StringBuilder>> eventCommands = new TreeMap<Integer, List<StringBuilder>>();
		try {
			ParserUtil.setCurrentOwner(mean);
			Iterator<Object[]> i = DomainUtil.iterateIndices(mean, true, false, true);
			while (i.hasNext()) {
				Object[] indices = i.next();
				ParserUtil.setCurrentIndices(indices);
				// compute the local position
				int localPosition = 0;
				if (indices.length > 0) {
					localPosition += getEnabledIndices()[0].indexOf(indices[0]);
				}
				if (indices.length > 1) {
					localPosition += getEnabledIndices()[1].indexOf(indices[1])
							* getEnabledSize()[0];
				}
				// handle reset flow expression
				Equation e = PropertyHelper.getResetEvent(mean, indices);
				if (e != null) {
					// The first token of the event expression is taken as an inventory reference
					// to a DiscreteEvent; its index names are resolved under the current owner and
					// indices set above.
					InventoryReference ref = (InventoryReference) e.getTokens().get(0);
					Object[] eventIndices = ParserUtil.resolveIndexNames(ref);
					int eventPosition = getHelper().getEventPosition((DiscreteEvent) ref.getInventory(),
							eventIndices);
					int statePosition = getHelper().getFixedStatePosition(mean);
					// A reset sets both the entry's integrated state and its recorded time to
					// zero, so the mean starts again from the next step.
					StringBuilder command = new StringBuilder("states[").append(statePosition)
							.append("+").append(localPosition).append("]=0;");
					command.append(getSuffixedName("_totalTime"));
					if (getDimension() > 0) {
						command.append("[").append(localPosition).append("]");
					}
					command.append("=0;");
					CacheUtil.addToListCache(eventPosition, command, eventCommands);
				}
				// handle start recording expression
				e = PropertyHelper.getStartRecordingEvent(mean, indices);
				if (e != null) {
					InventoryReference ref = (InventoryReference) e.getTokens().get(0);
					Object[] eventIndices = ParserUtil.resolveIndexNames(ref);
					int eventPosition = getHelper().getEventPosition((DiscreteEvent) ref.getInventory(),
							eventIndices);
					StringBuilder command = new StringBuilder(getSuffixedName("_integrating"));
					if (getDimension() > 0) {
						command.append("[").append(localPosition).append("]");
					}
					command.append("=true;");
					CacheUtil.addToListCache(eventPosition, command, eventCommands);
				}
				// handle stop recording expression
				e = PropertyHelper.getStopRecordingEvent(mean, indices);
				if (e != null) {
					InventoryReference ref = (InventoryReference) e.getTokens().get(0);
					Object[] eventIndices = ParserUtil.resolveIndexNames(ref);
					int eventPosition = getHelper().getEventPosition((DiscreteEvent) ref.getInventory(),
							eventIndices);
					StringBuilder command = new StringBuilder(getSuffixedName("_integrating"));
					if (getDimension() > 0) {
						command.append("[").append(localPosition).append("]");
					}
					command.append("=false;");
					CacheUtil.addToListCache(eventPosition, command, eventCommands);
				}
			}
		} finally {
			// The parser's owner and indices are cleared even when generation fails partway
			// through.
			ParserUtil.setCurrentOwner(null);
			ParserUtil.clearCurrentIndices();
		}
		// When no entry has any event, the method is emitted with an empty body.
		if (eventCommands.size() > 0) {
			println("switch( eventNumber ) {");
			for (Integer eventPosition : eventCommands.keySet()) {
				println("case " + eventPosition + ":");
				for (StringBuilder command : eventCommands.get(eventPosition)) {
					println(command.toString());
				}
				println("break;");
			}
			print("}");
		}
		writeMethodClose();
	}
}
