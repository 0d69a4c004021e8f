/*
 * Tests two startup helpers: unzip must extract into a target folder whose subfolders already
 * exist, and readExecText must read all of a command's output even when it is larger than the pipe
 * buffer.
 */
package se.belbezo.ecolego.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartupUtilTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void unzipsIntoAnExistingFolder() throws Exception {
		File zip = dir.newFile("lib.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The directory entry comes before the file inside it, so unzip meets the folder
			// before writing into it.
			out.putNextEntry(new ZipEntry("sub/"));
			out.putNextEntry(new ZipEntry("sub/a.txt"));
			out.write('a');
		}
		File target = dir.newFolder("lib");
		// Creating sub beforehand makes the archive's directory entry point at a folder that
		// already exists on disk.
		new File(target, "sub").mkdir();
		StartupUtil.unzip(zip, target);
		assertTrue(new File(target, "sub/a.txt").isFile());
	}

	@Test(timeout = 30000)
	public void readsOutputLargerThanThePipeBuffer() throws Exception {
		// 100000 lines of "x", more than a pipe holds before the command has to wait for a reader
		String text = StartupUtil.readExecText(new String[] { "sh", "-c", "yes x | head -n 100000" });
		// The expected 200000 is 100000 lines of two characters each, the x and its line break.
		assertEquals(200000, text.length());
	}
}
