/*
 * Shows a paged list of past withdrawals, loading either the wallet or the income withdrawal list
 * depending on the "type" extra. onCreate starts the first load, pull-to-refresh resets page to 1,
 * and the list's auto-load increments it; each of these paths ends in httpRequest. A reply for
 * page 1 replaces the contents of lists, later pages append to it, and the shared adapter is
 * redrawn from that list. onFinish clears both loading indicators.
 */
package com.garmenia.caifuquan.ui.mine;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.abase.views.RefreshLayout;
import com.garmenia.abase.views.recycler.AutoLoadListView;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.WithdrawListAdapter;
import com.garmenia.caifuquan.bean.WithdrawBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class WithdrawalHistoryActivity extends BaseCommonAcitivty {
	private LinearLayout ll_empty;
	private RefreshLayout refreshLayout;
	private AutoLoadListView listview;

	/**
	 * The adapter shares this list, so changes to it show up after notifyDataSetChanged.
	 */
	private List<WithdrawBean> lists = new ArrayList<WithdrawBean>();
	private WithdrawListAdapter adapter;

	/**
	 * The page the current or next request asks for; it only goes above 1 through loadMore.
	 */
	private int page = 1;
	private String type="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_history);
		initTitleView();
		initView();
		// Read after initView but before the first request, which needs it to choose a URL.
		type=getIntent().getStringExtra("type");
		// Shows the spinner for the first load, and onFinish turns it off.
		refreshLayout.setRefreshing(true);
		httpRequest();
	}

	@Override
	protected void initView() {
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
		listview = (AutoLoadListView) findViewById(R.id.listView);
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
				// Incremented before the request is sent; the failure paths below step it back if
				// the load fails.
				page++;
				httpRequest();
			}
		});
		adapter = new WithdrawListAdapter(this, lists);
		listview.setAdapter(adapter);
	}

	@Override
	protected void initTitleView() {
		if (isShowToolBar()) {
			toolbar.setTitle("提现记录");
		}
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private void httpRequest() {
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("page", String.valueOf(page)));
		String url="";
		// With any other type value, url stays empty.
		if("wallet".equals(type)){
			url=HttpUrls.withdrawListUrl;
		}else if("income".equals(type)){
			url=HttpUrls.sellerTiXianList;
		}
		BcjmHttp.getAsyn(url,
				CommonHttpParams.getSortParams(params),
				new ResultCallback<ResultBean<JsonObject>>() {
					@Override
					public void onError(Request request, Exception e) {
						// A failed load-more gives its page back, so the next one asks for it again.
						if (page > 1) page--;
						ToastUtil.toastL(WithdrawalHistoryActivity.this,
								e.getMessage());
					}

					@Override
					public void onResponse(ResultBean<JsonObject> result) {
						try {
							if (result.getResult() == 0) {
								// A server-reported failure rolls the page back in the same way,
								// so if page 3 fails, page returns to 2 and the next loadMore asks
								// for 3 again.
								if (page > 1) page--;
								if (null != result.getError()) {
									ToastUtil.toastL(getApplicationContext(),
											result.getError().getMsg());
								}
							} else {
								if (result.getData() != null
										&& result.getData().has("data")) {
									// Old rows are dropped only when a page-1 reply with data
									// arrives, so a refresh keeps showing the previous list until
									// then.
									if (page == 1) {
										lists.clear();
									}

									List<WithdrawBean> withdrawBeans = new Gson().fromJson(
											result.getData().get("data").getAsJsonArray(),
											new TypeToken<List<WithdrawBean>>(){}.getType());
									if (withdrawBeans != null && withdrawBeans.size() > 0) {
										lists.addAll(withdrawBeans);
									} else {
										ToastUtil.toastL(getApplicationContext(),
												"没有提现记录");
									}
									adapter.notifyDataSetChanged();
									// The empty view follows the whole accumulated list, not just
									// this page.
									if (lists == null || lists.size() <= 0) {
										ll_empty.setVisibility(View.VISIBLE);
									} else {
										ll_empty.setVisibility(View.GONE);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.toastL(WithdrawalHistoryActivity.this,"获取数据失败");
						}
					}

					@Override
					public void onFinish() {
						// Resets both the pull-to-refresh spinner and the load-more state,
						// whichever of them started this request.
						refreshLayout.setRefreshing(false);
						listview.setLoadComplete();
					}
				});
	}
}
