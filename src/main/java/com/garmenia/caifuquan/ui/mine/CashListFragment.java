/*
 * Shows a paged list of cash history records, read from one of two URLs picked by the "type"
 * argument. initView picks the URL, hooks pull-to-refresh (page back to 1) and auto-load (page +
 * 1) to httpRequest, binds the adapter to lists and starts the first load. httpRequest asks for
 * the current page: a good page 1 replaces the rows, later pages append, and the empty view
 * follows the list size. Failed requests step page back, so it keeps naming the last page that
 * loaded.
 */
package com.garmenia.caifuquan.ui.mine;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonFragment;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.abase.views.RefreshLayout;
import com.garmenia.abase.views.recycler.AutoLoadListView;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.CashListAdapter;
import com.garmenia.caifuquan.bean.CashHistory;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class CashListFragment extends BaseCommonFragment {

    private RefreshLayout refreshLayout;
    private AutoLoadListView listview;
    private CashListAdapter adapter;
    /**
     * The same instance is handed to the adapter and is only cleared and filled in place, never
     * reassigned.
     */
    private List<CashHistory> lists = new ArrayList<>();
    /**
     * 1-based page number of the next request.
     */
    private int page = 1;
    private LinearLayout ll_empty;
    private String url;
    private int type = 0;

    @Override
    protected void initView() {
        // The fragment must be created with arguments; a missing "type" key reads as 0, and any
        // value other than TYPE_WLIMIT selects the wcash URL.
        type = getArguments().getInt("type");
        if (type == CashListActivity.TYPE_WLIMIT) {
            url = HttpUrls.climitListUrl;
        } else {
            url = HttpUrls.wcashListUrl;
        }

        ll_empty = baseView.findViewById(R.id.ll_empty);
        refreshLayout = baseView.findViewById(R.id.refreshLayout);
        listview = baseView.findViewById(R.id.listView);
        listview.setDivider(getResources().getDrawable(R.color.common_line_color));
        listview.setDividerHeight(2);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                httpRequest();
            }
        });

        listview.setAutoLoadListener(new AutoLoadListView.AutoLoadListener() {
            @Override
            public void loadMore() {
                page++;
                httpRequest();
            }
        });

        adapter = new CashListAdapter(getActivity(), lists);
        listview.setAdapter(adapter);

        // The spinner is turned on by hand because no swipe starts this first load; onFinish turns
        // it off.
        refreshLayout.setRefreshing(true);
        httpRequest();
    }

    @Override
    protected void click(View v) {

    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_listview;
    }

    private void httpRequest() {

        List<Param> requestParams = new ArrayList<Param>();
        requestParams.add(new Param("page", String.valueOf(page)));

        BcjmHttp.getAsyn(url, CommonHttpParams.getSortParams(requestParams), new ResultCallback<ResultBean<List<CashHistory>>>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed load-more gives its page back, so the next one asks for it again.
                if (page > 1) page--;
                ToastUtil.toastL(getActivity(), e.getMessage());
            }

            @Override
            public void onResponse(ResultBean<List<CashHistory>> response) {
                try {
                    if (response.getResult() == 0) {
                        // Result 0 is a failure: the page counter is stepped back the same way as
                        // in onError.
                        if (page > 1) page--;
                        if (response.getError() != null)
                            ToastUtil.toastL(getActivity(), response.getError().getMsg());
                    } else {
                        // Null data returns early, so the list and the empty view keep their
                        // current state.
                        if (response.getData() == null) {
                            return;
                        }

                        // Rows are cleared only once a page-1 refresh succeeds, so a failed
                        // refresh keeps the old rows on screen.
                        if (page == 1) lists.clear();

                        List<CashHistory> histories = response.getData();
                        if (histories != null && histories.size() > 0)
                            lists.addAll(histories);

                        adapter.notifyDataSetChanged();

                        // Checks the merged list, not the new page: a page 1 with no records
                        // leaves lists empty and shows ll_empty, while an empty later page keeps
                        // the earlier rows visible.
                        if (lists != null && lists.size() > 0) {
                            ll_empty.setVisibility(View.GONE);
                        } else {
                            ll_empty.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The parse-failure toast appears only while the fragment is visible to the
                    // user.
                    if (getUserVisibleHint())
                        ToastUtil.toastL(getActivity(), "获取数据失败");
                }
            }

            @Override
            public void onFinish() {
                // Ends both the pull-to-refresh spinner and the load-more state of the list.
                refreshLayout.setRefreshing(false);
                listview.setLoadComplete();
            }
        });
    }
}
