// Stand-in for com.alibaba.sdk.android.push.MessageReceiver.
// Plain stand-in: the real service is not rebuilt. A broadcast to the receiver is turned into one callback,
// chosen by the String extra "type": notification, notification_opened, notification_clicked_no_action,
// notification_in_app, notification_removed or message. Other extras: title, summary, extra (a JSON object
// string), messageId, content, openType (int), openActivity, openUrl.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageReceiver extends BroadcastReceiver {
    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);
    public abstract void onMessage(Context context, CPushMessage message);
    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);
    public abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);
    public abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);
    public abstract void onNotificationRemoved(Context context, String messageId);

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type"), title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary"), extra = intent.getStringExtra("extra");
        switch (String.valueOf(type)) {
            case "notification": onNotification(context, title, summary, toMap(extra)); break;
            case "notification_opened": onNotificationOpened(context, title, summary, extra); break;
            case "notification_clicked_no_action": onNotificationClickedWithNoAction(context, title, summary, extra); break;
            case "notification_in_app":
                onNotificationReceivedInApp(context, title, summary, toMap(extra), intent.getIntExtra("openType", 0),
                        intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
                break;
            case "notification_removed": onNotificationRemoved(context, intent.getStringExtra("messageId")); break;
            case "message":
                onMessage(context, new CPushMessage(intent.getStringExtra("messageId"), title, intent.getStringExtra("content")));
                break;
            default: throw new IllegalArgumentException("unknown push type " + type);
        }
    }

    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) return map;
        try {
            JSONObject o = new JSONObject(json);
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String k = keys.next();
                map.put(k, o.optString(k));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return map;
    }
}
