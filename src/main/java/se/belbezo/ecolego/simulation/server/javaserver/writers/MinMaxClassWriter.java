/*
 * Generates Java source for a recorder that keeps a running minimum or maximum per element, backed
 * by static memories of (time, value) pairs. writeVariables must run before writeMethods, because
 * it sets hasRecordExpression, which decides whether the _recording flags are declared, reset in
 * _initIteration and tested in the calculate method. The calculate method works in one of three
 * ways. For a time at or before the last stored time it reads the stored history through
 * EcoMath.useInputBelow. When recording is off it returns the last stored value. Otherwise it
 * applies Math.max or Math.min to the last value and the current target. The generated event
 * handler appends reset points or switches the recording flags for each element.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.valuecontainer.IndexListIterator;
import se.belbezo.facilialib.util.CacheUtil;

public class MinMaxClassWriter extends EntryDataObjectClassWriter<MinMax> {

	/**
	 * Set by writeVariables; hasRecordExpression then controls the recording code written by
	 * writeVariables, writeInitMethod and writeMinMaxCalculateMethod.
	 */
	private boolean hasResetExpression, hasRecordExpression;

	/**
	 * Switched off while the _target method is written and on for the variables and the calculate
	 * method, so only those parts get cache code.
	 */
	boolean writeCache;

	/**
	 * Caching is written only when this writer's flag and the superclass's own condition both
	 * allow it.
	 */
	public boolean addCache() {
		return writeCache && super.addCache();
	}

	public void setWriteCache(boolean writeCache) {
		this.writeCache = writeCache;
	}

	/**
	 * Only arrays need this step, because scalar memories are created in their field declarations;
	 * each array slot needs its own NoLimitDoubleArray before _initIteration clears and fills it.
	 */
	public void writeInitializer() {
		if (getDimension() > 0) {
			writeInitializerOpen();
			if (addCache() && getDimension() > 0) {
				// Cache flags start at -1 for every element.
				print("java.util.Arrays.fill( " + getSuffixedName("_cacheFlag")
						+ ",-1);");
			}
			// Initialize memory
			print("for( int i=0; i<" + getSuffixedName("_timeMemory")
					+ ".length; i++ ) {");
			print(getSuffixedName("_timeMemory") + "[i]=new NoLimitDoubleArray();");
			print(getSuffixedName("_memory") + "[i]=new NoLimitDoubleArray();");
			print("}");
			writeInitializerClose();
		}
	}

	@Override
	public void writeVariables() {
		MinMax minMax = getObject();
		// These checks must run before hasRecordExpression is read here and later in writeMethods.
		checkHasRecordExpression();
		checkHasResetExpression();
		getEnabledSize();
		// Per-element arrays hold one slot for each element the iterator yields, in that order.
		int totalSize = getTotalSize();
		if (getDimension() == 0) {
			print("private static final NoLimitDoubleArray "
					+ getSuffixedName("_timeMemory")
					+ " = new NoLimitDoubleArray();");
			print("private static final NoLimitDoubleArray "
					+ getSuffixedName("_memory")
					+ " = new NoLimitDoubleArray();");
		} else {
			print("private static final NoLimitDoubleArray[] "
					+ getSuffixedName("_timeMemory") + " = new NoLimitDoubleArray["
					+ totalSize + "];");
			print("private static final NoLimitDoubleArray[] "
					+ getSuffixedName("_memory") + " = new NoLimitDoubleArray["
					+ totalSize + "];");
		}
		if (hasRecordExpression) {
			if (getDimension() == 0) {
				// Recording starts switched on only when no start-recording event is set;
				// otherwise it waits for that event.
				boolean recording = PropertyHelper.getStartRecordingEvent(
						minMax) == null;
				writeArrayVariable(getSuffixedName("_recording"), true,
						recording);
			} else {
				boolean[] recording = new boolean[totalSize];
				int pos = 0;
				// pos follows the same iterator order that _initIteration uses, so both address
				// the same slots.
				for (Iterator<Object[]> i = this.iterator(); i.hasNext(); pos++) {
					recording[pos] = PropertyHelper.getStartRecordingEvent(
							minMax, i.next()) == null;
				}
				writeArrayVariable(getSuffixedName("_recording"), true,
						recording);
			}
		}
		// Caching is enabled before the superclass writes its variables, so the cache fields are
		// declared.
		setWriteCache(true);
		super.writeBatchVariables();
		super.writeVariables();
	}

	private void checkHasResetExpression() {
		hasResetExpression = hasResetExpression(getProject(), getObject());
	}

	/**
	 * Stops at the first element whose reset event is set; the indices are wrapped for the
	 * project's scenario before the lookup.
	 */
	public static boolean hasResetExpression(EcolegoProject project, MinMax r) {
		boolean hasResetExpression = false;
		ScenarioIndexWrapper wrapper = new ScenarioIndexWrapper(project);
		for (Iterator<Object[]> i = DomainUtil.iterateIndices(r, true, false,
				true); i.hasNext() && !hasResetExpression;) {
			Object[] indices = i.next();
			hasResetExpression |= PropertyHelper.getResetEvent(r,
					wrapper.wrap(indices)) != null;
		}
		return hasResetExpression;
	}

	/**
	 * True as soon as any element has either a start-recording or a stop-recording event; the loop
	 * stops at that point.
	 */
	private void checkHasRecordExpression() {
		hasRecordExpression = false;
		MinMax r = getObject();
		for (Iterator<Object[]> i = iterator(); i.hasNext()
				&& !hasRecordExpression;) {
			Object[] indices = i.next();
			hasRecordExpression |= (PropertyHelper
					.getStartRecordingEvent(r, wrap(indices))) != null;
			hasRecordExpression |= (PropertyHelper
					.getStopRecordingEvent(r, wrap(indices))) != null;
		}
	}

	/**
	 * The current owner is set so that expressions parsed while writing these methods resolve
	 * against this recorder; it is cleared before the result method is written.
	 */
	public void writeMethods() {
		ParserUtil.setCurrentOwner(getObject());
		writeInitMethod();
		writeInitBatchMethod();
		writeGetTargetExpression();
		writeMinMaxStoreMethod();
		writeMinMaxCalculateMethod();
		writeEventOccuredMethod();
		ParserUtil.setCurrentOwner(null);
		writeGetResultMethod();
	}

	/**
	 * Writes the target expression as a switch without cache code, because writeCache is cleared
	 * first.
	 */
	private void writeGetTargetExpression() {
		setWriteCache(false);
		writeMethodOpen(getSuffixedName("_target"), getDimension());
		writeSwitchStatement(RecorderEntry.TARGET_EXPRESSION);
		writeMethodEndForCachedObject();
	}

	/**
	 * The batch initializer is empty; memories are reset for each iteration instead.
	 */
	public void writeInitBatchMethod() {
		print("public static void " + getSuffixedName("_initBatch") + "() {");
		print("}");
	}

	private void writeInitMethod() {
		MinMax recorder = getObject();
		print("public static void " + getSuffixedName("_initIteration") + "() {");
		double t0 = SimulationUtil.getSimulationSettings(getProject()).getStartTime();
		int[] size = getEnabledSize();
		// Each element's flag is reset to true only if it has no start-recording event, the same
		// rule used for the declared initial values.
		if (hasRecordExpression) {
			// Recording starts each iteration on only where no start-recording event is set.
			int pos = 0;
			for (Iterator<Object[]> i = this.iterator(); i.hasNext(); pos++) {
				print(getSuffixedName("_recording") + (getDimension() == 0 ? "" : "[" + pos + "]") + "="
						+ (PropertyHelper.getStartRecordingEvent(recorder, i.next()) == null) + ";");
			}
		}

		// Each memory is cleared and seeded with (start time, current target), so the calculate
		// method always has a last value and a last time to compare against.
		if (getDimension() == 0) {
			writeBatchCheckOpen("");
			print(getSuffixedName("_timeMemory") + ".clear();");
			print(getSuffixedName("_memory") + ".clear();");
			print(getSuffixedName("_timeMemory") + ".add(" + t0 + ");");
			print(getSuffixedName("_memory") + ".add(" + getSuffixedName("_target") + "());");
			writeBatchCheckClose();
		} else {
			String indices = getIndicesString(size.length);
			// The generated counter i gives the flat slot of the element being visited by the
			// nested index loops.
			print("int i=0;");
			writeForIndicesOpen(size, true);
			writeBatchCheckOpen("[i]");
			print(getSuffixedName("_timeMemory")	+ "[i].clear();");
			print(getSuffixedName("_memory") + "[i].clear();");
			print(getSuffixedName("_timeMemory") + "[i].add(" + t0 + ");");
			print(getSuffixedName("_memory") + "[i].add(" + getSuffixedName("_target") + "(" + indices + "));");
			writeBatchCheckClose();
			print("i++;");
			writeForIndicesClose(size.length);
		}
		writeMethodClose();

	}

	/**
	 * Writes _store, which evaluates each element's calculate method and appends (time, value)
	 * only when the value differs from the last stored one. For example, with a stored last value
	 * of 3.0, a new 3.0 adds nothing and a new 4.0 adds an entry.
	 */
	private void writeMinMaxStoreMethod() {
		print("public static void " + getSuffixedName("_store") + "() {");
		int[] size = getEnabledSize();
		String time = "_Model._time";
		String posRef = getDimension() == 0 ? "" : "[pos]";
		print("double value;");
		print("int pos=0;");
		print("NoLimitDoubleArray memory;");
		print("final double time = _Model._time;");
		writeForIndicesOpen(size, true);
		writeBatchCheckOpen(posRef);
		print("value=" + getName() + "(" + getIndicesString() + ");");
		print("memory="+getSuffixedName("_memory")+posRef+";");
		print("if( memory.getLastValue() != value ) {");
		print(getSuffixedName("_timeMemory")+posRef+".add( " + time+" );");
		print("memory.add( value );");
		print("}");
		writeBatchCheckClose();
		print("pos++;");
		writeForIndicesClose(size.length);
		writeMethodClose();
	}

	/**
	 * Worked case: for MAX, a last value of 5 and a target of 7 give 7, and a later target of 6
	 * still gives 7.
	 */
	private void writeMinMaxCalculateMethod() {
		setWriteCache(true);
		writeMethodStartForCachedObject();
		MinMax recorder = getObject();
		String indices = getIndicesString();
		String posString = getDimension() > 0 ? "[" + getPositionString() + "]" : "";
		String lastValue = getSuffixedName("_memory") + posString + ".getLastValue()";
		String operation = recorder.getOperation() == MinMax.Operation.MAX ? "Math.max" : "Math.min";
		print("final double time=_Model._time;");
		// A time at or before the last stored time is answered from the stored history rather than
		// from the target.
		print("if( time<=" + getSuffixedName("_timeMemory") + posString + ".getLastValue() ){");
		print("");
		writeCacheEquals();
		print("EcoMath.useInputBelow(" + getSuffixedName("_timeMemory") + posString + ".toArray(),"+getSuffixedName("_memory") + posString + ".toArray(),time )" + ";");
		if (hasRecordExpression) {
			// With recording off, the last stored value is returned unchanged, so the extreme is
			// frozen until recording starts again.
			print("} else if( !"+getSuffixedName("_recording") + posString + ") {");
			print("");
			writeCacheEquals();
			print(lastValue + ";");
		}

		print("} else {");
		print("");
		writeCacheEquals();
		print(operation + "(" + lastValue + "," + getSuffixedName("_target") + "(" + indices + "));");
		print("}");
		writeMethodEndForCachedObject();
	}

	/**
	 * Writes _eventOccured, which switches on the event number. Commands are grouped by event
	 * position in a TreeMap, so the cases come out in ascending order, and every element that
	 * shares an event gets its command under the same case.
	 */
	private void writeEventOccuredMethod() {
		MinMax recorder = getObject();
		print("public static void " + getSuffixedName("_eventOccured") + "(");
		if (getDimension() > 0) {
			writeMethodIntArguments(getDimension());
			print(",");
		}
		print("int eventNumber, double[] states ) {");
		Map<Integer, List<StringBuilder>> eventCommands = new TreeMap<Integer, List<StringBuilder>>();

		try {
			for (Iterator<Object[]> i = DomainUtil.iterateIndices(recorder,
					true, false, true); i.hasNext();) {
				Object[] indices = i.next();
				// Index names in the event reference resolve against this element; the finally
				// block clears them even if resolution throws.
				ParserUtil.setCurrentIndices(indices);
				// The flat slot of this element among the enabled indices; it addresses the
				// per-element arrays.
				int localPosition = IndexListIterator.getPosition(indices,
						getEnabledIndices());
				Equation e = PropertyHelper.getResetEvent(recorder, indices);
				if (e != null) {
					// The first token of the event equation is taken as the reference to the
					// discrete event.
					InventoryReference ref = (InventoryReference) e.getTokens()
							.get(0);
					Object[] eventIndices = ParserUtil.resolveIndexNames(ref);
					int eventPosition = getHelper().getEventPosition(
							(DiscreteEvent) ref.getInventory(), eventIndices);
					// A reset appends the current time and the current target, so from then on the
					// extreme is measured from the target at the reset.
					StringBuilder command = new StringBuilder();
					command.append(getSuffixedName("_timeMemory"));
					if (getDimension() > 0) {
						command.append("[").append(localPosition).append("]");
					}
					command.append(".add(");
					command.append("_Model._time");
					command.append(");");
					command.append(getSuffixedName("_memory"));
					if (getDimension() > 0) {
						command.append("[").append(localPosition).append("]");
					}
					command.append(".add(");
					command.append(getSuffixedName("_target")).append("(");
					if (getDimension() > 0) {
						command.append(getIndicesString());
					}
					command.append("));");
					CacheUtil.addToListCache(eventPosition, command,
							eventCommands);
				}
				e = PropertyHelper.getStartRecordingEvent(recorder, indices);
				if (e != null) {
					InventoryReference ref = (InventoryReference) e.getTokens()
							.get(0);
					Object[] eventIndices = ParserUtil.resolveIndexNames(ref);
					int eventPosition = getHelper().getEventPosition(
							(DiscreteEvent) ref.getInventory(), eventIndices);
					StringBuilder command = new StringBuilder(
							getSuffixedName("_recording"));
					if (getDimension() > 0) {
						command.append("[").append(localPosition).append("]");
					}
					command.append("=true;");
					CacheUtil.addToListCache(eventPosition, command,
							eventCommands);
				}
				e = PropertyHelper.getStopRecordingEvent(recorder, indices);
				if (e != null) {
					InventoryReference ref = (InventoryReference) e.getTokens()
							.get(0);
					Object[] eventIndices = ParserUtil.resolveIndexNames(ref);
					int eventPosition = getHelper().getEventPosition(
							(DiscreteEvent) ref.getInventory(), eventIndices);
					StringBuilder command = new StringBuilder(
							getSuffixedName("_recording"));
					if (getDimension() > 0) {
						command.append("[").append(localPosition).append("]");
					}
					command.append("=false;");
					CacheUtil.addToListCache(eventPosition, command,
							eventCommands);
				}
			}
		} finally {
			ParserUtil.clearCurrentIndices();
		}
		// If no element has any event, the generated method body is empty.
		if (eventCommands.size() > 0) {
			print("switch( eventNumber ) {");
			for (Integer eventPosition : eventCommands.keySet()) {
				print("case " + eventPosition + ":");
				for (StringBuilder command : eventCommands.get(eventPosition)) {
					print(command.toString());
				}
				print("break;");
			}
			print("}");
		}
		writeMethodClose();
	}
}
