package com.garmenia.xmpp.pojo;

/** The session a login opened: the own jid and the server's session id. */
public class LocalData {
    public final String jid;
    public final String sessionId;

    public LocalData(String jid, String sessionId) {
        this.jid = jid;
        this.sessionId = sessionId;
    }
}
