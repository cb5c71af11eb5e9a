/*
 * Login reply that adds the user id, two session ids and two P2P verify codes to the error code
 * and reason it passes up to HttpResult.
 */
package com.cydara.entity;

/**
 * 摄像机云的登录应答: 用户的P2P id, 会话和P2P校验码(数字文本)
 */
public class LoginResult extends HttpResult {

    private String UserID;
    private String SessionID;
    private String SessionID2;
    private String P2PVerifyCode1;
    private String P2PVerifyCode2;

    /**
     * All seven values come in through this constructor; there are no setters, so a reply is fixed
     * once built.
     */
    public LoginResult(String error_code, String error, String userID, String sessionID, String sessionID2,
                       String p2PVerifyCode1, String p2PVerifyCode2) {
        super(error_code, error);
        UserID = userID;
        SessionID = sessionID;
        SessionID2 = sessionID2;
        P2PVerifyCode1 = p2PVerifyCode1;
        P2PVerifyCode2 = p2PVerifyCode2;
    }

    public String getUserID() {
        return UserID;
    }

    public String getSessionID() {
        return SessionID;
    }

    public String getSessionID2() {
        return SessionID2;
    }

    public String getP2PVerifyCode1() {
        return P2PVerifyCode1;
    }

    public String getP2PVerifyCode2() {
        return P2PVerifyCode2;
    }
}
