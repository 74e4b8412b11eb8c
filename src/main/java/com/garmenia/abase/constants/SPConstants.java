/*
 * Fixed string keys under which user, login and chat settings are stored and looked up, one
 * constant per key. The string values, not the constant names, are the actual keys. Renaming a
 * constant is harmless, but changing a value means anything saved under the old string is no
 * longer found.
 */
package com.garmenia.abase.constants;

public class SPConstants {
    public static final String USERNANE = "username";
    public static final String PASSWORD = "password";
    public static final String OPEN_NOTIFY = "open_notify";
    public static final String NICKNAME = "nickname";
    public static final String UID = "uid";
    public static final String TOKEN = "login_token";
    /**
     * Its value does not match the constant's name; as with every key here, only the string value
     * matters for lookup.
     */
    public static final String IS_FIRST = "first_in_12";
    public static final String SMALL_AVATAR = "small_avatar";
    public static final String LARGE_AVATAR = "large_avatar";
    public static final String VCARD = "vcard";
    public static final String SEX = "user_sex";
    public static final String LOGIN_THIRD = "login_thrid";
    public static final String UNIONID = "unionid";
    public static final String OPENID = "openid";
    public static final String NAME = "t_name";
    public static final String RED_FRIEND = "red_friend";
    public static final String ISLOGINED = "islogined";
    public static final String account_id = "account_id";
    public static final String groupNum = "groupNum_";
    public static final String NOT_READ_MSG = "not_read_msg";
    public static final String CHAT_FONT_SIZE = "chat_font_size";
    public static final String wsid = "wsid";

}
