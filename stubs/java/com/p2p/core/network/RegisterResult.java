package com.p2p.core.network;

/**
 * Stand-in for the P2P camera SDK's cloud register result. error_code is a numeric string: "0" is
 * success.
 */
public class RegisterResult {

    public String error_code;
}
