package com.garmenia.xmpp.net.protocol.xmpp.data;

public enum XmppConnectionState {
    /** No connection (never connected, logged out, lost, refused or kicked off). */
    XMPP_STATE_IDLE,
    XMPP_STATE_CONNECTING,
    XMPP_STATE_AUTHENTICATING,
    XMPP_STATE_LOGINED
}
