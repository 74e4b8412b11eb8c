/*
 * Lets the user request a cash withdrawal to either an Alipay account or a bank card and sends it
 * to the server. The radio group sets payType and relabels the two input fields. Clicking submit
 * validates the three fields and stores the parsed amount in money, and httpRequest then sends
 * name, number, type and amount. A successful reply swaps the form for a sent-confirmation text,
 * and the options menu opens the withdrawal history with type "wallet".
 */
package com.garmenia.caifuquan.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.R;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class WithdrawalActivity extends BaseCommonAcitivty {
	/**
	 * These two codes are what the server receives as the "type" parameter, and payType only ever
	 * holds one of them.
	 */
	public static final String WITHDRAWAL_TYPE_YHK = "cbn";
	public static final String WITHDRAWAL_TYPE_ZFB = "alipay";

	private LinearLayout editLayout;
	private TextView sendedText;
	private EditText editText1,editText2, et_money;
	private RadioGroup radioGroup;
	private Button submitBtn;
	/**
	 * Starts as the Alipay code, so a submission made before any radio change is sent as Alipay.
	 */
	private String payType = WITHDRAWAL_TYPE_ZFB;
	/**
	 * Written by click after parsing and read by httpRequest, so a request sends the amount
	 * validated on the most recent click.
	 */
	double money=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal);
		initTitleView();
		initView();
	}

	@Override
	protected void initView() {
		editLayout = (LinearLayout) findViewById(R.id.editLayout);
		sendedText = (TextView) findViewById(R.id.sendedText);
		editText1 = (EditText) findViewById(R.id.edit1);
		editText2 = (EditText) findViewById(R.id.edit2);
		et_money=(EditText) findViewById(R.id.et_money);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only payType and the field labels change here; the text already typed
						// into the two fields is kept.
						if (checkedId == R.id.zfbRD) {
							payType = WITHDRAWAL_TYPE_ZFB;
							((TextView) findViewById(R.id.text1)).setText("姓名:");
							((TextView) findViewById(R.id.text2)).setText("账号:");
						} else if (checkedId == R.id.yhkRD) {
							payType = WITHDRAWAL_TYPE_YHK;
							((TextView) findViewById(R.id.text1)).setText("开户银行:");
							((TextView) findViewById(R.id.text2)).setText("银行账号:");
						}
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Item id 1 is the value onOptionsItemSelected checks, so the two must stay in step.
		MenuItem item=menu.add(0,1,0,"提现记录");
		item.setIcon(R.mipmap.mingxi);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==1){
			Intent intent=new Intent(this,WithdrawalHistoryActivity.class);
			// The history screen uses this value to choose the wallet withdrawal list URL.
			intent.putExtra("type","wallet");
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initTitleView() {
		if (isShowToolBar()) {
			toolbar.setTitle("选择提现方式");
		}
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.submitBtn:
			String name=editText1.getText().toString().trim();
			String number=editText2.getText().toString().trim();
			String moneyText=et_money.getText().toString().trim();
			// All three fields must be non-empty after trimming, so input made only of spaces
			// counts as empty.
			if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(number)&&!TextUtils.isEmpty(moneyText)){
				try{
					// For example "50" parses to 50.0, "abc" throws and lands in the catch, and
					// "NaN" parses but fails the greater-than-zero test.
					money=Double.parseDouble(moneyText);
					if(money>0){
						httpRequest();
					}else{
						ToastUtil.toastL(this,"提现金额必须大于0");
					}
				}catch (NumberFormatException e){
					e.printStackTrace();
					ToastUtil.toastL(this,"提现金额格式错误");
				}
			}else{
				ToastUtil.toastL(getApplicationContext(), "请填写完整提现信息");
			}
			break;
		}
	}

	/**
	 * 提现请求
	 */
	private void httpRequest() {
		showLoadingDialog("");
		List<Param> params = new ArrayList<Param>();
		// Name and number are read again from the fields instead of being passed in from click, so
		// any change to the validation there must be mirrored here.
		params.add(new Param("name", editText1.getText().toString().trim()));
		params.add(new Param("number", editText2.getText().toString().trim()));
		params.add(new Param("type", payType));
		// A double always prints with a decimal point, so an entry of "50" is sent as "50.0".
		params.add(new Param("amount", String.valueOf(money)));

		BcjmHttp.getAsyn(HttpUrls.withdrawUrl,
				CommonHttpParams.getSortParams(params),
				new ResultCallback<ResultBean<JsonObject>>() {
					@Override
					public void onError(Request request, Exception e) {
						ToastUtil.toastL(getApplicationContext(),
								e.getMessage());
					}

					@Override
					public void onResponse(ResultBean<JsonObject> result) {
						try {
							// A result code of 0 marks a server-side failure, and its message is
							// shown only when an error object is present.
							if (result.getResult() == 0) {
								if (null != result.getError()) {
									ToastUtil.toastL(getApplicationContext(),
											result.getError().getMsg());
								}
							} else {
								JsonObject json = result.getData();
								if (json != null) {
									// If the data has no "success" key, get returns null and the
									// resulting exception is caught below and reported as a failed
									// withdrawal.
									int success = json.get("success")
											.getAsInt();
									if (success == 1) {
										// Hides the input form and shows the sent notice in its
										// place; nothing on this screen makes the form visible
										// again.
										runOnUiThread(new Runnable() {
											public void run() {
												editLayout
														.setVisibility(View.GONE);
												sendedText
														.setVisibility(View.VISIBLE);
											}
										});
									} else {
										ToastUtil.toastL(
												getApplicationContext(), "提交失败");
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.toastL(getApplicationContext(), "提现失败");
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Closes the dialog opened at the start of httpRequest.
						dismissLoadingDialog();
					}
				});
	}

}
