/*
 * Shows the outcome of a seller verification submission and keeps it current from the server.
 * initView first renders the status and reason from its arguments. After that, every onResume and
 * every reshow posts to the seller status endpoint, and a successful reply overwrites status and
 * reason and redraws. Status 3 shows a failure view whose resubmit link sends the host
 * SellerRenzhenActivity back to step one. Any other status shows the submitted-and-waiting
 * message.
 */
package com.garmenia.caifuquan.ui.sellerrenzhen;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.util.Logger;
import com.normelor.base.util.PreferenceUtils;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonFragment;
import com.garmenia.abase.utils.HttpUtils;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class StatusMessageFragment extends BaseCommonFragment {

    private Context mContext;

    private LinearLayout llFail;
    private ImageView ivStatus;
    private TextView tvTitle,tvContent,tvRepost;

    private int status = 0;
    private String reason = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = getArguments().getInt("status",0);
        // The "" default also covers a reason stored as null, as SellerRenzhenActivity passes when
        // its Intent carries none.
        reason = getArguments().getString("reason","");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i("status","onResume");
        getData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("onHiddenChanged");
        // Showing the fragment again through a hide/show transaction does not call onResume, so
        // the status is fetched here too.
        if(!hidden){
            getData();
        }
    }

    /**
     * 获取认证状态
     */
    private void getData(){
        List<Param> params = new ArrayList<>();
        String uid = MyApplication.getApplication().getUid();
        // The session id is read from preferences under the user id followed by "wsid"; with none
        // stored, an empty string is sent.
        params.add(new Param("wsid", PreferenceUtils.getPrefString(getContext(), uid + "wsid", "")));
        HttpUtils.postAsyn(HttpUrls.sellerAuthStatus, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                try {
                    // A reply counts only with result 1 and a data object that contains "status";
                    // anything else leaves the fields and the view unchanged.
                    if(response != null && response.getResult()==1 && response.getData() != null && response.getData().has("status")){
                        status = response.getData().get("status").getAsInt();
                        // Without a "reason" field, or with a null one, the previous reason is kept.
                        if(response.getData().has("reason") && !response.getData().get("reason").isJsonNull()){
                            reason = response.getData().get("reason").getAsString();
                        }
                        refreshData();
                    }

                } catch (Exception e) {
                    // A non-numeric status or any other parse error is printed and dropped,
                    // leaving the last shown state.
                    e.printStackTrace();
                }
            }

        });
    }

    private void refreshData(){
        // Only status 3 counts as a failure; every other value, including 0, renders as submitted
        // and awaiting review. The views bound in initView must already exist.
        if(status == 3){
            llFail.setVisibility(View.VISIBLE);
            ivStatus.setImageResource(R.mipmap.fail);
            tvTitle.setText("审核失败");
            if(!TextUtils.isEmpty(reason)){
                tvContent.setText(reason);
            }else {
                tvContent.setText("请提交正确完整清晰的资料再申请");
            }
            // The link casts the host to SellerRenzhenActivity, so this fragment must live in that
            // activity; setStatusView(0) hides this step and shows the seller details again.
            tvRepost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SellerRenzhenActivity)getActivity()).setStatusView(0);
                }
            });
        }else {
            llFail.setVisibility(View.GONE);
            ivStatus.setImageResource(R.mipmap.succeed);
            tvTitle.setText("提交成功");
            tvContent.setText("请耐心等待，我们将尽快审核");
        }
    }

    @Override
    protected void initView() {
        mContext = getActivity();
        if(showTitleBar()){
            titleBarView.setCommonTitle(View.GONE,View.VISIBLE,View.GONE);
            titleBarView.setTitleText(" ");
        }
        ivStatus = baseView.findViewById(R.id.iv_status);
        tvTitle = baseView.findViewById(R.id.tv_title);
        tvContent = baseView.findViewById(R.id.tv_content);
        llFail = baseView.findViewById(R.id.ll_fail);
        tvRepost = baseView.findViewById(R.id.tv_repost);
        // Renders the argument status at once, so the page shows a state before the first reply
        // arrives.
        refreshData();
    }

    @Override
    protected void click(View view) {

    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_status_message;
    }
}
