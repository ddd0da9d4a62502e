/*
 * Checks the feedback screen: an empty submit only warns, and a typed text is sent to the server,
 * which stores it trimmed under the signed-in worker's id.
 */
package com.solreren.workerhomemanager.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.solreren.workerhomemanager.AppTestBase;
import com.solreren.workerhomemanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class FeedbackTest extends AppTestBase {

    @Test
    public void emptyFeedbackSendsNothingAndATextIsSaved() throws Exception {
        signIn();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.feedback_submit_nor).performClick();
        // Gives any outgoing request time to arrive, so the empty list below means none was sent.
        idleFor(500);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback().isEmpty());

        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("  派单太远了  ");
        feedback.findViewById(R.id.feedback_submit_nor).performClick();
        waitUntil("the answer", feedback::isFinishing);
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        // The spaces around the typed text are gone, and the worker id 10001 leads it.
        assertEquals(Collections.singletonList("10001: 派单太远了"), server.feedback());
    }
}
