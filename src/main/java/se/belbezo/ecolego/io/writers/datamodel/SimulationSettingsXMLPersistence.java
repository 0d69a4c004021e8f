/*
 * Writes a model's simulation settings as a simulation-settings XML element, using the tag helpers
 * inherited from BasicXMLPersistence. storeSimulationSettings writes its elements in a fixed
 * order: times, the optional dates, flags and limits, the internal solver key, one element per
 * known solver setting, output options, two time-series lists and the output ids. Solver settings
 * go through writeSetting, which picks the element form from each setting's declared parameter
 * type.
 */
package se.belbezo.ecolego.io.writers.datamodel;

import java.util.Date;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.Settings;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.domain.model.SolverSettingInfo;
import se.belbezo.ecolego.domain.model.SolverSettingPage;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.io.PersistenceUtil;
import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;

public class SimulationSettingsXMLPersistence extends BasicXMLPersistence<DataModel> {

	public SimulationSettingsXMLPersistence(BasicXMLPersistence<DataModel> parent) {
		super(parent);
	}

	@Override
	public void store(DataModel dataModel) {
		startTag("simulation-settings");
		storeSimulationSettings(dataModel.getSimulationSettings());
		endTag("simulation-settings");
	}

	public void storeSimulationSettings(SimulationSettings settings) {
		// The parent settings are detached while writing so only this object's own values are stored.
		Settings p = settings.getParentSettings();
		try {
			settings.setParentSettings(null);

			fullTag("start-time", settings.getStartTime());
			fullTag("end-time", settings.getEndTime());

			// Dates are stored as milliseconds since the epoch, taken from Date.getTime. An unset
			// date writes no element at all, so a reader must treat a missing element as unset.
			Date startDate = settings.getSetting(SimulationSettings.SETTING_START_DATE);
			if (startDate != null) {
				fullTag("start-date", startDate.getTime()); // long
			}
			Date endDate = settings.getSetting(SimulationSettings.SETTING_END_DATE);
			if (endDate != null) {
				fullTag("end-date", endDate.getTime()); // long
			}

			fullTag("time-unit", settings.getTimeUnit());
			// The cast to Object makes each of these calls resolve to the Object overload of
			// fullTag, whatever type getSetting is inferred to return.
			fullTag("add-check-for-nan", (Object) settings.getSetting(SimulationSettings.SETTING_ADD_CHECK_FOR_NAN));
			fullTag("display-stats", (Object) settings.getSetting(SimulationSettings.SETTING_DISPLAY_STATS));
			fullTag("output-stats", (Object) settings.getSetting(SimulationSettings.SETTING_OUTPUT_STATS));
			fullTag("add-lookup", (Object) settings.getSetting(SimulationSettings.SETTING_ADD_LOOKUP_TABLE_TIMEPOINTS));
			fullTag("run-scenarios-mode", (Object) settings.getSetting(SimulationSettings.SETTING_RUN_SCENARIOS_MODE));
			fullTag("batch-mode", (Object) settings.getSetting(SimulationSettings.SETTING_BATCH_MODE));
			fullTag("batch-independent-only", (Object) settings.getSetting(SimulationSettings.SETTING_BATCH_INDEPENDENT_ONLY));
			fullTag("batch-compartments", (Object) settings.getSetting(SimulationSettings.SETTING_BATCH_MERGE_COMPARTMENTS));
			fullTag("batch-decay-chains", (Object) settings.getSetting(SimulationSettings.SETTING_BATCH_MERGE_DECAY_CHAINS));
			fullTag("batch-materials", (Object) settings.getSetting(SimulationSettings.SETTING_BATCH_MERGE_MATERIALS));
			fullTag("use-cache", (Object) settings.getSetting(SimulationSettings.SETTING_USE_CACHE));
			fullTag("use-internal-cache", (Object) settings.getSetting(SimulationSettings.SETTING_USE_INTERNAL_CACHE));
			fullTag("simulation-type", settings.getSimulationType());
			fullTag("halt-at-error", (Object) settings.getSetting(SimulationSettings.SETTING_HALT_AT_ERROR));
			fullTag("timeout", (Object) settings.getSetting(SimulationSettings.SETTING_TIMEOUT));
			// The java-solver element is written only when an internal solver page exists, and it
			// records that page's key.
			SolverSettingPage solver = settings.getSolver(EServerType.INTERNAL);
			if (solver != null) {
				fullTag("java-solver", settings.getSolver(EServerType.INTERNAL).getKey());
			}
			// Each entry of SOLVER_SETTING_INFOS becomes one element named by its key, written in
			// the list's order.
			for (SolverSettingInfo<?> info : SolverSettingInfo.SOLVER_SETTING_INFOS) {
				writeSetting(info, settings.getSetting(info));
			}
			fullTag("output-options", settings.getSetting(SimulationSettings.SETTING_OUTPUT_OPTIONS));

			// Output times are fetched by their string key and cast to TimeSeriesList.
			// PersistenceUtil writes them, and then the discrete time points below.
			TimeSeriesList tsl = (TimeSeriesList) settings.getSetting("output-times");
			PersistenceUtil.storeTimeSeriesList(this, "time-series-list", tsl);

			tsl = settings.getDiscreteTimePoints();
			PersistenceUtil.storeTimeSeriesList(this, "discrete-times", tsl);

			// A null outputs collection writes no outputs element, and null entries inside the
			// collection are skipped. Each output becomes an empty output element whose id
			// attribute holds the object's id.
			if (settings.getOutputs() != null) {
				startTag("outputs");
				for (IDataObject o : settings.getOutputs()) {
					if (o != null) {
						setAttribute("id", o.getId());
						fullTag("output", attr);
					}
				}
				endTag("outputs");
			}
		} finally {
			// Restoring the parent in finally reattaches the link even if writing throws, so the
			// settings object is left as it was found.
			settings.setParentSettings(p);
		}
	}

	/**
	 * Double, Integer and Boolean values go through fullTag, and String values are wrapped in
	 * CDATA. A setting of any other parameter type writes nothing.
	 */
	private void writeSetting(SolverSettingInfo<?> info, Object object) {
		if (info.getParameterType() == Double.class) {
			fullTag(info.getKey(), object);
		} else if (info.getParameterType() == Integer.class) {
			fullTag(info.getKey(), object);
		} else if (info.getParameterType() == String.class) {
			fullCDATATag(info.getKey(), (String) object);
		} else if (info.getParameterType() == Boolean.class) {
			fullTag(info.getKey(), object);
		}
	}

}
