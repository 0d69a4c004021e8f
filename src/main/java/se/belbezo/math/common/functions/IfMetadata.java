package se.belbezo.math.common.functions;

import se.belbezo.math.common.EFunctionType;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * if: b if the condition a holds (is nonzero), otherwise c (0 when c is left out).
 */
public class IfMetadata extends FunctionMetadata {

	public IfMetadata() {
		super("if", "if", EFunctionType.LOGICAL, "b if the condition a holds (is nonzero), otherwise c (0 when c is left out).",
				new FunctionParameterMetadata<Double>("a", "a", Double.class, "Condition"),
				new FunctionParameterMetadata<Double>("b", "b", Double.class, "Value if true"),
				new FunctionParameterMetadata<Double>("c", "c", Double.class, "Value if false"));
	}
}
