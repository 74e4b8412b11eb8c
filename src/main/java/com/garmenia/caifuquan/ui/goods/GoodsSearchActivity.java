/*
 * Searches goods by a keyword typed into the toolbar search view and shows the results as a
 * two-column grid loaded page by page. Submitting and every text change store the keyword in
 * searchKey and restart from page 1 through the refresh listener. onCreate makes the first request
 * with the initial searchKey. Auto-load raises page before each request and a failed request
 * lowers it again. A reply is applied only if searchKey still equals the keyword it was sent with.
 * A reply for page 1 empties the list before appending, and the empty view follows the list size.
 */
package com.garmenia.caifuquan.ui.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.Menu;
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
 * 商品搜索页
 */
public class GoodsSearchActivity extends BaseCommonAcitivty {
    private RefreshLayout refreshLayout;
    private AutoLoadRecyclerView recyclerView;
    private CircleProgressBar circleProgressBar;
    private SearchView searchView;
    private WaterfallAdapter adapter;
    /**
     * Keyword for the next request, written by the search view listeners. Each request copies it
     * so stale replies can be recognised.
     */
    private String searchKey="";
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
    private Type type = Type.TWO;
    private LinearLayout ll_empty;
    /**
     * Restarts the current keyword from page 1. It is used by the pull gesture, onCreate and both
     * search view callbacks.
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
        initTitleView();
        initView();
        refreshLayout.setRefreshing(true);
        onRefreshListener.onRefresh();
    }
    public static void startActivity(Context context,int flag,String title) {
        Intent i = new Intent(context, GoodsSearchActivity.class);
        i.putExtra("flag",flag);
        i.putExtra("title",title);
        context.startActivity(i);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.item_search);
        searchView = (SearchView) menuItem.getActionView();
        // The search view opens expanded, so the input field is shown without a tap.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(true);
        // The inner input field is looked up by its resource name in this app's package. If it is
        // not found the lookup returns null and the styling below is skipped.
        int editViewId = getResources().getIdentifier("search_src_text", "id", getPackageName());
        SearchView.SearchAutoComplete mEdit = searchView.findViewById(editViewId);
        if (mEdit != null) {
            //设置搜索输入框的样式
            mEdit.setBackgroundResource(R.drawable.select_search_edit_text_bg);
            mEdit.setHintTextColor(getResources().getColor(R.color.gray));
            mEdit.setTextColor(getResources().getColor(R.color.black));
            mEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mEdit.setHint("搜索关键字");
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting restarts the search from page 1 with the new keyword.
                searchKey = query;
                refreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke starts a new request. Replies for earlier keywords are dropped
                // in onResponse, so only the latest keyword fills the list.
                searchKey = newText;
                refreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
                // Returning false leaves the search view's default handling in place.
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void initView() {
        circleProgressBar = (CircleProgressBar) findViewById(R.id.progressBar);
        circleProgressBar.setColorSchemeResources(R.color.colorAccent,R.color.red,R.color.green);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (AutoLoadRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setAutoLoadListener(new AutoLoadRecyclerView.AutoLoadListener() {
            @Override
            public void loadMore() {
                // The bottom progress bar marks an auto-load, and onFinish hides it again.
                circleProgressBar.setVisibility(View.VISIBLE);
                // page advances before the request; a failed request takes it back.
                page++;
                getData();
            }
        });
        refreshLayout.setOnRefreshListener(onRefreshListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        initGridData();
    }

    private void initGridData() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        adapter = new WaterfallAdapter(this, list,type);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Two columns, with a two-column divider of 8 dp converted to pixels.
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
            toolbar.setTitle("搜索");
    }


    @Override
    protected void click(View view) {
    }

    private void getData() {
        List<Param> params = new ArrayList<>();
        // The keyword is always sent, even when it is empty.
        params.add(new Param("keyword", searchKey));
        params.add(new Param("page",String.valueOf(page)));
        // Keyword and page are captured together: the keyword filters out stale replies and the
        // page decides whether to clear the list.
        final String requestedKey = searchKey;
        final int requestedPage = page;
        BcjmHttp.getAsyn(HttpUrls.goodsSearchUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<List<Goods>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // The failed page is asked again by the next load-more.
                if (page>1){
                    page--;
                }
                ToastUtil.toastL(GoodsSearchActivity.this,"数据获取失败");
            }

            @Override
            public void onResponse(ResultBean<List<Goods>> response) {
                // A reply to an earlier keyword (typing went on meanwhile) is dropped.
                if (!requestedKey.equals(searchKey)){
                    return;
                }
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
                    ToastUtil.toastL(GoodsSearchActivity.this,"数据获取失败");
                }
                adapter.notifyDataSetChanged();
                // The empty view follows the whole list, so an empty later page keeps the items
                // already shown.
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

    /**
     * Layout style passed to WaterfallAdapter. Both activities create their adapters with TWO.
     */
    public enum Type {
        /**
         * 第一种
         */
        ONE,
        /**
         * 第二种
         */
        TWO
    }

}
