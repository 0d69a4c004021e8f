/*
 * Names the stages of a simulation run, and available() decides whether a model object can be
 * evaluated in a given stage. A null object counts as available in every stage. Index operations
 * and aggregates are judged by recursing into their targets for the same stage.
 */
package se.belbezo.ecolego.simulation;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.block.EEvaluationMode;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.facilialib.domain.common.IEntryDataObject;

public enum ESimulationStage {

	PARAMETER_PROCESSING,
		PRE_PROCESSING,
		SIMULATION,
		POST_PROCESSING,
		PARAMETER_OPTIMIZATION;


		public boolean available(IEntryDataObject<?,?> inventory) {
			if(inventory!=null) {

				switch(this) {
				case PARAMETER_PROCESSING: return false;
				// Admits parameters, transport element counters and transport numbers, BEFORE
				// expressions, index operations whose target qualifies, and aggregates whose
				// targets all qualify; an aggregate with no targets qualifies.
				case PRE_PROCESSING:
					boolean okIndexOperation = (inventory instanceof IndexOperation)&&
					PRE_PROCESSING.available(((IndexOperation)inventory).getTarget());
					boolean okAggregate = false;
					if(inventory instanceof Aggregate) {
						// All targets must be available in pre-processing stage
						okAggregate = true;
						for(EntryDataObject<?> t : PropertyHelper.getTargets((Aggregate)inventory)) {
							okAggregate &= PRE_PROCESSING.available(t);
						}
					}


					boolean okExpression = (inventory instanceof Expression)&&
					((Expression)inventory).getEvaluationMode()==EEvaluationMode.BEFORE;
					boolean okParameter = (inventory instanceof EcolegoParameter);
					boolean okElementCounter = inventory instanceof TransportElementCounter || inventory instanceof TransportNumber;
					return okIndexOperation||okExpression||okParameter||okElementCounter||okAggregate;
				// Admits everything except AFTER expressions, index operations whose target fails,
				// and aggregates with any failing target; the loop stops at the first failure.
				case SIMULATION:
					boolean notOkExpression = (inventory instanceof Expression)&&
					((Expression)inventory).getEvaluationMode()==EEvaluationMode.AFTER;
					boolean notOkIndexOperation = (inventory instanceof IndexOperation)&&
					!SIMULATION.available(((IndexOperation)inventory).getTarget());
					boolean notOkAggregate = false;
					if(inventory instanceof Aggregate) {
						// All targets must be available in simulation stage
						for(EntryDataObject<?> t : PropertyHelper.getTargets((Aggregate)inventory)) {
							if(!SIMULATION.available(t)) {
								notOkAggregate=true;
								break;
							}
						}
					}
					return !notOkExpression&&!notOkIndexOperation && !notOkAggregate;
				case POST_PROCESSING:
					return true;
				// PARAMETER_OPTIMIZATION reaches here and admits nothing.
				default:
					return false;
				}
			}
			return true;
		}


}
