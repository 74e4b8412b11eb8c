/*
 * Seller hub screen with four rows: certification, two rows that open PaycodeActivity with type 1
 * or 2, and income. On every resume it posts the wsid stored for the current user to fetch the
 * seller's certification status. The reply sets the certification label and decides which rows can
 * be tapped. Status 2 enables only the two PaycodeActivity rows; any other status enables only the
 * certification row. The last status and reason received are passed to SellerRenzhenActivity when
 * the certification row is tapped.
 */
package com.garmenia.caifuquan.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.HttpUtils;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.ui.sellerrenzhen.MineIncomeActivity;
import com.garmenia.caifuquan.ui.sellerrenzhen.PaycodeActivity;
import com.garmenia.caifuquan.ui.sellerrenzhen.SellerRenzhenActivity;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class MineSellerActivity extends BaseCommonAcitivty {

    private LinearLayout llRenzhen;
    private LinearLayout llApliay;
    private LinearLayout llWeiChat;
    private LinearLayout llIncome;
    /**
     * Set to this in initView; used for toasts inside the network callbacks.
     */
    private Context mContext;
    private TextView tv_auth;
    /**
     * Last status from the server; stays 0 until a reply with "status" arrives, and is sent as the
     * "status" extra.
     */
    private int status = 0;
    /**
     * Only overwritten when the reply carries "reason", otherwise keeps the previous value; sent
     * as the "reason" extra.
     */
    private String reason = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(true);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_mine_seller);
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        mContext=this;
        llRenzhen = (LinearLayout) findViewById(R.id.ll_renzhen);
        llApliay = (LinearLayout) findViewById(R.id.ll_apliay);
        llWeiChat = (LinearLayout) findViewById(R.id.ll_weiChat);
        llIncome = (LinearLayout) findViewById(R.id.ll_income);
        tv_auth = (TextView) findViewById(R.id.tv_auth);

        llRenzhen.setOnClickListener(this);
        llApliay.setOnClickListener(this);
        llWeiChat.setOnClickListener(this);
        // The income row is never disabled, so it works before the status reply arrives.
        llIncome.setOnClickListener(this);

        // These three rows stay untappable until the status reply decides which ones to enable.
        llRenzhen.setEnabled(false);
        llApliay.setEnabled(false);
        llWeiChat.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume refreshes the status and row states after returning from the
        // screens opened below.
        getData();
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("我的商家");
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.ll_renzhen:
                Intent intent=new Intent(this, SellerRenzhenActivity.class);
                intent.putExtra("status",status);
                intent.putExtra("reason",reason);
                startActivity(intent);
                break;
            case R.id.ll_apliay:
                Intent intent1=new Intent(this, PaycodeActivity.class);
                // type tells PaycodeActivity which of the two rows opened it: 1 here, 2 for
                // ll_weiChat.
                intent1.putExtra("type",1);
                startActivity(intent1);
                break;
            case R.id.ll_weiChat:
                Intent intent2=new Intent(this, PaycodeActivity.class);
                intent2.putExtra("type",2);
                startActivity(intent2);
                break;
            case R.id.ll_income:
                Intent intent3=new Intent(this, MineIncomeActivity.class);
                startActivity(intent3);
                break;
        }
    }

    private void getData() {
        List<Param> params = new ArrayList<>();
        String uid = MyApplication.getApplication().getUid();

        // The key is the uid with "wsid" appended, for example uid "42" gives "42wsid"; "" is sent
        // if nothing was stored.
        params.add(new Param("wsid", PreferenceUtils.getPrefString(this, uid + "wsid", "")));
        HttpUtils.postAsyn(HttpUrls.sellerAuthStatus, CommonHttpParams.getSortParams(params),
                new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.toasts(mContext, e.getLocalizedMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        try {
                            // result 1 is treated as success; otherwise the server's error message
                            // is shown if present, else a generic failure toast.
                            if (response != null && response.getResult() == 1) {

                                if (response.getData() != null && response.getData().has("status")) {

                                    status=response.getData().get("status").getAsInt();
                                    // Only 2 counts as approved; 0, 1 or any other value shows
                                    // "未审核" (not approved) and keeps the payment rows disabled.
                                    if (status==2){
                                        tv_auth.setText("商家认证(已审核)");
                                        llRenzhen.setEnabled(false);
                                        llApliay.setEnabled(true);
                                        llWeiChat.setEnabled(true);
                                    }else{
                                        tv_auth.setText("商家认证(未审核)");
                                        llRenzhen.setEnabled(true);
                                        llApliay.setEnabled(false);
                                        llWeiChat.setEnabled(false);
                                    }

                                    if (response.getData().has("reason")){
                                        reason=response.getData().get("reason").getAsString();
                                    }
                                }else {
                                    ToastUtil.toasts(mContext,"初始化数据失败");
                                }
                            }else if (response != null && response.getError() != null) {
                                ToastUtil.toasts(mContext,response.getError().getMsg());
                            }
                            else {
                                ToastUtil.toasts(mContext,"初始化数据失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
