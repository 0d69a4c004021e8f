/*
 * Generates a model class for parameter optimization. setInputConstraints copies the optimizer's
 * vector into the input variables in constraint order. getObjective sums squared relative errors
 * between model outputs and their target values. For time-dependent outputs, the generated code
 * first restores model time and states from the stored solution at the constraint's time point and
 * reruns init.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.List;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.simulation.model.InputConstraint;
import se.belbezo.ecolego.simulation.model.OutputConstraint;
import se.belbezo.ecolego.simulation.model.SimulationPreconditions;
import se.belbezo.ecolego.simulation.model.SimulationUtil;
import se.belbezo.facilialib.domain.parser.InventoryReference;

public class ParameterOptimizationModelClassWriter extends ModelClassWriter {

	@Override
	public void writeClassOpen(String name) {
		println("public final class " + name + " implements IParameterOptimizationModel, IEvent {");
	}
	
	@Override
	public void writeImports() {
		println("import se.belbezo.ecolego.simulation.server.javaserver.IParameterOptimizationModel;");
		super.writeImports();
	}

	@Override
	public void writeMethods() {
		writeSetInputConstraints();
		writeGetObjective();
		
		super.writeMethods();
	}

	private void writeGetObjective() {
		
		println("public double getObjective(double[] time, double[][] states ) {");
		println("double objective=0;");
		
		List<OutputConstraint> outputConstraints = getProject().getSimulationModel().getParameterOptimizationModel().getOutputConstraints();
		TimeSeriesList list = SimulationUtil.getParameterOptimizationTimePoints( getProject() );
		SimulationSettings settings = SimulationUtil.getSimulationSettings(getProject());
		double t0 = settings.getStartTime();
		double tf = settings.getEndTime();
		// Time points are generated over the simulation range; a constraint's position in this
		// list selects its row in the time and states arrays.
		List<Double> timePoints = list.generateValues(t0, tf, true);
		SimulationPreconditions preconditions = getPreconditions();
		for(OutputConstraint outputConstraint: outputConstraints){

			InventoryReference ref = outputConstraint.getInput();
			EntryDataObject<?> edo = (EntryDataObject<?>) ref.getInventory();
			String outputMethod = getNameSpace().getReference(edo.getId());
			
			if ( preconditions.isTimeDependent(edo) ) {
				int timeIndex = timePoints.indexOf(outputConstraint.getTimePoint());
				println("_Model._time=time[" + timeIndex + "];");
				println("_Model._states=states[" + timeIndex + "];");
				println("init();");
				
			} 
			
			String value = outputConstraint.getValue().toString();
			String compare = null;
			// Worked case: a target of 2.0 and an output of 3.0 add ((3-2)/2)^2 = 0.25. A target
			// written as "0.0" adds the plain square of the output, because dividing by it is not
			// possible.
			if ( value.equals("0.0") ) {
				compare = ")";
			} else {
				compare = "-("+value+"))/"+value;
			}
			print("objective+=Math.pow(("+outputMethod+"(");
			EcolegoIndexList[] lists = DomainUtil.getIndexListsForScenario( edo );
			for (int i=0; i<lists.length;i++ ) {
				if (i > 0) {
					print(",");
				}
				// Each index argument is the position of the constraint's index within the
				// matching scenario index list.
				print(lists[i].indexOf(ref.getIndex(i)));
			}
			print(")"+compare+",2.0);");
			
			
		}

		println("return objective;");
		writeMethodClose();
	}

	private void writeSetInputConstraints() {
		println("public void setInputConstraints(double [] x) {");
		List<InputConstraint> inputConstraints = getProject().getSimulationModel().getParameterOptimizationModel().getInputConstraints();
        // i counts constraints, so x[i] follows the order returned by getInputConstraints.
        int i=0;
		for(InputConstraint inputConstraint: inputConstraints){
			
			InventoryReference ref = inputConstraint.getInput();
			EntryDataObject<?> edo = (EntryDataObject<?>) ref.getInventory();
			String id = edo.getId();
			String inputVariable = getNameSpace().getVariableName( id );
			EcolegoIndexList[] lists = DomainUtil.getIndexListsForScenario( edo );
			print(inputVariable);
			for(int x=0; x<lists.length; x++){
				print("[");
				print(lists[x].indexOf(ref.getIndex(x)));
				print("]");
			}
			print("= x[");
			print(i);
			// The input's id is written as a trailing comment on each generated assignment.
			print("]; // "+id);
			i++;
		}
		
		writeMethodClose();
	}
}
