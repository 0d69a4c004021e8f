/*
 * Checks that the first navigation of a new browser pane loads the page even when its URL ends in
 * a fragment, here #s2, the id of the paragraph in the temporary XHTML page.
 */
package se.belbezo.ecolego.ui.workbench.views;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import se.belbezo.ecolego.main.Initializer;

public class AbstractBrowserPaneTest {

	@Test
	public void firstPageOpenedAtAnAnchorIsLoaded() throws Exception {
		Initializer.init();
		File page = File.createTempFile("page", ".xhtml");
		page.deleteOnExit();
		Files.write(page.toPath(), "<html><body><p id=\"s2\">x</p></body></html>".getBytes("UTF-8"));

		AbstractBrowserPane pane = new AbstractBrowserPane();
		pane.navigate(page.toURI() + "#s2");

		assertNotNull(pane.getBrowserPanel().getDocument());
	}
}
