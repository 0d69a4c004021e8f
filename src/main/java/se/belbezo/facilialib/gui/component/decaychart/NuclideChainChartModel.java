package se.belbezo.facilialib.gui.component.decaychart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;

/**
 * A decay chain laid out for a chart, where each nuclide can be left out. The first nuclide of the
 * chain is its top; a nuclide sits one row below its lowest parent. The preview is the chain
 * without the left-out nuclides: a kept nuclide decays into the kept nuclides reached through
 * left-out ones, with the branching ratios multiplied along the way and summed over the ways.
 */
public class NuclideChainChartModel {

	/**
	 * A nuclide of the chain with its place in the chart and whether it is kept.
	 */
	public static class NuclideInfo {
		private final INuclide nuclide;
		private int row;
		private int column;
		private boolean included = true;

		NuclideInfo(INuclide nuclide) {
			this.nuclide = nuclide;
		}

		public INuclide getNuclide() {
			return nuclide;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public boolean isIncluded() {
			return included;
		}
	}

	private final EventListenerList listeners = new EventListenerList();
	private NuclideDecayModel chain;
	private final Map<INuclide, NuclideInfo> infos = new LinkedHashMap<INuclide, NuclideInfo>();

	public NuclideDecayModel getNuclideDecayChain() {
		return chain;
	}

	/**
	 * Shows the chain with every nuclide kept; null shows nothing.
	 */
	public void setNuclideDecayChain(NuclideDecayModel chain) {
		this.chain = chain;
		infos.clear();
		if (chain != null) {
			for (INuclide n : chain.getNuclides()) {
				infos.put(n, new NuclideInfo(n));
			}
			for (NuclideDecayPair p : chain) {
				for (INuclide n : new INuclide[] { p.getParentNuclide(), p.getDaughterNuclide() }) {
					if (n != null && !infos.containsKey(n)) {
						infos.put(n, new NuclideInfo(n));
					}
				}
			}
			layout();
		}
		fireStateChanged();
	}

	/**
	 * Rows by longest way from the top (ways back into a nuclide already passed are not followed);
	 * columns in order of appearance within a row.
	 */
	private void layout() {
		Map<INuclide, Integer> rows = new HashMap<INuclide, Integer>();
		if (!infos.isEmpty()) {
			INuclide top = infos.keySet().iterator().next();
			assignRows(top, 0, rows, new HashSet<INuclide>());
		}
		Map<Integer, Integer> columns = new HashMap<Integer, Integer>();
		for (NuclideInfo info : infos.values()) {
			Integer row = rows.get(info.nuclide);
			info.row = row == null ? 0 : row;
			Integer column = columns.get(info.row);
			info.column = column == null ? 0 : column;
			columns.put(info.row, info.column + 1);
		}
	}

	private void assignRows(INuclide n, int row, Map<INuclide, Integer> rows, Set<INuclide> way) {
		Integer old = rows.get(n);
		if (old != null && old >= row || !way.add(n)) {
			return;
		}
		rows.put(n, row);
		for (NuclideDecayPair p : chain.getPairsByParent(n)) {
			if (p.getDaughterNuclide() != null) {
				assignRows(p.getDaughterNuclide(), row + 1, rows, way);
			}
		}
		way.remove(n);
	}

	/**
	 * @return the nuclides with their places, in chain order.
	 */
	public List<NuclideInfo> getNuclideInfos() {
		return Collections.unmodifiableList(new ArrayList<NuclideInfo>(infos.values()));
	}

	public NuclideInfo getNuclideInfo(INuclide nuclide) {
		return infos.get(nuclide);
	}

	/**
	 * @return the decay pairs of the chain.
	 */
	public List<NuclideDecayPair> getPairs() {
		return chain == null ? Collections.<NuclideDecayPair>emptyList() : new ArrayList<NuclideDecayPair>(chain);
	}

	public void setIncluded(NuclideInfo info, boolean included) {
		if (info.included != included) {
			info.included = included;
			fireStateChanged();
		}
	}

	/**
	 * @return a new chain of the kept nuclides and the pairs between them.
	 */
	public NuclideDecayModel createPreview() {
		NuclideDecayModel preview = new NuclideDecayModel(null);
		for (NuclideInfo info : infos.values()) {
			if (info.included) {
				preview.getNuclides().add(info.nuclide);
			}
		}
		for (INuclide parent : preview.getNuclides()) {
			Map<INuclide, double[]> ratios = new LinkedHashMap<INuclide, double[]>();
			Map<INuclide, String> types = new HashMap<INuclide, String>();
			collectDaughters(parent, 1.0, null, ratios, types, new HashSet<INuclide>());
			for (Map.Entry<INuclide, double[]> e : ratios.entrySet()) {
				preview.add(new NuclideDecayPair(parent, e.getKey(), e.getValue()[0], types.get(e.getKey())));
			}
		}
		return preview;
	}

	private void collectDaughters(INuclide from, double ratio, String type, Map<INuclide, double[]> ratios,
			Map<INuclide, String> types, Set<INuclide> way) {
		if (!way.add(from)) {
			return;
		}
		for (NuclideDecayPair p : chain.getPairsByParent(from)) {
			INuclide daughter = p.getDaughterNuclide();
			NuclideInfo info = daughter == null ? null : infos.get(daughter);
			if (info == null) {
				continue;
			}
			double r = ratio * p.getRatio();
			String t = type != null ? type : p.getDescription();
			if (info.included) {
				double[] sum = ratios.get(daughter);
				if (sum == null) {
					ratios.put(daughter, new double[] { r });
					types.put(daughter, t);
				} else {
					sum[0] += r;
				}
			} else {
				collectDaughters(daughter, r, t, ratios, types, way);
			}
		}
		way.remove(from);
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(ChangeListener.class, listener);
	}

	protected void fireStateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener l : listeners.getListeners(ChangeListener.class)) {
			l.stateChanged(event);
		}
	}
}
