package se.belbezo.facilialib.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import se.belbezo.facilialib.benchmark.Clock;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.BelbezoLibMessages;

/**
 * Static helpers that extract zip archives into directories and pack directory trees into zip
 * archives.
 */
public class ZipUtil {
    
    static final byte[] buffer = new byte[2048];
    
    /**
     * Unzips the zipfile given in the zipFile parameter
     * @param zipFile a zip file
     * @throws IOException 
     */
   public static void unzip(File zipFile) throws IOException {
        String name = IOUtil.removeExtension(zipFile);
        
        File dir = new File(zipFile.getParentFile(), name);
        // mkdir fails if the directory already exists, so this overload never extracts into an
        // existing directory.
        boolean success = dir.mkdir();
        if(!success) {
            throw new IOException(String.format(BelbezoLibMessages.getString("ZipUtil.FailedToCreateDirectoryErrorMessage"), dir.getName()));
        }
        unzip(zipFile, dir);
   }
    
    /**
     * Unzips a zip archive preserving the directory structure.
     * @param file
     * @param dir 
     */
    public static void unzip(File file, File dir) throws IOException {
        ZipFile zipFile = new ZipFile(file);
        ZipEntry entry = null;
        Enumeration<? extends ZipEntry> e = zipFile.entries();
        String dirPath = dir.getCanonicalPath();
        while (e.hasMoreElements()) {
            try {

                // Assigned before anything that can throw, so the catch block can name the failing
                // entry; it is still null if the first entry cannot be read.
                entry = (ZipEntry) e.nextElement();
                File entryFile = new File(dir, entry.getName());

                // Refuse entries that would end up outside the target directory
                String entryPath = entryFile.getCanonicalPath();
                // Appending the separator stops a sibling with the same prefix from passing, e.g.
                // "/data/out2/x" against target "/data/out".
                if (!entryPath.equals(dirPath) && !entryPath.startsWith(dirPath + File.separator)) {
                    // One entry outside the target stops the whole extraction; files already
                    // written stay on disk.
                    zipFile.close();
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }

                if (entry.isDirectory()) {
                    entryFile.mkdirs();
                } else {
                    
                    // Entries can come before their directory entries or without any, so parent
                    // directories are created on demand.
                    if(!entryFile.getParentFile().exists())  {
                        entryFile.getParentFile().mkdirs();
                    }
                    
                    ReadableByteChannel sourceChannel = Channels.newChannel(zipFile.getInputStream(entry));
                    try {
                        FileChannel destinationChannel = new FileOutputStream(entryFile).getChannel();
                        try {
                            destinationChannel.transferFrom(sourceChannel, 0, entry.getSize());
                        } finally {
                            destinationChannel.close();
                        }
                    } finally {
                        sourceChannel.close();
                    }
                }

            } catch (ZipException ex) {
                zipFile.close();
                throw new IOException(String.format(BelbezoLibMessages.getString("ZipUtil.FailedToExtractZipErrorMessage"),
                        entry != null ? entry.getName() : ""), ex);
            } catch (IOException ex) {
                zipFile.close();
                throw ex;
            }
        }
           zipFile.close();
    }
    
    
    /**
     * Similar to zip(File dir, File fileName), but only adds files accepted by
     * the filter
     * @param dir the directory to zip
     * @param fileName the zip file
     * @param filter the filefilter to use
     * @throws IOException 
     * @see zip(File dir, File fileName)
     */
    public static void zip(File dir, File fileName, FileFilter filter) throws IOException {
        zip(dir, null, fileName, filter);
    }

     /**
     * Adds a complete directory tree to a zip file. The fileName parameter
     * dictates how the file is being named.
     * @param dir the directory to zip
     * @param fileName the resulting zip file
     * @throws IOException 
     */
    public static void zip(File dir, File fileName) throws IOException {
       zip(dir, null, fileName, null);
   }
    
    /**
     * Creates a zip file from all the files under dir accepted by the filter.
     *
     * @param dir the directory to zip
     * @param rootDir the directory entry names are made relative to. If rootDir
     * is null, dir is used.
     * @param fileName the name of the file to create
     * @param filter the filefilter to use
     * @throws IOException 
     */
    public static void zip(File dir, File rootDir, File fileName,FileFilter filter) throws IOException {
        Clock clock = new Clock();

        clock.start();
        FileOutputStream dest = new FileOutputStream(fileName);
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

        // Entry names are relative to dir unless a separate root is given.
        if (rootDir == null) {
            rootDir = dir;
        }

        try {
            zipDir(dir, rootDir, out, filter);

            out.flush();
        } finally {
            // Closing writes the archive's central directory, which the read-back below needs.
            out.close();
        }

        // Read the archive back just to check that it's valid
        clock.start();
        try {
            FileInputStream fis = new FileInputStream(fileName);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            // Stepping through every entry reads its data, so a corrupt archive surfaces here as a
            // ZipException.
            try {
                while (zis.getNextEntry() != null) {// Do nothing
                }
            } finally {
                zis.close();
                fis.close();
            }
            
        } catch (ZipException e) {
            throw new IOException(String.format(BelbezoLibMessages.getString("ZipUtil.ChecksumErrorMessage"), fileName));
        }
    }

    /**
     * Zip a given directory and all the underlying files and directories.
     *
     * @param dir the directory to zip
     * @param rootDir the 'base' directory
     * @param out the ZipOutputStream to use when compressing
     * @param filter the file filter deciding which files should be compressed.
     * If null all files will be compressed.
     * @throws IOException if an I/O error occurs
     */
    private static void zipDir(File dir, File rootDir, ZipOutputStream out,FileFilter filter) throws IOException 
    {
        // A directory that can't be listed is added as an empty directory entry
        File [] filesAndFolders = dir.listFiles(filter);
        if(filesAndFolders== null){
            String name = IOUtil.toRelativePath(rootDir, dir);
            // A trailing slash marks the entry as a directory inside the archive.
            name = name.endsWith("/") ? name : name + "/";
            ZipEntry entry = new ZipEntry(name);
            out.putNextEntry(entry);
        } else {
            // An empty directory lists as an empty array, not null, so it gets no entry at all.
            // The filter is also applied to directories, so a rejected directory is skipped with
            // its whole subtree.
            for (File fileOrFolder : filesAndFolders) {
                if (fileOrFolder.isDirectory()) {
                    zipDir(fileOrFolder, rootDir, out,filter);
                } else {
                    ZipEntry entry = new ZipEntry(IOUtil.toRelativePath(rootDir, fileOrFolder));
                    out.putNextEntry(entry);
                    FileInputStream fis = new FileInputStream(fileOrFolder);
                    FileChannel sourceChannel = fis.getChannel();
                    try {
                        // This channel is left open on purpose: closing it would close the
                        // ZipOutputStream; the next putNextEntry ends the current entry.
                        WritableByteChannel destinationChannel = Channels.newChannel(out);
                        sourceChannel.transferTo(0, fileOrFolder.length(), destinationChannel);
                    } finally {
                        sourceChannel.close();
                        fis.close();
                    }
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
  }
    
    
}
