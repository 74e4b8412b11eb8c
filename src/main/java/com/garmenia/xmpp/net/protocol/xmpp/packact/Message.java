/*
 * Builds outgoing 1:1 chat stanzas and rebuilds incoming ones. fromStanza and toXml use the same
 * attribute names (id, from, to, mtype, date, revokeid, fromnick, smallpicture, imageurl,
 * voiceurl, duration, bob) and the same body element. Stanza does the escaping and parsing for
 * both. A packet sent with toXml and parsed again gives back the same fields.
 */
package com.garmenia.xmpp.net.protocol.xmpp.packact;

import com.garmenia.xmpp.net.protocol.xmpp.util.Stanza;

import java.util.UUID;

/**
 * A 1:1 chat packet. The id and the date (epoch ms) are set when the packet is made, so a local
 * copy built from it matches what goes out.
 */
public class Message {
    /**
     * A random UUID with its dashes removed, 32 hex characters. fromStanza replaces it with the
     * received id when there is one.
     */
    private String msgId = UUID.randomUUID().toString().replace("-", "");
    /**
     * The creation time. fromStanza overwrites it with the sender's date when that date parses.
     */
    private long date = System.currentTimeMillis();
    private final String from;
    private final String to;
    private MessageType type = MessageType.TEXT_MSG;
    private String body;
    private String msgIdForRevoke;
    private String fromNick;
    private String smallpicture;
    private String imageUrl;
    private String voiceUrl;
    private int duration;
    private String bob;

    public Message(String fromJid, String toJid) {
        this.from = fromJid;
        this.to = toJid;
    }

    /** Rebuilds a received {@code <message>} stanza. */
    public static Message fromStanza(Stanza s) {
        Message m = new Message(s.attr("from"), s.attr("to"));
        if (s.attr("id") != null) {
            m.msgId = s.attr("id");
        }
        // Long.parseLong(null) also throws NumberFormatException, so a missing date keeps the
        // arrival time just as a malformed one does.
        try {
            m.date = Long.parseLong(s.attr("date"));
        } catch (NumberFormatException e) {
            // keeps the arrival time
        }
        // intAttr gives 0 for a missing or non-numeric mtype, and 0 maps to TEXT_MSG. For example,
        // mtype="2" gives IMAGE_MSG.
        m.type = MessageType.getMessageType(s.intAttr("mtype"));
        m.body = s.body;
        m.msgIdForRevoke = s.attr("revokeid");
        m.fromNick = s.attr("fromnick");
        m.smallpicture = s.attr("smallpicture");
        m.imageUrl = s.attr("imageurl");
        m.voiceUrl = s.attr("voiceurl");
        // A missing duration reads as 0. toXml leaves 0 out, so the round trip keeps it absent.
        m.duration = s.intAttr("duration");
        m.bob = s.attr("bob");
        return m;
    }

    public String toXml() {
        // Stanza.attr writes nothing for a null value, so unset fields add no attribute. Duration
        // goes out only when positive. A null body writes no body element, and parsing that stanza
        // gives a null body again. The date goes out as its decimal epoch milliseconds.
        return "<message" + Stanza.attr("id", msgId) + Stanza.attr("from", from) + Stanza.attr("to", to)
                + Stanza.attr("mtype", MessageType.getTypeInt(type)) + Stanza.attr("date", date)
                + Stanza.attr("revokeid", msgIdForRevoke) + Stanza.attr("fromnick", fromNick)
                + Stanza.attr("smallpicture", smallpicture) + Stanza.attr("imageurl", imageUrl)
                + Stanza.attr("voiceurl", voiceUrl) + Stanza.attr("duration", duration > 0 ? duration : null)
                + Stanza.attr("bob", bob) + ">"
                + (body == null ? "" : "<body>" + Stanza.escape(body) + "</body>") + "</message>";
    }

    public String getMsgId() {
        return msgId;
    }

    public long getDate() {
        return date;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMsgIdForRevoke() {
        return msgIdForRevoke;
    }

    public void setMsgIdForRevoke(String msgIdForRevoke) {
        this.msgIdForRevoke = msgIdForRevoke;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public String getSmallpicture() {
        return smallpicture;
    }

    public void setSmallpicture(String smallpicture) {
        this.smallpicture = smallpicture;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getBob() {
        return bob;
    }

    public void setBob(String bob) {
        this.bob = bob;
    }
}
