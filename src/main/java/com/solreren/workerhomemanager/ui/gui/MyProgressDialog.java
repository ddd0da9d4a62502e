/*
 * Shows a modal loading dialog with no title: a frame animation from the given resource on top and
 * an optional line of text below. The animation runs only while the dialog is started, beginning
 * in onStart and stopping in onStop.
 */
package com.solreren.workerhomemanager.ui.gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 载入框：播放逐帧动画，下面显示提示文字。
 */
public class MyProgressDialog extends Dialog {

    /**
     * Kept so that onStart and onStop can reach the drawable to start and stop it.
     */
    private final ImageView image;

    public MyProgressDialog(Context context, String tips, int frameAnimResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        image = new ImageView(context);
        image.setImageResource(frameAnimResId);
        layout.addView(image);
        // With null tips the dialog shows the animation alone.
        if (tips != null) {
            TextView text = new TextView(context);
            text.setText(tips);
            text.setTextColor(Color.DKGRAY);
            text.setPadding(0, pad / 2, 0, 0);
            layout.addView(text);
        }
        setContentView(layout);
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Drawable drawable = image.getDrawable();
        // The drawable is started only if the resource is an animation list; any other drawable is
        // shown still.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    protected void onStop() {
        Drawable drawable = image.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        super.onStop();
    }
}
