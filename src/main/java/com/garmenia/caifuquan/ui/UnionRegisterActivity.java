/*
 * Phone-number binding screen opened by UnionLoginActivity, run in one of two modes chosen by the
 * "type" extra. TYPE_BIND links an existing account with phone and password; TYPE_BIND_REGISTER
 * also needs an SMS code and posts to the register-bind URL. onCreate picks the mode and URL
 * before initView and initTitleView branch on them. On result 1, register() stores the account
 * data in preferences, posts an EventBus login event, resets the local database, starts the XMPP
 * login if needed and returns RESULT_OK. The code button runs the same 60-second countdown as
 * RegisterActivity.
 */
package com.garmenia.caifuquan.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.normelor.base.util.DES;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.LoginUtils;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.eventbus.EventMsgLogin;
import com.garmenia.caifuquan.sqlite.SQLiteDBService;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册界面
 */
public class UnionRegisterActivity extends BaseCommonAcitivty {


    private EditText ev_phone;
    private EditText ev_pass;
    private EditText ev_verfy;
    private Button btn_verfy;
    private Button btn_confirm;
    private TextView tv_forget;

    private Dialog takePicDialog;
    private Handler mHandler;
    /**
     * Endpoint chosen once in onCreate from type and used by register().
     */
    private String url;
    private String largeAvatar;
    private String smallAvatar;
    /**
     * Defaults to TYPE_BIND, which is also the value used when the intent carries no "type" extra.
     */
    private int type = TYPE_BIND;
    public static final int TYPE_BIND_REGISTER = 0;//绑定手机号码
    public static final int TYPE_BIND = 1;//联合手机号码登陆

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        // type and url are set before initView and initTitleView, both of which branch on type.
        type = getIntent().getIntExtra("type", TYPE_BIND);
        if (type == TYPE_BIND) {
            url = HttpUrls.bindUrl;
        } else {
            url = HttpUrls.registerBindUrl;
        }
        setContentView(R.layout.activity_register_union);
        initTitleView();
        initView();
    }
    /**
     * Opens this screen for a result. Any type other than the two constants gets the register-bind
     * URL and a visible code row, but the code is then neither required nor sent, because
     * checkInput() and register() test for TYPE_BIND_REGISTER.
     */
    public static void startActivity(Activity context,int type,int requestCode){
        Intent intent = new Intent(context,UnionRegisterActivity.class);
        intent.putExtra("type",type);
        context.startActivityForResult(intent,requestCode);
    }
    protected void initView() {
        ev_phone = (EditText) findViewById(R.id.ev_phone);
        ev_pass = (EditText) findViewById(R.id.ev_pass);
        ev_verfy = (EditText) findViewById(R.id.ev_verfy);
        btn_verfy = (Button) findViewById(R.id.btn_verfy);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        tv_forget = (TextView) findViewById(R.id.tv_forget);
        // In link mode the code row and forgot-password link are hidden, and tv_forget gets no
        // listener. Otherwise both are shown, and the link opens ForgetPassActivity through
        // click().
        if (type == TYPE_BIND) {
            findViewById(R.id.ll_verfycode).setVisibility(View.GONE);
            tv_forget.setVisibility(View.GONE);
            btn_confirm.setText("立即关联");
        } else {
            findViewById(R.id.ll_verfycode).setVisibility(View.VISIBLE);
            tv_forget.setVisibility(View.VISIBLE);
            tv_forget.setOnClickListener(this);
            btn_confirm.setText("立即注册绑定");
        }
        btn_confirm.setOnClickListener(this);
        btn_verfy.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        if (titleBarView != null) {
            titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
            titleBarView.setBackgroundColor(android.graphics.Color.WHITE);
            if(type==TYPE_BIND_REGISTER){
                titleBarView.setTitleText("绑定手机号");
            }else{
                titleBarView.setTitleText("关联手机号");
            }

        }
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                if (checkInput()) {
                    showLoadingDialog("注册中...");
                    register();
                }
                break;
            case R.id.tv_forget:
                ForgetPassActivity.startActivity(this, "忘记密码");
                break;
            case R.id.btn_verfy:
                String phone = ev_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.toasts(this, "请输入手机号码");
                    return;
                }
                // Each press starts its own looper thread for mRunnable so the sleeps do not block
                // the UI; the code request is posted alongside it.
                HandlerThread thread = new HandlerThread("MyHandlerThread");
                thread.start();
                mHandler = new Handler(thread.getLooper());
                mHandler.post(mRunnable);
                List<Param> params = new ArrayList<>();
                params.add(new Param("phone", ev_phone.getText().toString().trim()));
                BcjmHttp.postAsyn(HttpUrls.getVerCodeUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        if (response.getResult() == 1) {
                            ToastUtil.toasts(getApplicationContext(), "验证码已发送到您的手机");
                        } else {
                            ToastUtil.toasts(getApplicationContext(), "获取验证码失败:" + response.getError().getMsg());
                        }
                    }
                });
        }
    }

    /**
     * The code is required only in TYPE_BIND_REGISTER. For example, in TYPE_BIND with phone and
     * password filled, this returns true even though the hidden ev_verfy is empty.
     */
    private boolean checkInput() {
        boolean flag = false;
        String phone = ev_phone.getText().toString().trim();
        String pass = ev_pass.getText().toString().trim();
        String verfy = ev_verfy.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.toastL(this, "请输入手机号");
        } else if (TextUtils.isEmpty(pass)) {
            ToastUtil.toastL(this, "请输入密码");
        } else if (type == TYPE_BIND_REGISTER && TextUtils.isEmpty(verfy)) {
            ToastUtil.toastL(this, "请输入验证码");
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //注册
    private void register() {
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("phone", ev_phone.getText().toString().trim()));
        String pass = "";
        try {
            // If encryption throws, the stack trace is printed and pass keeps its initial empty
            // string.
            pass = DES.encryptDES(ev_pass.getText().toString(), HttpUrls.encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.add(new Param("passwd", pass));
        // Final copy so the callback can store the encrypted password.
        final String passwd = pass;
        // The code parameter is added only in register-bind mode, matching the check in
        // checkInput().
        if (type == TYPE_BIND_REGISTER) {
            params.add(new Param("code", ev_verfy.getText().toString().trim()));
        }
        BcjmHttp.postAsyn(url, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    //设置用户名密码
                    PreferenceUtils.setPrefString(getApplicationContext(), "password", passwd);
                    PreferenceUtils.setPrefString(getApplicationContext(), "username", ev_phone.getText().toString().trim());
                    // uid, smallavatar, name and sex are read unconditionally, whereas token is
                    // checked with has() first and stored only when present.
                    String uid = response.getData().get("uid").getAsString();
                    String smallavatar = response.getData().get("smallavatar").getAsString();
                    String name = response.getData().get("name").getAsString();
                    String sex = response.getData().get("sex").getAsString();
                    PreferenceUtils.setPrefString(UnionRegisterActivity.this, "uid", uid);
                    PreferenceUtils.setPrefString(UnionRegisterActivity.this, "nickname", name);
                    PreferenceUtils.setPrefString(UnionRegisterActivity.this, "small_avatar", smallavatar);
                    PreferenceUtils.setPrefString(UnionRegisterActivity.this, "user_sex", sex);
                    //判断是否有token值
                    if (response.getData().has("token")) {
                        String token = response.getData().get("token").getAsString();
                        PreferenceUtils.setPrefString(UnionRegisterActivity.this, "login_token", token);
                    }
                    response.getData().get("binded").getAsString();
                    ToastUtil.toasts(UnionRegisterActivity.this, "绑定成功");
                    // After the preferences are written, listeners get an EventMsgLogin, and the
                    // local database is cleared and re-initialised for the application's uid.
                    EventBus.getDefault().post(new EventMsgLogin());
                    SQLiteDBService.clear();
                    SQLiteDBService.initLoginUserId(MyApplication.getApplication().getUid());
                    //判断Xmpp是否登录
                    if (!XmppMSGManager.getInstence().isLogined()) {
                        LoginUtils.loginXmpp();
                    }
                    // Setting RESULT_OK before finish() makes UnionLoginActivity close as well.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.toasts(getApplicationContext(), "绑定失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismisses the dialog that click() showed before calling register().
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 多线程计时器
     */
    Handler handler = new Handler() {
        int i = 0;

        // Built during activity construction, so messages are handled on that thread's looper
        // rather than on the countdown thread. Message 1 shows the remaining seconds from "ID";
        // message 2 restores the label and re-enables the button.
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bundle b = msg.getData();
                i = b.getInt("ID");
                btn_verfy.setText(Integer.toString(i));
            } else if (msg.what == 2) {
                btn_verfy.setText("获取验证码");
                btn_verfy.setEnabled(true);
                btn_verfy.setClickable(true);
            }
        }
    };

    /**
     * 计时任务
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Worked count: the first message carries 59 because of the pre-decrement, and the
            // last carries 0, one second apart. The loop then ends with seconds at 0, so message 2
            // follows.
            int seconds = 60;
            if (seconds == 60) {
                btn_verfy.setClickable(false);
                while (seconds > 0) {
                    try {
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle b = new Bundle();
                        b.putInt("ID", --seconds);
                        msg.setData(b);
                        handler.sendMessage(msg);
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("thread error...");
                    }
                }
            }
            if (seconds == 0) {
                handler.sendEmptyMessage(2);
            }
            // The countdown's own looper thread ends with it.
            Looper.myLooper().quit();
        }
    };
    @Override
    protected void onDestroy() {
        // Same check as UnionLoginActivity: if no username or password is stored, for example when
        // the user leaves before a successful bind, the login data is cleared and the WeChat
        // authorization removed.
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
