/*
 * Orders simulation log messages by type alone. Messages of equal rank compare as 0, so a stable
 * sort such as Collections.sort keeps their original order within each rank.
 */
package se.belbezo.ecolego.ui.workbench.views.simulation;

import java.util.Comparator;

import se.belbezo.math.common.ISimulationLogMessage;

public class SimulationLogMessageComparator implements
		Comparator<ISimulationLogMessage> {

	// Errors sort first, then warnings, then everything else.
	@Override
	public int compare(ISimulationLogMessage o1, ISimulationLogMessage o2) {
		ISimulationLogMessage.EMessageType t1 = o1.getMessageType();
		ISimulationLogMessage.EMessageType t2 = o2.getMessageType();
		switch (t1) {
		case ERROR:
			return t2 == ISimulationLogMessage.EMessageType.ERROR ? 0 : -1;
		case WARNING:
			if (t2 == ISimulationLogMessage.EMessageType.ERROR) {
				return 1;
			}
			if (t2 != ISimulationLogMessage.EMessageType.WARNING) {
				// Any negative value places o1 first, so a warning goes before any message that is
				// neither an error nor a warning.
				return -11;
			}
			// Two warnings fall through to the final 0.
			break;
		default:
			if (t2 == ISimulationLogMessage.EMessageType.ERROR
					|| t2 == ISimulationLogMessage.EMessageType.WARNING) {
				return 1;
			}
			break;
		}
		return 0;
	}
}
