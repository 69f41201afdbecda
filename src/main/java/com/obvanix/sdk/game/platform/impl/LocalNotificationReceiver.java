/*
 * Builds and posts a notification when an alarm set by SystemFunctions.addLocalNotification fires.
 * The id, title and text come from the extras that the alarm's intent carries. Tapping the
 * notification opens the app's launch activity and dismisses it.
 */
package com.obvanix.sdk.game.platform.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * addLocalNotification 的闹钟到时: 显示通知, 点击打开游戏
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    /**
     * These extra keys are shared with SystemFunctions, which fills them when it schedules the
     * alarm.
     */
    static final String EXTRA_ID = "pd_notification_id";
    static final String EXTRA_TITLE = "pd_notification_title";
    static final String EXTRA_CONTENT = "pd_notification_content";
    private static final String CHANNEL_ID = "pd_local_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification must belong to a channel. Creating a channel that already
        // exists with this id does not duplicate it, so it is safe to do on every receive.
        if (Build.VERSION.SDK_INT >= 26) {
            int name = context.getResources().getIdentifier("pd_sdk_platform_notification_channel", "string", context.getPackageName());
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // An icon of 0 means the application declares none. A small icon is required, so the
        // system info icon is used instead.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_CONTENT))
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // FLAG_IMMUTABLE exists from API 23. Request code 0 is shared, so all these
            // notifications reuse one PendingIntent that is updated in place.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)));
        }
        // Posting with an id that is already shown replaces that notification; a missing id extra
        // gives 0.
        manager.notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
    }
}
