package com.p2p.core.network;

/**
 * Stand-in for the P2P camera SDK's cloud login result, read field by field by the login screens.
 * error_code is a numeric string: "0" is success.
 */
public class LoginResult {

    public String error_code;
    public String contactId;
    public String rCode1;
    public String rCode2;
    public String phone;
    public String email;
    public String sessionId;
    public String countryCode;
}
