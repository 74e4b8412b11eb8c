/*
 * Shows goods for the category code passed in the intent, as a two-column grid loaded page by page
 * from the server. A pull-to-refresh, and the first load in onCreate, reset page to 1. Auto-load
 * raises page before it sends the request, and a failed request lowers it again. A reply for page
 * 1 empties the list before appending, while later replies append. The empty view is shown or
 * hidden from the list size after each reply. The toolbar title comes from the intent and falls
 * back to a fixed default.
 */
package com.garmenia.caifuquan.ui.goods;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.transition.Explode;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.abase.views.RecyclerViewGridDivider;
import com.garmenia.abase.views.RefreshLayout;
import com.garmenia.abase.views.recycler.AutoLoadRecyclerView;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.WaterfallAdapter;
import com.garmenia.caifuquan.bean.Goods;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 商品列表页面
 */
public class GoodsListActivity extends BaseCommonAcitivty {
    private RefreshLayout refreshLayout;
    private AutoLoadRecyclerView recyclerView;
    private CircleProgressBar circleProgressBar;
    private WaterfallAdapter adapter;
    /**
     * 当前列表页数
     */
    private int page=1;
    /**
     * 列表信息集合
     */
    private List<Goods> list = new ArrayList<>();
    /**
     * 列表样式
     */
    private GoodsSearchActivity.Type type = GoodsSearchActivity.Type.TWO;

    /**
     * Set from the intent in onCreate; an empty or missing extra is replaced by the default title.
     */
    private String title="";
    /**
     * 排序条件
     */
    private String value="";
    /**
     * Shown when the list is empty after a reply and hidden otherwise.
     */
    private LinearLayout ll_empty;
    /**
     * Restarts from page 1. onCreate calls it directly for the first load as well.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener =new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            page = 1;
            getData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_search);
        // The explode enter transition pairs with the scene transition that startActivity requests
        // on the same API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Explode explode = new Explode();
            explode.setDuration(300);
            getWindow().setEnterTransition(explode);
        }
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)){
            title = "商品列表";
        }
        value = getIntent().getStringExtra("value");
        initTitleView();
        initView();
        // The spinner is shown by hand and the listener is called directly to start the first
        // load.
        refreshLayout.setRefreshing(true);
        onRefreshListener.onRefresh();

    }

    public static void startActivity(Context context,String title,String value) {
        Intent i = new Intent(context, GoodsListActivity.class);
        i.putExtra("value",value);
        i.putExtra("title",title);
        // On these API levels the context is cast to Activity, so callers must pass an Activity
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.startActivity(i, ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
        } else {
            context.startActivity(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void initView() {
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        circleProgressBar = (CircleProgressBar) findViewById(R.id.progressBar);
        // Bottom progress bar shown only during auto-load and hidden again in onFinish.
        circleProgressBar.setColorSchemeResources(R.color.colorAccent,R.color.red,R.color.green);
        recyclerView = (AutoLoadRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAutoLoadListener(new AutoLoadRecyclerView.AutoLoadListener() {
            @Override
            public void loadMore() {
                circleProgressBar.setVisibility(View.VISIBLE);
                // page advances before the request; a failed request takes it back.
                page++;
                getData();
            }
        });
        refreshLayout.setOnRefreshListener(onRefreshListener);
        initGridData();
    }

    private void initGridData() {
        // Two columns, with a two-column divider of 8 dp converted to pixels.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        adapter = new WaterfallAdapter(this, list,type);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerViewGridDivider(2, DensityUtil.dipToPixels(this,8), true));
        recyclerView.setAdapter(adapter);
    }

    private void initLinearData(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        adapter = new WaterfallAdapter(this, list,type);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar())
            toolbar.setTitle(title);
    }


    @Override
    protected void click(View view) {
    }

    private void getData() {
        List<Param> params = new ArrayList<>();
        // The code parameter is sent only when a value was passed, otherwise the request carries
        // only the page.
        if (!TextUtils.isEmpty(value)){
            params.add(new Param("code", value));
        }
        params.add(new Param("page",String.valueOf(page)));
        // The page is captured so the reply acts on the page it asked for, not on whatever page
        // holds when it arrives.
        final int requestedPage = page;
        BcjmHttp.getAsyn(HttpUrls.goodsTypeListUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<List<Goods>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // The failed page is asked again by the next load-more.
                if (page>1){
                    page--;
                }
                ToastUtil.toastL(GoodsListActivity.this,"数据获取失败");
            }

            @Override
            public void onResponse(ResultBean<List<Goods>> response) {
                // On page 1 the list is emptied even when the result fails, so a failed first load
                // shows the empty view. The page asked for decides, as a load-more may have
                // advanced page meanwhile.
                if (requestedPage==1){
                    list.clear();
                }
                // Only a result of 1 adds data, and null data adds nothing. Any other result shows
                // the failure toast.
                if (response.getResult()==1){
                    if (response.getData()!=null){
                        list.addAll(response.getData());
                    }
                }else {
                    ToastUtil.toastL(GoodsListActivity.this,"数据获取失败");
                }
                adapter.notifyDataSetChanged();
                // The empty view follows the whole list, not this reply, so an empty later page
                // keeps the items already shown.
                if (list!=null&&list.size()>0){
                    ll_empty.setVisibility(View.GONE);
                }else {
                    ll_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clears the refresh spinner and the auto-load state, and hides the bottom
                // progress bar if auto-load showed it.
                refreshLayout.setRefreshing(false);
                recyclerView.setLoadComplete();
                if (circleProgressBar.getVisibility() == View.VISIBLE) {
                    circleProgressBar.setVisibility(View.GONE);
                }
            }
        });

    }

}
