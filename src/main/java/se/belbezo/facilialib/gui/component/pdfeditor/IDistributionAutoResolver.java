package se.belbezo.facilialib.gui.component.pdfeditor;

import se.belbezo.math.stat.samp.IDistribution;

/**
 * Fills the parameters of a distribution that are left to be set automatically (auto-allowed
 * parameters that are null), for example from the object the distribution belongs to.
 */
public interface IDistributionAutoResolver {

	/**
	 * @return a distribution with the automatic parameters set; the given one if there are none.
	 */
	IDistribution resolve(IDistribution distribution);
}
