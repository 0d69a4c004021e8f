/*
 * Holds the ordered tokens of one parsed equation segment. Function calls nest through
 * FunctionBlock, whose arguments are EquationBlocks in turn.
 */
package se.belbezo.ecolego.domain.parser;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;

public class EquationBlock {
	List<Object> tokens;

	public EquationBlock() {
		this(null);
	}

	/**
	 * With null a fresh small ArrayList is used; otherwise the caller's list itself is kept, not
	 * copied, so later changes to it show here.
	 */
	public EquationBlock(List<Object> tokens) {
		if (tokens == null) {
			this.tokens = new ArrayList<Object>(5);
		} else {
			this.tokens = tokens;
		}
	}
	/**
	 * Only an ArrayList has its spare capacity released; other List types are left unchanged.
	 */
	public void trim() {
		if (tokens instanceof ArrayList) {
			((ArrayList<?>) tokens).trimToSize();
		}
	}
	public void add(Object token) {
		tokens.add(token);
	}

	public List<Object> getTokens() {
		return tokens;
	}

	public String toString() {
		return tokens.toString();
	}

	/**
	 * Manual demo: builds an expression in a new DataModel, assigns a nested equation and prints
	 * its token block.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("6");
		Initializer.init();
		DataModel d = new DataModel();
		Expression e = TestUtil.createExpression(d);
		TestUtil.assignEquation(e, "a*(b+fnc(10,(1234*a)))");
		System.out.println(e.get().getEquation().getEquationBlock());
	}
}
