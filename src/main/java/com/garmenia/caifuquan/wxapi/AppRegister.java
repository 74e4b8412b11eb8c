/*
 * Registers the app with WeChat whenever a broadcast arrives, building an API handle with no app
 * id and then registering Constants.APP_ID.
 */
package com.garmenia.caifuquan.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// 将该app注册到微信
		api.registerApp(com.garmenia.caifuquan.wxapi.Constants.APP_ID);
	}
}
