/*
 * Pairs a function token with its argument blocks in call order. toString prints the token
 * followed by the bracketed argument list.
 */
package se.belbezo.ecolego.domain.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Call trim after the last add to drop unused argument list capacity.
 */
public class FunctionBlock {
	private final Object function;
	private final ArrayList<EquationBlock> arguments;

	public FunctionBlock(Object token) {
		function = token;
		arguments = new ArrayList<EquationBlock>();
	}

	public void add(EquationBlock argument) {
		arguments.add(argument);
	}

	public List<EquationBlock> getArguments() {
		return arguments;
	}

	public void trim() {
		arguments.trimToSize();
	}

	public String toString() {
		return function + getArguments().toString();
	}

	public Object getFunction() {
		return function;
	}
}
