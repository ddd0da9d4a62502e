/*
 * Shows one conversation as plain text lines labelled by sender, rebuilt from the SDK's stored
 * conversation at each resume. While resumed, it listens for new messages and marks its view as
 * shown in EaseUI, so the notifier stays quiet; pause undoes both. Sent texts are listed at once,
 * and a failed send only raises a toast.
 */
package com.workerhomemanager.voice.ui.activity.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.solreren.workerhomemanager.R;
import com.workerhomemanager.voice.controller.EaseUI;

/**
 * Single chat with the peer named by the argument "userId": the conversation so far, new messages
 * from the peer as they arrive, and a box to send a text.
 */
public class ChatFragment extends Fragment implements EMEventListener {
    private String toChatUsername;
    private String peerName;
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private EditText inputView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Arguments must be set, with userId naming the peer; it keys the conversation and the
        // sender check.
        toChatUsername = args.getString("userId");
        // With the nick shown, the peer appears as the service staff; otherwise by its user name.
        peerName = args.getBoolean("showUserNick", false) ? "客服" : toChatUsername;
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        listView = (ListView) view.findViewById(R.id.chat_list);
        inputView = (EditText) view.findViewById(R.id.et_sendmessage);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so each resume rebuilds the list from the stored conversation instead of
        // appending it twice.
        adapter.clear();
        for (EMMessage message : EMChatManager.getInstance().getConversation(toChatUsername)) {
            append(message);
        }
        // Only new-message events are delivered, and only between resume and pause.
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
        // Registering the view lets the notifier tell that this chat is on screen.
        EaseUI.getInstance().chatShown(getView());
    }

    @Override
    public void onPause() {
        EMChatManager.getInstance().unregisterEventListener(this);
        EaseUI.getInstance().chatGone(getView());
        super.onPause();
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        EMMessage message = (EMMessage) event.getData();
        // Messages from any other sender are dropped here and not shown in this chat.
        if (toChatUsername != null && toChatUsername.equals(message.getFrom())) {
            append(message);
        }
    }

    private void send() {
        String text = inputView.getText().toString().trim();
        // Blank or whitespace-only input sends nothing and leaves the box as it was.
        if (text.length() == 0) {
            return;
        }
        inputView.setText("");
        // The application context is taken now, so the failure toast does not depend on this
        // fragment still being attached.
        final Context appContext = getActivity().getApplicationContext();
        // The returned message is listed right away, before the send completes, and it stays even
        // if sending fails.
        append(EMChatManager.getInstance().sendTextMessage(toChatUsername, text, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
                // The callback may run off the main thread, and a toast must be shown from the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, "消息发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        }));
    }

    private void append(EMMessage message) {
        // A message from the peer shows peerName; any other, such as one this user sent, shows the
        // local label.
        String who = toChatUsername.equals(message.getFrom()) ? peerName : "我";
        adapter.add(who + ": " + message.getText());
        listView.setSelection(adapter.getCount() - 1);
    }
}
