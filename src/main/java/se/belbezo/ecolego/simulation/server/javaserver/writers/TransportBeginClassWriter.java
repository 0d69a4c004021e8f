/*
 * Chooses the real writer once the object arrives: the optimized one if the project's simulation
 * helper marks the begin's subsystem as optimized, otherwise the classic one.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.model.EcolegoProject;

public class TransportBeginClassWriter
	extends DelegatingClassWriter<TransportBegin>
{
	public TransportBeginClassWriter(  )
	{
	}
	
	@Override
	public void setObject( TransportBegin object )
	{
		EcolegoProject project = EcolegoProject.getProject( object );
		
		if( project.getSimulationModel(  ).getHelper(  ).isOptimized( object.getSubSystem(  ) ) )
			setDelegator( new TransportBeginClassWriterOptimized(  ) );
		else
			setDelegator( new TransportBeginClassWriterClassic(  ) );
		
		// The delegate is set before the object is passed on, so it receives the object.
		super.setObject( object );
	}
}
