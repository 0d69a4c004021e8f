package se.belbezo.facilialib.simulation;

/**
 * What a simulation server is doing.
 */
public enum ESimState
{
	IDLE, BUILDING_MODEL, PARAMETER_PROCESSING, RUNNING, OPTIMIZING, EXPORTING_MODEL
}
