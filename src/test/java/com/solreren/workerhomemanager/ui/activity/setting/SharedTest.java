/*
 * Checks the share screen. It draws a QR code whose decoded text is the share link, carrying the
 * signed-in worker id as referCode. Its share button opens a chooser around a plain text send
 * whose message ends with that link.
 */
package com.solreren.workerhomemanager.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solreren.workerhomemanager.AppTestBase;
import com.solreren.workerhomemanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SharedTest extends AppTestBase {

    @Test
    public void showsTheQrCodeOfTheShareLinkAndSharesThroughTheChooser() throws Exception {
        signIn();
        SharedActivity shared = Robolectric.buildActivity(SharedActivity.class).setup().get();
        ImageView orcode = (ImageView) shared.findViewById(R.id.orcode);
        waitUntil("the QR code", () -> orcode.getDrawable() instanceof BitmapDrawable);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        Bitmap qr = ((BitmapDrawable) orcode.getDrawable()).getBitmap();
        // Copies the bitmap's ARGB pixels row by row so ZXing reads the code back from the image
        // itself, not from any field of the screen.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(shared.getString(R.string.commonUrl) + "share?referCode=10001", link);

        shared.findViewById(R.id.shared_wechat).performClick();
        Intent chooser = shadowOf(shared).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The link is the decoded one, so this proves the shared text and the code carry the same
        // address.
        assertTrue(text, text.startsWith("王建国邀请您加入工人之家") && text.endsWith(" " + link));
    }
}
