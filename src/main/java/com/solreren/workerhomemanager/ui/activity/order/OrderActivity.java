/*
 * Shows one of three order lists as child fragments in the show_order_view container, chosen by
 * tapping the wait, over and photo labels. initData sets the child fragment manager `fm` and opens
 * the wait list first. Later tabs are created on their first tap, added once, and from then on
 * only hidden or shown, so each list keeps its state. Every tab tap colours its own indicator
 * strip black and the other two gray. A click on iv_main_left posts "main" on the EventBus.
 */
package com.solreren.workerhomemanager.ui.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solreren.workerhomemanager.R;
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.ui.activity.order.over.OrderOverActivity;
import com.solreren.workerhomemanager.ui.activity.order.photo.OverPhotoActivity;
import com.solreren.workerhomemanager.ui.activity.order.wait.OverWaitActivity;

public class OrderActivity extends BaseFragment {
    FragmentManager fm;
    private View show_order_photo;
    private TextView tv_order_over;
    private TextView tv_order_wait;
    private TextView tv_order_photo;
    private View show_order_over;
    private View show_order_wait;

    private OrderOverActivity orderOverActivity;
    private OverWaitActivity orderWaitActvitiy;
    private OverPhotoActivity overPhotoActivity;


    @Override
    public View onCreateMyView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_order, null);
        return view;
    }


    @Override
    protected void initViews(View view) {
        initTopBarForBoth(view, getString(R.string.order), R.drawable.btn_back, "", -1);
        tv_order_over = (TextView) view.findViewById(R.id.tv_order_over);
        tv_order_wait = (TextView) view.findViewById(R.id.tv_order_wait);
        tv_order_photo = (TextView) view.findViewById(R.id.tv_order_photo);

        show_order_over = view.findViewById(R.id.show_order_over);
        show_order_wait = view.findViewById(R.id.show_order_wait);
        show_order_photo = view.findViewById(R.id.show_order_photo);
    }

    @Override
    protected void initData() {
        // Both addFragment and showFragment use `fm`, so this must run before them; the child
        // manager nests the tabs inside this fragment's own lifecycle.
        fm = getChildFragmentManager();
        // The wait tab is created and shown here without touching the indicator colours, so the
        // first highlighted strip comes from the layout.
        orderWaitActvitiy = new OverWaitActivity();
        addFragment(orderWaitActvitiy);
        showFragment(orderWaitActvitiy);
    }

    @Override
    protected void initOnClick() {
        tv_order_over.setOnClickListener(this);
        tv_order_wait.setOnClickListener(this);
        tv_order_photo.setOnClickListener(this);
    }

    @Override
    public void onMyClick(View view) {
        switch (view.getId()) {
            case R.id.iv_main_left:
                EventBus.getDefault().post("main");
                break;
            case R.id.tv_order_wait:
                // After initData this field is already set, so this branch normally only shows the
                // existing wait list.
                if (orderWaitActvitiy == null) {
                    orderWaitActvitiy = new OverWaitActivity();
                    addFragment(orderWaitActvitiy);
                    showFragment(orderWaitActvitiy);
                } else {
                    showFragment(orderWaitActvitiy);
                }
                show_order_wait.setBackgroundColor(getResources().getColor(R.color.black));
                show_order_over.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
                show_order_photo.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
                break;
            case R.id.tv_order_over:
                // The over list is built on its first tap only; later taps reuse the same
                // instance.
                if (orderOverActivity == null) {
                    orderOverActivity = new OrderOverActivity();
                    addFragment(orderOverActivity);
                    showFragment(orderOverActivity);
                } else {
                    showFragment(orderOverActivity);
                }
                show_order_over.setBackgroundColor(getResources().getColor(R.color.black));
                show_order_wait.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
                show_order_photo.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
                break;
            case R.id.tv_order_photo:
                // As with the other tabs, the photo fragment is added once and then only hidden or
                // shown.
                if (overPhotoActivity == null) {
                    overPhotoActivity = new OverPhotoActivity();
                    addFragment(overPhotoActivity);
                    showFragment(overPhotoActivity);
                } else {
                    showFragment(overPhotoActivity);
                }
                show_order_photo.setBackgroundColor(getResources().getColor(R.color.black));
                show_order_over.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
                show_order_wait.setBackgroundColor(getResources().getColor(R.color.bg_Gray));
                break;
        }
    }

    private void init() {
    }

    /**
     * Adds into show_order_view without showing or hiding anything else, so callers follow it with
     * showFragment. Both transactions are queued and run in the order they are committed.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.show_order_view, fragment);
        // commitAllowingStateLoss keeps the commit from throwing if the host state has already
        // been saved.
        ft.commitAllowingStateLoss();

    }

    /**
     * 移除一个Fragment
     *
     * @param fragment 要移除的Fragment
     */
    public void removeFragment(Fragment fragment) {
        // Only detaches the fragment; the matching tab field is left as it is.
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(fragment);
        ft.commitAllowingStateLoss();

    }

    /**
     * 显示在最顶层
     *
     * @param fragment 要show的Fragment
     */
    public void showFragment(Fragment fragment) {
        // Hides every tab that exists, including the target, then shows the target in the same
        // transaction, so exactly one tab ends up visible.
        FragmentTransaction ft = fm.beginTransaction();
        if (orderOverActivity != null) {
            ft.hide(orderOverActivity);
        }
        if (orderWaitActvitiy != null) {
            ft.hide(orderWaitActvitiy);
        }
        if (overPhotoActivity != null) {
            ft.hide(overPhotoActivity);
        }
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }


}
