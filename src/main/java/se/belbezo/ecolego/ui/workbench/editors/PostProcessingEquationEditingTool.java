/*
 * Equation editing tool fixed to the post-processing simulation stage, all other behaviour
 * inherited.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import se.belbezo.ecolego.simulation.ESimulationStage;

public class PostProcessingEquationEditingTool extends AbstractEquationEditingTool {

    @Override
    public ESimulationStage getSimulationType() {
        return ESimulationStage.POST_PROCESSING;
    }
}
