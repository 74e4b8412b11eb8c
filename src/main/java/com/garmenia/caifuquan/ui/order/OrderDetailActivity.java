/*
 * Shows one order fetched from the server and moves it between statuses. onCreate reads the Order
 * passed in the "order" extra and binds the views. Each onResume calls getOrderDetail, and a
 * successful reply stores orderDetail and calls initData, which fills the texts, the goods rows
 * and the two bottom buttons according to the status. Clicks reach click(), which uses the stored
 * status to choose between paying, a confirm dialog (cancelWarm) leading to updateOrder,
 * deleteOrder, or opening another screen. After a successful update or Alipay payment the detail
 * is fetched again and RESULT_CODE_REFRESH is set; a successful deletion sets it and closes the
 * screen.
 */
package com.garmenia.caifuquan.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.util.TimeUtil;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.Goods;
import com.garmenia.caifuquan.bean.order.Order;
import com.garmenia.caifuquan.bean.order.OrderDetail;
import com.garmenia.caifuquan.pay.alipay.AlipayUtil;
import com.garmenia.caifuquan.ui.goods.GoodsDetailActivity;
import com.garmenia.caifuquan.utils.NumUtils;
import com.garmenia.caifuquan.wxapi.WXPayEntryActivity;
import com.garmenia.caifuquan.wxapi.WXPayUtil;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class OrderDetailActivity extends BaseCommonAcitivty {
	private LinearLayout receiverLayout;
	private LinearLayout logisticsLayout;
	private LinearLayout goodsLayout;
	private TextView receiver_name;
	private TextView receiver_tel;
	private TextView receiver_add;
	private TextView surebtn;
	private TextView cancelBtn;
	/**
	 * Order passed in by the caller; only its orderno is read, and every request in this class
	 * sends it, so it must not be null.
	 */
	private Order order;
	/**
	 * Null until the first successful fetch and replaced by each later one; the click handlers and
	 * payOrder read their status, paycode, amount and logistics data from it.
	 */
	private OrderDetail orderDetail;
	private TextView orderstateText;
	private TextView ordernoText;
	private TextView ordertimeText;
	private TextView payTypeText;
	private TextView messageText;
	private TextView ordercountText;
	private TextView orderamountText;

	private TextView amountText;
	private TextView wpriceText;
	private TextView freightText;
	private TextView privilegeText;
	private TextView scoreText;
	private TextView couponText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_detail);
		// No null check here, so a missing extra only fails later, when getOrderDetail calls
		// order.getOrderno().
		order = (Order) getIntent().getSerializableExtra("order");
		initTitleView();

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume, not only in onCreate, means that coming back from the comment,
		// logistics, goods or payment screens redraws the current server status.
		getOrderDetail();
	}

	private void initData(OrderDetail orderDetail) {
		// Listeners are attached only once data exists, so surebtn and cancelBtn cannot reach
		// click() while orderDetail is still null; setting them again on each fetch just replaces
		// the same listener.
		surebtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		logisticsLayout.setOnClickListener(this);

		receiver_name.setText("收货人: " + orderDetail.getConsignee());
		receiver_tel.setText(orderDetail.getPhone());
		receiver_add.setText("收货地址: " + orderDetail.getProvince() + orderDetail.getCity()
				+ orderDetail.getDistrict() + " " + orderDetail.getAddress());
		ordernoText.setText("订单编号:" + orderDetail.getOrderno());
		orderamountText.setText("¥" + orderDetail.getAmount());
		ordercountText.setText("共" + orderDetail.getCount() + "件");
		// The server time is in seconds; multiplying by 1000L does the math in long, so for
		// example 1,500,000,000 s becomes 1,500,000,000,000 ms, which an int could not hold.
		ordertimeText.setText("下单时间:" + TimeUtil.getMinTime(orderDetail.getTime() * 1000L));
		// A paycode that is neither value leaves payTypeText with whatever text it already had.
		if ("wxpay".equals(orderDetail.getPaycode())) {
			payTypeText.setText("支付方式: 微信支付");
		} else if ("alipay".equals(orderDetail.getPaycode())) {
			payTypeText.setText("支付方式: 支付宝支付");
		}

		// The logistics row is shown only when both the express code and the waybill number are
		// non-empty; initView hides it at the start.
		if (!TextUtils.isEmpty(orderDetail.getExcode()) && !TextUtils.isEmpty(orderDetail.getInvoiceno())) {
			logisticsLayout.setVisibility(View.VISIBLE);
		}
		messageText.setText("留言:" + orderDetail.getPostscript());

		amountText.setText("¥" + orderDetail.getGdsamount());
		wpriceText.setText("¥" + orderDetail.getWamount());
		freightText.setText("¥"+orderDetail.getPostage());
		// A discount of zero or less hides the promotions row, but a text is still set on the
		// hidden view.
		if (orderDetail.getDiscount() > 0) {
			privilegeText.setText(orderDetail.getFact());
		} else {
			findViewById(R.id.promotionsLL).setVisibility(View.GONE);
			privilegeText.setText("¥" + 0);
		}

		if (orderDetail.getCpdiscount() > 0) {
			couponText.setText("" + orderDetail.getCpdiscount());
		} else {
			findViewById(R.id.couponLL).setVisibility(View.GONE);
			couponText.setText("¥" + 0);
		}

		// The points row is shown only when the money value of the points is positive, for example
		// "200 积分兑换 ¥2".
		if (orderDetail.getImoney() > 0) {
			scoreText.setText(orderDetail.getIntegral()+" 积分兑换 ¥" + orderDetail.getImoney());
		} else {
			findViewById(R.id.socreLL).setVisibility(View.GONE);
			scoreText.setText("¥" + 0);
		}

		// This check and the next both set returnMessageText; the status-7 check leaves status 8
		// shown.
		if (orderDetail.getStatus() == 8) {
			findViewById(R.id.returnMessageText).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.returnMessageText).setVisibility(View.GONE);
		}

		if (orderDetail.getStatus() == 7) {
			findViewById(R.id.returnMessageText).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.returnMessageText)).setText("申请退货中，请耐心等待工作人员确定");
		} else if (orderDetail.getStatus() != 8) {
			findViewById(R.id.returnMessageText).setVisibility(View.GONE);
		}
		// Button labels here must match the actions in click(). surebtn: 0 pays, 2 confirms
		// receipt, 3 comments, 8 enters the return waybill. cancelBtn: 0 cancels, 1 and 2 request
		// a return, 5, 6 and unknown statuses delete, 7 to 9 cancel the return. surebtn starts
		// enabled on each fetch (a cancelled return brings 7 back to 1 or 2); visibility set here
		// is not reset.
		surebtn.setEnabled(true);
		switch (orderDetail.getStatus()) {
		case 0:
			orderstateText.setText("未支付");
			orderstateText.setTextColor(getResources().getColor(R.color.yellow));
			surebtn.setText("去支付");
			cancelBtn.setText("取消订单");
			break;
		case 1:

			orderstateText.setText("已付款,未发货");
			orderstateText.setTextColor(getResources().getColor(R.color.gray));
			surebtn.setText("已付款,未发货");
			surebtn.setEnabled(false);
			cancelBtn.setText("退货");
			break;
		case 2:

			orderstateText.setText("已发货");
			orderstateText.setTextColor(getResources().getColor(R.color.yellow));
			surebtn.setText("确认收货");
			cancelBtn.setText("退货");
			break;
		case 3:

			orderstateText.setTextColor(getResources().getColor(R.color.gray));
			orderstateText.setText("已收货");
			// A getIscmted() value of 1 disables the button with the already-commented label; any
			// other value offers commenting, and click() then opens OrderCommentActivity.
			if (orderDetail.getIscmted() == 1) {
				surebtn.setText("已评论");
				surebtn.setEnabled(false);
			} else {
				surebtn.setText("去评论");
				surebtn.setEnabled(true);
			}
			cancelBtn.setVisibility(View.GONE);
			break;
		case 4:

			orderstateText.setText("已退货");
			orderstateText.setTextColor(getResources().getColor(R.color.yellow));
			surebtn.setText("已退货");
			surebtn.setEnabled(false);
			cancelBtn.setVisibility(View.GONE);
			break;
		case 5:

			orderstateText.setText("已取消");
			orderstateText.setTextColor(getResources().getColor(R.color.gray));
			surebtn.setVisibility(View.GONE);
			cancelBtn.setText("删除订单");
			break;
		case 6:

			orderstateText.setText("无效");
			orderstateText.setTextColor(getResources().getColor(R.color.gray));
			surebtn.setVisibility(View.GONE);
			cancelBtn.setText("删除订单");
			break;
		case 7:

			orderstateText.setText("申请退货中");
			orderstateText.setTextColor(getResources().getColor(R.color.yellow));
			surebtn.setText("申请退货中");
			surebtn.setEnabled(false);
			cancelBtn.setText("取消退货");
			break;
		case 8:
			orderstateText.setText("申请退货中");
			orderstateText.setTextColor(getResources().getColor(R.color.yellow));
			surebtn.setText("填写单号");
			cancelBtn.setText("取消退货");
			break;
		case 9:

			orderstateText.setText("退货中");
			orderstateText.setTextColor(getResources().getColor(R.color.yellow));
			surebtn.setText("退货中");
			surebtn.setEnabled(false);
			cancelBtn.setText("取消退货");
			break;
		default:
			orderstateText.setText("无效");
			orderstateText.setTextColor(getResources().getColor(R.color.gray));
			surebtn.setVisibility(View.GONE);
			cancelBtn.setText("删除订单");
			break;
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		// getGdslist() must not be null; an empty list leaves goodsLayout with no rows.
		int size = orderDetail.getGdslist().size();
		// initData runs on every fetch, so the old rows must be removed first or each resume would
		// add the goods again.
		goodsLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			View view = inflater.inflate(R.layout.item_goods_order_detail, null);
			ImageView goods_img = view.findViewById(R.id.goods_img);
			TextView goodsnameText = view.findViewById(R.id.goodsnameText);
			TextView gooscolorText = view.findViewById(R.id.gooscolorText);
			TextView goodscountText = view.findViewById(R.id.goodscountText);
			TextView goodsamountText = view.findViewById(R.id.goodsamountText);
			TextView tv_price_desc = view.findViewById(R.id.tv_price_desc);
			// Final so the click listener below can capture it; each row opens GoodsDetailActivity
			// with that goods' id.
			final Goods goods = orderDetail.getGdslist().get(i);
			ImageLoader.getInstance().displayImage(goods.getAvatar(), goods_img,
					ImageLoadOptions.getInstance().getDisPlayImgOption());
			goodsnameText.setText(goods.getName());
			gooscolorText.setText("规格: " + goods.getSpec());
			goodscountText.setText("数量: " + goods.getCount());
			goodsamountText.setText("¥" + goods.getTprice());
			tv_price_desc.setText(NumUtils.getPriceDesc(goods.getPrice(),goods.getWprice()));
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View itemView) {
					Intent intent = new Intent();
					intent.putExtra("id", goods.getId());
					intent.setClass(OrderDetailActivity.this, GoodsDetailActivity.class);
					startActivity(intent);
				}
			});
			goodsLayout.addView(view);
		}
		
		// The bottom bar becomes visible only after the first successful bind, so no action button
		// shows while data is still loading or after a failed fetch.
		findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);

	}

	@Override
	protected void initView() {

		receiverLayout = (LinearLayout) findViewById(R.id.receiver_layout);
		logisticsLayout = (LinearLayout) findViewById(R.id.logisticsLayout);
		// Hidden until initData finds both logistics fields filled.
		logisticsLayout.setVisibility(View.GONE);
		goodsLayout = (LinearLayout) findViewById(R.id.goods_layout);

		receiver_name = (TextView) findViewById(R.id.receiver_name);
		receiver_tel = (TextView) findViewById(R.id.receiver_tel);
		receiver_add = (TextView) findViewById(R.id.receiver_add);

		// 订单信息
		orderstateText = (TextView) findViewById(R.id.orderstateText);
		ordernoText = (TextView) findViewById(R.id.ordernoText);
		ordertimeText = (TextView) findViewById(R.id.ordertimeText);
		payTypeText = (TextView) findViewById(R.id.payTypeText);
		messageText = (TextView) findViewById(R.id.messageText);
		ordercountText = (TextView) findViewById(R.id.ordercountText);
		orderamountText = (TextView) findViewById(R.id.orderamountText);

		amountText = (TextView) findViewById(R.id.amountText);
		wpriceText = (TextView) findViewById(R.id.wpriceText);
		freightText = (TextView) findViewById(R.id.freightText);
		privilegeText = (TextView) findViewById(R.id.privilegeText);
		scoreText = (TextView) findViewById(R.id.scoreText);
		couponText = (TextView) findViewById(R.id.couponText);

		surebtn = (TextView) findViewById(R.id.surebtn);

		cancelBtn = (TextView) findViewById(R.id.cancelbtn);

	}

	@Override
	protected void initTitleView() {

		if (isShowToolBar()) {
			toolbar.setTitle("订单详情");
		}

	}

	@Override
	protected void click(View v) {
		// The surebtn checks cover only statuses 0, 2, 3 and 8; for any other status the click
		// falls through to break and does nothing, and statuses 1, 4, 7 and 9 also disable the
		// button.
		switch (v.getId()) {
		case R.id.surebtn:

			if (orderDetail.getStatus() == 2) {
				updateOrder(3, "");
				return;
			}

			if (orderDetail.getStatus() == 0) {

				payOrder();
				return;
			}

			if (orderDetail.getStatus() == 8) {

				// The two inputs are joined with "@" and updateOrder splits them again, so "SF"
				// and "12345" travel as "SF@12345" and are sent as express "SF" and expressno
				// "12345".
				DialogUtil.showConfirmTwoInputDialog(OrderDetailActivity.this, new DialogUtil.TwoInputClickListner() {

					@Override
					public void onResult(String text1, String text2) {
						updateOrder(8, text1 + "@" + text2);
					}
				});
				return;
			}

			if (orderDetail.getStatus() == 3) {
				Intent intent = new Intent();
				intent.setClass(this, OrderCommentActivity.class);
				intent.putExtra("data", orderDetail);
				startActivity(intent);
				return;
			}

			break;
		case R.id.logisticsLayout:
			// Passes the express code, company and waybill number, which are the same fields that
			// made this row visible in initData.
			Intent intent = new Intent();
			intent.setClass(this, LogisticsActivity.class);
			intent.putExtra("logisticsCode", orderDetail.getExcode());
			intent.putExtra("logisticsName", orderDetail.getExcompany());
			intent.putExtra("logisticsOrder", orderDetail.getInvoiceno());
			startActivity(intent);
			break;
		case R.id.cancelbtn:
			// A status with no branch below, such as 3 or 4, does nothing on click. An unknown
			// status shows "删除订单" as 6 does, so it deletes too.
			if (orderDetail != null) {

				if (orderDetail.getStatus() == 5 || orderDetail.getStatus() == 6 || orderDetail.getStatus() < 0
						|| orderDetail.getStatus() > 9) {
					deleteOrder();
					return;
				}

				if (orderDetail.getStatus() == 0) {
					cancelWarm(5);
					return;
				}

				if (orderDetail.getStatus() == 2 || orderDetail.getStatus() == 1) {
					cancelWarm(7);
					return;
				}
				if (orderDetail.getStatus() == 7 || orderDetail.getStatus() == 8 || orderDetail.getStatus() == 9) {
					cancelWarm(9);
					return;
				}

			}

			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}

	/**
	 * 取消警告
	 * 
	 * @param status
	 */
	private void cancelWarm(int status) {

		// status is the target status sent to the server: 5 cancels an unpaid order, 7 requests a
		// return and 9 cancels a return. The default title is used only for 5.
		String title = "您确定要取消订单吗?";

		if (status == 7) {
			title = "请输入退货理由";
			DialogUtil.showConfirmInputDialog(OrderDetailActivity.this, title, "", "", false, new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// The code casts the clicked view to TextView and reads its text as the
					// reason, so DialogUtil must pass the input field to this listener. The
					// trimmed text is sent even when it is empty.
					String reason = ((TextView) view).getText().toString().trim();

					updateOrder(status, reason);
				}
			});
		} else {

			if (status == 9) {
				title = "您确定取消退货吗？";
			}
			// Nothing is sent unless the user confirms; dismissing the dialog leaves the order
			// unchanged.
			DialogUtil.showConfirmDialog(OrderDetailActivity.this, title, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateOrder(status, "");
				}
			});
		}
	}

	// 订单详情
	private void getOrderDetail() {
		// The loading dialog is shown for the request and dismissed in onFinish, whether the
		// request succeeds or fails.
		showLoadingDialog("");
		List<Param> requestParams = new ArrayList<Param>();
		requestParams.add(new Param("orderno", order.getOrderno()));

		BcjmHttp.postAsyn(HttpUrls.getOrderDetailUrl, CommonHttpParams.getSortParams(requestParams),
				new ResultCallback<ResultBean<OrderDetail>>() {

					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.toastL(getApplicationContext(), "获取订单详情失败" + e.getMessage());
					}

					@Override
					public void onResponse(ResultBean<OrderDetail> response) {

						// A result of 1 with null data leaves the screen as it was and shows no
						// toast. A failure shows the server's message, or the generic text when
						// there is no error object.
						if (response.getResult() == 1) {
							// 成功

							orderDetail = response.getData();

							if (orderDetail != null)
								initData(orderDetail);
						} else if (response.getError() != null) {

							ToastUtil.toastL(getApplicationContext(), response.getError().getMsg());
						} else {
							ToastUtil.toastL(getApplicationContext(), "获取订单详情失败");
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();

						dismissLoadingDialog();
					}
				});
	}

	/**
	 * 处理订单
	 * 
	 * @param status
	 */
	private void updateOrder(final int status, String reason) {
		// Sends the new status for this order: 3 confirms receipt, 5 cancels, 7 requests a return
		// with a reason, 8 uploads the return waybill and 9 cancels a return.
		showLoadingDialog("");
		List<Param> requestParams = new ArrayList<Param>();
		requestParams.add(new Param("orderno", order.getOrderno()));
		requestParams.add(new Param("status", status + ""));
		if (status == 7) {
			requestParams.add(new Param("reason", reason));
		}

		// For status 8 an empty reason sends no express fields at all.
		if (status == 8 && !TextUtils.isEmpty(reason)) {

			// keep trailing empty parts so an empty express number still yields two fields
			String[] strings = reason.split("@", -1);
			requestParams.add(new Param("express", strings[0]));
			// Input with no "@" gives a single part, so expressno is sent empty.
			requestParams.add(new Param("expressno", strings.length > 1 ? strings[1] : ""));
		}

		BcjmHttp.postAsyn(HttpUrls.updateOrderStatusUrl, CommonHttpParams.getSortParams(requestParams),
				new ResultCallback<ResultBean<JsonObject>>() {

					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.toastL(getApplicationContext(), e.getMessage());
					}

					@Override
					public void onResponse(ResultBean<JsonObject> response) {

						try {

							if (response.getResult() == 1) {

								JsonObject jsonObject = response.getData();

								if (jsonObject != null) {

									// A reply without a "success" field throws here; the catch
									// below turns that into the parse-error toast. A value other
									// than 1 shows no toast and triggers no refresh.
									int success = jsonObject.get("success").getAsInt();

									if (success == 1) {

										// The refetch runs asynchronously, so the toast below
										// usually appears before the screen is redrawn with the
										// new status.
										getOrderDetail();

										if (status == 3) {

											ToastUtil.toastL(getApplicationContext(), "确认成功");
										} else if (status == 7) {
											ToastUtil.toastL(getApplicationContext(), "退货中");
										} else if (status == 9) {
											ToastUtil.toastL(getApplicationContext(), "取消退货");
										} else if (status == 8) {
											ToastUtil.toastL(getApplicationContext(), "上传快递信息成功");
										} else {
											ToastUtil.toastL(getApplicationContext(), "取消成功");
										}

										// Tells the calling list, through the activity result,
										// that it needs to reload; this is set only on success.
										setResult(OrderListActivity.RESULT_CODE_REFRESH);
									}

								}

							} else if (response.getError() != null) {

								ToastUtil.toastL(getApplicationContext(), response.getError().getMsg());
							} else {

								ToastUtil.toastL(getApplicationContext(), "处理失败");
							}

						} catch (Exception e) {
							e.printStackTrace();

							ToastUtil.toastL(getApplicationContext(), "数据解析异常");

						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();
					}

				});
	}

	/**
	 * 删除订单
	 */
	private void deleteOrder() {
		showLoadingDialog("");
		List<Param> requestParams = new ArrayList<Param>();
		requestParams.add(new Param("orderno", order.getOrderno()));

		BcjmHttp.postAsyn(HttpUrls.deleteOrderUrl, CommonHttpParams.getSortParams(requestParams),
				new ResultCallback<ResultBean<JsonObject>>() {

					@Override
					public void onError(Request request, Exception e) {

						ToastUtil.toastL(getApplicationContext(), e.getMessage());
					}

					@Override
					public void onResponse(ResultBean<JsonObject> response) {

						try {
							// Every path that does not reach the success branch, including a null
							// response and any exception, ends at the "删除失败" toast below.
							if (response != null) {

								if (response.getResult() == 1) {

									JsonObject jsonObject = response.getData();

									if (jsonObject != null) {

										int success = jsonObject.get("success").getAsInt();

										if (success == 1) {

											setResult(OrderListActivity.RESULT_CODE_REFRESH);

											ToastUtil.toastL(getApplicationContext(), "删除成功");

											// The screen closes only after a confirmed delete; the
											// return skips the failure toast.
											finish();
											return;
										}

									}

								}

							}

						} catch (Exception e) {
							e.printStackTrace();

						}

						ToastUtil.toastL(getApplicationContext(), "删除失败");

					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();
					}

				});

	}

	/**
	 * 跳转支付
	 */
	private void payOrder() {
		// A paycode other than "alipay" or "wxpay" makes the pay button do nothing.
		if ("alipay".equals(orderDetail.getPaycode())) {

			AlipayUtil alipayUtil = new AlipayUtil(OrderDetailActivity.this, new AlipayUtil.AlipayListner() {

				@Override
				public void result() {

					ToastUtil.toastL(getApplicationContext(), "支付完成");

					// Only the Alipay path refreshes from its own callback; the WeChat result
					// comes back through onActivityResult instead.
					getOrderDetail();
					setResult(OrderListActivity.RESULT_CODE_REFRESH);
				}
			});

			alipayUtil.alipay(orderDetail.getOrderno(), orderDetail.getAmount());

		} else if ("wxpay".equals(orderDetail.getPaycode())) {

			WXPayUtil wxPayUtil = new WXPayUtil(OrderDetailActivity.this, "支付");

			wxPayUtil.pay(orderDetail.getOrderno(), orderDetail.getAmount());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any request code whose result is WXPAY_FINISH triggers a fresh fetch, so the new payment
		// status is shown after WeChat Pay returns.
		if (resultCode == WXPayEntryActivity.WXPAY_FINISH) {
			getOrderDetail();
		}

	}
}
