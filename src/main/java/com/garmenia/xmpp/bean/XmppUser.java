/*
 * Holds one chat contact's uid, display names and avatar links.
 */
package com.garmenia.xmpp.bean;

import java.io.Serializable;

/**
 * A chat peer as the chat module sees it. The jid is derived from the uid (uid + "@ai").
 */
public class XmppUser implements Serializable {
    private String uid;
    private String nick;
    /**
     * The class keeps nick, name and remark as separate values and never picks one for the caller.
     */
    private String name;
    private String remark;
    private String small_avatar;
    private String large_avatar;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The jid is built again on each call and is not stored, so it always follows the current uid
     * after setUid.
     */
    public String getJid() {
        return uid + "@ai";
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The small and large avatar links are set separately; one being set does not imply the other.
     */
    public String getSmall_avatar() {
        return small_avatar;
    }

    public void setSmall_avatar(String small_avatar) {
        this.small_avatar = small_avatar;
    }

    public String getLarge_avatar() {
        return large_avatar;
    }

    public void setLarge_avatar(String large_avatar) {
        this.large_avatar = large_avatar;
    }
}
