/*
 * Signs in, opens the home screen and drives the order screens reached from its tiles against
 * StubServer. These are the waiting, finished and photo tabs, the settle screen and the payment QR
 * screen. Tests change server state directly with call(...), which posts JSON the way the app
 * does. They then pull down or reopen a screen and wait for the rows, buttons, toasts or stored
 * photos that should follow. offline(...) stops the server for one step and restarts it on the
 * commonUrl port in a finally block, so the failure paths run without leaving the server down.
 * Fragments shown inside home are found with shown(...) and activities started from home with
 * started(...), while list rows are found by the address text they contain.
 */
package com.solreren.workerhomemanager.ui.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.ui.activity.ContainerTestBase;
import com.solreren.workerhomemanager.ui.activity.home.MainActivity;
import com.solreren.workerhomemanager.ui.activity.infos.MyselfInfoActivity;
import com.solreren.workerhomemanager.ui.activity.order.over.OrderOverActivity;
import com.solreren.workerhomemanager.ui.activity.order.over.OrderOverDetailActivity;
import com.solreren.workerhomemanager.ui.activity.order.pay.PayActivity;
import com.solreren.workerhomemanager.ui.activity.order.photo.OrderPhotoDetailActivity;
import com.solreren.workerhomemanager.ui.activity.order.photo.OverPhotoActivity;
import com.solreren.workerhomemanager.ui.activity.order.wait.OrderWaitDetailActivity;
import com.solreren.workerhomemanager.ui.activity.order.wait.OverWaitActivity;
import com.solreren.workerhomemanager.ui.gui.camera.CameraActivity;
import com.solreren.workerhomemanager.util.RSAUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Jobs 15 to 18: the order screens reached from the home tiles 我的订单 and 提交订单. */
@Config(qualifiers = "w411dp-h891dp")
public class OrderJobsTest extends ContainerTestBase {
    private static final String JINRONG = "北京市西城区金融街3号"; // 201601040004, departed
    private static final String DONGZHIMEN = "北京市东城区东直门南大街5号"; // 201601040003, not departed
    private static final String LIZE = "北京市丰台区丽泽路20号"; // 201601040005, paused
    private static final String SANLITUN = "北京市朝阳区三里屯路19号"; // 201601030006, finished

    @Test
    public void waitTabDepartsAndPausesOrders() throws Exception {
        // list(...) taps the tab and returns the tab fragment's ListView.
        ListView list = list(orders(), R.id.tv_order_wait, OverWaitActivity.class);
        waitUntil("rows", () -> list.getChildCount() == 3);
        assertEquals("已出发", status(list, JINRONG));
        assertEquals("已暂停", status(list, LIZE));
        assertEquals("未出发", status(list, DONGZHIMEN));
        // The row button toggles the status: a departed order is paused, and a paused one departs
        // again.
        click(row(list, JINRONG).findViewById(R.id.btn_change_status));
        waitUntil("paused", () -> "已暂停".equals(status(list, JINRONG)));
        click(row(list, LIZE).findViewById(R.id.btn_change_status));
        waitUntil("resumed", () -> "已出发".equals(status(list, LIZE)));

        open(list, DONGZHIMEN);
        OrderWaitDetailActivity detail = shown(OrderWaitDetailActivity.class);
        waitUntil("detail", () -> "201601040003".equals(text(detail.getView(), R.id.tv_orderno)));
        // A not-departed order shows only start and stop, with stop disabled; each later step
        // checks which of the four buttons the new status shows.
        assertButtons(detail, R.id.btn_start, R.id.btn_stop);
        assertFalse(detail.getView().findViewById(R.id.btn_stop).isEnabled());
        click(detail.getView().findViewById(R.id.btn_start));
        waitUntil("departed", () -> shows(detail, R.id.btn_submit));
        assertButtons(detail, R.id.btn_submit, R.id.btn_stop);
        click(detail.getView().findViewById(R.id.btn_stop));
        waitUntil("paused", () -> shows(detail, R.id.btn_begin));
        assertButtons(detail, R.id.btn_begin, R.id.btn_submit);
        assertFalse(detail.getView().findViewById(R.id.btn_submit).isEnabled());
        click(detail.getView().findViewById(R.id.btn_begin));
        waitUntil("resumed", () -> shows(detail, R.id.btn_stop));
        // Submitting opens the settle screen for this same order.
        click(detail.getView().findViewById(R.id.btn_submit));
        SubOrderActivity sub = shown(SubOrderActivity.class);
        waitUntil("order to settle", () -> "201601040003".equals(text(sub.getView(), R.id.tv_orderno)));
    }

    @Test
    public void waitTabEmptiesOnceItsLastOrderIsSettled() throws Exception {
        ListView list = list(orders(), R.id.tv_order_wait, OverWaitActivity.class);
        waitUntil("rows", () -> list.getCount() == 3);
        for (String no : new String[] {"201601040003", "201601040004", "201601040005"}) {
            // Changes each waiting order's status on the server directly; per the test's name,
            // status 3 settles it.
            call("FsUpdateWorkerStatusNew", "{'userId':'u','workerId':'10001','orderNo':'" + no + "','status':'3'}");
        }
        // The list's parent is the pull-to-refresh container.
        pullDown((View) list.getParent());
        waitUntil("no rows", () -> list.getCount() == 0);
    }

    /** Its load failed, so the order isn't there: the thumbnail opens nothing. */
    @Test
    public void waitDetailWhoseLoadFailedIgnoresTheThumbnail() throws Exception {
        ListView list = list(orders(), R.id.tv_order_wait, OverWaitActivity.class);
        waitUntil("rows", () -> list.getChildCount() == 3);
        // The detail is opened while the server is down; nextToasts(1) waits for its one failure
        // toast before offline restarts the server.
        offline(() -> {
            open(list, DONGZHIMEN);
            nextToasts(1);
        });
        click(shown(OrderWaitDetailActivity.class).getView().findViewById(R.id.rv_icon));
        settle();
        // An empty user log and no started activity show that tapping the thumbnail requested and
        // opened nothing.
        assertEquals(new ArrayList<String>(), server.userLog());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Network errors of status changes that come once home is gone (the worker left) are dropped. */
    @Test
    public void failedStatusRepliesAfterHomeIsGoneAreDropped() throws Exception {
        // Loads the departed order, priced at 260元, on the settle screen.
        SubOrderActivity sub = subOrder("260元");
        click(sub.getView().findViewById(R.id.iv_main_left));
        ListView list = list(orders(), R.id.tv_order_wait, OverWaitActivity.class);
        waitUntil("rows", () -> list.getChildCount() == 3);
        // Both requests fail while offline, and home is destroyed before their failure replies
        // run; the test passes as long as settle() runs those replies without an exception.
        offline(() -> {
            row(list, JINRONG).findViewById(R.id.btn_change_status).performClick();
            sub.getView().findViewById(R.id.btn_offline).performClick();
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
            settle();
        });
    }

    @Test
    public void submitShowsQrCodeAndOfflineSettles() throws Exception {
        SubOrderActivity sub = subOrder("260元");
        click(sub.getView().findViewById(R.id.tv_change_money));
        // The change-money dialog's view is the EditText for the new price.
        AlertDialog money = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(money).getView()).setText("180");
        click(money.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("180元", text(sub.getView(), R.id.tv_money));
        click(sub.getView().findViewById(R.id.btn_submit));
        PayActivity pay = shown(PayActivity.class);
        ImageView code = (ImageView) pay.getView().findViewById(R.id.orcode);
        waitUntil("QR code", () -> code.getDrawable() instanceof BitmapDrawable);
        // Asks the server for the QR code with the same order, the new price and the reason; the
        // decoded image must hold the same text.
        String qr = call("FsGetWorkerQrCode", "{'workerId':'10001','orderNo':'201601040004','planSum':'180',"
                + "'modifyReason':'更换全屋开关面板'}").get("qrCode").getAsString();
        assertEquals(qr, decode(((BitmapDrawable) code.getDrawable()).getBitmap()));

        click(pay.getView().findViewById(R.id.iv_main_left));
        SubOrderActivity again = shown(SubOrderActivity.class);
        // Going back from payment keeps the entered 180元.
        waitUntil("price kept", () -> "180元".equals(text(again.getView(), R.id.tv_money)));
        // Settling offline returns to home, and the order then appears on the finished tab.
        click(again.getView().findViewById(R.id.btn_offline));
        shown(MainActivity.class);
        ListView over = list(orders(), R.id.tv_order_over, OrderOverActivity.class);
        waitUntil("finished row", () -> row(over, JINRONG) != null);
    }

    @Test
    public void negotiablePriceIsNotSubmitted() throws Exception {
        // Signs in and opens home here because the info screen has to be checked before any tile
        // is used.
        signIn();
        openHome();
        home.findViewById(R.id.iv_info).performClick();
        ListView offers = (ListView) shown(MyselfInfoActivity.class).getView().findViewById(R.id.item_lv);
        waitUntil("the offered rows", () -> offers.getChildCount() == 2);
        // The offered 望京 order shows a negotiable price instead of an amount.
        assertEquals("价格面议", text(row(offers, "北京市朝阳区望京西路12号"), R.id.tv_price)); // 201601050001
        home.findViewById(R.id.iv_main).performClick();
        // Moves that order through statuses 0 and 1 on the server, so the settle screen loads it
        // (checked by subOrder below).
        call("FsUpdateWorkerStatusNew", "{'userId':'u501','workerId':'10001','orderNo':'201601050001','status':'0'}");
        call("FsUpdateWorkerStatusNew", "{'userId':'u501','workerId':'10001','orderNo':'201601050001','status':'1'}");
        SubOrderActivity sub = subOrder("价格面议");
        click(sub.getView().findViewById(R.id.btn_submit));
        // Submitting without a price is refused with the remoney toast, and no payment screen is
        // added.
        assertEquals(home.getString(R.string.remoney), ShadowToast.getTextOfLatestToast());
        assertNull(find(home.getSupportFragmentManager(), PayActivity.class));

        // an entered 0 is refused the same way, before any request
        click(sub.getView().findViewById(R.id.tv_change_money));
        AlertDialog money = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(money).getView()).setText("0");
        click(money.getButton(AlertDialog.BUTTON_POSITIVE));
        // Clears earlier toasts so that the next assertion reads only the toast from this submit.
        ShadowToast.reset();
        click(sub.getView().findViewById(R.id.btn_submit));
        assertEquals(home.getString(R.string.remoney), ShadowToast.getTextOfLatestToast());
        idleFor(100);
        assertNull(find(home.getSupportFragmentManager(), PayActivity.class));
        // The refusal happens before any QR code request reaches the server.
        assertFalse(server.called().contains("FsGetWorkerQrCode"));
    }

    /** Settling offline asks SubOrderActivity for the QR code and the status; submitting asks PayActivity. */
    @Test
    public void qrCodeRequestFailureTellsOfTheNetwork() throws Exception {
        SubOrderActivity sub = subOrder("260元");
        String neterror = home.getString(R.string.neterror);
        // The server stays down for the whole try block and is restarted in finally.
        server.stop();
        ShadowToast.reset();
        try {
            sub.getView().findViewById(R.id.btn_offline).performClick();
            // Two failure toasts appear, one for the QR code request and one for the status
            // request.
            assertEquals(Arrays.asList(neterror, neterror), nextToasts(2)); // the QR code's and the status's
            click(sub.getView().findViewById(R.id.btn_submit));
            shown(PayActivity.class);
            // Payment adds a third toast for its own failed request.
            waitUntil("PayActivity's toast", () -> ShadowToast.shownToastCount() == 3);
            assertEquals(neterror, ShadowToast.getTextOfLatestToast());
        } finally {
            server = StubServer.start(new URL(home.getString(R.string.commonUrl)).getPort());
        }
    }

    @Test
    public void finishedOrderGetsPhotosAndMemo() throws Exception {
        ListView list = list(orders(), R.id.tv_order_over, OrderOverActivity.class);
        waitUntil("rows", () -> row(list, SANLITUN) != null);
        open(list, SANLITUN);
        // The finished-order detail is an activity started from home, not a fragment shown in it.
        OrderOverDetailActivity detail = started(home, OrderOverDetailActivity.class);
        // Also waits for the private bucketUrl field, read by reflection, so that the upload keys
        // have loaded before photos are added.
        waitUntil("detail and upload keys", () -> "201601030006".equals(text(detail.getWindow().getDecorView(),
                R.id.tv_orderno)) && field(detail, "bucketUrl") != null);
        assertEquals(detail.getString(R.string.order_details), text(detail.getWindow().getDecorView(), R.id.tv_main_title));
        click(detail.findViewById(R.id.btn_start));
        // Confirming with no photo is refused with a toast.
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());

        // Each child of menuLayout is a photo slot.
        LinearLayout slots = (LinearLayout) detail.findViewById(R.id.menuLayout);
        ShadowActivity.IntentForResult camera = pick(detail, slots.getChildAt(0), "拍照");
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The camera's result is delivered with result code 100 and the file path in the "path"
        // extra.
        shadowOf(detail).receiveResult(camera.intent, 100, new Intent().putExtra("path", image("camera.png")));
        waitUntil("first photo stored", () -> photos("201601030006").size() == 1);
        idleFor(1000); // the app names each photo by the clock's ms: the next one comes later
        ShadowActivity.IntentForResult gallery = pick(detail, slots.getChildAt(1), "手机相册");
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // The gallery's result is RESULT_OK with a file Uri as its data.
        shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(image("picked.png")))));
        waitUntil("second photo stored", () -> photos("201601030006").size() == 2);

        ((EditText) detail.findViewById(R.id.et_memo)).setText("已完工,现场已清理");
        click(detail.findViewById(R.id.btn_start));
        waitUntil("memo sent", detail::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("", "已完工,现场已清理"), photos("201601030006")); // with the last photo
        // The order then moves to the photo tab.
        ListView photo = list(orders(), R.id.tv_order_photo, OverPhotoActivity.class);
        waitUntil("photo tab row", () -> row(photo, SANLITUN) != null);
    }

    /** Its loads failed: the thumbnail opens nothing, and a picture taken with no upload keys isn't reported. */
    @Test
    public void finishedOrderDetailWhoseLoadsFailed() throws Exception {
        ListView list = list(orders(), R.id.tv_order_over, OrderOverActivity.class);
        waitUntil("rows", () -> row(list, SANLITUN) != null);
        // A one-element array lets the lambda hand the started activity out.
        OrderOverDetailActivity[] detail = new OrderOverDetailActivity[1];
        offline(() -> {
            open(list, SANLITUN);
            detail[0] = started(home, OrderOverDetailActivity.class);
            nextToasts(2); // the order's and the upload keys'
        });
        click(detail[0].findViewById(R.id.rv_icon));
        ShadowActivity.IntentForResult camera = pick(detail[0],
                ((ViewGroup) detail[0].findViewById(R.id.menuLayout)).getChildAt(0), "拍照");
        shadowOf(detail[0]).receiveResult(camera.intent, 100, new Intent().putExtra("path", image("camera.png")));
        settle();
        // No user log entries and no FsUploadImage call: without upload keys the photo is not
        // reported.
        assertEquals(new ArrayList<String>(), server.userLog());
        assertFalse(server.called().contains("FsUploadImage"));
    }

    @Test
    public void photoTabShowsPhotosAndOpensTheTappedOne() throws Exception {
        // Image URLs under commonUrl + "worker-headerpic/", which the stub server serves.
        String oss = RuntimeEnvironment.getApplication().getString(R.string.commonUrl) + "worker-headerpic/";
        for (String n : new String[] {"a", "b"}) {
            String url = oss + n + ".png";
            // Uploads two photos for the order, with a validID that RSAUtils computes for worker
            // 10001 and its seeded token.
            call("FsUploadImage", "{'workerId':'10001','orderNo':'201601030006','imageUrl':'" + url + "','validID':'"
                    + RSAUtils.getValidID("10001", "seed-token-10001") + "'}");
        }
        // Per the test, status 4 places the order on the photo tab.
        call("FsUpdateWorkerStatusNew", "{'userId':'u506','workerId':'10001','orderNo':'201601030006','status':'4'}");
        ListView list = list(orders(), R.id.tv_order_photo, OverPhotoActivity.class);
        waitUntil("rows", () -> row(list, SANLITUN) != null);
        call("FsGetWorkerQrCode", "{'workerId':'10001','orderNo':'201601030006','planSum':'180'}"); // repriced since
        open(list, SANLITUN);
        OrderPhotoDetailActivity detail = shown(OrderPhotoDetailActivity.class);
        ViewGroup grid = (ViewGroup) detail.getView().findViewById(R.id.multiImagView);
        // The grid's first child holds one cell per photo.
        waitUntil("grid", () -> grid.isShown() && grid.getChildCount() > 0);
        assertEquals("180元", text(detail.getView(), R.id.tv_price));
        ViewGroup cells = (ViewGroup) grid.getChildAt(0);
        assertEquals(2, cells.getChildCount());
        click(cells.getChildAt(1));
        // Tapping the second cell opens the pager on photo 2 of 2.
        Activity pager = started(home, ImagePagerActivity.class);
        assertEquals("2/2", text(pager.getWindow().getDecorView(), R.id.indicator));

        click(detail.getView().findViewById(R.id.iv_main_left));
        open(list, SANLITUN); // again: each screen that gets the order shows its 2 photos once
        settle();
        // Reopening must not add the photos again: the count stays at two, not four.
        assertEquals(2, ((ViewGroup) grid.getChildAt(0)).getChildCount());
    }

    @Test
    public void photoTabPullDownShowsAnOrderPhotographedMeanwhile() throws Exception {
        ListView list = list(orders(), R.id.tv_order_photo, OverPhotoActivity.class);
        // One row is shown before the order is photographed.
        waitUntil("rows", () -> list.getChildCount() == 1);
        call("FsUpdateWorkerStatusNew", "{'userId':'u506','workerId':'10001','orderNo':'201601030006','status':'4'}");
        ViewGroup pull = (ViewGroup) list.getParent();
        pullDown(pull);
        // The header, the first child of the pull container, shows while the refresh runs.
        assertTrue(pull.getChildAt(0).isShown());
        waitUntil("the photographed order", () -> list.getCount() == 2 && row(list, SANLITUN) != null);
        idleFor(3000); // the header closes 2 s after the pull, and its result shows for a second
        assertFalse(pull.getChildAt(0).isShown());
    }

    // ---- helpers ----

    interface Step {
        /**
         * Lets lambdas passed to offline throw checked exceptions.
         */
        void run() throws Exception;
    }

    /** Runs the step with the stub server down; it is up again afterwards. */
    private void offline(Step step) throws Exception {
        server.stop();
        try {
            step.run();
        } finally {
            // The app's base URL is fixed, so the server has to restart on the same port as
            // commonUrl.
            server = StubServer.start(new URL(home.getString(R.string.commonUrl)).getPort());
        }
    }

    /** Lets the app's requests under way reach the server and their replies run. */
    private static void settle() throws Exception {
        // The requests run on other threads, so real time must pass before idling the main looper
        // can run their replies; 500 ms is a fixed allowance.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen's tile (the signed-in worker's home is opened first). */
    private void tile(int id) throws Exception {
        // Only the first tile in a test signs in and opens home; later tiles reuse it.
        if (home == null) {
            signIn();
            openHome();
        }
        click(shown(MainActivity.class).getView().findViewById(id));
    }

    private OrderActivity orders() throws Exception {
        tile(R.id.rl_myorders);
        return shown(OrderActivity.class);
    }

    /** 提交订单, with the departed order loaded at this price. */
    private SubOrderActivity subOrder(String money) throws Exception {
        tile(R.id.rl_sub_order);
        SubOrderActivity sub = shown(SubOrderActivity.class);
        // Waits until the price field reads the given text, for example "260元".
        waitUntil("order to settle", () -> money.equals(text(sub.getView(), R.id.tv_money)));
        return sub;
    }

    private ListView list(OrderActivity orders, int tab, Class<? extends Fragment> type) throws Exception {
        click(orders.getView().findViewById(tab));
        return (ListView) shown(type).getView().findViewById(R.id.item_lv);
    }

    /** Taps a view; home posts a screen's data 100 ms after showing it, so that much time passes. */
    private void click(View view) throws Exception {
        // Tapping a view that isn't shown fails the test.
        assertTrue(view.isShown());
        view.performClick();
        idleFor(100);
    }

    private void open(ListView list, String address) throws Exception {
        View row = row(list, address);
        // Clicks the row at its adapter position, as a user tap would; the item id passed is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        idleFor(100);
    }

    private static View row(ListView list, String address) {
        // Scans only the rows the ListView has laid out and returns null when none contains the
        // address.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), address) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String status(ListView list, String address) {
        View row = row(list, address);
        // Returns null when the row isn't there, so waitUntil can keep polling.
        return row == null ? null : text(row, R.id.tv_status_desc);
    }

    private static boolean shows(Fragment f, int id) {
        return f.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Exactly these of the four status buttons show. */
    private static void assertButtons(Fragment detail, int... visible) {
        // Checks membership with a word-boundary regex on the array text: for visible {12, 3} the
        // text is "[12, 3]", so id 2 doesn't match because 1 and 2 have no boundary between them,
        // while 3 matches.
        String ids = java.util.Arrays.toString(visible);
        for (int id : new int[] {R.id.btn_start, R.id.btn_stop, R.id.btn_submit, R.id.btn_begin}) {
            assertEquals(ids + " " + id, ids.matches(".*\\b" + id + "\\b.*"), shows(detail, id));
        }
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Taps a photo slot and the action sheet's choice; returns what it started for a result. */
    private ShadowActivity.IntentForResult pick(Activity detail, View slot, String choice) throws Exception {
        click(slot);
        click(withText(detail.getWindow().getDecorView(), choice));
        // Takes the activity started for a result, which the test then answers with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    /** A real small PNG file. */
    private static String image(String name) throws Exception {
        // A 40×30 image whose left and right halves have different colours.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                img.setRGB(x, y, x < 20 ? 0x3366CC : 0xFFCC00);
            }
        }
        // A temp file whose absolute path is returned for the result intents.
        File file = File.createTempFile(name, ".png");
        ImageIO.write(img, "png", file);
        return file.getAbsolutePath();
    }

    /** The memos ("" for none) of the order's photos (userType 1) whose pictures the stub OSS serves. */
    private List<String> photos(String orderNo) throws Exception {
        // Reads the order with flag 1 and a validID computed for worker 10001 and its seeded
        // token.
        JsonObject order = call("FsGetOrderInfo", "{'workerId':'10001','orderNo':'" + orderNo + "','flag':'1',"
                + "'validID':'" + RSAUtils.getValidID("10001", "seed-token-10001") + "'}").getAsJsonObject("orderInfo");
        List<String> memos = new ArrayList<String>();
        for (int i = 0; order.has("comInfo") && i < order.getAsJsonArray("comInfo").size(); i++) {
            JsonObject c = order.getAsJsonArray("comInfo").get(i).getAsJsonObject();
            // Counts only photos of userType 1 whose file URL downloads to a non-empty body.
            if (c.get("userType").getAsInt() == 1 && get(c.get("fileUrl").getAsString()).length > 0) {
                memos.add(c.has("memo") ? c.get("memo").getAsString() : "");
            }
        }
        return memos;
    }

    /** Calls the stub server as the app does (single quotes stand for double ones); its outDTO. */
    private static JsonObject call(String fs, String json) throws Exception {
        // Replaces single quotes with double ones, so {'a':'1'} is sent as {"a":"1"}.
        return post(fs, json.replace('\'', '"')).getAsJsonObject("outDTO");
    }

    /** The texts of the next n toasts, each read as it shows (the app reuses one Toast for all). */
    private static List<String> nextToasts(int n) throws Exception {
        List<String> texts = new ArrayList<String>();
        // Gives up after 15 s of real time, so the list may hold fewer than n texts.
        for (long end = System.currentTimeMillis() + 15000; texts.size() < n && System.currentTimeMillis() < end;) {
            int shown = ShadowToast.shownToastCount();
            // Runs one main-looper task at a time and checks the toast count after each, so each
            // text is read before a later toast replaces it. When the looper is idle, it sleeps 20
            // ms to let background replies arrive.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            if (ShadowToast.shownToastCount() > shown) {
                texts.add(ShadowToast.getTextOfLatestToast());
            }
        }
        return texts;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Reads the pixels as luminance, binarizes them and decodes them as a QR code; ZXing
        // throws when no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }
}
