/*
 * Holds the settings for a sensitivity analysis in the inherited settings map: the chosen method,
 * its per-method parameters keyed by AnalysisMethodParameterInfo, the set of selected parameter
 * references and a selected scenario. The analysis parameters are the data model's parameters
 * filtered down to enabled, selected index combinations. Their count and their dense group ranks
 * from the GroupModel feed the sample-size formulas of each method class. Several setters call
 * updateEvaluations so the stored number of model evaluations is recomputed from
 * getNumberOfSimulations. The listener methods prune group members when an inventory is removed or
 * a parameter's dimension changes.
 */
package se.belbezo.ecolego.domain.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.util.ArrayUtil;
import se.belbezo.math.common.ECorrelationCoefficientType;
import se.belbezo.math.common.ESamplingType;
import se.belbezo.math.stat.Descriptive;
import se.belbezo.math.stat.sensitivity.Efast;
import se.belbezo.math.stat.sensitivity.Fast;
import se.belbezo.math.stat.sensitivity.Garten;
import se.belbezo.math.stat.sensitivity.Jansen;
import se.belbezo.math.stat.sensitivity.Local;
import se.belbezo.math.stat.sensitivity.Morris;
import se.belbezo.math.stat.sensitivity.Rbd;
import se.belbezo.math.stat.sensitivity.Sobol;
import se.belbezo.math.stat.sensitivity.SobolSal02;

public class SensitivityAnalysisSettings extends ParameterSelectionSettings {
	public static final String PROPERTY_METHOD = "method";
	/**
	 * Assigned only by the default constructor and setGroupModel; when it is null, getGroupModel
	 * creates an empty model on demand.
	 */
	private GroupModel<InventoryReference> groupModel;
	public static final AnalysisMethodInfo DEFAULT_METHOD = AnalysisMethodInfo.RANDOM;
	public static final String PROPERTY_SELECTED_PARAMETERS = "selected-parameters";
	public static final String PROPERTY_SELECTED_SCENARIO = "selected-scenario";


	/**
	 * Seeds the method RANDOM, an empty selection set and the default value of every entry in
	 * ANALYSIS_METHOD_PARAMETER_INFOS, so the getters below find a value before any user input.
	 */
	public SensitivityAnalysisSettings() {
		groupModel = new GroupModel<InventoryReference>();
		putSetting(PROPERTY_METHOD, DEFAULT_METHOD);
		// This set is mutated in place by setSelectedParameter through getSelectedParameters, so
		// it is shared state rather than a snapshot.
		putSetting(PROPERTY_SELECTED_PARAMETERS, new HashSet());
		for (AnalysisMethodParameterInfo parameterInfo : AnalysisMethodParameterInfo.ANALYSIS_METHOD_PARAMETER_INFOS) {
			putSetting(parameterInfo, parameterInfo.getDefaultValue());
		}
	}

	/**
	 * Delegates to the superclass and does not assign groupModel here, so getGroupModel creates an
	 * empty one on first use.
	 */
	public SensitivityAnalysisSettings(SensitivityAnalysisSettings sensitivityAnalysisSettings) {
		super(sensitivityAnalysisSettings);
	}

	public AnalysisMethodInfo getMethod() {
		return (AnalysisMethodInfo)getSetting(PROPERTY_METHOD);
	}

	public void setMethod(AnalysisMethodInfo solverInfo) {
		putSetting(PROPERTY_METHOD, solverInfo);
	}

	/**
	 * Dispatches on the method key, reads that method's base size and options, and asks the
	 * matching method class for the total number of model evaluations. It returns null for a
	 * method not listed and also when any exception is thrown while reading settings or computing.
	 */
	public Integer getNumberOfSimulations() {
		try {
			AnalysisMethodInfo method = getMethod();
			if (method.getKey().equals(AnalysisMethodInfo.RANDOM.getKey())) {
				// For RANDOM the base sample size is itself the simulation count.
				return getInteger(AnalysisMethodParameterInfo.RANDOM_METHOD_BASE_SAMPLE_SIZE.getKey());
			} else if (method.getKey().equals(AnalysisMethodInfo.SOBOLSAL02.getKey())) {
				Integer n = getInteger(AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE.getKey());
				// SOBOLSAL02 always counts groups, not individual parameters.
				return (Integer)SobolSal02.getSampleSize(n, getNumberOfGroups());
			} else if (method.getKey().equals(AnalysisMethodInfo.JANSEN.getKey())) {
				Integer n = getInteger(AnalysisMethodParameterInfo.JANSEN_METHOD_BASE_SAMPLE_SIZE.getKey());
				return Jansen.getSampleSize(n, getNumberOfParameters());
			} else if (method.getKey().equals(AnalysisMethodInfo.SOBOLCUSTOM.getKey())) {
				Integer n = getInteger(AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE.getKey());
				// The factor count is the number of groups or the number of parameters, chosen by
				// SOBOL_USE_GROUPS, and the configured order is passed too.
				return Sobol.getSampleSize(n, (getBoolean(AnalysisMethodParameterInfo.SOBOL_USE_GROUPS.getKey()) ? getNumberOfGroups() : getNumberOfParameters() ), getInteger(AnalysisMethodParameterInfo.SOBOL_METHOD_ORDER.getKey()));
			} else if (method.getKey().equals(AnalysisMethodInfo.FAST.getKey())) {
				Integer n = getInteger(AnalysisMethodParameterInfo.FAST_METHOD_BASE_SAMPLE_SIZE.getKey());
				return Fast.getSampleSize(n, getNumberOfParameters(), getInteger(AnalysisMethodParameterInfo.FAST_METHOD_MI.getKey()));
			} else if (method.getKey().equals(AnalysisMethodInfo.RBD.getKey())) {
				Integer k = getInteger(AnalysisMethodParameterInfo.RBD_METHOD_BASE_SAMPLE_SIZE.getKey());
				return Rbd.getSampleSize(k);
			} else if (method.getKey().equals(AnalysisMethodInfo.EFAST.getKey())) {
				Integer n = getInteger(AnalysisMethodParameterInfo.EFAST_METHOD_BASE_SAMPLE_SIZE.getKey());
				Integer k = getInteger(AnalysisMethodParameterInfo.EFAST_METHOD_MI.getKey());
				// The user's base size is first converted with Efast.getBaseSampleSize using MI.
				// The result is then combined with the group or parameter count (per
				// EFAST_USE_GROUPS), MI and NR.
				return Efast.getSampleSize(Efast.getBaseSampleSize(n, k), (getBoolean(AnalysisMethodParameterInfo.EFAST_USE_GROUPS.getKey()) ? getNumberOfGroups() : getNumberOfParameters() ), getInteger(AnalysisMethodParameterInfo.EFAST_METHOD_MI.getKey()), getInteger(AnalysisMethodParameterInfo.EFAST_METHOD_NR.getKey()));
			} else if (method.getKey().equals(AnalysisMethodInfo.MORRIS.getKey())) {
				Integer k = getInteger(AnalysisMethodParameterInfo.MORRIS_METHOD_R.getKey());
				return Morris.getSampleSize(k, getNumberOfParameters());
			} else if (method.getKey().equals(AnalysisMethodInfo.LOCAL.getKey())) {
				// LOCAL and GARTEN depend only on the number of parameters.
				return Local.getSampleSize(getNumberOfParameters());
			} else if (method.getKey().equals(AnalysisMethodInfo.GARTEN.getKey())) {
				return Garten.getSampleSize(getNumberOfParameters());
			}
			return null;
		} catch(Exception e) {
  		return null;
		}
	}

	/**
	 * Rebuilds the filtered list on every call, so the cost grows with the number of index
	 * combinations in the model.
	 */
	public int getNumberOfParameters() {
		return getParameters().size();
	}

	/**
	 * The order here follows the finder's parameter order and then the index iteration order;
	 * getGrps and getGroupNames use these positions.
	 */
	public List<InventoryReference> getParameters() {
	  return getEnabledAnalysisParameters(getDataModel().getFinder().getParameters());
	}

	public ProbabilisticSettings getProbabilisticSettings() {
		IModelNode parent = getParent();
		ProbabilisticSettings settings = null;
		// Only a DataModel or Scenario parent supplies settings; any other parent gives null.
		if (parent instanceof DataModel) {
      settings = ((DataModel)parent).getProbabilisticSettings();
		} else if (parent instanceof Scenario) {
			settings = ((Scenario)parent).getProbabilisticSettings();
		}
		return settings;
	}


	public int getNumberOfGroups() {
	  // Because getGrps returns dense ranks, this count of distinct ranks is the number of groups
	  // seen among the current parameters.
	  int[] groups = ArrayUtil.unique((getGrps()));
  	return groups.length;
	}

	public int[] getGrps() {
  	// Raw group ids per parameter are remapped to dense ranks, e.g. raw [5,2,5,9] becomes
  	// [1,0,1,2].
  	return rank(getGroupModel().getGrps(getParameters()));
	}

	/**
	 * Sorts a copy so the caller's array is left untouched. Output values are dense ranks starting
	 * at 0, so the largest equals the number of distinct input values minus one.
	 */
	private int[] rank(int[] v) {
		int[] cp = v.clone();
		Arrays.sort(cp);
		int[] res = new int[v.length];
		int rank = 0;
		// res[k] is the rank of the k-th sorted value; equal neighbours share a rank, so
		// cp=[2,5,5,9] gives res=[0,1,1,2].
		for (int k = 0; k < v.length; k++) {
			if (k != 0 && cp[k] != cp[k-1]) {
				rank++;
				res[k] = rank;
			} else {
				res[k] = rank;
			}
		}
		int[] out = new int[v.length];
		for (int k = 0; k < v.length; k++) {
			// binarySearch may land on any copy of a repeated value, but all copies carry the same
			// rank. So v=[5,2,5,9] yields [1,0,1,2].
			out[k] = res[Arrays.binarySearch(cp, v[k])];
		}
		return out;
	}

  public GroupModel<InventoryReference> getGroupModel() {
  	if (groupModel == null) {
  		groupModel = new GroupModel<InventoryReference>();
  	}
    return groupModel;
  }

	/**
	 * Maps the current method to its base-sample-size parameter by reference comparison. GARTEN,
	 * LOCAL and MORRIS have none and yield null.
	 */
	public Integer getBaseSampleSize() {
		AnalysisMethodInfo method = getMethod();
		AnalysisMethodParameterInfo info = null;
		if (method == AnalysisMethodInfo.EFAST) {
			info = AnalysisMethodParameterInfo.EFAST_METHOD_BASE_SAMPLE_SIZE;
		}
		else if (method == AnalysisMethodInfo.FAST) {
			info = AnalysisMethodParameterInfo.FAST_METHOD_BASE_SAMPLE_SIZE;
		}
		else if (method == AnalysisMethodInfo.GARTEN) {
		}
		else if (method == AnalysisMethodInfo.JANSEN) {
			info = AnalysisMethodParameterInfo.JANSEN_METHOD_BASE_SAMPLE_SIZE;
		}
		else if (method == AnalysisMethodInfo.LOCAL) {
		}
		else if (method == AnalysisMethodInfo.MORRIS) {
		}
		else if (method == AnalysisMethodInfo.RANDOM) {
			info = AnalysisMethodParameterInfo.RANDOM_METHOD_BASE_SAMPLE_SIZE;
		}
		else if (method == AnalysisMethodInfo.RBD) {
			info = AnalysisMethodParameterInfo.RBD_METHOD_BASE_SAMPLE_SIZE;
		}
		else if (method == AnalysisMethodInfo.SOBOLCUSTOM) {
		  // Both Sobol variants share one base-sample-size setting.
		  info = AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE;
		}
		else if (method == AnalysisMethodInfo.SOBOLSAL02) {
			info = AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE;
		}
		if (info == null) {
			return null;
		}
		Integer ss = getInteger(info.getKey());
		if (ss == null)
			ss = (Integer)AnalysisMethodParameterInfo.getByKey(info.getKey()).getDefaultValue();
		return ss;
	}

	public Integer getSeed() {
	  return getInteger(AnalysisMethodParameterInfo.SEED.getKey());
	}

	public ESamplingType getSamplingMethod() {
		AnalysisMethodParameterInfo info = AnalysisMethodParameterInfo.SAMPLING_TYPE;
		return (ESamplingType)getSetting(info.getKey());
	}


	public void setSamplingMethod(ESamplingType type) {
		putSetting(AnalysisMethodParameterInfo.SAMPLING_TYPE, type);
	}

	/**
	 * Uses the same method-to-parameter mapping as getBaseSampleSize. For methods without a base
	 * size the value is dropped and nothing is recomputed. Setting it for one Sobol variant
	 * changes the other as well.
	 */
	public void setBaseSampleSize(Integer value) {
		AnalysisMethodInfo method = getMethod();
		AnalysisMethodParameterInfo<Integer> info = null;
		if (method == AnalysisMethodInfo.EFAST) {
			info = AnalysisMethodParameterInfo.EFAST_METHOD_BASE_SAMPLE_SIZE;
		}
		else if (method == AnalysisMethodInfo.FAST) {
			info = AnalysisMethodParameterInfo.FAST_METHOD_BASE_SAMPLE_SIZE;
		}
		else if (method == AnalysisMethodInfo.GARTEN) {
		}
		else if (method == AnalysisMethodInfo.JANSEN) {
			info = AnalysisMethodParameterInfo.JANSEN_METHOD_BASE_SAMPLE_SIZE;
		}
		else if (method == AnalysisMethodInfo.LOCAL) {
		}
		else if (method == AnalysisMethodInfo.MORRIS) {
		}
		else if (method == AnalysisMethodInfo.RANDOM) {
			info = AnalysisMethodParameterInfo.RANDOM_METHOD_BASE_SAMPLE_SIZE;
		}
		else if (method == AnalysisMethodInfo.RBD) {
			info = AnalysisMethodParameterInfo.RBD_METHOD_BASE_SAMPLE_SIZE;
		}
		else if (method == AnalysisMethodInfo.SOBOLCUSTOM) {
			info = AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE;
		}
		else if (method == AnalysisMethodInfo.SOBOLSAL02) {
			info = AnalysisMethodParameterInfo.SOBOL_METHOD_BASE_SAMPLE_SIZE;
		}
		if (info != null) {
			putSetting(info, value);
			updateEvaluations();
		}
	}

	public void setSeed(Integer seed) {
		putSetting(AnalysisMethodParameterInfo.SEED, seed);
	}

	/**
	 * Only SOBOLCUSTOM and RANDOM store an order; every other method reports 1.
	 */
	public int getOrder() {
		if (getMethod() == AnalysisMethodInfo.SOBOLCUSTOM) {
	    return getSetting(AnalysisMethodParameterInfo.SOBOL_METHOD_ORDER);
		} else if (getMethod() == AnalysisMethodInfo.RANDOM) {
      return getSetting(AnalysisMethodParameterInfo.RANDOM_METHOD_ORDER);
 		} else {
 			return 1;
 		}
	}

	/**
	 * Ignored for methods other than SOBOLCUSTOM and RANDOM.
	 */
	public void setOrder(int order) {
		if (getMethod() == AnalysisMethodInfo.SOBOLCUSTOM) {
		  putSetting(AnalysisMethodParameterInfo.SOBOL_METHOD_ORDER, Integer.valueOf(order));
		  updateEvaluations();
   	} else if (getMethod() == AnalysisMethodInfo.RANDOM) {
			putSetting(AnalysisMethodParameterInfo.RANDOM_METHOD_ORDER, Integer.valueOf(order));
			updateEvaluations();
    }
	}

	/**
	 * Acts on the method passed in, not the current one; only SOBOLCUSTOM and EFAST have a
	 * use-groups flag. The evaluation count is then recomputed for the current method.
	 */
	public void setCalculateGroups(AnalysisMethodInfo method, boolean useGroups) {
		if (method.getKey().equals(AnalysisMethodInfo.SOBOLCUSTOM.getKey())) {
      putSetting(AnalysisMethodParameterInfo.SOBOL_USE_GROUPS, Boolean.valueOf(useGroups));
      updateEvaluations();
		} else if (method.getKey().equals(AnalysisMethodInfo.EFAST.getKey())) {
			putSetting(AnalysisMethodParameterInfo.EFAST_USE_GROUPS, Boolean.valueOf(useGroups));
			updateEvaluations();
		}
	}

	public static boolean hasOrderSupport(ECorrelationCoefficientType correlationType) {
		return (correlationType == ECorrelationCoefficientType.SOBOLCUSTOM_SI || correlationType == ECorrelationCoefficientType.XEASI);
	}

	public static boolean hasGroupSupport(ECorrelationCoefficientType correlationType) {
		// The final call adds the order-supporting types, so XEASI also counts as supporting
		// groups.
		return (correlationType == ECorrelationCoefficientType.SOBOLSAL02_S1 || correlationType == ECorrelationCoefficientType.SOBOLSAL02_ST || correlationType == ECorrelationCoefficientType.EFAST_S1 || correlationType == ECorrelationCoefficientType.EFAST_ST || correlationType == ECorrelationCoefficientType.SOBOLCUSTOM_SI || correlationType == ECorrelationCoefficientType.SOBOLCUSTOM_S1 || correlationType == ECorrelationCoefficientType.SOBOLCUSTOM_ST || hasOrderSupport(correlationType));
	}

	public String[] getGroupNames() {
		int[] grps = getGrps();
		// Sized by the largest rank plus one and indexed by rank. For grps=[1,0,1] it has two
		// slots, and slot 1 is written by the first and then the third parameter.
		String[] res = new String[Descriptive.max(grps)+1];
		List<InventoryReference> pars = getParameters();
    for (int k = 0; k < pars.size(); k++) {
  		InventoryReference par = pars.get(k);
  		String[] groupsk = getGroupModel().getGroups(par);
  		if (groupsk.length > 0) {
  			// A grouped parameter contributes its first group name; a later parameter with the
  			// same rank overwrites the slot.
  			res[ grps[k] ] =  groupsk[0];
  		} else {
  			// A parameter with no group in the model is named by its own toString.
  			res[ grps[k] ] = par.toString();
  		}
		}
		ArrayList<String> master = new ArrayList<String>();
		for (String s : res) {
			// Unfilled slots are dropped so the result holds names only.
			if (s!= null) master.add(s);
		}
		return master.toArray(new String[0]);
	}

	/**
	 * Replaces the current model. Passing null makes getGroupModel create a fresh empty one on the
	 * next call.
	 */
	public void setGroupModel(GroupModel groupModel) {
		this.groupModel = groupModel;
	}

	@Override
	public void inventoryRemoved(EntryDataObject<?> value) {
		super.inventoryRemoved(value);
	  ArrayList<String> groupNames = getGroupModel().getGroups();
	  for (String g : groupNames) {
	  	List<InventoryReference> mem = getGroupModel().getMembers(g);
	  	for (InventoryReference ir : mem) {
	  		if (ir.getInventory() == value) {
	  			getGroupModel().removeElement(g, ir);
	  		}
	  	}
	  }
	}

	/**
	 * Does nothing: a newly added parameter joins no group and the selection set is unchanged.
	 */
	public void inventoryAdded(EntryDataObject value) {
	}

	public void inventoryDimensionChanged(EcolegoParameter source) {
		//remove references whose number of indices no longer matches the dimension from the group model
	  ArrayList<String> groupNames = getGroupModel().getGroups();
    for (String g : groupNames) {
      List<InventoryReference> mem = getGroupModel().getMembers(g);
      // Matches are collected first and removed afterwards, so members are not removed while the
      // loop iterates over them.
      List<InventoryReference> toRemove = new ArrayList<InventoryReference>();
      for (InventoryReference ir : mem) {
        if (ir.getInventory() == source) {
        	Object[] inds = ir.getIndices();
        	if (inds.length != source.getDimension()) {
        		toRemove.add(ir);
        	}
        }
      }
      for (InventoryReference ir : toRemove) {
        getGroupModel().removeElement(g, ir);
      }
    }
	}

	public boolean isSelectedParameter(InventoryReference ref) {
		// The set lookup relies on InventoryReference equals and hashCode, since the overload
		// below looks up a newly built reference.
		return getSelectedParameters().contains(ref);
	}

	public boolean isSelectedParameter(EcolegoParameter p, Object... indices) {
		return getSelectedParameters().contains(new InventoryReference(p, indices));
	}

	@Override
	public Set<InventoryReference> getSelectedParameters() {
		return (Set<InventoryReference>)getSetting(PROPERTY_SELECTED_PARAMETERS);
	}

	public void setSelectedParameter(boolean selected, InventoryReference ir) {
		// Casts the inventory to EcolegoParameter, so a reference to any other inventory type
		// throws ClassCastException.
		setSelectedParameter(selected, (EcolegoParameter)ir.getInventory(), ir.getIndices());
	}

	public void setSelectedParameter(boolean selected, EcolegoParameter p, Object... indices) {
		// The previous state is read before the set changes so the property event carries old and
		// new values.
		boolean old = isSelectedParameter(p, indices);
		if (selected) {
			getSelectedParameters().add(new InventoryReference(p, indices));
		} else {
			getSelectedParameters().remove(new InventoryReference(p, indices));
		}
		// The parameter count changes with the selection, so the stored evaluation count is
		// recomputed before listeners are notified.
		updateEvaluations();
		firePropertyChange(PROPERTY_SELECTED_PARAMETERS, old, selected);
	}

	private void updateEvaluations() {
	    // Stores whatever getNumberOfSimulations returns, including null when it cannot compute a
	    // size.
	    putSetting(AnalysisMethodParameterInfo.NUMBER_OF_MODEL_EVALUATIONS, getNumberOfSimulations());
	}

	@Override
	public void setSelectedParameters(Collection<InventoryReference> refs) {
		// Copies refs into a new set, so later changes to the caller's collection have no effect.
		// This setter does not recompute evaluations or fire an event.
		putSetting(PROPERTY_SELECTED_PARAMETERS, new HashSet<InventoryReference>(refs));
	}

	public void setSelectedScenario(Scenario item) {
		putSetting(PROPERTY_SELECTED_SCENARIO, item);
	}

	public Scenario getSelectedScenario() {
		return (Scenario)getSetting(PROPERTY_SELECTED_SCENARIO);
	}
	/**
	 * A DataModel parent is returned directly. Without a grandparent, the workbench's selected
	 * project supplies the model. Otherwise the great-grandparent is cast to DataModel.
	 */
	public DataModel getDataModel() {
		if (getParent() instanceof DataModel) {
			return (DataModel)getParent();
		} else {
			if (getParent().getParent() == null) {
				return EcolegoWorkbench.getSelectionManager().getSelectedProject().getDataModel();
			}
			return (DataModel)getParent().getParent().getParent();
		}
	}

	/**
	 * Skips disabled parameters. For the others it walks index combinations (the second flag
	 * differs for scenario-dependent parameters) and keeps those that are enabled and selected, in
	 * parameter order, then iteration order.
	 */
	public List<InventoryReference> getEnabledAnalysisParameters(List<EcolegoParameter> model) {
		List<InventoryReference> parameters = new ArrayList<>();
		for (EcolegoParameter p : model) {
			if (p.isEnabled()) {
				if (p.isScenarioDependent()) {
					Iterator<Object[]> i = DomainUtil.iterateIndices(p, true, false, true);
					while (i.hasNext()) {
						Object[] indices = i.next();
						if (DomainUtil.isEnabled(indices) && isSelectedParameter(p, indices)) {
							InventoryReference ir = new InventoryReference(p, indices);
							parameters.add(ir);
						}
					}
				} else {
					Iterator<Object[]> i = DomainUtil.iterateIndices(p, false, false, true);
					while (i.hasNext()) {
						Object[] indices = i.next();
						if (DomainUtil.isEnabled(indices) && isSelectedParameter(p, indices)) {
							InventoryReference ir = new InventoryReference(p, indices);
							parameters.add(ir);
						}
					}
				}
			}
		}
		return parameters;
	}
}
