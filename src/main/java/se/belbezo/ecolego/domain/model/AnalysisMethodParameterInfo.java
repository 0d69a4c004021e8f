/*
 * Declares the settings the analysis methods expose, each as a typed descriptor held by
 * FunctionParameterMetadata. A descriptor carries a key, a localized label and description, and a
 * default. It may also carry a bound rule, a list of allowed values, and flags for automatic
 * evaluation and read-only use. AnalysisMethodInfo picks from these constants to build each
 * method's page, and ANALYSIS_METHOD_PARAMETER_INFOS collects them so getByKey can search by key.
 * The overloaded constructors only forward to the matching superclass constructor, and the
 * argument types of each declaration fix which one it reaches.
 */
package se.belbezo.ecolego.domain.model;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.math.common.BoundaryConditions;
import se.belbezo.math.common.ESamplingType;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IMetadataConstants;

/**
 * Needed because SAMPLING_TYPE uses the raw Enum type for its default and allowed values.
 */
@SuppressWarnings({"rawtypes"})

public class AnalysisMethodParameterInfo<T> extends FunctionParameterMetadata<T>
{
	// The Enum array is passed directly as the possibleValues varargs, giving three choices with
	// MC as the default.
	public static final AnalysisMethodParameterInfo<Enum> SAMPLING_TYPE = new AnalysisMethodParameterInfo<Enum>(
		"sampling-type",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.SamplingTypeLabel"),
		ESamplingType.MC,
		EcolegoMessages.getString("AnalysisMethodParameterInfo.SamplingTypeDescription"),
		new Enum[]{ESamplingType.MC, ESamplingType.LHS, ESamplingType.LPTAU}
	);

	// Resolves to the constructor taking a rule and one boolean, which sets allowAutoEvaluated to
	// true with I_AUTO as the default. Explicit seeds are bounded by the rule text 0<=x.
	public static final AnalysisMethodParameterInfo<Integer> SEED = new AnalysisMethodParameterInfo<Integer>(
		"seed",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.SeedLabel"),
		IMetadataConstants.I_AUTO,
		EcolegoMessages.getString("AnalysisMethodParameterInfo.SeedDescription"),
		new BoundaryConditions("0<=x"),
		true
	);

	// A single BoundaryConditions argument selects the rule constructor with an empty
	// possibleValues. The default of 1000 meets the rule text 1<x.
	public static final AnalysisMethodParameterInfo<Integer> RANDOM_METHOD_BASE_SAMPLE_SIZE = new AnalysisMethodParameterInfo<Integer>(
		"random-method-base-sample-size",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.RandomSampleSizeLabel"),
		new Integer(1000),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.RandomSampleSizeDescription"),
		new BoundaryConditions("1<x")
	);

	// The rule text 0<x && x <3 admits only 1 and 2 for an integer, and the default is 2.
	public static final AnalysisMethodParameterInfo<Integer> RANDOM_METHOD_ORDER = new AnalysisMethodParameterInfo<Integer>(
		"random-method-order",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.SecondOrderIndicesLabel"),
		Integer.valueOf(2),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.SecondOrderIndicesDescription"),
		new BoundaryConditions("0<x && x <3")
	);
	
	// The lower bound here, 10<x, is stricter than the 1<x used by the other base sample sizes.
	public static final AnalysisMethodParameterInfo<Integer> RBD_METHOD_BASE_SAMPLE_SIZE = new AnalysisMethodParameterInfo<Integer>(
		"rbd-method-base-sample-size",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.RbdSampleSizeLabel"),
		new Integer(1000),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.RbdSampleSizeDescription"),
		new BoundaryConditions("10<x")
	);
	
	public static final AnalysisMethodParameterInfo<Integer> SOBOL_METHOD_BASE_SAMPLE_SIZE = new AnalysisMethodParameterInfo<Integer>(
		"sobol-method-base-sample-size",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.SobolSampleSizeLabel"),
		new Integer(100),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.SobolSampleSizeDescription"),
		new BoundaryConditions("1<x")
	);
	
	// No constructor fits these seven arguments without varargs. With an empty varargs, only the
	// constructor taking rule, allowAutoEvaluated and readOnly accepts a null followed by two
	// booleans. So this descriptor gets no rule, allowAutoEvaluated false and readOnly true. It is
	// also absent from ANALYSIS_METHOD_PARAMETER_INFOS, so getByKey returns null for
	// number-model-evaluations.
	public static final AnalysisMethodParameterInfo<Integer> NUMBER_OF_MODEL_EVALUATIONS = new AnalysisMethodParameterInfo<Integer> (
		"number-model-evaluations",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.NumberEvaluationsLabel"),
		new Integer(100),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.NumberEvaluationsDescription"),
		null,
		false,
		true
	);
	
	public static final AnalysisMethodParameterInfo<Integer> JANSEN_METHOD_BASE_SAMPLE_SIZE = new AnalysisMethodParameterInfo<Integer>(
		"jansen-method-base-sample-size",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.JansenSampleSizeLabel"),
		new Integer(100),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.JansenSampleSizeDescription"),
		new BoundaryConditions("1<x")
	);
	
	// Only a lower bound, 0<x, applies, and the default order is 1.
	public static final AnalysisMethodParameterInfo<Integer> SOBOL_METHOD_ORDER = new AnalysisMethodParameterInfo<Integer> (
		"sobol-method-order",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.IndicesOrderLabel"),
		new Integer(1),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.IndicesOrderDescription"),
		new BoundaryConditions("0<x")
	);

	// Uses the four-argument constructor, giving a Boolean default with no rule and no listed
	// values.
	public static final AnalysisMethodParameterInfo<Boolean> SOBOL_USE_GROUPS = new AnalysisMethodParameterInfo<Boolean> (
		"sobol-use-groups",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.SobolGroupsLabel"),
		Boolean.valueOf(false),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.SobolGroupsDescription")
	);
	public static final AnalysisMethodParameterInfo<Boolean> EFAST_USE_GROUPS = new AnalysisMethodParameterInfo<Boolean> (
		"efast-use-groups",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.EFASTGroupsLabel"),
		Boolean.valueOf(false),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.EFASTGroupsDescription")
	);

	public static final AnalysisMethodParameterInfo<Integer> FAST_METHOD_BASE_SAMPLE_SIZE = new AnalysisMethodParameterInfo<Integer>(
		"fast-method-base-sample-size",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.FASTSampleSizeLabel"),
		new Integer(100),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.FASTSampleSizeDescription"),
		new BoundaryConditions("1<x")
	);
	
	// Shares the FAST label and description message keys, so on screen it reads the same as
	// FAST_METHOD_BASE_SAMPLE_SIZE. Only its key tells the two apart.
	public static final AnalysisMethodParameterInfo<Integer> EFAST_METHOD_BASE_SAMPLE_SIZE = new AnalysisMethodParameterInfo<Integer>(
		"efast-method-base-sample-size",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.FASTSampleSizeLabel"),
		new Integer(100),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.FASTSampleSizeDescription"),
		new BoundaryConditions("1<x")
	);
	
	// The Integer values after the description bind to possibleValues through the key, name,
	// default, description, values constructor. An Integer converts neither to BoundaryConditions
	// nor to boolean, so no other overload applies. The allowed set is 1 to 12, and the default of
	// 4 lies within it.
	public static final AnalysisMethodParameterInfo<Integer> FAST_METHOD_MI = new AnalysisMethodParameterInfo<Integer> (
		"fast-method-mi",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.FASTNumberFourierCoefficientsLabel"),
		new Integer(4),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.FASTNumberFourierCoefficientsDescription"),
		Integer.valueOf(1),
		Integer.valueOf(2),
		Integer.valueOf(3),
		Integer.valueOf(4),
		Integer.valueOf(5),
		Integer.valueOf(6),
		Integer.valueOf(7),
		Integer.valueOf(8),
		Integer.valueOf(9),
		Integer.valueOf(10),
		Integer.valueOf(11),
		Integer.valueOf(12)
	);

	public static final AnalysisMethodParameterInfo<Integer> EFAST_METHOD_MI = new AnalysisMethodParameterInfo<Integer> (
		"efast-method-mi",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.EFASTNumberFourierCoefficientsLabel"),
		new Integer(4),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.EFASTNumberFourierCoefficientsDescription"),
		Integer.valueOf(1),
		Integer.valueOf(2),
		Integer.valueOf(3),
		Integer.valueOf(4),
		Integer.valueOf(5),
		Integer.valueOf(6),
		Integer.valueOf(7),
		Integer.valueOf(8),
		Integer.valueOf(9),
		Integer.valueOf(10),
		Integer.valueOf(11),
		Integer.valueOf(12)
	);
	
	// Offers the same 1 to 12 choices as the FAST and EFAST variants, but defaults to 6.
	public static final AnalysisMethodParameterInfo<Integer> RBD_METHOD_MI = new AnalysisMethodParameterInfo<Integer> (
		"rbd-method-mi",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.RBDNumberFourierCoefficientsLabel"),
		new Integer(6),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.RBDNumberFourierCoefficientsDescription"),
		Integer.valueOf(1),
		Integer.valueOf(2),
		Integer.valueOf(3),
		Integer.valueOf(4),
		Integer.valueOf(5),
		Integer.valueOf(6),
		Integer.valueOf(7),
		Integer.valueOf(8),
		Integer.valueOf(9),
		Integer.valueOf(10),
		Integer.valueOf(11),
		Integer.valueOf(12)
	);
	// Its key is fast-method-nr, and that is the string getByKey must be given to find it.
	public static final AnalysisMethodParameterInfo<Integer> EFAST_METHOD_NR = new AnalysisMethodParameterInfo<Integer> (
		"fast-method-nr",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.NumberOfResamplingsLabel"),
		new Integer(1),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.NumberOfResamplingsDescription"),
		new BoundaryConditions("0<x")
	);
	
	public static final AnalysisMethodParameterInfo<Integer> MORRIS_METHOD_R = new AnalysisMethodParameterInfo<Integer> (
		"morris-method-r",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.NumberOfRealizationsLabel"),
		new Integer(10),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.NumberOfRealizationsDescription"),
		new BoundaryConditions("0<x")
	);
	
	public static final AnalysisMethodParameterInfo<Integer> MORRIS_METHOD_P = new AnalysisMethodParameterInfo<Integer> (
		"morris-method-p",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.NumberOfLevelsLabel"),
		new Integer(4),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.NumberOfLevelsDescription"),
		new BoundaryConditions("0<x")
	);
	
	// A Boolean switch with a default of false and no rule.
	public static final AnalysisMethodParameterInfo<Boolean> MORRIS_METHOD_QUANTILES = new AnalysisMethodParameterInfo<Boolean> (
		"morris-method-quantiles",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.UseQuantilesLabel"),
		Boolean.valueOf(false),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.UseQuantilesDescription")
	);

	// The Double default of 5.0 lies inside the rule text 0<x<100.
	public static final AnalysisMethodParameterInfo<Double> LOCAL_METHOD_PERCENTAGE = new AnalysisMethodParameterInfo<Double> (
		"local-method-percentage",
		EcolegoMessages.getString("AnalysisMethodParameterInfo.PercentageLabel"),
		new Double(5),
		EcolegoMessages.getString("AnalysisMethodParameterInfo.PercentageDescription"),
		new BoundaryConditions("0<x<100")
	);
	
	// Must follow every constant it lists, because static fields initialise in text order and an
	// earlier array would hold nulls. getByKey scans it from front to back, so the first matching
	// key wins.
	public static final AnalysisMethodParameterInfo<?>[] ANALYSIS_METHOD_PARAMETER_INFOS = {
		SAMPLING_TYPE,
		SEED,
		RANDOM_METHOD_BASE_SAMPLE_SIZE,
		RANDOM_METHOD_ORDER,
		RBD_METHOD_BASE_SAMPLE_SIZE,
		SOBOL_METHOD_BASE_SAMPLE_SIZE,
		SOBOL_METHOD_ORDER,
		SOBOL_USE_GROUPS,
		JANSEN_METHOD_BASE_SAMPLE_SIZE,
		FAST_METHOD_BASE_SAMPLE_SIZE,
		EFAST_METHOD_BASE_SAMPLE_SIZE,
		FAST_METHOD_MI,
		RBD_METHOD_MI,
		EFAST_METHOD_MI,
		EFAST_METHOD_NR,
		EFAST_USE_GROUPS,
		MORRIS_METHOD_R,
		MORRIS_METHOD_P,
		MORRIS_METHOD_QUANTILES,
		LOCAL_METHOD_PERCENTAGE
	};
	
	// Returns the array itself, not a copy, so changes to its elements also reach getByKey.
	public static AnalysisMethodParameterInfo<?>[] getAll()
	{
		return ANALYSIS_METHOD_PARAMETER_INFOS;
	}

	// Forwards the rule and the allowed values unchanged. Declarations such as
	// RANDOM_METHOD_BASE_SAMPLE_SIZE reach it with an empty possibleValues.
	public AnalysisMethodParameterInfo(String key,String name, T defaultValue, String description, BoundaryConditions rule, T... possibleValues)
	{
		super(key, name, defaultValue, description, rule, possibleValues);
	}

	// A linear search that returns the first descriptor whose key equals the argument, or null
	// when none does.
	public static AnalysisMethodParameterInfo<?> getByKey(String key)
	{
		for(AnalysisMethodParameterInfo<?> p : ANALYSIS_METHOD_PARAMETER_INFOS){
			if(p.getKey().equals(key)){
				return p;
			}
		}
		return null;
	}

	public AnalysisMethodParameterInfo(String key, String name, T defaultValue, String description, T... possibleValues)
	{
		super(key, name, defaultValue, description, possibleValues);
	}

	// Builds a descriptor from an existing FunctionParameterMetadata of the same value type by
	// passing it to the superclass.
	public AnalysisMethodParameterInfo(FunctionParameterMetadata<T> p)
	{
		super(p);
	}

	// Takes no default, rule or values, and the superclass constructor decides what those become.
	public AnalysisMethodParameterInfo(String key, String name, String description)
	{
		super(key, name, description);
	}

	@Override
	public String toString() {
		return getName();
	}

	// A boolean placed fifth lands here, giving allowAutoEvaluated without any rule.
	public AnalysisMethodParameterInfo(String key, String name, T defaultValue,
			String description, boolean allowAutoEvaluated, T... possibleValues) {
		super(key, name, defaultValue, description, allowAutoEvaluated, possibleValues);
	}

	public AnalysisMethodParameterInfo(String key, String name, T defaultValue,
			String description, BoundaryConditions rule, boolean allowAutoEvaluated, boolean readOnly,
			T... possibleValues) {
		super(key, name, defaultValue, description, rule, allowAutoEvaluated, readOnly, possibleValues);
	}

	public AnalysisMethodParameterInfo(String key, String name, T defaultValue,
			String description, BoundaryConditions rule, boolean allowAutoEvaluated,
			T... possibleValues) {
		super(key, name, defaultValue, description, rule, allowAutoEvaluated, possibleValues);
	}

	// This fixed-arity constructor is chosen for the Boolean descriptors such as SOBOL_USE_GROUPS,
	// ahead of the varargs overloads.
	public AnalysisMethodParameterInfo(String key, String name, T defaultValue,
			String description) {
		super(key, name, defaultValue, description);
	}

}
