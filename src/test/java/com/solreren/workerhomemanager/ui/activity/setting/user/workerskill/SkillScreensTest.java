package com.solreren.workerhomemanager.ui.activity.setting.user.workerskill;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.solreren.workerhomemanager.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SkillScreensTest extends AppTestBase {

    /**
     * The three developer screens send fixed ids; the server knows no worker 1000000010 or 1000000023.
     * Updating goes through the add function (the server adds or updates by category).
     */
    @Test
    public void eachSkillScreenSendsItsRequestAndShowsTheServersAnswer() throws Exception {
        for (Class<? extends Activity> screen : new Class[] {AddSkillActivity.class, DelSkillActivity.class,
                UpdateSkillActivity.class}) {
            ShadowToast.reset();
            Robolectric.buildActivity(screen).setup();
            waitUntil(screen.getSimpleName() + "'s answer", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(screen.getSimpleName(), "用户不存在,请重新登录", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Arrays.asList("FsAddWorkerskill", "FsDelWorkerskill", "FsAddWorkerskill"), server.called());
    }
}
