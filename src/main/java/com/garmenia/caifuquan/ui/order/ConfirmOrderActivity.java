/*
 * Shows the order-confirmation screen for a list of goods passed in the Intent. It builds one row
 * per item, sums their prices and keeps a running payable amount in totalFee, which postage,
 * activity discounts and the chosen coupon then adjust. The address and the pay types come from
 * the application cache when present, otherwise from the server. Once an address is known, the
 * discount fetch runs and refills postage, activity rows and coupon rows. Submitting needs an
 * address id and both finishOffData and finishPayType set; commit then posts everything and opens
 * a payment or detail screen. The activity is registered on EventBus between onCreate and
 * onDestroy so that onAddressSaved can swap the address and refetch discounts.
 */
package com.garmenia.caifuquan.ui.order;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.base.util.ImageLoadUtil;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.Goods;
import com.garmenia.caifuquan.bean.order.AddressBean;
import com.garmenia.caifuquan.bean.order.FactBean;
import com.garmenia.caifuquan.bean.order.GoodsOffBean;
import com.garmenia.caifuquan.bean.order.Order;
import com.garmenia.caifuquan.bean.order.OrderPayOffBean;
import com.garmenia.caifuquan.bean.order.PayType;
import com.garmenia.caifuquan.bean.order.Postage;
import com.garmenia.caifuquan.ui.goods.GoodsDetailActivity;
import com.garmenia.caifuquan.utils.NumUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfirmOrderActivity extends BaseCommonAcitivty {

	/**
	 * Holds one inflated row per non-null goods entry, added by initData.
	 */
	LinearLayout goodsLayout;

	/**
	 * Set to the first pay type by updatePaytypeUI and replaced on each tap; commit reads its id,
	 * name and paycode.
	 */
	private PayType payType;
	private LayoutInflater inflater;
	private LinearLayout no_address_layout, address_layout, pay_activity_layout, pay_types_layout,
			conpun_content_layout;
	private TextView consonee_name_tv, consonee_phone_tv, consonee_address_detail, pointTv, activityTv,
			activityMoneyTv;
	/**
	 * Same list that came in the Intent; commit sends it as JSON under gdinfo.
	 */
	private List<Goods> goodsList;
	/**
	 * Sum of tprice times count; shown as the goods total and used as the base for paying the rest
	 * in points.
	 */
	private double goodsAmount;
	/**
	 * Sum of wprice times count; commit adds it to totalFee for tamount and sends it alone as
	 * wamount.
	 */
	private double goodsWPrice;
	/**
	 * goodsPrice is the sum of price times count and the starting value of totalFee; factAmount
	 * adds up the activity discounts of the latest fetch.
	 */
	private double goodsPrice, factAmount;

	/**
	 * Running payable amount: goodsPrice, plus postage, minus activity discounts and the selected
	 * coupon. updateTotalFee must run after each change for the screen to show it.
	 */
	private double totalFee;

	private ImageView consonee_right_img, checkedPayTypeImg, checkedCouponImg, address_left_img;
	private TextView goods_total_price_tv;
	private TextView fare_tv;
	private EditText leave_message_et;
	private TextView total_fee_tv;
	private TextView total_fee_desc_tv;

	private TextView tv_price;
	private TextView tv_wprice;
	private TextView tv_xianjincaifu;
	private TextView sureBtn;

	private AddressBean addressBean;
	/**
	 * Postage of the first entry in the latest discount response. It keeps its last value when a
	 * later response carries no postage entry.
	 */
	private double postage;
	/**
	 * Sent as shipping_id only when a postage entry has been seen.
	 */
	private String postageId;

	private ImageView pointCb;// 积分栏勾选

	/**
	 * One entry per goods row with id, count, specid and unit price; sent as gdsinfo JSON to the
	 * discount and postage requests.
	 */
	private ArrayList<GoodsOffBean> offBeans;
	/**
	 * Last parsed discount response; updateJifen reads its money and paypoint, and commit reads
	 * its facts.
	 */
	private OrderPayOffBean orderPayOffBean;

	/**
	 * Currently selected coupon, or null when none is selected.
	 */
	private FactBean couponBean;

	/**
	 * Computed by updateJifen; commit sends them only while jifenChecked is true.
	 */
	private double jifenMoney;
	private double jifen;
	private double discountCoupon = 0d; // 优惠券优惠金额

	private Gson gson = new Gson();
	/**
	 * canPayOrder needs both flags; finishOffData is cleared at the start of each discount fetch
	 * and set only after a full parse.
	 */
	private boolean finishOffData;
	private boolean finishPayType;

	/**
	 * Tracks whether the coupon row marked last is selected, so a second tap on it toggles it;
	 * each discount fetch resets it to true.
	 */
	private boolean payOffChecked = true;
	private boolean jifenChecked = false; // 积分使用

	/**
	 * 进入确认订单页
	 */
	public static void startConfirmOrderActivity(Context activity, List<Goods> list) {
		// Returns silently for a null context or an empty list, and starts nothing when the user
		// is not logged in.
		if (activity == null || list == null || list.size() <= 0) {
			return;
		}

		if (MyApplication.getApplication().isLogined()) {
			Intent intent = new Intent(activity, ConfirmOrderActivity.class);
			// The cast throws ClassCastException unless the list class is Serializable, as
			// ArrayList is.
			intent.putExtra("goodsList", (Serializable) list);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_confirm);
		// Registered before any request so that an address saved while loading is not missed.
		EventBus.getDefault().register(this);
		initTitleView();
		// initView must run before initData, because initData writes into the views it looks up.
		initView();
		initData();

	}

	/**
	 * Used only when no address is cached. On success it caches and shows the address and then
	 * starts the discount fetch, so address_id goes with that request.
	 */
	private void getDefaultAddr() {
		List<Param> requestParams = new ArrayList<>();
		BcjmHttp.postAsyn(HttpUrls.getAddressUrl, CommonHttpParams.getSortParams(requestParams),
				new ResultCallback<ResultBean<JsonObject>>() {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(ConfirmOrderActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(ResultBean<JsonObject> response) {
						try {
							if (response.getResult() == 1) {
								JsonObject object = response.getData();
								// An empty JSON object counts as no address, which shows the
								// add-address row instead.
								if (object != null && !"{}".equals(object.toString())) {
									AddressBean address = gson.fromJson(object, AddressBean.class);
									if (address != null) {
										MyApplication.getApplication().setAddressBean(address);
										addressBean = address;
										updateAddressUI(address);
										address_layout.setVisibility(View.VISIBLE);
										address_layout.setOnClickListener(ConfirmOrderActivity.this);
										getOffData();
									}
								} else {
									no_address_layout.setVisibility(View.VISIBLE);
									no_address_layout.setOnClickListener(ConfirmOrderActivity.this);
								}

							} else {
								// A failed result without an error object shows nothing.
								if (response.getError() != null) {
									ToastUtil.toasts(ConfirmOrderActivity.this, response.getError().getMsg());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		// initData fills the goods rows, sums the three price totals once and then triggers the
		// address and pay-type loading.
		inflater = LayoutInflater.from(this);
		goodsList = (List<Goods>) getIntent().getSerializableExtra("goodsList");
		offBeans = new ArrayList<GoodsOffBean>();
		if (goodsList != null && goodsList.size() > 0) {
			for (int i = 0; i < goodsList.size(); i++) {
				final Goods goods = goodsList.get(i);
				if (goods != null) {
					// Inflated with no parent, so goodsLayout.addView below attaches it.
					View view = inflater.inflate(R.layout.item_goods_order_confirm, null);
					ImageView goodsImg = view.findViewById(R.id.goods_img);
					TextView goodsNameTv = view.findViewById(R.id.goods_name_tv);
					TextView goodsPriceTv = view.findViewById(R.id.goods_price_tv);
					TextView goodsDescTv = view.findViewById(R.id.goods_desc_tv);
					TextView goodsCountTv = view.findViewById(R.id.goods_count_tv);
					TextView tv_price_desc = view.findViewById(R.id.tv_price_desc);

					goodsNameTv.setText(goods.getName());
					goodsPriceTv.setText("¥" + goods.getTprice());
					tv_price_desc.setText(NumUtils.getPriceDesc(goods.getPrice(), goods.getWprice()));

					if (goods.getSpec() != null) {
						// Line breaks in the spec become spaces so that the spec fits on one line.
						String specText = goods.getSpec().replace("\r\n", " ");
						if (!TextUtils.isEmpty(specText)) {
							goodsDescTv.setVisibility(View.VISIBLE);
							goodsDescTv.setText(specText);
						} else {
							goodsDescTv.setVisibility(View.GONE);
						}
					} else {
						goodsDescTv.setVisibility(View.GONE);
					}
					goodsCountTv.setText("x" + goods.getCount());

					ImageLoadUtil.getInstance().displayImgWithDefault(goods.getAvatar(), goodsImg,
							R.drawable.default_image);

					// Example: tprice "12.5" with count 2 adds 25.0. Empty prices are skipped and
					// add nothing.
					if (!TextUtils.isEmpty(goods.getTprice())) {
						goodsAmount += Double.parseDouble(goods.getTprice()) * goods.getCount(); // 优惠券统计原价
					}

					if (!TextUtils.isEmpty(goods.getWprice())) {
						goodsWPrice += Double.parseDouble(goods.getWprice()) * goods.getCount();
					}

					if (!TextUtils.isEmpty(goods.getPrice())) {
						goodsPrice += Double.parseDouble(goods.getPrice()) * goods.getCount();
					}

					// The amount is the unit price, not multiplied by count; parsing and valueOf
					// turn "10" into "10.0".
					GoodsOffBean offBean = new GoodsOffBean();
					try {
						if (!TextUtils.isEmpty(goods.getPrice())) {
							offBean.setAmount(String.valueOf(Double.parseDouble(goods.getPrice())));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					offBean.setId(goods.getId());
					offBean.setCount(goods.getCount());
					offBean.setSpecid(goods.getSpecid());
					offBeans.add(offBean);
					// Tapping a row opens the goods detail for that goods id; goods is final so
					// the listener can capture it.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ConfirmOrderActivity.this, GoodsDetailActivity.class);
							intent.putExtra("id", goods.getId());
							startActivity(intent);

						}
					});

					goodsLayout.addView(view);
				}
			}
		}

		// The total starts from price, not tprice; postage and discounts are applied later by the
		// discount fetch.
		totalFee = goodsPrice;
		goods_total_price_tv.setText("¥" + switch2Double(goodsAmount));
		tv_price.setText("¥" + switch2Double(goodsPrice));

		// Shows twice goodsPrice; for example, 30 is shown as 60.00.
		tv_xianjincaifu.setText("消费即获" + switch2Double(goodsPrice * 2.0) + "元现金财富");

		tv_wprice.setText("¥" + switch2Double(goodsWPrice));
		updateTotalFee();
		// A cached address skips the address request and goes straight to the discount fetch.
		if (MyApplication.getApplication().getAddressBean() != null) {
			addressBean = MyApplication.getApplication().getAddressBean();
			updateAddressUI(addressBean);
			address_layout.setVisibility(View.VISIBLE);
			address_layout.setOnClickListener(ConfirmOrderActivity.this);
			getOffData();
		} else {
			getDefaultAddr();
		}
		if (MyApplication.getApplication().getPayType() != null) {
			// updatePaytypeUI sets finishPayType only if this cached list is non-empty; the click
			// listener is attached either way.
			updatePaytypeUI(MyApplication.getApplication().getPayType());
			sureBtn.setOnClickListener(this);
		} else {
			getDefaultPayType();
		}
	}

	private void updateTotalFee() {
		// Only formats and displays totalFee; nothing here recalculates it.
		total_fee_tv.setText("¥" + switch2Double(totalFee));
	}

	/**
	 * 获取订单优惠信息
	 */
	private void getOffData() {
		// offBeans is non-null after initData, so in practice only the login state stops the
		// request.
		if (offBeans != null && MyApplication.getApplication().isLogined()) {
			List<Param> requestParams = new ArrayList<>();
			// Sent unformatted, for example 30.0, unlike the two-decimal amount in commit.
			requestParams.add(new Param("amount", String.valueOf(goodsPrice)));
			requestParams.add(new Param("gdsinfo", gson.toJson(offBeans)));
			if (addressBean != null && addressBean.getId() != null) {
				requestParams.add(new Param("address_id", addressBean.getId()));
			}
			BcjmHttp.postAsyn(HttpUrls.getFactInfoUrl, CommonHttpParams.getSortParams(requestParams),
					new ResultCallback<ResultBean<JsonObject>>() {
						@Override
						public void onStart() {
							super.onStart();
							showLoadingDialog("");
							// The total, the activity rows (after the header row) and the coupon
							// rows are rebuilt on every fetch, so postage, activity discounts and
							// the coupon are never stacked twice when the address changes. The
							// order cannot be paid until this fetch parses successfully.
							totalFee = goodsPrice;
							factAmount = 0;
							couponBean = null;
							payOffChecked = true;
							// Index 0 is kept as the header row of the activity section.
							pay_activity_layout.removeViews(1, pay_activity_layout.getChildCount() - 1);
							conpun_content_layout.removeAllViews();
							finishOffData = false;

						}

						@Override
						public void onError(Request request, Exception e) {
							Toast.makeText(ConfirmOrderActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(ResultBean<JsonObject> response) {
							try {
								if (response.getResult() == 1) {
									JsonObject object = response.getData();
									if (object != null) {
										orderPayOffBean = gson.fromJson(object.toString(), OrderPayOffBean.class);
										if (orderPayOffBean != null) {
											if (orderPayOffBean.getPostage() != null
													&& orderPayOffBean.getPostage().size() > 0) {
												// Only the first postage option is used; the other
												// options are ignored.
												postage = orderPayOffBean.getPostage().get(0).getPostage();
												postageId = orderPayOffBean.getPostage().get(0).getId();
											}
											// Zero or negative postage is shown as free shipping
											// and adds nothing to totalFee.
											if (postage <= 0) {
												postage = 0d;
												fare_tv.setText("包邮");
												total_fee_desc_tv.setText("(已免运费)");
												updateTotalFee();
											} else {
												fare_tv.setText("¥" + postage);
												totalFee += postage;
												total_fee_desc_tv.setText("(运费: " + postage + "元)");
												updateTotalFee();
											}

											// Example: goodsPrice 100, postage 10 and one fact
											// with discount "15" give a totalFee of 95.
											if (orderPayOffBean.getFacts() != null
													&& orderPayOffBean.getFacts().size() > 0) {
												pay_activity_layout.setVisibility(View.VISIBLE);
												for (int i = 0; i < orderPayOffBean.getFacts().size(); i++) {
													FactBean factBean = orderPayOffBean.getFacts().get(i);
													// Facts missing a name or a discount get no row and
													// change nothing here; commit walks the facts list
													// again on its own.
													if (factBean.getDiscount() != null
															&& factBean.getActname() != null) {
														View view = LayoutInflater.from(ConfirmOrderActivity.this)
																.inflate(R.layout.order_confirm_fact_layout, null);
														TextView activityTv = (TextView) view
																.findViewById(R.id.pay_activity_tv);
														activityTv.setText(factBean.getActname());
														TextView activityMoneyTv = (TextView) view
																.findViewById(R.id.pay_activity_money_tv);
														activityMoneyTv.setText("¥" + factBean.getDiscount());
														factAmount += Double.parseDouble(factBean.getDiscount());
														totalFee -= Double.parseDouble(factBean.getDiscount());
														pay_activity_layout.addView(view);
													}
												}
												updateTotalFee();
											}

											// This local list hides the couponBean field;
											// updateCouponUI sets the field to the preselected
											// first coupon.
											List<FactBean> couponBean = orderPayOffBean.getCoupon();
											if (couponBean != null && couponBean.size() > 0) {
												updateCouponUI(couponBean);
											}
											// Not reached on a failed result or an exception, so
											// the submit button keeps showing the wait toast.
											finishOffData = true;
										}
									}
								} else {
									if (response.getError() != null) {
										ToastUtil.toasts(ConfirmOrderActivity.this, response.getError().getMsg());
									} else {
										ToastUtil.toasts(ConfirmOrderActivity.this, "订单信息计算失败");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtil.toasts(ConfirmOrderActivity.this, "数据解析失败");
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Runs after success or error and closes the dialog opened in onStart.
							dismissLoadingDialog();
						}
					});
		}
	}

	private boolean canPayOrder(){
		// Both the discount data and at least one pay type must have loaded before commit may run.
		return finishOffData && finishPayType;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void getDefaultPayType() {
		List<Param> requestParams = new ArrayList<>();
		BcjmHttp.postAsyn(HttpUrls.getPayListUrl, CommonHttpParams.getSortParams(requestParams),
				new ResultCallback<ResultBean<JsonArray>>() {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(ConfirmOrderActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(ResultBean<JsonArray> response) {
						if (response.getResult() == 1) {
							JsonArray data = response.getData();
							Log.e("data", "------" + data.toString());
							List<PayType> datas = gson.fromJson(data.toString(), new TypeToken<List<PayType>>() {
							}.getType());
							// An empty list greys out the button and removes its listener, so taps
							// on it do nothing.
							if (datas != null && datas.size() > 0) {
								MyApplication.getApplication().setPayType(datas);
								updatePaytypeUI(datas);
								sureBtn.setOnClickListener(ConfirmOrderActivity.this);
							} else {
								// setBackground exists from API 16; older versions use the
								// deprecated setBackgroundDrawable.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									sureBtn.setBackground(ConfirmOrderActivity.this.getResources()
											.getDrawable(R.drawable.shape_cart_no_click));
								} else {
									sureBtn.setBackgroundDrawable(ConfirmOrderActivity.this.getResources()
											.getDrawable(R.drawable.shape_cart_no_click));
								}
								sureBtn.setOnClickListener(null);
							}
						} else {
							if (response.getError() != null) {
								ToastUtil.toasts(ConfirmOrderActivity.this, response.getError().getMsg());
							} else {
								ToastUtil.toastL(ConfirmOrderActivity.this, "获取支付方式失败");
							}
						}
					}
				});
	}

	private void updatePaytypeUI(final List<PayType> datas) {
		// Each pay type gets a row in pay_types_layout; the row's tap handler captures its own
		// payType and checkImg.
		for (int i = 0; i < datas.size(); i++) {
			final PayType payType = datas.get(i);
			View payTypeView = inflater.inflate(R.layout.item_pay_type, null);
			ImageView iv_logo = payTypeView.findViewById(R.id.iv_logo);
			TextView payNameTv = payTypeView.findViewById(R.id.pay_type_name_tv);
			final ImageView checkImg = payTypeView.findViewById(R.id.pay_type_img);
			payNameTv.setText(payType.getPayment());

			// The logo is chosen by paycode; unknown codes show no logo.
			if ("wxpay".equals(payType.getPaycode()))
				iv_logo.setImageResource(R.mipmap.wechat);
			else if ("alipay".equals(payType.getPaycode())) {
				iv_logo.setImageResource(R.mipmap.zhifubao);
			}else{
				iv_logo.setImageDrawable(null);
			}

			// The first pay type is preselected. checkedPayTypeImg always holds the currently checked icon,
			// so the next tap can uncheck it, which gives radio-button behaviour.
			if (i == 0) {
				checkImg.setImageResource(R.mipmap.checkbox_checked);
				checkedPayTypeImg = checkImg;
				this.payType = payType;
			}
			payTypeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkedPayTypeImg != null) {
						checkedPayTypeImg.setImageResource(R.mipmap.checkbox_normal);
					}
					checkImg.setImageResource(R.mipmap.checkbox_checked);

					ConfirmOrderActivity.this.payType = payType;
					checkedPayTypeImg = checkImg;
				}
			});
			pay_types_layout.addView(payTypeView);
			findViewById(R.id.paytype_layout).setVisibility(View.VISIBLE);
			// Set inside the loop, so an empty list leaves the section hidden and finishPayType
			// false.
			finishPayType = true;
		}

	}

	/**
	 * When the coupon covers the whole remaining fee, the rest of goodsAmount is paid in points
	 * and totalFee becomes 0. Example: goodsAmount 120, discount 100, paypoint "100", money "1"
	 * gives jifenMoney 20 and jifen 2000. A missing or empty getMoney leaves the fee alone; when
	 * present, getMoney and getPaypoint must be numeric strings, since parseDouble and parseInt
	 * throw here with no catch.
	 */
	private void updateJifen(double discount) {
		// Recorded even when the points branch below does not run.
		discountCoupon = discount;
		if (orderPayOffBean != null && !TextUtils.isEmpty(orderPayOffBean.getMoney())) {
			double exchangeMoney = Double.parseDouble(orderPayOffBean.getMoney());
			if (totalFee <= discount && exchangeMoney > 0) {
				jifenMoney = goodsAmount - discount;
				// jifen equals jifenMoney times paypoint, divided by money.
				jifen = (jifenMoney * (Integer.parseInt(orderPayOffBean.getPaypoint()))) / exchangeMoney;
				totalFee = 0;
			}
		}
	}

	private void updateCouponUI(final List<FactBean> datas) {

		for (int i = 0; i < datas.size(); i++) {
			// Each coupon gets a row built from the pay-type layout; only the name and the check
			// icon are used.
			final FactBean couponBean = datas.get(i);
			View payTypeView = inflater.inflate(R.layout.item_pay_type, null);
			TextView payNameTv = payTypeView.findViewById(R.id.pay_type_name_tv);
			final ImageView checkImg = payTypeView.findViewById(R.id.pay_type_img);
			payNameTv.setText(couponBean.getActname());

			// The first coupon is preselected and subtracted at once. Example: a totalFee of 85
			// with coupon "20" shows 65. This preselection does not call updateJifen.
			if (i == 0) {
				checkImg.setImageResource(R.mipmap.checkbox_checked);
				checkedCouponImg = checkImg;
				this.couponBean = couponBean;
				totalFee -= Double.parseDouble(couponBean.getDiscount());
				discountCoupon = Double.parseDouble(couponBean.getDiscount());
				updateTotalFee();

			}
			payTypeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The previously checked icon is cleared first; on an unselect it stays
					// cleared.
					if (checkedCouponImg != null) {
						checkedCouponImg.setImageResource(R.mipmap.checkbox_normal);
					}

					if (checkImg == checkedCouponImg) {
						// 再次选择同一个
						if (payOffChecked) {
							// 勾选状态，取消选择
							payOffChecked = !payOffChecked;
							if (ConfirmOrderActivity.this.couponBean != null) {
								// Unselecting adds the coupon discount back; for example, 65 goes
								// back to 85.
								totalFee += Double.parseDouble(ConfirmOrderActivity.this.couponBean.getDiscount());
							}
							ConfirmOrderActivity.this.couponBean = null;
						} else {
							payOffChecked = !payOffChecked;
							checkImg.setImageResource(R.mipmap.checkbox_checked);
							// After an unselect the field is null, so re-selecting takes the
							// branch that only subtracts.
							if (ConfirmOrderActivity.this.couponBean != null) {
								totalFee += Double.parseDouble(ConfirmOrderActivity.this.couponBean.getDiscount())
										- Double.parseDouble(couponBean.getDiscount());
							} else {
								totalFee -= Double.parseDouble(couponBean.getDiscount());
							}
							ConfirmOrderActivity.this.couponBean = couponBean;
							checkedCouponImg = checkImg;
						}
					} else {// 更换优惠券
						checkImg.setImageResource(R.mipmap.checkbox_checked);
						checkedCouponImg = checkImg;

						if (ConfirmOrderActivity.this.couponBean != null) {
							// Switching coupons adds the old discount back and subtracts the new
							// one; from 20 to 30, totalFee drops by 10.
							totalFee += Double.parseDouble(ConfirmOrderActivity.this.couponBean.getDiscount())
									- Double.parseDouble(couponBean.getDiscount());
						} else {
							totalFee -= Double.parseDouble(couponBean.getDiscount());
						}
						ConfirmOrderActivity.this.couponBean = couponBean;
					}
					// This runs after every tap, including an unselect, and passes the discount of
					// the coupon left selected, 0 when none is.
					updateJifen(ConfirmOrderActivity.this.couponBean == null ? 0
							: Double.parseDouble(ConfirmOrderActivity.this.couponBean.getDiscount()));
					updateTotalFee();
				}
			});

			// Rows are appended; the discount fetch clears this layout before it refills it.
			conpun_content_layout.addView(payTypeView);
			findViewById(R.id.coupon_layout).setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void initView() {
		// Every view this screen touches is looked up here, so the other methods depend on it
		// having run.
		goodsLayout = (LinearLayout) findViewById(R.id.goods_layout);
		no_address_layout = (LinearLayout) findViewById(R.id.no_address_layout);
		address_layout = (LinearLayout) findViewById(R.id.address_layout);
		address_left_img = (ImageView) findViewById(R.id.address_left_img);
		pay_activity_layout = (LinearLayout) findViewById(R.id.pay_activity_layout);
		pointCb = (ImageView) findViewById(R.id.pay_point_cb);
		pointTv = (TextView) findViewById(R.id.pay_point_tv);
		activityTv = (TextView) findViewById(R.id.pay_activity_tv);
		activityMoneyTv = (TextView) findViewById(R.id.pay_activity_money_tv);
		consonee_name_tv = (TextView) findViewById(R.id.consonee_name_tv);
		consonee_phone_tv = (TextView) findViewById(R.id.consonee_phone_tv);
		consonee_address_detail = (TextView) findViewById(R.id.consonee_address_detail);
		consonee_right_img = (ImageView) findViewById(R.id.consonee_right_img);
		pay_types_layout = (LinearLayout) findViewById(R.id.pay_types_layout);
		conpun_content_layout = (LinearLayout) findViewById(R.id.coupon_content_layout);
		goods_total_price_tv = (TextView) findViewById(R.id.goods_total_price_tv);
		fare_tv = (TextView) findViewById(R.id.fare_tv);
		leave_message_et = (EditText) findViewById(R.id.leave_message_et);
		total_fee_tv = (TextView) findViewById(R.id.total_fee_tv);
		total_fee_desc_tv = (TextView) findViewById(R.id.total_fee_desc_tv);
		tv_wprice = (TextView) findViewById(R.id.tv_wprice);
		tv_price = (TextView) findViewById(R.id.tv_price);
		sureBtn = (TextView) findViewById(R.id.surebtn);
		tv_xianjincaifu = (TextView) findViewById(R.id.tv_xianjincaifu);
	}

	@Override
	protected void initTitleView() {
		// The title is set only when the base class shows a toolbar.
		if (isShowToolBar()) {
			this.toolbar.setTitle("确认订单");
		}
	}

	/**
	 * 将double格式化为指定小数位的String，不足小数位用0补全
	 *
	 * @param v
	 *            需要格式化的数字
	 */
	public static String switch2Double(double v) {
		// Always two decimals and no grouping: 3 gives "3.00" and 12345.6 gives "12345.60".
		// DecimalFormat rounds half-even by default, so 0.125 gives "0.12".
		DecimalFormat df = new DecimalFormat("######0.00");
		return df.format(v);
	}

	private void commit() {
		// Builds every order field from the current screen state; payType is non-null here because
		// canPayOrder requires finishPayType.
		List<Param> requestParams = new ArrayList<>();
		requestParams.add(new Param("gdinfo", gson.toJson(goodsList)));
		requestParams.add(new Param("rctype", payType.getId()));
		requestParams.add(new Param("rcname", payType.getPayment()));
		requestParams.add(new Param("postage", String.valueOf(postage))); // 订单配送类型及费用
		requestParams.add(new Param("amount", NumUtils.switch2Double(goodsPrice)));
		requestParams.add(new Param("postscript", leave_message_et.getText().toString()));
		if (addressBean != null) {
			requestParams.add(new Param("address_id", addressBean.getId()));
			requestParams.add(new Param("province", addressBean.getProvince()));
			requestParams.add(new Param("city", addressBean.getCity()));
			requestParams.add(new Param("district", addressBean.getDistrict()));
			requestParams.add(new Param("address", addressBean.getAddress()));
			requestParams.add(new Param("name", addressBean.getConsignee()));
			requestParams.add(new Param("phone", addressBean.getPhone()));
		}

		// These defaults are sent when there is no discount data, no points use or no coupon.
		String integralMoney = "0";
		String imoney = "0";
		double discount = 0;
		String factid = "0";
		String fact = "";
		String coupon = "";
		String cpid = "0";
		String cpdiscount = "0";

		if (orderPayOffBean != null) {
			if (jifenChecked) {
				if (orderPayOffBean.getPaypoint() != null) {
					integralMoney = String.valueOf(jifen);
				}
				if (orderPayOffBean.getMoney() != null) {
					imoney = String.valueOf(jifenMoney);
				}
			}
			if (orderPayOffBean.getFacts() != null && orderPayOffBean.getFacts().size() > 0) {
				for (int i = 0; i < orderPayOffBean.getFacts().size(); i++) {
					FactBean offBean = orderPayOffBean.getFacts().get(i);
					// All activity discounts of the last fetch are summed, including facts that
					// got no row.
					if (!TextUtils.isEmpty(offBean.getDiscount())) {
						discount += Double.parseDouble(offBean.getDiscount());
					}
					if (offBean.getActid() != null) {
						// Each id and each name is followed by a comma; the first id replaces
						// the "0" that stands for no activity.
						factid = ("0".equals(factid) ? "" : factid) + offBean.getActid() + ",";
					}
					if (offBean.getActname() != null) {
						fact += offBean.getActname() + ",";
					}
				}
			}
		}

		// A missing coupon, or a coupon field that is null, keeps the defaults "", "0" and "0".
		if (couponBean != null) {
			if (couponBean.getActname() != null) {
				coupon = couponBean.getActname();
			}
			if (couponBean.getActid() != null) {
				cpid = couponBean.getActid();
			}
			if (couponBean.getDiscount() != null) {
				cpdiscount = couponBean.getDiscount();
			}
		}
		requestParams.add(new Param("integral", integralMoney)); // 订单积分
		requestParams.add(new Param("imoney", imoney)); // 订单积分金额
		requestParams.add(new Param("discount", switch2Double(discount))); // 优惠金额

		requestParams.add(new Param("factid", factid));
		requestParams.add(new Param("fact", fact)); // 优惠名称

		requestParams.add(new Param("coupon", coupon));
		requestParams.add(new Param("cpid", cpid));
		requestParams.add(new Param("cpdiscount", cpdiscount));

		// Example: a totalFee of 65 and a goodsWPrice of 5 send a tamount of 70.
		requestParams.add(new Param("tamount", NumUtils.switch2Double(totalFee + goodsWPrice))); // 最终应付
		requestParams.add(new Param("wamount", NumUtils.switch2Double(goodsWPrice)));
		if (postageId != null) {
			requestParams.add(new Param("shipping_id", postageId));
		}

		BcjmHttp.postAsyn(HttpUrls.createOrderNewUrl, CommonHttpParams.getSortParams(requestParams),
				new ResultCallback<ResultBean<JsonObject>>() {

					@Override
					public void onStart() {
						super.onStart();
						// Disabled while the request is pending and enabled again in onFinish, so
						// a second tap cannot submit twice.
						ConfirmOrderActivity.this.sureBtn.setEnabled(false);

					}

					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(ConfirmOrderActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(ResultBean<JsonObject> response) {
						if (response.getResult() == 1) {
							try {
								JsonObject data = response.getData();
								if (data != null) {
									// A missing success or orderno key throws, and the catch below
									// leaves the screen open with no message.
									String resultCode = data.get("success").getAsString();
									if ("1".equals(resultCode)) {
										String orderSn = data.get("orderno").getAsString();
										if (!TextUtils.isEmpty(orderSn)) {
											Intent intent;
											// One cent or more goes to the payment reminder
											// screen; a total covered entirely by discounts or
											// points opens the order detail instead.
											if (totalFee >= 0.01) {
												intent = new Intent(ConfirmOrderActivity.this, OrderRemindActivity.class);
												intent.putExtra("orderSn", orderSn);
												intent.putExtra("amount", totalFee);
												intent.putExtra("payCode", payType.getPaycode());
											} else {
												intent = new Intent(ConfirmOrderActivity.this, OrderDetailActivity.class);
												Order order = new Order();
												order.setAmount(totalFee);
												order.setOrderno(orderSn);
												intent.putExtra("order", order);
											}
											startActivity(intent);
											// Finishing means that Back does not return to an
											// order already created.
											finish();
										}
									} else {
										showToast("订单生成失败");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							if (response.getError() != null) {
								ToastUtil.toastL(ConfirmOrderActivity.this, response.getError().getMsg());
							} else {
								ToastUtil.toasts(ConfirmOrderActivity.this, "服务器内部错误,请联系我们技术人员");
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						ConfirmOrderActivity.this.sureBtn.setEnabled(true);
					}
				});
	}

	/**
	 * Replaces the postage counted in totalFee: the old postage is subtracted and the new one
	 * added, so 110 with postage 10 becomes 108 when the new postage is 8.
	 */
	public void getPostageHttp() {
		List<Param> requestParams = new ArrayList<>();
		requestParams.add(new Param("amount", String.valueOf(goodsPrice)));
		requestParams.add(new Param("gdsinfo", gson.toJson(offBeans)));

		BcjmHttp.postAsyn(HttpUrls.getPostageUrl, CommonHttpParams.getSortParams(requestParams),
				new ResultCallback<ResultBean<JsonArray>>() {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(ConfirmOrderActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						ConfirmOrderActivity.this.sureBtn.setEnabled(true);
					}

					@Override
					public void onResponse(ResultBean<JsonArray> response) {
						if (response.getResult() == 1) {
							try {
								JsonArray data = response.getData();
								if (data != null) {
									List<Postage> postages = new Gson().fromJson(data.toString(),
											new TypeToken<List<Postage>>() {
											}.getType());
									if (postages != null && postages.size() > 0) {
										totalFee = totalFee - postage;
										postage = postages.get(0).getPostage();
										// Free or negative postage leaves totalFee without
										// postage; totalFee is clamped at 0 only in the paid
										// branch.
										if (postage <= 0) {
											postage = 0f;
											fare_tv.setText("包邮");
											total_fee_desc_tv.setText("(已免运费)");
										} else {
											fare_tv.setText("¥" + postage);
											totalFee += postage;
											total_fee_desc_tv.setText("(运费: " + postage + "元)");

											totalFee = totalFee < 0 ? 0 : totalFee;
										}
										updateTotalFee();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ToastUtil.toasts(ConfirmOrderActivity.this, "服务器内部错误,请联系我们技术人员");
							ConfirmOrderActivity.this.sureBtn.setEnabled(true);
						}
					}
				});
	}

	@Override
	protected void click(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.no_address_layout:
		case R.id.address_layout:
			intent = new Intent(this, AddressActivity.class);
			if (addressBean != null) {
				intent.putExtra("address", addressBean);
			}
			startActivity(intent);
			break;
		case R.id.surebtn:
			// A missing address or an empty address id blocks the submit before the readiness
			// check.
			if (addressBean == null || TextUtils.isEmpty(addressBean.getId())) {
				showToast("请填写收货地址");
			} else {
				if(canPayOrder()){
					commit();
				}else {
					ToastUtil.toasts(this, "生成订单数据中，稍等...");
				}
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		}

	}

	private void updateAddressUI(AddressBean address) {
		// Concatenating a null field prints the text "null".
		consonee_name_tv.setText("收货人：" + address.getConsignee());
		consonee_phone_tv.setText(address.getPhone());
		consonee_address_detail.setText(
				"收货地址：" + address.getProvince() + address.getCity() + address.getDistrict() + address.getAddress());
		no_address_layout.setVisibility(View.GONE);
		address_layout.setVisibility(View.VISIBLE);

	}

	/**
	 * Delivered on the main thread when an address is picked elsewhere. Discounts are fetched
	 * again because postage depends on the address. The address row opens the address screen
	 * from then on, also after a first address was added.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAddressSaved(AddressBean addressBean) {
		if (addressBean != null) {
			this.addressBean = addressBean;
			MyApplication.getApplication().setAddressBean(addressBean);
			updateAddressUI(addressBean);
			address_layout.setOnClickListener(this);
			getOffData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate; without it EventBus would keep the destroyed
		// activity and deliver events to it.
		EventBus.getDefault().unregister(this);
	}
}
