/*
 * Sends the app's chat and account events as broadcasts. Each call builds a fresh Intent with one
 * action constant and limits it to this app's package with setPackage, so only receivers in this
 * app get it. Payload variants put their object under the extra key "data" and send nothing when
 * it is null; the unread count goes under "num". The other-device login event is also sent through
 * LocalBroadcastManager, which is the channel the base activity's receiver listens on.
 */
package com.garmenia.abase.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.normelor.base.util.Logger;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.bean.SystemMessage;

/*发送通知工具类*/
public class BroadcastUtils {

	private static String TAG = BroadcastUtils.class.getSimpleName();
	
	/**
	 * 更新本地通讯录广播
	 */
	public static final String ACTION_FRIEND_UPCONTACT = "action_update_contact";
	public static void sendUpdateContactBroadcast(Context ctx){
		Intent intent = new Intent(ACTION_FRIEND_UPCONTACT);
		intent.setPackage(ctx.getPackageName());
		ctx.sendBroadcast(intent);
	}
	
	/**
	 * 好友请求广播
	 */
	public static final String ACTION_FRIEND_ADD = "action_friend_add";
	public static void sendFriendRequestBroadcast(Context ctx){
		Intent intent = new Intent(ACTION_FRIEND_ADD);
		intent.setPackage(ctx.getPackageName());
		ctx.sendBroadcast(intent);
	}
	
	public static void sendNewMsgBroadcast(Context ctx, ChatMessage chatMessage){
		// A null message sends nothing and is only logged, so receivers never get this action
		// without its "data" extra.
		if(chatMessage==null){
			Logger.d(TAG, "chatMessage is null");
			return;
		}
		Intent intent = new Intent(ACTION_GENERAL_MSG);
		// The key "data" is also used by the system message broadcast, so receivers must tell the
		// two apart by action.
		intent.putExtra("data", chatMessage);
		intent.setPackage(ctx.getPackageName());
		ctx.sendBroadcast(intent);
	}

	public static final String ACTION_GENERAL_MSG = "action_general_msg";
	/**
	 * 发送 没有读的消息总数 广播
	 * 
	 * @param ctx
	 * @param num
	 */
	public static void sendHasNotReadBroadcast(Context ctx, int num) {
		Intent intent = new Intent(ACTION_HAS_NOT_READ);
		intent.putExtra("num", num);
		intent.setPackage(ctx.getPackageName());
		ctx.sendBroadcast(intent);
	}

	public static final String ACTION_HAS_NOT_READ = "action_has_not_read";
	public static void sendAllReadBroadcast(Context ctx) {
		Intent intent = new Intent(ACTION_ALL_READ);
		intent.setPackage(ctx.getPackageName());
		ctx.sendBroadcast(intent);
	}

	public static final String ACTION_ALL_READ = "action_all_read";
	private static final String ACTION_REQ_NOTIFY = "action_req_notify";

	/**
	 * 用户账号在另一台手机登录
	 * 
	 * @param ctx
	 */
	public static void sendBeiTiBroadcast(Context ctx) {
        Intent intent = new Intent(ACTION_BEITI);
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
        // This second send uses LocalBroadcastManager, a separate in-process channel. Receivers
        // registered there, such as BaseCommonAcitivty's MyReceiver, get only this copy and not
        // the package-scoped one above.
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(ACTION_BEITI));
	}
	
	public static final String ACTION_BEITI = "action_beiti";

	public static void sendSystemMessageBroadcast(Context ctx, SystemMessage data) {
		// A null message is dropped without a log entry, unlike in sendNewMsgBroadcast.
		if(data!=null){
			Intent intent = new Intent(ACTION_SYSTEM_MESSAGE);
			intent.putExtra("data", data);
			intent.setPackage(ctx.getPackageName());
			ctx.sendBroadcast(intent);
		}
	}

	public static final String ACTION_SYSTEM_MESSAGE = "action_system_message";

}
