package com.garmenia.xmpp.bean;

import java.io.Serializable;

/** A plaza (public square) notice pushed by the server; type says what happened. */
public class PlazanotifyBean implements Serializable {
    private final String type;

    public PlazanotifyBean(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
