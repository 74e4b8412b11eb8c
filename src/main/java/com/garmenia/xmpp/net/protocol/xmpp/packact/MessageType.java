package com.garmenia.xmpp.net.protocol.xmpp.packact;

/**
 * Kinds of chat message. The int form (the "mtype" attribute on the wire) is the ordinal order
 * below: TEXT_MSG 0 ... REVOKED 6.
 */
public enum MessageType {
    TEXT_MSG, Voice_MSG, IMAGE_MSG, VIDEO_MSG, CARD, ESCAPCHEAT, REVOKED;

    public static int getTypeInt(MessageType type) {
        return type == null ? 0 : type.ordinal();
    }

    /** Unknown numbers fall back to TEXT_MSG. */
    public static MessageType getMessageType(int type) {
        MessageType[] all = values();
        return type >= 0 && type < all.length ? all[type] : TEXT_MSG;
    }
}
