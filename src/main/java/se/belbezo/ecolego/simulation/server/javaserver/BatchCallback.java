/*
 * Builds a new state vector on each get call by calling static methods through reflection. Each
 * fixed method returns a value that is stored at its pos slot. Each dynamic method then receives
 * the vector as its first argument.
 */
package se.belbezo.ecolego.simulation.server.javaserver;

import java.lang.reflect.Method;

public class BatchCallback {

    private int n;

    private final int[] pos;

    private final Object[][] args;

    private final Method[] methods;

    private final Object[][] dynamicArgs;

    private final Method[] dynamicMethods;

    public BatchCallback(int[] pos, Object[][] args, Method[] methods, Object[][] dynamicArgs,
            Method[] dynamicMethods) {
        this.pos = pos;
        this.args = args;
        this.methods = methods;
        this.dynamicArgs = dynamicArgs;
        this.dynamicMethods = dynamicMethods;
    }

    public void setN(int n) {
        this.n = n;
    }

    /**
     * setN must be called first, because n sets the vector length. Slot 0 of each dynamicArgs row
     * is overwritten on every call, and any failure, including a null return, is rethrown as a
     * RuntimeException.
     */
    public double[] get() {
        double[] data = new double[n];

        try {
            for (int i = 0; i < methods.length; i++) {
                data[pos[i]] = (Double) methods[i].invoke(null, args[i]);
            }
            for (int j = 0; j < dynamicMethods.length; j++) {
                dynamicArgs[j][0] = data;
                dynamicMethods[j].invoke(null, dynamicArgs[j]);
            }

            return data;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
