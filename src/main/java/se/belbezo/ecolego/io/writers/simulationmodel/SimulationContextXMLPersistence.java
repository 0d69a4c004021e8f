/*
 * Writes each simulation context of a model as a simulation-context element tagged with its GUID,
 * its optional scenario and an archive flag. Each element holds three sections in a fixed order:
 * the simulation settings, the named index lists, and one output-info per output id. The helpers
 * reuse the inherited attribute buffer attr, setting it just before each tag that needs
 * attributes.
 */
package se.belbezo.ecolego.io.writers.simulationmodel;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import se.belbezo.ecolego.simulation.OutputIndexList;
import se.belbezo.ecolego.simulation.OutputInfo;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.simulation.model.SimulationInfo;
import se.belbezo.ecolego.simulation.model.SimulationModel;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.io.writers.DataObjectXMLPersistence;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.StringUtil;

public class SimulationContextXMLPersistence extends DataObjectXMLPersistence<SimulationModel> {

	public SimulationContextXMLPersistence(BasicXMLPersistence<SimulationModel> parent) {
		super(parent);
	}

	@Override
	public void store(SimulationModel model) {

		for (SimulationContext context : model.getContexts()) {

			// Cleared first so attributes left by the previous context's elements cannot carry
			// over.
			clearAttributes();
			setAttribute("guid", context.getGUID().toString());
			if (context.getScenario() != null)
				appendAttribute("scenario", context.getScenario());
			// archive is written only when true, so its absence means the context is not an
			// archive.
			if (context.isArchive())
				appendAttribute("archive", ""+true);

			startTag("simulation-context", attr);

			storeContext(context);

			endTag("simulation-context");
		}
	}

	private void storeContext(SimulationContext context) {
		startTag("simulation-info");
		storeSimulationInfo(context.getSimulationInfo());
		endTag("simulation-info");

		startTag("index-lists");
		storeSimulationIndexLists(context);
		endTag("index-lists");

		startTag("simulation-outputs");

		for (String id : context.getOutputIds()) {
			storeOutputInfo(context.getOutputInfo(id));
		}

		endTag("simulation-outputs");
	}

	/**
	 * Each list becomes an index-list element named by its key, with one index child per entry in
	 * iteration order; an empty list gives an empty element.
	 */
	private void storeSimulationIndexLists(SimulationContext context) {
		for (String name : context.getIndexListNames()) {
			OutputIndexList list = context.getIndexList(name);

			setAttribute("name", name);
			startTag("index-list", attr);
			for (String index : list) {
				fullTag("index", index);
			}
			endTag("index-list");
		}
	}

	/**
	 * Settings are flat child elements. Type, seed and sampling type are skipped when null. The
	 * input list, groups and group names are written only when present and non-empty, and the
	 * mapping only when non-null. Every other value is always written.
	 */
	private void storeSimulationInfo(SimulationInfo simulationInfo) {
		if (simulationInfo.getSimulationType() != null)
			fullTag("simulation-info-type", simulationInfo.getSimulationType());

		fullTag("simulation-name", simulationInfo.getName());

		fullTag("simulation-info-method", simulationInfo.getMethod());
		fullTag("simulation-info-n", simulationInfo.getN());
		fullTag("simulation-info-p", simulationInfo.getP());

		if (simulationInfo.getSeed() != null)
			fullTag("simulation-info-seed", simulationInfo.getSeed());
		if (simulationInfo.getS() != null)
			fullTag("simulation-info-sampling-type", simulationInfo.getS());

		fullTag("simulation-info-order", simulationInfo.getOrder());
		fullTag("simulation-info-mi", simulationInfo.getMi());
		fullTag("simulation-info-nr", simulationInfo.getNr());
		fullTag("simulation-info-r", simulationInfo.getR());
		fullTag("simulation-info-k", simulationInfo.getK());

		fullTag("simulation-info-percentage", simulationInfo.getPercentage());
		fullTag("simulation-info-evaluations", simulationInfo.getEvaluations());
		fullTag("simulation-use-dates", simulationInfo.isUseDates());

		List<String> inputs = simulationInfo.getProbablisticInputIds();
		if (inputs != null && inputs.size() > 0) {
			startTag("simulation-inputs");
			for (String id : inputs) {
				fullTag("simulation-input", id);
			}
			endTag("simulation-inputs");
		}

		// Each output id becomes a simulation-output element whose children name its mapped
		// inputs; an output with a null or empty list is still written, just with no children.
		Map<String, List<String>> mapping = simulationInfo.getParameterToOutputMapping();
		if (mapping != null) {
			startTag("simulation-output-to-input-mapping");
			for (String outputId : mapping.keySet()) {
				inputs = mapping.get(outputId);
				setAttribute("id", outputId);
				startTag("simulation-output", attr);
				if (inputs != null && inputs.size() > 0) {
					for (String id : inputs) {
						fullTag("simulation-input-for-output", id);
					}
				}
				endTag("simulation-output");
			}
			endTag("simulation-output-to-input-mapping");
		}

		int[] grps = simulationInfo.getGrps();
		if (grps != null && grps.length > 0) {
			fullTag("simulation-parameter-groups", CollectionUtil.toIntegerArray(simulationInfo.getGrps()));
		}

		String[] grpNames = simulationInfo.getGroupNames();
		if (grpNames != null && grpNames.length > 0) {
			ArrayList<String> namesList = new ArrayList<>();
			CollectionUtil.addArray(grpNames, namesList);
			fullTag("simulation-parameter-groupnames", CollectionUtil.toStringArray(namesList));
		}

		fullTag("start-time", simulationInfo.getStartTime());
		fullTag("end-time", simulationInfo.getEndTime());
		fullTag("time-unit", simulationInfo.getTimeUnit());

		fullTag("batch-mode", simulationInfo.isBatchMode());
		fullTag("use-cache", simulationInfo.isCacheMode());
		fullTag("use-internal-cache", simulationInfo.isInternalCacheMode());

		// The solver is stored only by its key.
		if (simulationInfo.getSolver() != null) {
			fullTag("java-solver", simulationInfo.getSolver().getKey());
		}

		fullTag("abs-error-tolerance", simulationInfo.getAbsTol());
		fullTag("rel-error-tolerance", simulationInfo.getRelTol());
		fullTag("simulation-total-time", simulationInfo.getTotalSimulationTime());
	}

	/**
	 * The id, optional type, GUID and the index-list names joined by StringUtil go in as
	 * attributes. Boolean flags are written only when true, and full name and block type only when
	 * non-empty, so a missing child means false or empty.
	 */
	private void storeOutputInfo(OutputInfo info) {
		setAttribute("id", info.getId());

		if (info.getType() != null) {
			appendAttribute("type", info.getType().toString());
		}
		appendAttribute("guid", info.getGUID().toString());
		appendAttribute("index-lists", StringUtil.toString(info.getIndexListNames()));

		startTag("output-info", attr);

		if (!StringUtil.isEmpty(info.getFullName())) {
			fullTag("full-name", info.getFullName());
		}

		if (!StringUtil.isEmpty(info.getBlockType())) {
			fullTag("block-type", info.getBlockType());
		}
		if (info.isSubSystem()) {
			fullTag("sub-system", true);
		}

		if (info.isTimeDependent()) {
			fullTag("time-dependent", info.isTimeDependent());
		}

		if (info.isPublished()) {
			fullTag("published", info.isPublished());
		}

		Map<String[], IUnit> units = info.getUnits();
		if (!CollectionUtil.isEmpty(units)) {
			startTag("output-units");
			// Lookups reuse the key objects from keySet, which matters because String[] keys
			// compare by identity; entries with a null unit are skipped, so the wrapper can end up
			// empty.
			for (String[] indices : units.keySet()) {
				setAttribute("indices", StringUtil.toString(indices));
				IUnit unit = units.get(indices);
				if (unit != null) {
					fullTag("output-unit", attr, unit.getName());
				}
			}
			endTag("output-units");
		}

		// Written only if at least one bit is set; a null or all-clear set leaves no
		// probabilistic-flags element.
		BitSet probFlags = info.getProbabilisticFlags();
		if (probFlags != null && !probFlags.isEmpty()) {
			fullTag("probabilistic-flags", StringUtil.toString(probFlags));
		}

		endTag("output-info");
	}
}
