/*
 * Shows advertisements as swipeable image pages with titles, where each image is half the screen
 * width tall. Tapping an image opens a goods detail, a web page or a goods list, depending on the
 * ad type. Each page is inflated fresh in instantiateItem, removed in destroyItem, and its view is
 * also the key object the pager matches against.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelor.base.util.DensityUtil;
import com.garmenia.abase.ui.WebviewActivity;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.Advertise;
import com.garmenia.caifuquan.ui.goods.GoodsDetailActivity;
import com.garmenia.caifuquan.ui.goods.GoodsListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdViewPageAdapter extends PagerAdapter {
    private Context context;
    private List<Advertise> list;
    private DisplayImageOptions options;
    private int width;

    public AdViewPageAdapter(Context context, List<Advertise> list) {
        this.context = context;
        this.list = list;
        options = ImageLoadOptions.getInstance().getDisPlayImgOptionWhite();
        // The window width is read once here, so a later change of orientation does not resize the
        // pages.
        width = DensityUtil.getInstance(context).getWindowWidth();
    }


    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_ad_viewpager, null);
        ImageView imageView = view.findViewById(R.id.imageview);
        final TextView tv_title = view.findViewById(R.id.tv_title);
        // The cast requires the image's parent in the item layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Sets the height to half the width measured at construction; for example, 1080 px wide
        // gives 540 px.
        params.height = width / 2 ;
        imageView.setLayoutParams(params);
        final Advertise advertise = list.get(position);

        tv_title.setText(advertise.getName());
        ImageLoader.getInstance().displayImage(advertise.getImage(), imageView, options);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any type other than detail, link or list does nothing on tap. Putting the
                // constant first keeps a null type from throwing.
                if("detail".equals(advertise.getType())){// 商品详情
                    GoodsDetailActivity.startActivity(context , advertise.getValue());
                }else if("link".equals(advertise.getType())){
                    WebviewActivity.startActivity(context , advertise.getValue() , advertise.getName() , false);
                }else if("list".equals(advertise.getType())){// 商品列表
                    GoodsListActivity.startActivity(context , advertise.getName() , advertise.getValue());
                }
            }
        });
        container.addView(view, 0);

        return view;
    }

}
