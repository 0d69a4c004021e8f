/*
 * Declares the operations of a library update source. These are connect and disconnect, scanning
 * for files to fetch, and staging files by downloading or copying. The remaining operations
 * install the staged files and abort, which discards what was staged.
 */
package se.belbezo.ecolego.update;

import java.util.List;

public interface IUpdateCenter {
	public abstract List<String> scanForUpdates()throws Exception;

	public abstract void createUpdateDirectory()throws Exception;

	public abstract void setUpdateHome(String home);

	public abstract void downloadFile(String fileName) throws Exception;

	public abstract void copyFiles()throws Exception;

	public abstract void uncompressArchives()throws Exception;

	public abstract void abortUpdates();

	public abstract void disconnect()throws Exception;

	public abstract void connect()throws Exception;

}
