package com.normelor.base.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {

    /** Size in bytes of a file, or of everything under a folder; 0 when it does not exist. */
    public static long getFileSizes(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getFileSizes(child);
        }
        return size;
    }

    /** 512 gives "512B", 1536 gives "1.50KB", and so on up to GB. */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
