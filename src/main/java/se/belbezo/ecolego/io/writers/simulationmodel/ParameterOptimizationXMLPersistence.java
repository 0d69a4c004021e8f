/*
 * Writes a simulation model's parameter optimization settings as three lists in a fixed order:
 * input constraints, output constraints, then results. Each item is an optimization-constraint
 * element, and one shared helper writes all three lists.
 */
package se.belbezo.ecolego.io.writers.simulationmodel;

import java.util.List;

import se.belbezo.ecolego.simulation.model.Constraint;
import se.belbezo.ecolego.simulation.model.InputConstraint;
import se.belbezo.ecolego.simulation.model.OutputConstraint;
import se.belbezo.ecolego.simulation.model.ParameterOptimizationModel;
import se.belbezo.ecolego.simulation.model.ResultConstraint;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;

public class ParameterOptimizationXMLPersistence extends DataObjectXMLPersistence<SimulationModel> {

	public ParameterOptimizationXMLPersistence(BasicXMLPersistence<SimulationModel> parent) {
		super(parent);
	}

	@Override
	public void store(SimulationModel model) {
		ParameterOptimizationModel context = model.getParameterOptimizationModel();

		startTag("parameter-optimization");

		startTag("input-constraints");
		storeConstraints(context.getInputConstraints());
		endTag("input-constraints");

		startTag("output-constraints");
		storeConstraints(context.getOutputConstraints());
		endTag("output-constraints");

		startTag("optimization-results");
		storeConstraints(context.getResults());
		endTag("optimization-results");

		endTag("parameter-optimization");
	}

	/**
	 * Serves all three lists; the common fields reference and value come first, then the fields
	 * specific to the constraint's class.
	 */
	private void storeConstraints(List<? extends Constraint> inputConstraints) {
		for (Constraint c : inputConstraints) {

			String type = null;

			// The type attribute follows the constraint's class, with the first match winning, so
			// a reader can tell the kinds apart inside any list.
			if (c instanceof InputConstraint)
				type = "input";
			else if (c instanceof OutputConstraint)
				type = "output";
			else if (c instanceof ResultConstraint)
				type = "result";

			setAttribute("type", type);
			startTag("optimization-constraint", attr);

			fullTag("reference", c.getInput());
			fullTag("value", c.getValue());

			// Input constraints add the upper then the lower bound and output constraints a
			// time-point; result constraints carry only reference and value.
			if (c instanceof InputConstraint) {
				fullTag("upper", ((InputConstraint) c).getUB());
				fullTag("lower", ((InputConstraint) c).getLB());
			} else if (c instanceof OutputConstraint) {
				fullTag("time-point", ((OutputConstraint) c).getTimePoint());
			}

			endTag("optimization-constraint");
		}
	}

}
