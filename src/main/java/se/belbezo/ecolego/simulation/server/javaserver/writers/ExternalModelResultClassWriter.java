/*
 * Generates the class for one external model result. It has a private static memory that holds a
 * LookupTableOptimized for a time-dependent result and a double otherwise. _store, which the
 * external model class's _execute calls, fills that memory. The calculate method first runs the
 * external model's _execute when its _cacheFlag is unset, then returns the stored value,
 * interpolated at the model time when the result is time-dependent.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.ecolego.domain.ETimeDependence;
import se.belbezo.ecolego.domain.ExternalModel;
import se.belbezo.ecolego.domain.ExternalModelResult;
import se.belbezo.ecolego.domain.ExternalSubSystem;

public class ExternalModelResultClassWriter extends EntryDataObjectClassWriter<ExternalModelResult> {

	@Override
	public boolean addCache() {
		return false;
	}

	@Override
	public void writeVariables() {
		int totalSize = getTotalSize();
		// A dimensioned result is flattened into one dimension; for example, a 2x3 result gets
		// sizes {6}.
		int[] sizes = getDimension() == 0 ? new int[0] : new int[] { totalSize };
		if (isTimeDependent()) {
			writeArrayVariable(getSuffixedName("_memory"), "LookupTableOptimized", "private static ", true, true, sizes);
		} else {
			writeArrayVariable(getSuffixedName("_memory"), "double", "private static ", true, true, sizes);
		}
	}

	public boolean isTimeDependent() {
		return getObject().getTimeDependence() == ETimeDependence.TIME_DEPENDENT;
	}

	@Override
	public void writeMethods() {
		writeCalculateMethod();
		writeStoreMethod();
		writeGetResultMethod();
	}

	private void writeStoreMethod() {
		print("public static final void " + getSuffixedName("_store") + "(");
		if (isTimeDependent()) {
			print("double[] time, double[] data");
		} else {
			print("double data");
		}
		if (getDimension() > 0) {
			print(",");
			writeMethodIntArguments(getDimension());
		}
		print("){");
		String posRef = getPositionReference();
		print(getSuffixedName("_memory"));
		print(posRef);
		if (isTimeDependent()) {
			// The received time and value arrays are wrapped as a lookup table, so later reads can
			// interpolate.
			print("=new LookupTableOptimized(time,data,false);");
		} else {
			print("=data;");
		}
		writeMethodClose();
	}

	private void writeCalculateMethod() {
		ExternalModelResult result = getObject();
		//head
		writeMethodOpen(getName(result), getDimension());
		//test if the model has been run or not
		ExternalSubSystem sub = (ExternalSubSystem) result.getSubSystem();
		ExternalModel model = getProject().getDataModel().getFinder().getExternalModel(result);
		// The flag stays set until _initIteration clears it, so repeated reads within an iteration
		// do not run the model again.
		print("if( !" + getName(model) + "." + "_cacheFlag" + ") {");
		print(getName(model) + "." + "_execute" + "();");
		print("}");
		//return
		if (isTimeDependent()) {
			print("return " + getSuffixedName("_memory"));
			print(getPositionReference());
			print(".");
			print("getInterpolateUseEndPoints");
			print("(_Model._time );");
		} else {
			print("return " + getSuffixedName("_memory") + getPositionReference() + ";");
		}
		writeMethodClose();
	}

}
