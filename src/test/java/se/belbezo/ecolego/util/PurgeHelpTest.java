/*
 * Checks the help purge tool, run through main with a start page, a directory and an optional
 * third argument. A page linked from the start page must stay, and a page nothing links to must be
 * deleted.
 */
package se.belbezo.ecolego.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.belbezo.facilialib.io.util.IOUtil;

public class PurgeHelpTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void linkToMissingPageStillPurgesUnreferencedPages() throws Exception {
		File dir = folder.getRoot();
		// The link to missing.xhtml names no existing file, and the link b has no extension, yet
		// b.xhtml must be kept.
		IOUtil.writeText("<a href='missing.xhtml'>x</a><a href='b'>b</a>", new File(dir, "a.xhtml"));
		IOUtil.writeText("b", new File(dir, "b.xhtml"));
		IOUtil.writeText("orphan", new File(dir, "orphan.xhtml"));
		PurgeHelp.main(new String[] { "a.xhtml", dir.getPath() });
		assertTrue(new File(dir, "b.xhtml").exists());
		assertFalse(new File(dir, "orphan.xhtml").exists());
	}

	@Test
	public void ignoreSeeAlsoKeepsPagesLinkedFromSeeAlso() throws Exception {
		File dir = folder.getRoot();
		IOUtil.writeText("<h2>See also</h2><a href='related'>r</a>", new File(dir, "start.xhtml"));
		IOUtil.writeText("related", new File(dir, "related.xhtml"));
		// With true as the third argument, related.xhtml, linked only under the See also heading,
		// must still be kept.
		PurgeHelp.main(new String[] { "start.xhtml", dir.getPath(), "true" });
		assertTrue(new File(dir, "related.xhtml").exists());
	}
}
