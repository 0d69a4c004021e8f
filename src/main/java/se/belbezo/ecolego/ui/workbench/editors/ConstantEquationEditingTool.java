/*
 * Equation editing tool that reports the PRE_PROCESSING simulation stage from getSimulationType
 * and inherits everything else from AbstractEquationEditingTool.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import se.belbezo.ecolego.simulation.ESimulationStage;

public class ConstantEquationEditingTool extends AbstractEquationEditingTool {

	// *************************************************************************
	// PUBLIC METHODS
	// *************************************************************************
	/**
	 * @see se.belbezo.ecolego.ui.workbench.editors.AbstractEquationEditingTool#getSimulationType()
	 */
	public ESimulationStage getSimulationType() {
		return ESimulationStage.PRE_PROCESSING;
	}
}
