/*
 * The saved "username" preference decides the mode. When it is non-empty, the phone field is
 * locked to that account and submit posts to resetpasswdUrl; otherwise submit posts to
 * forgetPassUrl. Asking for a code posts only the phone and locks the code button for 60 s.
 * Confirming runs checkInput, shows a loading dialog, then submit DES-encrypts the password with
 * HttpUrls.encryptKey and posts phone, code and passwd. Outcomes are shown as toasts, and success
 * closes the screen.
 */
package com.garmenia.caifuquan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.normelor.base.util.DES;
import com.normelor.base.util.PreferenceUtils;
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
 * 忘记密码 / 修改密码: a code sent to the phone, then the new password. Signed in with a phone
 * account, it changes that account's password (resetpasswd) and keeps the new one for re-login;
 * otherwise it resets the password of the phone's account (forgetpasswd).
 */
public class ForgetPassActivity extends BaseCommonAcitivty {
    private EditText ev_phone;
    private EditText ev_pass;
    private EditText ev_verfy;
    private Button btn_verfy;
    /** The phone of the signed-in account, empty when none. */
    private String account;
    /**
     * Kept only so onDestroy can cancel a running countdown.
     */
    private CountDownTimer countDown;

    /**
     * A missing or empty title falls back to 忘记密码 in initTitleView.
     */
    public static void startActivity(Context context, String title) {
        Intent intent = new Intent(context, ForgetPassActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setContentView(R.layout.activity_forget_pass);
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        ev_phone = (EditText) findViewById(R.id.ev_phone);
        ev_pass = (EditText) findViewById(R.id.ev_pass);
        ev_verfy = (EditText) findViewById(R.id.ev_verfy);
        btn_verfy = (Button) findViewById(R.id.btn_verfy);
        btn_verfy.setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        // The empty default means no signed-in account, which later selects the forgetpasswd
        // request.
        account = PreferenceUtils.getPrefString(this, "username", "");
        if (!TextUtils.isEmpty(account)) {
            ev_phone.setText(account);
            // Disabled so the code and the new password always go to the signed-in phone.
            ev_phone.setEnabled(false);
        }
    }

    @Override
    protected void initTitleView() {
        String title = getIntent().getStringExtra("title");
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBarView.setBackgroundColor(android.graphics.Color.WHITE);
        titleBarView.setTitleText(TextUtils.isEmpty(title) ? "忘记密码" : title);
    }

    @Override
    protected boolean showTitleBar() {
        return true;
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.btn_verfy:
                String phone = ev_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.toasts(this, "请输入手机号码");
                    return;
                }
                // The lockout starts before the request is sent, so a failed request still leaves
                // the button locked until the timer ends.
                startCountDown();
                List<Param> params = new ArrayList<>();
                params.add(new Param("phone", phone));
                BcjmHttp.postAsyn(HttpUrls.getVerCodeForgetUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        // Result 1 means the code was sent; any other result shows the server's
                        // error message after the prefix.
                        if (response.getResult() == 1) {
                            ToastUtil.toasts(getApplicationContext(), "验证码已发送到您的手机");
                        } else {
                            ToastUtil.toasts(getApplicationContext(), "获取验证码失败:" + response.getError().getMsg());
                        }
                    }
                });
                break;
            case R.id.btn_confirm:
                if (checkInput()) {
                    showLoadingDialog("提交中...");
                    submit();
                }
                break;
        }
    }

    /** 60 s on the code button before another code can be asked for. */
    private void startCountDown() {
        btn_verfy.setEnabled(false);
        countDown = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 59,400 ms left shows 59.
                btn_verfy.setText(Long.toString(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                btn_verfy.setText("获取验证码");
                btn_verfy.setEnabled(true);
            }
        }.start();
    }

    /**
     * Fields are checked in order, and the first empty one toasts and returns false; a
     * whitespace-only entry counts as empty because of trim.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(ev_phone.getText().toString().trim())) {
            ToastUtil.toastL(this, "请输入手机号");
        } else if (TextUtils.isEmpty(ev_pass.getText().toString().trim())) {
            ToastUtil.toastL(this, "请输入密码");
        } else if (TextUtils.isEmpty(ev_verfy.getText().toString().trim())) {
            ToastUtil.toastL(this, "请输入验证码");
        } else {
            return true;
        }
        return false;
    }

    private void submit() {
        final String password = ev_pass.getText().toString();
        List<Param> params = new ArrayList<>();
        params.add(new Param("phone", ev_phone.getText().toString().trim()));
        params.add(new Param("code", ev_verfy.getText().toString().trim()));
        // If encryption throws, pass stays "" and that is what is posted as passwd.
        String pass = "";
        try {
            pass = DES.encryptDES(password, HttpUrls.encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.add(new Param("passwd", pass));
        // Final copies so the anonymous callback can read them.
        final String passwd = pass;
        // The mode comes from account as read in initView.
        final boolean change = !TextUtils.isEmpty(account);
        BcjmHttp.postAsyn(change ? HttpUrls.resetpasswdUrl : HttpUrls.forgetPassUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.toasts(getApplicationContext(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    if (change) {
                        // Stores the encrypted string, the same value that was sent, under
                        // "password".
                        PreferenceUtils.setPrefString(getApplicationContext(), "password", passwd);
                    }
                    ToastUtil.toasts(getApplicationContext(), "密码修改成功");
                    finish();
                } else if (response.getError() != null && !TextUtils.isEmpty(response.getError().getMsg())) {
                    ToastUtil.toasts(getApplicationContext(), response.getError().getMsg());
                } else {
                    ToastUtil.toasts(getApplicationContext(), "密码修改失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog opened in click before submit.
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null when no code was ever requested.
        if (countDown != null) {
            countDown.cancel();
        }
        super.onDestroy();
    }
}
