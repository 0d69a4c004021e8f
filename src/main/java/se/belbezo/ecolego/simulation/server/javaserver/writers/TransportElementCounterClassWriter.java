/*
 * Writes the calculate and result methods for a transport element counter, whose calculate returns
 * whatever _getCurrentElement of the generated class for the transport begin in the same subsystem
 * returns.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportElementCounter;

public class TransportElementCounterClassWriter extends EntryDataObjectClassWriter<TransportElementCounter> {

    @Override
    public void writeMethods() {
        writeCalculateMethod();
        writeGetResultMethod();
    }

    public void writeCalculateMethod() {
        TransportElementCounter end = getObject();
        TransportBegin begin = getTransportBegin();

        writeMethodOpen(getName(end), end.getDimensionForScenario());
        print("return ");
        print(getClass(begin));
        print("." + getSuffixedName(begin, "_getCurrentElement") + "();");
        writeMethodClose();
    }

    /**
     * Looks up the begin of the counter's subsystem through the project's data model finder.
     */
    private TransportBegin getTransportBegin() {
        return getProject().getDataModel().getFinder()
                .getTransportBegin(getObject().getSubSystem());
    }
}
