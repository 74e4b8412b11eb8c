/*
 * Turns each connectivity broadcast into one call to ALConnectionManager with the active network
 * at that moment.
 */
package com.garmenia.xmpp.utils.android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/** Registered for android.net.conn.CONNECTIVITY_CHANGE; passes the new state to ALConnectionManager. */
public class ALNetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the listeners
        // hear of a lost connection.
        ALConnectionManager.onNetworkChanged(cm == null ? null : cm.getActiveNetworkInfo());
    }
}
