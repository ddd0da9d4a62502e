/*
 * Exercises the system messages tab, reached through the info icon and its tab button. It covers
 * paging ten at a time, opening a message's detail activity, the unread badge falling by one or
 * hiding, and pull to refresh. systemMessages() does the navigation and returns the list, which
 * each test then waits on.
 */
package com.solreren.workerhomemanager.ui.activity.infos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.entity.MyselfInformation;
import com.solreren.workerhomemanager.ui.activity.ContainerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class SystemMessagesTest extends ContainerTestBase {

    @Test
    public void pagesOfTenLoadMoreDetailAndRead() throws Exception {
        signIn();
        openHome();
        waitUntil("badge", () -> badge().equals("12")); // the count that reading a message lowers
        ListView list = systemMessages();
        waitUntil("first page", () -> list.getCount() == 10);

        // Selecting row 9, the last of the first page, puts the list at its end, so the pull up
        // asks for the next page, which here holds the remaining two.
        list.setSelection(9);
        idleFor(0);
        pullUp((View) list.getParent());
        waitUntil("second page", () -> list.getCount() == 12);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(((MyselfInformation) list.getItemAtPosition(i)).msgID);
        }
        // Messages come newest first, from id 12 down to 1, with the second page appended after
        // the first.
        assertEquals("[12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1]", ids.toString());
        // The latest dialog, the loading one, must be closed once the second page has arrived.
        assertFalse("loading dialog closed", ShadowDialog.getLatestDialog().isShowing());

        tapRow(list, 0);
        // Tapping a row starts a separate activity, so the test waits for Robolectric to record
        // the start.
        waitUntil("detail started", () -> shadowOf(home).peekNextStartedActivity() != null);
        PushInfoDetailActivity detail = started(home, PushInfoDetailActivity.class);
        assertEquals("工具补贴", ((TextView) detail.findViewById(R.id.myinfo_detail_title)).getText().toString());
        assertEquals("认证师傅可申请工具补贴,详情咨询客服。",
                ((TextView) detail.findViewById(R.id.myinfo_detail_content)).getText().toString());
        waitUntil("badge lowered", () -> badge().equals("11"));
    }

    @Test
    public void readingTheLastUnreadHidesTheBadge() throws Exception {
        signIn();
        // With no first login and one unread message, the badge starts at "1" and reading any
        // message should hide it.
        dao().setFirstLogin(false);
        dao().putPushCount(1);
        openHome();
        assertEquals("1", badge());
        ListView list = systemMessages();
        waitUntil("first page", () -> list.getCount() == 10);
        tapRow(list, 2);
        waitUntil("detail started", () -> shadowOf(home).peekNextStartedActivity() != null);
        started(home, PushInfoDetailActivity.class);
        waitUntil("badge hidden", () -> badge().equals("hidden"));
    }

    @Test
    public void pullDownShowsANewMessage() throws Exception {
        signIn();
        openHome();
        ListView list = systemMessages();
        waitUntil("first page", () -> list.getCount() == 10);
        server.addMessage("10001", "春节安排", "春节期间正常接单。");
        pullDown((View) list.getParent());
        waitUntil("the new message first",
                () -> "13".equals(((MyselfInformation) list.getItemAtPosition(0)).msgID));
        // The refresh reloads the first page: message 13 now leads and the list still shows ten
        // rows, not eleven.
        assertEquals(10, list.getCount());
    }

    private ListView systemMessages() throws Exception {
        home.findViewById(R.id.iv_info).performClick();
        shown(InforMationActivity.class).getView().findViewById(R.id.pushinfo).performClick();
        return (ListView) shown(PushInfoActivity.class).getView().findViewById(R.id.item_lv);
    }
}
