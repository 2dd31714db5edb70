/*
 * Extracts zip archives into a folder while skipping unsafe entries. unzipFile opens a file and
 * delegates to unzipStream. unzipStream walks the entries in order, creating folders and
 * overwriting files. Any entry whose name contains a space, or whose canonical path would land
 * outside the output folder as checked by isInsideFolder, is skipped with a warning. In batch
 * mode, file names first pass through FileUtils.stripImageExtension and are checked again.
 */
package com.elnomex.seats.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    private static final String TAG = ZipUtils.class.getSimpleName();

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved. The separator appended to
     * the prefix keeps "/out2/x" from passing for base "/out". For example, "../x" resolves
     * outside the folder and returns false.
     */
    private static boolean isInsideFolder(String zipOutputFolder, String name) throws IOException {
        String base = new File(zipOutputFolder + File.separator).getCanonicalPath();
        String target = new File(zipOutputFolder + File.separator + name).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    public static void unzipFile(String filePath, String zipOutputFolder) throws IOException {
        LogUtils.logDebug(TAG, "unzip file:" + filePath);
        // The opened file stream is closed when unzipStream closes the ZipInputStream that wraps
        // it.
        unzipStream(new FileInputStream(filePath), zipOutputFolder, false);
    }

    public static void unzipStream(InputStream unzipStream, String zipOutputFolder, boolean isBatch) throws IOException {
        long startTime = System.currentTimeMillis();
        File dir = new File(zipOutputFolder);
        if(!dir.exists())
        {
            boolean isCreateOk = dir.mkdirs();
            LogUtils.logWarning(TAG, "create zip output folder[" + zipOutputFolder + "]:" + isCreateOk);
        }
        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(unzipStream);
            ZipEntry zipEntry = null;
            String szName = "";

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (szName.contains(" ")) {
                    LogUtils.logWarning(TAG, szName + " is forbidden for file name. White space should not in file name.");
                    continue;
                }
                if (!isInsideFolder(zipOutputFolder, szName)) {
                    LogUtils.logWarning(TAG, szName + " is outside of the zip output folder.");
                    continue;
                }
                // Parent folders are created by splitting on File.separator, so this only finds
                // subfolders when the entry separator matches the platform one.
                int end = szName.lastIndexOf(File.separator);
                if (end != -1) {
                    String dirPart = szName.substring(0, end);
                    String path = zipOutputFolder + File.separator + dirPart;
                    new File(path).mkdirs();
                }
                if (zipEntry.isDirectory()) {
                    // Drops the trailing character of a directory entry name, normally its "/",
                    // before creating the folder.
                    szName = szName.substring(0, szName.length() - 1);
                    new File(zipOutputFolder + File.separator + szName).mkdirs();

                } else {
                    if(isBatch) {
                        szName = FileUtils.stripImageExtension(szName);
                        // The check is repeated because changing the name could change where the
                        // path resolves.
                        if (!isInsideFolder(zipOutputFolder, szName)) {
                            LogUtils.logWarning(TAG, szName + " is outside of the zip output folder.");
                            continue;
                        }
                    }
                    File file = new File(zipOutputFolder + File.separator + szName);
                    try {
                        // An existing file is deleted and recreated so the entry always overwrites
                        // it; a creation failure skips only this entry.
                        if (!file.createNewFile()) {
                            file.delete();
                            file.createNewFile();
                        }
                    } catch (IOException e) {
                        LogUtils.logWarning(TAG, szName + " can not unzip from zip file, please check!");
                        continue;
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte buffer[] = new byte[1024];
                        int len = 0;
                        // Reads only the current entry's data, since the ZipInputStream returns
                        // end of data at each entry boundary.
                        while ((len = inZip.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }

            LogUtils.logDebug(TAG, "unzip consume time:" + (System.currentTimeMillis() - startTime) + "ms");
        } catch (FileNotFoundException e) {
            LogUtils.logWarning(TAG, "file unzip failure:file not found");
            throw e;
        } catch (EOFException e) {
            LogUtils.logError(TAG, "file unzip EOFException");
            throw e;
        }catch(IOException e2){
            LogUtils.logWarning(TAG, "file unzip failure:file io exception");
            throw e2;
        }finally{
            // Closing the zip stream also closes the input stream passed in, so callers should not
            // reuse it afterwards.
            if(inZip!=null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    LogUtils.logWarning(TAG, e.getMessage());
                }
            }
        }
    }

}
