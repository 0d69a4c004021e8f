/*
 * Writes probabilistic settings: correlation flag, number of simulations, sampling, seed, the
 * selected parameters and the correlation matrix. store wraps these in a probabilistic-settings
 * element. storeProbabilisticSettings writes only the children, so a caller can supply its own
 * wrapper.
 */
package se.belbezo.ecolego.io.writers.datamodel;

import java.util.Collection;
import java.util.Map;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.ProbabilisticSettings;
import se.belbezo.ecolego.domain.model.Settings;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;
import se.belbezo.facilialib.util.CollectionUtil;

public class ProbabilisticSettingsXMLPersistence extends BasicXMLPersistence<DataModel>
{
	public ProbabilisticSettingsXMLPersistence(BasicXMLPersistence<DataModel> parent)
	{
		super(parent);
	}

	@Override
	public void store(DataModel model)
	{
		startTag("probabilistic-settings");
		storeProbabilisticSettings(model.getProbabilisticSettings());
		endTag("probabilistic-settings");
	}

	public void storeProbabilisticSettings(ProbabilisticSettings settings)
	{
		// The parent settings are detached while values are read and restored in finally, so the
		// parent link comes back even if writing throws.
		Settings parent = settings.getParentSettings();
		try
		{
			settings.setParentSettings(null);
			fullTag("correlation-enabled", settings.getSetting("correlation-enabled"));
			fullTag("no-simulations", settings.getNumberOfSimulations());
			fullTag("sampling", settings.getSetting("sampling"));
			fullTag("seed", settings.getSeed());
			Collection<InventoryReference> refs = settings.getSelectedParameters();
			// probabilistic-parameters is written only when parameters are selected.
			// correlation-matrix below is always written, and stays empty if the matrix holds no
			// values.
			if (!CollectionUtil.isEmpty(refs))
			{
				startTag("probabilistic-parameters");
				for (InventoryReference ref : refs)
					fullTag("selected-parameter", ref.toString());
				endTag("probabilistic-parameters");
			}
			startTag("correlation-matrix");
			Map<Pair<InventoryReference>, Double> allValues = settings.getCorrelationMatrix().getAllValues();
			// Each key pairs two parameter references; its source, target and value become the
			// first, second and correlation children, in the map's key-set order.
			for (Pair<InventoryReference> pair : allValues.keySet())
			{
				startTag("correlation-pair");
				setAttribute("id", pair.source.toString());
				fullTag("first", attr);
				setAttribute("id", pair.target.toString());
				fullTag("second", attr);
				setAttribute("value", allValues.get(pair).toString());
				fullTag("correlation", attr);
				endTag("correlation-pair");
			}
			endTag("correlation-matrix");
		}
		finally
		{
			settings.setParentSettings(parent);
		}
	}
}
