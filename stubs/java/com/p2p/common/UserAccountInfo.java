package com.p2p.common;

/**
 * Stand-in for the P2P camera SDK's saved cloud account: what a successful NetManager login gives.
 */
public class UserAccountInfo {

    public String contactId;
    public String phone;
    public String email;
    public String sessionId;
    public String rCode1;
    public String rCode2;
    public String countryCode;
}
