/*
 * Validates a time series entry's values at the given indices: an empty value map yields one
 * error, otherwise each time point with a null value yields its own error.
 */
package se.belbezo.ecolego.domain.validation;

import java.util.Map;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.TimeSeries;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.resources.EcolegoMessages;
import com.jgoodies.validation.ValidationResult;
import se.belbezo.facilialib.util.CollectionUtil;

/**
 * Validates a {@link TimeSeries}
 * 
 */
public class TimeSeriesValidator extends AbstractEntryDataObjectValidator {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void validateEntry(ValidationResult result, Object... indices) {
		// The cast requires the validation target to be a TimeSeries.
		Map<Long, Double> values = PropertyHelper.getValues((TimeSeries) getTarget(), indices);
		if (CollectionUtil.isEmpty(values)) {
			// An empty map gets a single error naming the target, and no per-point checks run.
			addError(result, String.format(EcolegoMessages.getString("TimeSeriesValidator.EmptyErrorMessage"), getTarget()));
		} else {
			for (Long t : values.keySet()) {
				// Three null values yield three errors, each naming the target and its time key.
				if (values.get(t) == null) {
					addError(result, String.format(EcolegoMessages
							.getString("TimeSeriesValidator.ValueMissingErrorMessage"), getTarget(), t));
				}
			}
		}
	}

	/**
	 * Index iteration can always be optimized for time series.
	 * 
	 * @param container
	 *            The time series container
	 * 
	 * @return true in all cases.
	 * 
	 * @see se.belbezo.ecolego.domain.validation.AbstractEntryDataObjectValidator#canOptimizeIndexIteration(se.belbezo.ecolego.domain.EntryDataObject)
	 */
	@Override
	public boolean canOptimizeIndexIteration(EntryDataObject<?> container) {
		// The container is not consulted.
		return true;
	}
}
