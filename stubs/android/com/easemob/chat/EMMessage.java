// Stand-in for the chat SDK (no registry serves it): one text message of the stub chat client.
package com.easemob.chat;

public class EMMessage {
    private final String from;
    private final String to;
    private final String text;

    EMMessage(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.text = text;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }
}
