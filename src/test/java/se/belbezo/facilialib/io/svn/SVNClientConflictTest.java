package se.belbezo.facilialib.io.svn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * A commit onto a repository file that is newer than the committed revision, or a first commit onto
 * a name that exists already, fails with the conflict the commit actions ask about; with replace
 * it commits the file as a new revision.
 */
public class SVNClientConflictTest
{
	@Test
	public void newerOrExistingFileIsAConflictAndReplaceCommits() throws Exception
	{
		File dir = Files.createTempDirectory("svnconflict").toFile();
		SVNURL url = SVNRepositoryFactory.createLocalRepository(new File(dir, "repo"), true, false);
		File file = new File(dir, "v.eco");
		FileWriter writer = new FileWriter(file);
		writer.write("model");
		writer.close();
		SVNClient client = SVNClient.getInstance();
		client.disconnect();
		client.setLoginInformation(url.toString(), "", "", "");
		String path = client.getRepositoryRoot().getPath() + "/v.eco";
		long first = client.commitFile(file, path, -1, "first", true, false).getRevision();
		client.commitFile(file, path, first, "newer", false, false);
		for (boolean add : new boolean[] { false, true })
		{
			try
			{
				client.commitFile(file, path, add ? -1 : first, "conflict", add, false);
				fail("committed onto a newer file");
			}
			catch (SVNException e)
			{
				assertEquals(SVNErrorCode.FS_CONFLICT, e.getErrorMessage().getErrorCode());
			}
			assertEquals(first + 2 + (add ? 1 : 0), client.commitFile(file, path, add ? -1 : first, "replace", add, true).getRevision());
		}
		client.disconnect();
	}
}
