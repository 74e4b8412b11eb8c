/*
 * Shows the user's own page: avatar, name, two balances, an unread-message badge and a set of
 * entries that open other screens. initView binds the views, sends every tap to click(), reads the
 * saved unread count, registers with EventBus and fetches the service phone number. onResume first
 * paints the user cached in MyApplication and then calls getUserInfo, whose reply replaces that
 * cached user, writes some of its fields to preferences and repaints the name and balances. While
 * registered, handleUIEvent keeps the badge in step with the saved count, and onDestroy
 * unregisters from EventBus.
 */
package com.garmenia.caifuquan.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.normelor.base.util.Logger;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.ToastUtil;
import com.normelor.base.view.CircleImageView;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.bean.UserBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonFragment;
import com.garmenia.abase.ui.WebviewActivity;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.ui.LoginActivity;
import com.garmenia.caifuquan.ui.chat.MyChatActivity;
import com.garmenia.caifuquan.ui.mine.CashListActivity;
import com.garmenia.caifuquan.ui.mine.EditPersonActivity;
import com.garmenia.caifuquan.ui.mine.MineSavedActivity;
import com.garmenia.caifuquan.ui.mine.MineSellerActivity;
import com.garmenia.caifuquan.ui.mine.MineWalletActivity;
import com.garmenia.caifuquan.ui.mine.SettingActivity;
import com.garmenia.caifuquan.ui.order.OrderListActivity;
import com.garmenia.caifuquan.utils.NumUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views are bound once in initView, and servicePhone stays unset until the getServiceTel reply
 * arrives.
 */
public class MineFragment extends BaseCommonFragment {
    private RelativeLayout layout_mine;
    private ScrollView pull_scroll_view;
    private LinearLayout layout_user;
    private CircleImageView avatar;
    private TextView tv_name;
    private TextView tv_info;
    private TextView tv_caifu_count,tv_withdraw_count;
    private LinearLayout ll_caifu_count,ll_withdraw_count;
    private LinearLayout layout_order, layout_purse, layout_save, layout_share, layout_service, layout_set,layout_seller;
    private RelativeLayout layout_chat;
    private TextView iv_redPoint;
    /**
     * Set only by a successful getServiceTel reply that carries a phone key; while it is null or
     * empty, tapping the service entry does nothing.
     */
    private String servicePhone;//客服电话

    /**
     * Returning false asks the base fragment not to show its title bar on this page.
     */
    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        // Every lookup relies on baseView already holding the fragment_mine layout and on these
        // ids existing in it.
        layout_mine = baseView.findViewById(R.id.layout_mine);
        pull_scroll_view = baseView.findViewById(R.id.pull_scroll_view);
        layout_user = baseView.findViewById(R.id.layout_user);
        avatar = baseView.findViewById(R.id.avatar);
        tv_name = baseView.findViewById(R.id.tv_name);
        tv_info = baseView.findViewById(R.id.tv_info);
        ll_caifu_count = baseView.findViewById(R.id.ll_caifu_count);
        tv_caifu_count = baseView.findViewById(R.id.tv_caifu_count);
        ll_withdraw_count = baseView.findViewById(R.id.ll_withdraw_count);
        tv_withdraw_count = baseView.findViewById(R.id.tv_withdraw_count);
        layout_order = baseView.findViewById(R.id.layout_order);
        layout_purse = baseView.findViewById(R.id.layout_purse);
        layout_save = baseView.findViewById(R.id.layout_save);
        layout_share = baseView.findViewById(R.id.layout_share);
        layout_service = baseView.findViewById(R.id.layout_service);
        layout_set = baseView.findViewById(R.id.layout_set);
        layout_seller = baseView.findViewById(R.id.layout_seller);
        layout_chat = baseView.findViewById(R.id.layout_chat);
        iv_redPoint = baseView.findViewById(R.id.iv_red);
        // Each listener is this fragment itself, so every tap reaches click, which tells the
        // entries apart by view id.
        layout_user.setOnClickListener(this);
        ll_caifu_count.setOnClickListener(this);
        ll_withdraw_count.setOnClickListener(this);
        layout_order.setOnClickListener(this);
        layout_purse.setOnClickListener(this);
        layout_save.setOnClickListener(this);
        layout_share.setOnClickListener(this);
        layout_service.setOnClickListener(this);
        layout_set.setOnClickListener(this);
        layout_seller.setOnClickListener(this);
        layout_chat.setOnClickListener(this);

        // The unread count is stored per user under the uid followed by not_read_msg, so each
        // account has its own count, and 0 is used when nothing is saved.
        String uid = MyApplication.getApplication().getUid();
        int notRead = PreferenceUtils.getPrefInt(getActivity(), uid + "not_read_msg", 0);

        // The badge caps its text: a count of 150 shows as 99+ and 42 shows as 42, while zero or a
        // negative count hides the badge.
        if (notRead > 0) {
            if (notRead > 99) {
                iv_redPoint.setText("99+");
            } else {
                iv_redPoint.setText(notRead + "");
            }
            iv_redPoint.setVisibility(View.VISIBLE);
        } else {
            iv_redPoint.setVisibility(View.GONE);
        }

        // Registration comes after the views are bound because handleUIEvent writes to
        // iv_redPoint, and onDestroy undoes it.
        EventBus.getDefault().register(this);

        //获取客服电话
        getServiceTel();
    }

    /**
     * Runs each time the page comes back into view, so the profile is reloaded from the server on
     * every return while logged in.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The cached UserBean fills the page at once, and getUserInfo later overwrites the same
        // views once the server answers.
        if (MyApplication.getApplication().isLogined()) {
            ImageLoader.getInstance().displayImage(MyApplication.getApplication().getUserBean().getSmallavatar(), avatar, ImageLoadOptions.getInstance().getAvatarOption());
            tv_name.setText(MyApplication.getApplication().getUserBean().getName());
            tv_info.setVisibility(View.VISIBLE);
            tv_caifu_count.setText(NumUtils.switch2Double(MyApplication.getApplication().getUserBean().getWcash()));
            tv_withdraw_count.setText(NumUtils.switch2Double(MyApplication.getApplication().getUserBean().getWdraw_limit()));
            getUserInfo();
        } else {
            // When logged out, the name line becomes the login/register prompt and the info line
            // is hidden, while the balance texts keep whatever they last showed.
            tv_name.setText("登录/注册");
            tv_info.setVisibility(View.GONE);
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            // Both balance boxes open CashListActivity, told apart only by the type constant
            // passed in.
            case R.id.ll_caifu_count:
                if (MyApplication.getApplication().isLogined()) {
                    CashListActivity.startActivity(getActivity(), CashListActivity.TYPE_WCASH);
                } else {
                    LoginActivity.startActivity(getActivity(), true, null);
                }
                break;
            case R.id.ll_withdraw_count:
                if (MyApplication.getApplication().isLogined()) {
                    CashListActivity.startActivity(getActivity(), CashListActivity.TYPE_WLIMIT);
                } else {
                    LoginActivity.startActivity(getActivity(), true, null);
                }
                break;
            case R.id.layout_user:
                if (MyApplication.getApplication().isLogined()) {
                    startActivity(new Intent(getActivity(), EditPersonActivity.class));
                } else {
                    LoginActivity.startActivity(getActivity(), true, null);
                }
                break;
            case R.id.layout_order:
                if (MyApplication.getApplication().isLogined()) {
                    startActivity(new Intent(getActivity(), OrderListActivity.class));
                } else {
                    LoginActivity.startActivity(getActivity(), true, null);
                }
                break;
            case R.id.layout_purse:
                if (MyApplication.getApplication().isLogined()) {
                    startActivity(new Intent(getActivity(), MineWalletActivity.class));
                } else {
                    LoginActivity.startActivity(getActivity(), true, null);
                }
                break;
            case R.id.layout_chat:
                if (MyApplication.getApplication().isLogined()) {
                    Intent intent1 = new Intent(getActivity(), MyChatActivity.class);
                    startActivity(intent1);
                } else {
                    LoginActivity.startActivity(getActivity(), true, null);
                }
                break;
            case R.id.layout_save:
                if (MyApplication.getApplication().isLogined()) {
                    startActivity(new Intent(getActivity(), MineSavedActivity.class));
                } else {
                    LoginActivity.startActivity(getActivity(), true, null);
                }
                break;
            case R.id.layout_seller:
                if (MyApplication.getApplication().isLogined()) {
                    startActivity(new Intent(getActivity(), MineSellerActivity.class));
                } else {
                    LoginActivity.startActivity(getActivity(), true, null);
                }
                break;
            case R.id.layout_share:
                if (MyApplication.getApplication().isLogined()) {
                    // The share URL comes from the share bean held by MyApplication; if that bean
                    // is null, a toast reports the failure instead of opening the web view.
                    if (MyApplication.getApplication().getShareBean() != null) {
                        WebviewActivity.startActivity(getActivity(), MyApplication.getApplication().getShareBean().getUrl(), "我的分享", true);
                    } else
                        ToastUtil.toasts(getActivity(), "获取分享内容失败");
                } else {
                    LoginActivity.startActivity(getActivity(), true, null);
                }
                break;
            case R.id.layout_service:
                // Nothing happens until getServiceTel has stored a number, and after that a
                // confirm dialog asks before dialling.
                if (!TextUtils.isEmpty(servicePhone)) {
                    DialogUtil.showConfirmDialog(getActivity(), "确定拨打电话?", "取消", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL only opens the dialer with the tel: URI filled in, so
                            // the user still places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + servicePhone);
                            intent.setData(data);
                            getActivity().startActivity(intent);
                        }
                    });
                }
                break;
            case R.id.layout_set:
                // Settings opens without any login check.
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }


    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // The request adds no fields of its own, so the body holds only what getSortParams builds
        // from an empty list.
        List<Param> params = new ArrayList<>();
        BcjmHttp.postAsyn(HttpUrls.getShortVCardUrl, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                // A network failure is only logged, and the cached values already on screen stay.
                Logger.e(TAG, "获取个人信息失败:" + e.getMessage());
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                // Only a result of 1 with a non-null data object changes anything; any other
                // result is logged with the server's message when one is present.
                if (response.getResult() == 1) {
                    if (response.getData() != null) {
                        // Gson maps the data object straight onto UserBean, which becomes the
                        // application-wide current user; uid, nickname, small avatar and sex are
                        // also saved to preferences.
                        UserBean userBean = new Gson().fromJson(response.getData(), UserBean.class);
                        if (userBean != null) {
                            MyApplication.getApplication().setUserBean(userBean);
                            PreferenceUtils.setPrefString(context, "uid", userBean.getUid());
                            PreferenceUtils.setPrefString(context, "nickname", userBean.getName());
                            PreferenceUtils.setPrefString(context, "small_avatar", userBean.getSmallavatar());
                            PreferenceUtils.setPrefString(context, "user_sex", userBean.getSex());
                            //刷新界面
                            tv_name.setText(MyApplication.getApplication().getUserBean().getName());
                            // Only the name and the two balances are repainted here, while the
                            // avatar is set from the cache in onResume.
                            tv_caifu_count.setText(NumUtils.switch2Double(MyApplication.getApplication().getUserBean().getWcash()));
                            tv_withdraw_count.setText(NumUtils.switch2Double(MyApplication.getApplication().getUserBean().getWdraw_limit()));
                        }
                    }
                } else {
                    if (response.getError() != null)
                        Logger.e(TAG, "获取个人资料失败:" + response.getError().getMsg());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Runs once per initView call as a GET, and a network error is ignored, which leaves
     * servicePhone unset.
     */
    private void getServiceTel() {
        List<Param> requestparam = new ArrayList<>();
        BcjmHttp.getAsyn(HttpUrls.getServicePhoneUrl, CommonHttpParams.getSortParams(requestparam), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response.getResult() == 1) {
                    JsonObject jsonObject = response.getData();
                    if (jsonObject != null) {
                        // The phone value is read as a string and the method returns early, so the
                        // failure log below runs only for a bad result, null data or a missing
                        // phone key.
                        if (jsonObject.has("phone")) {
                            servicePhone = jsonObject.get("phone").getAsString();
                            return;
                        }
                    }
                }
                Logger.d(TAG, "获取客服电话失败");
            }
        });
    }


    /**
     * EventBus delivers every posted android.os.Message here on the main thread; only what equal
     * to 1017 is handled, and the count is re-read from the same per-user preference as initView
     * rather than taken from the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUIEvent(Message event) {
        switch (event.what) {
            // 未读消息数变化
            case 1017:
                String uid = MyApplication.getApplication().getUid();
                int num = PreferenceUtils.getPrefInt(getActivity(), uid + "not_read_msg", 0);
                // The badge view is null-checked before use, so an event that arrives with no
                // bound badge is dropped.
                if (iv_redPoint != null) {
                    if (num > 0) {
                        if (num > 99) {
                            iv_redPoint.setText("99+");
                        } else {
                            iv_redPoint.setText(num + "");
                        }
                        iv_redPoint.setVisibility(View.VISIBLE);
                    } else {
                        iv_redPoint.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }
    /**
     * Pairs with the register call in initView, so that EventBus no longer holds or calls this
     * fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
