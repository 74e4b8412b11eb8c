/*
 * Holds what the client reports about its device, filled field by field through setters. Every
 * field starts null and stays so until its setter runs. Only the OS can be read back from this
 * class, through getOS.
 */
package com.garmenia.xmpp.net.protocol.xmpp.data;

/** What the client tells about the device it runs on; the OS names the login resource. */
public class DeviceInfo {
    private String sdkVersion;
    private String os;
    private String clientLanguage;
    private String clientVersion;
    private String deviceModel;
    private String downloadSource;
    private String imei;
    private String uuid;

    /**
     * Returns null when setOS has not been called.
     */
    public String getOS() {
        return os;
    }

    public void setOS(String os) {
        this.os = os;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setClientLanguage(String clientLanguage) {
        this.clientLanguage = clientLanguage;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDownloadSource(String downloadSource) {
        this.downloadSource = downloadSource;
    }

    public void setIMEI(String imei) {
        this.imei = imei;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
