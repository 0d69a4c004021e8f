/*
 * Builds a zip in a temporary folder whose entry for the folder models/ follows the file
 * models/a.eco inside it. It extracts the zip with ZipUtil.unzip into a new target folder and
 * checks the file's text.
 */
package se.belbezo.facilialib.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ZipUtilTest {

	/** Some zip tools list a folder after its files: the folder exists by then. */
	@Test
	public void folderEntryAfterItsFilesIsExtracted() throws Exception {
		File dir = Files.createTempDirectory("unzip").toFile();
		File zip = new File(dir, "a.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("models/a.eco"));
		out.write("model".getBytes("UTF-8"));
		out.putNextEntry(new ZipEntry("models/"));
		// Closing writes the archive's directory, and unzip is called only after it.
		out.close();
		File target = new File(dir, "target");
		ZipUtil.unzip(zip, target);
		assertEquals("model", new String(Files.readAllBytes(new File(target, "models/a.eco").toPath()), "UTF-8"));
	}
}
