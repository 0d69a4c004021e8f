/*
 * Checks the back and forward history kept by a page manager for an XHTML panel. Each simulated
 * load sets the panel's base URL and then reports the document as loaded.
 */
package se.belbezo.ecolego.ui.workbench.views.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.xhtmlrenderer.simple.XHTMLPanel;

public class PanelManagerTest {

	private static void load(XHTMLPanel panel, PanelManager manager, String url) {
		panel.getSharedContext().setBaseURL(url);
		manager.documentLoaded();
	}

	@Test
	public void backAndForwardStepThroughHistoryAndNewPageDropsForward() {
		XHTMLPanel panel = new XHTMLPanel();
		PanelManager manager = new PanelManager(panel);
		load(panel, manager, "a");
		load(panel, manager, "b");
		load(panel, manager, "c");

		assertEquals("b", manager.getBack());
		load(panel, manager, "b"); // loading the page stepped to records nothing
		assertEquals("a", manager.getBack());
		load(panel, manager, "a");
		assertNull(manager.getBack());
		assertEquals("b", manager.getForward());
		load(panel, manager, "b");

		// After loading a, b and c, stepping back to a and forward to b, loading d drops c from
		// the forward history, and back then leads to b.
		load(panel, manager, "d");
		assertFalse(manager.hasForward());
		assertEquals("b", manager.getBack());
	}
}
