/*
 * Builds the hex request frame for a Wi-Fi password and SSID through HexMessage's head, payload
 * and length steps.
 */
package com.obbetia.zhikong.hex.message;

public class CnRequestWifiSecurity extends HexMessage {
    private String syncA = "55";
    private String syncB = "aa";
    private String commandType = "04";
    private String subCommand = "02";
    private String payloadLength;
    private String password = "";
    private String ssid = "";

    public CnRequestWifiSecurity(String deviceAddress, String password, String ssid) {
        this.deviceAddress = deviceAddress;
        this.password = password;
        this.ssid = ssid;
        this.password = toHex(password);
        // The password hex is zero-padded to 64 characters (32 bytes), and a longer value is not
        // cut. ssid is appended unchanged, so it must already be hex.
        this.password = padRight(this.password, 64);
        buildHead();
    }
    public byte[] buildBytes() {
        payload.append(syncA).append(syncB).append(commandType).append(subCommand).append(password).append(ssid);
        payloadLength = Integer.toHexString(payload.length()/2);
        payload.insert(0,payloadLength);
        return hexToBytes(buildFrame());
    }
}
