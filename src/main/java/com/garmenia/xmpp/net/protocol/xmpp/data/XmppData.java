package com.garmenia.xmpp.net.protocol.xmpp.data;

/**
 * Where and as whom to log in. The port is text, as the app keeps it. heartbeat is the number of
 * idle seconds after which the client pings the server.
 */
public class XmppData {
    private final String host;
    private final String port;
    private final String domain;
    private final int heartbeat;
    private String username;
    private String token;
    private DeviceInfo devInfo;

    public XmppData(String host, String port, String domain, int heartbeat) {
        this.host = host;
        this.port = port;
        this.domain = domain;
        this.heartbeat = heartbeat;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getDomain() {
        return domain;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public DeviceInfo getDevInfo() {
        return devInfo;
    }

    public void setDevInfo(DeviceInfo devInfo) {
        this.devInfo = devInfo;
    }
}
