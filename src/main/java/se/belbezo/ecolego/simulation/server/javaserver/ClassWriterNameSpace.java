package se.belbezo.ecolego.simulation.server.javaserver;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.facilialib.collections.MultiDimensionalDoubleArray;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.valuecontainer.MultiDimUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.math.common.IJavaModel2;

/**
 * Namespace builds on top of getter with Inventory parameters to model .
 *
 */
public class ClassWriterNameSpace {

  /** Get result suffix */
  public static final String RESULT = "_Res";

  /** Differential equations for the model */
  public static final String DIFF = "_Diff";

  /** Initial conditions */
  public static final String IC = "_ic";

  /** Reset values based on ic flags */
  public static final String RESET = "_reset";

  /** True if event occured between last and current time */
  public static final String EVENT_OCCURED = "_eventOccured";

  /** Reset values for non differential equations, such as fluxes, function values etc. */
  public static final String STORE = "_store";

  /** reset different values before each iteration */
  public static final String INIT = "_initIteration";

  /** reset different values before each batch */
  public static final String INIT_BATCH = "_initBatch";

  /** update the values used in fluxes, functions */
  public static final String CACHE = "_cache";

  /** calculate the fluxes */
  public static final String FLUX = "__flux";

  /** 1 if cache flag has been initiated */
  public static final String CACHE_FLAG = "_cacheFlag";

  /** Initiate the interpolation table*/
  public static final String INIT_TABLE = "_initTable";

  /** Batch variable, for saving output batches */
  public static final String BATCH = "_batch";

  /** Set this if you simulation you should not simulate */
  public static final String EXECUTE = "_execute";

  /** The model for solving the current model*/
  public static final String EXTERNAL_MODEL = "_external_model";

  /** The ending time for a run it can be stop or keep its time */
  public static final String END = "_end";

  /** The beginning for a run */
  public static final String BEGIN = "_begin";

  /** Returns the state based on an ODE solver */
  public static final String GET_STATE = "_getState";

  /** Ref to end state in ScenarioStateVector */
  public static final String DIFF_END = "_Diff_end";

  /** Ref to end out state in ScenarioStateVector */
  public static final String DIFF_END_OUT = "_Diff_end_Out";

  /** Ref to begin in ScenarioStateVector */
  public static final String DIFF_BEGIN = "_Diff_begin";

  /** Ref to max below in ScenarioStateVector */
  public static final String DIFF_BELOW = "_Diff_Below";

  /** Ref to max above in ScenarioStateVector */
  public static final String DIFF_ABOVE = "_Diff_Above";

  /**
   * Returns the current ICValue, if NaN, it is not an initial value,
   * otherwise it returns the initial value and sets NaN in the IC
   */
  public static final String GET_CURRENT_ELEMENT = "_getCurrentElement";

  /** Ref to end state in initial condition state vector */
  public static final String IC_END = "_ic_end";

  /** Ref to begin state in initial condition state vector */
  public static final String IC_BEGIN = "_ic_begin";

  /** String representation of lagscenario, for saving temporaly results */
  public static final String TARGET = "_target";

  /** Stores the last record condition */
  public static final String LAST_RECORD_CONDITION = "_lastRecordCondition";

  /** Stores the last reset condition */
  public static final String LAST_RESET_CONDITION = "_lastResetCondition";

  /** Stores the last value fo the time point, used in stuff like lagscenario */
  public static final String LAST_VALUE = "_lastValue";

  /** Array to stores in the model  */
  public static final String MEMORY = "_memory";

  /** Array to stores in the model  */
  public static final String TIME_MEMORY = "_timeMemory";

  public static final String READING_RESULTS = "_readingResults";

  /** variable that flags if current mode is integrating */
  public static final String INTEGRATING = "_integrating";

  /** variable that flags if current mode is recording */
  public static final String RECORDING = "_recording";

  /** suffix to temporal lastValues */
  public static final String SAVE_TEMP = "_saveTemp";

  /** Accumulates time, to be shared between functions */
  public static final String TOTAL_TIME = "_totalTime";

  /** The previous time, stored for reset conditions */
  public static final String LAST_TIME = "_lastTime";

  /** The offset time used in delay variables */
  public static final String DELAY_TIME = "_delayTime";

  /** This is the variable name of the java Model */
  public static final String MODEL_VARIABLE_NAME = "_model";

  /** This is the name of the java Model */
  public static final String MODEL_CLASS_NAME = "_Model";

  /** This is the name of the java Input class */
  public static final String INPUT_CLASS_NAME = "_Inputs";

  /** Prefix used for model functions */
  public static final String MODEL_FUNCTION = "_fnc";

  /**
   * Maps a model id to its member name, its class name and the "Class.member" reference. addInputs
   * and createFor always fill all three together.
   */
  protected final Map<String, String> idToMember = new HashMap<String, String>();
  protected final Map<String, String> idToClass = new HashMap<String, String>();
  protected final Map<String, String> idToReference = new HashMap<String, String>();

  /** Id to class's get result method*/
  protected final Map<ModelIdKey, java.lang.reflect.Method> resultMethodCache = new HashMap<ModelIdKey, java.lang.reflect.Method>();
  /** Id to class */
  protected final Map<ModelIdKey, Class> classCache = new HashMap<ModelIdKey, Class>();
  /** Id to java.lang.reflect.Field */
  protected final Map<ModelIdKey, java.lang.reflect.Field> inputFieldCache = new HashMap<ModelIdKey, java.lang.reflect.Field>();
  
  private String packageName;

  protected final boolean friendlyNames;

  /**
   * Shared by addInputs and createFor, so the eoN names they hand out in this instance never
   * repeat.
   */
  private int counter;
  
  public ClassWriterNameSpace() {
    // The preference is read once, at construction.
    this(Resources.getBooleanPreference("simulation.friendly-names"));
  }
  
  public ClassWriterNameSpace(boolean friendlyNames) {
    this.friendlyNames = friendlyNames;
  }

  /**
   * Use this when you only want to update the packagename of an existing namespace.
   * The new namespace copies the name mappings of the old namespace.
   * @param packageName the name of the package to prepend to all fully qualified names.
   * @param classWriterNameSpace of namespace to retrieve data from.
   */
  public ClassWriterNameSpace(String packageName, ClassWriterNameSpace classWriterNameSpace) {
    // Only the name mappings are copied. The reflective caches start empty, so classes are
    // resolved again in the new namespace.
    setPackageName(packageName);
    this.idToMember.putAll(classWriterNameSpace.idToMember);
    this.idToClass.putAll(classWriterNameSpace.idToClass);
    this.idToReference.putAll(classWriterNameSpace.idToReference);
    this.friendlyNames = classWriterNameSpace.friendlyNames;
    this.counter = classWriterNameSpace.counter;
  }

  public String getPackageName() {
    return packageName;
  }

  /**
   * Concatenated directly to class names, so it must end with its own dot: "p." and "X" give
   * "p.X".
   */
  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  /**
   * All inputs live in the single INPUT_CLASS_NAME class. Adding an id again overwrites its
   * mapping and, without friendly names, uses up a new number.
   */
  public void addInputs(Collection<String> ids) {
    for (String id : ids) {
      String memberName;
      if (friendlyNames) {
        memberName = createSafeJavaString(id);
      } else {
        counter++;
        memberName = "eo" + counter;
      }
      idToMember.put(id, memberName);
      idToClass.put(id, INPUT_CLASS_NAME);
      idToReference.put(id, INPUT_CLASS_NAME + "." + memberName);
    }
  }

  public boolean hasMember(String id) {
    return idToMember.containsKey(id);
  }

  protected void createFor(String id) {
    String clazzName;
    String memberName;
    // time and iteration map to _Model._time and _Model._iteration regardless of friendlyNames.
    if (id.contentEquals("time") || id.contentEquals("iteration")) {
      // handle magic variables
      clazzName = MODEL_CLASS_NAME;
      memberName = "_" + id;
    } else {
      if (friendlyNames) {
        // The class name is built from the whole id and the member name from the part after the
        // last dot. For example, "a.b" gives class "a__b" and member "b".
        int packageIndex = id.lastIndexOf('.');
        clazzName = createSafeJavaString(id);
        if (packageIndex != -1) {
          memberName = createSafeJavaString(id.substring(packageIndex + 1));
        } else {
          // typically root inventory
          memberName = clazzName;
        }
      } else {
        counter++;
        // Class and member share the generated name, for example eo7.eo7.
        clazzName = memberName = "eo" + counter;
      }
    }
    idToMember.put(id, memberName);
    idToClass.put(id, clazzName);
    idToReference.put(id, clazzName + "." + memberName);
  }

  /**
   * Unknown ids are created on demand, so these getters never return null, but each miss adds a
   * mapping.
   */
  public String getReference(String id) {
    String ref = idToReference.get(id);
    if (ref == null) {
      // lazy create, mainly for special and temporary reference.
      createFor(id);
      return idToReference.get(id);
    }
    return ref;
  }

  public String getMemberName(String id) {
    String ref = idToMember.get(id);
    if (ref == null) {
      // lazy create, mainly for special and temporary reference.
      createFor(id);
      return idToMember.get(id);
    }
    return ref;
  }

  public String getClassName(String id) {
    String ref = idToClass.get(id);
    if (ref == null) {
      // lazy create, mainly for special and temporary reference.
      createFor(id);
      ref = idToClass.get(id);
    }
    // The package is prepended only here, never to references or member names.
    return packageName == null ? ref : packageName + ref;
  }

  /**
   * Each dot becomes two underscores and every other non-identifier character becomes one. For
   * example, "a.b-c" gives "a__b_c".
   */
  public String createSafeJavaString(String id) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < id.length(); i++) {
      char c = id.charAt(i);
      if (c == '.') {
        // avoid dots when packages are not used
        builder.append('_');
        c = '_';
      } else if (!Character.isJavaIdentifierPart(c)) {
        c = '_';
      }
      builder.append(c);
    }
    return builder.toString();    
  }
  
  /**
   * Reusable mutable lookup keys, each used only under its own lock so that lookups allocate
   * nothing. scalar is a reused zero-dimensional result holder for getDouble.
   */
  ModelIdKey resultLookup = new ModelIdKey(null, null);
  ModelIdKey inputLookup = new ModelIdKey(null, null);
  MultiDimensionalDoubleArray scalar = new MultiDimensionalDoubleArray(0.0);

  /**
   * Get a scalar as a double. Reflective lookup with some minuscule caching.
   * @param model
   * @param id iof value
   * @return double
   * @throws Exception
   */
  public double getDouble(IJavaModel2 model, String id) throws Exception {
    // Fills the shared scalar, then reads it.
    synchronized (resultLookup) {
      getResult(model, id, scalar);
      return scalar.getDouble();
    }
  }

  /**
   * Get a result as a multi dimensional array. Methodname is based on getMemberName.
   * @param model class that has the compiled method.
   * @param edo id of organ taken from ecolego model
   * @return multidimensional array with dims according to enabled scenario. Wasteful...
   * @throws Exception
   */
  public MultiDimensionalDoubleArray getResult(IJavaModel2 model, EntryDataObject<?> edo) throws Exception {
    // Sizes come from the indices enabled for the scenario.
    MultiDimensionalDoubleArray array = new MultiDimensionalDoubleArray(DomainUtil.getEnabledSizesForScenario(edo));
    getResult(model, edo.getId(), array);
    return array;
  }

  /**
   * @param model  class that has the compiled method.
   * @param edo id of organ taken from ecolego model
   * @param array to hold the results
   * @throws Exception
   */
  public void getResult(IJavaModel2 model, EntryDataObject<?> edo, MultiDimensionalDoubleArray array) throws Exception {
    getResult(model, edo.getId(), array);
  }

  public void getResult(IJavaModel2 model, String id, MultiDimensionalDoubleArray array) throws Exception {
    // Guards the mutable key and both HashMaps, so all access to resultMethodCache and classCache
    // must stay inside this lock.
    synchronized (resultLookup) {
      // cheap and fast cache lookup for repeated call using mutable keys
      ModelIdKey lookup = resultLookup.update(model, id);
      java.lang.reflect.Method method = resultMethodCache.get(lookup.update(model, id));
      if (method == null) {
        // Stored entries need a fresh key, because the lookup key changes on the next call.
        ModelIdKey key = new ModelIdKey(model, id);
        Class<?> clazz = classCache.get(lookup.update(model, id));
        if (clazz == null) {
          // Loaded without initialisation through the model's class loader, which loaded the
          // compiled model.
          clazz = Class.forName(getClassName(id), false, model.getClass().getClassLoader());
          classCache.put(key, clazz);
        }
        // Must be declared in that class itself. Member "b" means a static method
        // b_Res(MultiDimensionalDoubleArray).
        method = clazz.getDeclaredMethod(getMemberName(id) + RESULT, MultiDimensionalDoubleArray.class);       
        // cache the method and class
        resultMethodCache.put(key, method);
      }
      // Invoked statically, and it writes its results into array.
      method.invoke(null, array);
    }
  }

  /**
   * Overload of setInput(model, id, data)
   */
  public void setInput(IJavaModel2 model, EntryDataObject<?> edo, MultiDimensionalDoubleArray data) throws Exception {
    setInput(model, edo.getId(), data);
  }
  /**
   * Set an input to the model.
   * @param model to set inputs on
   * @param id of input value
   * @param data handle as a multi dim matrix
   * @throws Exception
   */
  public void setInput(IJavaModel2 model, String id, MultiDimensionalDoubleArray data) throws Exception {
    // The field is static. A Double is unboxed by reflection when the field is a double.
    java.lang.reflect.Field field = getField(model, id);
    // dims set on edo, if dimension is != 0 (ie, non scalar)
    field.set(null, data.getDimensions().length == 0 ? data.getDouble() : data.getArray());
  }
  
  /** 
   * Get a field from the model. This is cached in inputFieldCache. 
   * @param model to retrieve field from
   * @param id of value to retrieve 
   * @return static java.lang.reflect.Field 
   * @throws Exception on any field retrieval problem
   */
  private final java.lang.reflect.Field getField(IJavaModel2 model, String id) throws Exception {
    // Uses a separate lock from result lookups, so input and result lookups do not block each
    // other.
    synchronized(inputLookup) {
     // cheap and fast cache lookup for repeated call
      java.lang.reflect.Field field = inputFieldCache.get(inputLookup.update(model, id));
      if (field == null) {
        Class<?> clazz = Class.forName(getClassName(id), false, model.getClass().getClassLoader());
        field = clazz.getDeclaredField(getVariableName(id));
        // Allows non-public static fields to be written.
        field.setAccessible(true);
        inputFieldCache.put(new ModelIdKey(model, id), field);
      }
      return field;    
    }
  }
  
  /**
   * Set an input to the model after reflecting the multidimensional types into a double, double[] or double[][].
   * @param model to set inputs on
   * @param ref reference to input value
   * @param data value of input as a double
   * @throws Exception
   */
  public void setInput(IJavaModel2 model, InventoryReference ref, double data) throws Exception {
    EntryDataObject<?> edo = (EntryDataObject<?>) ref.getInventory();
    // Scalars are replaced whole. Indexed inputs change one element of the field's current array.
    if (edo.getDimensionForScenario() == 0) {
      setInput(model, edo, MultiDimUtil.wrap(data));
    } else {
      java.lang.reflect.Field field = getField(model, edo.getId());
      Object array = field.get(null);
      // Only one or two indices are handled, and other counts change nothing.
      switch (ref.getNumberOfIndices()) {
        case 1: 
          double[] vector = (double[]) array;
          // Reference indices are translated to positions among the enabled indices. With enabled
          // [a, c], index c is position 1. An index that is not enabled gives -1 and the write
          // throws.
          int index = edo.getIndexList(0).getEnabled().indexOf(ref.getIndices()[0]);
          vector[index] = data;
          break;
        case 2: 
          double[][] matrix = (double[][]) array;
          int index1 = edo.getIndexList(0).getEnabled().indexOf(ref.getIndices()[0]);
          int index2 = edo.getIndexList(1).getEnabled().indexOf(ref.getIndices()[1]);
          matrix[index1][index2] = data;
          break;
      }
    }
  }

  /**
   * Get a result using a VectorRef
   * @param model class that has the compiled method.
   * @param ref vector ref
   * @return double of reference
   * @throws Exception
   */
  public double getResult(IJavaModel2 model, InventoryReference ref) throws Exception {
    // The whole result array is computed to read one element.
    EntryDataObject<?> edo = (EntryDataObject<?>) ref.getInventory();
    int[] sizes = DomainUtil.getEnabledSizesForScenario(edo);
    MultiDimensionalDoubleArray result = new MultiDimensionalDoubleArray(sizes);
    getResult(model, edo, result);
    int[] pos = DomainUtil.getEnabledIndexPositions(ref);
    return result.get(pos);
  }

  /**
   * Override this method for special handling..
   * @param id of variable
   * @return the name of the model variable
   */
  public String getVariableName(String id) {
    return getMemberName(id);
  }

  /**
   * Use this method to hint the nr of members written.
   * By default this method does not do anything.
   * @param memberWritten
   */
  public void hintMembersWritten(int memberWritten) {
    // do nothing for general namespaces
  }  

  /**
   * Compares the model by identity and the id by equals. The hash is computed in update, so keys
   * must only be changed through update.
   */
  private static final class ModelIdKey {
    String id;
    IJavaModel2 model;
    private int hashCode;

    public ModelIdKey(IJavaModel2 model, String id) {
      // Lookup keys start empty and are filled by update before each use.
      if (model != null) update(model, id);
    }

    public final ModelIdKey update(IJavaModel2 model, String id) {
      this.model = model;
      this.id = id;
      this.hashCode = model.hashCode() ^ id.hashCode();
      return this;
    }

    @Override
    public final int hashCode() {
      return hashCode;
    }

    @Override
    public final boolean equals(Object o) {
      // Casts without a type check, so it must only be compared with other ModelIdKey instances.
      ModelIdKey that = (ModelIdKey) o;
      return that.model == this.model && that.id.equals(this.id);
    }

  }
  
}
