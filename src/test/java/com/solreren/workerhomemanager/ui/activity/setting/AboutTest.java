package com.solreren.workerhomemanager.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.solreren.workerhomemanager.AppTestBase;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.ui.activity.login.LoginWithPwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;

public class AboutTest extends AppTestBase {

    @Test
    public void aboutAndHelpLoadTheirPagesAndTheAgreementLinkOpensAbout() throws Exception {
        AboutActivity_wen aboutUs = Robolectric.buildActivity(AboutActivity_wen.class).setup().get();
        servedPage(aboutUs, "/eservice/index.html");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        servedPage(help, "/eservice/workerhelp.html");

        // a volume key leaves the page open; back without history closes it
        help.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(help.isFinishing());
        closedByBack(help);
        closedByBack(aboutUs);

        LoginWithPwdActivity login = Robolectric.buildActivity(LoginWithPwdActivity.class).setup().get();
        login.findViewById(R.id.tv_login_agreement).performClick();
        AboutActivity about = started(login, AboutActivity.class);
        assertNull(loaded(about)); // the link passes the address "", which is not a web address
        closedByBack(about);
    }

    /** Back without history closes the page; a second back, while it closes, is taken too. */
    private static void closedByBack(Activity page) {
        for (int i = 0; i < 2; i++) {
            page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(page.isFinishing());
        }
    }

    /** The page loads this path from the app's server, which answers it with HTML. */
    private static void servedPage(Activity page, String path) throws Exception {
        String url = loaded(page);
        assertEquals(page.getString(R.string.commonUrl) + path.substring(1), url);
        assertTrue(new String(get(url), StandardCharsets.UTF_8).startsWith("<html>"));
    }

    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
