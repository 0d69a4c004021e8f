/*
 * Defines the fixed set of sensitivity-analysis methods the program offers. Each method is a
 * setting page built from a key, a localized name and description, and the parameter descriptors
 * from AnalysisMethodParameterInfo that the page holds. Static lookups map a key string to a
 * method, and a key to the list of coefficient types that method yields. A third lookup maps a
 * coefficient type back to its method. That reverse lookup is built on the forward one, so both
 * depend on the same keys and on the contents of ALL_METHODS.
 */
package se.belbezo.ecolego.domain.model;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.settings.AbstractSettingPage;
import se.belbezo.math.common.ECorrelationCoefficientType;

public class AnalysisMethodInfo extends AbstractSettingPage<AnalysisMethodParameterInfo<?>>
{
	/**
	 * The parameters are handed to the setting page in the order they are listed in each call.
	 */
	public static final AnalysisMethodInfo RANDOM  = new AnalysisMethodInfo(
		"random",
		EcolegoMessages.getString("AnalysisMethodInfo.RandomLabel"),
		EcolegoMessages.getString("AnalysisMethodInfo.RandomDescription"),
		AnalysisMethodParameterInfo.SAMPLING_TYPE,
		AnalysisMethodParameterInfo.SEED,
		AnalysisMethodParameterInfo.RANDOM_METHOD_BASE_SAMPLE_SIZE,
		AnalysisMethodParameterInfo.RANDOM_METHOD_ORDER
	);

	/**
	 * SOBOLSAL02 and JANSEN are recognised by getAvailableCorrelationTypes but are not in
	 * ALL_METHODS, so getAnalysisMethodInfo and getAnalysisMethodInfoByCorrelationType never
	 * return either of them.
	 */
	public static final AnalysisMethodInfo SOBOLSAL02  = new AnalysisMethodInfo(
		"sobol-first-and-total-order",
		EcolegoMessages.getString("AnalysisMethodInfo.SobolLabel"),
		EcolegoMessages.getString("AnalysisMethodInfo.SobolDescription"),
		AnalysisMethodParameterInfo.SAMPLING_TYPE,
		AnalysisMethodParameterInfo.SEED,
		AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE
	);
	
	public static final AnalysisMethodInfo JANSEN  = new AnalysisMethodInfo(
		"jansen-first-and-total-order",
		EcolegoMessages.getString("AnalysisMethodInfo.JansenLabel"),
		EcolegoMessages.getString("AnalysisMethodInfo.JansenDescription"),
		AnalysisMethodParameterInfo.SAMPLING_TYPE,
		AnalysisMethodParameterInfo.SEED,
		AnalysisMethodParameterInfo.JANSEN_METHOD_BASE_SAMPLE_SIZE
	);
	
	public static final AnalysisMethodInfo SOBOLCUSTOM  = new AnalysisMethodInfo(
		"sobol-custom-order",
		EcolegoMessages.getString("AnalysisMethodInfo.ClassicSobolLabel"),
		EcolegoMessages.getString("AnalysisMethodInfo.ClassicSobolDescription"),
		AnalysisMethodParameterInfo.SAMPLING_TYPE,
		AnalysisMethodParameterInfo.SEED,
		AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE,
		AnalysisMethodParameterInfo.NUMBER_OF_MODEL_EVALUATIONS,
		AnalysisMethodParameterInfo.SOBOL_METHOD_ORDER
	);
	
	public static final AnalysisMethodInfo RBD  = new AnalysisMethodInfo(
		"rbd",
		EcolegoMessages.getString("AnalysisMethodInfo.RBDLabel"),
		EcolegoMessages.getString("AnalysisMethodInfo.RBDDescription"),
		AnalysisMethodParameterInfo.SEED,
		AnalysisMethodParameterInfo.RBD_METHOD_BASE_SAMPLE_SIZE,
		AnalysisMethodParameterInfo.RBD_METHOD_MI
	);
	
	public static final AnalysisMethodInfo FAST  = new AnalysisMethodInfo(
		"fast",
		EcolegoMessages.getString("AnalysisMethodInfo.FASTLabel"),
		EcolegoMessages.getString("AnalysisMethodInfo.FASTDescription"),
		AnalysisMethodParameterInfo.FAST_METHOD_BASE_SAMPLE_SIZE,
		AnalysisMethodParameterInfo.FAST_METHOD_MI
	);
	
	public static final AnalysisMethodInfo EFAST  = new AnalysisMethodInfo(
		"efast",
		EcolegoMessages.getString("AnalysisMethodInfo.EFASTLabel"),
		EcolegoMessages.getString("AnalysisMethodInfo.EFASTDescription"),
		AnalysisMethodParameterInfo.SEED,
		AnalysisMethodParameterInfo.EFAST_METHOD_BASE_SAMPLE_SIZE,
		AnalysisMethodParameterInfo.EFAST_METHOD_MI,
		AnalysisMethodParameterInfo.EFAST_METHOD_NR
	);
	
	public static final AnalysisMethodInfo MORRIS  = new AnalysisMethodInfo(
		"morris",
		EcolegoMessages.getString("AnalysisMethodInfo.MorrisLabel"),
		EcolegoMessages.getString("AnalysisMethodInfo.MorrisDescription"),
		AnalysisMethodParameterInfo.SEED,
		AnalysisMethodParameterInfo.MORRIS_METHOD_R,
		AnalysisMethodParameterInfo.MORRIS_METHOD_P,
		AnalysisMethodParameterInfo.MORRIS_METHOD_QUANTILES
	);
	
	public static final AnalysisMethodInfo LOCAL  = new AnalysisMethodInfo(
		"local",
		EcolegoMessages.getString("AnalysisMethodInfo.LocalLabel"),
		EcolegoMessages.getString("AnalysisMethodInfo.LocalDescription"),
		AnalysisMethodParameterInfo.LOCAL_METHOD_PERCENTAGE
	);

	/**
	 * GARTEN passes no parameters, so its page receives an empty varargs array.
	 */
	public static final AnalysisMethodInfo GARTEN  = new AnalysisMethodInfo(
		"garten",
		EcolegoMessages.getString("AnalysisMethodInfo.GartenLabel"),
		EcolegoMessages.getString("AnalysisMethodInfo.GartenDescription")
	);

	/**
	 * Declared after every method constant it lists, because static fields initialise in text
	 * order and an earlier array would hold nulls. The array order decides which method the
	 * lookups below meet first.
	 */
	public static final AnalysisMethodInfo[] ALL_METHODS = {
		RANDOM, SOBOLCUSTOM, FAST, RBD, EFAST, MORRIS
	   ,LOCAL, GARTEN
	}; 

	/*Returns Correlation by analysis-method. If analysis-method is null 
	 * or unknown an empty list is returned.
	 */
	public static final List<ECorrelationCoefficientType> getAvailableCorrelationTypes(String method, boolean combinations){
		// A new list is built on each call, so a caller's changes to it do not affect later calls.
		List<ECorrelationCoefficientType> list = new ArrayList<ECorrelationCoefficientType>();
		// A null method skips every branch, and an unknown key matches none of them, so both
		// return the empty list.
		if(method != null){
			if(method.equals(SOBOLSAL02.getKey())){
 				list.add(ECorrelationCoefficientType.SOBOLSAL02_S1); 
				list.add(ECorrelationCoefficientType.SOBOLSAL02_ST); 
			} else if(method.equals(SOBOLCUSTOM.getKey())){
				list.add(ECorrelationCoefficientType.SOBOLCUSTOM_S1);
				// With combinations true the list for this key is S1, SI, ST; with false it is S1,
				// ST.
				if(combinations)
					list.add(ECorrelationCoefficientType.SOBOLCUSTOM_SI);
				list.add(ECorrelationCoefficientType.SOBOLCUSTOM_ST);
			} else if(method.equals(JANSEN.getKey())){
				list.add(ECorrelationCoefficientType.JANSEN_S1);
				list.add(ECorrelationCoefficientType.JANSEN_ST);
			} else if(method.equals(RANDOM.getKey())){
				list.add(ECorrelationCoefficientType.EASI_S1);
				// XEASI needs both combinations and Initializer.isAnalysis(). The other seven
				// random-sampling types are always added, so this list holds seven or eight
				// entries.
				if(Initializer.isAnalysis() && combinations){
					list.add(ECorrelationCoefficientType.XEASI);
				}
				list.add(ECorrelationCoefficientType.SRC);
				list.add(ECorrelationCoefficientType.SRRC);
				list.add(ECorrelationCoefficientType.PEARSON);
				list.add(ECorrelationCoefficientType.SPEARMAN);
				list.add(ECorrelationCoefficientType.PCC);
				list.add(ECorrelationCoefficientType.PRCC);
			} else if(method.equals(FAST.getKey())){
				list.add(ECorrelationCoefficientType.FAST_S1);
			} else if(method.equals(RBD.getKey())){
				list.add(ECorrelationCoefficientType.RBD_S1);
			} else if(method.equals(EFAST.getKey())){
 				list.add(ECorrelationCoefficientType.EFAST_S1);
				list.add(ECorrelationCoefficientType.EFAST_ST); 
			} else if(method.equals(MORRIS.getKey())){
				list.add(ECorrelationCoefficientType.MORRIS_MU);
				list.add(ECorrelationCoefficientType.MORRIS_MUSTAR);
				list.add(ECorrelationCoefficientType.MORRIS_SIGMA);
			} else if(method.equals(LOCAL.getKey())){
				list.add(ECorrelationCoefficientType.LOCAL_SI);
			} else if(method.equals(GARTEN.getKey())){
				list.add(ECorrelationCoefficientType.GARTEN_SI);
			}
		}
		return list;
	}
	
	/**
	 * Scans ALL_METHODS for the first entry whose key equals the argument and otherwise returns
	 * null. Keys of methods outside that array, such as sobol-first-and-total-order, also give
	 * null.
	 */
	public static final AnalysisMethodInfo getAnalysisMethodInfo(String key){
		for(AnalysisMethodInfo m : ALL_METHODS){
			if(m.getKey().equals(key))
				return m;
		}
		return null;
	}
	
	/**
	 * Returns the shared ALL_METHODS array itself, not a copy, so an element written through it is
	 * seen by every lookup in this class.
	 */
	public static final AnalysisMethodInfo[] getMethodInfos() {
		return ALL_METHODS;
	}

	/**
	 * The name and description arrive already localized, since the constants above fetch them from
	 * EcolegoMessages.
	 */
	public AnalysisMethodInfo(String key, String name, String description, AnalysisMethodParameterInfo<?>... parameters)
	{
		super(key, name, description, parameters);
	}

	/**
	 * Asks each method in ALL_METHODS for its types with combinations true and returns the first
	 * method that lists the given type, or null. For example, SOBOLCUSTOM_SI is found under
	 * sobol-custom-order. XEASI is found under random only while Initializer.isAnalysis() is true
	 * at call time. JANSEN_S1 gives null because JANSEN is not in ALL_METHODS.
	 */
	public static AnalysisMethodInfo getAnalysisMethodInfoByCorrelationType(ECorrelationCoefficientType correlationType) {
		for(AnalysisMethodInfo m : ALL_METHODS) {
			for(ECorrelationCoefficientType ct : getAvailableCorrelationTypes(m.getKey(), true)) {
				// Enum constants are singletons, so an identity comparison is enough.
				if(ct==correlationType) {
					return m;
				}
			}
		}
		return null;
	}

	

	
}
