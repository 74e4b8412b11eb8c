/*
 * Hosts two CashListFragment tabs, cash wealth and withdrawal limit, in a ViewPager with a sliding
 * tab strip. startActivity puts a "type" extra on the intent, and onCreate reads it before
 * initView so that addData can open the matching tab. A page change listener keeps currFragment in
 * step with the visible page.
 */
package com.garmenia.caifuquan.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.normelor.base.util.DensityUtil;
import com.astuetz.PagerSlidingTabStrip;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.ui.BaseCommonFragment;
import com.garmenia.caifuquan.R;

import java.util.ArrayList;
import java.util.List;

public class CashListActivity extends BaseCommonAcitivty {
    /**
     * Read from the "type" extra with a default of 0; any value other than TYPE_WCASH opens the
     * second tab.
     */
    private int type; //0 提现现金财富 1 提现额度

    /**
     * These values serve both as the page index and as the "type" argument given to each fragment.
     */
    public static final int TYPE_WCASH = 0;
    public static final int TYPE_WLIMIT = 1;

    /**
     * page滑动提示标签
     */
    public PagerSlidingTabStrip pagerTabs;
    /**
     * viewpage切换
     */
    protected ViewPager viewPager;

    /**
     * Titles are looked up by page position, so they must stay in the same order as the fragments
     * list.
     */
    protected String[] titles = {"现金财富", "提现额度"};
    protected List<BaseCommonFragment> fragments;
    private BaseCommonFragment currFragment;
    private BaseCommonFragment wcashFragment;
    private BaseCommonFragment withdrawFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar and swipe-back are turned off; the layout provides its own back button.
        setShowToolBar(false);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_cash_history);
        type = getIntent().getIntExtra("type", 0);
        initTitleView();
        initView();
    }

    /**
     * Launcher helper; pass TYPE_WCASH or TYPE_WLIMIT.
     */
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, CashListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        pagerTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pagerTabs.setTextColorResource(R.color.black);
        pagerTabs.setSelectedTextColorResource(R.color.black);
        pagerTabs.setTextSize(DensityUtil.sp2px(this, 16));
        pagerTabs.setTabPaddingLeftRight(5);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept.
        viewPager.setOffscreenPageLimit(0);

        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // addData uses both viewPager and pagerTabs, so it runs after they are found.
        addData();
    }

    @Override
    protected void initTitleView() {
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Tracks the selected page so currFragment matches what is shown.
            currFragment = fragments.get(position);
        }
    };

    @Override
    protected void click(View view) {

    }

    private void addData() {
        fragments = new ArrayList<BaseCommonFragment>();

        // Both tabs use the same fragment class and differ only in the "type" argument.
        wcashFragment = new CashListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_WCASH);
        wcashFragment.setArguments(bundle);
        fragments.add(wcashFragment);

        withdrawFragment = new CashListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", TYPE_WLIMIT);
        withdrawFragment.setArguments(bundle2);
        fragments.add(withdrawFragment);

        viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(onPageChangeListener);
        pagerTabs.setUnderlineHeight(1);
        // The strip reads its titles from the pager's adapter, so it is attached after setAdapter.
        pagerTabs.setViewPager(viewPager);
        pagerTabs.setShouldExpand(false);
        pagerTabs.setAllCaps(false);//默认TabTitle全部大写改为false

        // For example, type 1 sets currFragment to fragments.get(1) and shows page 1.
        if (type == TYPE_WCASH) {
            currFragment = fragments.get(0);
            viewPager.setCurrentItem(0);
        } else {
            currFragment = fragments.get(1);
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Serves fragments from the shared list by position, takes the count from the list size and
     * the tab titles from the titles array.
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter {
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
