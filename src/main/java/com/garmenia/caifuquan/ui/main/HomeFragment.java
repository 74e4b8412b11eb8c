package com.garmenia.caifuquan.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.Logger;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.ToastUtil;
import com.normelor.base.view.looppager.CirclePageIndicator;
import com.normelor.base.view.looppager.LoopViewPager;
import com.normelor.base.view.looppager.SpeedScroller;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonFragment;
import com.garmenia.abase.ui.WebviewActivity;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.abase.utils.LoginUtils;
import com.garmenia.abase.utils.PermissionUtils;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.abase.views.RecyclerViewGridDivider;
import com.garmenia.abase.views.RefreshLayout;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.AdViewPageAdapter;
import com.garmenia.caifuquan.adapter.HomeCategoryAdapter;
import com.garmenia.caifuquan.adapter.HomeTypeAdapter;
import com.garmenia.caifuquan.bean.Advertise;
import com.garmenia.caifuquan.bean.CategoryBean;
import com.garmenia.caifuquan.bean.CategoryImage;
import com.garmenia.caifuquan.ui.LoginActivity;
import com.garmenia.caifuquan.ui.NearShopActivity;
import com.garmenia.caifuquan.ui.chat.MyChatActivity;
import com.garmenia.caifuquan.ui.goods.GoodsDetailActivity;
import com.garmenia.caifuquan.ui.goods.GoodsListActivity;
import com.garmenia.caifuquan.ui.goods.GoodsSearchActivity;
import com.garmenia.caifuquan.ui.goods.GoodsTypeListActivity;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */

public class HomeFragment extends BaseCommonFragment {
    private LoopViewPager viewpager; // 轮播图
    private CirclePageIndicator indicator;
    private RecyclerView rvCard;
    private RefreshLayout refreshLayout;
    private HomeTypeAdapter adapter;
    private List<CategoryImage> categoryBeanList = new ArrayList<CategoryImage>();

    private AdViewPageAdapter imageAdapter;
    private List<Advertise> mBanners;

    private LinearLayout ll_caifu, ll_tehui, ll_baokuan, ll_category, ll_near;
    private ImageView iv_scan, iv_chat;
    private TextView tv_search, iv_redPoint;

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
        refreshLayout = baseView.findViewById(R.id.refreshLayout);
        iv_scan = baseView.findViewById(R.id.iv_scan);
        tv_search = baseView.findViewById(R.id.tv_search);
        viewpager = baseView.findViewById(R.id.viewpager);
        indicator = baseView.findViewById(R.id.indicator);
        ll_caifu = baseView.findViewById(R.id.ll_caifu);
        ll_tehui = baseView.findViewById(R.id.ll_tehui);
        ll_baokuan = baseView.findViewById(R.id.ll_baokuan);
        ll_category = baseView.findViewById(R.id.ll_category);

        iv_chat = baseView.findViewById(R.id.iv_chat);
        iv_chat.setOnClickListener(this);
        iv_redPoint = baseView.findViewById(R.id.iv_red);
        ll_near = baseView.findViewById(R.id.ll_near);
        ll_near.setOnClickListener(this);

        rvCard = baseView.findViewById(R.id.rv_card);
        //设置固定大小
        rvCard.setHasFixedSize(true);
        //创建布局管理
        rvCard.setLayoutManager(new GridLayoutManager(getContext(), 4));
        //创建适配器，并且设置
        adapter = new HomeTypeAdapter(categoryBeanList);
        // The divider's column count of 4 matches the GridLayoutManager's span count.
        rvCard.addItemDecoration(new RecyclerViewGridDivider(4, DensityUtil.dipToPixels(getActivity(), 8), false));
        rvCard.setAdapter(adapter);


        // setImageTintList and setImageTintMode exist only from API 21, so older devices keep the
        // icons untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv_scan.setImageTintList(getResources().getColorStateList(R.color.color_tint_list));
            iv_scan.setImageTintMode(PorterDuff.Mode.SRC_ATOP);
            ((ImageView) baseView.findViewById(R.id.iv_tehui)).setImageTintList(getResources().getColorStateList(R.color.color_tint_list));
            ((ImageView) baseView.findViewById(R.id.iv_baokuan)).setImageTintList(getResources().getColorStateList(R.color.color_tint_list));
            ((ImageView) baseView.findViewById(R.id.iv_caifu)).setImageTintList(getResources().getColorStateList(R.color.color_tint_list));

            ((ImageView) baseView.findViewById(R.id.iv_tehui)).setImageTintMode(PorterDuff.Mode.SRC_ATOP);
            ((ImageView) baseView.findViewById(R.id.iv_baokuan)).setImageTintMode(PorterDuff.Mode.SRC_ATOP);
            ((ImageView) baseView.findViewById(R.id.iv_caifu)).setImageTintMode(PorterDuff.Mode.SRC_ATOP);

        }
        iv_scan.setOnClickListener(this);

        ll_baokuan.setOnClickListener(this);
        ll_tehui.setOnClickListener(this);
        ll_caifu.setOnClickListener(this);

        tv_search.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(onRefreshListener);
        // The refresh listener is called by hand below, so the first load starts together with the
        // spinner.
        refreshLayout.setRefreshing(true);

        onRefreshListener.onRefresh();

        // Registration is matched by the unregister in onDestroy; handleUIEvent receives events
        // only while registered.
        EventBus.getDefault().register(this);
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getAdvertise();
            getData();
        }
    };

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.iv_scan:
                //扫条形码页面
                if (MyApplication.getApplication().isLogined()) {
                    if (PermissionUtils.checkCameraPermission(getActivity())) {
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        startActivityForResult(intent, 999);
                    } else {
                        ToastUtil.toasts(getActivity(), "请先允许访问相机权限");
                    }
                } else {
                    LoginActivity.startActivity(getActivity(), true, "");
                }

                break;

            case R.id.tv_search:
                startActivity(new Intent(getActivity(), GoodsSearchActivity.class));
                break;

            case R.id.iv_chat:
                if (MyApplication.getApplication().isLogined()){
                    Intent intent = new Intent(getActivity(), MyChatActivity.class);
                    startActivity(intent);
                }else{
                    LoginActivity.startActivity(getActivity(),true,null);
                }
                break;

            case R.id.ll_tehui:

                GoodsTypeListActivity.startActivity(getActivity(), "特惠专区", "fav");
                break;

            case R.id.ll_caifu:

                GoodsTypeListActivity.startActivity(getActivity(), "财富专区", "wth");
                break;

            case R.id.ll_baokuan:

                GoodsTypeListActivity.startActivity(getActivity(), "爆款专区", "hot");
                break;

            case R.id.ll_near:
                Intent intent = new Intent(getActivity(), NearShopActivity.class);
                startActivity(intent);

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 处理二维码扫描结果
         */
        if (resultCode == Activity.RESULT_OK && requestCode == 999) {
            if (data != null) {
                //处理扫描结果
                String result = data.getStringExtra("result");
                Logger.d(TAG, result);
                StringBuffer pid = new StringBuffer("");
                // Takes the characters after "/pid/" up to the first '&' or the end of the string.
                // For ".../pid/123&x=1" the pid is "123". A result without "/pid/" leaves pid
                // empty, and the scan is then ignored.
                if (result.contains("/pid/")) {
                    int index = result.indexOf("/pid/");
                    for (int i = index + 5; i < result.length(); i++) {
                        if (result.charAt(i) == '&' ) {
                            break;
                        } else {
                            pid.append(result.charAt(i));
                        }
                    }
                    Logger.d(TAG, "pid============"+pid.toString());

                }
                // A logged-in user is bound with this pid straight away; otherwise the pid is
                // handed to the login screen.
                if (!TextUtils.isEmpty(pid.toString())){
                    if (MyApplication.getApplication().isLogined()) {
                        LoginUtils.getInstance(getActivity()).becomeSub(pid.toString());
                    } else {
                        LoginActivity.startActivity(getActivity(), true, pid.toString());
                    }

                }
            }
        }
    }

    public void getAdvertise() {

        List<Param> params = new ArrayList<>();

        BcjmHttp.postAsyn(HttpUrls.getAdvertiseList, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                Logger.e("获取首页轮播图失败");

            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {

                try {
                    // Only result 1 with an "advertise" array updates the banner. Failures and
                    // parse errors are only logged, unlike getData, which shows a toast.
                    if (response.getResult() == 1) {
                        if (response.getData() != null) {
                            if (response.getData().has("advertise")) {
                                JsonArray jsonArray = response.getData().get("advertise").getAsJsonArray();
                                // Gson turns the "advertise" array into Advertise objects.
                                List<Advertise> advertises = new Gson().fromJson(jsonArray, new TypeToken<List<Advertise>>() {
                                }.getType());
                                initBanner(advertises);

                            }

                        }
                    } else {
                        // On a non-1 result, the message is read from getError() without a null
                        // check. If that throws, the catch below logs it.
                        String errMsg = response.getError().getMsg();
                        Logger.e(errMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }
            }
        });
    }

    private void getData() {
        List<Param> params = new ArrayList<>();

        BcjmHttp.postAsyn(HttpUrls.getHomeGoodsList, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<List<CategoryBean>>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toastL(context, "获取商品列表失败");

            }

            @Override
            public void onResponse(ResultBean<List<CategoryBean>> response) {

                try {
                    // A result other than 1 shows the server's message when one is present, and a
                    // generic toast otherwise.
                    if (response.getResult() == 1) {
                        if (response.getData() != null) {
                            // Cleared first so a refresh replaces the grid instead of adding to
                            // it.
                            categoryBeanList.clear();
                            int size = response.getData().size();
                            // Only the first 7 category images go into the grid, and a fixed
                            // "list" entry is always added after them. The grid therefore holds 1
                            // to 8 cells, at most two rows of 4.
                            if (size > 7) {
                                size = 7;
                            }
                            for (int i = 0; i < size; i++) {
                                categoryBeanList.add(response.getData().get(i).getImage());
                            }
                            CategoryImage ci = new CategoryImage();
                            ci.setName("商品列表");
                            ci.setType("list");
                            ci.setValue("");
                            categoryBeanList.add(ci);
                            adapter.notifyDataSetChanged();

                            // Gets the full response list, so every category gets a section even
                            // when the grid shows only 7.
                            bindGoodsData(response.getData());
                        }
                    } else {
                        if (response.getError() != null) {
                            String errMsg = response.getError().getMsg();
                            ToastUtil.toastL(context, errMsg);
                        } else {
                            ToastUtil.toasts(context, "获取数据失败");

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.toastL(context, "数据解析错误");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the spinner that initView started or that the pull gesture showed.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 展示分类商品数据
     *
     * @param categaryBeanList
     */
    private void bindGoodsData(List<CategoryBean> categaryBeanList) {

        // Old sections are removed so a refresh does not stack a second copy of each category.
        ll_category.removeAllViews();
        for (int i = 0; i < categaryBeanList.size(); i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_category, null);
            ImageView imageView = view.findViewById(R.id.imageView);
            ImageView iv_icon = view.findViewById(R.id.iv_icon);
            TextView tv_title = view.findViewById(R.id.tv_title);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            linearLayoutManager.setSmoothScrollbarEnabled(true);
            linearLayoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);

            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // The banner height follows the window width, e.g. 1080 px / 3.23 gives 334 px.
            params.height = (int) (DensityUtil.getInstance(getActivity()).getWindowWidth() / 3.23);

            CategoryBean categaryBean = categaryBeanList.get(i);
            tv_title.setText(categaryBean.getCategory());

            Glide.with(context)
                    .load(categaryBean.getIcon())
                    .placeholder(R.mipmap.huangguan)
                    .into(iv_icon)
                    .onLoadStarted(context.getResources().getDrawable(R.mipmap.huangguan));

            ImageLoader.getInstance().displayImage(
                    categaryBean.getImage().getAvatar(),
                    imageView,
                    ImageLoadOptions.getInstance().getDisPlayImgOptionWhite());

            HomeCategoryAdapter adapter = new HomeCategoryAdapter(getActivity(), categaryBean.getList());
            recyclerView.setAdapter(adapter);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the image types "list", "detail" and "link" open a screen; any other
                    // type ignores the tap.
                    if ("list".equals(categaryBean.getImage().getType())) {
                        GoodsListActivity.startActivity(getActivity(), categaryBean.getImage().getName(), categaryBean.getImage().getValue());
                    } else if ("detail".equals(categaryBean.getImage().getType())) {
                        GoodsDetailActivity.startActivity(getActivity(), categaryBean.getImage().getValue());
                    } else if ("link".equals(categaryBean.getImage().getType())) {
                        WebviewActivity.startActivity(context, categaryBean.getImage().getValue(), categaryBean.getImage().getName(), false);
                    }
                }
            });

            ll_category.addView(view);
        }
    }

    /**
     * 初始化广告
     */
    public void initBanner(final List<Advertise> mBanners) {
        this.mBanners = mBanners;
        // A null or empty list shows nothing and schedules no scrolling.
        if (mBanners != null && mBanners.size() > 0) {
            // Drops any pending auto-scroll before setting up the new pager, so a refresh does not
            // leave two scroll loops running at once.
            mHandler.removeCallbacksAndMessages(null);
            // The pager setup is posted to mHandler, which was created with the fragment, so it
            // runs on that thread's queue after the current work.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    imageAdapter = new AdViewPageAdapter(context, mBanners);
                    viewpager.setAdapter(imageAdapter);
                    viewpager.setOnTouchListener(onTouchListener);
                    // All banner pages are kept alive offscreen.
                    viewpager.setOffscreenPageLimit(mBanners.size());
                    viewpager.setOnTouchListener(onTouchListener);

                    indicator.setViewPager(viewpager);
                    indicator.setFillColor(context.getResources().getColor(R.color.colorAccent));
                    indicator.setCurrentItem(0);

                    // A single banner gets no faster scroller and no auto-scroll.
                    if (mBanners.size() > 1) {
                        controlViewPagerSpeed(viewpager);
                        mHandler.postDelayed(runnable, 4000);
                    }
                }
            });
        }

    }

    private Handler mHandler = new Handler();

    /**
     * 广告自动滑动
     */
    private volatile boolean isSlide = false;//是否在滑动 ---Viewpager的图片效果
    /**
     * Auto-scroll step, run on mHandler every 4000 ms. It re-posts itself even when it skips a
     * step, so it only stops when isSlide() removes it or the fragment is destroyed. When the next index would pass the banner
     * count it jumps to index 1 without animation. With 3 banners and current item 3, 3 + 1 > 3,
     * so it jumps to 1; from item 1 it animates to 2.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isSlide && imageAdapter != null) {
                int currentItem = viewpager.getCurrentItem();
                if ((currentItem + 1) > mBanners.size()) {
                    viewpager.setCurrentItem(1, false);
                } else {
                    viewpager.setCurrentItem(currentItem + 1, true);
                }

            }
            mHandler.postDelayed(runnable, 4000);
        }
    };

    /**
     * Returns false so the ViewPager still gets every event and can handle the swipe. Down and
     * move cancel the pending auto-scroll; up, or a cancel when the refresh layout takes the
     * gesture over, schedules it again 4000 ms later.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isSlide();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    noSlide();
                    break;
                case MotionEvent.ACTION_MOVE:
                    isSlide();
                    break;
            }
            return false;
        }
    };

    public void isSlide() {

        isSlide = true;
        mHandler.removeCallbacks(runnable);

    }

    public void noSlide() {

        isSlide = false;
        mHandler.postDelayed(runnable, 4000);

    }

    /**
     * Swaps ViewPager's private mScroller field for a SpeedScroller so each page change takes 300
     * ms. If the field cannot be found or set, the exception is only printed and the pager keeps
     * its default scroller.
     */
    private void controlViewPagerSpeed(ViewPager viewPager) {
        try {

            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            SpeedScroller mScroller = new SpeedScroller(context, new LinearInterpolator());
            mScroller.setmDuration(300);
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUIEvent(Message message) {
        switch (message.what) {
            // Event 1017 re-reads the unread count stored for the current user under uid +
            // "not_read_msg", with 0 when none is stored.
            case 1017:
                //刷新消息小红点
                String uid = MyApplication.getApplication().getUid();
                int num = PreferenceUtils.getPrefInt(getActivity(), uid + "not_read_msg", 0);
                if (iv_redPoint != null) {
                    if (num > 0) {
                        // Counts above 99 show as "99+". A count of 0 or less hides the badge.
                        if (num > 99) {
                            iv_redPoint.setText("99+");
                        } else {
                            iv_redPoint.setText(num + "");
                        }
                        iv_redPoint.setVisibility(View.VISIBLE);
                    } else {
                        iv_redPoint.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);

    }
}
