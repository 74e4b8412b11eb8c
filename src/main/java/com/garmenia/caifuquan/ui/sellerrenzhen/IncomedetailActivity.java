/*
 * Shows the user's income records as a paged list with pull-to-refresh and load-more. Both
 * gestures change the page field and call httpRequest, which fetches that page. On success it
 * clears the shared list for page 1 or appends to it for later pages, then redraws through the
 * adapter that wraps that same list. initView loads the first page at its end, and onFinish resets
 * both loading indicators after each request.
 */
package com.garmenia.caifuquan.ui.sellerrenzhen;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.abase.views.RefreshLayout;
import com.garmenia.abase.views.recycler.AutoLoadListView;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.IncomeDetailAdapter;
import com.garmenia.caifuquan.bean.IncomeDetail;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 收入明细
 *
 */
public class IncomedetailActivity extends BaseCommonAcitivty {


    private TextView tvTime,tvMoney,tvDesc;
    private RefreshLayout refreshLayout;
    private AutoLoadListView listview;
    private LinearLayout ll_empty;
    private IncomeDetailAdapter adapter;
    /**
     * The adapter is built on this same list, so it is cleared and appended in place and each
     * change is followed by notifyDataSetChanged.
     */
    private List<IncomeDetail> lists=new ArrayList<IncomeDetail>();//收入明细数据
    /**
     * Starts at 1, the first page. Pull refresh sets it to 1, and load-more adds 1 (taken back
     * when that page fails).
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(true);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_incomedetail);
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        tvTime= (TextView) findViewById(R.id.tv_time);
        tvMoney= (TextView) findViewById(R.id.tv_money);
        tvDesc= (TextView) findViewById(R.id.tv_desc);
        ll_empty= (LinearLayout) findViewById(R.id.ll_empty);
        refreshLayout= (RefreshLayout) findViewById(R.id.refreshLayout);
        listview= (AutoLoadListView) findViewById(R.id.listView);
        listview.setDivider(getResources().getDrawable(R.color.color_e1e1e1));
        listview.setDividerHeight(DensityUtil.dipToPixels(this, 0.5f));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts at page 1. The old rows are cleared only when the reply
                // arrives, so they stay on screen during the request.
                page=1;
                httpRequest();
            }
        });

        listview.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                // Raised before the request is sent; for example, page 1 becomes 2 and page=2 is
                // asked for.
                page++;
                httpRequest();
            }
        });

        adapter=new IncomeDetailAdapter(this,lists);
        listview.setAdapter(adapter);
        // The spinner is switched on by hand, and the first request is started by calling
        // httpRequest directly rather than through the listener.
        refreshLayout.setRefreshing(true);

        httpRequest();
    }

    @Override
    protected void initTitleView() {
        if(isShowToolBar()){
            toolbar.setTitle("收入明细");
        }
    }

    @Override
    protected void click(View view) {

    }

    /**
     * Sends the current page as the only parameter. The callback reads the page field again when
     * the reply comes, instead of keeping the value that was sent.
     */
    private void httpRequest() {
        List<Param> requestParams = new ArrayList<Param>();
        requestParams.add(new Param("page",String.valueOf(page)));
        BcjmHttp.getAsyn(HttpUrls.incomeDetail,
                CommonHttpParams.getSortParams(requestParams),
                new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed load-more gives its page back, so the next one asks for it again.
                        if (page > 1) page--;
                        ToastUtil.toastL(IncomedetailActivity.this, e.getMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        try {
                            // Result 0 is handled as a failure: a load-more is rolled back as on a
                            // network error, and the server's message is shown if there is one. A
                            // null response throws here and lands in the catch, which shows the
                            // generic failure toast.
                            if (response.getResult() == 0) {
                                if (page > 1) page--;
                                if(response.getError()!=null){
                                    ToastUtil.toastL(IncomedetailActivity.this,response.getError().getMsg());
                                }
                            } else if (response.getData() != null) {
                                if(page==1){//如果是第一页则清空数据
                                    lists.clear();
                                }
                                if (response.getData().has("list")) {
                                    JsonArray jsonArray = response.getData().get("list").getAsJsonArray();
                                    List<IncomeDetail> details = new Gson().fromJson(jsonArray, new TypeToken<List<IncomeDetail>>() {
                                    }.getType());
                                    // An empty or missing list adds nothing. On page 1 the screen
                                    // then ends up empty and the empty view shows; on later pages
                                    // the rows stay as they were.
                                    if (details != null && details.size() > 0) {
                                        lists.addAll(details);
                                    }
                                }
                                adapter.notifyDataSetChanged();//刷新数据
                                if (lists != null && lists.size() > 0) {
                                    ll_empty.setVisibility(View.GONE);
                                } else {
                                    ll_empty.setVisibility(View.VISIBLE);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.toastL(IncomedetailActivity.this, "获取数据失败");
                        }


                    }

                    @Override
                    public void onFinish() {
                        // Resets both loading indicators started by a pull or a load-more.
                        refreshLayout.setRefreshing(false);
                        listview.setLoadComplete();
                    }
                });
    }

}
