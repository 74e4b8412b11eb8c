package com.garmenia.xmpp.bean;

import java.io.Serializable;

/** A conversation summary: its id (a uid or group id) and how many messages wait unread. */
public class SimpleMessage implements Serializable {
    private final String id;
    private final int count;

    public SimpleMessage(String id, int count) {
        this.id = id;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }
}
