/*
 * Defines what a time-series generator offers: generateValues gives the time points for a
 * simulation window, getSize gives a count for the same window, and clone gives an independent
 * copy. It also holds metadata for start and end time settings whose default is the D_AUTO marker,
 * which implementations read as the simulation's own bound.
 */
package se.belbezo.ecolego.domain.util;

import java.util.List;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IMetadataConstants;

public interface ITimeSeriesGenerator {
	public int MAX_NUMBER = 1000000;
	/**
	 * Interface fields are implicitly public static final, so these metadata objects are built
	 * once and shared by every implementation.
	 */
	FunctionParameterMetadata<Double> SETTING_START_TIME = new FunctionParameterMetadata<Double>("startTime", EcolegoLabels.START, IMetadataConstants.D_AUTO,
			EcolegoMessages.getString("ITimeSeries.StartTimeDescription"), true);
	FunctionParameterMetadata<Double> SETTING_END_TIME = new FunctionParameterMetadata<Double>("endTime", EcolegoLabels.END, IMetadataConstants.D_AUTO,
			EcolegoMessages.getString("ITimeSeries.EndTimeDescription"), true);

	public List<Double> generateValues(double startTime, double endTime);
	public int getSize(double startTime, double endTime);
	public ITimeSeriesGenerator clone();
}
