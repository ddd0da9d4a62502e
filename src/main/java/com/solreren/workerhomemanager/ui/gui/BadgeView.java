/*
 * Draws a small red rounded count badge over one corner of another view. The constructor moves the
 * target into a new FrameLayout that takes the target's index and layout params in the old parent,
 * then stacks the badge on top of it. The badge starts hidden and is shown or hidden with show and
 * hide, with its text set through the TextView methods.
 */
package com.solreren.workerhomemanager.ui.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：把目标 View 包进一个 FrameLayout（放在目标原来的位置，沿用其 LayoutParams），
 * 在其一角显示红色圆形的数字。位置 1 左上、2 右上（默认）、3 左下、4 右下。
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // A radius far above half the badge height rounds the ends fully, giving a circle for one
        // digit and a pill for wider text.
        background.setCornerRadius(100 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (16 * density));
        setMinHeight((int) (16 * density));
        setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        setVisibility(View.GONE);

        // The target must already sit in a ViewGroup; its index and params are read before removal
        // so the frame can be put back in the same slot.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(frame, index, params);
        setBadgePosition(2);
    }

    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        // Positions 1 and 3 go left and all others go right; 3 and above go to the bottom and the
        // rest to the top. So 4 gives RIGHT|BOTTOM, and a value outside 1 to 4, such as 0, gives
        // the default RIGHT|TOP.
        lp.gravity = (position == 1 || position == 3 ? Gravity.LEFT : Gravity.RIGHT)
                | (position >= 3 ? Gravity.BOTTOM : Gravity.TOP);
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
