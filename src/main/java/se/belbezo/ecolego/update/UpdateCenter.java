/*
 * Prepares a library update by comparing a remote update list with the installed files, then
 * staging the new set in an "updates" directory under the application directory. scanForUpdates
 * reads update-list.txt from the update home as name=long pairs and compares each value with the
 * Adler-32 checksum of the same-named file in lib. Matching files go to filesToCopy and the rest
 * go to filesToDownload, which is returned. Callers then run createUpdateDirectory, downloadFile
 * for each returned name, copyFiles and uncompressArchives, in that order; copyFiles needs the
 * lists from a prior scan. If any of these steps fails, abortUpdates deletes the whole staging
 * directory.
 */
package se.belbezo.ecolego.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import org.jdesktop.http.Request;
import org.jdesktop.http.Response;
import org.jdesktop.http.Session;

import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.main.InstallationInfo;
import se.belbezo.ecolego.util.M;
import se.belbezo.facilialib.io.util.ExtensionFilenameFilter;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.ZipUtil;

public class UpdateCenter implements IUpdateCenter{
   
    /**
     * Base location for the list and for every file. Names are appended to it with no separator
     * added, so it must end with one.
     */
    private String updateHome = Resources.getStringPreference("update.home");
    /**
     * Staging directory. createUpdateDirectory refuses to run while it exists, and abortUpdates
     * deletes it with everything in it.
     */
    File updateDir = new File(Resources.getApplicationDir(),"updates");
    File LIB_DIR = new File(Resources.getApplicationDir(),"lib");
    
    /**
     * Filled by scanForUpdates. The values are checksums keyed by bare file name.
     */
    private Map<String,Long> available;
    private Map<String,Long> existing;
    private List<String> filesToCopy;
    private List<String> filesToDownload;

    /**
     * Returns true when there is no installation info or no license type. Otherwise it unpacks the
     * license's packed end value through M.toDate and returns whether that instant is earlier than
     * the current clock.
     */
    public static boolean onlineUpdateAllowed(){
        InstallationInfo info = Initializer.getInstallationInfo();
        if(info==null || info.getLicenseType()==null){
            return true;
        }else{
            Date date = M.toDate(info.getLicenseType().end());
            return date.getTime() < System.currentTimeMillis();
        }
       
    }
    
    /**
     * Each listed name lands in exactly one of the two lists, because the copy and download
     * conditions are complements. Local files that are not in the list appear in neither.
     */
    public List<String> scanForUpdates() throws Exception{
        System.out.println("Scanning for updates");
        available = getAvailableUpdates();
        existing = getExistingFiles();
        System.out.println("Found:");
        for (Object k: available.keySet()) {
            System.out.println(k+"="+available.get(k));
        }
        System.out.println("\nHas:");
        for (Object k: existing.keySet()) {
            System.out.println(k+"="+existing.get(k));
        }


        filesToCopy = getFilesToCopy(available, existing);
        filesToDownload = getFilesToDownload(available, existing);
        System.out.println("\nFiles to copy:"+filesToCopy);
        System.out.println("\nFiles to download:"+filesToDownload);

        return filesToDownload;
    }
    
    /**
     * Reads the update list from the update home.
     * @return A map containing key=file name and value=file checksum
     * @throws Exception 
     */
    private Map<String, Long> getAvailableUpdates() throws Exception{
        Session session = new Session();
        Request req = new Request();
        
        // The list name is concatenated directly onto the base, so a base without a trailing
        // separator yields a wrong location.
        req.setUrl(updateHome+"update-list.txt");
        Response res = session.execute(req);
        InputStream input = res.getBodyAsStream();
        Properties props = new Properties();
        try{
            // Properties parses name=value lines. The stream is closed in the finally block even
            // when parsing throws.
            props.load(input);
        }finally{
            input.close();
        }
        
        Map<String, Long> nameSizeMap = new HashMap<String, Long>();
        for (Object key : props.keySet()) {
            // A value that is not a decimal long throws NumberFormatException and fails the whole
            // scan. No staging directory exists yet, so nothing needs cleaning up.
            nameSizeMap.put(key.toString(),Long.parseLong(props.get(key).toString()));
        }
        return nameSizeMap;
    }
    
    /**
     * Gets the existing files in the lib directory
     * @return A map containing key=file name and value=file checksum
     */
    private Map<String,Long> getExistingFiles(){
        // Skips subdirectories and update-list.txt itself. A missing lib directory gives an empty
        // map, which makes every listed file a download.
        return UpdateListGenerator.getFileInfo(LIB_DIR);
    }
    
    /**
     * Matches available updates against existing files to determine which files to copy locally.
     * This method produces a list of files that already exist unchanged and are present in the update list,
     *  hence must be copied to update folder.
     * @param available The available files and their checksums
     * @param existing The installed files and their checksums
     * @return A list of file names to copy
     */
    private List<String> getFilesToCopy(Map<String,Long> available, Map<String,Long> existing){
        // Example: available {a.jar=5, b.jar=7} and existing {a.jar=5, b.jar=9} give copy [a.jar]
        // here and download [b.jar] in getFilesToDownload.
        Long avLength;
        List<String> filesToCopy = new ArrayList<String>();
        
        for(String avName : available.keySet()){
           avLength = available.get(avName);
           if (existing.containsKey(avName) && existing.get(avName).equals(avLength)) {
               filesToCopy.add(avName);
           }
        }
        return filesToCopy;
    }
    
    private List<String> getFilesToDownload(Map<String,Long> available, Map<String,Long> existing){
        Long avLength;
        List<String> filesToDownload = new ArrayList<String>();
        
        for (String avName : available.keySet()) {
            avLength = available.get(avName);
            if (!existing.containsKey(avName) || !existing.get(avName).equals(avLength)) {
                filesToDownload.add(avName);
            }
        }
        return filesToDownload;
    }


    /**
     * Uses mkdir, not mkdirs, so a missing application directory makes creation fail. That failure
     * triggers abortUpdates before the exception is thrown.
     */
    public void createUpdateDirectory() throws Exception {
        boolean status = true;
        if(updateDir.exists()){
            throw new Exception("Updates have already been downloaded");
        }
        status &= updateDir.mkdir();
        if(!status){
            abortUpdates();
            throw new Exception("Failed to create update directory");
        }
    }

    public void setUpdateHome(String url){
        this.updateHome = url;
    }

    public void downloadFile(String file) throws Exception {
        InputStream is;
       
        try{
            // The name is validated before any network request, so a name that escapes the staging
            // directory fails without downloading anything.
            File targetFile = resolveInside(updateDir, file);

            // Download file
            Session session = new Session();
            Request req = new Request();
            req.setUrl(updateHome+file);
            Response res = session.execute(req);
            is = res.getBodyAsStream();
            try{
                // Save to updates folder
                FileOutputStream fos = new FileOutputStream(targetFile);
                try{
                    byte[] bytes=new byte[10000];
                    int readBytes=0;
                    do{
                        // Copies in 10000-byte chunks and stops as soon as read returns zero or
                        // -1.
                        readBytes = is.read(bytes);
                        if(readBytes>0){
                            fos.write(bytes, 0, readBytes);
                        }
                    }while(readBytes>0);
                }finally{
                    fos.close();
                }
            }finally{
                is.close();
            }
            System.out.println("Finished reading "+file);
        }
        catch(Exception e){
            Resources.log("Failed to download file", e);
            // Deletes the staging directory, including files already fetched, so one failed
            // download discards the whole batch.
            abortUpdates();
            throw e;
        }
    }

    /**
     * Fills the staging directory with unchanged lib files so that it holds the complete listed
     * set. It throws if no scan has run, because filesToCopy is then null.
     */
    public void copyFiles() throws Exception {
        try{
            for(String file : filesToCopy){
                IOUtil.copyFile(resolveInside(LIB_DIR,file),resolveInside(updateDir,file));
                System.out.println("Finished copying "+file);
            }
        }catch(Exception e){
            abortUpdates();
            throw e;
        }
    }

    public void uncompressArchives() throws Exception {

        try{
            // listFiles returns null when the staging directory is missing, and the null check
            // turns that case into a no-op.
            File[] files = updateDir.listFiles(new ExtensionFilenameFilter(false,new String[]{"zip"}));
            if(files!=null){
                for(File zipFile : files){
                    ZipUtil.unzip(zipFile);
                }
            }
        	
        }catch(Exception e){
            abortUpdates();
            throw e;
        }
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. Example: base /app/updates
     * and name ../lib/x.jar resolve to /app/lib/x.jar, which lacks the prefix /app/updates/ and is
     * rejected. The appended separator stops /app/updates2/x from passing as inside /app/updates.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File target = new File(base, name);
        String basePath = base.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!target.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid update file name: " + name);
        }
        return target;
    }

    /**
     * Does nothing when the directory is absent, so it is harmless to call on any failure path.
     */
    public void abortUpdates() {
        if(updateDir!=null && updateDir.exists()){
            IOUtil.deleteRecursively(updateDir);
        }
    }
    /**
     * Prints the Adler-32 checksum of each file in a "lib" directory resolved against the working
     * directory, reading 128 bytes at a time. A file that cannot be read prints nothing.
     */
    public static void main(String[] args) {
        
        for(File file : new File("lib").listFiles()){
            try {
            CheckedInputStream cis = new CheckedInputStream(
                    new FileInputStream(file),
                    new Adler32());
            try {
            byte[] tempBuf = new byte[128];
            while (cis.read(tempBuf) >= 0) {
            }
            long checksum = cis.getChecksum().getValue();
            System.out.println(checksum);
            } finally {
                cis.close();
            }
            }catch (IOException e) {
            }
        }
    }

    public void disconnect() throws Exception {
    }

    public void connect() throws Exception {
    }
}
