package com.solreren.workerhomemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solreren.workerhomemanager.core.cache.ImageDownloader;
import com.solreren.workerhomemanager.dao.ConfigDao;
import com.solreren.workerhomemanager.ui.activity.base.TaskManager;
import com.workerhomemanager.voice.controller.EaseUI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** Runs each test against a fresh in-process stub server and a fresh preference store. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // The app's singletons outlive a test; each test starts as a fresh install would.
        RequestQueue queue = (RequestQueue) field(MainApplication.class, "requestQueue").get(null);
        if (queue != null) {
            queue.stop();
        }
        field(MainApplication.class, "requestQueue").set(null, null);
        field(ConfigDao.class, "INSTANCE").set(null, null);
        field(ImageDownloader.class, "instance").set(null, null);
        field(EventBus.class, "defaultInstance").set(null, null);
        field(EaseUI.class, "instance").set(null, null);
        ((Map<?, ?>) field(TaskManager.class, "activities").get(TaskManager.getInstance())).clear();
        server = StubServer.start(8090);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected ConfigDao dao() {
        return ConfigDao.getInstance();
    }

    /** What a password login of the seeded approved worker leaves in the store. */
    protected void signIn() {
        dao().setFirstStart(false);
        dao().putString("workerId", "10001");
        dao().putString("token", "seed-token-10001");
        dao().putString("userType", "2");
        dao().putString("iphone", "13800000001");
        dao().putString("surName", "王");
        dao().putString("givenname", "建国");
        dao().putString("nickname", "王建国");
        dao().putString("userHdpic", RuntimeEnvironment.getApplication().getString(R.string.commonUrl)
                + "127/worker-headerpic/10001.png");
    }

    /** Runs the main looper until the condition holds (replies arrive from Volley's threads). */
    protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger drags the pull-to-refresh layout down by 390 px and lets go. */
    protected static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /** The same drag upwards, as for loading more (the list is scrolled to its end). */
    protected static void pullUp(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 10, 0));
    }

    /** The text of the TextView with this id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first TextView at or under view that shows exactly this text, or null. */
    protected static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The activity that `from` started last, checked to be of the given class and brought up. */
    protected <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Posts JSON to the app's server (commonUrl + path) as the app does; the reply, checked to succeed. */
    protected static JsonObject post(String path, String json) throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.commonUrl);
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(new String(get(c), StandardCharsets.UTF_8)).getAsJsonObject();
        assertTrue(reply.toString(), reply.get("success").getAsBoolean());
        return reply;
    }

    /** The body at this URL, empty unless it answers 200. */
    protected static byte[] get(String url) throws Exception {
        return get((HttpURLConnection) new URL(url).openConnection());
    }

    private static byte[] get(HttpURLConnection c) throws Exception {
        if (c.getResponseCode() != 200) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
