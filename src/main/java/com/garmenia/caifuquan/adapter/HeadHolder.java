/*
 * Package-private ViewHolder that looks up a banner container, a looping view pager and its circle
 * page indicator from a header item view.
 */
package com.garmenia.caifuquan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.normelor.base.view.looppager.CirclePageIndicator;
import com.normelor.base.view.looppager.LoopViewPager;
import com.garmenia.caifuquan.R;

class HeadHolder extends RecyclerView.ViewHolder {
    public RelativeLayout rl_banner;
    /**
     * The pager and indicator are only looked up here. Wiring them together is left to the code
     * that binds this holder.
     */
    public LoopViewPager viewpager;
    public CirclePageIndicator indicator;
    public HeadHolder(View itemView) {
        super(itemView);
        rl_banner = itemView.findViewById(R.id.rl_banner);
        viewpager = itemView.findViewById(R.id.viewpager);
        indicator = itemView.findViewById(R.id.indicator);
    }
}
