/*
 * Shows the comments for one goods item, with a score summary and four filters (all, satisfied,
 * normal, dissatisfied), and loads the comments from the server page by page. The shared fields
 * pageNo and type decide every request. A pull-to-refresh or a filter tap resets pageNo to 1, and
 * auto-load asks for the page that the last accepted reply moved pageNo to. Each reply carries the
 * filter and page it was asked for. It is applied to commentBeans, the list the adapter shows,
 * only while both still match the fields. The counts, score and stars are rewritten from every
 * accepted reply.
 */
package com.garmenia.caifuquan.ui.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.abase.views.RefreshLayout;
import com.garmenia.abase.views.recycler.AutoLoadListView;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.GoodsCommentAdapter;
import com.garmenia.caifuquan.bean.CommentBean;
import com.garmenia.caifuquan.bean.GoodsComment;
import com.garmenia.caifuquan.views.FlexibleRatingBar;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 商品评论页
 */
public class GoodsCommentActivity extends BaseCommonAcitivty {
    /**
     * 全部
     */
    public static final int SCORE_ALL = 0;
    /**
     * 满意
     */
    public static final int SCORE_SATISFY = 1;
    /**
     * 一般
     */
    public static final int SCORE_NORMAL = 2;
    /**
     * 不满意
     */
    public static final int SCORE_DISSATISFIED = 3;
    private RefreshLayout refreshLayout;
    private AutoLoadListView listView;
    private TextView socreText, allText, satisfyText, normalText, dissatisfiedText;
    private FlexibleRatingBar starImg;
    private GoodsCommentAdapter adapter;
    /**
     * Next page to request: it starts at 1, goes back to 1 on refresh, and rises by one only after
     * a non-null reply is applied.
     */
    private int pageNo = 1;
    /**
     * The same list object is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<CommentBean> commentBeans;
    private String goodsId;
    // 筛选类型
    private int type = SCORE_ALL;
    private GoodsComment goodsComment;
    /**
     * Restarts the current filter from page 1. It is called both by the pull gesture and directly
     * by changeText.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pageNo = 1;
            httpReauest(type);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_coment);

        // The key "goodsid" matches the one startActivity writes. With an empty id only the title
        // is set: views are not bound and no request is made.
        goodsId = getIntent().getStringExtra("goodsid");
        commentBeans = new ArrayList<>();

        initTitleView();
        if (!TextUtils.isEmpty(goodsId)) {
            initView();
            httpReauest(type);
        }
    }

    public static void startActivity(Context context, String goodsid) {
        Intent intent = new Intent(context, GoodsCommentActivity.class);
        intent.putExtra("goodsid", goodsid);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        listView = (AutoLoadListView) findViewById(R.id.listView);
        socreText = (TextView) findViewById(R.id.socreText);
        starImg = (FlexibleRatingBar) findViewById(R.id.ratingBar);
        allText = (TextView) findViewById(R.id.allText);
        satisfyText = (TextView) findViewById(R.id.satisfyText);
        normalText = (TextView) findViewById(R.id.normalText);
        dissatisfiedText = (TextView) findViewById(R.id.dissatisfiedText);

        refreshLayout.setOnRefreshListener(onRefreshListener);

        // The adapter reads commentBeans directly, so later clear and addAll calls show up after a
        // notify.
        adapter = new GoodsCommentAdapter(GoodsCommentActivity.this, commentBeans);
        listView.setAdapter(adapter);

        listView.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                // No increment here: pageNo was already moved past the last page that was loaded,
                // so this asks for the next one.
                httpReauest(type);
            }
        });

        // The activity itself is the listener, and click routes these four ids by view id.
        allText.setOnClickListener(this);
        satisfyText.setOnClickListener(this);
        normalText.setOnClickListener(this);
        dissatisfiedText.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar())
            toolbar.setTitle("评论信息");
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.allText:
                // A filter tap while a refresh is showing is ignored, so one filter's load is not
                // started on top of another's.
                if (!refreshLayout.isRefreshing()) {
                    changeText(view);
                }
                break;
            case R.id.satisfyText:
                if (!refreshLayout.isRefreshing()) {
                    changeText(view);
                }
                break;
            case R.id.normalText:
                if (!refreshLayout.isRefreshing()) {
                    changeText(view);
                }
                break;
            case R.id.dissatisfiedText:
                if (!refreshLayout.isRefreshing()) {
                    changeText(view);
                }
                break;
        }
    }

    /**
     * The selected filter is marked by disabling its label and enabling the other three. For
     * example, tapping satisfyText sets type to 1 and disables only that label. It then shows the
     * spinner and reloads page 1 with the new type.
     */
    private void changeText(View textView) {
        if (textView.getId() == R.id.allText) {
            type = SCORE_ALL;
            allText.setEnabled(false);
            satisfyText.setEnabled(true);
            normalText.setEnabled(true);
            dissatisfiedText.setEnabled(true);
        } else if (textView.getId() == R.id.satisfyText) {
            type = SCORE_SATISFY;
            allText.setEnabled(true);
            satisfyText.setEnabled(false);
            normalText.setEnabled(true);
            dissatisfiedText.setEnabled(true);
        } else if (textView.getId() == R.id.normalText) {
            type = SCORE_NORMAL;
            allText.setEnabled(true);
            satisfyText.setEnabled(true);
            normalText.setEnabled(false);
            dissatisfiedText.setEnabled(true);
        } else if (textView.getId() == R.id.dissatisfiedText) {
            type = SCORE_DISSATISFIED;
            allText.setEnabled(true);
            satisfyText.setEnabled(true);
            normalText.setEnabled(true);
            dissatisfiedText.setEnabled(false);
        }
        refreshLayout.setRefreshing(true);
        onRefreshListener.onRefresh();

    }

    /**
     * 获取商品评论列表
     */
    private void httpReauest(int type) {
        // The parameter type shadows the field: the request and the stale-reply check use the
        // value passed in, and the comparison reads the field through GoodsCommentActivity.this.
        List<Param> params = new ArrayList<>();
        params.add(new Param("id", goodsId));
        params.add(new Param("type", type + ""));
        params.add(new Param("page", String.valueOf(pageNo)));
        // pageNo is copied now so the reply can tell whether a refresh or another load changed it
        // while the request was in flight.
        final int page = pageNo;
        BcjmHttp.postAsyn(HttpUrls.getGoodsCommentsList, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<GoodsComment>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ResultBean<GoodsComment> response) {
                try {
                    // A reply for another filter or page (a filter tap or refresh came meanwhile) is
                    // dropped, so it neither clears nor joins the current list.
                    if (type != GoodsCommentActivity.this.type || page != pageNo)
                        return;
                    // Page 1 replaces the list, and later pages append to it.
                    if (pageNo == 1)
                        commentBeans.clear();

                    if (response != null) {
                        goodsComment = response.getData();
                        // 设置数据
                        setData(goodsComment);
                        // pageNo advances even when the page held no comments, so the next
                        // load-more asks for the page after it.
                        pageNo++;
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends both the auto-load and the pull-refresh indicators once the request is
                // over.
                listView.setLoadComplete();
                refreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * 设置数据
     */
    private void setData(GoodsComment goodsComment) {
        // A null data object leaves the counts, score and list unchanged.
        if (goodsComment != null) {
            // 更新各筛选项的数量
            allText.setText(String.format("全部(%d)", goodsComment.getCtcount()));
            satisfyText.setText(String.format("满意(%d)", goodsComment.getStsfct()));
            normalText.setText(String.format("一般(%d)", goodsComment.getCmnct()));
            dissatisfiedText.setText(String.format("不满意(%d)", goodsComment.getUnstsfct()));
            // 综合评分四舍五入后设置星级
            int socre = new BigDecimal(goodsComment.getAvgct()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            socreText.setText(String.format("综合评分: %d", socre));
            starImg.setRating(socre);

            ArrayList<CommentBean> glist = goodsComment.getCmmts();
            // An empty or missing comment list only shows a toast, so what is already listed
            // stays.
            if (glist == null || glist.size() <= 0) {
                ToastUtil.toastL(getApplicationContext(), "没有更多数据");
            } else {
                commentBeans.addAll(glist);
            }
        }
    }

}
