/*
 * Shows the user's income and the withdrawal rules, and leads to withdrawal, identity verification
 * or the income detail list. getData runs once from onCreate; it stores the income text in wcash
 * and puts it on screen. The confirm button reads wcash later, so for a verified user the button
 * does nothing until that reply has succeeded. The layout draws its own title bar, so the base
 * toolbar is turned off, and this activity is registered as the listener for the three buttons,
 * which are handled in click.
 */
package com.garmenia.caifuquan.ui.sellerrenzhen;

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

import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.bean.UserBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.abase.views.statusbar.StatusBarUtil;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.ui.mine.AuthenticationActivity;
import com.garmenia.caifuquan.ui.mine.WithdrawalActivity;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class MineIncomeActivity extends BaseCommonAcitivty {

    private ImageView iv_bg;
    private RelativeLayout rl_title;
    private ImageView btn_left;
    private TextView tv_center;
    private ImageView btn_right;
    private LinearLayout ll_caifu_count;
    private TextView tv_caifu_count;
    private TextView tv_rule;
    private Button btn_confirm;
    /**
     * The income as the server sent it, kept as text. It is null until getData succeeds and is
     * parsed to a double only when withdrawal is chosen.
     */
    private String wcash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setContentView(R.layout.activity_mine_income);
        initTitleView();
        initView();
        getData();
    }


    @Override
    protected void setStatusBar() {
        // Replaces the base status bar setup with theme_color.
        StatusBarUtil.setColorForSwipeBack(this, this.getResources().getColor(R.color.theme_color));
    }

    @Override
    protected void initView() {
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        btn_left = (ImageView) findViewById(R.id.btn_left);
        tv_center = (TextView) findViewById(R.id.tv_center);
        btn_right = (ImageView) findViewById(R.id.btn_right);
        ll_caifu_count = (LinearLayout) findViewById(R.id.ll_caifu_count);
        tv_caifu_count = (TextView) findViewById(R.id.tv_caifu_count);
        tv_rule = (TextView) findViewById(R.id.tv_rule);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        // Lets the rule text scroll inside its own view when it is longer than the view.
        tv_rule.setMovementMethod(ScrollingMovementMethod.getInstance());
        btn_confirm.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                //判断认证
                if (MyApplication.getApplication().getUserBean().getIsauth() == UserBean.ISAUTH_YES) {
                    // An empty or not-yet-loaded wcash does nothing. Text that is not a number,
                    // for example "12.5元", fails to parse and is only logged, so no screen opens.
                    if (!TextUtils.isEmpty(wcash)) {
                        double money;
                        try {
                            money = Double.parseDouble(wcash);
                            Intent intent = new Intent();
                            // The amount goes to WithdrawalActivity as a double extra named money;
                            // for example, "12.50" arrives as 12.5.
                            intent.putExtra("money", money);
                            startActivity(intent.setClass(this, WithdrawalActivity.class));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }
                } else {//未认证
                    startActivity(new Intent().setClass(this, AuthenticationActivity.class));
                }
                break;
            case R.id.btn_left:
                this.finish();
                break;
            case R.id.btn_right:
                Intent intent = new Intent(this, IncomedetailActivity.class);
                intent.putExtra("type", "income");
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        List<Param> requestParams = new ArrayList<Param>();
        // The request is sent with an empty parameter list.
        BcjmHttp.getAsyn(HttpUrls.sellerInCome,
                CommonHttpParams.getSortParams(requestParams),
                new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.toastL(MineIncomeActivity.this, e.getMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        // Result 1 counts as success. Both income and wd_rule must be present, or
                        // neither view is updated and no message is shown.
                        if (response != null && response.getResult() == 1) {
                            JsonObject jsonObject = response.getData();
                            if (jsonObject != null && jsonObject.has("income") && jsonObject.has("wd_rule")) {
                                // getAsString also accepts a JSON number, so an income sent as the
                                // number 12.5 is shown as the text "12.5".
                                wcash = jsonObject.get("income").getAsString();//我的收入
                                tv_caifu_count.setText(wcash);

                                String rule = jsonObject.get("wd_rule").getAsString();
                                tv_rule.setText(rule);
                            }
                        } else if (response != null && response.getError() != null) {
                            ToastUtil.toasts(MineIncomeActivity.this, response.getError().getMsg());
                        } else {
                            ToastUtil.toastL(MineIncomeActivity.this, "获取收入信息失败");
                        }
                    }

                });
    }


}
