package com.garmenia.xmpp.net.protocol.xmpp.packact;

/**
 * A server-side group chat packet. The app keeps its broadcast groups locally and sends one
 * {@link Message} per member, so no group packet is ever built or read here.
 */
public class GroupMessage {
}
