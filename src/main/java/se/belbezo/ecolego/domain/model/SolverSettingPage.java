/*
 * Groups solver settings into one page per solver. Each page couples a solver key, a display name,
 * a fixed- or variable-step type, a server type and a description with the array of
 * SolverSettingInfo constants that the solver accepts. The static pages form a catalogue listed in
 * ALL_SOLVER_INFOS, which getSolverInfo searches by key and getSolverInfos filters by server and
 * solver type. Several pages reuse another page's settings array through getSettingInfos, so
 * declaration order matters during class initialisation. As an ISettingPage, each page is flat: it
 * exposes its settings by key and reports no groups or sub-pages.
 */
package se.belbezo.ecolego.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.facilialib.gui.component.settings.ISettingContainer;
import se.belbezo.facilialib.gui.component.settings.ISettingPage;
import se.belbezo.facilialib.util.ArrayUtil;

public class SolverSettingPage implements Serializable, ISettingPage<SolverSettingInfo<?>>{

	/**
	 * getSolverInfos filters on this type, and every page below sets one of these two values.
	 */
	public static enum ESolverType {
		FIXED_TIMESTEP, VARIABLE_TIMESTEP
	}

	//##########################################################################
	//  FIXED STEP SOLVERS
	//##########################################################################
	public static final SolverSettingPage JAVA_ODE1 = new SolverSettingPage("java-ode1",
													   EcolegoMessages.getString("SolverSettingPage.EulerLabel"),
											    	   ESolverType.FIXED_TIMESTEP,
											    	   EServerType.INTERNAL,
											    	   EcolegoMessages.getString("SolverSettingPage.EulerDescription"),
											    	   SolverSettingInfo.STEP_SIZE,
											    	   SolverSettingInfo.LIMIT_DATAPOINTS);

	/**
	 * Passes JAVA_ODE1's own array straight into the varargs parameter, so JAVA_ODE2 to JAVA_ODE5
	 * share that one array instance with JAVA_ODE1. JAVA_ODE1 must therefore be declared above
	 * them, since static fields initialise in textual order.
	 */
	public static final SolverSettingPage JAVA_ODE2 = new SolverSettingPage("java-ode2",
			 										   EcolegoMessages.getString("SolverSettingPage.HeunLabel"),
			 										   ESolverType.FIXED_TIMESTEP,
		 	 										   EServerType.INTERNAL,
					 								   EcolegoMessages.getString("SolverSettingPage.HeunDescription"),
					 								   JAVA_ODE1.getSettingInfos());
											   					 						
	public static final SolverSettingPage JAVA_ODE3 = new SolverSettingPage("java-ode3",
			  										  EcolegoMessages.getString("SolverSettingPage.FixedBogackiShampineLabel"),
													  ESolverType.FIXED_TIMESTEP,
					 								  EServerType.INTERNAL,
					 								  EcolegoMessages.getString("SolverSettingPage.FixedBogackiShampineDescription"),
													  JAVA_ODE1.getSettingInfos());

	public static final SolverSettingPage JAVA_ODE4 = new SolverSettingPage("java-ode4",
			  										  EcolegoMessages.getString("SolverSettingPage.FourthOrderRungeKuttaLabel"),
											    	  ESolverType.FIXED_TIMESTEP,
											    	  EServerType.INTERNAL,
													  EcolegoMessages.getString("SolverSettingPage.FourthOrderRungeKuttaDescription"),
													  JAVA_ODE1.getSettingInfos());

	public static final SolverSettingPage JAVA_ODE5 = new SolverSettingPage("java-ode5",
			  										  EcolegoMessages.getString("SolverSettingPage.FixedDormandPrinceLabel"),
											    	  ESolverType.FIXED_TIMESTEP,
											    	  EServerType.INTERNAL,
											    	  EcolegoMessages.getString("SolverSettingPage.FixedDormandPrinceDescription"),
											    	  JAVA_ODE1.getSettingInfos());

	//##########################################################################
	//  VARIABLE STEP SOLVERS
	//##########################################################################
	public static final SolverSettingPage JAVA_ODE23s = new SolverSettingPage("java-ode23s",
			   											EcolegoMessages.getString("SolverSettingPage.RosenbrockLabel"),
														ESolverType.VARIABLE_TIMESTEP,
										    			EServerType.INTERNAL,
										    			EcolegoMessages.getString("SolverSettingPage.RosenbrockDescription"),
										    			SolverSettingInfo.ABS_ERROR_TOLERANCE,
										    			SolverSettingInfo.REL_ERROR_TOLERANCE,
										    			SolverSettingInfo.INIT_STEP_SIZE,
										    			SolverSettingInfo.MAX_STEP_SIZE,
										    			SolverSettingInfo.MIN_STEP_SIZE,
										    			SolverSettingInfo.REFINE,
										    			SolverSettingInfo.LIMIT_DATAPOINTS,
										    			SolverSettingInfo.NORM_CONTROL,
										    			SolverSettingInfo.MAX_CONSECUTIVE_MIN_STEP,
										    			SolverSettingInfo.SPARSE);

	/**
	 * This list is the base that JAVA_ODE45, JAVA_ODE853 and JAVA_ODE113 reuse as is, and that
	 * JAVA_ODE15s, JAVA_ODE23t and JAVA_ODE23tb extend with ArrayUtil.join. A setting added to
	 * this list therefore reaches all of those pages, and this page must stay declared before
	 * them.
	 */
	public static final SolverSettingPage JAVA_ODE23 =  new SolverSettingPage("java-ode23",
			  											EcolegoMessages.getString("SolverSettingPage.VariableBogackiShampineLabel"),
											    		ESolverType.VARIABLE_TIMESTEP,
											    		EServerType.INTERNAL,
											    		EcolegoMessages.getString("SolverSettingPage.VariableBogackiShampineDescription"),
											    		SolverSettingInfo.ABS_ERROR_TOLERANCE,
											    		SolverSettingInfo.REL_ERROR_TOLERANCE,
											    		SolverSettingInfo.UPDATE_ABS_ERROR_TOLERANCE,
											    		SolverSettingInfo.INIT_STEP_SIZE,
											    		SolverSettingInfo.MAX_STEP_SIZE,
											    		SolverSettingInfo.MIN_STEP_SIZE,
											    		SolverSettingInfo.REFINE,
											    		SolverSettingInfo.LIMIT_DATAPOINTS,
											    		SolverSettingInfo.NORM_CONTROL,
											    		SolverSettingInfo.MAX_CONSECUTIVE_MIN_STEP,
											    		SolverSettingInfo.SATURATION_ENABLED);

	public static final SolverSettingPage JAVA_ODE45 =  new SolverSettingPage("java-ode45",
			  											EcolegoMessages.getString("SolverSettingPage.VariableDormandPrinceLabel"),
											    		ESolverType.VARIABLE_TIMESTEP,
											    		EServerType.INTERNAL,
											    		EcolegoMessages.getString("SolverSettingPage.VariableDormandPrinceDescription"),
											    		JAVA_ODE23.getSettingInfos());

	public static final SolverSettingPage JAVA_ODE853 =  new SolverSettingPage("java-ode853",
			  											 EcolegoMessages.getString("SolverSettingPage.DormandPrince853Label"),
											    		 ESolverType.VARIABLE_TIMESTEP,
											    		 EServerType.INTERNAL,
											    		 EcolegoMessages.getString("SolverSettingPage.DormandPrince853Description"),
											    		 JAVA_ODE23.getSettingInfos());

	public static final SolverSettingPage JAVA_ODE113 =  new SolverSettingPage("java-ode113",
			  											 EcolegoMessages.getString("SolverSettingPage.AdamsLabel"),
										    			 ESolverType.VARIABLE_TIMESTEP,
										    			 EServerType.INTERNAL,
										    			 EcolegoMessages.getString("SolverSettingPage.AdamsDescription"),
										    			 JAVA_ODE23.getSettingInfos());

	/**
	 * Built from its own list rather than from JAVA_ODE23's. It is the only page that lists
	 * MAX_NEWT, F_NEWT and THET, and it leaves out NORM_CONTROL.
	 */
	public static final SolverSettingPage JAVA_RADAU5 =  new SolverSettingPage("java-radau5",
														EcolegoMessages.getString("SolverSettingPage.RADAULabel"),
														ESolverType.VARIABLE_TIMESTEP,
									    				EServerType.INTERNAL,
									    				EcolegoMessages.getString("SolverSettingPage.RADAUDescription"),
									    				SolverSettingInfo.ABS_ERROR_TOLERANCE,
									    				SolverSettingInfo.REL_ERROR_TOLERANCE,
									    				SolverSettingInfo.INIT_STEP_SIZE,
									    				SolverSettingInfo.MAX_STEP_SIZE,
									    				SolverSettingInfo.MIN_STEP_SIZE,
									    				SolverSettingInfo.REFINE,
									    				SolverSettingInfo.LIMIT_DATAPOINTS,
									    				SolverSettingInfo.MAX_NEWT,
									    				SolverSettingInfo.F_NEWT,
									    				SolverSettingInfo.THET,
									    				SolverSettingInfo.SPARSE);

	/**
	 * ArrayUtil.join combines JAVA_ODE23's settings with MAX_ORDER and SPARSE. MAX_ORDER appears
	 * only on this page and on JAVA_ODE15s_BDF, which reuses this array.
	 */
	public static final SolverSettingPage JAVA_ODE15s = new SolverSettingPage("java-ode15s",
														EcolegoMessages.getString("SolverSettingPage.NDFLabel"),
														ESolverType.VARIABLE_TIMESTEP,
									    				EServerType.INTERNAL,
									    				EcolegoMessages.getString("SolverSettingPage.NDFDescription"),
									    				ArrayUtil.join(JAVA_ODE23.getSettingInfos(), 
																								new SolverSettingInfo<?>[] {
																									SolverSettingInfo.MAX_ORDER,
																									SolverSettingInfo.SPARSE
									    													   }));


	/**
	 * Reuses JAVA_ODE15s's array instance, so the two pages show the same settings; JAVA_ODE15s
	 * must be declared first.
	 */
	public static final SolverSettingPage JAVA_ODE15s_BDF = new SolverSettingPage("java-ode15s-BDF",
															EcolegoMessages.getString("SolverSettingPage.BDFLabel"),
															ESolverType.VARIABLE_TIMESTEP,
									    					EServerType.INTERNAL,
									    					EcolegoMessages.getString("SolverSettingPage.BDFDescription"),
									    					JAVA_ODE15s.getSettingInfos());


	/**
	 * Takes JAVA_ODE23's settings plus SPARSE; JAVA_ODE23tb below is built the same way.
	 */
	public static final SolverSettingPage JAVA_ODE23t =  new SolverSettingPage("java-ode23t",
			 											 EcolegoMessages.getString("SolverSettingPage.TrapezoidalLabel"),
										    			 ESolverType.VARIABLE_TIMESTEP,
										    			 EServerType.INTERNAL,
										    			 EcolegoMessages.getString("SolverSettingPage.TrapezoidalDescription"),
										    			 ArrayUtil.join(JAVA_ODE23.getSettingInfos(), 
																									 new SolverSettingInfo<?>[] {
																										SolverSettingInfo.SPARSE
									    														}));

	public static final SolverSettingPage JAVA_ODE23tb =   new SolverSettingPage("java-ode23tb",
			   												EcolegoMessages.getString("SolverSettingPage.TRBDF2Label"),
													 		ESolverType.VARIABLE_TIMESTEP,
										    				EServerType.INTERNAL,
										    				EcolegoMessages.getString("SolverSettingPage.TRBDF2Description"),
										    				ArrayUtil.join(JAVA_ODE23.getSettingInfos(), 
								 															   		new SolverSettingInfo<?>[] {
								 																		SolverSettingInfo.SPARSE
									    															   }));


	/**
	 * Fixes the order in which getSolverInfo searches and getSolverInfos returns pages. It must
	 * come after every page declaration, and a page left out here cannot be found by key.
	 * JAVA_ODE853 follows JAVA_ODE45 in the list.
	 */
	public static final SolverSettingPage[] ALL_SOLVER_INFOS = new SolverSettingPage[] {
													JAVA_ODE1,
													JAVA_ODE2,
													JAVA_ODE3,
													JAVA_ODE4,
													JAVA_ODE5,
													JAVA_ODE23,
													JAVA_ODE45,
													JAVA_ODE853,
													JAVA_ODE113,
													JAVA_ODE15s,
													JAVA_ODE15s_BDF,
													JAVA_RADAU5,
													JAVA_ODE23s,
													JAVA_ODE23t,
													JAVA_ODE23tb
											  };

	/**
	 * Scans ALL_SOLVER_INFOS linearly in list order and returns the first page whose key exactly
	 * equals the argument. Every page key is a non-null literal, so an unknown or null key yields
	 * null rather than an exception. For example, "java-ode45" returns JAVA_ODE45, but
	 * "java-ode15s-bdf" returns null because the case of BDF differs.
	 */
	public static final SolverSettingPage getSolverInfo(String key){

		for (SolverSettingPage info:ALL_SOLVER_INFOS){
			if(info.getKey().equals(key)){
				return info;
			}
		}

		return null;
	}

	/**
	 * Filters by server only: the solver type is passed as null, which the two-argument form
	 * treats as matching every type. A bare null argument cannot choose between this overload and
	 * the ESolverType one, so callers who want no filter at all use the two-argument form.
	 */
	public static final SolverSettingPage[] getSolverInfos(EServerType serverType) {
		return getSolverInfos(serverType,null);
	}

	/**
	 * Filters by solver type only, leaving the server filter open by passing null.
	 */
	public static final SolverSettingPage[] getSolverInfos(ESolverType solverType) {
		return getSolverInfos(null,solverType);
	}
	
	/**
	 * A null argument disables its filter, and a page is kept only if it passes both filters.
	 * Results keep the order of ALL_SOLVER_INFOS and come back in a new array on each call. Since
	 * every page here uses EServerType.INTERNAL, (INTERNAL, FIXED_TIMESTEP) yields JAVA_ODE1 to
	 * JAVA_ODE5, and (INTERNAL, null) yields all 15 pages.
	 */
	public static final SolverSettingPage[] getSolverInfos(EServerType serverType, ESolverType solverType) {
		List<SolverSettingPage> solverInfos = new ArrayList<SolverSettingPage>();
		for (SolverSettingPage info:ALL_SOLVER_INFOS){
			// Calls equals on the filter argument rather than on the page's value, so the null
			// check just before it is enough to avoid a NullPointerException.
			if(serverType == null || serverType.equals(info.getServerType())){
				if(solverType == null || solverType.equals(info.getSolverType())){
						solverInfos.add(info);
				}
			}
		}
		return solverInfos.toArray(new SolverSettingPage[solverInfos.size()]);
	}
	
	private final String key;
	private final ESolverType solverType;
	private final EServerType serverType;
	private final String displayName;
	private final String description;
	/**
	 * Held exactly as passed, without copying, and handed out by getSettingInfos. Pages built from
	 * another page's getSettingInfos share this same array, so callers must not modify it.
	 */
	private final SolverSettingInfo<?>[] settingInfos;

	/**
	 * Pages built through this constructor have a null description.
	 */
	public SolverSettingPage(String key, String displayName, ESolverType type, EServerType serverType, SolverSettingInfo<?> ... settingInfos){
		this(key,displayName,type,serverType,null,settingInfos);
	}
	
	public SolverSettingPage(String key, String displayName, ESolverType type, EServerType serverType, String description, SolverSettingInfo<?> ... settingInfos){
		this.key = key;
		this.displayName = displayName;
		this.solverType = type;
		this.serverType = serverType;
		this.description = description;
		this.settingInfos = settingInfos;
	}

	public String getDisplayName(){
		return displayName;
	}

	public String getKey(){
		return key;
	}

	public ESolverType getSolverType(){
		return solverType;
	}

	public EServerType getServerType(){
		return serverType;
	}

	@Override
	public String getDescription(){
		return description;
	}

	/**
	 * Returns the same value as getDisplayName and toString.
	 */
	public String getName() {
		return displayName;
	}

	public SolverSettingInfo<?>[] getSettingInfos() {
		return settingInfos;
	}
	
	/**
	 * Tests membership by calling equals against each entry in turn. It returns true at the first
	 * match and false when nothing matches, as for JAVA_ODE1 asked about SolverSettingInfo.SPARSE.
	 */
	public boolean isAvailable(SolverSettingInfo<?> info) {
		for( SolverSettingInfo<?> i : settingInfos ) {
			if( i.equals(info) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String[] getSettingKeys() {
		// Keys come out in the same order as the page's settings; for JAVA_ODE1, that is the key
		// of STEP_SIZE followed by the key of LIMIT_DATAPOINTS.
		String [] keys = new String[settingInfos.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = settingInfos[i].getKey();
		}
		return keys;
	}

	@Override
	public SolverSettingInfo<?> getMethodParameter(String key) {
		for (int i = 0; i < settingInfos.length; i++) {
			if(key.equals(settingInfos[i].getKey())){
				return settingInfos[i];
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// A page's text form is its display name, the same value getName returns.
		return displayName;
	}

	@Override
	public List<? extends ISettingContainer<SolverSettingInfo<?>>> getGroups() {
		// Returns an immutable empty list, because a page holds its settings directly rather than
		// in groups.
		return Collections.emptyList();
	}

	@Override
	public List<? extends ISettingPage<SolverSettingInfo<?>>> getPages() {
		// Pages have no sub-pages, so this also returns an immutable empty list.
		return Collections.emptyList();
	}
}
