/*
 * Builds a request frame that carries Wi-Fi settings (encryption type, BSSID, SSID, password) to a
 * device, using HexMessage for the encoding. The constructor encodes the strings and fills the
 * head. buildBytes then assembles the payload, prepends its byte count and lets buildFrame add the
 * two-byte frame length.
 */
package com.obbetia.zhikong.hex.message;

public class CnRequestSetWifi extends HexMessage {
    private String syncA = "55";
    private String syncB = "aa";
    private String commandType = "0C";
    private String subCommand = "00";
    private String payloadLength;
    /**
     * The constructor always replaces this with its own argument, so the "05" default never
     * reaches a frame.
     */
    private String encryptType = "05";
    private String bssid;
    private String ssidLength;
    private String passwordLength;
    private String ssid;
    private String password;

    /**
     * ssid and password are hex-encoded here as UTF-8 bytes; bssid and encryptType go in unchanged,
     * so they must already be hex. The length fields count the encoded bytes.
     */
    public CnRequestSetWifi(String deviceAddress, String bssid, String ssid, String password, String encryptType) {
        this.deviceAddress = deviceAddress;
        this.bssid = bssid;
        this.password = password;
        this.encryptType = encryptType;
        this.ssid = toHex(ssid);
        this.password = toHex(password);
        // The byte count is half the hex length: SSID "abc" encodes to "616263", six characters,
        // so three bytes, giving "3".
        this.ssidLength = Integer.toHexString(this.ssid.length() / 2);
        this.passwordLength = Integer.toHexString(this.password.length() / 2);
        // Pads to two hex digits, e.g. 9 bytes give "09".
        if (this.ssidLength.length() == 1) this.ssidLength = "0" + this.ssidLength;
        if (this.passwordLength.length() == 1) this.passwordLength = "0" + this.passwordLength;
        buildHead();
    }

    /**
     * Each call appends to the same payload and head buffers, so a second call on one instance
     * also carries the content of the first.
     */
    public byte[] buildBytes() {
        payload.append(syncA).append(syncB).append(commandType).append(subCommand).append(encryptType).append(bssid).append(ssidLength).append(ssid)
                .append(passwordLength).append(password);
        payloadLength = Integer.toHexString(payload.length()/2);
        payload.insert(0,payloadLength);
        return hexToBytes(buildFrame());
    }

    @Override
    public String toString() {
        return "CnRequestSetWifi{" +
                "encryptType='" + encryptType + '\'' +
                ", bssid='" + bssid + '\'' +
                ", ssid='" + ssid + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
