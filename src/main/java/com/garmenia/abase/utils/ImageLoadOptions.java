/*
 * Holds four image-loader display option sets, built once in a lazily created singleton and shared
 * by every caller of getInstance. Each set starts from the same builder: one placeholder resource
 * for loading, empty URI and failure, memory and disk caching, EXIF orientation applied and
 * RGB_565 bitmaps, which take two bytes per pixel instead of four and have no alpha channel.
 */
package com.garmenia.abase.utils;

import android.graphics.Bitmap;

import com.garmenia.caifuquan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Shared universal-image-loader display options (memory + disk cache, RGB_565).
 */
public class ImageLoadOptions {
    /**
     * Created on the first getInstance call. The method is synchronized, so two threads calling it
     * at once cannot build two instances.
     */
    private static ImageLoadOptions instance;

    private final DisplayImageOptions avatarOption;
    private final DisplayImageOptions disPlayImgOption;
    private final DisplayImageOptions disPlayImgOptionWhite;
    private final DisplayImageOptions roundImageOption;

    private ImageLoadOptions() {
        avatarOption = builder(R.mipmap.default_avatar_circle).build();
        disPlayImgOption = builder(R.drawable.default_image).build();
        // A colour resource serves as the placeholder, so a blank white area shows in place of the
        // default image.
        disPlayImgOptionWhite = builder(R.color.white).build();
        // Same placeholder and caching as disPlayImgOption; the displayer rounds the corners with
        // a 12 pixel radius.
        roundImageOption = builder(R.drawable.default_image).displayer(new RoundedBitmapDisplayer(12)).build();
    }

    public static synchronized ImageLoadOptions getInstance() {
        if (instance == null) {
            instance = new ImageLoadOptions();
        }
        return instance;
    }

    /**
     * The options are immutable once built, so the four sets can be shared freely.
     */
    private static DisplayImageOptions.Builder builder(int defaultRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /** Avatars: default round avatar while loading or on failure. */
    public DisplayImageOptions getAvatarOption() {
        return avatarOption;
    }

    /** Goods and banner pictures. */
    public DisplayImageOptions getDisPlayImgOption() {
        return disPlayImgOption;
    }

    /** Like getDisPlayImgOption, with a plain white placeholder. */
    public DisplayImageOptions getDisPlayImgOptionWhite() {
        return disPlayImgOptionWhite;
    }

    /** Pictures with rounded corners. */
    public DisplayImageOptions getRoundImageOption() {
        return roundImageOption;
    }
}
