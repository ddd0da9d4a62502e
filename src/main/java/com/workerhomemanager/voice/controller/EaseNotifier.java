/*
 * Keeps a running count of chat messages that arrive while no chat view is in front, and shows
 * that count in one notification whose text is the latest message. EaseUI's init supplies the
 * context. Before that, messages are still counted but nothing is shown. reset zeroes the count
 * and withdraws the notification.
 */
package com.workerhomemanager.voice.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.easemob.chat.EMMessage;

import java.util.List;

/**
 * Counts the chat messages that arrive while no chat is in front and shows the count as a
 * notification; reset() clears both.
 */
public class EaseNotifier {
    /**
     * One id for every message, so each new one replaces the notification rather than adding
     * another.
     */
    private static final int NOTIFY_ID = 341;
    private static final String CHANNEL_ID = "chat";
    private Context context;
    private int count;

    void init(Context context) {
        this.context = context;
    }

    public void onNewMsg(EMMessage message) {
        if (message != null && !EaseUI.getInstance().isChatInFront()) {
            count++;
            show(message.getText());
        }
    }

    public void onNewMesg(List<EMMessage> messages) {
        if (messages != null && !messages.isEmpty() && !EaseUI.getInstance().isChatInFront()) {
            count += messages.size();
            // A batch adds its size but shows only its last message: 2 earlier messages plus a
            // batch of 3 give a title counting 5.
            show(messages.get(messages.size() - 1).getText());
        }
    }

    public void reset() {
        count = 0;
        if (context != null) {
            manager().cancel(NOTIFY_ID);
        }
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void show(String text) {
        if (context == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels are needed from API 26 on; creating an existing channel again does not make
            // a second one.
            manager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, "客服消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle("收到" + count + "条客服消息")
                .setContentText(text)
                .setAutoCancel(true);
        // Tapping opens the app's launch screen; with no launch intent the notification is shown
        // without a tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_IMMUTABLE));
        }
        manager().notify(NOTIFY_ID, builder.build());
    }
}
