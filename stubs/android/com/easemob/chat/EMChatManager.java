// Stand-in for the chat SDK (no registry serves it): logs in, sends texts and polls for new ones
// through the chat relay of the app's own server (POST chat/login, chat/send, chat/fetch), and
// keeps each conversation in memory.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static final int ERROR_REFUSED = 1;
    private static final int ERROR_NETWORK = 2;
    /**
     * Incoming texts arrive by polling the relay once a second per login. The chat SDK instead
     * keeps its own connection open and pushes them, so here a message can reach listeners up to a
     * second plus one request late.
     */
    private static final long POLL_MS = 1000;
    private static final EMChatManager instance = new EMChatManager();

    private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new HashMap<EMEventListener, List<EMNotifierEvent.Event>>();
    /**
     * Listeners only ever hear onConnected, after a successful login. This stub never calls
     * onDisconnected, which the chat SDK uses to report a lost connection.
     */
    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    private final Map<String, List<EMMessage>> conversations = new HashMap<String, List<EMMessage>>();
    private String currentUser;
    /** Counts logins and logouts; a poller runs only while its login is the current one. */
    private int session;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("username", username);
                body.addProperty("password", password);
                JsonObject reply = post("chat/login", body);
                if (reply == null) {
                    callback.onError(ERROR_NETWORK, "网络连接失败");
                } else if (!reply.get("success").getAsBoolean()) {
                    callback.onError(ERROR_REFUSED, firstMessage(reply));
                } else {
                    final int mySession;
                    synchronized (EMChatManager.this) {
                        currentUser = username;
                        mySession = ++session;
                    }
                    startPoller(mySession);
                    for (EMConnectionListener l : connectionListeners()) {
                        l.onConnected();
                    }
                    callback.onSuccess();
                }
            }
        }).start();
    }

    public synchronized void logout() {
        currentUser = null;
        session++;
        conversations.clear();
    }

    synchronized boolean isLoggedIn() {
        return currentUser != null;
    }

    /** Conversations live in memory only, so there is nothing to read in. */
    public void loadAllConversations() {
    }

    /** The messages exchanged with peer so far, oldest first. */
    public synchronized List<EMMessage> getConversation(String peer) {
        List<EMMessage> list = conversations.get(peer);
        return list == null ? new ArrayList<EMMessage>() : new ArrayList<EMMessage>(list);
    }

    /** Adds the text to the conversation at once and sends it; callback (may be null) answers on a background thread. */
    public EMMessage sendTextMessage(final String to, final String text, final EMCallBack callback) {
        final EMMessage message;
        synchronized (this) {
            message = new EMMessage(currentUser, to, text);
            addToConversation(to, message);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("from", message.getFrom());
                body.addProperty("to", to);
                body.addProperty("text", text);
                JsonObject reply = post("chat/send", body);
                if (callback == null) {
                    return;
                }
                if (reply == null) {
                    callback.onError(ERROR_NETWORK, "网络连接失败");
                } else if (!reply.get("success").getAsBoolean()) {
                    callback.onError(ERROR_REFUSED, firstMessage(reply));
                } else {
                    callback.onSuccess();
                }
            }
        }).start();
        return message;
    }

    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        listeners.put(listener, Arrays.asList(events));
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    public synchronized void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public synchronized void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    private synchronized List<EMConnectionListener> connectionListeners() {
        return new ArrayList<EMConnectionListener>(connectionListeners);
    }

    private void addToConversation(String peer, EMMessage message) {
        List<EMMessage> list = conversations.get(peer);
        if (list == null) {
            list = new ArrayList<EMMessage>();
            conversations.put(peer, list);
        }
        list.add(message);
    }

    private synchronized String userOf(int mySession) {
        return mySession == session ? currentUser : null;
    }

    private void startPoller(final int mySession) {
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                String user;
                while ((user = userOf(mySession)) != null) {
                    JsonObject body = new JsonObject();
                    body.addProperty("username", user);
                    JsonObject reply = post("chat/fetch", body);
                    if (reply != null && reply.get("success").getAsBoolean() && reply.has("outDTO")) {
                        JsonArray messages = reply.getAsJsonObject("outDTO").getAsJsonArray("messages");
                        if (messages != null) {
                            for (JsonElement e : messages) {
                                JsonObject m = e.getAsJsonObject();
                                deliver(mySession, new EMMessage(m.get("from").getAsString(),
                                        m.get("to").getAsString(), m.get("text").getAsString()));
                            }
                        }
                    }
                    try {
                        Thread.sleep(POLL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "chat-poller");
        poller.setDaemon(true);
        poller.start();
    }

    /** On the main thread: the message joins its conversation, then goes to the listeners of new messages. */
    private void deliver(final int mySession, final EMMessage message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<EMEventListener> targets = new ArrayList<EMEventListener>();
                synchronized (EMChatManager.this) {
                    if (mySession != session) {
                        return;
                    }
                    addToConversation(message.getFrom(), message);
                    for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : listeners.entrySet()) {
                        if (e.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
                            targets.add(e.getKey());
                        }
                    }
                }
                for (EMEventListener l : targets) {
                    l.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
                }
            }
        });
    }

    private static String firstMessage(JsonObject reply) {
        JsonArray msgList = reply.getAsJsonArray("msgList");
        if (msgList == null || msgList.size() == 0) {
            return "";
        }
        return msgList.get(0).getAsJsonObject().get("message").getAsString();
    }

    /** POSTs body as JSON to {commonUrl}path; the reply envelope, or null when the request failed. */
    private static JsonObject post(String path, JsonObject body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(EMChat.getInstance().getBaseUrl() + path).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
            try {
                return JsonParser.parseReader(in).getAsJsonObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
