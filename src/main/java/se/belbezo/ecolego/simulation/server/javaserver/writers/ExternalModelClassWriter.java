/*
 * Generates the Java source of a class that runs an external model inside a simulation and feeds
 * its results back. The generated class holds static fields: the model instance, a cache flag, a
 * shared time grid and a model reference. The user-supplied class body is embedded as a static
 * nested class. Its _execute method samples every time-dependent input at each grid time, passes
 * those series and the constant inputs to the external model, and calls execute. It then hands
 * each result to that result's _store method. _initIteration clears the cache flag that _execute
 * sets, and result classes check that flag before asking for another run.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.List;

import se.belbezo.ecolego.domain.ETimeDependence;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.ExternalModelResult;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.facilialib.util.CollectionUtil;

public class ExternalModelClassWriter extends ClassWriter {

	private final ExternalModel model;

	public ExternalModelClassWriter(ExternalModel model) {
		this.model = model;
	}

	@Override
	public boolean addCache() {
		return false;
	}

	@Override
	public void writeVariables() {
		String type = model.getClassName();
		// The instance is created once, when the generated class loads, and every generated method
		// shares it.
		print("static " + type + " " + "_external_model" + " = new " + type + "();");
		print("static boolean _cacheFlag;");
		//the time points used
		SimulationSettings settings = getSimulationSettings();
		final double t0 = SimulationUtil.getStartTime(settings);
		final double tf = SimulationUtil.getEndTime(settings);
		TimeSeriesList timePoints = model.getTimeSeries();
		// When the model has no time series of its own, the project's simulation-settings series
		// is used instead.
		if (timePoints == null) {
			timePoints = getProject().getDataModel().getSimulationSettings().getTimeSeriesList();
		}
		// These values become _timeMemory, the one time grid shared by every time series handed to
		// the external model.
		List<Double> time = timePoints.generateValues(t0, tf, false);
		writeArrayVariable("_timeMemory", true, ArrayUtil.toDoubleArray(time));
		//model
		writeArrayVariable("_model", "_Model", true, 0);
		//inner data class
		writeInternalClass();
	}

	/**
	 * Making the nested class static lets the static _external_model field create it without an
	 * enclosing instance.
	 */
	private void writeInternalClass() {
		//post process the text, change class to static class
		String text = model.getClassBody();
		//class only appears once, so use replace first
		text = text.replaceFirst("class", "static class");
		print(text);
	}

	@Override
	public void writeImports() {
		// The user's own imports come first, then HashMap for the timeData map, then the
		// superclass imports.
		String text = model.getClassImports();
		print(text);
		print("import java.util.HashMap;");
		super.writeImports();
	}

	@Override
	public String getClassName() {
		return getName(model);
	}

	@Override
	public void writeMethods() {
		writeInit();
		writeExecute();
		writeSetModel();
		writeSetScriptContext();
	}

	private void writeSetScriptContext() {
		print("public static final void setScriptContext( IScriptContext context ) { ");
		print("_external_model.setScriptContext(context);");
		writeMethodClose();
	}

	public void writeSetModel() {
		print("public static final void setModel( _Model m ) {");
		print("_model=m;");
		writeMethodClose();
	}

	private void writeExecute() {
		writeMethodOpen("_execute", 0, "void");
		//hold on to data
		print("double timeBackup=_model._time;");
		// The batch-mode backup is declared only under the same condition that restores it at the
		// end, so the generated code never uses an undeclared variable.
		if (getBatchSet() != null) {
			print("boolean batchModeBackup=_model._batchMode;");
		}
		//start try
		print("try {");
		//set batch mode
		print("_model.setBatchMode( true );");
		//pass in time dependent data
		//use a timedata container
		print("Map<String,Object> timeData=new HashMap<String,Object>();");
		List<EntryDataObject<?>> tables = getTimeDependentIndata(model);
		for (EntryDataObject<?> edo : tables) {
			int sizes[] = getEnabledSize(edo);
			int n = getTotalSize(sizes);
			// A scalar input gets a single series whose values array is as long as the time grid;
			// the sampling loop fills it.
			if (n == 1) {
				print("timeData.put( \"" + edo.getId() + "\"," + "new DefaultTimeSeries(" + "_timeMemory" + ",new double["
						+ "_timeMemory" + ".length]) );");
			} else {
				//create a temp array variable
				String tempVar = "time" + getName(edo);
				writeArrayVariable(tempVar, "ITimeSeries", false, true, n);
				//assign value
				writeForIndicesOpen(sizes);
				print(tempVar + getPositionReference(sizes));
				print("=new DefaultTimeSeries(_timeMemory,new double[_timeMemory.length]);");
				writeForIndicesClose(sizes.length);
				print("timeData.put( \"" + edo.getId() + "\"," + tempVar + ");");
			}
		}
		//loop the tables at each time
		if (tables.size() > 0) {
			print("for( int t=0; t<_timeMemory.length; t++ ) {");
			//move time in model
			print("_model.setTime(_timeMemory[t]);");
			int cnt = 0;
			for (EntryDataObject<?> edo : tables) {
				int sizes[] = getEnabledSize(edo);
				int n = getTotalSize(sizes);
				if (n > 1)
					writeForIndicesOpen(sizes);
				//get time point
				String tempTableName = "series" + cnt;
				print("ITimeSeries " + tempTableName + " =((ITimeSeries");
				if (n > 1) {
					print("[]");
				}
				print(")timeData.get( \"" + edo.getId() + "\"))");
				//index
				print(getPositionReference(sizes));
				print(";");
				//set value
				print(tempTableName + ".getValues()[t]=" + getClassAndName(edo) + "(" + getIndicesString(sizes.length) + ");");
				if (n > 1)
					writeForIndicesClose(sizes.length);
				cnt++;
			}
			print("}");
		}
		//set data to external model
		for (EntryDataObject<?> edo : tables) {
			int sizes[] = getEnabledSize(edo);
			int n = getTotalSize(sizes);
			// Scalar series are passed by id alone; array series are passed element by element
			// with their index values appended.
			if (n == 1) {
				print("_external_model.setTimeSeries(");
				print("(ITimeSeries)timeData.get( \"" + edo.getId() + "\")");
				print(",\"" + edo.getId() + "\");");
			} else {
				writeForIndicesOpen(edo);
				print("_external_model.setTimeSeries(");
				print("((ITimeSeries");
				if (n > 1) {
					print("[]");
				}
				print(")timeData.get( \"" + edo.getId() + "\"))");
				//index
				print(getPositionReference(sizes));
				print(",\"" + edo.getId() + "\",");
				print(getIndicesString(edo.getDimensionForScenario()));
				print(");");
				writeForIndicesClose(edo);
			}
		}
		//pass in constants
		for (EntryDataObject<?> edo : getConstantIndata(model)) {
			// Scalar constants are passed directly: input fields by name, and results through
			// their _Res accessor.
			if (edo.getDimensionForScenario() == 0) {
				print("_external_model.setConstant(");
				if (isInput(edo)) {
					print(getClassAndName(edo) + ",");
				} else {
					//result
					print(getClassAndName(edo, "_Res") + "(),");
				}
				print("\"" + edo.getId() + "\");");
			} else {
				// Array constants are copied into a temporary array, and each element is then
				// passed with its indices.
				String tempVar = "temp" + getName(edo);
				writeArrayVariable(tempVar, "double", false, edo.getDimensionForScenario());
				print("=");
				if (isInput(edo)) {
					print(getClassAndName(edo) + ";");
				} else {
					//isresult
					print(getClassAndName(edo, "_Res") + "();");
				}
				writeForIndicesOpen(edo);
				print("_external_model.setConstant( " + tempVar);
				print(getIndicesReference(edo.getDimensionForScenario()));
				print(",\"" + edo.getId() + "\",");
				print(getIndicesString(edo.getDimensionForScenario()));
				print(");");
				writeForIndicesClose(edo);
			}
		}
		//execute external model
		print("_external_model.execute();");
		//store results
		for (ExternalModelResult edo : getProject().getDataModel().getFinder().getResults(model)) {
			boolean timeDependent = edo.getTimeDependence() == ETimeDependence.TIME_DEPENDENT;
			String tempVar = "temp" + getName(edo);
			if (timeDependent) {
				//store time dependent
				if (edo.getDimensionForScenario() == 0) {
					print("ITimeSeries " + tempVar + "=");
					print("_external_model.getTimeSeries(\"" + edo.getId() + "\");");
					print(getClassAndName(edo, "_store"));
					print("(" + tempVar + ".getTime(), " + tempVar + ".getValues());");
				} else {
					//declare temp variable
					print("ITimeSeries " + tempVar + ";");
					writeForIndicesOpen(edo);
					print(tempVar + "=");
					print("_external_model.getTimeSeries(\"" + edo.getId() + "\",");
					print(getIndicesString(edo.getDimensionForScenario()));
					print(");");
					print(getClassAndName(edo, "_store"));
					print("(" + tempVar + ".getTime(), " + tempVar + ".getValues(),"
							+ getIndicesString(edo.getDimensionForScenario()) + ");");
					writeForIndicesClose(edo);
				}
			} else {
				//store constant
				if (edo.getDimensionForScenario() == 0) {
					print("double " + tempVar + "=");
					print("_external_model.getConstant(\"" + edo.getId() + "\");");
					print(getClassAndName(edo, "_store"));
					print("(" + tempVar + ");");
				} else {
					//declare temp variable
					print("double " + tempVar + ";");
					writeForIndicesOpen(edo);
					print(tempVar + "=");
					print("_external_model.getConstant(\"" + edo.getId() + "\",");
					print(getIndicesString(edo.getDimensionForScenario()));
					print(");");
					print(getClassAndName(edo, "_store"));
					print("(" + tempVar + "," + getIndicesString(edo.getDimensionForScenario()) + ");");
					writeForIndicesClose(edo);
				}
			}
		}
		//catch exception
		print("} catch( Exception e ) {");
		print("e.printStackTrace();");
		print("throw new RuntimeException(e);");
		print("} finally {");
		print("_model.setTime( timeBackup );");
		if (getBatchSet() != null) {
			print("_model.setBatchMode( batchModeBackup );");
		}
		print("}");
		//set cacheflag
		print("_cacheFlag=true;");
		writeMethodClose();
	}

	private void writeInit() {
		// Clearing the flag at the start of each iteration makes the next result request run the
		// model again.
		writeMethodOpen("_initIteration", 0, "void");
		print("_cacheFlag=false;");
		writeMethodClose();
	}

	/**
	 * Keeps the indata blocks that the preconditions mark as not time-dependent; lazyAdd leaves
	 * the list null until the first match.
	 */
	public List<EntryDataObject<?>> getConstantIndata(ExternalModel model) {
		List<EntryDataObject<?>> indata = getIndataBlocks(model);
		List<EntryDataObject<?>> list = null;
		for (EntryDataObject<?> d : indata) {
			if (!getPreconditions().isTimeDependent(d)) {
				list = CollectionUtil.lazyAdd(list, d);
			}
		}
		return CacheUtil.guaranteeNotNull(list);
	}

	/**
	 * Collects every parameter and lookup table in the subsystem of the model this writer was
	 * built for.
	 */
	private List<EntryDataObject<?>> getIndataBlocks(ExternalModel externalModel) {
		List<EntryDataObject<?>> list = null;
		for (IDataObject d : getProject().getDataModel().getFinder().getBySubSystem(model.getSubSystem())) {
			if (d instanceof EcolegoParameter || d instanceof LookupTable) {
				list = CollectionUtil.lazyAdd(list, (EntryDataObject<?>) d);
			}
		}
		return CacheUtil.guaranteeNotNull(list);
	}

	/**
	 * Applies the complementary filter to getConstantIndata, so an indata block goes to one list
	 * or the other depending on its time dependence.
	 */
	public List<EntryDataObject<?>> getTimeDependentIndata(ExternalModel model) {
		List<EntryDataObject<?>> indata = getIndataBlocks(model);
		List<EntryDataObject<?>> list = null;
		for (EntryDataObject<?> d : indata) {
			if (getPreconditions().isTimeDependent(d)) {
				list = CollectionUtil.lazyAdd(list, d);
			}
		}
		return CacheUtil.guaranteeNotNull(list);
	}
}
