/*
 * Drives the version row of the settings screen against the test server. The row shows the
 * installed version, and each tap asks the server. The server's offered version and its lowest
 * accepted version then decide between an optional upgrade prompt, a forced one and a toast saying
 * the app is current.
 */
package com.solreren.workerhomemanager.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.solreren.workerhomemanager.AppTestBase;
import com.solreren.workerhomemanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EditionTest extends AppTestBase {

    @Test
    public void versionRowOffersTheServersVersionOrSaysItIsTheLatest() throws Exception {
        signIn();
        EditionActivity edition = Robolectric.buildActivity(EditionActivity.class).setup().get();
        assertEquals("v 1.0", ((TextView) edition.findViewById(R.id.myself_setting_utv)).getText().toString());

        AlertDialog offer = ask(edition); // seeded: 1.1.0 offered, 1.0 still accepted
        assertEquals("1.1.0: 订单列表更流畅,修复若干问题", shadowOf(offer).getMessage().toString());
        assertEquals("以后再说", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(shadowOf(offer).isCancelable());
        offer.dismiss();

        // Offered 1.2.0, with 1.1.0 as the lowest accepted version: the installed 1.0 is now too
        // old, so the prompt cannot be cancelled and its later button has no label.
        server.setVersion("1.2.0", "1.1.0");
        AlertDialog forced = ask(edition);
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals("", forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        forced.dismiss();

        server.setVersion("1.0", "1.0");
        // Cleared first so that the null check below proves this tap raised no dialog, rather than
        // finding the forced one from before.
        ShadowAlertDialog.reset();
        edition.findViewById(R.id.rl_edition).performClick();
        waitUntil("the answer", () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Resets the shadow first, so the wait ends only on a dialog raised by this tap.
     */
    private AlertDialog ask(EditionActivity edition) throws Exception {
        ShadowAlertDialog.reset();
        edition.findViewById(R.id.rl_edition).performClick();
        waitUntil("the upgrade prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
