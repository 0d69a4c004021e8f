package se.belbezo.facilialib.domain.parser;

/**
 * The operators of the expression language as defined by {@link OperatorSource}.
 */
public class DefaultOperatorSource extends OperatorSource {
}
