/*
 * Reads one document into the properties panel, then stores into another document whose listener
 * vetoes every property change. The test checks that storeValues throws and that the document
 * keeps the name Own.
 */
package se.belbezo.ecolego.ui.workbench.editors.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import org.junit.Test;

import se.belbezo.ecolego.presentation.DefaultDocument;

/**
 * A vetoed name reaches the editor instead of being dropped (run under a display, e.g. xvfb-run).
 */
public class DocumentPropertiesPanelTest {

	@Test
	public void vetoedNameIsThrown() {
		DocumentPropertiesPanel panel = new DocumentPropertiesPanel();
		// The panel now holds the name Taken, so storing writes a name that differs from Own and
		// the veto listener is called.
		panel.readValues(null, new DefaultDocument("Taken"));
		DefaultDocument document = new DefaultDocument("Own");
		document.addVetoableChangeListener(new VetoableChangeListener() {
			public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
				throw new PropertyVetoException("Name in use", evt);
			}
		});
		// Any exception counts; the test does not require a particular type.
		Exception veto = null;
		try {
			panel.storeValues(null, document);
		} catch (Exception e) {
			veto = e;
		}
		assertNotNull(veto);
		assertEquals("Own", document.getName());
	}
}
