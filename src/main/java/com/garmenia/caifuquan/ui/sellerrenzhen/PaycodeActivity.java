/*
 * Shows a payment QR code for one of two channels, picked by the int extra "type": 1 selects
 * alipay_bg and alipayGetMoney, and 2 selects wechat_bg and weChatGetMoney. initView sets the
 * background from type and then calls getData. getData posts to the chosen URL and loads the
 * returned qrcode image address into ivCode.
 */
package com.garmenia.caifuquan.ui.sellerrenzhen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.HttpUtils;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.R;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 收款二维码
 *
 */
public class PaycodeActivity extends BaseCommonAcitivty {


    private ImageView ivCode;
    private RelativeLayout rlBg;
    private Context mContext;
    /**
     * This is 0 when the extra is missing. Any value other than 1 or 2 leaves the layout's
     * background and an empty URL.
     */
    private int type=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(true);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_paycode);
        type=getIntent().getIntExtra("type",0);
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        mContext=this;
        rlBg= (RelativeLayout) findViewById(R.id.rl_bg);
        if(type==1){//支付宝
            rlBg.setBackgroundResource(R.mipmap.alipay_bg);
        }else if(type==2){//微信
            rlBg.setBackgroundResource(R.mipmap.wechat_bg);
        }
        ivCode= (ImageView) findViewById(R.id.iv_code);
        getData();
    }

    private void getData() {
        List<Param> params=new ArrayList<>();
        // url stays empty for any type other than 1 or 2, and the post is still made with it.
        String url="";
        if(type==1){
            url= HttpUrls.alipayGetMoney;
        }else if(type==2){
            url= HttpUrls.weChatGetMoney;
        }
        HttpUtils.postAsyn(url, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                // Only result 1 with a qrcode field changes the screen; in every other case the
                // code image stays as the layout left it.
                if(response!=null&&response.getResult()==1){
                    if(response.getData()!=null){
                        if(response.getData().has("qrcode")){
                            String code=response.getData().get("qrcode").getAsString();
                            // The qrcode value is used as an image URI, and the ImageLoader
                            // singleton loads it into ivCode asynchronously.
                            ImageLoader.getInstance().displayImage(code, ivCode);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("收款二维码");
        }
    }

    @Override
    protected void click(View view) {

    }
}
