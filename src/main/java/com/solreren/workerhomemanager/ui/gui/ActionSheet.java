/*
 * Shows a bottom sheet of buttons as a fragment added over the activity content. The builder
 * collects the titles, the outside-tap flag and the listener, copies them into a new sheet and
 * adds it synchronously. The sheet builds its views in code and reports taps on the other buttons
 * by index. It removes itself on any button tap and, when allowed, on a tap on the dimmed
 * backdrop. Every removal goes through one dismiss path, which runs at most once per sheet and
 * then tells the listener whether the sheet was cancelled.
 */
package com.solreren.workerhomemanager.ui.gui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 底部弹出的按钮列表：其他按钮在上，取消按钮在最下。
 * 以 Fragment 的形式加到 Activity 的内容区（android.R.id.content），关闭时移除。
 */
public class ActionSheet extends Fragment {

    private String cancelTitle;
    private String[] otherTitles;
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    /**
     * Set on the first dismiss; it stops a second removal and any button callback that arrives
     * after the sheet has gone.
     */
    private boolean dismissed;

    /**
     * The context is not used; the sheet is built from the fragment manager alone.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // 8 dp in pixels, used as the panel padding and as the gap above the cancel button; at
        // density 2 this is 16 px.
        int pad = (int) (8 * density);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(0x88000000);
        // A tap on the dimmed area outside the panel counts as a cancel, but only when the builder
        // allowed it.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelableOnTouchOutside) {
                    dismiss(true);
                }
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFE8E8E8);
        panel.setPadding(pad, pad, pad, pad);
        // Makes the panel take its own taps, so touching the gaps between buttons does not fall
        // through to the backdrop and close the sheet.
        panel.setClickable(true);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        if (otherTitles != null) {
            for (int i = 0; i < otherTitles.length; i++) {
                final int index = i;
                // A 1 px top margin lets the gray panel show as a thin line between the white
                // buttons.
                Button button = addButton(panel, otherTitles[i], 0xFF1E88E5, 1);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener hears the index first, then the sheet closes as not
                        // cancelled.
                        if (!dismissed && listener != null) {
                            listener.onOtherButtonClick(ActionSheet.this, index);
                        }
                        dismiss(false);
                    }
                });
            }
        }
        // The cancel button is always added last, below the others, even when no cancel title was
        // set.
        Button cancel = addButton(panel, cancelTitle, 0xFFE53935, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });
        return root;
    }

    private Button addButton(LinearLayout panel, String title, int textColor, int topMargin) {
        Button button = new Button(panel.getContext());
        button.setText(title);
        button.setTextColor(textColor);
        button.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        panel.addView(button, lp);
        return button;
    }

    private void dismiss(boolean isCancel) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // commitNowAllowingStateLoss removes the fragment at once, even after the activity has
        // saved its state, so onDismiss runs with the sheet already gone.
        getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private String cancelTitle;
        private String[] otherTitles;
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.cancelTitle = cancelTitle;
            sheet.otherTitles = otherTitles;
            sheet.cancelableOnTouchOutside = cancelableOnTouchOutside;
            sheet.listener = listener;
            // commitNow adds the sheet synchronously, so it is already in the fragment manager
            // when show returns; the builder can be reused to show another sheet with the same
            // settings.
            fragmentManager.beginTransaction().add(android.R.id.content, sheet).commitNow();
            return sheet;
        }
    }

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
