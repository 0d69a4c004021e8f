/*
 * Updates the user library from a Subversion repository. scanForUpdates connects with the stored
 * host, path, user and password. It compares each repository file's revision with the revisions
 * recorded in revisions.txt in the library directory. Files whose revision matches are copied from
 * the local library, and all others are downloaded. Calls are expected in this order:
 * scanForUpdates, createUpdateDirectory, downloadFile for each returned name, copyFiles, then
 * uncompressArchives. uncompressArchives records the new revisions and swaps the staging directory
 * in for the library. Failures in the staging calls delete the staging directory through
 * abortUpdates before rethrowing.
 */
package se.belbezo.ecolego.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;

import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.facilialib.io.svn.SVNClient;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;

public class SVNUpdateCenter implements IUpdateCenter{
	private String libHome = EcolegoWorkspacePersistence.getUserLibraryDir().getAbsolutePath();
	/**
	 * Maps repository path to revision for the installed library; read from libHome and rewritten
	 * into the staging directory.
	 */
	private final String revisonsFile = "revisions.txt";
	/**
	 * Filled by scanForUpdates. available is also what uncompressArchives writes out as the new
	 * revisions file.
	 */
	private Map<String,Long> available;
	private Map<String,Long> existing;
	/**
	 * filesToCopy holds paths relative to the repository location, while filesToDownload holds
	 * full repository paths that downloadFile converts itself.
	 */
	private List<String> filesToCopy;
	private List<String> filesToDownload;
	/**
	 * Stays null until createUpdateDirectory succeeds.
	 */
	private File updateDir;
	private String host;
	private String path;
	private String user,password;
	public static boolean onlineUpdateAllowed(){
		return true;
	}
	public List<String> scanForUpdates()throws Exception{
		// connect drops any existing connection of the shared SVNClient first, so the login fields
		// set on this object take effect.
		connect();
		System.out.println("Scanning for updates");
		available = getAvailableUpdates();
		existing = getExistingFiles();
		System.out.println("Found:");
		for(Object k:available.keySet())
			System.out.println(k+"="+available.get(k));
		System.out.println("\nHas:");
		for(Object k:existing.keySet())
			System.out.println(k+"="+existing.get(k));
		// For example, available {a=5, b=7} and existing {a=5, b=6} give copy [a as a relative
		// path] and download [b].
		filesToCopy = getFilesToCopy(available,existing);
		filesToDownload = getFilesToDownload(available,existing);
		System.out.println("\nFiles to copy:"+filesToCopy);
		System.out.println("\nFiles to download:"+filesToDownload);

		return filesToDownload;
	}
	public void connect() throws SVNException{
		if (SVNClient.isConnected())
			SVNClient.getInstance().disconnect();		
		SVNClient.getInstance().setLoginInformation(host, path, user, password);
		SVNClient.getInstance().connect();
	}
	public void setHost(String host) {
		this.host = host;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	public void disconnect() throws SVNException{
		if (SVNClient.isConnected())
			SVNClient.getInstance().disconnect();
	}
	private Map<String,Long> getAvailableUpdates() throws Exception{
		return SVNUpdateListGenerator.getFileInfo(SVNClient.getInstance().getRepositoryRoot());
	}
	private Map<String,Long> getExistingFiles(){
		return SVNUpdateListGenerator.getFileInfo(new File(libHome,revisonsFile));
	}
	private List<String> getFilesToCopy(Map<String,Long> available,Map<String,Long> existing){
		final List<String> filesToCopy = new ArrayList<String>();
		for(String avName:available.keySet()){
			final Long avLength = available.get(avName);
			if(existing.containsKey(avName)){
				// Long.equals compares by value. Files missing locally or at another revision are
				// not copied.
				if(existing.get(avName).equals(avLength)){
					try {
						String localName = SVNClient.getInstance().getPathRelativeToRepositoryLocation(avName);
						filesToCopy.add(localName);
					}
					catch (SVNException e) {
						e.printStackTrace();
					}					
				}	
			}
		}
		return filesToCopy;
	}
	private List<String> getFilesToDownload(Map<String,Long> available,Map<String,Long> existing){
		final List<String> filesToDownload= new ArrayList<String>();
		for(String avName:available.keySet()){
			final Long avLength = available.get(avName);
			// This is the complement of the copy rule: any file not present locally at the same
			// revision is downloaded.
			if((existing.containsKey(avName) && existing.get(avName).equals(avLength)))
				continue;
			filesToDownload.add(avName);
		}
		return filesToDownload;
	}

	public void createUpdateDirectory() throws Exception {		
		try {
			// Staging happens in a fresh temporary directory, so the library itself is untouched
			// until uncompressArchives.
			updateDir = IOUtil.createTempDir("Library updates");
		} catch (IOException e) {
			abortUpdates();
			throw new Exception("Failed to create update directory");
		}
	}
	public void setUpdateHome(String home){
		libHome=home;
	}
	public void downloadFile(String fileName) throws Exception{
		try{
			String relPath = SVNClient.getInstance().getPathRelativeToRepositoryLocation(fileName);
			// Mirrors the repository layout under the staging directory. The parent directory is
			// created first because the checkout writes into it.
			File file = new File(updateDir,relPath);
			File dir = file.getParentFile();
			if(!dir.exists())
				dir.mkdirs();
			SVNDirEntry entry = SVNClient.getInstance().getLatestEntry(fileName);
			SVNClient.getInstance().checkOutFile(dir,entry);			
			System.out.println("Finished reading "+fileName);
		}
		catch(Exception e){
			Resources.log("Failed to download file", e);
			// Removes the whole staging directory, including earlier downloads, before rethrowing.
			abortUpdates();
			throw e;
		}
	}
	public void copyFiles()throws Exception{
		try {
			for(String fileName:filesToCopy){
				// Unchanged files are carried over from the library into the same relative path in
				// staging, so the staging directory becomes a complete library.
				IOUtil.copyFile(new File(libHome, fileName), new File(updateDir, fileName));
				System.out.println("Finished copying "+fileName);
			}
		}
		catch (Exception e) {
			abortUpdates();
			throw e;
		}
	}

	public void uncompressArchives()throws Exception{
		// The revisions file is written into staging first, so it is installed together with the
		// files it describes.
		SVNUpdateListGenerator.writeFileInfo(new File(updateDir,revisonsFile),available);
		// Canonical form makes getParentFile and renameTo work on the resolved library path.
		final File home = new File(libHome).getCanonicalFile();
		File backup=null;
		if(home.exists()){
			// The backup is a sibling named after the library, for example lib becomes lib_backup.
			// Any old backup is removed first.
			backup = new File(home.getParentFile(),home.getName()+"_backup");
			if(backup.exists()){
				boolean ok = IOUtil.deleteRecursively(backup);
				if(!ok)
					throw new Exception("Failed to delete backup directory"+home); 
			}
			boolean ok = home.renameTo(backup);
			if(!ok)
				throw new Exception("Failed to backup "+home);
		}
		// Before copying, the library must be gone after the rename, its parent must exist and the
		// staging directory must exist.
		if(home.exists())
			throw new Exception("Failed to copy "+updateDir);
		if(!home.getParentFile().exists())
			throw new Exception("Failed to copy "+updateDir);
		if(!updateDir.exists())
			throw new Exception("Failed to copy "+updateDir);
		boolean ok = IOUtil.copyRecursively(updateDir, home);
		if(!ok)
			throw new Exception("Failed to copy "+updateDir);		
		// Staging and the backup are deleted only after the copy has succeeded.
		if(updateDir.exists())
			IOUtil.deleteRecursively(updateDir);
		if(backup!=null)
			IOUtil.deleteRecursively(backup);
	}
	public void abortUpdates(){
		if(updateDir !=null){
			if(updateDir.exists()){
				IOUtil.deleteRecursively(updateDir);
			}
		}	
	}
	/**
	 * Prints the Adler-32 checksum of each file in the relative "lib" directory, reading 128 bytes
	 * at a time. Read errors for a file are ignored.
	 */
	public static void main(String[] args) {
		for(File file:new File("lib").listFiles()){
			try {
				try (CheckedInputStream cis = new CheckedInputStream(new FileInputStream(file), new Adler32())) {
				// Read in the file
				byte[] tempBuf = new byte[128];
				while (cis.read(tempBuf) >= 0) {
					// DO NOTHING
				}
				// Print out the checksum for the file
				long checksum = cis.getChecksum().getValue();
				System.out.println(checksum);
				}
			} catch (IOException e) {
			}
		}
	}
}
