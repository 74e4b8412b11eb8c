/*
 * The callbacks that ALConnectionManager makes on each network change.
 */
package com.garmenia.xmpp.utils.android.net;

public interface ALNetworkChangedListener {
    void onDataConnectionEstablished(ALConnectionManager.ALConnectionType type);

    void onDataConnectionLost();
}
