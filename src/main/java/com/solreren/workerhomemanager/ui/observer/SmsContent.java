package com.solreren.workerhomemanager.ui.observer;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store and, when the newest received message carries a verification code (it
 * says 验证码), puts that code (the first run of 4 to 6 digits) into the given field.
 */
public class SmsContent extends ContentObserver {
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
    private final Activity activity;
    private final EditText target;

    public SmsContent(Activity activity, Handler handler, EditText target) {
        super(handler);
        this.activity = activity;
        this.target = target;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        String body = null;
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"body"}, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                body = cursor.getString(cursor.getColumnIndex("body"));
            }
        } catch (SecurityException e) {
            // No permission to read messages: the code is typed by hand.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (body == null || !body.contains("验证码")) {
            return;
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            final String code = matcher.group();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    target.setText(code);
                }
            });
        }
    }
}
