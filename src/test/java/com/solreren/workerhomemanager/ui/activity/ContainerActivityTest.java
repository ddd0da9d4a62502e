/*
 * Checks home's unread badge after sign-in, and that back from another tab returns to the main tab
 * while two backs within a second end the app.
 */
package com.solreren.workerhomemanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.ui.activity.home.MainActivity;
import com.solreren.workerhomemanager.ui.activity.infos.InforMationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

public class ContainerActivityTest extends ContainerTestBase {

    @Test
    public void badgeShowsUnreadMessagesPlusOffersAfterSignIn() throws Exception {
        signIn();
        openHome();
        waitUntil("badge", () -> badge().equals("12"));
        // The badge must sit beside the information icon, in the same parent.
        assertEquals(home.findViewById(R.id.iv_info).getParent(), ContainerActivity.badge.getParent());
    }

    @Test
    public void backGoesHomeAndTwoBacksWithinASecondExit() throws Exception {
        signIn();
        openHome();
        shown(MainActivity.class).getView().findViewById(R.id.rl_infos).performClick();
        shown(InforMationActivity.class);
        home.onBackPressed();
        shown(MainActivity.class);

        int[] exit = {-1};
        // This security manager permits everything but turns System.exit into a recorded status
        // and an exception, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // This first press at the main tab only starts the one-second window; the sleep lets
            // it lapse.
            home.onBackPressed();
            Thread.sleep(1100); // the exit's clock is the wall clock
            ShadowToast.reset();
            // A press after the window has lapsed only shows the prompt toast and kills nothing.
            home.onBackPressed();
            assertEquals("再按一次退出程序 ", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowProcess.wasKilled(Process.myPid()));
            // A second press within the second kills the process, calls exit with 0 and finishes
            // home.
            home.onBackPressed();
        } finally {
            // Restored in finally so that later tests are not affected.
            System.setSecurityManager(null);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, exit[0]);
        assertTrue(home.isFinishing());
    }
}
