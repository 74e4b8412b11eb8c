/*
 * Handles a broadcast by opening the app: if the app is not in the foreground it starts the splash
 * screen. Otherwise it opens the chat screen directly and forwards the broadcast's "userbean"
 * extra as "toChatBean".
 */
package com.garmenia.caifuquan.reciver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.normelor.base.util.SystemUtils;
import com.garmenia.abase.bean.UserBean;
import com.garmenia.caifuquan.ui.SplashActivity;

public class NotificationReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isforeground = SystemUtils.isAppOnForeground(context);
		if(!isforeground){
			Intent intent2= new Intent(context, SplashActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity,
			// and starting an activity from it without a task flag fails.
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		}else {
            if (intent != null) {
                Intent in = new Intent();
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chat screen is addressed by package and class name strings, so renaming
                // either class or package silently breaks this launch.
                in.setComponent(new ComponentName("com.garmenia.caifuquan", "com.garmenia.caifuquan.ui.chat.ChatActivity"));

                // If the broadcast has no "userbean" extra, this is null and the chat screen
                // receives a null "toChatBean".
                UserBean userBean = (UserBean) intent.getSerializableExtra("userbean");
                in.putExtra("toChatBean", userBean);
                context.startActivity(in);
            }
        }
	}
}
