/*
 * Runs one chat connection at a time, with the manager's lock as the single point that decides
 * which session is current. xmppLogin replaces the session and starts its reader thread. That
 * thread connects, opens the stream, logs in when the server answers, and then turns each incoming
 * line into events. Every event and state change goes through fire, update or end, and these are
 * dropped once the session is no longer current. Sending runs on the caller's thread and is
 * serialized by the session's own lock.
 */
package com.garmenia.xmpp.net.protocol.xmpp;

import android.content.Context;
import android.util.Log;

import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.net.protocol.xmpp.data.DeviceInfo;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppData;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.xmpp.net.protocol.xmpp.util.Stanza;
import com.garmenia.xmpp.pojo.LocalData;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The chat connection: one session at a time over a plain TCP socket, one stanza per line (see
 * {@link Stanza}). The session reads on its own thread and reports through
 * {@link XmppEventNotifyManager}; a session that was replaced or closed reports nothing more.
 */
public class XmppMSGManager {
    private static final String TAG = "XmppMSGManager";
    /**
     * The connect timeout, in milliseconds.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final XmppMSGManager instance = new XmppMSGManager();

    private final XmppEventNotifyManager events = XmppEventNotifyManager.getInstence();
    private Session session;
    /**
     * Read and written only while holding the manager's lock.
     */
    private XmppConnectionState state = XmppConnectionState.XMPP_STATE_IDLE;

    public static XmppMSGManager getInstence() {
        return instance;
    }

    public synchronized boolean isLogined() {
        return state == XmppConnectionState.XMPP_STATE_LOGINED;
    }

    /** Connects and logs in on a background thread; an earlier session is dropped first. */
    public synchronized void xmppLogin(Context context, XmppData data) {
        // Closing the old session first lets its reader thread see it is no longer current, so its
        // later end(this) and any events it fires are ignored.
        if (session != null) {
            session.close(false);
        }
        session = new Session(data);
        setState(XmppConnectionState.XMPP_STATE_CONNECTING);
        new Thread(session, "xmpp-" + data.getUsername()).start();
    }

    /** Blocking write, so callers use a worker thread. Without a login the packet is not sent. */
    public void xmppSendChatMessage(Message msg) {
        Session s;
        synchronized (this) {
            // The session is read under the lock, but the write happens outside it, so a slow
            // socket write does not hold the manager's lock that the reader thread needs.
            s = isLogined() ? session : null;
        }
        if (s != null) {
            s.send(msg.toXml());
        }
    }

    /** Logs out: says goodbye to the server and closes the session. */
    public synchronized void clear() {
        if (session == null) {
            return;
        }
        // The login state is captured here because setState below changes it.
        boolean wasLogined = isLogined();
        session.close(true);
        // Clearing the session first means the closing reader thread finds it is no longer
        // current, so it reports no connection-lost event after a deliberate logout.
        session = null;
        setState(XmppConnectionState.XMPP_STATE_IDLE);
        if (wasLogined) {
            events.post(l -> l.XmppLogoutEvent());
        }
    }

    /**
     * Every caller holds the manager's lock. Nothing is posted when the state is unchanged.
     */
    private void setState(final XmppConnectionState newState) {
        final XmppConnectionState last = state;
        if (last != newState) {
            state = newState;
            events.post(l -> l.XmppConnectStateChangedEvent(newState, last));
        }
    }

    /** Events and state changes of a session count only while it is the current one. */
    private synchronized void fire(Session s, XmppEventNotifyManager.Event e) {
        if (s == session) {
            events.post(e);
        }
    }

    private synchronized void update(Session s, XmppConnectionState newState) {
        if (s == session) {
            setState(newState);
        }
    }

    private synchronized void end(Session s) {
        if (s == session) {
            session = null;
            setState(XmppConnectionState.XMPP_STATE_IDLE);
        }
    }

    /**
     * Builds the form the screens use from a received packet; the database id is left at 0.
     */
    private static ChatMessage toChatMessage(Message m) {
        ChatMessage cm = new ChatMessage(m.getFrom(), m.getTo(), m.getBody(), m.getDate(), m.getType(),
                null, m.getBob(), false, true);
        cm.setMessageId(m.getMsgId());
        cm.setMsgIdForRevoke(m.getMsgIdForRevoke());
        cm.setSmallImageUrl(m.getSmallpicture());
        cm.setImageUrl(m.getImageUrl());
        cm.setVoiceUrl(m.getVoiceUrl());
        cm.setDuration(m.getDuration());
        cm.setSendSuccess(true);
        return cm;
    }

    private class Session implements Runnable {
        private final XmppData data;
        /**
         * A new, unconnected socket for each session. Closing it from another thread makes a
         * blocked connect or readLine throw, which ends the loop in run().
         */
        private final Socket socket = new Socket();
        private Writer out;
        /**
         * Volatile because close() sets it from other threads while the reader loop checks it.
         */
        private volatile boolean closed;

        Session(XmppData data) {
            this.data = data;
        }

        @Override
        public void run() {
            try {
                // The port is stored as a string. A value that is not a number throws here and is
                // reported as a lost connection, like any connect failure.
                socket.connect(new InetSocketAddress(data.getHost(), Integer.parseInt(data.getPort())), CONNECT_TIMEOUT);
                // The heartbeat is in seconds, so 30 gives a 30000 ms read timeout. A value of 0
                // or less leaves reads blocking with no timeout and sends no pings.
                if (data.getHeartbeat() > 0) {
                    socket.setSoTimeout(data.getHeartbeat() * 1000);
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                // out is published under the session's lock, the lock send() uses. Until then,
                // send() drops what it is given.
                synchronized (this) {
                    out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                }
                // The server answers the opening stream element with its own stream element, and
                // handle() replies to that with the login.
                send("<stream" + Stanza.attr("to", data.getDomain()) + "/>");
                while (!closed) {
                    String line;
                    try {
                        line = in.readLine();
                    } catch (SocketTimeoutException idle) {
                        send("<ping/>");
                        continue;
                    }
                    // The server closed the connection. Throwing sends it through the same
                    // connection-lost path as an I/O error.
                    if (line == null) {
                        throw new EOFException("connection closed by server");
                    }
                    // Lines that do not parse (null) are skipped and do not end the session.
                    Stanza st = Stanza.parse(line);
                    if (st != null && !handle(st)) {
                        break;
                    }
                }
            } catch (final Exception e) {
                Log.w(TAG, "session ended: " + e);
                fire(this, l -> l.XmppConnectionLostEvent(String.valueOf(e.getMessage())));
            } finally {
                // close() does nothing if the session is already closed. end() resets the state
                // only if this session is still the current one.
                close(false);
                end(this);
            }
        }

        /** False when the server ended the session. */
        private boolean handle(Stanza st) {
            // Returning false makes run() leave its loop normally, so the session closes without a
            // connection-lost event.
            switch (st.name) {
                case "stream":
                    update(this, XmppConnectionState.XMPP_STATE_AUTHENTICATING);
                    DeviceInfo dev = data.getDevInfo();
                    send("<login" + Stanza.attr("uid", data.getUsername()) + Stanza.attr("token", data.getToken())
                            + Stanza.attr("res", dev != null && dev.getOS() != null ? dev.getOS() : "android") + "/>");
                    return true;
                case "success":
                    // The state is set to logged in before the login event is posted, so listeners
                    // that call isLogined() from the event see true.
                    update(this, XmppConnectionState.XMPP_STATE_LOGINED);
                    fire(this, l -> l.XmppLoginedEvent(new LocalData()));
                    return true;
                case "failure":
                    final String reason = st.attr("reason");
                    fire(this, l -> l.XmppAuthFailedEvent(reason));
                    return false;
                case "message":
                    final Message m = Message.fromStanza(st);
                    final ChatMessage cm = toChatMessage(m);
                    fire(this, l -> l.XmppOnNewMessageArrivedEvent(m, cm));
                    return true;
                case "receipt":
                    fire(this, l -> l.XmppOnMessageReceipt());
                    return true;
                case "conflict":
                    // This session ends because the same account was used elsewhere. Both events
                    // are posted to the main looper in this order.
                    final IQ iq = new IQ(data.getDomain(), null, new ArrayList<>());
                    fire(this, l -> l.beiTi(iq));
                    fire(this, l -> l.XmppOnConflictEvent());
                    return false;
                // Any other element name, such as a pong, is ignored and the session continues.
                default: // pong
                    return true;
            }
        }

        /** A failed write closes the socket, so the reading thread ends the session. */
        synchronized void send(String line) {
            // Writes made before the socket is connected are dropped without an error.
            if (out == null) {
                return;
            }
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "write failed: " + e);
                closeSocket();
            }
        }

        /** The goodbye is written off the calling thread, which may be the main thread. */
        void close(boolean sayGoodbye) {
            if (closed) {
                return;
            }
            // Setting closed first makes the reader loop stop at its next check, and makes any
            // later close() call do nothing.
            closed = true;
            if (sayGoodbye) {
                // The goodbye write waits on the session lock and the socket, so it runs on its
                // own thread, and close() returns at once even when called on the main thread.
                new Thread(() -> {
                    send("<close/>");
                    closeSocket();
                }).start();
            } else {
                closeSocket();
            }
        }

        /**
         * An error while closing is ignored, because the session is ending either way.
         */
        private void closeSocket() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
