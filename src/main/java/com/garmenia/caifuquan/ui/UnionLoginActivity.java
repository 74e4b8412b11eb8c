/*
 * Account-linking choice screen: one button opens UnionRegisterActivity to register and bind a
 * phone number, the other opens it to link an existing phone account, both under
 * REQUEST_CODE_BIND. When that screen returns RESULT_OK, this one finishes too. Both finish() and
 * onDestroy() read the stored username and password; if either is empty, they clear the app's
 * login data and remove the WeChat authorization.
 */
package com.garmenia.caifuquan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.normelor.base.util.PreferenceUtils;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;

/**
 * 账号关联登录
 */
public class UnionLoginActivity extends BaseCommonAcitivty {
    private Button btn_bind;
    private Button btn_relation;
    /**
     * Shared by both launches; onActivityResult closes this screen only for this code with
     * RESULT_OK, which UnionRegisterActivity sets after a successful bind.
     */
    public static final int REQUEST_CODE_BIND = 99;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_union_login);
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        btn_bind = (Button) findViewById(R.id.btn_bind);
        btn_relation = (Button) findViewById(R.id.btn_relation);
        btn_bind.setOnClickListener(this);
        btn_relation.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        // The toolbar title is set only when the toolbar is shown.
        if(isShowToolBar()){
            toolbar.setTitle("联合登录");
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.btn_bind:
                UnionRegisterActivity.startActivity(this, UnionRegisterActivity.TYPE_BIND_REGISTER, REQUEST_CODE_BIND);
                break;
            case R.id.btn_relation:
                UnionRegisterActivity.startActivity(this, UnionRegisterActivity.TYPE_BIND, REQUEST_CODE_BIND);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_CODE_BIND&&resultCode==RESULT_OK){
           finish();
        }
    }

    @Override
    public void finish(){
        super.finish();
        //重新设置下登陆信息
        String username = PreferenceUtils.getPrefString(this, "username", "");
        String password = PreferenceUtils.getPrefString(this, "password", "");
        //判断是否有登陆账号信息
        if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
            MyApplication.getApplication().cleanLoginMsg();
            //微信授权取消
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.removeAccount(true);
        }
    }
    @Override
    protected void onDestroy() {
        // Repeats the finish() check, so the cleanup also happens when the activity is destroyed
        // without this finish() being called.
        super.onDestroy();
        //重新设置下登陆信息
        String username = PreferenceUtils.getPrefString(this, "username", "");
        String password = PreferenceUtils.getPrefString(this, "password", "");
        //判断是否有登陆账号信息
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            MyApplication.getApplication().cleanLoginMsg();
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.removeAccount(true);
        }
    }
}
