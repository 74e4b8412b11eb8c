/*
 * Opens a full-screen black ViewPager over picture URLs passed in an intent. Each page is an
 * ImageView filled by universal-image-loader, and tapping it finishes the activity. newIntent
 * packs the URLs, thumbnail rects and start position. onCreate reads them back, builds the pager
 * and, on a first launch with a rect for the start page, waits for the first pre-draw to run
 * zoomIn.
 */
package com.normelor.base.view.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen viewer of a list of picture URLs, one per page, loaded with universal-image-loader.
 * The first picture zooms in from the bounds of its thumbnail when one is given; a tap closes it.
 */
public class GalleryAnimationActivity extends Activity {

    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_RECTS = "rects";
    private static final String EXTRA_POSITION = "position";

    /**
     * rects may be null or shorter than urls; onCreate then skips the zoom.
     */
    public static Intent newIntent(Context context, ArrayList<String> urls, ArrayList<AnimationRect> rects, int position) {
        Intent intent = new Intent(context, GalleryAnimationActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        intent.putParcelableArrayListExtra(EXTRA_RECTS, rects);
        intent.putExtra(EXTRA_POSITION, position);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        ArrayList<AnimationRect> rects = getIntent().getParcelableArrayListExtra(EXTRA_RECTS);
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);

        final ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing URL list yields an empty pager instead of a crash.
                return urls == null ? 0 : urls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(GalleryAnimationActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The view must be added to the container here; the returned object is the view
                // itself, which isViewFromObject compares by identity.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.getInstance().displayImage(urls.get(position), imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.setCurrentItem(position);
        setContentView(pager);

        // Only a fresh launch zooms, so recreation after rotation does not replay it; the checks
        // keep a short list or a null entry from throwing.
        if (savedInstanceState == null && rects != null && position < rects.size() && rects.get(position) != null
                && rects.get(position).imageViewRect != null) {
            final Rect from = rects.get(position).imageViewRect;
            pager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the zoom runs once. By pre-draw the pager is laid out and
                    // its size is known, and returning true lets the frame draw.
                    pager.getViewTreeObserver().removeOnPreDrawListener(this);
                    zoomIn(pager, from);
                    return true;
                }
            });
        }
    }

    /** Scales the pager from the thumbnail's screen bounds up to its own. */
    private void zoomIn(View view, Rect from) {
        // Without a size or a thumbnail area, the scale factors would divide by zero or be zero,
        // so the pager is shown without animation.
        if (view.getWidth() == 0 || view.getHeight() == 0 || from.isEmpty()) {
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // A top-left pivot lets the translation alone place the scaled pager over the thumbnail.
        // Each axis scales separately: a 200x200 thumbnail at (100, 400) against a 1080x1920 pager
        // at (0, 0) starts at 0.185 by 0.104, moved by (100, 400), then animates back over 300 ms.
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX((float) from.width() / view.getWidth());
        view.setScaleY((float) from.height() / view.getHeight());
        view.setTranslationX(from.left - location[0]);
        view.setTranslationY(from.top - location[1]);
        view.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300).start();
    }
}
