/*
 * Cycles through a list of Sentence names in one text view. updateUI shows the first name, and a
 * self-reposting runnable replaces it every three seconds with the next, sliding it in from below.
 */
package com.solreren.workerhomemanager.ui.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.solreren.workerhomemanager.entity.Sentence;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚动的文字：一次显示一条 Sentence，每隔几秒从下方滚入下一条。
 */
public class VerticalScrollTextView extends TextView {

    private static final int INTERVAL = 3000;

    private List<Sentence> list = new ArrayList<Sentence>();
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with 3 items, index 2 is followed by 0.
            index = (index + 1) % list.size();
            setText(list.get(index).getName());
            // Starts one full view height below and slides up into place in 500 ms.
            TranslateAnimation slide = new TranslateAnimation(0, 0, getHeight(), 0);
            slide.setDuration(500);
            startAnimation(slide);
            postDelayed(this, INTERVAL);
        }
    };

    public VerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setList(List<Sentence> list) {
        // The new list is shown only after updateUI is called.
        this.list = list;
    }

    /** 从第一条重新开始显示，多于一条时开始滚动 */
    public void updateUI() {
        // Removing the pending step first keeps a single chain running when updateUI is called
        // again.
        removeCallbacks(next);
        index = 0;
        setText(list.isEmpty() ? "" : list.get(0).getName());
        if (list.size() > 1) {
            postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(next);
        // Re-attaching restarts the chain that detaching stopped, keeping the current index.
        if (list.size() > 1) {
            postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
