/*
 * Shows one product's details, fetched from the server by the id passed in the launch intent, and
 * lets the user collect it, share it, add it to the cart or buy it now. onCreate and onNewIntent
 * both read the "id" extra and call initData. The response fills the shared goods field, and
 * initLis then renders it through dataToView and attaches the action listeners, which stay
 * detached while goods is null. Cart and buy clicks store the action in pendingAction and open a
 * spec dialog. The action then runs through goToIntent, either at once or, when the user is not
 * logged in, after the login screen returns RESULT_OK to onActivityResult. Scroll callbacks from
 * the pull layout fade the header and move the back-to-top button through a main-thread Handler.
 */
package com.garmenia.caifuquan.ui.goods;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelor.base.util.FileCacheUtil;
import com.normelor.base.util.Logger;
import com.normelor.base.util.TimeUtil;
import com.normelor.base.util.ToastUtil;
import com.normelor.base.view.CircleImageView;
import com.normelor.base.view.looppager.CirclePageIndicator;
import com.normelor.base.view.looppager.LoopViewPager;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.GoodsdetailPagerAdapter;
import com.garmenia.caifuquan.bean.AvaterBean;
import com.garmenia.caifuquan.bean.BackSpeci;
import com.garmenia.caifuquan.bean.CommentBean;
import com.garmenia.caifuquan.bean.Goods;
import com.garmenia.caifuquan.bean.GoodsBean;
import com.garmenia.caifuquan.bean.ShareInfo;
import com.garmenia.caifuquan.bean.eventbus.EventMsgAddCart;
import com.garmenia.caifuquan.ui.LoginActivity;
import com.garmenia.caifuquan.ui.MainActivity;
import com.garmenia.caifuquan.ui.order.ConfirmOrderActivity;
import com.garmenia.caifuquan.utils.NumUtils;
import com.garmenia.caifuquan.utils.ShareUtil;
import com.garmenia.caifuquan.views.FlexibleRatingBar;
import com.garmenia.caifuquan.views.PullPushLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class GoodsDetailActivity extends BaseCommonAcitivty {
    private PullPushLayout mLayout;
    private View btnBack;
    private View btnShare;
    private View btnCar;
    private LoopViewPager mBannerPager;
    private CirclePageIndicator mIndicator;
    private TextView tv_price_desc;
    private TextView tv_saleinfo;
    private TextView goodsNameTv;
    private TextView goodsPriceTv;
    private TextView goodsPromoteTv;
    private TextView goodsSalesTv;
    private TextView commentCountTv;
    private TextView commomCommentTv;
    private FlexibleRatingBar ratingBar;
    private TextView titleTv;
    private WebView webView;
    private RelativeLayout push_top;
    private ImageView toTopImg;
    private TextView collectTv;
    /**
     * Loaded goods, null before the first response and after clearState. The click handlers that
     * dereference it are attached only while it is non-null, and the buy dialog and the order,
     * cart and collect requests read and update it.
     */
    private GoodsBean goods;
    private RelativeLayout titleBar;
    private LinearLayout commentLayout;
    /**
     * Id taken from the launch or new intent's "id" extra; it is sent to the detail request and
     * carried in the add-to-cart event.
     */
    private String goodsId;
    /**
     * 10dp in pixels, the right margin given to the back-to-top button on every reposition.
     */
    private int maiginRight;
    /**
     * 45dp in pixels, used as the back-to-top button's travel distance in onWebViewToTop; for
     * example 135 px at density 3.
     */
    private int topImgHeight;
    /**
     * These codes do double duty. CAR and BUY_SOON are also the values stored in pendingAction and used
     * as the login request code, so onActivityResult can resume the same action. All three must
     * stay distinct.
     */
    private final int REQUEST_CODE_COLLECT = 11;
    private final int REQUEST_CODE_CAR = 12;
    private final int REQUEST_CODE_BUY_SOON = 13;

    /**
     * Starting alpha (out of 255) of the back, share and cart button backgrounds, and the value
     * the header fade subtracts from; once the scroll alpha reaches it, those backgrounds are
     * fully transparent.
     */
    private int alphaMax = 180;

    private Drawable bgBackDrawable;
    private Drawable bgShareDrawable;
    private Drawable bgCarDrawable;
    private BuyClickView buyClickView;
    /**
     * Action waiting to run after the spec dialog or login: REQUEST_CODE_CAR,
     * REQUEST_CODE_BUY_SOON, or 0 after clearState. goToIntent treats any value but
     * REQUEST_CODE_CAR as buy now.
     */
    private int pendingAction;
    /**
     * Serializes the selected spec list for the add-to-cart request.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setContentView(R.layout.activity_goods_detail);
        // Views must be looked up before initData, because its response writes into them.
        initView();
        goodsId = getIntent().getStringExtra("id");
        // Without an id nothing is requested and initLis is never called, so this code does not
        // attach the collect, share, cart and buy listeners.
        if (!TextUtils.isEmpty(goodsId)) {
            initData();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }
    }

    /**
     * Launch helper; the id goes into the "id" extra that onCreate and onNewIntent read.
     */
    public static void startActivity(Context context, String goodsId) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("id", goodsId);
        context.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Transition initSharedElementEnterTransition() {
        final Transition sharedTransition = TransitionInflater.from(this).inflateTransition(android.R.transition.fade);
        sharedTransition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                        push_top,
                        push_top.getWidth() / 2,
                        push_top.getHeight() / 2,
                        push_top.getHeight() / 6,
                        Math.max(push_top.getWidth(), push_top.getHeight()));
                push_top.setBackgroundColor(getResources().getColor(R.color.white));
                circularReveal.setDuration(500);
                circularReveal.start();
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                sharedTransition.removeListener(this);
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        return sharedTransition;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private Transition initContentEnterTransition() {
        final Transition transition = TransitionInflater.from(this)
                .inflateTransition(R.transition.slide_and_fade);
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The parameter shadows the outer variable, but it is the transition that just
                // ended, so this still detaches the listener from it.
                transition.removeListener(this);
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        return transition;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent");
        // Resetting before the new request stops the previous product's data, comment rows and
        // pending action from carrying over while the request is in flight.
        clearState();
        // setIntent makes later getIntent calls see the new id rather than the original launch
        // intent.
        setIntent(intent);
        goodsId = intent.getStringExtra("id");
        if (!TextUtils.isEmpty(goodsId)) {
            initData();
        }
    }

    /**
     * Returns the screen to its empty state: placeholder texts, no listeners on the
     * goods-dependent buttons (initLis runs with goods null), an empty comment list and a hidden
     * web view.
     */
    private void clearState() {
        pendingAction = 0;
        goods = null;
        goodsPriceTv.setText("¥ 0.0");
        goodsNameTv.setText("");
        goodsSalesTv.setText("0 人已购买");
        commentCountTv.setText("");
        commomCommentTv.setText("综合评分：0 ");
        initLis();
        // dataToView appends comment rows without clearing, so the old rows must be removed here
        // or the next product would show both lists.
        commentLayout.removeAllViews();
        webView.setVisibility(View.GONE);
        // Same scroll call that the back-to-top button uses.
        mLayout.scrollTo(10,10);
    }

    /**
     * Attaches or detaches the listeners together with the data. With goods set, it renders
     * through dataToView first and then wires the more-comments, buy, cart, collect and share
     * views to this activity. With goods null, it removes those listeners, because most of those
     * click branches dereference goods.
     */
    public void initLis() {
        if (goods != null) {
            dataToView();
            findViewById(R.id.tv_more_comments).setOnClickListener(this);
            findViewById(R.id.buy_soone_tv).setOnClickListener(this);
            findViewById(R.id.add_to_cart).setOnClickListener(this);
            collectTv.setOnClickListener(this);
            btnShare.setOnClickListener(this);
        } else {
            findViewById(R.id.tv_more_comments).setOnClickListener(null);
            findViewById(R.id.buy_soone_tv).setOnClickListener(null);
            findViewById(R.id.add_to_cart).setOnClickListener(null);
            btnShare.setOnClickListener(null);
            collectTv.setOnClickListener(null);
        }
    }

    /**
     * Looks up every view the class keeps and wires the three buttons that do not need goods:
     * back, back-to-top and cart.
     */
    private void findView() {
        push_top = (RelativeLayout) findViewById(R.id.push_top);
        mLayout = (PullPushLayout) findViewById(R.id.push_layout);
        toTopImg = (ImageView) findViewById(R.id.to_top_img);
        titleTv = (TextView) findViewById(R.id.tv_title);
        commentLayout = (LinearLayout) findViewById(R.id.comment_list_layout);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        btnBack = findViewById(R.id.iv_back);
        btnShare = findViewById(R.id.iv_share);
        btnCar = findViewById(R.id.iv_to_car);
        goodsPriceTv = (TextView) findViewById(R.id.goods_price_tv);
        goodsSalesTv = (TextView) findViewById(R.id.goods_sales_tv);
        goodsNameTv = (TextView) findViewById(R.id.goods_name_tv);
        commentCountTv = (TextView) findViewById(R.id.comment_count_tv);
        commomCommentTv = (TextView) findViewById(R.id.all_score_tv);
        ratingBar = (FlexibleRatingBar) findViewById(R.id.ratingBar);
        mBannerPager = (LoopViewPager) findViewById(R.id.viewpager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        webView = (WebView) findViewById(R.id.goods_pic_desc_web);
        collectTv = (TextView) findViewById(R.id.collect_tv);
        goodsPromoteTv = (TextView) findViewById(R.id.goods_promote_price_tv);
        tv_saleinfo = (TextView) findViewById(R.id.tv_saleinfo);
        tv_price_desc = (TextView) findViewById(R.id.tv_price_desc);
        btnBack.setOnClickListener(this);
        toTopImg.setOnClickListener(this);
        btnCar.setOnClickListener(this);
        // Transition names let a shared-element transition match the banner and the product name;
        // the call needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBannerPager.setTransitionName("shared_image_");
            goodsNameTv.setTransitionName("share_text_");
        }

    }


    @Override
    protected void initView() {
        findView();
        initWebView();
        // Converts dp to pixels once, so the scroll callbacks can work with plain ints; 10dp is 30
        // px at density 3.
        maiginRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        topImgHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        bgBackDrawable = btnBack.getBackground();
        // The button backgrounds begin semi-opaque at alphaMax while the title bar starts fully
        // transparent; onSlide moves the two in opposite directions.
        bgBackDrawable.setAlpha(alphaMax);
        bgShareDrawable = btnShare.getBackground();
        bgShareDrawable.setAlpha(alphaMax);
        bgCarDrawable = btnCar.getBackground();
        bgCarDrawable.setAlpha(alphaMax);
        titleBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
        mLayout.setOnTouchEventMoveListenre(new PullPushLayout.OnTouchEventMoveListenre() {
            @Override
            public void onSlideUp(int mOriginalHeaderHeight, int mHeaderHeight) {

            }

            @Override
            public void onSlideDwon(int mOriginalHeaderHeight, int mHeaderHeight) {

            }

            // Cross-fades the header as the page scrolls: the button backgrounds fade out while
            // the title text and white bar fade in. For alpha 60 the buttons get 120 and the bar
            // gets argb(60,255,255,255); for alpha 200 the buttons would get -20, which is clamped
            // to 0.
            @Override
            public void onSlide(int alpha) {
                int alphaReverse = alphaMax - alpha;
                // Clamping keeps the buttons fully transparent instead of passing a negative alpha
                // once the scroll alpha exceeds alphaMax.
                if (alphaReverse < 0) {
                    alphaReverse = 0;
                }

                bgBackDrawable.setAlpha(alphaReverse);
                bgShareDrawable.setAlpha(alphaReverse);
                bgCarDrawable.setAlpha(alphaReverse);
                titleTv.setTextColor(Color.argb(alpha, 0, 0, 0));
                titleBar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
            }

            // Turns the web view's top position, relative to the scroll position, into the
            // back-to-top button's bottom margin, with H as topImgHeight. Inside the band from
            // scroll - H to scroll + H + 10 the margin is scroll - webLocation; above the band it
            // is -(H + 10) and below it H + 10. With H 135 and scroll 1000, webLocation 1100 gives
            // -100, 1200 gives -145 and 800 gives 145, so the button slides in as the web content
            // reaches the top.
            @Override
            public void onWebViewToTop(int webLocation, int scrollLocation) {
                // Both ends of the band are open: a webLocation exactly equal to scroll + H + 10
                // or scroll - H matches no branch, and the button keeps its last margin.
                if (webLocation < topImgHeight + scrollLocation + 10 && webLocation > scrollLocation - topImgHeight) {
                    Message message = Message.obtain();
                    message.obj = (scrollLocation - webLocation);
                    handler.sendMessage(message);
                } else if (webLocation > topImgHeight + scrollLocation + 10) {
                    Message message = Message.obtain();
                    message.obj = -(topImgHeight + 10);
                    handler.sendMessage(message);
                } else if (webLocation < scrollLocation - topImgHeight) {
                    Message message = Message.obtain();
                    message.obj = (topImgHeight + 10);
                    handler.sendMessage(message);
                }

            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets a secure page load plain http resources, so description images served over http
            // still display; this setting exists only from API 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setJavaScriptEnabled(true);// 设置支持javascript脚本
        webView.getSettings().setLoadsImagesAutomatically(true);// 设置可以自动加载图片
        webView.getSettings().setAppCacheEnabled(true);// 设置开启html缓存

        webView.getSettings().setAppCachePath(FileCacheUtil.getInstance().getCacheDir() + "webview/");// 设置html缓存路径

        webView.getSettings().setDatabaseEnabled(true);// 设置开启localStorage storage本地存储
        webView.getSettings().setDatabasePath(FileCacheUtil.getInstance().getCacheDir() + "webview/");

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient()); // 解决javascript:
        // alert不弹出对话框的问题

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
    }

    @Override
    protected void initTitleView() {

    }

    /**
     * Posts the id to the goods-detail endpoint, with the parameters passed through
     * CommonHttpParams.getSortParams. On a result of 1 it stores the data in goods and calls
     * initLis to render it and attach the listeners.
     */
    private void initData() {
        showLoadingDialog("");
        List<Param> params = new ArrayList<>();
        params.add(new Param("id", goodsId));
        BcjmHttp.postAsyn(HttpUrls.getGoodsDetail, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<GoodsBean>>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(ResultBean<GoodsBean> response) {
                if (response.getResult() == 1) {
                    goods = response.getData();
                    // A null payload is toasted, but initLis still runs; with goods null it
                    // detaches the listeners instead of rendering.
                    if (goods == null) {
                        ToastUtil.toasts(GoodsDetailActivity.this, "没有数据");
                    }
                    initLis();
                } else {
                    ToastUtil.toasts(GoodsDetailActivity.this, "获取商品数据失败");
                }
            }

            // Closes the loading dialog opened at the start, whatever the outcome.
            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Copies goods into the header texts, the picture pager, the comment list and the web view; it
     * is called only from initLis, with goods non-null.
     */
    private void dataToView() {
        // The price line shows tprice, but only when the price field is present; otherwise the
        // text left by clearState or the layout stays.
        if (goods.getPrice() != null) {
            goodsPriceTv.setText("¥" + goods.getTprice());
        }
        goodsNameTv.setText(goods.getName());
        if (goods.getSales() != null) {
            goodsSalesTv.setText(goods.getSales() + "人已购买");
        } else {
            goodsSalesTv.setText("0人已购买");
        }
        if (goods.getCtcount() != null) {
            // The count is parsed only to decide whether to show it: "12" shows as [12], "0"
            // leaves the text unchanged, and a non-numeric value prints a stack trace and is
            // skipped.
            try {
                int count = Integer.valueOf(goods.getCtcount());
                if (count > 0) {
                    commentCountTv.setText("[" + goods.getCtcount() + "]");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (goods.getAvgct() != null) {
            commomCommentTv.setText("综合评分： " + goods.getAvgct());
            // Stars are the average rounded half-up to a whole number: "4.5" gives 5 and "4.4"
            // gives 4.
            ratingBar.setRating(new BigDecimal(goods.getAvgct()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        } else {
            commomCommentTv.setText("综合评分：0 ");
            ratingBar.setRating(0);
        }

        if ("1".equals(goods.getIsprom())) {
            goodsPromoteTv.setText("¥" + goods.getMprice());
            // setFlags replaces every paint flag, which clears anti-aliasing, so the next line
            // turns it back on.
            goodsPromoteTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            goodsPromoteTv.getPaint().setAntiAlias(true);
        }

        if (goods.getCollected() == 1) {
            collectTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.yishoucang, 0, 0);
            collectTv.setText("已收藏");
        } else {
            collectTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.shoucang2, 0, 0);
            collectTv.setText("收藏");
        }

        if (!TextUtils.isEmpty(goods.getMinfo())) {
            tv_saleinfo.setVisibility(View.VISIBLE);
            tv_saleinfo.setText(goods.getMinfo());
        } else {
            tv_saleinfo.setVisibility(View.GONE);
        }
        tv_price_desc.setText(NumUtils.getPriceDesc(goods.getPrice(), goods.getWprice()));
        List<AvaterBean> avaterBeanList = goods.getPicture();
        // A missing or empty picture list is replaced by one blank AvaterBean, so the adapter
        // always gets at least one entry.
        if (avaterBeanList == null || avaterBeanList.size() == 0) {
            avaterBeanList = new ArrayList<>();
            AvaterBean avaterBean = new AvaterBean();
            avaterBeanList.add(avaterBean);
        }
        GoodsdetailPagerAdapter imageAdapter = new GoodsdetailPagerAdapter(this, avaterBeanList);
        mBannerPager.setAdapter(imageAdapter);
        // An offscreen limit equal to the picture count keeps every page of the list alive instead
        // of recreating pages as the user swipes.
        mBannerPager.setOffscreenPageLimit(avaterBeanList.size());
        mIndicator.setFillColor(getResources().getColor(R.color.theme_color));
        mIndicator.setViewPager(mBannerPager);
        mIndicator.setCurrentItem(0);
        if (goods.getCmmts() != null && goods.getCmmts().size() > 0) {
            LayoutInflater flater = LayoutInflater.from(this);
            for (int i = 0; i < goods.getCmmts().size(); i++) {
                CommentBean commentBean = goods.getCmmts().get(i);
                // Inflated with no parent, so the row root's layout_* attributes are ignored and
                // addView gives the row the LinearLayout defaults.
                View view = flater.inflate(R.layout.item_comment_list, null);
                FlexibleRatingBar ratingBar = view.findViewById(R.id.ratingBar);
                TextView commenttime = view.findViewById(R.id.commenttime);
                TextView commentname = view.findViewById(R.id.commentname);
                TextView spec = view.findViewById(R.id.spec);
                TextView content = view.findViewById(R.id.content);
                CircleImageView avatar = view.findViewById(R.id.avatar);
                commentname.setText(commentBean.getNkname());
                // time is in seconds and is scaled to milliseconds for TimeUtil: "1500000000"
                // becomes 1500000000000.
                commenttime.setText(TimeUtil.getMinTime(Long.parseLong(commentBean.getTime()) * 1000));
                spec.setText(commentBean.getGdsattr());
                content.setText(commentBean.getCmmt());
                ImageLoader.getInstance().displayImage(commentBean.getAvatar(),
                        avatar, ImageLoadOptions.getInstance().getAvatarOption());
                // ct is parsed as a whole-star integer rating; a missing or empty one shows no stars.
                int socre = TextUtils.isEmpty(commentBean.getCt()) ? 0 : Integer.parseInt(commentBean.getCt());
                ratingBar.setRating(socre);
                commentLayout.addView(view);
            }
        }
        // Without a URL the web view keeps its current visibility, which is hidden after
        // clearState.
        if (goods.getUrl() != null) {
            Log.e(TAG, goods.getUrl());
            webView.loadUrl(goods.getUrl());
            webView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.tv_more_comments://查看更多评论
                GoodsCommentActivity.startActivity(this, goods.getId());
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_share:
                if (goods != null) {
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.setTitle("为你搜罗低价好物");
                    // The subtitle is the price followed by the name, for example ￥15.5元 and then
                    // the name; the first picture, when present, becomes the share image.
                    shareInfo.setStitle("￥" + goods.getTprice() + "元  " + goods.getName());
                    if (goods.getPicture() != null && goods.getPicture().size() > 0 && goods.getPicture().get(0) != null) {
                        shareInfo.setImg(goods.getPicture().get(0).getAvatar());
                    }
                    shareInfo.setUrl(goods.getShare_url());
                    ShareUtil.showShare(this, shareInfo);
                }
                break;
            case R.id.iv_to_car:
                // Opens MainActivity with the extra tab=3 and closes this screen.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("tab", 3);
                startActivity(intent);
                finish();
                break;
            case R.id.collect_tv://收藏
                if (MyApplication.getApplication().isLogined()) {
                    // Toggles the collected state: a collected value of 1 requests removal (type
                    // 0), and any other value requests adding (type 1).
                    int type = goods.getCollected();
                    if (type == 1) {
                        type = 0;
                    } else {
                        type = 1;
                    }
                    requestCollect(type);
                } else {
                    Intent intentLogin1 = new Intent(this, LoginActivity.class);
                    intentLogin1.putExtra("finish", true);
                    // After a successful login, onActivityResult adds the item to the collection.
                    startActivityForResult(intentLogin1, REQUEST_CODE_COLLECT);
                }
                break;
            case R.id.add_to_cart:
                // The action is stored before the dialog opens, so both the dialog's confirm
                // button and a later login can resume it.
                pendingAction = REQUEST_CODE_CAR;
                showChooseBuyDialog();
                break;
            case R.id.buy_soone_tv:
                pendingAction = REQUEST_CODE_BUY_SOON;
                showChooseBuyDialog();
                break;
            case R.id.to_top_img://滚动到顶部
                mLayout.scrollTo(10, 10);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_COLLECT:
                    // Always requests type 1 (collect) rather than toggling, whatever goods'
                    // collected value is.
                    requestCollect(1);
                    break;
                case REQUEST_CODE_CAR:
                case REQUEST_CODE_BUY_SOON:
                    // goToIntent reads pendingAction, which here equals the request code.
                    goToIntent();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued margin updates so that none reach toTopImg after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * Applies the back-to-top margins posted by onWebViewToTop: msg.obj holds a boxed Integer
     * bottom margin, and the right margin is reset to 10dp each time. The Handler is created while
     * the activity is constructed, so it runs on the main thread's looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RelativeLayout.MarginLayoutParams params = (RelativeLayout.MarginLayoutParams) toTopImg.getLayoutParams();
            params.bottomMargin = (int) msg.obj;
            params.rightMargin = maiginRight;
            toTopImg.setLayoutParams(params);
        }
    };

    /**
     * Opens the spec dialog for goods; any dialog still showing is dismissed first, so at most one
     * is open.
     */
    private void showChooseBuyDialog() {

        if (buyClickView != null && buyClickView.isShowing()) {
            buyClickView.dismiss();
            buyClickView = null;
        }
        buyClickView = new BuyClickView(this);
        buyClickView.show();
        // goods is handed to the dialog after show, and goToIntent and addToCar later read its
        // spec price, spec ids and count.
        buyClickView.setInfo(goods);
        buyClickView.setSureCallBack(new BuyClickView.SureCallBack() {
            // The confirm button closes the dialog, then runs the pending action at once if the
            // user is logged in.
            @Override
            public void clickSureBtn() {
                buyClickView.dismiss();
                buyClickView = null;
                if (MyApplication.getApplication().isLogined()) {
                    goToIntent();
                } else {
                    Intent intentLogin1 = new Intent(GoodsDetailActivity.this, LoginActivity.class);
                    intentLogin1.putExtra("finish", true);
                    // pendingAction is the request code, so after a successful login onActivityResult
                    // calls goToIntent for the same action.
                    startActivityForResult(intentLogin1, pendingAction);
                }

            }
        });
    }

    /**
     * Runs pendingAction. REQUEST_CODE_CAR posts to the cart; any other value builds a one-item
     * order list from goods and opens ConfirmOrderActivity.
     */
    private void goToIntent() {
        if (pendingAction == REQUEST_CODE_CAR) {
            addToCar();
        } else {
            ArrayList<Goods> goodsList = new ArrayList<>();
            Goods good = new Goods();
            good.setId(goods.getId());
            good.setName(goods.getName());
            good.setPrice(goods.getSpecPrice());
            good.setWprice(goods.getSpecWPrice());
            good.setMprice(goods.getMprice());
            // The total is the spec price plus the spec wprice, added as doubles: "12.5" and "3"
            // give "15.5".
            good.setTprice("" + (NumUtils.getDoubleValue(goods.getSpecPrice()) + NumUtils.getDoubleValue(goods.getSpecWPrice())));
            StringBuilder builder = new StringBuilder();
            StringBuilder builderId = new StringBuilder();
            // Specs become one name:value line each, joined by CRLF, and their ids are joined by
            // commas. For example, specs (Color, Red, 5) and (Size, L, 9) give
            // "Color:Red\r\nSize:L" and "5,9". With no spec list, neither field is set.
            if (goods.getSpecid() != null) {
                for (int i = 0; i < goods.getSpecid().size(); i++) {
                    BackSpeci ci = goods.getSpecid().get(i);
                    if (i > 0) {
                        builder.append("\r\n");
                        builderId.append(",");
                    }
                    builder.append(ci.getName()).append(":").append(ci.getValue());
                    builderId.append(ci.getSpecid());
                }
                good.setSpecid(builderId.toString());

                good.setSpec(builder.toString());
            }

            if (goods.getPicture() != null && goods.getPicture().size() > 0 && goods.getPicture().get(0) != null) {
                good.setAvatar(goods.getPicture().get(0).getAvatar());
            }
            good.setCount(goods.getCount());
            goodsList.add(good);
            ConfirmOrderActivity.startConfirmOrderActivity(this, goodsList);
        }
    }

    /**
     * Posts the current selection to the cart endpoint. Unlike the order path, which passes
     * comma-joined ids, this request sends the spec list as Gson JSON.
     */
    private void addToCar() {
        showLoadingDialog("");
        List<Param> requestParams = new ArrayList<>();
        requestParams.add(new Param("goodsid", goods.getId()));
        requestParams.add(new Param("specid", gson.toJson(goods.getSpecid())));
        requestParams.add(new Param("count", String.valueOf(goods.getCount())));//数量
        requestParams.add(new Param("goodsname", goods.getName()));
        requestParams.add(new Param("mprice", goods.getMprice()));
        requestParams.add(new Param("sprice", goods.getSpecPrice()));
        requestParams.add(new Param("wprice", goods.getSpecWPrice()));
        BcjmHttp.postAsyn(HttpUrls.add2CartUrl, CommonHttpParams.getSortParams(requestParams),
                new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        if (response.getResult() == 1) {
                            showToast("添加购物车成功");
                            // Announces the addition on the default EventBus, using the screen's
                            // goodsId rather than goods.getId().
                            EventBus.getDefault().post(new EventMsgAddCart(goodsId));
                        } else {
                            showToast("添加购物车失败");
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });

    }

    /**
     * Asks the server to collect (type 1) or uncollect (type 0) the goods. Only when the envelope
     * result is 1 and data.success is 1 are goods.collected and the button updated; keeping the
     * two in step lets the next toggle in click pick the right type.
     */
    private void requestCollect(final int type) {
        showLoadingDialog("");
        List<Param> requestParams = new ArrayList<>();
        requestParams.add(new Param("gid", goods.getId()));
        requestParams.add(new Param("type", "" + type));
        BcjmHttp.postAsyn(HttpUrls.saveGoodsUrl, CommonHttpParams.getSortParams(requestParams),
                new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        if (response.getResult() == 1) {
                            int success = response.getData().get("success").getAsInt();
                            if (success == 1) {
                                if (type == 1) {
                                    showToast("收藏成功");
                                    goods.setCollected(1);
                                    collectTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.yishoucang, 0, 0);
                                    collectTv.setText("已收藏");
                                } else {
                                    showToast("取消收藏成功");
                                    goods.setCollected(0);
                                    collectTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.shoucang2, 0, 0);
                                    collectTv.setText("收藏");

                                }

                            } else {
                                showToast("处理失败");
                            }
                        } else {
                            ToastUtil.toasts(GoodsDetailActivity.this, "收藏失败");
                        }

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });
    }
}
