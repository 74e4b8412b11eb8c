/*
 * Holds WeChat app and merchant values; APP_ID is read when registering the app and creating
 * WeChat API handles.
 */
package com.garmenia.caifuquan.wxapi;

public class Constants {
    // app注册的AppId
    public static final String APP_ID = "YOUR_WX_APP_ID";
    //微信商户API密钥
    public static final String API_KEY = "YOUR_API_KEY";
    //商户号
    public static final String MCH_ID = "YOUR_MCH_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET";

}
