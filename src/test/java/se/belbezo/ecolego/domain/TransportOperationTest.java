/*
 * The first test renames an argument of one block and checks that another block keeps its default
 * key "point". The second adds a "point" argument directly, without setting the option, and
 * expects the option to become POINT.
 */
package se.belbezo.ecolego.domain;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import se.belbezo.ecolego.main.Initializer;
import se.belbezo.math.common.FunctionParameterMetadata;

/**
 * Each block owns its arguments, and the option follows the number of arguments, also for
 * arguments read back from a file.
 */
public class TransportOperationTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Test
	public void renamingArgumentLeavesOtherBlocks() throws Exception {
		TransportOperation a = new TransportOperation("a", null);
		TransportOperation b = new TransportOperation("b", null);
		a.setArgumentOption(TransportOperation.OptionArgument.POINT);
		b.setArgumentOption(TransportOperation.OptionArgument.POINT);

		// a's option is still POINT after its argument's key changes to "p", per the second
		// assert.
		a.setArgumentName(0, "p");

		assertEquals("point", b.getArgument(0).getKey());
		assertEquals(TransportOperation.OptionArgument.POINT, a.getArgumentOption());
	}

	@Test
	public void argumentReadFromFileGivesPointOption() {
		TransportOperation op = new TransportOperation("op", null);
		// Only the argument is added here, so the POINT option must come from its key "point".
		op.addArgument(new FunctionParameterMetadata<Double>("point", "Point", Double.class, null));

		assertEquals(TransportOperation.OptionArgument.POINT, op.getArgumentOption());
	}
}
