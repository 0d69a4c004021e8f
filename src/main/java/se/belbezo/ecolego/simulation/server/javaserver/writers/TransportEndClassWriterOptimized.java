/*
 * Reads the last element's state straight from _Model.getStateAt instead of calling the begin
 * class, with the begin's layout: the transport's start slot plus n-1, plus the indices' position
 * times n when dimensioned.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportEnd;

public class TransportEndClassWriterOptimized extends TransportEndClassWriterClassic {

    @Override
    public void writeCalculateMethod() {

        TransportBegin begin = getTransportBegin();
        TransportEnd end = getObject();

        writeMethodOpen(getName(end), end.getDimensionForScenario());

        // n is declared in the generated method so the count expression is written once and
        // reused.
        print("final int n=" + getNoDiscretizations() + ";");

        int i = getHelper().getTransportIdentifier(begin);

        print("return _Model.getStateAt(");
        print("_Model._transportStatePosition[" + i + "]+n-1");

        if (getDimension() > 0) {
            print("+" + getPositionString() + "*n");
        }

        print(");");

        writeMethodClose();
    }

}
