/*
 * Shows another user's profile from a UserBean passed as the "userbean" intent extra, and lets the
 * viewer open a chat, dial their phone or edit the remark kept for them. onCreate reads the extra
 * before initView, so initView can fill the avatar, name, remark and phone from it and pick a
 * random background. click routes the four tappable views. The remark dialog's text goes to
 * setRemark, which posts it to the server and, on success, updates the held UserBean and the
 * remark label and broadcasts the changed bean on EventBus. sortModel may be null, and each path
 * that reads it checks first.
 */
package com.garmenia.caifuquan.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;
import com.normelor.base.view.CircleImageView;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.bean.UserBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.abase.utils.HttpUtils;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.ui.chat.ChatActivity;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class PersonalmessageActivity extends BaseCommonAcitivty {

    private Context mContext;
    private ImageButton ib_back;
    private CircleImageView civHead;
    private TextView tvName;
    private TextView tvRemark;
    private TextView tvTelphone;
    private ImageView iv_bg;
    private LinearLayout llbeizhu;
    /**
     * The user shown on this screen, read from the "userbean" extra; it is null when the extra is
     * absent and is updated in place when a new remark is saved.
     */
    private UserBean sortModel;
    /**
     * Ten backgrounds for initView's random pick; nextInt(10) yields indexes 0 to 9, so the draw
     * relies on this array keeping exactly ten entries.
     */
    private int[] imageResid = {R.mipmap.bg_one, R.mipmap.bg_two, R.mipmap.bg_three, R.mipmap.bg_four, R.mipmap.bg_five,
            R.mipmap.bg_six, R.mipmap.bg_seven, R.mipmap.bg_eight, R.mipmap.bg_nine, R.mipmap.bg_ten}; // 图片Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(false);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_personalmessage);
        // Must run before initView, which renders everything from sortModel.
        sortModel = (UserBean) getIntent().getSerializableExtra("userbean");
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        mContext = this;
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        civHead = (CircleImageView) findViewById(R.id.civ_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTelphone = (TextView) findViewById(R.id.tv_telphone);
        tvRemark = (TextView) findViewById(R.id.tv_remark);
        llbeizhu = (LinearLayout) findViewById(R.id.ll_beizhu);

        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_call).setOnClickListener(this);
        ib_back.setOnClickListener(this);
        llbeizhu.setOnClickListener(this);

        if (sortModel != null) {
            // Loads the small avatar asynchronously into the round view, using the shared avatar
            // display options.
            ImageLoader.getInstance().displayImage(sortModel.getSmallavatar(), civHead,
                    ImageLoadOptions.getInstance().getAvatarOption());
            // An empty remark or name hides its label instead of leaving a blank row; the phone
            // line below is always shown with its prefix.
            if (!TextUtils.isEmpty(sortModel.getRemark())) {
                tvRemark.setVisibility(View.VISIBLE);
                tvRemark.setText(sortModel.getRemark());
            } else {
                tvRemark.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(sortModel.getName())) {
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(sortModel.getName());
            } else {
                tvName.setVisibility(View.GONE);
            }
            tvTelphone.setText("手机号：" + sortModel.getPhone());
        }
        // The background does not depend on the user: each creation draws again, e.g. a draw of 3
        // selects bg_four.
        Random random = new Random();
        int radomNum = random.nextInt(10);
        if (radomNum >= 0 && radomNum < 10) {
            iv_bg.setImageResource(imageResid[radomNum]);
        }
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("");
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ll_beizhu:
                // The dialog is prefilled with the current remark, or empty when there is no user;
                // its listener receives the EditText itself as the view, and the trimmed text,
                // possibly empty, becomes the new remark.
                DialogUtil.showConfirmInputDialog(this, "备注", "请输入备注信息", sortModel != null ? sortModel.getRemark() : "", false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String remark = ((EditText) view).getText().toString().trim();
                        setRemark(remark);
                    }
                });
                break;
            case R.id.btn_send:
                // Without a user model (no "userbean" extra) there is no one to chat with or call.
                if (sortModel != null && !TextUtils.isEmpty(sortModel.getUid())) {
                    // Builds a fresh UserBean for the chat screen, using the remark as the
                    // nickname when one is set and the plain name otherwise; both pairs of avatar
                    // fields get the same two URLs.
                    UserBean userBean = new UserBean();
                    userBean.setUid(sortModel.getUid());
                    if (!TextUtils.isEmpty(sortModel.getRemark())) {
                        userBean.setNick(sortModel.getRemark());
                    } else {
                        userBean.setNick(sortModel.getName());
                    }
                    userBean.setSmall_avatar(sortModel.getSmallavatar());
                    userBean.setLarge_avatar(sortModel.getLargeavatar());
                    userBean.setSmallavatar(sortModel.getSmallavatar());
                    userBean.setLargeavatar(sortModel.getLargeavatar());
                    ChatActivity.IntentTo(mContext, userBean);
                }
                break;
            case R.id.btn_call:

                // The call is offered only when a phone number exists; after confirmation
                // ACTION_DIAL opens the dialer with the number filled in, so the user still places
                // the call themselves.
                if (sortModel != null && !TextUtils.isEmpty(sortModel.getPhone())) {
                    DialogUtil.showConfirmDialog(mContext, "确定拨打电话?", "取消", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + sortModel.getPhone());
                            intent.setData(data);
                            mContext.startActivity(intent);

                        }
                    });
                }
                break;
        }
    }

	/**
	 * Posts the remark for the shown user and applies it locally only when the server reports
	 * success; otherwise it shows the server's error message, or a generic failure text when there
	 * is none.
	 */
	private void setRemark(final String remark) {
		// Without a user model there is no one to set the remark for.
		if (sortModel == null) {
			return;
		}
		List<Param> params = new ArrayList<Param>();
		// The shown user's uid goes out as "suid", and the list passes through getSortParams
		// before posting.
		params.add(new Param("suid", sortModel.getUid()));
		params.add(new Param("remark", remark));
		HttpUtils.postAsyn(HttpUrls.setRemark, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.toasts(mContext, e.getMessage());
			}

			@Override
			public void onResponse(ResultBean<JsonObject> response) {
				// Exceptions from the UI updates are caught and printed, so they do not escape the
				// network callback.
				try {
					// Result 1 marks success; the bean and label change only then, so the screen
					// never shows a remark the server rejected.
					if (response != null && response.getResult() == 1) {
						ToastUtil.toasts(mContext, "设置成功");
						sortModel.setRemark(remark);
						tvRemark.setVisibility(View.VISIBLE);
						tvRemark.setText(remark);
						// 通过 EventBus 发出备注已修改的消息
						Message message = Message.obtain();
						// Subscribers to Message on the default EventBus receive the updated bean
						// as obj and can match it by this what code.
						message.what = 1016;
						message.obj = sortModel;
						EventBus.getDefault().post(message);
					} else if (response != null && response.getError() != null) {
						ToastUtil.toasts(mContext, response.getError().getMsg());
					} else {
						ToastUtil.toasts(mContext, "设置失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
