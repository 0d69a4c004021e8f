package se.belbezo.ecolego.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.util.TestUtil;

/**
 * A data model written by the program's XML persistence and read back into a new project gives
 * the same model.
 */
public class XMLPersistenceTest {

	@Test
	public void dataModelRoundTrip() throws Exception {
		DataModel model = new EcolegoProject("Original").getDataModel();
		Compartment a = TestUtil.createCompartment(model, null, "A", new EcolegoIndexList[0]);
		a.put(new CompartmentEntry(new Equation("5")));
		TestUtil.createCompartment(model, null, "B", new EcolegoIndexList[0]);
		TestUtil.createParameter(model, null, "k", 0.25);
		TestUtil.assignEquation(TestUtil.createTransfer(model, "T", "A", "B"), "k*A");

		String xml = XMLPersistence.getInstance().storeDataModel(model);
		DataModel copy = new EcolegoProject("Copy").getDataModel();
		XMLPersistence.getInstance().readDataModel(xml, copy);

		Compartment a2 = (Compartment) copy.getFinder().getById("A");
		Transfer t2 = (Transfer) copy.getFinder().getById("T");
		assertEquals("5", a2.get().getInitialCondition().getUnparsedString());
		assertSame(a2, t2.getSource());
		assertSame(copy.getFinder().getById("B"), t2.getTarget());
		assertEquals("k*A", t2.get().getTransferEquation().getUnparsedString());
		assertEquals(0.25, ((EcolegoParameter) copy.getFinder().getById("k")).get().getValue(), 0);
		assertEquals(a.getGUID(), a2.getGUID());
		// written again, the copy gives the same document
		assertEquals(xml, XMLPersistence.getInstance().storeDataModel(copy));
	}
}
