/*
 * Builds one full-size, centre-cropped ImageView per page and loads the page's picture URL into it
 * through the shared image loader options. The view itself serves as the page key, so
 * isViewFromObject compares identity, and destroyItem removes that same view from the container.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.caifuquan.bean.AvaterBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One picture per page of the goods detail banner. A bean without an avatar (the placeholder for
 * goods without pictures) shows the default image.
 */
public class GoodsdetailPagerAdapter extends PagerAdapter {
    private Context context;
    private List<AvaterBean> list;

    public GoodsdetailPagerAdapter(Context context, List<AvaterBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the very view that it added.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The view is attached before the load starts, so the loader fills a view that is already
        // on screen.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageLoader.getInstance().displayImage(list.get(position).getAvatar(), imageView,
                ImageLoadOptions.getInstance().getDisPlayImgOption());
        return imageView;
    }
}
