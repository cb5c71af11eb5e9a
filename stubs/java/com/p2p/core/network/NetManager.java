package com.p2p.core.network;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the P2P camera SDK's blocking cloud account client (called on worker threads). It
 * answers from CloudAccounts in memory with a JSON text, as the real client answers with the
 * server's reply. An unknown account is registered on its first login with the password given,
 * since the app logs in right after its own login with the same name as account and password.
 */
public class NetManager {

    /**
     * Returned when a reply cannot be read.
     */
    private static final String READ_ERROR = "10900001";

    private static NetManager instance;

    private NetManager() {
    }

    public static synchronized NetManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetManager();
        }
        return instance;
    }

    public StringBuffer login(String account, String password) {
        JSONObject json = new JSONObject();
        try {
            CloudAccounts.Account user = CloudAccounts.find(account);
            if (user == null) {
                CloudAccounts.register(account, "", "", password);
                user = CloudAccounts.find(account);
            }
            String code = CloudAccounts.login(user, password);
            json.put("error_code", code);
            if (CloudAccounts.OK.equals(code)) {
                json.put("contactId", user.contactId);
                json.put("rCode1", user.rCode1);
                json.put("rCode2", user.rCode2);
                json.put("phone", user.phone);
                json.put("email", user.email);
                json.put("sessionId", user.sessionId);
                json.put("countryCode", user.countryCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new StringBuffer(json.toString());
    }

    public StringBuffer register(String versionFlag, String email, String countryCode, String phone,
                                 String password, String rePassword, String code, String ignoreSafeWarning) {
        String result;
        if (password == null || !password.equals(rePassword)) {
            result = CloudAccounts.PARAM_ERROR;
        } else {
            result = CloudAccounts.register(email, phone, countryCode, password);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("error_code", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new StringBuffer(json.toString());
    }

    public static LoginResult createLoginResult(StringBuffer reply) {
        LoginResult result = new LoginResult();
        try {
            JSONObject json = new JSONObject(reply.toString());
            result.error_code = json.getString("error_code");
            result.contactId = json.optString("contactId", null);
            result.rCode1 = json.optString("rCode1", null);
            result.rCode2 = json.optString("rCode2", null);
            result.phone = json.optString("phone", null);
            result.email = json.optString("email", null);
            result.sessionId = json.optString("sessionId", null);
            result.countryCode = json.optString("countryCode", null);
        } catch (Exception e) {
            result.error_code = READ_ERROR;
        }
        return result;
    }

    public static RegisterResult createRegisterResult(StringBuffer reply) {
        RegisterResult result = new RegisterResult();
        try {
            result.error_code = new JSONObject(reply.toString()).getString("error_code");
        } catch (Exception e) {
            result.error_code = READ_ERROR;
        }
        return result;
    }
}
