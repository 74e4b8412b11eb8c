/*
 * Collects a star rating and a text comment for each item of an order and submits them together.
 * initData inflates one row per item from the OrderDetail passed as the "data" extra. It also
 * keeps a parallel list of CommentBean objects, where each index matches a row. Each row's
 * listeners write into the bean at that index, so the list always holds the current input.
 * Pressing the button serializes the beans to a JSON array and posts it along with the order
 * number.
 */
package com.garmenia.caifuquan.ui.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.CommentBean;
import com.garmenia.caifuquan.bean.Goods;
import com.garmenia.caifuquan.bean.order.OrderDetail;
import com.garmenia.caifuquan.views.FlexibleRatingBar;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单评论
 *
 */
public class OrderCommentActivity extends BaseCommonAcitivty {

	private OrderDetail orderDetail;
	private LinearLayout goods_layout;
	private Button commentBtn;
	/**
	 * Index i matches the i-th inflated row and the i-th entry of the order's goods list.
	 */
	private ArrayList<CommentBean> goodsComments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_comment);
		orderDetail= (OrderDetail) getIntent().getSerializableExtra("data");
		goodsComments = new ArrayList<>();
		initTitleView();
		initView();
		initData();
	}

	@Override
	protected void initView() {
		goods_layout = (LinearLayout) findViewById(R.id.goods_layout);
		commentBtn = (Button) findViewById(R.id.commentBtn);
		commentBtn.setOnClickListener(this);
	}

	@Override
	protected void initTitleView() {
		if (isShowToolBar()) {
			toolbar.setTitle("评论");
		}
	}
	
	private void initData() {
		
		if (orderDetail!=null) {
			ArrayList<Goods> goodses = orderDetail.getGdslist();
			if (goodses!=null && goodses.size()>0) {
				for (int i = 0; i < goodses.size(); i++) {
					CommentBean commentDetail = new CommentBean();
					commentDetail.setGoods(goodses.get(i));
					// Inflated without a parent and appended to goods_layout at the end of this
					// iteration.
					View view = LayoutInflater.from(this).inflate(R.layout.item_order_goods_comment, null);
					ImageView image = view.findViewById(R.id.goods_img);
					ImageLoader.getInstance().displayImage(goodses.get(i).getAvatar(), image);
					FlexibleRatingBar ratingBar = view.findViewById(R.id.ratingBar);
					// Each row starts at 5 stars with a single-space comment, so an untouched row
					// still submits rank "5".
					ratingBar.setRating(5);
					commentDetail.setCt("5");
					commentDetail.setCmmt(" ");
					// Final copy of i for the listeners. The bean is added at this index before
					// the loop moves on, and the listeners fire only on later user input.
					final int position = i;
					EditText content = view.findViewById(R.id.content);
					content.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
													  int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							// Overwrites the comment with the full current text on every edit.
							goodsComments.get(position).setCmmt(s.toString());
						}
					});
					ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

						@Override
						public void onRatingChanged(RatingBar ratingBar, float rating,
								boolean fromUser) {
							// Stored as whole stars ("4"), as the default "5" and the screens
							// that parse ct as an integer have it.
							goodsComments.get(position).setCt((int) ratingBar.getRating()+"");
						}
					});
					goods_layout.addView(view);
					goodsComments.add(commentDetail);
				}
			}
		}
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.commentBtn:
			// Builds entries of the form {"gdsid":id,"rank":"4","cmt":"text"}. An entry whose put
			// throws JSONException is left out, and the remaining entries are still sent.
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < goodsComments.size(); i++) {
				CommentBean commentDetail = goodsComments.get(i);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("gdsid", commentDetail.getGoods().getId());
					jsonObject.put("rank", commentDetail.getCt());
					jsonObject.put("cmt", commentDetail.getCmmt());
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			commentHttp(jsonArray.toString());
			break;

		default:
			break;
		}
	}

	private void commentHttp(String comment) {
		// When the user is not logged in, nothing is sent and no message appears.
		if (MyApplication.getApplication().isLogined()) {
			List<Param> params = new ArrayList<>();
			params.add(new Param("orderno", orderDetail.getOrderno()));
			params.add(new Param("data", comment));
			BcjmHttp.postAsyn(HttpUrls.goodsCommentUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {

				@Override
				public void onError(Request request, Exception e) {
					ToastUtil.toasts(getApplicationContext(), "评论失败");
				}

				@Override
				public void onResponse(ResultBean<JsonObject> response) {
					try {
						if (response != null) {
							JsonObject jsonObject = response.getData();
							// Success needs data whose "success" value equals 1. A missing key
							// throws, the exception is caught, and the method ends with the
							// failure toast like any other unsuccessful reply.
							if (jsonObject != null && jsonObject.get("success").getAsInt() == 1) {
								// 评价成功
								ToastUtil.toastL(getApplicationContext(), "评论成功");
								finish();
								return;

							} 
						}
					} catch (Exception e) {
						if (e != null) {
							e.printStackTrace();
						}
					}

					ToastUtil.toastL(getApplicationContext(), "评论失败");

				}
			});
		}

	}

}
