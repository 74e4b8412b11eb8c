/*
 * Phone-number registration screen: click() sends the confirm button through checkInput() and then
 * register(), and sends the code button to an asynchronous code request plus a 60-second
 * countdown. The countdown Runnable runs on a new HandlerThread and reports each second to the
 * handler field, whose handleMessage updates btn_verfy. register() encrypts the password with DES,
 * posts phone, code and password, and closes the screen when the server's result is 1. The loading
 * dialog shown before register() is dismissed in that request's onFinish callback.
 */
package com.garmenia.caifuquan.ui;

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

import com.normelor.base.util.DES;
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

/**
 * 注册界面
 */
public class RegisterActivity extends BaseCommonAcitivty {


    private EditText ev_phone;
    private EditText ev_pass;
    private EditText ev_verfy;
    private Button btn_verfy;
    private Button btn_confirm;

    private Dialog takePicDialog;
    /**
     * Handler on the looper of the most recent countdown thread; each code request replaces it
     * with the handler of a newly started thread.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setContentView(R.layout.activity_register);
        initTitleView() ;
        initView();
    }

    /**
     * Must run after setContentView so the lookups find the inflated views; both buttons report to
     * this activity, whose click() dispatches by view id.
     */
    protected void initView(){
        ev_phone = (EditText) findViewById(R.id.ev_phone);
        ev_pass = (EditText) findViewById(R.id.ev_pass);
        ev_verfy = (EditText) findViewById(R.id.ev_verfy);
        btn_verfy = (Button) findViewById(R.id.btn_verfy);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        btn_verfy.setOnClickListener(this);
    }

    @Override
    protected void initTitleView(){
        // titleBarView may be null, in which case the title settings are skipped.
        if(titleBarView!=null){
            titleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE);
            titleBarView.setBackgroundColor(android.graphics.Color.WHITE);
            titleBarView.setTitleText("注册");
        }
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void click(View view) {
        switch (view.getId()){
            case R.id.btn_confirm:
                // The loading dialog is only shown when all three fields pass, and it stays up
                // until register()'s callback finishes.
                if(checkInput()){
                    showLoadingDialog("注册中...");
                    register();
                }
                break;
            case R.id.btn_verfy:
                String phone = ev_phone.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    ToastUtil.toasts(this,"请输入手机号码");
                    return;
                }
                // Each press starts a fresh looper thread for mRunnable, so its one-second sleeps
                // block that thread instead of the UI; the code request below is sent at the same
                // time, independently of the countdown.
                HandlerThread thread = new HandlerThread("MyHandlerThread");
                thread.start();
                mHandler = new Handler(thread.getLooper());
                mHandler.post(mRunnable);
                List<Param> params = new ArrayList<>();
                params.add(new Param("phone",ev_phone.getText().toString().trim()));
                BcjmHttp.postAsyn(HttpUrls.getVerCodeUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        // A result of 1 counts as success; any other value shows the server's
                        // error message.
                        if (response.getResult() == 1) {
                            ToastUtil.toasts(getApplicationContext(),"验证码已发送到您的手机");
                        } else {
                            ToastUtil.toasts(getApplicationContext(), "获取验证码失败:" + response.getError().getMsg());
                        }
                    }
                });
        }
    }
    /**
     * Checks phone, password and code in that order and toasts only the first empty one. For
     * example, with phone filled and password blank it shows the password prompt and returns false
     * without looking at the code.
     */
    private boolean checkInput(){
        boolean flag = false;
        String phone = ev_phone.getText().toString().trim();
        // The password is checked after trimming, so whitespace-only input is refused; register()
        // encrypts the field as typed.
        String pass = ev_pass.getText().toString().trim();
        String verfy = ev_verfy.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            ToastUtil.toastL(this,"请输入手机号");
        }else if(TextUtils.isEmpty(pass)){
            ToastUtil.toastL(this,"请输入密码");
        }else if(TextUtils.isEmpty(verfy)){
            ToastUtil.toastL(this,"请输入验证码");
        }else{
            flag = true;
        }
        return flag;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    //注册
    private void register(){
        List<Param> params = new ArrayList<Param>();
        params.add(new Param("phone",ev_phone.getText().toString().trim()));
        params.add(new Param("verifyCode", ev_verfy.getText().toString().trim()));
        String pass = "";
        try {
            // If encryption throws, the stack trace is printed and pass keeps the empty string it
            // started with, which is still added as passwd.
            pass = DES.encryptDES(ev_pass.getText().toString(),HttpUrls.encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.add(new Param("passwd",pass));
        BcjmHttp.postAsyn(HttpUrls.rigsterUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(),e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                // Only result 1 closes the screen, and it finishes without setting a result.
                if(response.getResult()==1){
                    ToastUtil.toasts(RegisterActivity.this, "注册成功");
                    finish();
                }else{
                    ToastUtil.toasts(getApplicationContext(),"注册失败");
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
    Handler handler=new Handler(){
        int i = 0;
        // Created while the activity is constructed, so it is bound to that thread's looper and
        // the button updates run there rather than on the countdown thread. Message 1 carries the
        // remaining seconds under "ID"; message 2 restores the label and re-enables the button.
        public void handleMessage(Message msg) {
            if(msg.what==1){
                Bundle b=msg.getData();
                i=b.getInt("ID");
                btn_verfy.setText(Integer.toString(i));
            }else if(msg.what==2){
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
            // Worked count: --seconds sends 59 first, then 58 and so on down to 0, one message per
            // second. The button therefore counts down over about 60 seconds, after which the loop
            // exits with seconds at 0 and message 2 resets the label.
            int seconds=60;
            if(seconds==60){
                btn_verfy.setClickable(false);
                while(seconds>0){
                    try {
                        Message msg=new Message();
                        msg.what=1;
                        Bundle b=new Bundle();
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
            if(seconds==0){
                handler.sendEmptyMessage(2);
            }
            // The countdown's own looper thread ends with it.
            Looper.myLooper().quit();
        }
    };
}
