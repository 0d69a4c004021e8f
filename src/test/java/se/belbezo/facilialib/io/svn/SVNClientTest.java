/*
 * Tests SVNClient against local repositories created by SVNKit in temporary folders.
 * SVNClient.getInstance returns one shared client, so each test calls disconnect before
 * setLoginInformation and again at the end, keeping one test's location out of the next. The tests
 * cover paths relative to the location, a commit that fails and leaves no revision, and a sibling
 * path that only shares the location's prefix.
 */
package se.belbezo.facilialib.io.svn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

import se.belbezo.facilialib.ui.svn.SVNFilter;

/**
 * The paths below the client's repository root are those of its location, whether the location is
 * the root of a local repository or a folder below it: a file committed there is listed and named
 * relative to the location.
 */
public class SVNClientTest
{
	@Test
	public void pathsBelowTheRepositoryRootAtAndBelowTheRoot() throws Exception
	{
		File dir = Files.createTempDirectory("svnclient").toFile();
		SVNClient client = SVNClient.getInstance();
		SVNURL url = SVNRepositoryFactory.createLocalRepository(new File(dir, "repo"), true, false);
		SVNRepository repository = SVNRepositoryFactory.create(url);
		// Adds the folder "Library" in one raw commit: the root is opened, the new folder and then
		// the root are closed, and the edit is finished.
		ISVNEditor editor = repository.getCommitEditor("library folder", null);
		editor.openRoot(-1);
		editor.addDir("Library", null, -1);
		editor.closeDir();
		editor.closeDir();
		editor.closeEdit();
		File file = new File(dir, "a.eco");
		FileWriter writer = new FileWriter(file);
		writer.write("model");
		writer.close();
		// The same checks run once with the repository root as the location and once with the
		// Library folder below it.
		for (SVNURL location : new SVNURL[] { url, url.appendPath("Library", false) })
		{
			client.disconnect();
			client.setLoginInformation(location.toString(), "", "", "");
			String root = client.getRepositoryRoot().getPath();
			SVNDirEntry committed = client.commitFile(file, root + "/a.eco", -1, "a model", true, false);
			// The committed URL is the location plus a.eco, which shows that the path built from
			// getRepositoryRoot lands directly in the location.
			assertEquals(location.appendPath("a.eco", false), committed.getURL());
			int files = 0;
			// Only names ending in .eco are counted, so any folder entry the filter lets through
			// is ignored.
			for (SVNDirEntry entry : client.getEntries(root, SVNFilter.ECOLEGO_FILE))
				if (entry.getName().endsWith(".eco"))
				{
					assertEquals("a.eco", client.getPathRelativeToRepositoryLocation(entry.getURL().getPath()));
					files++;
				}
			// Each pass sees only its own a.eco: the one at the root on the first pass and the one
			// in Library on the second.
			assertEquals(1, files);
		}
		client.disconnect();
	}

	@Test
	public void failedCommitOfAMissingFileLeavesTheClientUsable() throws Exception
	{
		File dir = Files.createTempDirectory("svnabort").toFile();
		SVNURL url = SVNRepositoryFactory.createLocalRepository(new File(dir, "repo"), true, false);
		File file = new File(dir, "a.eco");
		Files.write(file.toPath(), "model".getBytes("UTF-8"));
		SVNClient client = SVNClient.getInstance();
		client.disconnect();
		client.setLoginInformation(url.toString(), "", "", "");
		String path = client.getRepositoryRoot().getPath() + "/a.eco";
		try
		{
			// Committing a file that does not exist fails with an IOException.
			client.commitFile(new File(dir, "missing.eco"), path, -1, "missing", true, false);
			fail("committed a missing file");
		}
		catch (IOException e)
		{
			// the commit is aborted
		}
		// A new local repository starts at revision 0, so revision 1 shows that the failed commit
		// left no revision behind.
		assertEquals(1, client.commitFile(file, path, -1, "a model", true, false).getRevision());
		client.disconnect();
	}

	@Test
	public void siblingWithTheSamePrefixIsNotBelowTheLocation() throws Exception
	{
		SVNURL url = SVNRepositoryFactory.createLocalRepository(new File(Files.createTempDirectory("svnsibling").toFile(), "repo"), true, false);
		SVNClient client = SVNClient.getInstance();
		client.disconnect();
		client.setLoginInformation(url.toString(), "", "", "");
		try
		{
			// Appending "2/a.eco" to the location's path gives a path in the sibling repo2 that
			// still starts with the location's path as text.
			client.getPathRelativeToRepositoryLocation(client.getLocation().getPath() + "2/a.eco");
			fail("a path of the sibling repo2 was taken as below repo");
		}
		catch (SVNException e)
		{
			assertEquals(SVNErrorCode.BAD_URL, e.getErrorMessage().getErrorCode());
		}
		client.disconnect();
	}
}
