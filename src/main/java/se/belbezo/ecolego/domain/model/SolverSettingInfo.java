/*
 * Defines the fixed catalogue of solver settings as constants. Each constant carries a key, a
 * label and a description read from EcolegoMessages, a default value, an optional boundary
 * condition, an auto flag and a list of allowed values. The constants are gathered into
 * SOLVER_SETTING_INFOS, which getByKey searches, and the solver pages pick subsets of these same
 * instances. The four constructors all lead into the full one, which fills a missing condition
 * with null and a missing auto flag with false.
 */
package se.belbezo.ecolego.domain.model;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.math.common.BoundaryConditions;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IMetadataConstants;

/**
 * T is the type of the value the setting holds: String for choice lists, Boolean for switches,
 * Integer and Double for numbers. It also types the default and the possibleValues varargs, so
 * both must match it.
 */
public class SolverSettingInfo<T> extends FunctionParameterMetadata<T> {

	/**
	 * Choice setting whose default, Dense, is one of its four listed values. The label and
	 * description strings are fetched from the message bundle once, while the class initialises,
	 * and stored as they are.
	 */
	public static final SolverSettingInfo<String> SPARSE = new SolverSettingInfo<String>(
			"sparse",                                   EcolegoMessages.getString("SolverSettingInfo.LUMatrixLabel"),
			"Dense",                                    EcolegoMessages.getString("SolverSettingInfo.LUMatrixDescription"),
			new String[] {"Auto","Dense", "Sparse", "Very Sparse" });

	/**
	 * The default, Enable all, is the second of the three listed choices.
	 */
	public static final SolverSettingInfo<String> ZERO_CROSSING_CONTROL = new SolverSettingInfo<String>(
			"zero-crossing-control",                    EcolegoMessages.getString("SolverSettingInfo.ZeroCrossingLabel"),
			"Enable all",                               EcolegoMessages.getString("SolverSettingInfo.ZeroCrossingDescription"),
			new String[] {"Use local settings","Enable all", "Disable all"});

	/**
	 * Two-choice setting whose default, Fast, is the first entry.
	 */
	public static final SolverSettingInfo<String> SOLVER_RESET_METHOD = new SolverSettingInfo<String>(
			"solver-reset-method",                      EcolegoMessages.getString("SolverSettingInfo.SolverResetLabel"),
			"Fast",                                     EcolegoMessages.getString("SolverSettingInfo.SolverResetDescription"),
			new String[] {"Fast", "Robust"});



	/**
	 * Boolean settings pass an empty possibleValues array, whereas the String settings list every
	 * option they accept.
	 */
	public static final SolverSettingInfo<Boolean> SATURATION_ENABLED = new SolverSettingInfo<Boolean>(
			"saturation-enabled",                       EcolegoMessages.getString("SolverSettingInfo.SaturationLabel"),
			Boolean.FALSE,                              EcolegoMessages.getString("SolverSettingInfo.SaturationDescription"),
			new Boolean[] {});
	
	/**
	 * Bounded Integer settings pass the condition string 0<x as a BoundaryConditions object, and
	 * the default of 1 lies inside that condition.
	 */
	public static final SolverSettingInfo<Integer> DECIMATION = new SolverSettingInfo<Integer>(
			"decimation",                               EcolegoMessages.getString("SolverSettingInfo.DecimationLabel"),
			new Integer(1),                             EcolegoMessages.getString("SolverSettingInfo.DecimationDescription"),
			new BoundaryConditions("0<x"),
			new Integer[] {});

	public static final SolverSettingInfo<Integer> REFINE = new SolverSettingInfo<Integer>(
			"refine",                                   EcolegoMessages.getString("SolverSettingInfo.RefineLabel"),
			new Integer(1),                             EcolegoMessages.getString("SolverSettingInfo.RefineDescription"),
			new BoundaryConditions("0<x"),
			new Integer[] {});

	/**
	 * Uses the same 0<x condition as the other counts, with a larger default of 1000.
	 */
	public static final SolverSettingInfo<Integer> LIMIT_DATAPOINTS = new SolverSettingInfo<Integer>(
			"limit-datapoints",                         EcolegoMessages.getString("SolverSettingInfo.LimitLabel"),
			new Integer(1000),                          EcolegoMessages.getString("SolverSettingInfo.LimitDescription"),
			new BoundaryConditions("0<x"),
			new Integer[] {});

	/**
	 * Takes no BoundaryConditions; instead, its range is the explicit list 1 to 5, and the default
	 * of 5 is the last entry.
	 */
	public static final SolverSettingInfo<Integer> MAX_ORDER = new SolverSettingInfo<Integer>(
			"max-order",                                EcolegoMessages.getString("SolverSettingInfo.MaxOrderLabel"),
			new Integer(5),                             EcolegoMessages.getString("SolverSettingInfo.MaxOrderDescription"),
			new Integer[] { new Integer(1), new Integer(2), new Integer(3), new Integer(4), new Integer(5) });


	/**
	 * Unlike every other key, this one is spelled with capital letters. getByKey compares keys
	 * with String.equals, so a lookup must use exactly this spelling.
	 */
	public static final SolverSettingInfo<Integer> MAX_CONSECUTIVE_MIN_STEP = new SolverSettingInfo<Integer>(
			"Max-Consecutive-Min-Step",                 EcolegoMessages.getString("SolverSettingInfo.MaxConsecutiveLabel"),
			new Integer(1),                             EcolegoMessages.getString("SolverSettingInfo.MaxConsecutiveDescription"),
			new BoundaryConditions("0<x"),
			new Integer[] {});
	
	public static final SolverSettingInfo<Boolean> BDF = new SolverSettingInfo<Boolean>(
			"bdf",                                      EcolegoMessages.getString("SolverSettingInfo.BDFLabel"),
			Boolean.FALSE,                              EcolegoMessages.getString("SolverSettingInfo.BDFDescription"),
			new Boolean[] {});

	public static final SolverSettingInfo<Boolean> NORM_CONTROL = new SolverSettingInfo<Boolean>(
			"norm-control",                             EcolegoMessages.getString("SolverSettingInfo.NormControlLabel"),
			Boolean.FALSE,                              EcolegoMessages.getString("SolverSettingInfo.NormControlDescription"),
			new Boolean[] {});

	/**
	 * The default of 7 satisfies the 0<x condition given here.
	 */
	public static final SolverSettingInfo<Integer> MAX_NEWT = new SolverSettingInfo<Integer>(
			"max-newt",                                 EcolegoMessages.getString("SolverSettingInfo.MaxNewtonLabel"),
			new Integer(7),                             EcolegoMessages.getString("SolverSettingInfo.MaxNewtonDescription"),
			new BoundaryConditions("0<x"),
			new Integer[] {});


	/**
	 * A Double with a default of 0.001, no condition and no auto flag. It goes through the
	 * constructor that sets conditions to null and autoAllowed to false.
	 */
	public static final SolverSettingInfo<Double> THET = new SolverSettingInfo<Double>(
			"thet",                                     EcolegoMessages.getString("SolverSettingInfo.JacobianLabel"),
			new Double(0.001),                          EcolegoMessages.getString("SolverSettingInfo.JacobianDescription"),
			new Double[] {});

	/**
	 * Defaults to IMetadataConstants.D_AUTO and passes autoAllowed true, with no boundary
	 * condition. The step-size settings below repeat the same pairing of a D_AUTO default with
	 * autoAllowed true.
	 */
	public static final SolverSettingInfo<Double> F_NEWT = new SolverSettingInfo<Double>(
			"f-newt",                                   EcolegoMessages.getString("SolverSettingInfo.NewtonStopLabel"),
			IMetadataConstants.D_AUTO,                  EcolegoMessages.getString("SolverSettingInfo.NewtonStopDescription"),
			true,
			new Double[] {});

	/**
	 * The 0<=x condition admits zero, whereas REL_ERROR_TOLERANCE below uses 0<x. This setting
	 * still passes autoAllowed true even though its default, 1e-6, is numeric.
	 */
	public static final SolverSettingInfo<Double> ABS_ERROR_TOLERANCE = new SolverSettingInfo<Double>(
			"abs-error-tolerance",                      EcolegoMessages.getString("SolverSettingInfo.AbsTolLabel"),
			Double.valueOf(1e-6),                       EcolegoMessages.getString("SolverSettingInfo.AbsTolDescription"),
			new BoundaryConditions("0<=x"),
			true,
			new Double[] {});

	public static final SolverSettingInfo<Boolean> UPDATE_ABS_ERROR_TOLERANCE = new SolverSettingInfo<Boolean>(
			"update-abs-error-tolerance",               EcolegoMessages.getString("SolverSettingInfo.UpdateAbsTolLabel"),
			Boolean.FALSE,                              EcolegoMessages.getString("SolverSettingInfo.UpdateAbsTolDescription"),
			new Boolean[] {});

	public static final SolverSettingInfo<Double> REL_ERROR_TOLERANCE = new SolverSettingInfo<Double>(
			"rel-error-tolerance",                      EcolegoMessages.getString("SolverSettingInfo.RelTolLabel"),
			new Double(0.001),                          EcolegoMessages.getString("SolverSettingInfo.RelTolDescription"),
			new BoundaryConditions("0<x"),
			true,
			new Double[] {});

	public static final SolverSettingInfo<Double> INIT_STEP_SIZE = new SolverSettingInfo<Double>(
			"init-step-size",                           EcolegoMessages.getString("SolverSettingInfo.InitialStepLabel"),
			IMetadataConstants.D_AUTO,                  EcolegoMessages.getString("SolverSettingInfo.InitialStepDescription"),
			new BoundaryConditions("0<x"),
			true,
			new Double[] {});


	public static final SolverSettingInfo<Double> MIN_STEP_SIZE = new SolverSettingInfo<Double>(
			"min-step-size",                            EcolegoMessages.getString("SolverSettingInfo.MinStepLabel"),
			IMetadataConstants.D_AUTO,                  EcolegoMessages.getString("SolverSettingInfo.MinStepDescription"),
			new BoundaryConditions("0<x"),
			true,
			new Double[] {});


	public static final SolverSettingInfo<Double> MAX_STEP_SIZE = new SolverSettingInfo<Double>(
			"max-step-size",                            EcolegoMessages.getString("SolverSettingInfo.MaxStepLabel"),
			IMetadataConstants.D_AUTO,                  EcolegoMessages.getString("SolverSettingInfo.MaxStepDescription"),
			new BoundaryConditions("0<x"),
			true,
			new Double[] {});

	public static final SolverSettingInfo<Double> STEP_SIZE = new SolverSettingInfo<Double>(
			"step-size",                                EcolegoMessages.getString("SolverSettingInfo.FixedStepLabel"),
			IMetadataConstants.D_AUTO,                  EcolegoMessages.getString("SolverSettingInfo.FixedStepDescription"),
			new BoundaryConditions("0<x"),
			true,
			new Double[] {});

	/**
	 * Must come after every constant, because static fields initialise in textual order and an
	 * entry declared later would still be null here. All 21 constants appear, in an order that
	 * differs from their declaration order, and getByKey walks them in this order.
	 */
	public static final SolverSettingInfo<?>[] SOLVER_SETTING_INFOS = new SolverSettingInfo<?>[] {
		ZERO_CROSSING_CONTROL,
		SATURATION_ENABLED,
		DECIMATION,
		REFINE,
		LIMIT_DATAPOINTS,
		MAX_ORDER,
		SOLVER_RESET_METHOD,
		BDF,
		NORM_CONTROL,
		SPARSE,
		ABS_ERROR_TOLERANCE,
		UPDATE_ABS_ERROR_TOLERANCE,
		REL_ERROR_TOLERANCE,
		INIT_STEP_SIZE,
		MIN_STEP_SIZE,
		MAX_STEP_SIZE,
		STEP_SIZE,
		MAX_CONSECUTIVE_MIN_STEP,
		F_NEWT,
		MAX_NEWT,
		THET
	};

	/**
	 * Scans linearly and returns the first setting whose key exactly equals the argument, or null
	 * when none matches. For example, getByKey("refine") yields REFINE, while getByKey("Refine")
	 * yields null.
	 */
	public static SolverSettingInfo<?> getByKey(String key) {
		for (SolverSettingInfo<?> info:SOLVER_SETTING_INFOS) {
			if(info.getKey().equals(key)) {
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Full constructor: every other overload delegates here, and the arguments are passed
	 * unchanged to FunctionParameterMetadata.
	 */
	public SolverSettingInfo(String key, String name, T defaultValue,
			                 String description,
			                 BoundaryConditions conditions,
			                 boolean autoAllowed,
			                 T ... possibleValues) {
		super(key, name, defaultValue, description, conditions, autoAllowed, possibleValues);
	}

	/**
	 * For bounded settings without auto: autoAllowed becomes false.
	 */
	public SolverSettingInfo(String key, String name, T defaultValue,
			                 String description,
			                 BoundaryConditions conditions,
			                 T ... possibleValues) {
		this(key, name, defaultValue, description, conditions, false, possibleValues);
	}

	/**
	 * Used when there is neither a condition nor auto; both are filled in as null and false.
	 */
	public SolverSettingInfo(String key, String name, T defaultValue,
            String description,
            T ... possibleValues) {
		this(key, name, defaultValue, description, null, false, possibleValues);
	}

	/**
	 * Used for auto without a condition; conditions becomes null.
	 */
	public SolverSettingInfo(String key, String name, T defaultValue,
			                 String description,
			                 boolean autoAllowed,
			                 T ... possibleValues) {
		this(key, name, defaultValue, description, null, autoAllowed, possibleValues);
	}
}
