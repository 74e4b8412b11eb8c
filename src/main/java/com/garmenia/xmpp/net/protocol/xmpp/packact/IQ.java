package com.garmenia.xmpp.net.protocol.xmpp.packact;

import com.garmenia.xmpp.bean.SimpleMessage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A control packet from the server: who it is from, the friend/circle notice it carries (if any)
 * and the per-group offline counts (if any).
 */
public class IQ {
    private final String from;
    private final Notify notify;
    private final ArrayList<SimpleMessage> smList;

    public IQ(String from, Notify notify, ArrayList<SimpleMessage> smList) {
        this.from = from;
        this.notify = notify;
        this.smList = smList;
    }

    public String getFrom() {
        return from;
    }

    public Notify getNotify() {
        return notify;
    }

    public ArrayList<SimpleMessage> getSmList() {
        return smList;
    }

    /** A friend or circle notice: the user it concerns, its kind and its text. */
    public static class Notify implements Serializable {
        private final String uid;
        private final String type;
        private final String body;

        public Notify(String uid, String type, String body) {
            this.uid = uid;
            this.type = type;
            this.body = body;
        }

        public String getUid() {
            return uid;
        }

        public String getType() {
            return type;
        }

        public String getBody() {
            return body;
        }
    }
}
