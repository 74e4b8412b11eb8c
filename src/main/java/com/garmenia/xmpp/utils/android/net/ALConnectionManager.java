/*
 * Keeps a static list of network listeners. ALNetworkReceiver calls onNetworkChanged on each
 * connectivity change, and every listener hears either that a connection was established, with its
 * type, or that the connection was lost.
 */
package com.garmenia.xmpp.utils.android.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the registered listeners when the data connection comes or goes (see ALNetworkReceiver). */
public class ALConnectionManager {

    public enum ALConnectionType {
        WIFI, MOBILE, OTHER
    }

    /**
     * A copy-on-write list lets a listener add or remove listeners during the loop without a
     * ConcurrentModificationException. The loop keeps going over the list as it was when it
     * started.
     */
    private static final List<ALNetworkChangedListener> listeners = new CopyOnWriteArrayList<>();

    public static void AddNetworkChangedListener(ALNetworkChangedListener listener) {
        // Null and repeated listeners are ignored, so each listener gets each change once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeNetworkChangedListener(ALNetworkChangedListener listener) {
        listeners.remove(listener);
    }

    /** info is the active network, or null when there is none. */
    static void onNetworkChanged(NetworkInfo info) {
        for (ALNetworkChangedListener listener : listeners) {
            // A network that exists but is not yet connected counts as lost.
            if (info != null && info.isConnected()) {
                // Any type other than Wi-Fi or mobile, such as ethernet, reports OTHER.
                ALConnectionType type = info.getType() == ConnectivityManager.TYPE_WIFI ? ALConnectionType.WIFI
                        : info.getType() == ConnectivityManager.TYPE_MOBILE ? ALConnectionType.MOBILE : ALConnectionType.OTHER;
                listener.onDataConnectionEstablished(type);
            } else {
                listener.onDataConnectionLost();
            }
        }
    }
}
