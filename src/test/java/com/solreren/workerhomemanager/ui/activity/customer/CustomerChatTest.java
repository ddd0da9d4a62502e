/*
 * Drives the customer-service chat end to end against the stub server's chat relay, which plays
 * the staff account kefu01. One test sends and receives in the chat tab and checks that a
 * notification appears only while the chat is hidden. The other checks the toasts shown when the
 * chat cannot start or its login fails.
 */
package com.solreren.workerhomemanager.ui.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solreren.workerhomemanager.AppTestBase;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.ui.activity.ContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CustomerChatTest extends AppTestBase {

    @Test
    public void workerChatsWithTheServiceStaff() throws Exception {
        signIn();
        final ContainerActivity home = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        // Home fetches the worker's chat account after sign-in; the tab is tapped only once that
        // account is stored.
        waitUntil("the chat account", () -> "w10001".equals(dao().getString("userUcId")));

        home.findViewById(R.id.iv_customer).performClick();
        waitUntil("the chat with the staff", () -> shownChat(home) != null);

        EditText input = (EditText) shownChat(home).getRootView().findViewById(R.id.et_sendmessage);
        input.setText("空调漏水怎么处理?");
        ((View) input.getParent()).findViewById(R.id.btn_send).performClick();
        // The sent line is listed before the relay has it.
        assertEquals("我: 空调漏水怎么处理?", last(lines(home)));
        // Fetching as kefu01 shows what the staff side received.
        waitUntil("the message at the relay", () -> relay("chat/fetch", "username", "kefu01")
                .toString().contains("空调漏水怎么处理?"));

        relay("chat/send", "from", "kefu01", "to", "w10001", "text", "请先关闭电源");
        waitUntil("the staff reply", () -> "客服: 请先关闭电源".equals(last(lines(home))));
        ShadowNotificationManager notes = shadowOf(
                (NotificationManager) home.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
        // With the chat on screen, the reply is listed and no notification is raised.
        assertEquals(0, notes.size());

        home.findViewById(R.id.iv_main).performClick();
        // Lets the tab switch settle so the chat view is hidden before the next message arrives.
        idleFor(100);
        relay("chat/send", "from", "kefu01", "to", "w10001", "text", "师傅稍后联系您");
        waitUntil("the notifier", () -> notes.size() == 1);
        // The title carries the count, here one message.
        assertEquals("收到1条客服消息",
                notes.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        home.findViewById(R.id.iv_customer).performClick();
        waitUntil("the chat again", () -> shownChat(home) != null);
        // Reopening rebuilds the list from the stored conversation: the sent text, the reply and
        // the message that came while the chat was hidden.
        assertEquals(3, lines(home).size());
        assertEquals("客服: 师傅稍后联系您", last(lines(home)));
        // The notification is expected to be gone once the chat shows again.
        assertEquals(0, notes.size());
    }

    @Test
    public void chatTabTellsWhyTheChatCannotStart() throws Exception {
        signIn();
        // With a stale token the chat cannot start, and tapping the tab only shows a toast.
        dao().putString("token", "stale-token");
        ContainerActivity home = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        home.findViewById(R.id.iv_customer).performClick();
        assertEquals("客服模块启动失败,请稍后重试!", ShadowToast.getTextOfLatestToast());

        // Storing the chat settings directly skips the fetch; the wrong password then makes the
        // chat login fail, and no chat is shown.
        dao().putString("userUcId", "w10001");
        dao().putString("userUcpwd", "wrong");
        dao().putString("appKey", "solreren#workerhome");
        dao().putString("serviceStaffId", "kefu01");
        ContainerActivity again = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        again.findViewById(R.id.iv_customer).performClick();
        waitUntil("the login toast", () -> "即时通讯登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shownChat(again) == null);
    }

    /** The chat list on screen, or null. */
    private static ListView shownChat(ContainerActivity home) {
        return find(home.getWindow().getDecorView());
    }

    private static ListView find(View v) {
        // Only a list that is actually shown counts, so a chat in a hidden tab is not found.
        if (v.getId() == R.id.chat_list && v.isShown()) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> lines(ContainerActivity home) {
        ListView list = shownChat(home);
        List<String> lines = new ArrayList<String>();
        // Reads the lines from the list's adapter, so they include rows scrolled out of view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add((String) list.getAdapter().getItem(i));
        }
        return lines;
    }

    private static String last(List<String> lines) {
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }

    /** A call to the stub server's chat relay, as the staff's side makes it. */
    private static JsonObject relay(String path, String... keyValues) throws Exception {
        JsonObject body = new JsonObject();
        // Arguments are key and value in turn, so their count must be even.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.addProperty(keyValues[i], keyValues[i + 1]);
        }
        // post also fails the test unless the relay answers with success.
        return post(path, body.toString());
    }
}
