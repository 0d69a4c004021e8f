/*
 * The row axis of simulation iterations, numbered from 1. The row count starts at 0 and changes
 * only when notifyDataChanged takes the largest simulation count over the contexts found for the
 * parent table. Index edits are ignored and getIndices returns null.
 */
package se.belbezo.ecolego.presentation;

import java.util.List;
import java.util.Set;

import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.ui.component.EcolegoLabels;

public class RawDataRowInfo extends AbstractRowInfo {

	public RawDataRowInfo() {
		this((String)null);
	}

	public RawDataRowInfo(IRowInfo info) {
		super(info);
	}

	public RawDataRowInfo(String name) {
		super(name);
	}

	@Override
	public String getDefaultName() {
		return EcolegoLabels.ITERATION;
	}

	@Override
	public void addIndex(Object index) {
	}

	@Override
	public Object get(int pos) {
		// Row 0 shows iteration 1.
		return pos + 1;
	}

	@Override
	public List getIndices() {
		return null;
	}

	@Override
	public Class getRowClass() {
		return Integer.class;
	}

	private int noSims;

	@Override
	public int getSize() {
		return noSims;
	}

	@Override
	public void setIndices(List indices) {
	}

	public void notifyDataChanged() {
		// With contexts holding 10 and 25 simulations the table gets 25 rows; with no contexts it
		// gets 0.
		Set<ContextReference> cxs = PresentationObjectFactory.getContexts(getParent());
		noSims = 0;
		if (cxs.size() > 0) {
		    for (ContextReference ctx : cxs) {
		        noSims = Math.max(noSims, getParent().getResultModel().getNumberOfSimulations(ctx));
		    }
		} else {
		    noSims = 0;
		}
	}
}
