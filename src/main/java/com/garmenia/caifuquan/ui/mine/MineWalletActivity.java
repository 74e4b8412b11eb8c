/*
 * Wallet screen that shows the user's balance and withdrawal figure and offers withdrawal. It
 * hides the shared toolbar and uses the layout's own title bar instead. On create it sends two
 * independent GET requests: one for the wallet figures and one for the withdrawal rule text. The
 * balance is kept as the server's string and parsed to a double only when confirm is tapped.
 * Confirm then opens WithdrawalActivity if the user is verified, or AuthenticationActivity if not.
 * The right title button opens the withdrawal history with type "wallet".
 */
package com.garmenia.caifuquan.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelor.base.util.Logger;
import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.bean.UserBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.abase.views.statusbar.StatusBarUtil;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * 我的钱包
 */
public class MineWalletActivity extends BaseCommonAcitivty {

    private ImageView btn_right;
    private ImageView btn_left;
    private TextView tv_center;

    private ImageView iv_bg;
    private RelativeLayout rl_title;

    private LinearLayout ll_caifu_count;
    private TextView tv_caifu_count;
    private LinearLayout ll_withdraw_count;
    private TextView tv_withdraw_count;
    private TextView tv_rule;
    private Button btn_confirm;

    /**
     * Balance string from the wallet request; null until that request succeeds, and the confirm
     * button does nothing while it is null or empty.
     */
    private String wcash;
    /**
     * Shown as-is in tv_withdraw_count and not used elsewhere.
     */
    private String wdraw_limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies its own back, title and history buttons, so the base toolbar is
        // turned off.
        setShowToolBar(false);
        setContentView(R.layout.activity_mine_wallet);
        initTitleView();
        initView();
        getData();
        getRule();
    }

    @Override
    protected void setStatusBar() {
        // Tints the status bar with the theme color to match the wallet header.
        StatusBarUtil.setColorForSwipeBack(this, getResources().getColor(R.color.theme_color));
    }

    @Override
    protected void initView() {
        iv_bg=(ImageView)findViewById(R.id.iv_bg);
        rl_title=(RelativeLayout)findViewById(R.id.rl_title);
        btn_left=(ImageView)findViewById(R.id.btn_left);
        tv_center=(TextView)findViewById(R.id.tv_center);
        btn_right=(ImageView)findViewById(R.id.btn_right);

        ll_caifu_count=(LinearLayout)findViewById(R.id.ll_caifu_count);
        tv_caifu_count=(TextView)findViewById(R.id.tv_caifu_count);
        ll_withdraw_count=(LinearLayout)findViewById(R.id.ll_withdraw_count);
        tv_withdraw_count=(TextView)findViewById(R.id.tv_withdraw_count);

        tv_rule=(TextView)findViewById(R.id.tv_rule);
        btn_confirm=(Button) findViewById(R.id.btn_confirm);
        // Lets a long rule text scroll inside the TextView itself.
        tv_rule.setMovementMethod(ScrollingMovementMethod.getInstance());
        btn_confirm.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    /**
     * Left empty because the layout's own title bar is wired in initView.
     */
    @Override
    protected void initTitleView() {

    }

    @Override
    protected void click(View view) {
        switch (view.getId()){

            case R.id.btn_confirm:

                // Only users whose isauth equals UserBean.ISAUTH_YES may withdraw; everyone else
                // is sent to AuthenticationActivity.
                if (MyApplication.getApplication().getUserBean().getIsauth()==UserBean.ISAUTH_YES) {
                    // An unloaded balance means the tap is ignored, with no message.
                    if (!TextUtils.isEmpty(wcash)){
                        try {
                            // Example: "12.50" becomes 12.5 and is passed as the "money" extra; a
                            // non-numeric string throws, is logged, and no screen opens.
                            double money=Double.parseDouble(wcash);
                            Intent intent=new Intent();
                            intent.putExtra("money", money);
                            startActivity(intent.setClass(this, WithdrawalActivity.class));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                }else{
                    startActivity(new Intent().setClass(this,AuthenticationActivity.class));
                }
                break;
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                Intent intent=new Intent(this,WithdrawalHistoryActivity.class);
                // "wallet" is passed as the type extra that WithdrawalHistoryActivity receives.
                intent.putExtra("type", "wallet");
                startActivity(intent);
                break;
        }

    }

    private void getData(){
        // No request-specific parameters; only what getSortParams builds from an empty list is
        // sent.
        List<Param> params = new ArrayList<>();

        BcjmHttp.getAsyn(HttpUrls.walletInfoUrl, CommonHttpParams.getSortParams(params),
                new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.toastL(MineWalletActivity.this,e.getMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        // result 1 reads "wcash" and "wdraw_limit" and shows both as text; any
                        // other result shows a "failed to get wallet info" toast.
                        if (response.getResult()==1){
                            JsonObject jsonObject=response.getData();
                            wcash=jsonObject.get("wcash").getAsString();
                            wdraw_limit=jsonObject.get("wdraw_limit").getAsString();
                            tv_caifu_count.setText(wcash);
                            tv_withdraw_count.setText(wdraw_limit);

                        }else{
                            ToastUtil.toastL(MineWalletActivity.this,"获取钱包信息失败");
                        }

                    }
                });
    }

    private void getRule(){
        List<Param> requestParams = new ArrayList<>();
        BcjmHttp.getAsyn(HttpUrls.withdrawRuleUrl, CommonHttpParams.getSortParams(requestParams),
                new ResultCallback<ResultBean<JsonObject>>() {
                    // Rule errors are ignored, so tv_rule keeps whatever text the layout gives it.
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        try {
                            // A missing "rule" field makes getAsString throw; the catch logs it
                            // and the text is left unchanged.
                            if (response.getResult() == 1) {
                                if (response.getData() != null) {
                                    JsonObject jsonObject = response.getData();
                                    String rule = jsonObject.get("rule").getAsString();
                                    tv_rule.setText(rule);
                                }
                            } else {
                                Logger.d(TAG, "获取提现说明失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
