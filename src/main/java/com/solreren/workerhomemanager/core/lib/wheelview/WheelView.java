/*
 * currentItem and offset carry the state: showItems rebuilds the visible rows around currentItem,
 * reusing the previous row views. While a finger drags, drag adds each move to offset, steps
 * currentItem once per whole item height passed, and scrolls the rows by the leftover. On release,
 * the leftover and any fling speed become a final step count, applied through setCurrentItem,
 * which wraps or clamps. Listeners hear when a drag begins and after it settles.
 */
package com.solreren.workerhomemanager.core.lib.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.solreren.workerhomemanager.core.lib.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel: a column of the adapter's item views with the current item in the middle. Dragging
 * or flinging vertically changes the current item.
 * 滚轮控件：当前项居中显示，上下拖动或快速滑动切换当前项
 */
public class WheelView extends LinearLayout {
    private WheelViewAdapter viewAdapter;
    private boolean cyclic;
    /**
     * Half of it, rounded down, is the number of rows above the current item: 5 gives 2 above and
     * 2 below, and 4 gives 2 above and 1 below.
     */
    private int visibleItems = 5;
    private int currentItem;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downY;
    /**
     * downY is where the finger went down, used for the slop test; lastY is the previous drag
     * point, so each drag step adds only new distance.
     */
    private float lastY;
    /** The drag distance in pixels not yet turned into whole items. */
    private float offset;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // A new adapter may have fewer items, so the old index is brought into range.
        currentItem = normalize(currentItem);
        showItems();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        showItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Sets the current item at once, without scrolling events.
     */
    public void setCurrentItem(int index) {
        currentItem = normalize(index);
        showItems();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** Wraps the index round on a cyclic wheel and keeps it within the items otherwise. */
    private int normalize(int index) {
        int count = itemsCount();
        if (count == 0) {
            return 0;
        }
        if (cyclic) {
            // Java's % keeps the sign, so count is added: with 5 items, -1 gives 4 and 7 gives 2.
            return (index % count + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    private boolean canMove(int step) {
        int index = currentItem + step;
        return cyclic || (index >= 0 && index < itemsCount());
    }

    /** Rebuilds the visible rows around the current item, reusing the old row views. */
    private void showItems() {
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int half = visibleItems / 2;
        for (int row = 0; row < visibleItems; row++) {
            // With 5 visible rows and current item 0 on a non-cyclic wheel, indices -2 and -1 get
            // empty items and rows 2 to 4 show items 0 to 2. A cyclic wheel of 10 items shows 8,
            // 9, 0, 1, 2.
            int index = currentItem - half + row;
            View convertView = row < old.size() ? old.get(row) : null;
            View view;
            if (cyclic) {
                view = viewAdapter.getItem(normalize(index), convertView, this);
            } else if (index >= 0 && index < count) {
                view = viewAdapter.getItem(index, convertView, this);
            } else {
                view = viewAdapter.getEmptyItem(convertView, this);
            }
            // The current item is shown fully, the others dimmed.
            view.setAlpha(row == half ? 1f : 0.4f);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private int itemHeight() {
        // Rows are taken to share one height: the first row's laid-out height, else its measured
        // one, else 40dp before any layout.
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            if (child.getHeight() > 0) {
                return child.getHeight();
            }
            if (child.getMeasuredHeight() > 0) {
                return child.getMeasuredHeight();
            }
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            lastY = downY;
            offset = 0;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            float y = event.getY();
            // A move within touchSlop stays a tap. lastY still equals downY here, so the first
            // drag step includes the slop distance.
            if (!scrolling && Math.abs(y - downY) > touchSlop) {
                scrolling = true;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
            }
            if (scrolling) {
                drag(y - lastY);
                lastY = y;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (scrolling) {
                int height = itemHeight();
                // A part item dragged more than half way counts as a whole one. Dragging down
                // brings earlier items.
                int steps = -Math.round(offset / height);
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                // Only a real release flings; a cancel just settles on the nearest item.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(velocity) > minFlingVelocity && !Float.isInfinite(velocity)) {
                    // Velocity is in px per second, positive downward. Height 40 and velocity 1600
                    // give 1600 / 320 = 5 more steps back.
                    steps -= Math.round(velocity / (height * 8f));
                }
                scrolling = false;
                offset = 0;
                scrollTo(0, 0);
                // setCurrentItem wraps or clamps, so a fling past an end of a non-cyclic wheel
                // stops at the first or last item.
                setCurrentItem(currentItem + steps);
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
            }
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        }
        return true;
    }

    /** Moves the rows with the finger; each whole item passed changes the current item. */
    private void drag(float dy) {
        int height = itemHeight();
        offset += dy;
        // Dragging down makes offset positive and brings earlier items. This is a loop because one
        // fast move may cover several items: height 40 and offset 95 step back twice and leave 15.
        while (offset >= height && canMove(-1)) {
            offset -= height;
            currentItem = normalize(currentItem - 1);
            showItems();
        }
        while (offset <= -height && canMove(1)) {
            offset += height;
            currentItem = normalize(currentItem + 1);
            showItems();
        }
        // The ends of a non-cyclic wheel stop the drag.
        if ((offset > 0 && !canMove(-1)) || (offset < 0 && !canMove(1))) {
            offset = 0;
        }
        // The negative scroll moves the rows down by a positive offset, following the finger.
        scrollTo(0, (int) -offset);
    }
}
