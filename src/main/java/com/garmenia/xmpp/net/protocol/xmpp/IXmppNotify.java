/*
 * These are the callbacks a screen implements to learn about connection, login and message events.
 * XmppMSGManager sends events through XmppEventNotifyManager, which queues each one on the main
 * looper. When an event runs, every registered listener is asked whether it is enabled before it
 * is called, so a disabled listener simply misses the event.
 */
package com.garmenia.xmpp.net.protocol.xmpp;

import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.bean.HongBaoNotify;
import com.garmenia.xmpp.bean.PlazanotifyBean;
import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.xmpp.pojo.LocalData;

/**
 * Chat events, registered with {@link XmppEventNotifyManager}. Every callback runs on the main
 * thread, and only while {@link #XmppIsCallbackEnable()} is true.
 */
public interface IXmppNotify {
    /**
     * Checked at delivery time for each event. Returning false skips only that event for this
     * listener; the event is not kept for later.
     */
    boolean XmppIsCallbackEnable();

    String XmppGetItemName();

    /**
     * Called only when the state really changes, so newState and lastState always differ.
     */
    void XmppConnectStateChangedEvent(XmppConnectionState newState, XmppConnectionState lastState);

    /**
     * The data passed in is a newly created LocalData.
     */
    void XmppLoginedEvent(LocalData logindata);

    /**
     * Sent by clear() only when the closed session had reached the logged-in state.
     */
    void XmppLogoutEvent();

    /**
     * Receives the failing exception's message through String.valueOf, so an exception with no
     * message arrives as the text "null".
     */
    void XmppConnectionLostEvent(String errmsg);

    /**
     * Carries the server's failure reason. The session ends right after this call, without a
     * connection-lost event.
     */
    void XmppAuthFailedEvent(String errmsg);

    /**
     * For a conflict stanza, this comes directly after beiTi, in that order.
     */
    void XmppOnConflictEvent();

    /**
     * The ChatMessage passed here is built from the same Message, so its fields match the raw
     * packet.
     */
    void XmppOnNewMessageArrivedEvent(Message message, ChatMessage chatMessage);

    void XmppOnNewGroupMessageArrivedEvent(GroupMessage message);

    /**
     * Carries no data saying which message the receipt is for.
     */
    void XmppOnMessageReceipt();

    void XmppOnGroupMessageReceipt();

    void XmppOnCreateGroupReceipt(IQ iq);

    void sendGroupAddMemberBack(IQ iq);

    void sendGroupDeleteMemberBack(IQ iq);

    void sendGroupQuietBack(IQ iq);

    void sendGroupLeveUpBack(IQ iq);

    void sendGroupHarmastInvitedBack(IQ iq);

    void sendGroupInvitedReBackBack(IQ iq);

    void sendGroupRequestAddBack(IQ iq);

    void sendGroupRequestDealWithBack(IQ iq);

    void sendGroupGetOfflinMessageBack(IQ iq);

    void sendGroupMakeFriendBack(IQ iq);

    void sendGroupAgreeFriendBack(IQ iq);

    void sendGroupDeleteFriendBack(IQ iq);

    void ReciverNOTIFY_joinrequest(IQ iq);

    void ReciverNOTIFY_requestprocess(IQ iq);

    void ReciverNOTIFY_invite(IQ iq);

    void ReciverNOTIFY_inviteprocess(IQ iq);

    void ReciverNOTIFY_personalrequest(IQ iq);

    void ReciverNOTIFY_personalrequestagree(IQ iq);

    void ReciverNOTIFY_personalrequestrefuse(IQ iq);

    void ReciverNOTIFY_personalrequestdelete(IQ iq);

    void ReciverGroupChatNotify(IQ iq);

    void getGroupOfflineMessageNumbleBack(IQ iq);

    void getGroupOfflineMessageBack(IQ iq);

    /** The same account logged in elsewhere and this session was closed. */
    void beiTi(IQ iq);

    void plazaNotify(PlazanotifyBean plazanotifyBean);

    void systemMessageNotify(SystemMessage systemMessage);

    void hongBaoStatusNotify(HongBaoNotify hongBaoNotify);
}
