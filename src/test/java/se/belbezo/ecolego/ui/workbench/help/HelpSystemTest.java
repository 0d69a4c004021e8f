package se.belbezo.ecolego.ui.workbench.help;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ResourceBundle;

import org.junit.Test;

import se.belbezo.ecolego.main.Initializer;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;

/** Without the wiki, every help topic opens a local page, and the search lists the pages with a word. */
public class HelpSystemTest {

	@Test
	public void everyTopicHasALocalPage() throws Exception {
		Initializer.init();
		HelpSystem help = HelpSystem.getInstance();
		help.connect();
		ResourceBundle topics = ResourceBundle.getBundle(Resources.getDefaultString("wiki.bundle"));
		for (String clazz : topics.keySet()) {
			File page = new File(help.getURL(Class.forName(clazz)).toURI());
			assertTrue(page.toString(), page.isFile());
		}
		assertTrue(IOUtil.readText(new SearchHelpEngine().search("matrix")).contains("Matrix View"));
	}
}
