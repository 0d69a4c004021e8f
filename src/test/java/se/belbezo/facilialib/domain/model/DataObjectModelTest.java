/*
 * Checks the data object model and the nuclide decay model. A rejected add must leave the model
 * unchanged, and identifiers gain prefixes only from subsystems marked as namespaces. Decay chains
 * are followed through enabled nuclides unless disabled ones are asked for.
 */
package se.belbezo.facilialib.domain.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import se.belbezo.facilialib.domain.AlreadyExistsException;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.DefaultNuclide;
import se.belbezo.facilialib.domain.common.DefaultSubSystem;
import se.belbezo.facilialib.domain.common.INuclide;

public class DataObjectModelTest {

	@Test
	public void vetoedAddLeavesModelUnchanged() {
		final DataObjectModel<DefaultDataObject> model = new DataObjectModel<DefaultDataObject>();
		model.add(new DefaultDataObject("a"));
		// The listener is added after the first object and rejects any new object whose id the
		// model already holds.
		model.addVetoableChangeListener(new VetoableChangeListener() {
			@Override
			public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
				DefaultDataObject d = (DefaultDataObject) evt.getNewValue();
				if (d != null && model.getById(d.getId()) != null) {
					throw new PropertyVetoException("id in use", evt);
				}
			}
		});
		try {
			model.add(new DefaultDataObject("a"));
			fail();
		} catch (AlreadyExistsException e) {
			assertEquals(1, model.size());
		}
	}

	@Test
	public void idsAreQualifiedByNamespace() throws PropertyVetoException {
		DefaultSubSystem root = new DefaultSubSystem((String) null);
		DefaultSubSystem s1 = new DefaultSubSystem("S1", root);
		DefaultSubSystem s2 = new DefaultSubSystem("S2", s1);
		DefaultDataObject d = new DefaultDataObject(null, "a", s2);
		assertEquals("a", d.getId());
		s1.setNamespace(true);
		// Only S1 is a namespace, so a in S2 gets the prefix S1 and not S1.S2, while S2 itself
		// becomes S1.S2.
		assertEquals("S1.a", d.getId());
		assertEquals("S1.S2", s2.getId());
	}

	@Test
	public void decayChainsAndCycles() {
		INuclide u = new DefaultNuclide("U-238"), th = new DefaultNuclide("Th-234"), pa = new DefaultNuclide("Pa-234");
		NuclideDecayModel model = new NuclideDecayModel();
		model.add(new NuclideDecayPair(u, th, 1, "alpha"));
		model.add(new NuclideDecayPair(th, pa, 1, "beta"));
		// U-238 decays to Th-234 and Th-234 to Pa-234, so the daughters of U-238 come in chain
		// order, and U-238 is the only root parent of Pa-234.
		assertEquals(Arrays.asList(th, pa), Arrays.asList(model.getChainDaughters(u).toArray()));
		assertEquals(new HashSet<INuclide>(Arrays.asList(u)), model.getRootParentNuclides(pa));
		assertTrue(model.isCyclic(u, pa));
		assertFalse(model.isCyclic(pa, u));
		th.setEnabled(false);
		// Disabling Th-234 cuts the chain, so even Pa-234 is not returned. Passing true returns it
		// again, at position 1.
		assertTrue(model.getChainDaughters(u).isEmpty());
		assertSame(pa, model.getChainDaughters(u, true).toArray()[1]);
	}
}
