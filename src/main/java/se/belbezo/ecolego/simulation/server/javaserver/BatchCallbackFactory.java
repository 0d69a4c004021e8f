/*
 * Turns a Batch into a BatchCallback by resolving, through the namespace, the generated static
 * method behind each fixed and each dynamic state reference, loaded from the given class loader. A
 * fixed reference yields a target slot from the helper, a method that takes only int indices, and
 * its enabled index positions as boxed arguments. A dynamic reference yields a method whose first
 * parameter is double[], with argument slot 0 left empty for the callback to fill. Loaded classes
 * and resolved methods are cached per factory, so a repeated reference costs one map lookup.
 */
package se.belbezo.ecolego.simulation.server.javaserver;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.simulation.model.Batch;
import se.belbezo.ecolego.simulation.model.SimulationPreconditions;
import se.belbezo.ecolego.simulation.server.javaserver.writers.ClassWriterHelper;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.util.ArrayUtil;

public class BatchCallbackFactory {

    private final ClassWriterHelper counter;

    private final ClassWriterNameSpace namespace;

    private final Map<String, Class<?>> classCache;

    private final Map<String, Method> methodCache;

    private final ClassLoader classLoader;

    private final EcolegoProject project;

    private final SimulationPreconditions preconditions;

    public BatchCallbackFactory(EcolegoProject project, ClassWriterNameSpace namespace,
            ClassLoader classLoader) {
        this.project = project;
        counter = project.getSimulationModel().getHelper();
        this.namespace = namespace;
        this.classLoader = classLoader;
        preconditions = project.getSimulationModel().getPreconditions();
        classCache = new HashMap<String, Class<?>>();
        methodCache = new HashMap<String, Method>();
    }

    /**
     *
     * @param batch
     * @param suffix
     *           suffix appended to the member names
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws ClassNotFoundException
     */
    public BatchCallback create(Batch batch, String suffix) throws ClassNotFoundException,
            NoSuchMethodException, SecurityException {
        // The suffix is also part of the method cache key, so each suffix resolves its own set of
        // methods.
        InventoryReference[] compartments = batch.getFixedStateReferences();
        int[] fixedPos = new int[compartments.length];
        Object[][] fixedArgs = new Object[compartments.length][];
        Method[] fixedMethods = new Method[compartments.length];
        for (int i = 0; i < compartments.length; i++) {
            InventoryReference ref = compartments[i];
            fixedPos[i] = counter.getFixedStatePosition(batch, ref);
            fixedMethods[i] = getMethod(ref, suffix, false);
            // The number of enabled positions must equal ref.getNumberOfIndices(), the parameter
            // count getMethod looks up, or the later invoke fails with IllegalArgumentException.
            fixedArgs[i] = ArrayUtil.toIntegerArray(DomainUtil.getEnabledIndexPositions(ref));
        }

        InventoryReference[] transports = batch.getDynamicStateReferences();
        Object[][] dynamicArgs = new Object[transports.length][];
        Method[] dynamicMethods = new Method[transports.length];
        for (int i = 0; i < transports.length; i++) {
            InventoryReference ref = transports[i];
            dynamicMethods[i] = getMethod(ref, suffix, true);
            int[] indices = DomainUtil.getEnabledIndexPositions(ref);
            // One extra slot: index 0 stays null here and is replaced by the state vector on every
            // BatchCallback.get call, so the indices fill slots 1 onward.
            Object[] args = new Object[indices.length + 1];
            for (int j = 0; j < indices.length; j++) {
                args[j + 1] = indices[j];
            }
            dynamicArgs[i] = args;
        }

        return new BatchCallback(fixedPos, fixedArgs, fixedMethods, dynamicArgs, dynamicMethods);
    }

    /**
     * Checks the cache under the reference plus suffix. On a miss it loads the class once per
     * class name and finds the declared method by member name plus suffix and exact parameter
     * types. A missing class or method throws, and nothing is cached.
     */
    private Method getMethod(InventoryReference ref, String suffix, boolean dynamic)
            throws ClassNotFoundException, NoSuchMethodException, SecurityException {
        String id = ref.getInventory().getId();
        String reference = namespace.getReference(id) + suffix;
        Method method = methodCache.get(reference);
        if (method == null) {
            String className = namespace.getClassName(id);
            Class<?> clazz = classCache.get(className);
            if (clazz == null) {
                // initialize is false, so static initializers run only when a method of the class
                // is first invoked, not during this lookup.
                clazz = Class.forName(className, false, classLoader);
                classCache.put(className, clazz);
            }
            String methodName = namespace.getMemberName(id) + suffix;
            Class<?>[] params;
            if (dynamic) {
                // first parameter is the double array of states.
                params = new Class[ref.getNumberOfIndices() + 1];
                params[0] = double[].class;
                for (int i = 1; i < params.length; i++) {
                    params[i] = int.class;
                }
            } else {
                params = new Class[ref.getNumberOfIndices()];
                Arrays.fill(params, int.class);
            }
            method = clazz.getDeclaredMethod(methodName, params);
            methodCache.put(reference, method);
        }
        return method;
    }

}
