/*
 * Exercises the offers list under the home screen's info icon against the test server. Each test
 * signs in and opens home, then calls offers(count), which waits for that many rows. It then calls
 * open(list, orderNo), which taps the row with that order number and returns its detail screen.
 * The tests cover loading an offer's details and attachments, the badge falling on reading,
 * refusing, accepting and starting, the audit toasts chosen by the stored userType, a failing
 * click reported to the server's user log, pull to refresh and load more, an empty attachment
 * array, and a tab change while the offers request is still out.
 */
package com.solreren.workerhomemanager.ui.activity.infos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;
import com.solreren.workerhomemanager.ui.activity.ContainerTestBase;
import com.solreren.workerhomemanager.ui.activity.home.MainActivity;
import com.solreren.workerhomemanager.ui.activity.order.wait.OverWaitActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class OfferedOrdersTest extends ContainerTestBase {

    @Test
    public void offerDetailReadRefuseAcceptAndStart() throws Exception {
        signIn();
        openHome();
        waitUntil("badge", () -> badge().equals("12")); // the count that reading an offer lowers
        home.findViewById(R.id.iv_info).performClick();
        // Two offers are listed at first, and opening the first one is the reading that lowers the
        // badge below.
        View detail = open(offers(2), "201601050001");
        idleFor(100);
        waitUntil("details", () -> text(detail, R.id.tv_price).equals("价格面议"));
        assertEquals("北京市朝阳区望京西路12号", text(detail, R.id.tv_address));
        assertEquals("厨房水管漏水,需要更换", text(detail, R.id.tv_desc));
        ViewGroup thumbnail = (ViewGroup) detail.findViewById(R.id.rv_icon).getParent();
        // The sibling at index 1 of the attachment thumbnail shows how many attachments the offer
        // carries.
        assertEquals("2", ((TextView) thumbnail.getChildAt(1)).getText().toString());
        ImageView icon = (ImageView) detail.findViewById(R.id.rv_icon);
        // A RoundedDrawable appears only once the image loader has fetched the attachment and
        // shown it through its rounded displayer.
        waitUntil("attachment shown", () -> icon.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        waitUntil("badge lowered", () -> badge().equals("11"));

        detail.findViewById(R.id.refuse).performClick();
        // Refusing takes the offer off the list, so one row is awaited before the second order is
        // opened.
        View other = open(offers(1), "201601050002");
        idleFor(100);
        waitUntil("details", () -> text(other, R.id.tv_price).equals("200元"));
        other.findViewById(R.id.btn_accept).performClick();
        View accepted = shown(OrderInfoDetailActivity.class).getView();
        idleFor(100);
        waitUntil("accepted order", () -> text(accepted, R.id.tv_name).equals("赵先生"));
        assertEquals("13900000502", text(accepted, R.id.tv_tel));
        assertEquals("北京市海淀区中关村大街1号", text(accepted, R.id.tv_address));

        accepted.findViewById(R.id.btn_start).performClick();
        // Starting the accepted order returns to the home fragment, whose orders tile opens the
        // list of orders in progress.
        shown(MainActivity.class).getView().findViewById(R.id.rl_myorders).performClick();
        ListView working = (ListView) shown(OverWaitActivity.class).getView().findViewById(R.id.item_lv);
        // Rows are built from the adapter instead of read from laid-out children, so rows off
        // screen are checked too. While no row has the address yet, the condition is false and the
        // wait goes on.
        waitUntil("started order in progress", () -> {
            for (int i = 0; i < working.getCount(); i++) {
                View row = working.getAdapter().getView(i, null, working);
                if (text(row, R.id.tv_address).equals("北京市海淀区中关村大街1号")) {
                    return text(row, R.id.tv_status_desc).equals("已出发");
                }
            }
            return false;
        });
    }

    @Test
    public void workersNotYetApprovedGetTheAuditToasts() throws Exception {
        signIn();
        // The stored userType is changed between the two taps, so each toast is checked against
        // its own value: "1" for the audit toast on accept, "0" for the reaudit toast on refuse.
        dao().putString("userType", "1");
        openHome();
        home.findViewById(R.id.iv_info).performClick();
        View detail = open(offers(2), "201601050001");
        detail.findViewById(R.id.btn_accept).performClick();
        assertEquals(home.getString(R.string.audit), ShadowToast.getTextOfLatestToast());
        dao().putString("userType", "0");
        detail.findViewById(R.id.refuse).performClick();
        assertEquals(home.getString(R.string.reaudit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailingClickIsReportedAndTheAppKeepsRunning() throws Exception {
        signIn();
        openHome();
        // as on a device, the system names the app's own task as the running one
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = home.getComponentName();
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        home.findViewById(R.id.iv_info).performClick();
        View detail = open(offers(2), "201601050001");
        // accept before the order's details have arrived: the click handler fails on the missing order
        detail.findViewById(R.id.btn_accept).performClick();
        // The error report reaches the server's user log asynchronously, so the first entry is
        // read only once the log is non-empty.
        waitUntil("report", () -> !server.userLog().isEmpty());
        String report = server.userLog().get(0);
        // The report itself is the failure message, so a mismatch prints what was sent.
        assertTrue(report, report.contains("ContainerActivity message:"));
        idleFor(100);
        // The details still arrive after the failed click and the home activity is not finishing,
        // so the failure was reported without ending the app.
        waitUntil("details", () -> text(detail, R.id.tv_price).equals("价格面议"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void pullDownShowsANewOfferAndCloses() throws Exception {
        signIn();
        openHome();
        home.findViewById(R.id.iv_info).performClick();
        ListView list = offers(2);
        // The server gains a third offer only after the first two are shown, so only a refresh can
        // bring it in.
        server.addOffer("201601050002", "201601060008");
        ViewGroup pull = (ViewGroup) list.getParent();
        pullDown(pull);
        waitUntil("the new offer", () -> list.getCount() == 3);
        idleFor(3000); // the header closes 2 s after the pull, and its result shows for a second
        // Child 0 of the pull layout is the header and child 2 is the footer.
        assertFalse(pull.getChildAt(0).isShown());
        // Selecting the last of the three rows puts the list at its end before the pull up.
        list.setSelection(2);
        idleFor(0);
        pullUp(pull); // the whole list is here: no more to load, and the footer closes
        idleFor(1500);
        assertFalse(pull.getChildAt(2).isShown());
    }

    @Test
    public void anEmptyAttachmentArrayAndTapsBeforeTheOrderArrives() throws Exception {
        signIn();
        // The server is set to send an empty attachment array for this order, so its thumbnail
        // count ends at "0".
        server.sendEmptyComInfo("201601050002");
        openHome();
        home.findViewById(R.id.iv_info).performClick();
        View detail = open(offers(2), "201601050002");
        detail.findViewById(R.id.rv_icon).performClick(); // before the order has arrived
        idleFor(100);
        waitUntil("details", () -> text(detail, R.id.tv_price).equals("200元"));
        detail.findViewById(R.id.btn_accept).performClick();
        View accepted = shown(OrderInfoDetailActivity.class).getView();
        accepted.findViewById(R.id.rv_icon).performClick(); // before the order has arrived: nothing happens
        accepted.findViewById(R.id.btn_start).performClick();
        idleFor(100);
        waitUntil("accepted order", () -> text(accepted, R.id.tv_name).equals("赵先生"));
        ViewGroup thumbnail = (ViewGroup) accepted.findViewById(R.id.rv_icon).getParent();
        assertEquals("0", ((TextView) thumbnail.getChildAt(1)).getText().toString());
    }

    @Test
    public void noOffersArrivingAfterTheTabChanged() throws Exception {
        signIn();
        for (String orderNo : new String[] {"201601050001", "201601050002"}) {
            // Both listed orders are moved to status 8 on the server before home opens, through
            // the status request with the worker's id.
            post("FsUpdateWorkerStatusNew", "{\"workerId\":\"10001\",\"orderNo\":\"" + orderNo + "\",\"status\":\"8\"}");
        }
        openHome();
        home.findViewById(R.id.iv_info).performClick();
        View tabs = shown(InforMationActivity.class).getView();
        tabs.findViewById(R.id.pushinfo).performClick();
        waitUntil("messages", () -> messages().getCount() == 10);
        // Counting the calls made so far lets the wait below notice only the request the tab
        // change sends.
        int asked = Collections.frequency(server.called(), "FsGetWorkerOrders");
        tabs.findViewById(R.id.myinfo).performClick(); // the offers ask for their list
        tabs.findViewById(R.id.pushinfo).performClick(); // and are gone before it arrives
        waitUntil("the offers asked", () -> Collections.frequency(server.called(), "FsGetWorkerOrders") > asked);
        // The messages list must still show its ten rows once the offers have asked for their
        // list, so the offers leaving early does not disturb it.
        waitUntil("messages asked after them", () -> messages().getCount() == 10);
    }

    private ListView messages() throws Exception {
        return (ListView) shown(PushInfoActivity.class).getView().findViewById(R.id.item_lv);
    }

    /** The list of offers, once it shows this many. */
    private ListView offers(int count) throws Exception {
        ListView list = (ListView) shown(MyselfInfoActivity.class).getView().findViewById(R.id.item_lv);
        waitUntil(count + " offers", () -> list.getCount() == count);
        return list;
    }

    /** Taps the offer with this order number and returns its detail screen. */
    private View open(ListView list, String orderNo) throws Exception {
        // Every row with a matching order number is tapped, and the detail screen shown afterwards
        // is returned.
        for (int i = 0; i < list.getCount(); i++) {
            if (((WorkOrderEntity) list.getItemAtPosition(i)).orderNo.equals(orderNo)) {
                tapRow(list, i);
            }
        }
        return shown(MyselfInfoDetailActivity.class).getView();
    }
}
