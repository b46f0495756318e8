/*
 * A broadcast receiver that acts only on the notification-opened action, starting MsgActivity with
 * the "flag" extra set; every other action does nothing.
 */
package com.norvato.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvato.activity.MsgActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送通知被点击时打开消息列表；"flag" = "JPush" 让其返回时回到首页
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent msgIntent = new Intent(context, MsgActivity.class);
            msgIntent.putExtra("flag", "JPush");
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK or Android throws.
            msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(msgIntent);
        }
    }
}
