/*
 * Wraps a PullableListView between a header and a footer text bar. It watches every touch passing
 * through and turns a drag at the top or bottom of the list into a refresh or load-more request. A
 * small state machine gates this: gestures act only in IDLE, and a released long drag moves to
 * REFRESHING or LOADING and calls the OnRefresh listener. The finish methods then move to DONE and
 * show the result, and the hide runnable returns to IDLE one second later. Touches are never
 * consumed, so the list keeps scrolling during a pull.
 */
package com.solreren.workerhomemanager.ui.gui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreren.workerhomemanager.core.callback.OnRefresh;

/**
 * 下拉刷新、上拉加载的容器，内含一个 PullableListView。
 * 列表到顶时下拉超过阈值松手回调 onRefresh，到底时上拉超过阈值松手回调 onLoadMore；
 * refreshFinish / loadmoreFinish（0 成功，1 失败，2 没有更多）显示结果后收起。
 */
public class PullToRefreshLayout extends LinearLayout {

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2, DONE = 3;

    private final TextView header;
    private final TextView footer;
    /**
     * 60 dp in pixels, the distance a drag must pass to trigger; at density 3 that is 180 px.
     */
    private final int threshold;
    private PullableListView list;
    private OnRefresh listener;
    private int state = IDLE;
    private float downY;
    /**
     * Whether the list was at its top or bottom when the finger went down; this stays fixed for
     * the whole gesture.
     */
    private boolean canDown, canUp;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            header.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
            state = IDLE;
        }
    };

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        threshold = (int) (60 * density);
        header = bar(context, (int) (12 * density));
        footer = bar(context, (int) (12 * density));
    }

    private static TextView bar(Context context, int pad) {
        TextView bar = new TextView(context);
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.GRAY);
        bar.setPadding(pad, pad, pad, pad);
        bar.setVisibility(View.GONE);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof PullableListView) {
                list = (PullableListView) getChildAt(i);
                // A height of 0 with weight 1 makes the list fill the space left between the two
                // bars.
                list.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
        }
        // The header goes in at index 0 and the footer is appended at the end, after the inflated
        // children.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefresh listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Distance from the down point; on ACTION_DOWN itself it is measured from the previous
        // gesture and is not used.
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                canDown = state == IDLE && list != null && list.canPullDown();
                canUp = state == IDLE && list != null && list.canPullUp();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state != IDLE) {
                    break;
                }
                if (canDown && dy > 0) {
                    // With a 180 px threshold, a 100 px pull shows the pull hint and a 200 px pull
                    // shows the release hint.
                    show(header, dy > threshold ? "释放立即刷新" : "下拉刷新");
                } else if (canUp && dy < 0) {
                    show(footer, -dy > threshold ? "释放立即加载" : "上拉加载更多");
                } else {
                    hide.run();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (state != IDLE) {
                    break;
                }
                // The release decides with the same threshold; a short pull just hides the bar.
                if (canDown && dy > threshold) {
                    state = REFRESHING;
                    show(header, "正在刷新...");
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (canUp && -dy > threshold) {
                    state = LOADING;
                    show(footer, "正在加载...");
                    if (listener != null) {
                        listener.onLoadMore(this);
                    }
                } else {
                    hide.run();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture hides a hint bar but leaves a running refresh or load bar
                // alone.
                if (state == IDLE) {
                    hide.run();
                }
                break;
        }
        // Always passed on, so the list still gets every event.
        return super.dispatchTouchEvent(ev);
    }

    private void show(TextView bar, String text) {
        (bar == header ? footer : header).setVisibility(View.GONE);
        bar.setText(text);
        bar.setVisibility(View.VISIBLE);
    }

    public void refreshFinish(int result) {
        // Any result other than 0, including 2, is shown as a failure.
        finish(header, result == 0 ? "刷新成功" : "刷新失败");
    }

    /** refreshFinish(result) after this many ms, whether or not the reload has returned by then. */
    public void refreshFinish(final int result, long delayMillis) {
        // The Handler is bound to the calling thread's looper, so this must be called from a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshFinish(result);
            }
        }, delayMillis);
    }

    public void loadmoreFinish(int result) {
        finish(footer, result == 0 ? "加载成功" : result == 1 ? "加载失败" : "没有更多数据了");
    }

    private void finish(TextView bar, String text) {
        state = DONE;
        show(bar, text);
        // Dropping a pending hide means a second finish restarts the one-second delay instead of
        // being cut short.
        removeCallbacks(hide);
        postDelayed(hide, 1000);
    }
}
