/*
 * Writes no extra methods for a parameter; it keeps only what the base class writes.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.ecolego.domain.EcolegoParameter;

public class ParameterClassWriter extends EntryDataObjectClassWriter<EcolegoParameter> {

	@Override
	public void writeMethods() {
	}
}
