/*
 * Presents samples of chosen outputs from a ResultModel as a JFreeChart histogram, by building a
 * HistogramDataset delegate lazily and forwarding the IntervalXYDataset calls to it. Outputs, bin
 * count, bin rule, histogram type, time point and result model are stored here, and each of their
 * setters drops the delegate and fires a change event. The next read then rebuilds the delegate
 * through createData, which takes one sample array per output from getDataForOutput and a bin
 * count from calculateNumberOfBins. notifyDataChanged drops the delegate when a result event
 * touches one of the chosen outputs.
 */
package se.belbezo.ecolego.presentation.data;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;

import org.jfree.data.DomainOrder;
import org.jfree.data.general.AbstractDataset;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.general.SeriesChangeEvent;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.statistics.HistogramType;
import org.jfree.data.xy.IntervalXYDataset;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.presentation.model.PresentationObjectFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.KeyName;
import se.belbezo.math.stat.samp.hist.BinSize;

public class HistogramResultDataset extends AbstractDataset implements
		IntervalXYDataset, ResultModelDataset {

	/**
	 * Pairs a key, which is passed to BinSize.getSize to pick the bin-count method, with a
	 * localized display name; the arbitrary rule is handled locally and uses the fixed
	 * numberOfBins.
	 */
	public static class BinRule extends KeyName {
		public static final BinRule BIN_RULE_ARBITRARY = new BinRule(
				RULE_ARBITRARY, 
				EcolegoMessages.getString("HistogramResultDataset.BinRuleArbitrary")); //$NON-NLS-1$
		public static final BinRule BIN_RULE_FREEDMAN_DIACONIS = new BinRule(
				"Freedman-Diaconis", //$NON-NLS-1$
				EcolegoMessages.getString("HistogramResultDataset.BinRuleFreedmanDiaconis")); //$NON-NLS-1$
		public static final BinRule BIN_RULE_OPTIMAL = new BinRule(
				"Optimal", //$NON-NLS-1$
				EcolegoMessages.getString("HistogramResultDataset.BinRuleOptimal")); //$NON-NLS-1$
		public static final BinRule BIN_RULE_SCOTT = new BinRule(
				"Scott", //$NON-NLS-1$
				EcolegoMessages.getString("HistogramResultDataset.BinRuleScott")); //$NON-NLS-1$
		public static final BinRule BIN_RULE_STURGES = new BinRule(
				"Sturges", //$NON-NLS-1$
				EcolegoMessages.getString("HistogramResultDataset.BinRuleSturges")); //$NON-NLS-1$
		public static final BinRule BIN_RULE_VENABLES_RIPLEY = new BinRule(
				"Venables-Ripley", //$NON-NLS-1$
				EcolegoMessages.getString("HistogramResultDataset.BinRuleVenablesRipley")); //$NON-NLS-1$
		public static final BinRule[] BIN_RULES = new BinRule[] {
			BIN_RULE_ARBITRARY,
			BIN_RULE_FREEDMAN_DIACONIS,
			BIN_RULE_OPTIMAL,
			BIN_RULE_SCOTT,
			BIN_RULE_STURGES,
			BIN_RULE_VENABLES_RIPLEY
		};

		public BinRule(String key, String name) {
			super(key, name);
		}
	}
	/**
	 * A compile-time constant, so BinRule's static initializer can use it even though the nested
	 * class is declared above it.
	 */
	private static final String RULE_ARBITRARY = "Arbitrary";

	/**
	 * Position i here is named by position i of the names list generated in createData.
	 */
	List<OutputReference> resultInfos;
	/**
	 * Used only while binRule is the arbitrary rule; the other rules derive the count from the
	 * data.
	 */
	int numberOfBins;
	Double timePoint = 0.0;
	/**
	 * Null means stale; each accessor rebuilds it through createData before forwarding.
	 */
	HistogramDataset delegate;
	ResultModel resultModel;
	HistogramType type;
	BinRule binRule;

	/**
	 * Until setResultModel is called, getDataForOutput returns null, so a delegate built now has
	 * no series.
	 */
	public HistogramResultDataset() {
		resultInfos = new ArrayList<OutputReference>();
		numberOfBins = 10;
		timePoint = 0.0;
		type = HistogramType.FREQUENCY;
		binRule = BinRule.BIN_RULE_ARBITRARY;
	}

	/**
	 * @return the delegate
	 */
	public HistogramDataset getDelegate() {
		return delegate;
	}

	/**
	 * Returns the time point for this dataset
	 * 
	 * @return
	 */
	public Double getTimePoint() {
		return timePoint;
	}

	/**
	 * Sets the informations for the outputs that will be collected to the
	 * histogram dataset.
	 * 
	 * @param infos
	 */
	public void setOutputs(List<OutputReference> infos) {
		// The list is stored as given rather than copied, so a later rebuild reads any changes the
		// caller makes to it.
		resultInfos = infos;
		delegate = null;
		fireDatasetChanged();
	}

	/**
	 * Created the underlying histogram dataset using the given information.
	 */
	private void createData() {
		delegate = new HistogramDataset();
		// super.getGroup() is needed because this class's getGroup reads the delegate, which is
		// now the new one with its own default group rather than the group stored here.
		delegate.setGroup(super.getGroup());
		delegate.setType(type);

		List<String> outputNames = PresentationObjectFactory
				.generateResultNames(resultModel, resultInfos);
		for (int i = 0; i < resultInfos.size(); i++) {
			OutputReference info = resultInfos.get(i);
			double[] data = getDataForOutput(info);
			int numberOfBins = calculateNumberOfBins(data);
			// Null or empty outputs add no series, so delegate indexes can fall behind
			// resultInfos; if the second of three outputs has no data, delegate series 1 is the
			// third output.
			if (data != null && data.length > 0) {
				delegate.addSeries(outputNames.get(i), data, numberOfBins);
			}
		}
	}

	/**
	 * Returns null when no ResultModel is set and an empty array when the model throws, and
	 * createData skips both. Time-dependent outputs are interpolated at timePoint; others come
	 * from getForAllSimulations at index 0.
	 */
	public double[] getDataForOutput(OutputReference info) {
		double[] data = null;
		if (resultModel != null)
			try {
				if (resultModel.isTimeDependent(info))
					data = resultModel.interpolate(info, timePoint);
				else
					data = resultModel.getForAllSimulations(info, 0);
			} catch (Exception e) {
				data = new double[0];
			}
		return data;
	}

	/**
	 * @return the resultInfos
	 */
	public List<OutputReference> getOutputReferences() {
		return resultInfos;
	}

	public int getNumberOfBins() {
		return numberOfBins;
	}

	public void setNumberOfBins(int numberOfBins) {
		this.numberOfBins = numberOfBins;
		delegate = null;
		fireDatasetChanged();
	}

	public void setTimePoint(Double timePoint) {
		this.timePoint = timePoint;
		delegate = null;
		fireDatasetChanged();
	}

	public void setType(HistogramType type) {
		this.type = type;
		delegate = null;
		fireDatasetChanged();
	}

	public HistogramType getType() {
		return type;
	}

	/**
	 * A results-moved event rewrites the references from the old context to the new one through
	 * ResultModel.assignArchive. Any other event drops the delegate only if its context is null or
	 * equals some output's context id; with outputs in contexts A and B, an event for B forces a
	 * rebuild and one for C is ignored.
	 */
	public void notifyDataChanged(ResultModelEvent event) {
		if (resultInfos != null) {
			if (event.getType() == ResultModelEvent.TYPE_RESULTS_MOVED) {
				// If a context reference has changed to a different
				// context reference, then use the new context
				// reference.
				resultInfos = ResultModel.assignArchive(event
						.getOldContextReference(), event.getContextReference(),
						resultInfos);

			} else {
				ContextReference ctxRef = event.getContextReference();
				boolean update = ctxRef == null;
				for (int i = 0; i < resultInfos.size() && !update; i++) {
					if (resultInfos.get(i).getContextId().equals(ctxRef))
						update = true;
				}
				if (update) {
					delegate = null;
					fireDatasetChanged();
				}
			}
		}
	}

	public void setResultModel(ResultModel model) {
		resultModel = model;
		delegate = null;
		fireDatasetChanged();
	}

	/**
	 * Every accessor from here on rebuilds the delegate if it was dropped and then forwards, so
	 * the first read after a setter pays for reading the model and binning.
	 */
	public DomainOrder getDomainOrder() {
		if (delegate == null)
			createData();
		return delegate.getDomainOrder();
	}

	public Number getEndX(int series, int item) {
		if (delegate == null)
			createData();
		return delegate.getEndX(series, item);
	}

	public double getEndXValue(int series, int item) {
		if (delegate == null)
			createData();
		return delegate.getEndXValue(series, item);
	}

	public Number getEndY(int series, int item) {
		if (delegate == null)
			createData();
		return delegate.getEndY(series, item);
	}

	public double getEndYValue(int series, int item) {
		if (delegate == null)
			createData();
		return delegate.getEndYValue(series, item);
	}

	public DatasetGroup getGroup() {
		if (delegate == null)
			createData();
		return delegate.getGroup();
	}

	public int getItemCount(int series) {
		if (delegate == null)
			createData();
		return delegate.getItemCount(series);
	}

	public IUnit getDomainUnit(int series) {
		return null;
	}

	public IUnit getRangeUnit(int series) {
		return null;
	}

	public int getSeriesCount() {
		if (delegate == null)
			createData();
		return delegate.getSeriesCount();
	}

	public Comparable getSeriesKey(int series) {
		if (delegate == null)
			createData();
		return delegate.getSeriesKey(series);
	}

	public Number getStartX(int series, int item) {
		if (delegate == null)
			createData();
		return delegate.getStartX(series, item);
	}

	public double getStartXValue(int series, int item) {
		if (delegate == null)
			createData();
		return delegate.getStartXValue(series, item);
	}

	public Number getStartY(int series, int item) {
		if (delegate == null)
			createData();
		return delegate.getStartY(series, item);
	}

	public double getStartYValue(int series, int item) {
		if (delegate == null)
			createData();
		return delegate.getStartYValue(series, item);
	}

	public Number getX(int series, int item) {
		if (delegate == null)
			createData();
		return delegate.getX(series, item);
	}

	public double getXValue(int series, int item) {
		if (delegate == null)
			createData();
		return delegate.getXValue(series, item);
	}

	public Number getY(int series, int item) {
		if (delegate == null)
			createData();
		return delegate.getY(series, item);
	}

	public double getYValue(int series, int item) {
		if (delegate == null)
			createData();
		return delegate.getYValue(series, item);
	}

	@SuppressWarnings("unchecked")
	public int indexOf(Comparable key) {
		if (delegate == null)
			createData();
		return delegate.indexOf(key);
	}

	public void seriesChanged(SeriesChangeEvent event) {
		if (delegate == null)
			createData();
		delegate.seriesChanged(event);
	}

	/**
	 * The group is also kept on this dataset, and every rebuilt delegate is given it.
	 */
	public void setGroup(DatasetGroup group) {
		super.setGroup(group);
		// Building the delegate here means a group change also reads the model.
		if (delegate == null)
			createData();
		delegate.setGroup(group);
	}

	public void validateObject() throws InvalidObjectException {
		if (delegate == null)
			createData();
		delegate.validateObject();
	}

	public boolean isCheckSize() {
		return false;
	}

	public void setCheckSize(boolean checkSize) {

	}

	/**
	 * Settings go through the public setters, which fire only on the new instance. The output list
	 * is copied, so adding or removing outputs on one dataset leaves the other alone, while the
	 * OutputReference objects and the ResultModel are shared.
	 */
	public Object clone() {
		HistogramResultDataset dataset = new HistogramResultDataset();
		dataset.setType(getType());
		dataset.setBinRule(getBinRule());
		dataset.setNumberOfBins(getNumberOfBins());
		dataset.setOutputs(new ArrayList<OutputReference>(getOutputReferences()));
		dataset.setTimePoint(getTimePoint());
		dataset.setResultModel(resultModel);
		return dataset;
	}

	/**
	 * The arbitrary rule returns numberOfBins even for empty data; any other rule hands its key,
	 * such as "Sturges", to BinSize.getSize, and null or empty data gives 0.
	 */
	private int calculateNumberOfBins(double[] data) {
		if (BinRule.BIN_RULE_ARBITRARY.equals(binRule))
			return numberOfBins;
		else if (data != null && data.length > 0) {
			return BinSize.getSize(data, binRule.getKey());
		} else
			return 0;
	}

	public void setBinRule(BinRule binRule) {
		this.binRule = binRule;
		delegate = null;
		fireDatasetChanged();
	}

	public BinRule getBinRule() {
		return binRule;
	}

	
}
