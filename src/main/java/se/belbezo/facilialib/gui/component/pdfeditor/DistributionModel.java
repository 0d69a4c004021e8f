package se.belbezo.facilialib.gui.component.pdfeditor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.IDistribution;

/**
 * The distribution edited by the distribution views, and the distributions one may choose from.
 * <p>
 * A distribution set from outside ({@link #setDistribution}) is reported as "distribution"; an
 * edit made in a view (choice of distribution, parameter or truncation) as "current-distribution",
 * so only edits go back to the owner of the value. The model works on a copy of the given
 * distribution.
 */
public class DistributionModel {

	public static final String PROPERTY_DISTRIBUTION = "distribution";
	public static final String PROPERTY_CURRENT_DISTRIBUTION = "current-distribution";
	public static final String PROPERTY_AVAILABLE_DISTRIBUTIONS = "available-distributions";

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private List<FunctionDistributionMetadata> availableDistributions = Collections.emptyList();
	private IDistribution distribution;
	private IDistributionAutoResolver mapper;

	public List<FunctionDistributionMetadata> getAvailableDistributions() {
		return availableDistributions;
	}

	public void setAvailableDistributions(List<FunctionDistributionMetadata> availableDistributions) {
		List<FunctionDistributionMetadata> old = this.availableDistributions;
		this.availableDistributions = availableDistributions == null ? Collections.<FunctionDistributionMetadata>emptyList()
				: new ArrayList<FunctionDistributionMetadata>(availableDistributions);
		support.firePropertyChange(PROPERTY_AVAILABLE_DISTRIBUTIONS, old, this.availableDistributions);
	}

	/**
	 * @return the edited distribution, or null.
	 */
	public IDistribution getDistribution() {
		return distribution;
	}

	/**
	 * Shows a copy of the distribution; null shows none.
	 */
	public void setDistribution(IDistribution distribution) {
		IDistribution old = this.distribution;
		this.distribution = distribution == null ? null : distribution.clone();
		support.firePropertyChange(PROPERTY_DISTRIBUTION, old, this.distribution);
	}

	public IDistributionAutoResolver getMapper() {
		return mapper;
	}

	/**
	 * @param mapper fills the automatic parameters for the calculations; may be null.
	 */
	public void setMapper(IDistributionAutoResolver mapper) {
		IDistributionAutoResolver old = this.mapper;
		this.mapper = mapper;
		support.firePropertyChange("mapper", old, mapper);
	}

	/**
	 * @return the distribution with its automatic parameters filled in by the mapper, or null.
	 */
	public IDistribution getResolvedDistribution() {
		if (distribution == null || mapper == null) {
			return distribution;
		}
		return mapper.resolve(distribution);
	}

	/**
	 * @return the metadata of the edited distribution, or null.
	 */
	public FunctionDistributionMetadata getMetadata() {
		return distribution == null ? null : distribution.getMetadata();
	}

	/**
	 * Changes to a new distribution of the given kind with its default parameters, keeping the
	 * truncation. Choosing the current kind changes nothing.
	 */
	public void selectDistribution(FunctionDistributionMetadata metadata) {
		if (metadata == null) {
			edited(null);
			return;
		}
		if (distribution != null && distribution.getMetadata().getKey().equals(metadata.getKey())) {
			return;
		}
		IDistribution created;
		try {
			created = (IDistribution) metadata.getDistributionClass().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create a distribution for " + metadata.getKey(), e);
		}
		if (distribution != null) {
			created.setTrMin(distribution.getTrMin());
			created.setTrMax(distribution.getTrMax());
		}
		edited(created);
	}

	/**
	 * Sets parameter i of the edited distribution.
	 */
	public void setParameter(int i, Object value) {
		IDistribution changed = distribution.clone();
		changed.setPar(value, i);
		edited(changed);
	}

	/**
	 * Sets the truncation bounds of the edited distribution.
	 */
	public void setTruncation(double min, double max) {
		IDistribution changed = distribution.clone();
		changed.setTrMin(min);
		changed.setTrMax(max);
		edited(changed);
	}

	private void edited(IDistribution changed) {
		IDistribution old = distribution;
		distribution = changed;
		support.firePropertyChange(PROPERTY_CURRENT_DISTRIBUTION, old, changed);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}
}
