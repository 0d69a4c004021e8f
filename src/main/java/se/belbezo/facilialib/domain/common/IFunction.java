package se.belbezo.facilialib.domain.common;

import se.belbezo.math.common.FunctionMetadata;

/**
 * A function that expressions can call.
 */
public interface IFunction extends IDataObject {

	FunctionMetadata getMetadata();
}
