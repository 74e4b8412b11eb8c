/*
 * Lists the goods of one category in a two-column grid, with an advertising banner at its head. A
 * refresh resets the page to 1 and first requests the banner, for a position picked from the
 * "type" extra. Whether that request fails, succeeds or throws while parsing, it then calls
 * getData, so the goods load always follows the banner. getData writes each page into the list
 * that was given to the adapter, which keeps a blank Goods at index 0. Load-more raises the page
 * and calls getData directly, skipping the banner.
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
import com.normelor.base.util.Logger;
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
import com.garmenia.caifuquan.bean.Advertise;
import com.garmenia.caifuquan.bean.Goods;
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

public class GoodsTypeListActivity extends BaseCommonAcitivty {

	private LinearLayout ll_empty;
	private RefreshLayout refreshLayout;
	private AutoLoadRecyclerView recyclerView;
	private WaterfallAdapter adapter;
	private CircleProgressBar circleProgressBar;
	/**
	 * 1-based page number sent with the goods request: set to 1 by refresh, raised by load-more,
	 * and lowered again when a later page fails.
	 */
	private int page=1;
	/**
	 * Handed to the adapter when it is built and changed in place before each
	 * notifyDataSetChanged; index 0 always holds a blank Goods placeholder.
	 */
	private List<Goods>list=new ArrayList<>();
	private GoodsSearchActivity.Type showtype= GoodsSearchActivity.Type.TWO;
	private String title;
	/**
	 * Raw "type" extra, null when the caller gave none; sent as-is to the goods request and
	 * matched against the three constants below to choose the banner position.
	 */
	private String type;
	public static final String TYPE_FAV ="fav";
	public static final String TYPE_WTH ="wth";
	public static final String TYPE_HOT ="hot";
	/**
	 * Stays null until a successful banner response carries an "advertise" array; getData reads it
	 * to decide whether a page with no goods still counts as non-empty.
	 */
	private List<Advertise> advertises;
	/**
	 * The default title applies when the extra is null or empty. initTitleView needs title set
	 * first. The spinner is turned on and the refresh listener called by hand, so the first load
	 * takes the same banner-then-goods path as a pull to refresh.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_search);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Explode trans = new Explode();
			trans.setDuration(300);
			getWindow().setEnterTransition(trans);
		}
		title=getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(title)){
			title="商品列表";
		}
		type=getIntent().getStringExtra("type");
		initTitleView();
		initView();
		refreshLayout.setRefreshing(true);
		onRefreshListener.onRefresh();
	}
	/**
	 * On Lollipop and later the context is cast to Activity for the scene transition, so callers
	 * there must pass an Activity.
	 */
	public static void startActivity(Context context,String title,String type) {
		Intent intent = new Intent(context, GoodsTypeListActivity.class);
		intent.putExtra("type",type);
		intent.putExtra("title",title);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			context.startActivity(intent,
					ActivityOptions
							.makeSceneTransitionAnimation(((Activity) context))

							.toBundle());
		} else {
			context.startActivity(intent);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter is created in initView, which onCreate calls, so it exists by the time the
		// screen is destroyed.
		adapter.stopBanner();
	}
	@Override
	protected void initView() {
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
		recyclerView = (AutoLoadRecyclerView) findViewById(R.id.recyclerView);
		circleProgressBar = (CircleProgressBar) findViewById(R.id.progressBar);
		circleProgressBar.setColorSchemeResources(R.color.colorAccent,R.color.red,R.color.green);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAutoLoadListener(new AutoLoadRecyclerView.AutoLoadListener() {
			@Override
			public void loadMore() {
				circleProgressBar.setVisibility(View.VISIBLE);
				// The page is advanced before the request, so getData asks for the next page; a
				// failed request takes it back.
				page++;
				getData();
			}
		});
		refreshLayout.setOnRefreshListener(onRefreshListener);
		initGridData();
	}
	/**
	 * Two columns with an 8dp divider; the placeholder Goods is added before the adapter is built,
	 * so the list starts with exactly one item.
	 */
	private void initGridData(){
		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		list.add(new Goods());
		adapter=new WaterfallAdapter(this,list, showtype, true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new RecyclerViewGridDivider(2, DensityUtil.dipToPixels(this, 8), true, true));
		recyclerView.setAdapter(adapter);
	}
	private void initLinearData(){
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		list.add(new Goods());
		adapter=new WaterfallAdapter(this,list, showtype);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(adapter);
	}
	@Override
	protected void initTitleView() {
		if(isShowToolBar()){
			toolbar.setTitle(title);
		}
	}
	@Override
	protected void click(View v) {

	}
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			page=1;
			getHeadBanner();
		}
	};

	/**
	 * Maps type to a banner position: "fav" to "th", "wth" to "cash", "hot" to "hot". A null or
	 * unknown type sends an empty position.
	 */
	private void getHeadBanner(){
		List<Param> params = new ArrayList<Param>();
		String position="";
		if(TYPE_FAV.equals(type)){
			position="th";
		}else if(TYPE_WTH.equals(type)){
			position="cash";
		}else if(TYPE_HOT.equals(type)){
			position="hot";
		}
		params.add(new Param("position", position));
		BcjmHttp.postAsyn(HttpUrls.getAdvertiseList, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
			@Override
			public void onError(Request request, Exception e) {
				Logger.e("获取首页轮播图失败");
				getData();
			}

			@Override
			public void onResponse(ResultBean<JsonObject> response) {
				try {
					// Only a result code of 1 counts as success; the advertise array is parsed
					// only then, and only when the data object has that key.
					if (response.getResult() == 1) {
						//获取数据成功
						if(response.getData()!=null){
							if(response.getData().has("advertise")){
								JsonArray jsonArray = response.getData().get("advertise").getAsJsonArray();
								advertises=new Gson().fromJson(jsonArray,new TypeToken<List<Advertise>>(){}.getType());
								adapter.initBanner(advertises);
							}
						}
					} else {
						String errMsg = response.getError().getMsg();
						Logger.e(errMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
				}finally {
					getData();
				}

			}
		});
	}
	private void getData() {
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("type", type));
		params.add(new Param("page", String.valueOf(page)));
		BcjmHttp.getAsyn(HttpUrls.goodsDivisionListUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<List<Goods>>>() {


			@Override
			public void onError(Request request, Exception e) {
                adapter.notifyDataSetChanged();
				// The failed page is asked again by the next load-more.
				if (page > 1) {
					page--;
				}
				ToastUtil.toastL(GoodsTypeListActivity.this, "数据获取失败");
			}

			@Override
			public void onResponse(ResultBean<List<Goods>> result) {
				// On page 1 the list is cut back to just the placeholder before the result code is
				// checked, so a failed first page still clears the old goods.
				if (page == 1) {
					list.clear();
					list.add(new Goods());
				}
				if (result.getResult() == 1) {
					if (result.getData() != null) {
						list.addAll(result.getData());
					}
				} else {
					//数据获取失败
					ToastUtil.toastL(GoodsTypeListActivity.this, "数据获取失败");
				}
                adapter.notifyDataSetChanged();
                // A size of 1 means only the placeholder is left. For example, page 1 returns an
                // empty list and no banner was loaded: size is 1 and advertises is null, so the
                // empty view shows. If a banner exists, the view stays hidden.
                if (list != null && list.size() > 0) {
					if (list.size() > 1) {
						ll_empty.setVisibility(View.GONE);
					} else {
						if(advertises!=null&&advertises.size()>0){
							ll_empty.setVisibility(View.GONE);
						}else{
							ll_empty.setVisibility(View.VISIBLE);
						}
					}
				} else {
					ll_empty.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				refreshLayout.setRefreshing(false);
				recyclerView.setLoadComplete();
				if (circleProgressBar.getVisibility() == View.VISIBLE) {
					circleProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}
}
