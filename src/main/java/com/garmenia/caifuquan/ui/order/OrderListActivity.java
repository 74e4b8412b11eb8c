/*
 * Shows the user's orders as a paged list with pull-to-refresh and load-more. Both gestures end in
 * getData, which posts the current pageNo and then replaces or extends orderList in its callback.
 * orderList is the same list object the adapter was built on. onLoad then closes both loading
 * indicators and switches between the list and the empty view. Page 1 is loaded when the screen
 * opens and again whenever a detail screen returns RESULT_CODE_REFRESH.
 */
package com.garmenia.caifuquan.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.abase.views.RefreshLayout;
import com.garmenia.abase.views.recycler.AutoLoadListView;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.OrderListAdapter;
import com.garmenia.caifuquan.bean.order.Order;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class OrderListActivity extends BaseCommonAcitivty {
    private ArrayList<Order> orderList;
    private OrderListAdapter adapter;
    private AutoLoadListView listview;
    private RefreshLayout refreshLayout;
    /**
     * The 1-based page most recently asked for: refresh resets it to 1, load-more raises it and a
     * failed load lowers it again.
     */
    private int pageNo=1;
    private LinearLayout ll_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initTitleView();
        initView();
        // Calling the listener directly starts the page-1 load, and setting the spinner first
        // makes it show until onLoad turns it off.
        refreshLayout.setRefreshing(true);//手动下拉刷新
        onRefreshListener.onRefresh();
    }

    @Override
    protected void initView() {
        refreshLayout=(RefreshLayout) findViewById(R.id.refreshLayout);
        listview = (AutoLoadListView)findViewById(R.id.listView);
        ll_empty=(LinearLayout)findViewById(R.id.ll_empty);
        // The adapter keeps this very list, so getData only changes its contents and never
        // reassigns the field; notifyDataSetChanged in onLoad then redraws the rows.
        orderList = new ArrayList<Order>();
        adapter=new OrderListAdapter(this,orderList);
        listview.setDividerHeight(0);
        listview.setVerticalScrollBarEnabled(false);//隐藏默认滚动条
        listview.setPadding(DensityUtil.dipToPixels(this, 4), 0, DensityUtil.dipToPixels(this, 4), 0);
        listview.setAdapter(adapter);
        listview.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                // pageNo is raised before the request because getData reads it to pick the
                // page.
                pageNo = pageNo+1;
                getData();
            }
        });
        refreshLayout.setOnRefreshListener(onRefreshListener);
        listview.setOnItemClickListener(onItemClickListener);
    }
    private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Order order=orderList.get(position);
            Intent intent=new Intent();
            // The Order goes into the intent whole, so its class must be Serializable or
            // Parcelable for this putExtra overload to compile. The detail screen is started for a
            // result so that it can ask this list to reload.
            intent.putExtra("order",order);
            intent.setClass(OrderListActivity.this,OrderDetailActivity.class);
            startActivityForResult(intent,RESULT_CODE_REFRESH);
        }
    };
    private void getData(){
        List<Param> requestParams = new ArrayList<>();
        requestParams.add(new Param("page", String.valueOf(pageNo)));
        final int requestedPage = pageNo;
        BcjmHttp.postAsyn(HttpUrls.myOrderListUrl, CommonHttpParams.getSortParams(requestParams), new ResultCallback<ResultBean<List<Order>>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toastL(OrderListActivity.this, "获取数据失败:" + e.getMessage());
                // The failed page is asked again by the next load-more.
                if (pageNo > 1) {
                    pageNo = pageNo - 1;
                }
                onLoad();
            }

            @Override
            public void onResponse(ResultBean<List<Order>> response) {
                try {
                    // A null response or any result code other than 1 leaves the list as it was,
                    // and onLoad still runs afterwards to stop the spinners.
                    if (response != null && response.getResult() == 1) {
                        List<Order> glist = response.getData();
                        // Only page 1 replaces the list, and later pages append. Old rows stay
                        // visible until the new first page arrives. The page asked for decides,
                        // as a load-more may have raised pageNo meanwhile.
                        if (requestedPage == 1) {
                            orderList.clear();
                        }
                        orderList.addAll(glist);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onLoad();
            }
        });
    }
    /**
     * Runs after every answer, success or failure, so neither the load-more footer nor the refresh
     * spinner stays on. The empty view shows whenever the list holds no rows after the update,
     * including after a failed first load.
     */
    private void onLoad() {
        listview.setLoadComplete();
        refreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
        if (orderList != null && !orderList.isEmpty()) {
            ll_empty.setVisibility(View.GONE);
        } else {
            ll_empty.setVisibility(View.VISIBLE);
        }
    }

//    刷新
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh always starts again from page 1, so after it returns getData clears the list
            // before adding the rows.
            pageNo = 1;
            getData();
        };
    };

    @Override
    protected void initTitleView() {
        if(isShowToolBar()){
            toolbar.setTitle("我的订单");
        }
    }

    public final static int RESULT_CODE_REFRESH=100;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code, so any screen started from here
        // that returns 100 reloads page 1 with the spinner shown.
        if(resultCode==RESULT_CODE_REFRESH){
            refreshLayout.setRefreshing(true);//手动下拉刷新
            onRefreshListener.onRefresh();
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
        }
    }
}
