/*
 * Fragment that embeds the customer-service chat. initData reads serviceStaffId from ConfigDao,
 * writes it as userId together with showUserNick into the host activity's intent, and passes those
 * extras as arguments to a ChatFragment added to R.id.show_layout. The static activityInstance
 * points at this fragment from initData until onDestroy, and each onResume resets the EaseUI
 * notifier.
 */
package com.solreren.workerhomemanager.ui.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.workerhomemanager.voice.controller.EaseUI;
import com.workerhomemanager.voice.ui.activity.chat.ChatFragment;

/**
 * 客服聊天界面
 */
public class CustomerActivity extends BaseFragment {
    String toChatUsername;
    /**
     * 聊天的Fragment
     */
    private ChatFragment chatFragment;

    /**
     * Set in initData and cleared in onDestroy, so code elsewhere can reach the live instance or
     * see null when none exists.
     */
    public static CustomerActivity activityInstance;

    @Override
    public View onCreateMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_customer, null);
        return view;
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void initData() {
        activityInstance = this;
        toChatUsername = mConfigDao.getString("serviceStaffId");
        //聊天页面
        chatFragment = new ChatFragment();
        //传递参数给聊天Fragment
        Intent _Intent = getActivity().getIntent();
        // Writes into the host activity's own intent, so these extras stay on that intent after
        // this fragment is gone.
        _Intent.putExtra("userId", toChatUsername);
        _Intent.putExtra("showUserNick", true);
        chatFragment.setArguments(_Intent.getExtras());
        // The child fragment manager ties the chat fragment's lifecycle to this fragment.
        getChildFragmentManager().beginTransaction().add(R.id.show_layout, chatFragment).commit();

    }

    @Override
    protected void initOnClick() {
    }

    @Override
    public void onMyClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every return to the screen, so the EaseUI notifier's state is cleared while
        // the chat is visible.
        EaseUI.getInstance().getNotifier().reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityInstance = null;
    }
}
