/*
 * Describes the statistical function product, declaring two Double parameters.
 */
package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * product: Product of the arguments.
 */
public class ProductMetadata extends FunctionMetadata {

	public ProductMetadata() {
		// The parameters a and b are both labeled Number; e.g. product(3, 4) = 12.
		super("product", "product", EFunctionType.STATISTICAL, "Product of the arguments.",
				new FunctionParameterMetadata<Double>("a", "a", Double.class, "Number"),
				new FunctionParameterMetadata<Double>("b", "b", Double.class, "Number"));
	}
}
