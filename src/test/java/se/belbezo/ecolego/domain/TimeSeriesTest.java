/*
 * Builds a source series with arguments "a" and "b", YEAR time points and one entry with keys 1, 2
 * and values 5.0, 7.0. An empty series is updated from it and its first argument renamed. The
 * asserts check the copy's argument names, that the source's first key is still "a", and that the
 * values arrived in order.
 */
package se.belbezo.ecolego.domain;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.facilialib.domain.time.ETimePointMode;
import se.belbezo.ecolego.main.Initializer;

/**
 * A series updated from another series, as a copy is made, takes over its own arguments and values.
 */
public class TimeSeriesTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Test
	public void updateKeepsArgumentsAndValues() throws Exception {
		DataModel model = new EcolegoProject("Series").getDataModel();
		TimeSeries source = model.getFactory().createTimeSeries(null);
		source.addArgument("a");
		source.addArgument("b");
		source.setTimePointMode(ETimePointMode.YEAR);
		source.put(new TimeSeriesEntry(Arrays.asList(1L, 2L), Arrays.asList(5.0, 7.0)));
		TimeSeries copy = model.getFactory().createTimeSeries(null);

		copy.update(source);
		copy.setArgumentName(0, "c");

		assertEquals(Arrays.asList("a", "b"), copy.getArgumentNames());
		// Still "a" after renaming the copy, so the copy does not share argument objects with the
		// source.
		assertEquals("a", source.getArgument(0).getKey());
		// Copying values() into a list makes the comparison check order as well as content.
		assertEquals(Arrays.asList(5.0, 7.0), new ArrayList<Double>(copy.get().getLookupValues().values()));
	}
}
