/*
 * Hands out per-kind folders under the shared file cache directory, creating each on first
 * request, and saves bitmaps as JPEG files. Every save goes through fileName, which turns a
 * path-like name into its MD5 plus ".jpg". It then goes through write, which reports the saved
 * path or null. One instance is shared app-wide through getInstance.
 */
package com.norvilia.withme.module.app.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.norvilia.social.util.StorageUtils;
import com.norvilia.withme.http.RequestSigner;
import com.norvilia.withme.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's files, under the same fileCache folder as StorageUtils (ext/WithMe/fileCache, or the
 * app cache dir without external storage), one sub-folder per kind. Folders are made on first use.
 * Saved images are JPEG files named name + ".jpg"; a name holding a path separator (a source
 * path) is replaced by its MD5, so getCacheFilePath finds what saveBitmapWithSize wrote to
 * getTempPath.
 */
public class FileCache {

    private static FileCache instance;

    private Context context;

    private FileCache(Context context) {
        // Only the application context is kept, so the shared instance keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first callers cannot make two instances. Contexts passed on later
     * calls are ignored.
     */
    public static synchronized FileCache getInstance(Context context) {
        if (instance == null) {
            instance = new FileCache(context);
        }
        return instance;
    }

    public static boolean fileExists(String path) {
        // A path that StringUtil.isBlank rejects returns false before any File is made.
        return !StringUtil.isBlank(path) && new File(path).exists();
    }

    public static void deleteFile(String path) {
        if (fileExists(path)) {
            new File(path).delete();
        }
    }

    public String getCachePath() {
        return StorageUtils.getFileCacheDir(context);
    }

    private String getDir(String name) {
        // Checks on every call and creates the folder when it is missing, then returns its path.
        File dir = new File(getCachePath(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public String getSnapshotPath() {
        return getDir("snapshot");
    }

    public String getPhotosPath() {
        return getDir("photos");
    }

    public String getCachePhotoPath() {
        return getDir("cachePhotos");
    }

    public String getAudiosPath() {
        return getDir("audios");
    }

    public String getApksDir() {
        return getDir("apks");
    }

    public String getTempPath() {
        return getDir("temp");
    }

    public File getImageLoaderDir() {
        return new File(getDir("imageLoader"));
    }

    /**
     * Where the compressed copy of a source image is kept in getTempPath.
     */
    public String getCacheFilePath(String path) {
        // Uses the same fileName mapping as the saves, so for a source path p it names the file
        // that saveBitmapWithSize(getTempPath(), p, ...) writes.
        return new File(getTempPath(), fileName(path)).getPath();
    }

    /**
     * A new file for the camera to write to, or null when it can't be made.
     */
    public Uri createCameraUri() {
        try {
            // The millisecond timestamp makes each name distinct. An existing file of that name is
            // reused rather than treated as a failure.
            File file = new File(getDir("camera"), "IMG_" + System.currentTimeMillis() + ".jpg");
            if (file.exists() || file.createNewFile()) {
                return Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saves at quality 100. Returns the file path, or null when writing fails.
     */
    public String saveBitmap(String dir, String name, Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail, so the file size is not bounded.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return write(new File(dir, fileName(name)), baos.toByteArray());
    }

    /**
     * Saves with the JPEG quality lowered until the file is about sizeKb kB (see
     * StorageUtils.toJpegBytesLimited). Returns the file path, or null when writing fails.
     */
    public String saveBitmapWithSize(String dir, String name, Bitmap bitmap, int sizeKb) {
        return write(new File(dir, fileName(name)), StorageUtils.toJpegBytesLimited(bitmap, sizeKb));
    }

    /**
     * Saves to the exact path (see StorageUtils.saveBitmapToFile). An existing file is replaced
     * only when overwrite is true.
     */
    public void saveBitmapToFile(String path, Bitmap bitmap, int preferSizeKb, boolean overwrite) {
        if (!overwrite && fileExists(path)) {
            return;
        }
        StorageUtils.saveBitmapToFile(path, bitmap, preferSizeKb);
    }

    /**
     * Example: "avatar" becomes "avatar.jpg", while "/sdcard/DCIM/a.jpg" becomes its 32-character
     * hex MD5 plus ".jpg", which flattens a path into one file name. The name must not be null,
     * since contains is called on it.
     */
    private static String fileName(String name) {
        return (name.contains(File.separator) ? RequestSigner.md5(name) : name) + ".jpg";
    }

    private static String write(File file, byte[] bytes) {
        // No bytes means there is nothing to write, so null is returned, as for a failed write.
        if (bytes == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
            // The path is returned inside try, but the finally block still closes the stream
            // first.
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
