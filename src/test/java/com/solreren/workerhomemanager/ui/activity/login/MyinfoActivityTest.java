/*
 * Drives the personal data screen as a worker would, opening it from the settings tab's header.
 * Its rows are 0 avatar, 1 name, 2 gender, 3 phone, 4 address, 5 id number, 6 bank card, 7 trades
 * and 8 profile, and each leads to an editor activity or a choice sheet. Robolectric only records
 * started activities, so open() builds each one from the recorded intent and back() hands a
 * finished child's result to its starter. The right bar button submits, and serverInfo() reads
 * what the server then holds, so tests check both screen and server.
 */
package com.solreren.workerhomemanager.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solreren.workerhomemanager.AppTestBase;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.core.lib.wheelview.WheelView;
import com.solreren.workerhomemanager.ui.activity.ContainerActivity;
import com.solreren.workerhomemanager.ui.activity.setting.user.AddIndustryActivity;
import com.solreren.workerhomemanager.ui.activity.setting.user.IndustryActivity;
import com.solreren.workerhomemanager.ui.activity.setting.user.ProfilesActivity;
import com.solreren.workerhomemanager.ui.activity.setting.user.UpdateAddressActivity;
import com.solreren.workerhomemanager.ui.activity.setting.user.UpdateBankActivity;
import com.solreren.workerhomemanager.ui.activity.setting.user.UpdateIdNoActivity;
import com.solreren.workerhomemanager.ui.activity.setting.user.UpdateNickActivity;
import com.solreren.workerhomemanager.ui.gui.camera.CameraActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Personal data (job 7), avatar (job 8) and trades (job 9), from the "me" tab's header. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyinfoActivityTest extends AppTestBase {

    /**
     * Set by openMyinfo and read by fromHeader and by the steps that return home, so openMyinfo
     * must run first in each test.
     */
    private ContainerActivity home;

    @Test
    public void editedDataIsSubmittedAndShownOnTheNextVisit() throws Exception {
        final MyinfoActivity info = openMyinfo();
        // The id number row fills only once the worker's data has arrived, so it marks the end of
        // loading.
        waitUntil("the worker's data", () -> "110101198001010011".equals(row(info, 5)));
        assertEquals("王建国", row(info, 1));
        assertEquals("13800000001", row(info, 3));

        UpdateNickActivity nick = edit(info, 1, UpdateNickActivity.class);
        type(nick, R.id.et_nick_name, "小明");
        // The given name is typed first, and the surname step then checks its empty toast; the
        // name row afterwards joins surname and given name.
        saveEmptyThen(nick, R.id.et_nick_surname, R.id.bank_save, "请输入姓氏", "李");
        back(info, nick);
        assertEquals("李小明", row(info, 1));

        // The gender row opens a sheet instead of an editor, and the choice updates the row at
        // once.
        tapRow(info, 2);
        tapButton(info, "女");
        assertEquals("女", row(info, 2));

        UpdateAddressActivity address = edit(info, 4, UpdateAddressActivity.class);
        saveEmptyThen(address, R.id.et_address_info, R.id.address_save, "请输入地址", "上海市浦东新区世纪大道1号");
        back(info, address);

        UpdateIdNoActivity idNo = edit(info, 5, UpdateIdNoActivity.class);
        saveEmptyThen(idNo, R.id.et_id_no, R.id.idNo_save, "请输入身份证号", "310101199002020022");
        back(info, idNo);
        assertEquals("310101199002020022", row(info, 5));

        UpdateBankActivity bank = edit(info, 6, UpdateBankActivity.class);
        // The bank type comes from a sheet, and the chosen one is stored as bank code "1003",
        // checked at the end.
        bank.findViewById(R.id.card_type).performClick();
        tapButton(bank, "中国建设银行");
        assertEquals("中国建设银行", ((TextView) bank.findViewById(R.id.card_type)).getText().toString());
        saveEmptyThen(bank, R.id.card_number, R.id.bank_save, "请输入银行卡号码", "6217000010002000300");
        back(info, bank);
        assertEquals("6217000010002000300", row(info, 6));

        ProfilesActivity profile = edit(info, 8, ProfilesActivity.class);
        saveEmptyThen(profile, R.id.et_profiles, R.id.profiles_save, "请输入个人简介", "擅长电路改造");
        back(info, profile);

        // After submitting, the test waits until the local store holds the new surname before
        // closing the screen.
        info.findViewById(R.id.rl_main_bar_right).performClick();
        waitUntil("the saved data reloaded", () -> "李".equals(dao().getString("surName")));
        // Closing the data screen passes its result to home, whose header then shows the new full
        // name.
        info.findViewById(R.id.iv_main_left).performClick();
        back(home, info);
        waitUntil("the header's new name", () ->
                "李小明".equals(((TextView) home.findViewById(R.id.myself_name)).getText().toString()));

        final MyinfoActivity again = fromHeader();
        waitUntil("the saved data", () -> "310101199002020022".equals(row(again, 5)));
        assertEquals("李小明", row(again, 1));
        assertEquals("女", row(again, 2));
        // The address and profile rows show only a "set" marker, so their values are checked in
        // the local store instead.
        assertEquals("已设置", row(again, 4));
        assertEquals("6217000010002000300", row(again, 6));
        assertEquals("已设置", row(again, 8));
        assertEquals("上海市浦东新区世纪大道1号", dao().getString("addressInfo"));
        assertEquals("1003", dao().getString("bankCode"));
        assertEquals("擅长电路改造", dao().getString("userSign"));
    }

    @Test
    public void submittingOneEditedRowKeepsTheOthersOnTheServer() throws Exception {
        final MyinfoActivity info = openMyinfo();
        waitUntil("the worker's data", () -> "110101198001010011".equals(row(info, 5)));
        UpdateAddressActivity address = edit(info, 4, UpdateAddressActivity.class);
        type(address, R.id.et_address_info, "上海市浦东新区世纪大道1号");
        address.findViewById(R.id.address_save).performClick();
        back(info, address);
        info.findViewById(R.id.rl_main_bar_right).performClick();
        waitUntil("the address saved", () -> "上海市浦东新区世纪大道1号".equals(
                serverInfo().getAsJsonObject("userAddress").get("addressInfo").getAsString()));
        // Only the address was edited, so the bank and profile values still on the server show
        // that the submit kept the rows left alone.
        JsonObject kept = serverInfo();
        assertEquals("1002", kept.get("bankCode").getAsString());
        assertEquals("中国工商银行", kept.get("bankName").getAsString());
        assertEquals("十年水电安装经验", kept.get("userSign").getAsString());
    }

    @Test
    public void backFromTheEditorsKeepsTheWorkersData() throws Exception {
        final MyinfoActivity info = openMyinfo();
        waitUntil("the worker's data", () -> "110101198001010011".equals(row(info, 5)));
        // Rows and editors pair by index, and each editor is left by back press with nothing
        // typed.
        int[] rows = {4, 5, 6, 8};
        Class<?>[] editors = {UpdateAddressActivity.class, UpdateIdNoActivity.class, UpdateBankActivity.class,
                ProfilesActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Activity editor = edit(info, rows[i], editors[i].asSubclass(Activity.class));
            editor.onBackPressed();
            back(info, editor);
        }
        // Backing out must not clear the rows, and the submit that follows must send the unchanged
        // values.
        assertEquals("110101198001010011", row(info, 5));
        assertEquals("6222020200001234567", row(info, 6));
        info.findViewById(R.id.rl_main_bar_right).performClick();
        waitUntil("the data submitted", () -> server.called().contains("FsUpdateCustomerInfo"));
        JsonObject kept = serverInfo();
        assertEquals("110101198001010011", kept.get("idNo").getAsString());
        assertEquals("十年水电安装经验", kept.get("userSign").getAsString());
    }

    @Test
    public void avatarFromCameraAndGalleryReachesOssUnderTheAppsUrl() throws Exception {
        final MyinfoActivity info = openMyinfo();
        // 0xFF286EC8 is the colour the seeded avatar is expected to show. The private bucket field
        // is non-null once the upload keys have been fetched.
        waitUntil("the seeded avatar and the upload keys", () -> avatarIs(info, 0xFF286EC8)
                && ReflectionHelpers.getField(info, "bucket") != null);

        tapRow(info, 0);
        tapButton(info, "拍照");
        CameraActivity camera = open(info, CameraActivity.class);
        // The camera screen asks for a capture into a given file. The test plays the camera by
        // writing a red photo there and returning RESULT_OK with no data.
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(output.getPath()), Color.RED);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // The camera screen finishes after the capture, and its result goes back to the data
        // screen.
        back(info, camera);
        assertAvatar(info, Color.RED);

        tapRow(info, 0);
        tapButton(info, "手机相册");
        // The gallery is reached through a chooser, and the intent it wraps is a pick of any image
        // type.
        Intent chooser = shadowOf(info).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        File picked = new File(info.getCacheDir(), "gallery.jpg");
        photo(picked, Color.BLUE);
        Uri uri = Uri.parse("content://media/external/images/media/77");
        // The content resolver serves the blue photo under a media URI, which comes back as the
        // pick's result data.
        shadowOf(info.getContentResolver()).registerInputStream(uri, new FileInputStream(picked));
        shadowOf(info).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // The pick result goes straight to the data screen, so no child has to be passed back,
        // only time given for the picture to load.
        idleFor(100);
        assertAvatar(info, Color.BLUE);
    }

    @Test
    public void tradesAreAddedOnTheWheelsLimitedToThreeAndSwipedAway() throws Exception {
        final MyinfoActivity info = openMyinfo();
        waitUntil("the worker's data", () -> "已设置".equals(row(info, 7)));
        final IndustryActivity industry = edit(info, 7, IndustryActivity.class);
        // The worker starts with two trades, so one added on the wheels reaches the limit of
        // three.
        waitUntil("the trades", () -> trades(industry).equals("水工 10年,木工 6年"));

        industry.findViewById(R.id._industry_add).performClick();
        AddIndustryActivity add = open(industry, AddIndustryActivity.class);
        WheelView type = (WheelView) add.findViewById(R.id.worker_type);
        WheelView years = (WheelView) add.findViewById(R.id.worker_year);
        // The type wheel is dragged by one item and the years wheel by four, and each wheel's
        // child at index 2 is read as its selected value.
        drag(type, 1);
        drag(years, 4);
        assertEquals("电工", ((TextView) type.getChildAt(2)).getText().toString());
        assertEquals("5", ((TextView) years.getChildAt(2)).getText().toString());
        add.findViewById(R.id._save).performClick();
        waitUntil("the trade saved", add::isFinishing);
        back(industry, add);
        waitUntil("the new trade listed", () -> trades(industry).equals("水工 10年,木工 6年,电工 5年"));

        industry.findViewById(R.id._industry_add).performClick();
        // A fourth trade is refused with a toast, and no add screen is started.
        assertEquals("最多只能添加3个工种", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(industry).getNextStartedActivity());

        ListView list = (ListView) industry.findViewById(R.id.skill_listView);
        View first = list.getChildAt(0);
        // The swipe runs from 80% to 50% of the list width at the first row's vertical centre over
        // 100 ms, a leftward drag that reveals that row's delete button.
        float y = first.getTop() + first.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() * 0.8f, y, 0);
        touch(list, MotionEvent.ACTION_MOVE, list.getWidth() * 0.5f, y, 50);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() * 0.5f, y, 100);
        idleFor(100);
        View delete = withText(first, "删除");
        assertTrue(delete.isShown());
        delete.performClick();
        waitUntil("the trade removed", () -> trades(industry).equals("木工 6年,电工 5年"));
        StringBuilder kept = new StringBuilder();
        // After the delete, the server's skill list must hold the two remaining trades, in the
        // same order.
        for (JsonElement trade : serverInfo().getAsJsonArray("skillInfo")) {
            kept.append(trade.getAsJsonObject().get("categoryName").getAsString()).append(' ');
        }
        assertEquals("木工 电工 ", kept.toString());
        industry.findViewById(R.id.iv_main_left).performClick();
        back(info, industry);
    }

    // ---- helpers: the screens as a user works them ----

    /** Saving the field empty shows the editor's toast; saving it with the value goes through. */
    private void saveEmptyThen(Activity editor, int field, int save, String emptyToast, String value) {
        // The field is cleared before the first save so it always meets an empty field, whatever
        // the editor held.
        type(editor, field, "");
        editor.findViewById(save).performClick();
        assertEquals(emptyToast, ShadowToast.getTextOfLatestToast());
        type(editor, field, value);
        editor.findViewById(save).performClick();
    }

    private MyinfoActivity openMyinfo() throws Exception {
        signIn();
        home = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        home.findViewById(R.id.rl_settting).performClick();
        idleFor(100);
        return fromHeader();
    }

    private MyinfoActivity fromHeader() {
        home.findViewById(R.id.myselfinfo_rl).performClick();
        return open(home, MyinfoActivity.class);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each open consumes one recorded
     * start. The activity is built from that intent, so its extras reach it.
     */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the row at this list position and brings up the editor it opens. */
    private <T extends Activity> T edit(MyinfoActivity info, int position, Class<T> type) {
        tapRow(info, position);
        return open(info, type);
    }

    /**
     * The finished child's result goes back to the screen that started it, before that screen
     * restarts: the order the platform keeps up to targetSdk 31 (the manifest's).
     */
    private void back(Activity parent, Activity child) {
        // receiveResult matches the child's starting intent to the request the parent made with
        // it.
        assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idleFor(100);
    }

    private ListView list(Activity info) {
        ListView list = (ListView) info.findViewById(R.id.myInfo_lv);
        // The short idle lets pending layout and data updates show before rows are read.
        idleFor(100);
        return list;
    }

    private void tapRow(Activity info, int position) {
        ListView list = list(info);
        // ListView keeps children only for laid-out rows, so the child index is the position less
        // the first visible position; the position also serves as the item id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idleFor(100);
    }

    /** The value shown in a row of the personal data list (1 to 8; 0 is the avatar). */
    private String row(Activity info, int position) {
        ListView list = list(info);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // A row not laid out yet gives null, so a wait comparing against it stays false instead of
        // throwing.
        if (row == null) {
            return null;
        }
        return ((TextView) row.findViewById(R.id.myInfo_item_description)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the view with this text (a sheet's choice). */
    private void tapButton(Activity screen, String text) {
        // The search starts at the screen's window decor view, so any view in that window with the
        // text can be tapped.
        withText(screen.getWindow().getDecorView(), text).performClick();
        idleFor(100);
    }

    /** The trades listed, as "name years" joined by commas. */
    private String trades(IndustryActivity industry) {
        ListView list = (ListView) industry.findViewById(R.id.skill_listView);
        idleFor(100);
        StringBuilder shown = new StringBuilder();
        // Only laid-out rows are read, and two rows give, for example, "水工 10年,木工 6年".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            shown.append(i == 0 ? "" : ",")
                    .append(((TextView) row.findViewById(R.id.tv_category_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_skill_years)).getText());
        }
        return shown.toString();
    }

    /** A finger drags the wheel up slowly by this many items and lets go. */
    private void drag(WheelView wheel, int items) {
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // Each move goes a quarter of a row height and comes 200 ms after the last, which keeps
        // the drag slow. For example, items = 1 with 40-pixel rows makes four 10-pixel moves over
        // 800 ms. The last move repeats the end point 300 ms later and the release comes 300 ms
        // after that, so the finger is at rest when it lets go.
        float step = wheel.getChildAt(0).getHeight() / 4f;
        long t = 0;
        touch(wheel, MotionEvent.ACTION_DOWN, x, y, t);
        for (int i = 1; i <= items * 4; i++) {
            touch(wheel, MotionEvent.ACTION_MOVE, x, y - i * step, t += 200);
        }
        touch(wheel, MotionEvent.ACTION_MOVE, x, y - items * 4 * step, t += 300);
        touch(wheel, MotionEvent.ACTION_UP, x, y - items * 4 * step, t + 300);
        idleFor(100);
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // Every event uses down time 0, and each is recycled after dispatch because obtain takes
        // it from a pool.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A real JPEG photo of one colour. */
    private static void photo(File file, int rgb) throws Exception {
        // The photo is 64 by 48 pixels of one colour. The parent folders are made first, and the
        // assert fails if no JPEG writer was found.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        file.getParentFile().mkdirs();
        assertTrue(ImageIO.write(image, "jpg", file));
    }

    /**
     * The avatar row shows the new picture (of about this colour), the app's copy reached the stub
     * OSS, and the server's avatar URL is the one the app built and serves that copy.
     */
    private void assertAvatar(final MyinfoActivity info, int color) throws Exception {
        assertTrue(avatarIs(info, color));
        // The private baseUrl is the URL the app built for the upload, and the server must come to
        // store that same URL as the avatar.
        final String built = ReflectionHelpers.getField(info, "baseUrl");
        waitUntil("the server's avatar URL", () -> built.equals(serverInfo().get("userHdpic").getAsString()));
        // The bytes of the app's local copy must equal what the built URL serves, proving the
        // uploaded picture is the one kept.
        final byte[] sent = Files.readAllBytes(new File(dao().getLocalUrl()).toPath());
        waitUntil("the picture on OSS", () -> Arrays.equals(sent, get(built)));
    }

    /** The avatar row shows a picture of about this colour. */
    private boolean avatarIs(MyinfoActivity info, int color) {
        ImageView icon = (ImageView) list(info).getChildAt(0).findViewById(R.id.myInfo_item_icon);
        // setImageBitmap(null), while a picture is loading, leaves a BitmapDrawable without one
        Bitmap shown = icon.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) icon.getDrawable()).getBitmap() : null;
        if (shown == null) {
            return false;
        }
        // The centre pixel is compared with a tolerance of 40 per channel, since JPEG coding and
        // scaling shift colours; a pixel of (250, 6, 2) passes for Color.RED.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40
                && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /** The worker's data as the server holds it. */
    private static JsonObject serverInfo() throws Exception {
        // The server's answer carries the worker's data under outDTO.
        return post("FsGetCustomerInfo", "{\"workerId\":\"10001\"}").getAsJsonObject("outDTO");
    }
}
