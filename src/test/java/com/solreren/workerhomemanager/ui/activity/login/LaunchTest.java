package com.solreren.workerhomemanager.ui.activity.login;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solreren.workerhomemanager.AppTestBase;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.ui.activity.ContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstStartShowsTheGuide() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idleFor(2500);
        started(start, GuideActivity.class);
        assertTrue(start.isFinishing());
    }

    @Test
    public void storedWorkerGoesStraightHome() throws Exception {
        signIn();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idleFor(2500);
        final ContainerActivity home = started(start, ContainerActivity.class);
        waitUntil("home tiles", () -> {
            View tile = home.findViewById(R.id.rl_sub_order);
            return tile != null && tile.isShown();
        });
        assertTrue(home.findViewById(R.id.rl_myorders).isShown());
    }
}
