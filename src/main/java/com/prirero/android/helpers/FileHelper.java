/*
 * Static file helpers around the app cache directory. They copy a stream into a file, either in
 * the cache root or in a sub dir created on demand, and both cache writers go through createFile.
 * They also look up a cached file, delete a tree recursively, check that a file is readable, and
 * build a FileProvider content URI plus the read-grant flag that goes with it.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.prirero.android.BuildConfig;
import com.prirero.android.PrireRoApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileHelper {

    private static int kiloByteLength = 1024;
    /**
     * Copy buffer size is 1024 * 100 = 102400 bytes. The field is public and not final, so the
     * size can be changed for every later createFile call.
     */
    public static int readBufferDefaultSize = kiloByteLength * 100;

    private FileHelper() {
    }

    /**
     * Depth-first: children are deleted before their parent, because a directory must be empty to
     * be removed. A null or missing file is ignored, and the results of delete are not checked.
     */
    public static void deleteFolder(File file) {
        if (file != null) {
            if (file.exists()) {
                if (file.isDirectory()) {
                    for (File f : file.listFiles()) {
                        deleteFolder(f);
                    }
                }
                file.delete();
            }
        }
    }

    public static File createCacheSubDirFile(InputStream stream, String cacheSubDirName, String endFilePath) throws IOException {

        // Create the sub dir of the cache dir if needed, then write the file into it
        File cacheDir = ExternalStorageHelper.getCacheDir(getAppContext());
        File cacheSubDir = new File(cacheDir, cacheSubDirName);

        // The sub dir is created with any missing parents. The method fails with an IOException
        // only when it does not exist and mkdirs cannot create it.
        if (!cacheSubDir.exists()) {
            if (!cacheSubDir.mkdirs()) {
                throw new IOException("Unable to create dir: " + cacheSubDirName);
            }
        }

        return createFile(stream, endFilePath, cacheSubDir);
    }

    private static PrireRoApplication getAppContext() {
        return PrireRoApplication.getInstance();
    }

    public static File createCacheDirFile(InputStream stream, String endFilePath, Context appContext) throws IOException {
        File cacheDir = ExternalStorageHelper.getCacheDir(appContext);
        return createFile(stream, endFilePath, cacheDir);
    }

    /**
     * The file parameter is the parent directory and endFilePath is resolved under it. Parent
     * directories inside endFilePath are not created here. An existing file at that path is
     * deleted and then written fresh.
     */
    public static File createFile(InputStream stream, String endFilePath, File file) throws IOException {
        File localFile = new File(file, endFilePath);
        if (localFile.exists()) {
            localFile.delete();
        }
        FileOutputStream out = new FileOutputStream(localFile);
        int read;
        byte[] buffer = new byte[readBufferDefaultSize];

        try {
            // Copies chunk by chunk until read signals the end of the stream. Only the bytes
            // actually read are written on each pass.
            while ((read = stream.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            // The caller's stream is consumed and closed here, also when the copy fails.
            stream.close();
            out.close();
        }

        return localFile;
    }

    /**
     * Returns null when nothing is cached under endFilePath, so callers must check for null before
     * use.
     */
    public static File getFileCached(String endFilePath, Context appContext) {
        File cacheDir = ExternalStorageHelper.getCacheDir(appContext);
        File localFile = new File(cacheDir, endFilePath);
        if (!localFile.exists()) {
            localFile = null;
        }
        return localFile;
    }

    public static Uri getUriFromFile(File file) {
        Context appContext = getAppContext();
        // The authority must match the FileProvider declared for the app. FileProvider rejects
        // files outside its configured paths.
        return FileProvider.getUriForFile(appContext, BuildConfig.FILE_PROVIDER_AUTHORITY, file);
    }

    /**
     * Meant to be added to an Intent that carries a URI from getUriFromFile, so the receiving app
     * may read it.
     */
    public static int getReadPermissionFlags() {
        return Intent.FLAG_GRANT_READ_URI_PERMISSION;
    }

    public static void validate(File file) throws FileNotFoundException {
        if (!isValid(file)) {
            throw new FileNotFoundException("File not found or unable to read from file");
        }
    }

    /**
     * A null, missing or unreadable file is invalid. A readable directory passes this check.
     */
    public static boolean isValid(File file) {
        return file != null && file.exists() && file.canRead();
    }
}
