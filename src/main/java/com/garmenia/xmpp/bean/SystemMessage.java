package com.garmenia.xmpp.bean;

import java.io.Serializable;

/** A notice from the service itself (not from a user). */
public class SystemMessage implements Serializable {
    private final String body;
    private final long date;

    public SystemMessage(String body, long date) {
        this.body = body;
        this.date = date;
    }

    public String getBody() {
        return body;
    }

    public long getDate() {
        return date;
    }
}
