/*
 * Chooses, per transport end, between the optimized and classic writer depending on whether the
 * helper marks its subsystem as optimized.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.model.EcolegoProject;

public class TransportEndClassWriter extends DelegatingClassWriter<TransportEnd> {

    @Override
    public void setObject(TransportEnd object) {

        EcolegoProject project = EcolegoProject.getProject(object);

        if (project.getSimulationModel().getHelper().isOptimized(object.getSubSystem())) {
            setDelegator(new TransportEndClassWriterOptimized());
        } else {
            setDelegator(new TransportEndClassWriterClassic());
        }

        // The delegate is set first so it is in place when the superclass receives the object.
        super.setObject(object);
    }

}
