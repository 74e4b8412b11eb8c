package com.normelor.base.util.corp;

import android.net.Uri;

import com.normelor.base.util.FileCacheUtil;

import java.io.File;

/** Where the captured or cropped photo is written: one fixed file in the picture cache folder. */
public class CropParams {

    public static final String CROP_FILE_NAME = "crop_cache_file.jpg";

    public Uri uri;

    public CropParams() {
        File dir = new File(FileCacheUtil.getInstance().getPicCacheDir());
        dir.mkdirs();
        uri = Uri.fromFile(new File(dir, CROP_FILE_NAME));
    }
}
