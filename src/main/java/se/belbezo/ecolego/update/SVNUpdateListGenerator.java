/*
 * Converts maps from repository file path to revision. getFileInfo(SVNURL) walks the repository
 * recursively from the URL's path, keeps entries passing SVNFilter.ECOLEGO_FILE and records each
 * file's revision. getFileInfo(File) and writeFileInfo load and store such a map as a properties
 * file. main writes the repository map to library-update-list.properties in the directory given as
 * the first argument. getCheckSum computes a file's Adler-32 checksum.
 */
package se.belbezo.ecolego.update;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;

import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.facilialib.io.svn.SVNClient;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.ui.svn.SVNFilter;

public class SVNUpdateListGenerator {
	public static final String UPDATE_LIST_FILE_NAME="library-update-list.properties";
	public static void main(String[] args) throws Exception{
		// The repository location is the one of the main application's Preferences > Subversion.
		new EcolegoDefaults().setApplicationInfo();
		// The first argument is required; without it, args[0] throws
		// ArrayIndexOutOfBoundsException.
		final File dir = new File(args[0]);
		File updateListFile = new File(dir,UPDATE_LIST_FILE_NAME);		
		Map<String,Long> fileInfo = getFileInfo(SVNClient.getInstance().getRepositoryRoot());
		FileWriter writer = new FileWriter(updateListFile);
		System.out.println("Writing update list to "+updateListFile);
		for(String name:fileInfo.keySet()){
			System.out.println(name+"="+fileInfo.get(name));
			// Each line uses key=value form ending in CRLF.
			writer.write(name+"="+fileInfo.get(name)+"\r\n");
		}
		writer.close();		
	}
	
	/**
	 * Despite its name, dir is the properties file itself. A missing file gives an empty map.
	 */
	public static Map<String,Long> getFileInfo(File dir){
		final Map<String,Long> info = new HashMap<String,Long>();
		if(dir.exists()){
			Properties properties = new Properties();
			FileInputStream fis=null;
			try {
				fis = new FileInputStream(dir);
				// Read errors are logged, and whatever was loaded is still converted.
				properties.load(new BufferedInputStream(fis));				
			} catch (Exception e) {
				Resources.log("Reading library update file", e);
			}
			finally{
				try{
					fis.close();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}			
			for(Object key:properties.keySet())
				info.put((String)key, Long.parseLong(properties.getProperty((String)key)));
		}
		return info;
	}
	public static void writeFileInfo(File dir,Map<String,Long> revisions){
		Properties properties = new Properties();
		for(String key:revisions.keySet())
			properties.setProperty(key, revisions.get(key).toString());
		FileOutputStream fos=null;
		try {
			fos = new FileOutputStream(dir);
			// Properties.store writes a header comment with the current date, and
			// getFileInfo(File) reads the file back.
			properties.store(new BufferedOutputStream(fos), "Update list at "+DateFormat.getDateInstance().format(new Date(System.currentTimeMillis())));			
		} catch (java.lang.Exception e) {
			e.printStackTrace();
			Resources.log("Reading library update file", e);
		}
		finally{
			try{
				fos.close();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}			
	}	
	public static Map<String,Long> getFileInfo(SVNURL url) throws SVNException{
		final Map<String,Long> info = new HashMap<String,Long>();
		// Keys are full repository paths, for example /repo/lib/a.jar, not paths relative to the
		// URL.
		addRevisions(url.getPath(),info);
		return info;
	}	
	private static void addRevisions(String path, Map<String, Long> revisions) throws SVNException{
		final List<SVNDirEntry> models = (List<SVNDirEntry>)SVNClient.getInstance().getEntries(path,SVNFilter.ECOLEGO_FILE);
		for(SVNDirEntry entry:models){
			// Directories recurse, so files at every depth below the starting path end up in the
			// same flat map.
			if(entry.getKind()==SVNNodeKind.DIR)
				addRevisions(entry.getURL().getPath(),revisions);
			else
				revisions.put(entry.getURL().getPath(), entry.getRevision());
		}
	}	
	public static long getCheckSum(File file){
		CheckedInputStream cis = null;
		try {
			cis = new CheckedInputStream(new FileInputStream(file), new Adler32());
			// The buffer is the file length or 16000 bytes, whichever is larger.
			byte[] tempBuf = new byte[(int)Math.max(file.length(), 16000)];
			while (cis.read(tempBuf) >= 0) {
				// DO NOTHING
			}
			return cis.getChecksum().getValue();
		} catch (IOException e) {
		} finally {
			if (cis != null) {
				try {
					cis.close();
				} catch (IOException e) {
				}
			}
		}
		// A file that can't be read gives 0.
		return 0;
	}
}
