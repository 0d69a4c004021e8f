/*
 * Equation editing tool that reports the SIMULATION stage from getSimulationType and otherwise
 * inherits from AbstractEquationEditingTool. EditingToolContainer registers it under the equation
 * card.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import se.belbezo.ecolego.simulation.ESimulationStage;

public class EquationEditingTool extends AbstractEquationEditingTool {

	// *************************************************************************
	// PUBLIC METHODS
	// *************************************************************************
	/**
	 * @see se.belbezo.ecolego.ui.workbench.editors.AbstractEquationEditingTool#getSimulationType()
	 */
	public ESimulationStage getSimulationType() {
		return ESimulationStage.SIMULATION;
	}
}
