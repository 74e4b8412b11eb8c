/*
 * Shows the tracking history of a shipment. onCreate reads the carrier code, carrier name and
 * waybill number from the intent. It then binds the header labels and a list backed by an empty
 * adapter, and posts a query to a tracking service. Gson maps the JSON reply to a Logistics
 * object, and that object's data list replaces the adapter's contents.
 */
package com.garmenia.caifuquan.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.adapter.LogisticsListAdapter;
import com.garmenia.caifuquan.bean.order.Logistics;
import com.garmenia.caifuquan.bean.order.LogisticsItem;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 物流界面
 *
 */
public class LogisticsActivity extends BaseCommonAcitivty {

	private TextView nameTextView;
	private TextView ordernoText;
	private ListView listView;
	private LogisticsListAdapter adapter;
	private List<LogisticsItem> list;
	private String logisticsCode;
	private String logisticsOrder;
	private String logisticsName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_logistics);
		// The extras must be read before initView, because the header labels are built from them;
		// a missing extra appears in the label as "null" through string concatenation.
		logisticsCode=getIntent().getStringExtra("logisticsCode");
		logisticsName=getIntent().getStringExtra("logisticsName");
		logisticsOrder=getIntent().getStringExtra("logisticsOrder");
		initTitleView();
		initView();
		getData();
	}
	
	@Override
	protected void initView() {
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		ordernoText = (TextView) findViewById(R.id.ordernoText);
		
		listView = (ListView) findViewById(R.id.listView);
		nameTextView.setText("快递公司:" + logisticsName);
		ordernoText.setText("快递单号:" + logisticsOrder);
		list = new ArrayList<LogisticsItem>();
		adapter = new LogisticsListAdapter(this, list);
		listView.setAdapter(adapter);

	}

	@Override
	protected void initTitleView() {
		if (isShowToolBar()) {
			toolbar.setTitle("物流信息");
		}
	}

	@Override
	protected void click(View v) {

	}

	private void getData() {
		List<Param> params = new ArrayList<Param>();
		// The carrier code is sent as "id" and the waybill number as "order", and entries are
		// requested in descending order as JSON.
		params.add(new Param("key","YOUR_AIKUAIDI_KEY"));
		params.add(new Param("order",logisticsOrder));
		params.add(new Param("id",logisticsCode));
		params.add(new Param("ord", "desc"));
		params.add(new Param("show", "json"));
		// The endpoint comes from the system property caifuquan.LogisticsUrl when that property is
		// set, and from the built-in default otherwise.
		BcjmHttp.postAsyn(System.getProperty("caifuquan.LogisticsUrl", "http://www.aikuaidi.cn/rest/"), CommonHttpParams.getSortParams(params), new ResultCallback<JsonObject>() {

			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.toasts(getApplicationContext(), "获取失败");
			}

			@Override
			public void onResponse(JsonObject jsonObject) {
				// A reply with a data list refreshes the adapter, and a parsed reply without data
				// shows "no records". A null reply, a failed parse or any thrown exception falls
				// through to the failure toast below.
				try {
					if (jsonObject != null) {
						Gson gson = new Gson();
						Logistics logistics = gson.fromJson(jsonObject, Logistics.class);
						if (logistics != null) {
							if (logistics.getData() != null) {
								// Replaces the field with the parsed list, which the adapter then
								// holds through setDatas.
								list = logistics.getData();
								if (list != null) {
									adapter.setDatas(list);
									adapter.notifyDataSetChanged();
								}
								return;
							}
							else {
								ToastUtil.toastL(getApplicationContext(), "暂无记录");
								return;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtil.toastL(getApplicationContext(), "获取失败");
			}


		});

	}


}
