/*
 * Checks the three ways the app starts. A first start shows the guide. The guide's last page leads
 * to password login and clears the first-start flag. A stored worker goes straight to the home
 * container with the push alias set to the worker's id.
 */
package com.solreren.workerhomemanager.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.solreren.workerhomemanager.AppTestBase;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.ui.activity.ContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import cn.jpush.android.api.JPushInterface;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstStartShowsTheGuide() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // 2.5 s of idle time lets the start screen's delayed hand-off run before the started
        // intent is read.
        idleFor(2500);
        started(start, GuideActivity.class);
        assertTrue(start.isFinishing());
    }

    @Test
    public void guideLastPageEntersPasswordLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.hvp_pager);
        pager.setCurrentItem(2, false);
        idleFor(100);
        View enter = null;
        // The pager keeps neighbouring pages as children, so the button taken is the one on
        // screen; if none is shown, enter stays null and the click throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_enter);
            enter = button.isShown() ? button : enter;
        }
        enter.performClick();
        started(guide, LoginWithPwdActivity.class);
        assertTrue(guide.isFinishing());
        assertFalse(dao().isFirstStart());
    }

    @Test
    public void storedWorkerGoesStraightHome() throws Exception {
        signIn();
        // The static alias field is cleared first, so the value read at the end can only come from
        // this launch.
        Field alias = JPushInterface.class.getDeclaredField("alias");
        alias.setAccessible(true);
        alias.set(null, null);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idleFor(2500);
        final ContainerActivity home = started(start, ContainerActivity.class);
        waitUntil("home tiles", () -> {
            // The tile may not exist until the home fragment is inflated, hence the null check
            // before isShown.
            View tile = home.findViewById(R.id.rl_sub_order);
            return tile != null && tile.isShown();
        });
        assertTrue(home.findViewById(R.id.rl_myorders).isShown());
        assertEquals("push alias", "10001", alias.get(null));
    }
}
