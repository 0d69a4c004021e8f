package se.belbezo.facilialib.domain.parser;

/**
 * A comparison or logical operator of an expression.
 */
public class ConditionalOperator extends Operator {

	public ConditionalOperator(String name) {
		super(name);
	}
}
