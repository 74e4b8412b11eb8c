/*
 * Searches sellers by keyword and shows the results as a paged list with pull-to-refresh and
 * load-more. Typing or submitting a query stores the text in searchKey and calls the same refresh
 * listener that the pull gesture uses, which resets the page and calls getData. Scrolling to the
 * end raises the page and calls getData again. getData posts the key, the page and, when the
 * application has a location, its latitude and longitude, then fills the shared nearBeens list
 * that the adapter draws from. onLoad shows the empty view whenever that list has no rows.
 */
package com.garmenia.caifuquan.ui.seller;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.garmenia.abase.views.DividerItemDecoration;
import com.garmenia.abase.views.RefreshLayout;
import com.garmenia.abase.views.recycler.AutoLoadRecyclerView;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.NearListAdapter;
import com.garmenia.caifuquan.bean.NearBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class SellerSearchActivity extends BaseCommonAcitivty {
    private RefreshLayout refreshLayout;
    private AutoLoadRecyclerView recyclerView;
    private SearchView searchView;
    private CircleProgressBar circleProgressBar;
    private LinearLayout ll_empty;
    private NearListAdapter adapter;
    /**
     * Rows the adapter draws. The same list object is handed to NearListAdapter in initView, so it
     * is only cleared and appended in place, and onLoad then announces each change with
     * notifyDataSetChanged.
     */
    private ArrayList<NearBean> nearBeens;
    /**
     * Text sent as the name parameter. Each query change overwrites it. getData's callback
     * compares each reply's key against it, so replies to an earlier key are dropped.
     */
    private String searchKey = "";
    /**
     * Page numbers start at 1. Refresh and search reset it to 1; load-more adds 1 before
     * requesting, and a failed request takes it back.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_search);
        initTitleView();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);// 设置menu布局

        MenuItem menuItem = menu.findItem(R.id.item_search);// 找到searview
        menuItem.setTitle("搜索");
        // getActionView returns the view declared for item_search in the menu resource, and the
        // cast assumes that view is a SearchView.
        searchView = (SearchView) menuItem.getActionView();

        searchView.setIconified(false);
        searchView.setIconifiedByDefault(true);
        // The text field inside SearchView is looked up by the resource name search_src_text, not
        // by a constant. If the lookup finds nothing, mEdit is null and the styling below is
        // skipped.
        int editViewId = getResources().getIdentifier("search_src_text", "id", getPackageName());

        SearchView.SearchAutoComplete mEdit = searchView.findViewById(editViewId);
        if (mEdit != null) {
            mEdit.setBackgroundResource(R.drawable.select_search_edit_text_bg);
            mEdit.setHintTextColor(getResources().getColor(R.color.gray));
            mEdit.setTextColor(getResources().getColor(R.color.black));
            mEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mEdit.setHint("搜索关键字");
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchKey = query;
                // The spinner is shown by hand and onRefresh is then called directly, so the
                // request starts at once and the spinner stays until onFinish clears it.
                refreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchKey = newText;
                refreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /**
     * Redraws the list from nearBeens and shows the empty view when it holds no rows. onResponse
     * calls this after every reply, including one that changed nothing, so the empty view follows
     * the list's current contents.
     */
    private void onLoad() {
        adapter.notifyDataSetChanged();
        if (nearBeens != null && !nearBeens.isEmpty()) {
            ll_empty.setVisibility(View.GONE);
        } else {
            ll_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by the pull gesture, the query listener and the first load in initView; each of them
     * starts over at page 1. It is a field initializer, so it already exists when initView
     * registers and calls it.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pageNo = 1;
            getData();
        }
    };

    /**
     * Builds the request from the current pageNo and searchKey and posts it. The reply is applied
     * later in the callback, and by then further calls may have changed both fields.
     */
    private void getData() {
        List<Param> requestParams = new ArrayList<Param>();
        // Location is optional. When the application has no location yet, lat and lon are left out
        // and only page and name are sent.
        if (MyApplication.getApplication().getaMapLocation() != null) {
            requestParams.add(new Param("lat", String.valueOf(MyApplication.getApplication().getaMapLocation().getLatitude())));
            requestParams.add(new Param("lon", String.valueOf(MyApplication.getApplication().getaMapLocation().getLongitude())));
        }
        requestParams.add(new Param("page", String.valueOf(pageNo)));
        requestParams.add(new Param("name", searchKey));
        // Example: typing "a" and then "ab" sends two page-1 requests. The reply for "a" then
        // fails requestedKey.equals(searchKey) and is ignored.
        final String requestedKey = searchKey;
        final int requestedPage = pageNo;
        BcjmHttp.postAsyn(HttpUrls.sellerSearchUrl,
                CommonHttpParams.getSortParams(requestParams),
                new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.toastL(SellerSearchActivity.this, "获取数据失败:" + e.getMessage());
                        // The failed page is asked again by the next load-more.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        try {
                            // Only result 1 to the current key changes the list. Any other result,
                            // a reply to an earlier key, or a missing "list" key, leaves the
                            // current rows as they are.
                            if (response != null && response.getResult() == 1 && requestedKey.equals(searchKey)) {
                                if (response.getData() != null) {
                                    if (response.getData().has("list")) {
                                        // getAsJsonArray throws if "list" is not a JSON array. The
                                        // catch below swallows that, and the rows stay unchanged.
                                        JsonArray jsonArray = response.getData().get("list").getAsJsonArray();
                                        // The anonymous TypeToken keeps the List<NearBean> element
                                        // type at runtime, so Gson builds NearBean objects rather
                                        // than generic maps.
                                        List<NearBean> glist = new Gson().fromJson(jsonArray, new TypeToken<List<NearBean>>() {
                                        }.getType());
                                        // The list is cleared only once page 1 data arrives, so
                                        // old rows stay visible while it loads. Later pages
                                        // append. The page asked for decides, as a load-more
                                        // may have raised pageNo meanwhile.
                                        if (requestedPage == 1) {
                                            nearBeens.clear();
                                        }
                                        nearBeens.addAll(glist);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whatever happened above, including after a swallowed exception, so
                        // the adapter and the empty view are refreshed on every reply.
                        onLoad();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        recyclerView.setLoadComplete();
                        if (circleProgressBar.getVisibility() == View.VISIBLE) {
                            circleProgressBar.setVisibility(View.GONE);
                        }
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void initView() {
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        circleProgressBar = (CircleProgressBar) findViewById(R.id.progressBar);
        circleProgressBar.setColorSchemeResources(R.color.colorAccent, R.color.red, R.color.green);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (AutoLoadRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, DensityUtil.dipToPixels(this, 0.5f), getResources().getColor(R.color.divider_line)));
        nearBeens = new ArrayList<NearBean>();
        adapter = new NearListAdapter(this, nearBeens);
        recyclerView.setAdapter(adapter);
        recyclerView.setAutoLoadListener(new AutoLoadRecyclerView.AutoLoadListener() {
            @Override
            public void loadMore() {
                // Shows the small progress bar that onFinish hides. pageNo is raised before the
                // request so that getData sends the new number; for example, 1 becomes 2 and
                // page=2 is posted.
                circleProgressBar.setVisibility(View.VISIBLE);
                pageNo++;
                getData();
            }
        });
        refreshLayout.setOnRefreshListener(onRefreshListener);
        // The first search runs straight away with the spinner showing and the current searchKey,
        // so rows appear before any query is typed.
        refreshLayout.setRefreshing(true);
        onRefreshListener.onRefresh();
    }

    @Override
    protected void initTitleView() {
        // toolbar is inherited from the base class and is only touched when the base class reports
        // it as shown.
        if (isShowToolBar()) {
            toolbar.setTitle("搜索");
        }
    }

    @Override
    protected void click(View view) {

    }


}
