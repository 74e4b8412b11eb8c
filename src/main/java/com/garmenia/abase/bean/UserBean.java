/*
 * Holds one user's profile as read from server JSON, adding phone, sex, age, city, avatar sizes,
 * wcash, wdraw_limit and isauth to the inherited XmppUser type, and is Serializable.
 */
package com.garmenia.abase.bean;

import com.garmenia.xmpp.bean.XmppUser;

import java.io.Serializable;

/**
 * The app's user record (own profile, vcards, chat peers); Gson field names are the server's keys.
 */
public class UserBean extends XmppUser implements Serializable {
    /** isauth: real-name verification state (0 = none) */
    public static final int ISAUTH_ING = 1;
    /**
     * Together with ISAUTH_ING and the 0 an int field starts with, isauth has three states for
     * callers to tell apart.
     */
    public static final int ISAUTH_YES = 2;

    private String account;
    private String phone;
    private String sex;
    /**
     * Only birthday has a setter, so setting a birthday locally leaves getAge() at whatever the
     * server sent.
     */
    private String age;
    private String birthday;
    private String city;
    /**
     * avatar can only be set here, while smallavatar and largeavatar are also read, so each size
     * is stored on its own and none is derived from another.
     */
    private String avatar;
    private String smallavatar;
    private String largeavatar;
    private String wcash;
    private String wdraw_limit;
    /**
     * When the server omits isauth the field keeps its Java default of 0, the "none" state.
     */
    private int isauth;

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPhone() {
        return phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSmallavatar() {
        return smallavatar;
    }

    public void setSmallavatar(String smallavatar) {
        this.smallavatar = smallavatar;
    }

    public String getLargeavatar() {
        return largeavatar;
    }

    public void setLargeavatar(String largeavatar) {
        this.largeavatar = largeavatar;
    }

    public String getWcash() {
        return wcash;
    }

    public String getWdraw_limit() {
        return wdraw_limit;
    }

    public int getIsauth() {
        return isauth;
    }

    public void setIsauth(int isauth) {
        this.isauth = isauth;
    }
}
