package com.garmenia.xmpp.pojo;

/** Handed to XmppLoginedEvent when a login succeeds; the listeners read nothing from it. */
public class LocalData {
}
