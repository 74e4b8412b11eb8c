/*
 * Describes one chat message. The sender, receiver, body, time, type, file path, inline image data
 * and direction are fixed when it is built. Server ids, media links, read and sent flags and the
 * sender's profile are set later through setters. For messages that arrive from the server,
 * XmppMSGManager.toChatMessage builds them this way: no file path, sendMessage false, isnet true,
 * sendSuccess true, and id left at 0.
 */
package com.garmenia.xmpp.bean;

import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;

import java.io.Serializable;

/**
 * One chat row as the screens show it and the local database keeps it. fromuser/touser are jids
 * (uid@domain); id is the database row id (0 until saved), used as the paging cursor.
 */
public class ChatMessage implements Serializable {
    private long id;
    /**
     * Copied from the server message's id when one is received.
     */
    private String messageId;
    /**
     * A second id, taken from the server message's revoke id; it is kept apart from messageId.
     */
    private String msgIdForRevoke;
    /**
     * These fields are final, so they can be set only through the constructor and cannot change
     * afterwards.
     */
    private final String fromuser;
    private final String touser;
    private final String message;
    private final long date;
    private final MessageType msgtype;
    private final String filePath;
    /**
     * For received messages this holds the inline payload that Message.getBob() returns.
     */
    private final String image64_str;
    /**
     * True for messages this device sent; received ones are built with false.
     */
    private final boolean sendMessage;
    private boolean isnet;
    /**
     * Received messages are set to true as soon as they are built.
     */
    private boolean sendSuccess;
    private boolean readed;
    private String smallImageUrl;
    private String imageUrl;
    private String voiceUrl;
    /**
     * Copied from the server message's duration, presumably the length of voice messages; 0 when
     * not set.
     */
    private int duration;
    private XmppUser userBean;
    // the contact a CARD message shows
    private String avatar;
    private String name;

    /**
     * Fields not listed here start at their defaults (id 0, flags false, links null) until a
     * setter is called.
     */
    public ChatMessage(String fromuser, String touser, String message, long date, MessageType msgtype,
                       String filePath, String image64_str, boolean sendMessage, boolean isnet) {
        this.fromuser = fromuser;
        this.touser = touser;
        this.message = message;
        this.date = date;
        this.msgtype = msgtype;
        this.filePath = filePath;
        this.image64_str = image64_str;
        this.sendMessage = sendMessage;
        this.isnet = isnet;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMsgIdForRevoke() {
        return msgIdForRevoke;
    }

    public void setMsgIdForRevoke(String msgIdForRevoke) {
        this.msgIdForRevoke = msgIdForRevoke;
    }

    public String getFromuser() {
        return fromuser;
    }

    /** The uid part of the sender's jid. */
    public String getFromuserUid() {
        // A null sender gives null instead of throwing.
        if (fromuser == null) {
            return null;
        }
        // For example, "12345@ai" gives "12345". A value with no '@' is returned whole.
        int at = fromuser.indexOf('@');
        return at < 0 ? fromuser : fromuser.substring(0, at);
    }

    public String getTouser() {
        return touser;
    }

    public String getMessage() {
        return message;
    }

    public long getDateTimelong() {
        return date;
    }

    public MessageType getMsgtype() {
        return msgtype;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getImage64_str() {
        return image64_str;
    }

    public boolean isSendMessage() {
        return sendMessage;
    }

    public void setIsnet(boolean isnet) {
        this.isnet = isnet;
    }

    public boolean isSendSuccess() {
        return sendSuccess;
    }

    public void setSendSuccess(boolean sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public XmppUser getUserBean() {
        return userBean;
    }

    public void setUserBean(XmppUser userBean) {
        this.userBean = userBean;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }
}
