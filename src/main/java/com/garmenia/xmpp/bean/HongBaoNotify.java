package com.garmenia.xmpp.bean;

import java.io.Serializable;

/** A red-packet status change pushed by the server. */
public class HongBaoNotify implements Serializable {
    private final String status;

    public HongBaoNotify(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
