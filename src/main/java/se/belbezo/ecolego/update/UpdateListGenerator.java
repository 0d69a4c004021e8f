package se.belbezo.ecolego.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

public class UpdateListGenerator {

    public static final String UPDATE_LIST_FILE_NAME = "update-list.txt";

    public static void main(String[] args) throws Exception {

        File dir = new File(args[0]);
        File updateListFile = new File(dir, UPDATE_LIST_FILE_NAME);
        FileWriter writer = new FileWriter(updateListFile);

        Map<String, Long> fileInfo = getFileInfo(dir);

        System.out.println("Writing update list to " + updateListFile);
        for (String name : fileInfo.keySet()) {
            System.out.println(name + "=" + fileInfo.get(name));
            writer.write(name + "=" + fileInfo.get(name) + "\r\n");
        }
        writer.close();

    }

    /**
     * Finds all regular files in the given directory and stores file name
     * and check sum for each file.
     * @param dir
     * @return A map where the keys are the file names (without path) and the values
     * are check sums (checked adler 32)
     */
    public static Map<String, Long> getFileInfo(File dir) {
        Map<String, Long> info = new HashMap<String, Long>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (f.isFile() && !UPDATE_LIST_FILE_NAME.equals(name)) {
                    info.put(f.getName(), getCheckSum(f));
                }
            }
        }
        return info;
    }

    /**
     * Computes (and returns) the checksum for an individual file
     */
    public static long getCheckSum(File file){
        try (CheckedInputStream cis = new CheckedInputStream(
                    new FileInputStream(file), new Adler32())) {
            byte[] tempBuf = new byte[(int) Math.max(file.length(),16000)];
            while (cis.read(tempBuf) >= 0) {
            }
            return cis.getChecksum().getValue();
        } catch (IOException e) {
            return 0;
        }
    }
}
