package com.solreren.workerhomemanager.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.solreren.workerhomemanager.AppTestBase;
import com.solreren.workerhomemanager.ui.activity.home.MainActivity;

import org.robolectric.Robolectric;

/** The signed-in worker's home (ContainerActivity) and the screens it shows. */
public abstract class ContainerTestBase extends AppTestBase {
    protected ContainerActivity home;

    /** Opens home as the launch does after sign-in (the store is set up by the caller). */
    protected void openHome() throws Exception {
        home = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        shown(MainActivity.class);
    }

    /** Waits until a screen (fragment, at any depth) of this class is shown and returns it. */
    protected <T extends Fragment> T shown(Class<T> type) throws Exception {
        Fragment[] found = new Fragment[1];
        waitUntil(type.getSimpleName() + " shown",
                () -> (found[0] = find(home.getSupportFragmentManager(), type)) != null);
        return type.cast(found[0]);
    }

    protected static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (f != null && f.isVisible()) {
                Fragment inner = type.isInstance(f) ? f : find(f.getChildFragmentManager(), type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    protected void tapRow(ListView list, int position) {
        shadowOf(list).performItemClick(position);
    }

    protected String badge() {
        return ContainerActivity.badge.isShown() ? ContainerActivity.badge.getText().toString() : "hidden";
    }
}
