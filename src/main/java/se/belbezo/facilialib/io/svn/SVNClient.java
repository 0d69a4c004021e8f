package se.belbezo.facilialib.io.svn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.ui.svn.SVNFilter;

/**
 * The one connection to a Subversion repository. The location is host + path as stored in the
 * preferences ("library.svn.host", "library.svn.path"; Preferences > Subversion), else as given
 * by setLoginInformation, else the defaults. The login is user and password as given by
 * setLoginInformation, else the preferences ("svn.username", "svn.password"). Paths
 * in the methods below are the paths of repository URLs (e.g. "/svn/models/a.eco"), as
 * SVNDirEntry.getURL().getPath() gives them.
 */
public class SVNClient
{
	private static SVNClient instance;

	private String host;
	private String path;
	private String user;
	private String password;
	private SVNRepository repository;

	private SVNClient()
	{
	}

	public static synchronized SVNClient getInstance()
	{
		if (instance == null)
		{
			DAVRepositoryFactory.setup();
			SVNRepositoryFactoryImpl.setup();
			FSRepositoryFactory.setup();
			instance = new SVNClient();
		}
		return instance;
	}

	public static synchronized boolean isConnected()
	{
		return instance != null && instance.repository != null;
	}

	/**
	 * The location and login for the next connect.
	 */
	public void setLoginInformation(String host, String path, String user, String password)
	{
		this.host = host;
		this.path = path;
		this.user = user;
		this.password = password;
	}

	/**
	 * Connects, unless connected already, and tests the connection.
	 */
	public synchronized void connect() throws SVNException
	{
		if (repository != null)
			return;
		String h = Resources.getStringPreference("library.svn.host", host != null ? host : Resources.getDefaultString("library.svn.host"));
		String p = Resources.getStringPreference("library.svn.path", path != null ? path : Resources.getDefaultString("library.svn.path"));
		String u = user != null ? user : Resources.getStringPreference("svn.username", "");
		String pw = password != null ? password : Resources.getStringPreference("svn.password", "");
		String location = h == null ? "" : h;
		if (p != null && p.length() > 0)
			location = location.endsWith("/") || p.startsWith("/") ? location + p : location + "/" + p;
		SVNRepository r = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(location));
		r.setAuthenticationManager(SVNWCUtil.createDefaultAuthenticationManager(u, pw.toCharArray()));
		try
		{
			r.testConnection();
		}
		catch (SVNException e)
		{
			r.closeSession();
			throw e;
		}
		repository = r;
	}

	public synchronized void disconnect()
	{
		if (repository != null)
			repository.closeSession();
		repository = null;
	}

	private SVNRepository getRepository() throws SVNException
	{
		if (repository == null)
			connect();
		return repository;
	}

	/**
	 * The URL connected to.
	 */
	public SVNURL getLocation() throws SVNException
	{
		return getRepository().getLocation();
	}

	/**
	 * The root of the paths the client works with: the connected location, a folder of the
	 * repository or its root (the library, e.g., is listed below it).
	 */
	public SVNURL getRepositoryRoot() throws SVNException
	{
		return getRepository().getLocation();
	}

	/**
	 * The URL path made relative to the connected location, e.g. "/svn/lib/a/b.eco" gives "a/b.eco"
	 * when connected to ".../svn/lib".
	 */
	public String getPathRelativeToRepositoryLocation(String urlPath) throws SVNException
	{
		String location = getRepository().getLocation().getPath();
		String p = urlPath;
		if (p.equals(location) || p.startsWith(location.endsWith("/") ? location : location + "/"))
			p = p.substring(location.length());
		else if (p.startsWith("/"))
			throw new SVNException(SVNErrorMessage.create(SVNErrorCode.BAD_URL, "{0} is not below {1}", new Object[] { p, location }));
		while (p.startsWith("/"))
			p = p.substring(1);
		return p;
	}

	/**
	 * The entry at the path in the latest revision.
	 */
	public SVNDirEntry getLatestEntry(String urlPath) throws SVNException
	{
		return getRepository().info(getPathRelativeToRepositoryLocation(urlPath), -1);
	}

	/**
	 * The entries of the folder at the path that the filter accepts.
	 */
	public Collection<SVNDirEntry> getEntries(String urlPath, SVNFilter filter) throws SVNException
	{
		Collection<SVNDirEntry> all = getRepository().getDir(getPathRelativeToRepositoryLocation(urlPath), -1, null,
				(Collection<SVNDirEntry>) null);
		List<SVNDirEntry> entries = new ArrayList<SVNDirEntry>();
		for (SVNDirEntry entry : all)
		{
			if (filter == null || filter.accept(entry))
				entries.add(entry);
		}
		return entries;
	}

	/**
	 * Writes the file of the entry, in the entry's revision, into dir and returns it.
	 */
	public File checkOutFile(File dir, SVNDirEntry entry) throws SVNException, IOException
	{
		File file = new File(dir, entry.getName());
		OutputStream os = new FileOutputStream(file);
		try
		{
			getRepository().getFile(getPathRelativeToRepositoryLocation(entry.getURL().getPath()), entry.getRevision(), null, os);
		}
		finally
		{
			os.close();
		}
		return file;
	}

	/**
	 * Commits the content of file to the path: as a new file when add is true, otherwise as a
	 * change of the file in the given revision (replace overwrites a newer revision, or a file
	 * that exists already, instead of failing with a conflict). Returns the committed entry.
	 */
	public SVNDirEntry commitFile(File file, String urlPath, long revision, String comment, boolean add, boolean replace)
			throws SVNException, IOException
	{
		SVNRepository r = getRepository();
		String filePath = getPathRelativeToRepositoryLocation(urlPath);
		String[] dirs = filePath.split("/");
		// asked before the edit, as the repository takes no other call during it
		long latest = replace && r.checkPath(filePath, -1) == SVNNodeKind.FILE ? r.getLatestRevision() : -1;
		ISVNEditor editor = r.getCommitEditor(comment, null);
		try
		{
			editor.openRoot(-1);
			String dirPath = "";
			for (int i = 0; i < dirs.length - 1; i++)
			{
				dirPath = dirPath.length() == 0 ? dirs[i] : dirPath + "/" + dirs[i];
				editor.openDir(dirPath, -1);
			}
			if (add && latest == -1)
				editor.addFile(filePath, null, -1);
			else
				editor.openFile(filePath, replace ? latest : revision);
			editor.applyTextDelta(filePath, null);
			InputStream is = new FileInputStream(file);
			String checksum;
			try
			{
				checksum = new SVNDeltaGenerator().sendDelta(filePath, is, editor, true);
			}
			finally
			{
				is.close();
			}
			editor.closeFile(filePath, checksum);
			for (int i = 0; i < dirs.length - 1; i++)
				editor.closeDir();
			editor.closeDir();
			editor.closeEdit();
		}
		catch (SVNException e)
		{
			editor.abortEdit();
			SVNErrorCode code = e.getErrorMessage().getErrorCode();
			if (code == SVNErrorCode.FS_TXN_OUT_OF_DATE || code == SVNErrorCode.FS_ALREADY_EXISTS)
				throw new SVNException(SVNErrorMessage.create(SVNErrorCode.FS_CONFLICT, e.getErrorMessage().getMessage()), e);
			throw e;
		}
		catch (IOException e)
		{
			editor.abortEdit();
			throw e;
		}
		SVNDirEntry entry = r.info(filePath, -1);
		if (entry == null || entry.getKind() != SVNNodeKind.FILE)
			throw new SVNException(SVNErrorMessage.create(SVNErrorCode.ENTRY_NOT_FOUND, "Committed file {0} not found", new Object[] { filePath }));
		return entry;
	}
}
