/*
 * Shows a URL's image in an ImageView through the shared universal-image-loader instance. One
 * drawable stands in while loading, for a null or empty URL, and on failure. The round variant
 * adds a corner displayer to the same option set.
 */
package com.normelor.base.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/** universal-image-loader shortcuts that show a default image while loading and on failure. */
public class ImageLoadUtil {

    private static final ImageLoadUtil instance = new ImageLoadUtil();

    public static ImageLoadUtil getInstance() {
        return instance;
    }

    public void displayImgWithDefault(String url, ImageView imageView, int defaultRes) {
        ImageLoader.getInstance().displayImage(url, imageView, builder(defaultRes).build());
    }

    /** Same, with corners rounded by 5dp. */
    public void displayRoundImgWithDefault(String url, ImageView imageView, int defaultRes) {
        // 5dp in pixels, for example 15 at density 3, so the corners look the same across screens.
        int radius = DensityUtil.dipToPixels(imageView.getContext(), 5);
        ImageLoader.getInstance().displayImage(url, imageView,
                builder(defaultRes).displayer(new RoundedBitmapDisplayer(radius)).build());
    }

    /**
     * Returns the builder unbuilt so callers can add options, such as the displayer, before
     * build().
     */
    private DisplayImageOptions.Builder builder(int defaultRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true);
    }
}
