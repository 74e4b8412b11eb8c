/*
 * Shows the signed-in user's cart and its checkout bar. On resume a signed-in user's cart reloads,
 * at most once per five seconds; a signed-out user gets a login prompt instead. Each successful
 * load builds a new CartAdapter, and the adapter reports selection changes through
 * onCartNumChangeListener. That listener rebuilds the checked list, total price and count, syncs
 * the select-all box and turns the checkout button on or off. An EventMsgAddCart event posted on
 * the event bus also forces a reload. Registration happens in initView and is undone in onDestroy.
 */
package com.garmenia.caifuquan.ui.main;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonFragment;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.abase.views.RefreshLayout;
import com.garmenia.abase.views.recycler.AutoLoadListView;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.CartAdapter;
import com.garmenia.caifuquan.bean.Goods;
import com.garmenia.caifuquan.bean.eventbus.EventMsgAddCart;
import com.garmenia.caifuquan.ui.LoginActivity;
import com.garmenia.caifuquan.ui.order.ConfirmOrderActivity;
import com.garmenia.caifuquan.utils.NumUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CartFragment extends BaseCommonFragment {

	public static final String NOTIFYCART ="COM.ZMZ.NOTIFYCART";
	public static final int LOGINCODE =0x9;
	
/*********************************************购物车数据布局文件*******************************************/

	//--------------------------------底部数据-----------------------------------------------------
	/**全选按钮控件**/
	private CheckBox checkboxCart;
	/** 总金额控件**/
	private TextView totalPrice;
	/**总个数控件**/
	private TextView btnCloseAccount;
	/**
	 * Sum of the counts of the checked goods, rebuilt on each selection change.
	 */
	private int checkedTotalNum;
	/**
	 * Sum of price times count over the checked goods.
	 */
	private float checkedTotalPrice;
	/**
	 * Created in initView; its pending callbacks are cleared in onDestroy.
	 */
	private Handler _handler;
	private LinearLayout btnLayout;
	
	private View bottomLayout;
	//数据为空布局
	private LinearLayout ll_cart_null;
	private AutoLoadListView listView;
	//上次执行时间
	private long previousTime;
	private RefreshLayout refreshLayout;
	private TextView tv_cart_info_hint;
	private TextView to_login_btn;
 
	@Override
	public void onResume() {
		super.onResume();
		checkLogin();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		if(_handler != null){
			_handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected boolean showTitleBar() {
		return true;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_cart;
	}
	/**
	 * The surebtn click listener set here is later removed or restored by calculateGoodsTotalNum,
	 * depending on whether anything is checked.
	 */
	@Override
	protected void initView() {
		if(titleBarView!=null){
			titleBarView.setCommonTitle(View.GONE,View.VISIBLE,View.GONE);
			titleBarView.getCenterTitle().setText("购物车");
			titleBarView.getCenterTitle().setTextColor(getResources().getColor(R.color.default_text));
			titleBarView.getCenterTitle().setTypeface(Typeface.DEFAULT);
			titleBarView.setBackgroundColor(getResources().getColor(R.color.theme_color));
		}
		
		ll_cart_null=baseView.findViewById(R.id.ll_cart_null);
		ll_cart_null.setVisibility(View.GONE);
		refreshLayout=baseView.findViewById(R.id.refreshLayout);
		btnLayout = baseView.findViewById(R.id.surebtn);
		btnLayout.setOnClickListener(this);
		_handler = new Handler();
		
		checkboxCart = baseView.findViewById(R.id.all_chexbox);
		totalPrice = baseView.findViewById(R.id.goods_count_tv);
		btnCloseAccount = baseView.findViewById(R.id.all_goods_num_tv);
		tv_cart_info_hint = baseView.findViewById(R.id.tv_cart_info_hint);
		to_login_btn =baseView.findViewById(R.id.to_login_btn);
		to_login_btn.setOnClickListener(this);
		bottomLayout=baseView.findViewById(R.id.bottom_layout);
		
		listView=baseView.findViewById(R.id.listView);
		EventBus.getDefault().register(this);
		
		// 全选
		checkboxCart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(mAdapter != null){
					if(isChecked){
						mAdapter.checkAll(isChecked);
					}else{
						if(isAllCheck){ // 当前是全选状态
							mAdapter.checkAll(isChecked);
						}
					}
				}
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getDataFrom();
			}
		});
		
	}
	/**
	 * Delivered on the main thread so it can touch the views; it is ignored before initView has
	 * set up refreshLayout.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshEventMsg(EventMsgAddCart eventMsgAddCart) {
		if(refreshLayout!=null){
			refreshLayout.setRefreshing(true);
			refreshListener.onRefresh();
		}
	}

	/**
	 * Throttle example: a reload at 0 ms sets previousTime to 0; a resume at 3000 ms is skipped
	 * because 3000 is not over 5000; a resume at 6000 ms reloads again.
	 */
	private void checkLogin() {
		if(MyApplication.getApplication().isLogined()){
			long now = System.currentTimeMillis();
			if (now - previousTime> 5*1000) {
				previousTime = now;
				refreshLayout.setRefreshing(true);
				refreshListener.onRefresh();
			}
		}else{
			//未登录
			baseView.findViewById(R.id.datas_layout).setVisibility(View.GONE);
			baseView.findViewById(R.id.ll_cart_null).setVisibility(View.VISIBLE);
			to_login_btn.setVisibility(View.VISIBLE);
			tv_cart_info_hint.setText("您还未登录哦");
		}
	}

	private SwipeRefreshLayout.OnRefreshListener refreshListener=new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			getDataFrom();
		}
	};
	private List<Goods> datas;
	private CartAdapter mAdapter;
	private boolean isAllCheck;
	private Gson gson =new Gson();
	/**
	 * Sends an empty parameter list, so the request itself carries no cart filter.
	 */
	private void getDataFrom(){
		List<Param> requestParams = new ArrayList<Param>();
		BcjmHttp.postAsyn(HttpUrls.getCartUrl, CommonHttpParams.getSortParams(requestParams),new ResultCallback<ResultBean<List<Goods>>>() {
			
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.toasts(getActivity(), e.getMessage());
			}
			
			@Override
			public void onResponse(ResultBean<List<Goods>> result) {
				if(result.getResult() == 1){
					datas = result.getData();
					if(datas.size()>0){
						//有数据
						baseView.findViewById(R.id.datas_layout).setVisibility(View.VISIBLE);
						baseView.findViewById(R.id.ll_cart_null).setVisibility(View.GONE);
						// Each successful load builds a new adapter around the returned list. The
						// new adapter reports its checks while it is built, and the select-all box
						// must not act on the old adapter then.
						mAdapter = null;
						mAdapter = new CartAdapter(getActivity(), datas, onCartNumChangeListener);
						listView.setAdapter(mAdapter);
						bottomLayout.setVisibility(View.VISIBLE);
					}else{
						//没数据
						baseView.findViewById(R.id.datas_layout).setVisibility(View.GONE);
						baseView.findViewById(R.id.ll_cart_null).setVisibility(View.VISIBLE);
						tv_cart_info_hint.setText("购物车瘪瘪的T-T");
						to_login_btn.setVisibility(View.GONE);
					}
				}else{
					if(result.getError()!=null){
						ToastUtil.toasts(getActivity(),result.getError().getMsg());
					}else{
						ToastUtil.toasts(getActivity(),"服务器内部错误，请联系我们技术人员");
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				listView.setLoadComplete();
				refreshLayout.setRefreshing(false);
			}
		});
		
	}
	/**
	 * Switches to the empty-cart view and resets the shown count to "(0)"; the button look still
	 * follows the current checked list.
	 */
	public void cartNotGoodsStatus(){
		baseView.findViewById(R.id.datas_layout).setVisibility(View.GONE);
		baseView.findViewById(R.id.ll_cart_null).setVisibility(View.VISIBLE);
		tv_cart_info_hint.setText("购爱车瘪瘪的T-T");
		to_login_btn.setVisibility(View.GONE);
		calculateGoodsTotalNum(null);
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void calculateGoodsTotalNum(List<Goods>result) {
			int goodsTotalNum = 0;
			if(result != null){
				goodsTotalNum = result.size();

			}
			btnCloseAccount.setText("("+goodsTotalNum+")");

			if(checked.size() == 0){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					btnLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_cart_no_click));
				} else {
					btnLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_cart_no_click));
				}
				btnLayout.setOnClickListener(null);
			}else{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					btnLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.selector_goods_detail_add_to_carts_bg));
				} else {
					btnLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.selector_goods_detail_add_to_carts_bg));
				}
				btnLayout.setOnClickListener(this);
			}

	}

	/**
	 * Null until the adapter first reports a selection; replaced, not changed, on each report.
	 */
	private List<Goods> checked;




	/***
	 * cart_Adapter选中状态改变的接口
	 */
	private CartAdapter.ChangeListener onCartNumChangeListener =new CartAdapter.ChangeListener() {
		@Override
		public void checkChange(List<Goods> goodsList) {
			// Totals are rebuilt from scratch each time. Example: a checked item priced "12.5"
			// with count 2 adds 25.0 to the price and 2 to the count.
			checked = new ArrayList<>();
			checkedTotalPrice = 0;
			checkedTotalNum = 0;
			for (Goods goods : goodsList) {
				if (goods.isChecked()) {
					checked.add(goods);
					checkedTotalPrice += Float.valueOf(goods.getPrice()) * goods.getCount();
					checkedTotalNum += goods.getCount();
				}
			}

			// Compares against datas, the list from the last successful load; isAllCheck is set
			// before setChecked, which the select-all listener depends on.
			if (checked.size() == datas.size()) {
				isAllCheck = true;
			} else {
				isAllCheck = false;
			}
			checkboxCart.setChecked(isAllCheck);
			totalPrice.setText(String.valueOf(NumUtils.switch2Double(checkedTotalPrice)));
			calculateGoodsTotalNum(checked);
		}

		@Override
		public void datasChange(List<Goods> goodsList) {
			calculateGoodsTotalNum(goodsList);

			if(goodsList.isEmpty()){
				cartNotGoodsStatus();
			}else {
				btnCloseAccount.setText("("+goodsList.size()+")");
			}
		}

	};

	@Override
	protected void click(View view) {
		switch (view.getId()){
			case R.id.surebtn:{
				if(getActivity()!=null){
					if (checked != null&&checked.size()>0) {
						ConfirmOrderActivity.startConfirmOrderActivity(getActivity(),checked);
					}
				}
			}
				break;
			case R.id.to_login_btn:{
				Intent intent =new Intent(getActivity(),LoginActivity.class);
				getActivity().startActivity(intent);
			}
				break;
		}


	}
}
