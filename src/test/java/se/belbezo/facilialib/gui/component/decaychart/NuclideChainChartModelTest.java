/*
 * Builds a diamond-shaped decay chain and checks that NuclideChainChartModel places nuclides on
 * rows. It also checks that a preview with the middle nuclides left out joins the remaining ones
 * with a single pair.
 */
package se.belbezo.facilialib.gui.component.decaychart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;

public class NuclideChainChartModelTest {

	@Test
	public void leftOutNuclidesAreBridgedWithMultipliedRatios() {
		INuclide a = new DefaultNuclide("A");
		INuclide b = new DefaultNuclide("B");
		INuclide c = new DefaultNuclide("C");
		INuclide d = new DefaultNuclide("D");
		NuclideDecayModel chain = new NuclideDecayModel(null);
		chain.getNuclides().add(a);
		chain.getNuclides().add(b);
		chain.getNuclides().add(c);
		chain.getNuclides().add(d);
		// A -> B (0.6) -> D (0.5), A -> C (0.4) -> D (1)
		chain.add(new NuclideDecayPair(a, b, 0.6, "B-"));
		chain.add(new NuclideDecayPair(a, c, 0.4, "A"));
		chain.add(new NuclideDecayPair(b, d, 0.5, "B-"));
		chain.add(new NuclideDecayPair(c, d, 1.0, "A"));

		NuclideChainChartModel model = new NuclideChainChartModel();
		model.setNuclideDecayChain(chain);
		// D is two decays below A, so it sits on row 2, with B and C on row 1.
		assertEquals(2, model.getNuclideInfo(d).getRow());

		model.setIncluded(model.getNuclideInfo(b), false);
		model.setIncluded(model.getNuclideInfo(c), false);
		NuclideDecayModel preview = model.createPreview();
		// Only A and D are left in the preview, joined by one pair.
		assertEquals(2, preview.getNuclides().size());
		assertEquals(1, preview.size());
		NuclideDecayPair pair = preview.getPair(a, d);
		// Each path's ratios are multiplied and the paths are summed: 0.6 * 0.5 + 0.4 * 1.0 = 0.3
		// + 0.4 = 0.7.
		assertEquals(0.6 * 0.5 + 0.4, pair.getRatio(), 1e-12);
		// There is no pair to a nuclide that was left out.
		assertNull(preview.getPair(a, b));
	}
}
