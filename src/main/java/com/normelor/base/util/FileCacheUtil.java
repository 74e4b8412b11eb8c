package com.normelor.base.util;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folders, as paths ending in "/": the root is the external cache dir (the
 * internal one when there is no external storage), getCacheDir() is the internal cache dir.
 */
public class FileCacheUtil {

    private static FileCacheUtil instance;
    private final String rootCacheDir;
    private final String cacheDir;

    private FileCacheUtil(Context context) {
        File external = context.getExternalCacheDir();
        File internal = context.getCacheDir();
        rootCacheDir = (external != null ? external : internal).getAbsolutePath() + "/";
        cacheDir = internal.getAbsolutePath() + "/";
    }

    public static void init(Context context) {
        instance = new FileCacheUtil(context.getApplicationContext());
    }

    public static FileCacheUtil getInstance() {
        return instance;
    }

    public String getRootCacheDir() {
        return rootCacheDir;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getFileCacheDir() {
        return rootCacheDir + "file/";
    }

    public String getPicCacheDir() {
        return rootCacheDir + "pic/";
    }

    public String getVideoCacheDir() {
        return rootCacheDir + "video/";
    }

    public String getVoiceCacheDir() {
        return rootCacheDir + "voice/";
    }

    /** Deletes every file under the root cache dir; the folders stay so later writes still work. */
    public void deleteExternalAllCache(Context context) {
        deleteFiles(new File(rootCacheDir));
    }

    private static void deleteFiles(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteFiles(child);
            } else {
                child.delete();
            }
        }
    }
}
