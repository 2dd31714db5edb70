/*
 * Static file helpers for app storage: resolving app folders, reading and writing text, finding
 * and decoding catalog and device-icon images, recursive deletion, downloading a stream into a
 * folder with progress callbacks, module-file housekeeping and asset copying. Bitmap loading runs
 * getOrCreateDir, then findImageFile, then decodeBitmap with a size-based sample factor, and
 * stores the result in BitmapCache keyed by icon path. Downloads and image lookups fit together:
 * downloadFile saves files with a png or jpg extension removed, and findImageFile falls back to
 * that stripped name.
 */
package com.elnomex.seats.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.catalog.ProductCatalog;
import com.elnomex.seats.model.bean.DownloadFileResultBean;
import com.elnomex.seats.model.http.DownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    public static File getOrCreateDir(Context context, String folderName) {
        // Uses the app-specific directory on external storage first; getExternalFilesDir returns
        // null when that storage is unavailable, and the folder then goes under internal files.
        // mkdir creates only the last level of the path.
        File directory = context.getExternalFilesDir(folderName);
        if (directory == null) {
            directory = new File(context.getFilesDir(), folderName);
        }
        if (!directory.exists()) {
            directory.mkdir();
        }
        return directory;
    }

    /**
     * Returns null when the file is missing, an empty string when reading throws, and otherwise
     * the bytes decoded as UTF-8. The buffer is sized by available() and filled with a single read
     * call.
     */
    public static String readTextFile(String folder, String fileName)  {
        File file = new File(folder + File.separator + fileName);
        if (!file.exists()) {
            return null;
        }
        String s = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            int size = fileInputStream.available();
            byte[] buffer = new byte[size];
            fileInputStream.read(buffer);
            s = new String(buffer, "UTF-8");
            fileInputStream.close();
        } catch (Exception e) {
            LogUtils.logWarning(TAG, e.getMessage());
        }
        return s;
    }

    public static Drawable loadCatalogDrawable(String iconPath) {
        Bitmap bitmap = loadCatalogBitmap(iconPath);
        // Wrapping with the app's Resources makes the drawable use the display density; a null
        // bitmap gives a null drawable.
        return bitmap == null ? null :
                new BitmapDrawable(SeatsApp.getInstance().getResources(), bitmap);
    }

    /**
     * Bitmaps are cached in BitmapCache under the icon path, so later calls skip the disk.
     * Returns null for a null key, a missing file or an undecodable image. Failures are not
     * cached, so they are retried on every call.
     */
    public static Bitmap loadCatalogBitmap(String iconPath) {
        Bitmap bitmap = null;
        if (iconPath == null) {
            return null;
        }
        bitmap = BitmapCache.getInstance().get2(iconPath);
        if (bitmap == null) {
            // Catalog images live under catalog/<current catalog folder>/images. A bitmap already
            // cached under the same icon path is returned before this folder is consulted.
            File imageDir = FileUtils.getOrCreateDir(SeatsApp.getInstance(),
                    "catalog" + File.separator +
                            ProductCatalog.getInstance().getFolderName() + File.separator +
                            "images");
            File image = findImageFile(imageDir.getAbsolutePath(), iconPath);
            if (image == null) {
                return null;
            }
            bitmap = decodeBitmap(image);
            if(bitmap != null){
                BitmapCache.getInstance().put(bitmap, iconPath);
            }
        }
        return bitmap;
    }

    public static Drawable loadDeviceIconDrawable(String iconPath) {
        Bitmap bitmap = loadDeviceIconBitmap(iconPath);
        return bitmap == null ? null :
                new BitmapDrawable(SeatsApp.getInstance().getResources(), bitmap);
    }

    /**
     * Follows the same steps as loadCatalogBitmap but in the deviceIcon folder. The cache key is
     * the bare icon path, shared with catalog images, so a path cached by either loader comes back
     * from the cache without looking in this folder.
     */
    public static Bitmap loadDeviceIconBitmap(String iconPath) {
        Bitmap bitmap = null;
        if (iconPath == null) {
            return null;
        }
        bitmap = BitmapCache.getInstance().get2(iconPath);
        if (bitmap == null) {
            File imageDir = FileUtils.getOrCreateDir(SeatsApp.getInstance(),
                    "deviceIcon");
            File image = findImageFile(imageDir.getAbsolutePath(), iconPath);
            if (image == null) {
                return null;
            }
            bitmap = decodeBitmap(image);
            if(bitmap != null){
                BitmapCache.getInstance().put(bitmap, iconPath);
            }
        }
        return bitmap;
    }

    /**
     * Tries three names in order and returns the first that exists, or null. For seat.jpg it tries
     * seat.jpg, then seat (extension stripped), then seat.jpg.png; the last try is skipped when
     * the name already contains .png.
     */
    public static File findImageFile(String folder, String fileNameBaseOn) {
        File file = new File(folder + File.separator + fileNameBaseOn);
        if (!file.exists()) {
            String strippedName = FileUtils.stripImageExtension(fileNameBaseOn);
            file = new File(folder, strippedName);
            if (!file.exists()) {
                if (!fileNameBaseOn.contains(".png")) {
                    file = new File(folder, fileNameBaseOn + ".png");
                }
            }
        }
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    /**
     * Splits on every dot and keeps only the first piece when the second piece contains png or jpg
     * in any case. So icon.PNG gives icon and a.png.bak gives a, while icon.gif and a.b.png stay
     * unchanged because their second pieces are gif and b. Null input returns null.
     */
    public static String stripImageExtension(String path) {
        String result = path;
        if (path == null) {
            return null;
        }
        String[] parts = path.split("\\.");
        if (parts.length > 1) {
            String extension = parts[1].toLowerCase();
            if (extension.contains("png") || extension.contains("jpg")) {
                result = parts[0];
            }
        }
        return result;
    }

    /**
     * Decodes through the file descriptor, with a sample size chosen from the file length. Returns
     * null when the file cannot be opened or BitmapFactory cannot decode it, and the stream is
     * closed on every path.
     */
    public static Bitmap decodeBitmap(File image) {
        Bitmap result = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(image);
            result = BitmapFactory.decodeFileDescriptor(
                    fileInputStream.getFD(), null, createSampleOptions(image.length()));
        } catch (FileNotFoundException e) {
            LogUtils.logDebug(TAG, "文件未找到：" + e.getMessage());
        } catch (IOException e) {
            LogUtils.logDebug(TAG, "读取文件异常：" + e.getMessage());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LogUtils.logWarning(TAG, e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * 创建bitmap 缩放倍数
     */
    private static BitmapFactory.Options createSampleOptions(long fileSizeBytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Thresholds are byte counts: under 250 KB decodes full size, up to 300 KB at 2, up to 800
        // KB at 4, up to 1 MB at 6, and larger at 8. Example: a 500 KB file falls in the 300–800
        // KB band, so inSampleSize is 4 and the bitmap has a quarter of the width and height.
        if (fileSizeBytes < 256000) {
            options.inSampleSize = 1;
        } else if (fileSizeBytes < 300 * 1024) {
            options.inSampleSize = 2;
        } else if (fileSizeBytes < 800 * 1024) {
            options.inSampleSize = 4;
        } else if (fileSizeBytes < 1024 * 1024) {
            options.inSampleSize = 6;
        } else {
            options.inSampleSize = 8;
        }
        return options;
    }

    /**
     * 删除文件或目录
     */
    public static void deleteFileOrDir(String filePath) {
        try {
            // Contents are cleared first because File.delete cannot remove a non-empty directory.
            // Any exception is logged and swallowed, so the caller gets no error back.
            deleteDirContents(filePath);
            File myFilePath = new File(filePath);
            if (myFilePath.exists()) {
                myFilePath.delete();
            }
        } catch (Exception e) {
            LogUtils.logWarning(TAG, e.getMessage());
        }
    }

    /**
     * 删除目录中的文件和子目录
     *
     * @return 是否删除了子目录
     */
    public static boolean deleteDirContents(String path) {
        boolean flag = false;
        File file = new File(path);
        // Does nothing and returns false unless path is an existing directory. Plain files are
        // deleted directly; each subdirectory is emptied recursively and then removed through
        // deleteFileOrDir. Meeting any subdirectory, even an empty one, sets the result to true.
        if (file.exists() && file.isDirectory()) {
            String[] tempList = file.list();
            for (String aTempList : tempList) {
                File temp;
                // Avoids a doubled separator when path already ends with one.
                if (path.endsWith(File.separator)) {
                    temp = new File(path + aTempList);
                } else {
                    temp = new File(path + File.separator + aTempList);
                }
                if (temp.isFile()) {
                    temp.delete();
                }
                if (temp.isDirectory()) {
                    deleteDirContents(path + "/" + aTempList);
                    deleteFileOrDir(path + "/" + aTempList);
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * listFiles gives null for a non-directory or unreadable path, which counts as 0. With
     * recursive true, every entry at every depth is counted, directories included: a folder
     * holding two files and a subfolder of three files gives 3 + 3 = 6.
     */
    public static long countFiles(File path, boolean recursive) {
        File[] files = path.listFiles();
        if (files == null) {
            return 0;
        }
        long count = files.length;
        for (File file : files) {
            if (file.isDirectory()) {
                count += countFiles(file, recursive);
                if (!recursive) {
                    count -= 1;
                }
            }
        }
        return count;
    }

    public static void renameFile(String originPath, String dstPath) {
        // A missing source or a failed renameTo leaves both paths untouched.
        File originFile = new File(originPath);
        if (originFile.exists()) {
            File newFile = new File(dstPath);
            if (originFile.renameTo(newFile)) {
                deleteFileOrDir(originPath);
            }
        }
    }

    /**
     * Creates or truncates the file and writes content in the platform default charset. The stream
     * is closed even when the write throws, and the IOException reaches the caller.
     */
    public static void writeTextFile(String filename, String content) throws IOException {
        File file = new File(filename);
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            fileOutputStream.write(content.getBytes());
        } finally {
            fileOutputStream.close();
        }
    }

    /**
     * 下载文件
     */
    public static void downloadFile(
            DownloadFileResultBean fileResultBean, String folderPath,
            boolean overwrite, DownloadListener downloadListener) {
        // hasReadPercent is the last percent reported to onProgress, and readedSize is the running
        // byte count.
        int hasReadPercent = 0;
        long readedSize = 0;
        // A missing bean, a null name or a non-positive size is reported as onFailure with an
        // empty name. The bean's stream is still closed so it is not left open.
        if (fileResultBean == null ||
                fileResultBean.getFileName() == null ||
                fileResultBean.getFileSize() <= 0) {
            if (downloadListener != null) {
                downloadListener.onFailure("");
            }
            if (fileResultBean != null && fileResultBean.getInputStream() != null) {
                try {
                    fileResultBean.getInputStream().close();
                } catch (Exception e) {
                    LogUtils.logWarning(TAG, e.getMessage());
                }
            }
            return;
        }
        // The file is saved under its name with a png or jpg extension removed, which
        // findImageFile's stripped-name lookup can later find.
        String fileName = stripImageExtension(fileResultBean.getFileName());
        FileOutputStream fos = null;
        try {
            long fileSize = fileResultBean.getFileSize();
            if (null != fileName) {
                if (downloadListener != null) {
                    downloadListener.onStart(fileName);
                }
                //目标文件
                File file = new File(folderPath + File.separator + fileName);
                // Canonical paths resolve .. and links, so a name such as ../x that would land
                // outside folderPath is refused with onFailure before anything is written.
                if (!isInsideDir(new File(folderPath + File.separator), file)) {
                    LogUtils.logDebug(TAG, "文件" + fileName + "不在目标目录中: " + folderPath);
                    if (downloadListener != null) {
                        downloadListener.onFailure(fileName);
                    }
                    fileResultBean.getInputStream().close();
                    return;
                }
                // With overwrite false, an existing file counts as done: onFinish is reported
                // without reading the stream. With overwrite true, the file is deleted and
                // downloaded again.
                if (file.exists()) {
                    if (!overwrite) {
                        LogUtils.logDebug(TAG, "文件" + fileName + "存在无需下载.");
                        fileResultBean.getInputStream().close();
                        if (downloadListener != null) {
                            downloadListener.onFinish(fileName);
                        }
                        return;
                    } else {
                        LogUtils.logDebug(TAG, "文件" + fileName + "存在,删除");
                        file.delete();
                    }
                }
                File dirs = new File(folderPath);
                // Creates the whole folder chain when it is missing; if that fails, the download
                // is reported through onFailure.
                if (dirs.isDirectory() || dirs.mkdirs()) {
                    //创建写入文件
                    fos = new FileOutputStream(new File(folderPath + File.separator + fileName));
                    int temp = 0;
                    byte[] buffer = new byte[512];
                    int newPercent;
                    if (fileSize == 0) {
                        fileSize = (long) 1e4;
                    }
                    while ((temp = fileResultBean.getInputStream().read(buffer)) != -1) {
                        readedSize += temp;
                        if (downloadListener != null &&
                                ((newPercent = (int) (readedSize / (float) fileSize * 100)) - hasReadPercent > 5)) {
                            hasReadPercent = newPercent;
                            downloadListener.onProgress(hasReadPercent);
                        }
                        fos.write(buffer, 0, temp);
                    }
                    // Both streams are closed before onFinish, so the listener is called after the
                    // file is fully written.
                    fos.close();
                    fileResultBean.getInputStream().close();
                    if (downloadListener != null) {
                        downloadListener.onFinish(fileName);
                    }
                } else {
                    LogUtils.logDebug(TAG, "Create folder failed!" + folderPath);
                    if (downloadListener != null) {
                        downloadListener.onFailure(fileName);
                    }
                    fileResultBean.getInputStream().close();
                }
            }
        } catch (Exception e) {
            // Any read, write or close error during the download lands here: onFailure gets the
            // stripped name, and both the output and the bean's stream are closed.
            LogUtils.logWarning(TAG, e.getMessage());
            if (downloadListener != null) {
                downloadListener.onFailure(fileName);
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e3) {
                    LogUtils.logWarning(TAG, e3.getMessage());
                }
            }
            try {
                fileResultBean.getInputStream().close();
            } catch (Exception e2) {
                LogUtils.logWarning(TAG, e2.getMessage());
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator makes the prefix test match whole folder names, so a folder
        // /data/a does not accept /data/ab/x.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    public static boolean isModuleFileExists(String fileName) {
        // Creates the module folder if needed and checks for fileName directly inside it.
        String folderPath = getOrCreateDir(SeatsApp.getInstance(),
                "module").getAbsolutePath();
        File file = new File(folderPath + File.separator + fileName);
        return file.exists();
    }

    /**
     * 删除旧的同名模块文件
     */
    public static void deleteOldModuleFiles(String moduleType) {
        // Removes every plain file in module whose name starts with moduleType and "_". Subfolders
        // are left alone.
        File moduleDir = getOrCreateDir(SeatsApp.getInstance(), "module");
        if (!moduleDir.isDirectory()) {
            return;
        }
        File[] files = moduleDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // The underscore bounds the prefix: for moduleType seat, seat_1.bin is deleted but
                // seatbelt_1.bin is kept.
                if (file.isFile() && file.getName().startsWith(moduleType + "_")) {
                    LogUtils.logWarning(TAG, "=====删除旧的升级文件：" + file.getName());
                    file.delete();
                }
            }
        }
    }

    public static String getTtsModelDir(Context context) {
        String baiduTTS = "baiduTTS";
        // A folder of this name at the root of shared external storage is used first. When it
        // cannot be created, the app-specific external folder is used, and a RuntimeException is
        // thrown if that also fails.
        String baiduPath = Environment.getExternalStorageDirectory().toString() + "/" + baiduTTS;
        if (ensureDirExists(baiduPath)) {
            return baiduPath;
        }
        String internalTtsFolder = context.getExternalFilesDir(baiduTTS).getAbsolutePath();
        if (!ensureDirExists(internalTtsFolder)) {
            throw new RuntimeException("create model resources dir failed :" + internalTtsFolder);
        }
        return internalTtsFolder;
    }

    public static boolean ensureDirExists(String pathStr) {
        // Returns true when something already exists at the path, even a plain file, or when
        // mkdirs creates it with any missing parents.
        boolean retValue = true;
        File path = new File(pathStr);
        if (!path.exists()) {
            retValue = path.mkdirs();
        }
        return retValue;
    }

    public static void copyAsset(AssetManager assets,
                                 String filename, String dest, boolean d) throws IOException {
        File file = new File(dest);
        // d forces the copy; without it an existing dest is kept. The asset is streamed in 1 KB
        // chunks, and the output stream is closed before the input, each even if the other close
        // throws.
        if (d || (!d && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = assets.open(filename);
                fos = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int size = 0;
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            }
        }
    }
}
