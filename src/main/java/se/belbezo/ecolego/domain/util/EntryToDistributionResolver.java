/*
 * Fills in the distribution parameters that may be set automatically and are still empty, reading
 * each one from a parameter entry. Values are looked up by each parameter's metadata key plus the
 * stored indices. edo and indices must be set, through a constructor, the setters or resolve(ref,
 * distribution), before resolve(distribution) runs.
 */
package se.belbezo.ecolego.domain.util;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.pdfeditor.IDistributionAutoResolver;
import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.stat.samp.IDistribution;

public class EntryToDistributionResolver implements IDistributionAutoResolver {
	private EcolegoParameter edo;
	private Object[] indices;

	public EntryToDistributionResolver(InventoryReference bean) {
		this((EcolegoParameter)bean.getInventory(), bean.getIndices());
	}

	public EntryToDistributionResolver(EcolegoParameter inventory,
			Object[] indices) {
		this.edo = inventory;
		this.indices = indices;
	}

	public void setEdo(EcolegoParameter edo) {
		this.edo = edo;
	}

	public void setIndices(Object... indices) {
		this.indices = indices;
	}

	public EntryToDistributionResolver() {
	}

	/**
	 * Returns null for null, and the same instance when no parameter allows auto. Otherwise it
	 * works on a clone, so the caller's distribution is untouched. Example: two parameters where
	 * only the second allows auto and is null give pars = [original first value, value read from
	 * edo under the second key].
	 */
	public IDistribution resolve(IDistribution distribution) {
		boolean autoFound;
		FunctionDistributionMetadata metadata;
		int n;
		Object[] pars;
		FunctionParameterMetadata<?> param;


		if (distribution == null) return null;
		metadata = distribution.getMetadata();
		n = metadata.getNumberOfParameters();
		autoFound = false;
		for (int i = 0; i < n && !autoFound; i++) {
			if (metadata.getParameterMetadata(i).isAutoAllowed()) {
				autoFound = true;
			}
		}
		if (!autoFound) return distribution;
		distribution = distribution.clone();
		pars = new Object[n];
		for (int i = 0; i < n; i++) {
			param = metadata.getParameterMetadata(i);
			if (param.isAutoAllowed() && distribution.getPar(i) == null) {
				pars[i] = getFromEntry(param);
			} else {
				pars[i] = distribution.getPar(i);
			}
		}
		distribution.setPars(pars);
		return distribution;
	}
	/**
	 * A failed lookup prints the stack trace and leaves that parameter null instead of stopping
	 * resolution.
	 */
	private Object getFromEntry(FunctionParameterMetadata<?> param) {
		String property;


		property = param.getKey();
		try {
			return PropertyHelper.getValue(property, edo, indices);
		} catch (Exception e) {
			e.printStackTrace();//TODO LOG
		}
		return null;
	}

	/**
	 * Overwrites edo and indices, so they also apply to later resolve(distribution) calls on this
	 * resolver.
	 */
	public IDistribution resolve(InventoryReference ref,
			IDistribution distribution) {
		edo = (EcolegoParameter) ref.getInventory();
		indices = ref.getIndices();
		return resolve(distribution);
	}
}
