/*
 * Edits a delivery address and submits it to the server. onCreate binds the views and then fills
 * them from an AddressBean passed under the "address" extra, or starts from an empty bean if there
 * is none. The region field opens a ProvinceView picker, and the picker's result is written into
 * the shared addressBean. The confirm button validates the inputs, copies the text fields into
 * that bean and posts the form. On a success reply the bean receives the server id, is broadcast
 * over EventBus, and the screen closes.
 */
package com.garmenia.caifuquan.ui.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.bean.region.City;
import com.garmenia.abase.bean.region.Province;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.abase.views.timepicker.ProvinceView;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.order.AddressBean;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/*
 * 收货地址编辑界面
 */
public class AddressActivity extends BaseCommonAcitivty {

	private EditText consonee_name_et;//收货人
	private EditText consonee_phone_et;//收货人电话
	private TextView consonee_pcd_tv;//收货人省市区
	private EditText consonee_addr_detail_et;//详细地址
	private Button btn_confirm;//确认
	private ProvinceView provinceView;
	/**
	 * Shared by the picker callback, checkInput and saveAddress. Province, city and district are
	 * held only here, never read back from a text field. initData ensures the field is non-null
	 * once onCreate returns.
	 */
	private AddressBean addressBean;//收货人地址

	@Override
	protected void initView() {
		consonee_name_et = (EditText) findViewById(R.id.consonee_name_et);
		consonee_phone_et = (EditText) findViewById(R.id.consonee_phone_et);
		consonee_pcd_tv = (TextView) findViewById(R.id.consonee_pcd_tv);
		consonee_addr_detail_et = (EditText) findViewById(R.id.consonee_addr_detail_et);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		// The activity itself is the click listener, and its click(View) method dispatches by view
		// id.
		consonee_pcd_tv.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		initTitleView();
	}
	
	/**
	 * Must run after initView, because it writes into the views that initView binds.
	 */
	private void initData() {
		addressBean = (AddressBean) getIntent().getSerializableExtra("address");
		if (addressBean != null) {
			consonee_name_et.setText(addressBean.getConsignee());
			consonee_phone_et.setText(addressBean.getPhone());
			// Joins the region parts with no separator and skips null ones, so province "A", city
			// null and district "C" display as "AC".
			StringBuilder sb = new StringBuilder();
			if (addressBean.getProvince() != null) {
				sb.append(addressBean.getProvince());
			}
			if (addressBean.getCity() != null) {
				sb.append(addressBean.getCity());
			}
			if (addressBean.getDistrict() != null) {
				sb.append(addressBean.getDistrict());
			}
			consonee_pcd_tv.setText(sb.toString());
			consonee_addr_detail_et.setText(addressBean.getAddress());
		}else {
			// An empty bean lets the picker callback and checkInput call its setters without null
			// checks.
			addressBean = new AddressBean();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address);
		initView();
		initData();
	}

	@Override
	protected void initTitleView() {
		if (isShowToolBar()) {
			toolbar.setTitle("收货地址");
		}
	}
	
	/**
	 * Checks the fields in order and stops at the first failure, showing a single toast. Name,
	 * phone and detail address are copied into addressBean only when every check passes. The name
	 * needs at least 2 untrimmed characters, the phone exactly 11 after trimming, the region label
	 * any text, and the detail at least 3 characters.
	 */
	private boolean checkInput() {
		boolean isAvailable = false;
		if (TextUtils.isEmpty(consonee_name_et.getText())||consonee_name_et.getText().toString().length()<2) {
			showToast("输入收货人不能少于2个字");
		} else if (TextUtils.isEmpty(consonee_phone_et.getText())||consonee_phone_et.getText().toString().trim().length()!=11) {
			showToast("输入电话号码不合法");
		} else if (TextUtils.isEmpty(consonee_pcd_tv.getText())) {
			showToast("请选择省市区");
			
		} else if(TextUtils.isEmpty(consonee_addr_detail_et.getText())||consonee_addr_detail_et.getText().toString().length()<3){
			showToast("输入详细地址不能少于3个字");
		}else {
			isAvailable = true;
			addressBean.setAddress(consonee_addr_detail_et.getText().toString());
			addressBean.setConsignee(consonee_name_et.getText().toString());
			addressBean.setPhone(consonee_phone_et.getText().toString());
		}		
		return isAvailable;
	}
	
	/**
	 * 保存收货地址
	 *
	 */
	private void saveAddress() {
		
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("consignee", consonee_name_et.getText().toString()));
		params.add(new Param("phone", consonee_phone_et.getText().toString()));
		// Region values come from addressBean, as set by the picker or the prefill, not from the
		// displayed label.
		params.add(new Param("province", addressBean.getProvince()));
		params.add(new Param("city", addressBean.getCity()));
		params.add(new Param("district", addressBean.getDistrict()));
		params.add(new Param("address", consonee_addr_detail_et.getText().toString()));
		BcjmHttp.postAsyn(HttpUrls.addAddressUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(AddressActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(ResultBean<JsonObject> response) {
				JsonObject jsonObject = response.getData();
				// Success needs a data object whose "success" value is the string "1". A null
				// object, a missing key or any other value shows the failure toast and keeps the
				// screen open.
				if (jsonObject != null &&jsonObject.has("success")) {
					String success = jsonObject.get("success").getAsString();
					if ("1".equals(success)) {
						showToast("保存成功");
						// The returned "addid" becomes the bean's id, so EventBus subscribers
						// receive the saved address together with its server id.
						String id = jsonObject.get("addid").getAsString();
						addressBean.setId(id);
						EventBus.getDefault().post(addressBean);
						finish();
					}else {
						showToast("保存失败");
					}
				}else {
					showToast("保存失败");
				}
				
			}


		});
	}
	

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.consonee_pcd_tv:
			// Seeds the picker with the current selection; entries stay null when nothing has been
			// chosen yet.
			String[] address = new String[3];
			if (addressBean!=null) {
				address[0] = addressBean.getProvince();
				address[1] = addressBean.getCity();
				address[2] = addressBean.getDistrict();
			}
			Province p = new Province();
			p.setName(address[0]);
			City c = new City();
			c.setName(address[1]);
			City d = new City();
			d.setName(address[2]);
			provinceView = new ProvinceView(this, p, c, d, new ProvinceView.OnCompleteListener() {
				
				@Override
				public void onComplete(Province p, City c, City d) {
					addressBean.setProvince(p.getName());
					addressBean.setCity(c.getName());
					// A null district is stored as an empty string, so the label becomes province
					// plus city, for example "A" + "B" + "" gives "AB".
					if (d!=null) {
						addressBean.setDistrict(d.getName());
					}else {
						addressBean.setDistrict("");
					}
					consonee_pcd_tv.setText(addressBean.getProvince()+addressBean.getCity()+addressBean.getDistrict());
				}
			});
			provinceView.show();
			break;
		case R.id.btn_confirm:
			// saveAddress runs only after checkInput has passed and has filled the bean.
			if (checkInput()) {
				saveAddress();
			}
			break;

		default:
			break;
		}
		
	}


}
