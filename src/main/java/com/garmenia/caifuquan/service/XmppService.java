/*
 * Keeps the XMPP session alive and turns incoming XMPP events into local database records and user
 * notifications. onCreate registers one event listener with the XMPP event manager, one
 * network-change listener and a connectivity broadcast receiver, and onDestroy removes all three.
 * A returning data connection (after 2 s) or an idle connection state (after 10 s) starts a
 * background thread that logs in again if the session is not logged in, unless a beiTi event has
 * set isBeiTi; the next login event clears it. Chat messages are saved against a sender taken from
 * the local database or first fetched over HTTP, and a notification is raised unless ChatActivity
 * is in front. Friend and group notifications are saved and trigger refreshes on the application
 * object.
 */
package com.garmenia.caifuquan.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.normelor.base.util.Logger;
import com.normelor.base.util.SystemUtils;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.bean.UserBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.receiver.BroadcastUtils;
import com.garmenia.abase.utils.HttpUtils;
import com.garmenia.abase.utils.LoginUtils;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.sqlite.SQLiteDBService;
import com.garmenia.caifuquan.ui.chat.ChatActivity;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.bean.HongBaoNotify;
import com.garmenia.xmpp.bean.PlazanotifyBean;
import com.garmenia.xmpp.bean.SimpleMessage;
import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.IXmppNotify;
import com.garmenia.xmpp.net.protocol.xmpp.XmppEventNotifyManager;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.xmpp.pojo.LocalData;
import com.garmenia.xmpp.utils.android.net.ALConnectionManager;
import com.garmenia.xmpp.utils.android.net.ALNetworkChangedListener;
import com.garmenia.xmpp.utils.android.net.ALNetworkReceiver;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class XmppService extends Service {

    private final String TAG = XmppService.class.getSimpleName();

    /**
     * Set by the beiTi callback and cleared by XmppLoginedEvent. While it is true, an idle
     * connection state does not start a re-login.
     */
    private boolean isBeiTi = false;

    /**
     * Guards onCreate against registering the listeners and receiver twice. onDestroy resets it
     * once unregistering succeeds.
     */
    private boolean isRegistered = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "XmppService---onCreate:" + isRegistered);
        if (!isRegistered) {
            XmppEventNotifyManager.getInstence().registerListener(iXmppNotify);
            ALConnectionManager.AddNetworkChangedListener(networkChangedListener);
            // This is the platform's connectivity-change broadcast action, and networkReceiver is
            // the receiver that gets it.
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, intentFilter);
            isRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each unregister step can throw; for example, unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered. A throw skips the
        // remaining steps and leaves isRegistered unchanged.
        try {
            XmppEventNotifyManager.getInstence().unRegisterListener(iXmppNotify);
            unregisterReceiver(networkReceiver);
            ALConnectionManager.removeNetworkChangedListener(networkChangedListener);
            isRegistered = false;
            Logger.d(TAG, "XmppService---release:" + isRegistered);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers run when the service is constructed, so both listeners and the receiver
     * already exist when onCreate registers them.
     */
    private ALNetworkReceiver networkReceiver = new ALNetworkReceiver();

    private ALNetworkChangedListener networkChangedListener = new ALNetworkChangedListener() {
        @Override
        public void onDataConnectionEstablished(ALConnectionManager.ALConnectionType type) {
            Logger.d(TAG, "ALNetworkChangedListener--->onDataConnectionEstablished:" + type.name());
            // wait briefly for the connection to settle, then log in again if needed
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The sleep runs on its own thread, so the main thread is not blocked. An
                        // interrupt skips the login check entirely.
                        Thread.sleep(2000);
                        // Checking isLogined first avoids a second login when another path has
                        // already reconnected during the wait.
                        if (!XmppMSGManager.getInstence().isLogined()) {
                            LoginUtils.getInstance(MyApplication.getInstance()).login();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        @Override
        public void onDataConnectionLost() {
            // Losing the connection only logs here; reconnection is driven by the idle-state and
            // connection-established callbacks.
            Logger.d(TAG, "====onDataConnectionLost====");
        }
    };

    /**
     * This single listener receives every XMPP callback: connection state, friend and group
     * notifications, chat messages and system pushes. Callbacks left empty ignore that event.
     */
    private IXmppNotify iXmppNotify = new IXmppNotify() {
        @Override
        public void XmppOnConflictEvent() {
        }

        @Override
        public void XmppLoginedEvent(LocalData local) {
            // Clearing the flag on a successful login lets later idle states reconnect
            // automatically again.
            isBeiTi = false;
        }

        @Override
        public void XmppLogoutEvent() {
        }

        @Override
        public void XmppConnectStateChangedEvent(XmppConnectionState newState, XmppConnectionState lastState) {
            // Only the idle state triggers a reconnect; every other transition is ignored.
            if (newState == XmppConnectionState.XMPP_STATE_IDLE) {
                // reconnect on idle unless the account was kicked off
                if (!isBeiTi) {
                    Logger.d(TAG, "XmppConnectStateChangedEvent==== login");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The wait here is 10 s, longer than the 2 s used when a data
                                // connection is established. The isLogined check again skips login
                                // if a reconnect already happened.
                                Thread.sleep(10000);
                                if (!XmppMSGManager.getInstence().isLogined()) {
                                    LoginUtils.getInstance(MyApplication.getInstance()).login();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    Logger.d(TAG, "XmppConnectStateChangedEvent==== isBeiTi");
                }
            }
        }

        @Override
        public void XmppConnectionLostEvent(String errmsg) {
        }

        @Override
        public String XmppGetItemName() {
            return null;
        }

        @Override
        public void XmppAuthFailedEvent(String errmsg) {
        }

        @Override
        public void ReciverNOTIFY_personalrequest(IQ iq) {
            // Each ReciverNOTIFY_ handler except the delete one stores iq.getNotify() before
            // making its application-level calls.
            SQLiteDBService.getInstence().saveNotify(iq.getNotify());
            MyApplication.getApplication().readPreferencesFriend(1);
            MyApplication.getApplication().newFriendRequest();
        }

        @Override
        public void ReciverNOTIFY_personalrequestrefuse(IQ iq) {
            SQLiteDBService.getInstence().saveNotify(iq.getNotify());
            MyApplication.getApplication().upcontactslist();

        }

        @Override
        public void ReciverNOTIFY_personalrequestdelete(IQ iq) {
            // A deletion stores no notify record; it removes the contact row by the notify's uid
            // and then refreshes the contact list.
            SQLiteDBService.getInstence().deleteUserBeanByUserUId(iq.getNotify().getUid());
            MyApplication.getApplication().upcontactslist();

        }

        @Override
        public void ReciverNOTIFY_personalrequestagree(IQ iq) {
            SQLiteDBService.getInstence().saveNotify(iq.getNotify());
            MyApplication.getApplication().upcontactslist();
        }

        @Override
        public void ReciverNOTIFY_joinrequest(IQ iq) {
            // Join requests and invites make the same two application calls after saving the
            // notify.
            SQLiteDBService.getInstence().saveNotify(iq.getNotify());
            MyApplication.getApplication().noreadpreferencescicle();
            MyApplication.getApplication().isnoreadquanzi();
        }

        @Override
        public void ReciverNOTIFY_requestprocess(IQ iq) {
            SQLiteDBService.getInstence().saveNotify(iq.getNotify());

        }

        @Override
        public void ReciverNOTIFY_invite(IQ iq) {
            SQLiteDBService.getInstence().saveNotify(iq.getNotify());
            MyApplication.getApplication().noreadpreferencescicle();
            MyApplication.getApplication().isnoreadquanzi();
        }

        @Override
        public void ReciverNOTIFY_inviteprocess(IQ iq) {

            SQLiteDBService.getInstence().saveNotify(iq.getNotify());

        }

        @Override
        public void XmppOnMessageReceipt() {
        }

        @Override
        public void XmppOnGroupMessageReceipt() {
        }

        @Override
        public void XmppOnCreateGroupReceipt(IQ iq) {
        }

        @Override
        public void getGroupOfflineMessageBack(IQ iq) {
        }

        @Override
        public void sendGroupAddMemberBack(IQ iq) {
        }

        @Override
        public void sendGroupAgreeFriendBack(IQ iq) {
            // Among the group reply callbacks, only this one and the delete-member one do any
            // work; this one just refreshes contacts.
            MyApplication.getApplication().upcontactslist();
        }

        @Override
        public void sendGroupDeleteFriendBack(IQ iq) {
        }

        @Override
        public void sendGroupDeleteMemberBack(IQ iq) {
            // The same iq.getFrom() value is used three ways: as a user uid, as a jid with "@ai"
            // appended for chat messages, and as the system-message user id. For example, from
            // "1001" deletes chat messages of "1001@ai".
            SQLiteDBService sqLiteDBService = SQLiteDBService.getInstence();
            sqLiteDBService.deleteUserBeanByUserUId(iq.getFrom());
            sqLiteDBService.deleteChatMessageByUserjId(iq.getFrom()+"@ai");
            sqLiteDBService.deleteSMessageByUserId(iq.getFrom());
        }

        @Override
        public void sendGroupGetOfflinMessageBack(IQ iq) {

        }

        @Override
        public void sendGroupHarmastInvitedBack(IQ iq) {

        }

        @Override
        public void sendGroupInvitedReBackBack(IQ iq) {

        }

        @Override
        public void sendGroupLeveUpBack(IQ iq) {

        }

        @Override
        public void sendGroupMakeFriendBack(IQ iq) {

        }

        @Override
        public void sendGroupQuietBack(IQ iq) {

        }

        @Override
        public void sendGroupRequestAddBack(IQ iq) {

        }

        @Override
        public void sendGroupRequestDealWithBack(IQ iq) {

        }

        /*
		 * 处理未读数
		 */
        @Override
        public void getGroupOfflineMessageNumbleBack(IQ iq) {
            // For each entry, the group id is marked "true" in offlineGroup_map and its unread
            // count is stored. An empty list changes nothing.
            ArrayList<SimpleMessage> smList = iq.getSmList();
            for (int i = 0; i < smList.size(); i++) {
                SimpleMessage sm = smList.get(i);
                MyApplication.getApplication().offlineGroup_map.put(sm.getId(), "true");
                SQLiteDBService.getInstence().setGroupOffLineNumble(sm);
            }
        }

        @Override
        public boolean XmppIsCallbackEnable() {
            return true;
        }

        @Override
        public void XmppOnNewGroupMessageArrivedEvent(GroupMessage message) {
        }

        @Override
        public void XmppOnNewMessageArrivedEvent(Message m, ChatMessage chatMessage) {//正常数据
            // The local lookup uses the sender's jid (getFromuser), while the HTTP search below
            // uses the sender's uid (getFromuserUid).
            UserBean fromuser = SQLiteDBService.getInstence().getUserBeanByUserjId(chatMessage.getFromuser());
            if (fromuser == null) {
                // unknown sender: fetch the vcard first, then store the message
                List<Param> params = new ArrayList<>();
                // The "searchperson" parameter carries the sender's uid, and getSortParams builds
                // the final request parameters from the list.
                params.add(new Param("searchperson", chatMessage.getFromuserUid()));
                // The request is asynchronous: for an unknown sender, saving and notifying happen
                // in a callback after this method has returned.
                HttpUtils.postAsyn(HttpUrls.searchVcardUrl, CommonHttpParams.getSortParams(params),
                        new ResultCallback<ResultBean<UserBean>>() {

                            @Override
                            public void onError(Request request, Exception e) {
                                // The lookup failed (e.g. no network): the message is still stored
                                // and notified, under the sender's uid. The sender is not saved,
                                // so the next message from it looks the sender up again.
                                UserBean fromUser = new UserBean();
                                // The placeholder user takes the uid as both id and name, so the
                                // notification reads "uid:text", for example "1001:hi".
                                fromUser.setUid(chatMessage.getFromuserUid());
                                fromUser.setName(chatMessage.getFromuserUid());
                                // For a revoke message, the stored original matching
                                // getMsgIdForRevoke is deleted first, and then the revoke message
                                // itself is saved.
                                if (chatMessage.getMsgtype() == MessageType.REVOKED) {
                                    SQLiteDBService.getInstence().deleteChatMessageByRevokeId(chatMessage.getMsgIdForRevoke());
                                }
                                SQLiteDBService.getInstence().saveChatMessage(chatMessage, fromUser);
                                if(!SystemUtils.isActivityForeground(getApplicationContext(), ChatActivity.class.getName())){
                                    MyApplication.getApplication().tongzhi(fromUser, fromUser.getName()+":"+chatMessage.getMessage());
                                }
                            }

                            @Override
                            public void onResponse(ResultBean<UserBean> response) {
                                // The sender is saved, and the message stored, only when the
                                // response carries a user. On empty data, this message is not
                                // kept.
                                UserBean fromUser = response.getData();
                                if (fromUser != null) {
                                    SQLiteDBService.getInstence().saveUserBean(response.getData());
                                    if (chatMessage.getMsgtype() == MessageType.REVOKED) {
                                        SQLiteDBService.getInstence().deleteChatMessageByRevokeId(chatMessage.getMsgIdForRevoke());
                                    }
                                    // The nick is set from the name before saving, so the stored
                                    // message carries the fetched user's name as its nick.
                                    fromUser.setNick(fromUser.getName());
                                    SQLiteDBService.getInstence().saveChatMessage(chatMessage, fromUser);
                                    // A non-empty remark takes precedence over the name. With
                                    // remark "R" and name "N", the text is "R:hello"; with an
                                    // empty remark it is "N:hello".
                                    String name="";
                                    if(!TextUtils.isEmpty(fromUser.getRemark())){
                                        name = fromUser.getRemark();
                                    }else{
                                        name = fromUser.getName();
                                    }
                                    // No notification is raised while ChatActivity is in the
                                    // foreground.
                                    if(!SystemUtils.isActivityForeground(getApplicationContext(), ChatActivity.class.getName())){
                                        MyApplication.getApplication().tongzhi(fromUser, name+":"+chatMessage.getMessage());
                                    }
                                }

                            }
                        });

            } else {
                // For a known sender, the same steps as the HTTP success path run synchronously,
                // without saving the user again.
                fromuser.setNick(fromuser.getName());
                if (chatMessage.getMsgtype() == MessageType.REVOKED) {
                    SQLiteDBService.getInstence().deleteChatMessageByRevokeId(chatMessage.getMsgIdForRevoke());
                }
                SQLiteDBService.getInstence().saveChatMessage(chatMessage, fromuser);
                String name="";
                if(!TextUtils.isEmpty(fromuser.getRemark())){
                    name = fromuser.getRemark();
                }else{
                    name = fromuser.getName();
                }
                if(!SystemUtils.isActivityForeground(getApplicationContext(), ChatActivity.class.getName())){
                    MyApplication.getApplication().tongzhi(fromuser,name+":"+chatMessage.getMessage());
                }
            }

        }

        @Override
        public void ReciverGroupChatNotify(IQ iq) {
        }

        @Override
        public void beiTi(IQ iq) {
            // The flag is set before calling beiti, so any idle state that follows is not turned
            // into a re-login.
            isBeiTi = true;
            Logger.d(TAG, "beiTi=============== isBeiTi");
            MyApplication.getApplication().beiti();
        }

        /*
         * 广场消息推送
         */
        @Override
        public void plazaNotify(PlazanotifyBean plazanotifyBean) {
            // Plaza pushes are only logged, and nothing is logged for a null bean.
            if (plazanotifyBean != null)
                Logger.d(TAG, "=========plazaNotify=============" + plazanotifyBean.getType());
        }

        @Override
        public void systemMessageNotify(SystemMessage systemMessage) {
            if (systemMessage != null) {
                Logger.d(TAG, "=========systemMessageNotify=============" + systemMessage.getBody());
                // The system message is persisted first and then broadcast from this service's
                // context, so a receiver handling the broadcast can already find it in the
                // database.
                SQLiteDBService.getInstence().insertSystemMessage(systemMessage);
                BroadcastUtils.sendSystemMessageBroadcast(XmppService.this, systemMessage);
            }
        }

        @Override
        public void hongBaoStatusNotify(HongBaoNotify hongBaoNotify) {
            // Red-envelope status updates are only logged; nothing is stored or shown.
            Logger.d(TAG, "=========hongBaoStatusNotify=============" + hongBaoNotify.getStatus());
        }

    };

}
