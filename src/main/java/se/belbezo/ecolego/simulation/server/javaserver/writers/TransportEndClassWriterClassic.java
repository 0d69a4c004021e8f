/*
 * Writes the classic transport end, whose value is the state of the last discretization element,
 * obtained by calling the begin class's _getState with element n-1.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;

public class TransportEndClassWriterClassic extends CompartmentClassWriter<TransportEnd> {

    @Override
    public boolean addCache() {
        return false;
    }

    @Override
    public void writeMethods() {

        writeCalculateMethod();
        writeGetResultMethod();
    }

    @Override
    public void writeCalculateMethod() {

        TransportEnd end = getObject();
        TransportBegin begin = getTransportBegin();

        writeMethodOpen(getName(end), end.getDimensionForScenario());

        String n = getNoDiscretizations();
        print("return ");
        print(getClass(begin));
        print("." + getSuffixedName(begin, "_getState") + "(");

        if (getDimension() > 0) {
            print(getIndicesString() + ",");
        }

        println(n + "-1);");

        writeMethodClose();
    }

    /**
     * Returns the element count as source text: the helper's fixed count if there is one,
     * otherwise an int cast of the transport number's reference, or 1 when the subsystem has no
     * transport number. With a fixed count of 20, calculate emits _getState(...,20-1).
     */
    protected String getNoDiscretizations() {

        TransportNumber number = getProject().getDataModel().getFinder()
                .getTransportNumber(getObject().getSubSystem());

        Integer noDiscretizations = getHelper().getFixedNumberOfDiscretizations(
                getObject().getSubSystem());

        if (noDiscretizations == null) {
            if (number == null) {
                return "1";
            }

            /* Otherwise, read it from the transport number */
            return "((int)" + getReference(number) + ")";
        }

        return noDiscretizations + "";
    }

    /**
     * Also used by the optimized subclass to find the begin whose transport identifier it needs.
     */
    protected TransportBegin getTransportBegin() {
        return getProject().getDataModel().getFinder()
                .getTransportBegin(getObject().getSubSystem());
    }

}
