/*
 * Sets up file cache directories and the push SDK when the process starts, then acts as a
 * process-wide holder for session data. Login state lives in shared preferences under string keys:
 * getUid, getToken, getUserBean and isLogined read them, setUserBean writes part of them, and
 * cleanLoginMsg resets them. Location, address, pay types and share data are plain fields with no
 * persistence, so they are lost when the process ends. Several methods only send broadcasts with
 * fixed actions or extras for other components to react to. sendNotification posts a system
 * notification whose tap sends a broadcast limited to this package.
 */
package com.garmenia.caifuquan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.normelor.base.BaseApplication;
import com.normelor.base.util.FileCacheUtil;
import com.normelor.base.util.FileHelper;
import com.normelor.base.util.Logger;
import com.normelor.base.util.PreferenceUtils;
import com.garmenia.abase.bean.UserBean;
import com.garmenia.abase.constants.SPConstants;
import com.garmenia.abase.receiver.BroadcastUtils;
import com.garmenia.caifuquan.bean.ShareBean;
import com.garmenia.caifuquan.bean.order.AddressBean;
import com.garmenia.caifuquan.bean.order.PayType;

import java.util.HashMap;
import java.util.List;

public class MyApplication extends BaseApplication {
    private UserBean userBean;
    private AMapLocation aMapLocation;
    private AddressBean addressBean;
    private List<PayType> payType;
    private ShareBean shareBean;
    public static HashMap<String, String> offlineGroup_map = new HashMap<String, String>();

    @Override
    public void onCreate() {
        // The base class setup runs first, before the cache directories and push initialisation
        // that follow.
        super.onCreate();
        initCache();
        JPushInit();
    }


    @Override
    public int getBackgroundColor() {
        return R.color.transparent;
    }

    public static MyApplication getApplication() {
        // Casts the base class's static application instance, so a ClassCastException is thrown if
        // that instance is not a MyApplication.
        return (MyApplication) application;
    }

    public void initCache() {
        // Any exception from cache setup is printed and swallowed, so startup continues even if a
        // directory cannot be created.
        try {
            FileCacheUtil.init(this);
            FileHelper.CreateDir(FileCacheUtil.getInstance().getFileCacheDir());
            FileHelper.CreateDir(FileCacheUtil.getInstance().getPicCacheDir());
            FileHelper.CreateDir(FileCacheUtil.getInstance().getVideoCacheDir());
            FileHelper.CreateDir(FileCacheUtil.getInstance().getVoiceCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getUid() {
        // Gives an empty string, not null, before login or after cleanLoginMsg.
        return PreferenceUtils.getPrefString(application, "uid", "");
    }

    public String getToken() {
        return PreferenceUtils.getPrefString(application, "login_token", "");
    }

    /**
     * Reuses one cached bean but overwrites its uid, account, sex, avatar and name from
     * preferences on every call. Values set directly on the bean are lost on the next call unless
     * they were saved to preferences, while fields not reloaded here, such as remark, keep what
     * they held.
     */
    public UserBean getUserBean() {
        if (userBean == null) {
            userBean = new UserBean();
        }
        String account = PreferenceUtils.getPrefString(application, "username", "");
        String uid = PreferenceUtils.getPrefString(application, "uid", "");
        String sex = PreferenceUtils.getPrefString(application, "user_sex", "");
        String nick = PreferenceUtils.getPrefString(application, "nickname", "");
        String smallavatar = PreferenceUtils.getPrefString(application, "small_avatar", "");
        userBean.setUid(uid);
        userBean.setAccount(account);
        userBean.setSex(sex);
        userBean.setSmallavatar(smallavatar);
        // The name is read from the "nickname" key, which is the key setUserBean writes the nick
        // to, so a saved nick comes back as the name.
        userBean.setName(nick);
        return userBean;
    }

    public boolean isLogined () {
        String username = PreferenceUtils.getPrefString(this , "username" , "");
        String pwd = PreferenceUtils.getPrefString(this , "password" , "");
        String uid = PreferenceUtils.getPrefString(this , "uid" , "");
        boolean isLogined = PreferenceUtils.getPrefBoolean(this, "islogined", false);
        // Counts as logged in when the flag is true, or when both stored username and password are
        // non-empty even without the flag; for example, flag false, username "a" and password ""
        // gives false.
        if(!isLogined && (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd))) {
            return false;
        }
        return true;

    }


    public ShareBean getShareBean() {
        return shareBean;
    }

    public void setShareBean(ShareBean shareBean) {
        this.shareBean = shareBean;
    }

    Notification notification;
    NotificationManager manager;
    /**
     * Every message notification uses this same id, so a new one replaces the previous one instead
     * of stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Resets every login key, including the third-party login flag and ids, to empty or false;
     * afterwards isLogined returns false and getUid and getToken return empty strings.
     */
    public void cleanLoginMsg () {
        PreferenceUtils.setPrefBoolean(application, "islogined", false);
        PreferenceUtils.setPrefString(application, "uid", "");
        PreferenceUtils.setPrefString(application, "username", "");
        PreferenceUtils.setPrefString(application, "password", "");
        PreferenceUtils.setPrefString(application, "t_name", "");
        PreferenceUtils.setPrefString(application, "nickname", "");
        PreferenceUtils.setPrefString(application, "large_avatar", "");
        PreferenceUtils.setPrefString(application, "small_avatar", "");
        PreferenceUtils.setPrefString(application, "user_sex", "");
        PreferenceUtils.setPrefString(application, "login_token", "");
        PreferenceUtils.setPrefString(application, "unionid", "");
        PreferenceUtils.setPrefString(application, "openid", "");
        PreferenceUtils.setPrefBoolean(application, "login_thrid", false);
    }


    /**
     * Persists only avatar, nick and sex. The next getUserBean call still overwrites uid, account
     * and name from preferences, and a null user throws NullPointerException after the field is
     * already replaced.
     */
    public void setUserBean(UserBean user) {
        this.userBean = user;
        PreferenceUtils.setPrefString(application, "small_avatar", user.getSmallavatar());
        PreferenceUtils.setPrefString(application, "nickname", user.getNick());
        PreferenceUtils.setPrefString(application, "user_sex", user.getSex());
    }
    public void isplazanotify () {
        Intent intent = new Intent("action.order.notify");
        sendBroadcast(intent);
    }


    public AMapLocation getaMapLocation() {
        return aMapLocation;
    }

    public void setaMapLocation(AMapLocation mapLocation) {
        aMapLocation = mapLocation;
    }

    private void JPushInit(){
        JPushInterface.init(this);
    }
    public void beiti () {
        BroadcastUtils.sendBeiTiBroadcast(this);
    }
    public void beishan () {
        Intent intent = new Intent();
        intent.setAction("beishan");
        sendBroadcast(intent);
    }
    public void newFriendRequest () {
        BroadcastUtils.sendFriendRequestBroadcast(this);
    }
    public void isnoreadquanzi () {
        Intent intent = new Intent();
        intent.putExtra("newFriendRequest" , "3");
        intent.putExtra("cicle" , "cicle");
        intent.setAction("newFriendRequest");
        sendBroadcast(intent);
    }
    public void isnoreadpreferences () { 
        PreferenceUtils.setPrefInt(this, "red_friend", 1);
    }
    /**
     * Overwrites the same "red_friend" counter that isnoreadpreferences sets to 1.
     */
    public void readPreferencesFriend (int count) {
        PreferenceUtils.setPrefInt(this, "red_friend", count);
    }
    public void noreadpreferencescicle () {
        Logger.d(TAG, "noreadpreferencescicle");

    }

    public void upcontactslist () {
        BroadcastUtils.sendUpdateContactBroadcast(this);
    }

    /**
     * Delegates to sendNotification with the same arguments, so the same settings switch and the
     * same in-place nick change apply.
     */
    public void tongzhi (UserBean userBean, String msg) {
        sendNotification(userBean, msg);
    }

    /**
     * userBean must not be null and is changed in place: its nick becomes the remark, or the name
     * when the remark is empty. With the Settings switch off (it is on by default), nothing is posted.
     */
    public void sendNotification(UserBean userBean, String msg) {
        if (!PreferenceUtils.getPrefBoolean(this, SPConstants.OPEN_NOTIFY, true)) {
            return;
        }
        // 通知管理

        NotificationManager manger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setTicker(msg); // 通知栏滚动提示

        builder.setContentTitle("新消息"); // 下拉通知栏标题

        builder.setContentText(msg); // 通知的内容

        builder.setAutoCancel(true);

        builder.setSmallIcon(R.mipmap.logo); // 设置小图标

        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo)); // 设置大图标

        if (!TextUtils.isEmpty(userBean.getRemark())) {
            userBean.setNick(userBean.getRemark());
        } else {
            userBean.setNick(userBean.getName());
        }

        Intent i = new Intent("android.intent.action.CAIFUQUAN_MESSAGE_COME");
        // Limiting the intent to this package means only receivers in this app get the tap
        // broadcast.
        i.setPackage(getPackageName());
        // The bean is put in as an extra, so the tap receiver gets it with the nick already set
        // above.
        i.putExtra("userbean", userBean);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras. Tapping the shown notification therefore delivers the latest userbean.
        PendingIntent pIntent = PendingIntent.getBroadcast(
                this , 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pIntent);

        // 使用默认的效果(声音, 震动, 闪灯)
        builder.setDefaults(Notification.DEFAULT_ALL);


        Notification notification = builder.build(); // 将builder对象转换为普通的notification

        manger.notify(NOTIFICATION_ID, notification);

    }

    public AddressBean getAddressBean() {
        return addressBean;
    }

    public void setAddressBean(AddressBean addressBean) {
        this.addressBean = addressBean;
    }

    public List<PayType> getPayType() {
        return payType;
    }

    public void setPayType(List<PayType> payType) {
        this.payType = payType;
    }

}
