/*
 * Defines four optimizer settings: x tolerance, function tolerance, maximum function evaluations
 * and maximum iterations. Each is metadata with a key, a localized label and description, a
 * default and a bound, and all four are grouped on one settings page. The no-argument constructor
 * hands that page to setDefaults, and the copy constructor hands the other instance to the
 * superclass.
 */
package se.belbezo.ecolego.simulation.model;

import se.belbezo.ecolego.domain.model.Settings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.settings.AbstractSettingPage;
import se.belbezo.facilialib.gui.component.settings.ISettingPage;
import se.belbezo.math.common.BoundaryConditions;
import se.belbezo.math.common.FunctionParameterMetadata;

public class ParameterOptimizationSettings extends Settings {

	/**
	 * Default 0.0001; the bound 0<x demands a strictly positive value.
	 */
	public static final FunctionParameterMetadata<Double> SETTING_TOL_X = 
		new FunctionParameterMetadata<Double>(
			"tol-x",
			EcolegoMessages.getString("ParameterOptimizationSettings.1"),
			new Double(0.0001),
			EcolegoMessages.getString("ParameterOptimizationSettings.2"),
			new BoundaryConditions("0<x"),
			new Double[0]
		);

	public static final FunctionParameterMetadata<Double> SETTING_TOL_FUN = 
		new FunctionParameterMetadata<Double>(
			"tol-fun",
			EcolegoMessages.getString("ParameterOptimizationSettings.FunTolLabel"),
			new Double(0.0001),
			EcolegoMessages.getString("ParameterOptimizationSettings.FunTolDescription"),
			new BoundaryConditions("0<x"),
			new Double[0]
		);

	/**
	 * Default 1000; the bound 1<=x demands at least one evaluation.
	 */
	public static final FunctionParameterMetadata<Integer> SETTING_MAX_FUN_EVAL = 
		new FunctionParameterMetadata<Integer>(
		    	"max-fun-evals",	
		    	EcolegoMessages.getString("ParameterOptimizationSettings.MaxFunEvalsLabel"),
			Integer.valueOf(1000),
			EcolegoMessages.getString("ParameterOptimizationSettings.MaxFunEvalsDescription"),
			new BoundaryConditions("1<=x"),
			new Integer[0]
		);

	/**
	 * Default 1000 iterations, also bounded below by 1.
	 */
	public static final FunctionParameterMetadata<Integer> SETTING_MAX_ITER = 
		new FunctionParameterMetadata<Integer>(
			"max-iterations",
			EcolegoMessages.getString("ParameterOptimizationSettings.MaxIterationsLabel"),
			Integer.valueOf(1000),
			EcolegoMessages.getString("ParameterOptimizationSettings.MaxIterationsDescription"),
			new BoundaryConditions("1<=x"),
			new Integer[0]
		);

	/**
	 * Static fields initialize in textual order, so the four constants must stay above this page;
	 * declared below it, the array would hold nulls.
	 */
	public static final ISettingPage<FunctionParameterMetadata<?>> SETTINGS = 
		new AbstractSettingPage(
			"settings", EcolegoLabels.SETTINGS, EcolegoLabels.SETTINGS, 
			new FunctionParameterMetadata[] { 
				SETTING_TOL_X, 
				SETTING_TOL_FUN,
				SETTING_MAX_FUN_EVAL,
				SETTING_MAX_ITER
			}
		);
	
	public ParameterOptimizationSettings() {
		this.setDefaults(SETTINGS);
	}
	
	/**
	 * Does not call setDefaults, so the values come only from what the superclass constructor does
	 * with the other instance.
	 */
	public ParameterOptimizationSettings(ParameterOptimizationSettings settings) {
		super(settings);		
	}
	

}
