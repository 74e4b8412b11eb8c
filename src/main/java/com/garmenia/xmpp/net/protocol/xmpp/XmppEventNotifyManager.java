package com.garmenia.xmpp.net.protocol.xmpp;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the chat listeners and hands them events on the main thread. */
public class XmppEventNotifyManager {
    private static final XmppEventNotifyManager instance = new XmppEventNotifyManager();
    private final List<IXmppNotify> listeners = new CopyOnWriteArrayList<>();

    interface Event {
        void fire(IXmppNotify listener);
    }

    public static XmppEventNotifyManager getInstence() {
        return instance;
    }

    /** A listener registered twice is called once. */
    public void registerListener(IXmppNotify listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterListener(IXmppNotify listener) {
        listeners.remove(listener);
    }

    /** Events keep their order; each goes to the listeners registered when it is delivered. */
    void post(final Event event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IXmppNotify listener : listeners) {
                    if (listener.XmppIsCallbackEnable()) {
                        event.fire(listener);
                    }
                }
            }
        });
    }
}
