/*
 * Checks DistributionParser on a classic lowercase name with two parameters and truncation bounds,
 * which is read as Norm and written back in the key form. It also checks a parameter count that
 * the parser rejects.
 */
package se.belbezo.math.common;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;

import org.junit.Test;

import se.belbezo.math.stat.samp.IDistribution;

public class DistributionParserTest {

	@Test
	public void readsClassicNameWithTruncationAndWritesItBack() throws ParseException {
		final IDistribution d = DistributionParser.getInstance().parse("normal(1.5, 2, 0, Infinity)");
		assertEquals("Norm", d.getMetadata().getKey());
		assertEquals(1.5, ((Number) d.getPar(0)).doubleValue(), 0);
		assertEquals(0, d.getTrMin(), 0);
		final String text = DistributionParser.createStringNewStyle(d);
		assertEquals("Norm(1.5, 2, 0, Infinity)", text);
		assertEquals(text, DistributionParser.createStringNewStyle(DistributionParser.getInstance().parse(text)));
	}

	@Test(expected = ParseException.class)
	public void rejectsWrongNumberOfParameters() throws ParseException {
		// Three values fit neither the two parameters nor the two parameters plus two bounds.
		DistributionParser.getInstance().parse("Norm(1, 2, 3)");
	}
}
