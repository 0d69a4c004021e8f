/*
 * Turns a fixed discretization count from the helper into a constant: then no cache is requested
 * and calculate assigns the fixed value; without one the expression writer's behaviour is kept.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.ecolego.domain.TransportSubSystem;

public class TransportNumberClassWriter extends ExpressionClassWriter {

    Integer fixed;

    @Override
    public void init() {

        // init must run before addCache and writeCalculateMethod, since both test fixed.
        fixed = getHelper().getFixedNumberOfDiscretizations((TransportSubSystem) getObject().getSubSystem());
    }

    @Override
    public boolean addCache() {

        if (fixed == null) {
            return super.addCache();
        }
        return false;
    }

    @Override
    protected void writeCalculateMethod() {

        if (fixed != null) {

            writeMethodStartForCachedObject();

            print(getCacheEquals() + fixed + ";");

            writeMethodEndForCachedObject();


        } else {
            super.writeCalculateMethod();
        }

    }

    @Override
    public boolean isGetResultMethodRequired() {
        return true;
    }
}
