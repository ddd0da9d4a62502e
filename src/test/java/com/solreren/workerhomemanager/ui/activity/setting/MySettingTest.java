/*
 * Walks the me tab inside the home container in one signed-in session. It shows the worker's name,
 * phone and avatar, and each list row opens its screen or a toast. The cache popup counts and
 * clears the bitmap folder, and logout clears the stored worker id so the start screen leads to
 * password login. The steps must run in this order, since the logout at the end ends the session
 * the earlier ones rely on.
 */
package com.solreren.workerhomemanager.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solreren.workerhomemanager.AppTestBase;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.ui.activity.ContainerActivity;
import com.solreren.workerhomemanager.ui.activity.login.LoginWithPwdActivity;
import com.solreren.workerhomemanager.ui.activity.login.StartActivity;
import com.solreren.workerhomemanager.ui.gui.CircleImageView;
import com.solreren.workerhomemanager.util.AttPathUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class MySettingTest extends AppTestBase {

    @Test
    public void meTabShowsTheWorkerOpensItsRowsClearsTheCacheAndLogsOut() throws Exception {
        signIn();
        // The avatar address points at the test server, whose image is 8 pixels wide; the wait
        // below tells it from any placeholder by that width.
        dao().putString("userHdpic", RuntimeEnvironment.getApplication().getString(R.string.commonUrl)
                + "127/worker-headerpic/10001.png");
        ContainerActivity home = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        waitUntil("home", () -> home.findViewById(R.id.rl_settting) != null);
        home.findViewById(R.id.rl_settting).performClick();
        // The tab is a fragment that exists only after the tap, so the wait checks the fragment,
        // its view and its visibility before any field is read.
        waitUntil("me tab", () -> me(home) != null && me(home).getView() != null && me(home).isVisible());
        View me = me(home).getView();
        assertEquals("王建国", ((TextView) me.findViewById(R.id.myself_name)).getText().toString());
        assertEquals("13800000001", ((TextView) me.findViewById(R.id.myself_login)).getText().toString());
        CircleImageView avatar = (CircleImageView) me.findViewById(R.id.myself_icon_round);
        waitUntil("avatar from the server", () -> {
            idleFor(100); // Volley's ImageLoader hands its replies on in 100 ms batches
            Drawable d = avatar.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 8;
        });

        ListView rows = (ListView) me.findViewById(R.id.myself_lv);
        // Expected target of each row in list order; null marks the version row, which shows a
        // toast instead of starting a screen.
        Class<?>[] opened = {WalletActivity.class, AboutActivity_wen.class, HelpActivity.class, null,
                FeedbackActivity.class};
        for (int i = 0; i < opened.length; i++) {
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            if (opened[i] == null) {
                assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
            } else {
                // getNextStartedActivity takes the intent off the queue, so each pass sees only
                // the screen started by its own tap.
                assertEquals(opened[i].getName(),
                        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            }
        }

        File cache = new File(AttPathUtils.getInternalDir(), "bitmap");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "picture"))) {
            out.write(new byte[2048]);
        }
        me.findViewById(R.id.rl_main_bar_right).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the 2 KB written above, and the avatar that Volley cached
        assertTrue(((TextView) popup.findViewById(R.id.btn_clear)).getText().toString().matches("清除缓存 [2-9]\\.\\dKb"));
        popup.findViewById(R.id.btn_clear).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // Clearing empties the folder but keeps it, since list() gives null for a missing
        // directory and this line would then fail.
        assertEquals(0, cache.list().length);

        me.findViewById(R.id.myself_setting_exitload).performClick();
        // Logout blanks the stored worker id before it sends the user to password login and closes
        // home.
        assertEquals("", dao().getString("workerId"));
        assertEquals(LoginWithPwdActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs 2.5 seconds of the main looper so the start screen's delayed step runs before its
        // next screen is checked.
        idleFor(2500);
        started(start, LoginWithPwdActivity.class);
    }

    /**
     * Finds the me fragment by type among the container's current fragments; null while it has not
     * been added.
     */
    private static Fragment me(ContainerActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MySettingActivity) {
                return f;
            }
        }
        return null;
    }
}
