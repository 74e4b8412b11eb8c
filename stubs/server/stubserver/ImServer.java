// Part of the replacement for the servers that can't be had: the IM (chat) server, one stanza per line over TCP.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Logs users in with the token the shop API issued, routes each message unchanged to the online
 * session of its "to" uid (or keeps it until that uid logs in) and answers the sender a receipt.
 * A second login of a uid closes the earlier session with a conflict.
 */
public final class ImServer {
    private static final Pattern NAME = Pattern.compile("^\\s*<(\\w+)");
    private static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final Store store;
    private final AtomicInteger lastSession = new AtomicInteger();
    private final Map<String, Session> online = new HashMap<>();
    private final Map<String, List<String>> offline = new HashMap<>();

    public ImServer(Store store) {
        this.store = store;
    }

    /** Binds 127.0.0.1 on a free port and answers it; a daemon thread per connection. */
    public int start() throws IOException {
        ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(new Session(s)::run, "im-session");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "im-accept");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    private static String name(String line) {
        Matcher m = NAME.matcher(line);
        return m.find() ? m.group(1) : "";
    }

    /** Attribute value, still XML-escaped (ids, uids and tokens hold no escapable characters). */
    private static String attr(String line, String key) {
        int end = line.indexOf('>');
        Matcher m = ATTR.matcher(end < 0 ? line : line.substring(0, end));
        while (m.find()) if (m.group(1).equals(key)) return m.group(2);
        return null;
    }

    private static String uidOf(String jid) {
        return jid == null ? null : jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Hands the stanza to the uid's session, or queues it when that uid is not online. */
    private void deliver(String uid, String line) {
        Session target;
        synchronized (this) {
            target = online.get(uid);
            if (target == null) {
                offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(line);
                return;
            }
        }
        if (!target.send(line)) {
            synchronized (this) {
                offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(line);
            }
        }
    }

    private final class Session {
        private final Socket socket;
        private Writer out;
        private String uid;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (socket) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                String line;
                while ((line = in.readLine()) != null) {
                    switch (name(line)) {
                        case "stream" -> send("<stream from=\"ai\" id=\"" + lastSession.incrementAndGet() + "\"/>");
                        case "login" -> {
                            if (!login(attr(line, "uid"), attr(line, "token"))) return;
                        }
                        case "message" -> {
                            String id = attr(line, "id");
                            if (uid == null) {
                                send("<failure reason=\"not logged in\"/>");
                                return;
                            }
                            deliver(uidOf(attr(line, "to")), line);
                            send("<receipt id=\"" + (id == null ? "" : id) + "\"/>");
                        }
                        case "ping" -> send("<pong/>");
                        case "close" -> {
                            return;
                        }
                        default -> { }
                    }
                }
            } catch (IOException e) {
                // the peer went away
            } finally {
                synchronized (ImServer.this) {
                    if (uid != null && online.get(uid) == this) online.remove(uid);
                }
            }
        }

        /** False (after telling the client why) when the token is not the uid's latest. */
        private boolean login(String who, String token) {
            if (who == null || token == null || !store.checkToken(who, token)) {
                send("<failure reason=\"" + esc(who == null ? "no uid" : "bad token") + "\"/>");
                return false;
            }
            Session earlier;
            List<String> queued;
            synchronized (ImServer.this) {
                uid = who;
                earlier = online.put(who, this);
                queued = offline.remove(who);
            }
            if (earlier != null && earlier != this) earlier.kick();
            send("<success uid=\"" + esc(who) + "\"/>");
            if (queued != null) for (String q : queued) send(q);
            return true;
        }

        private void kick() {
            send("<conflict/>");
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        synchronized boolean send(String line) {
            try {
                out.write(line + "\n");
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}
