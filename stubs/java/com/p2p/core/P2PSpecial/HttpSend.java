// Stand-in for the P2P camera SDK's camera-cloud account requests (HttpSend): register and log in
// against the in-memory cloud accounts of com.p2p.core.network.CloudAccounts (the same the
// NetManager stand-in uses), answered at once on the caller's thread.
package com.p2p.core.P2PSpecial;

import com.cydara.entity.HttpResult;
import com.cydara.entity.LoginResult;
import com.cydara.subscribers.SubscriberListener;
import com.p2p.core.network.CloudAccounts;

public class HttpSend {

    private static final HttpSend instance = new HttpSend();

    public static HttpSend getInstance() {
        return instance;
    }

    public void register(String versionFlag, String email, String countryCode, String phone, String password,
                         String repeatPassword, String phoneCode, String ignoreSafeWarning,
                         SubscriberListener<HttpResult> listener) {
        listener.onStart();
        String code = password.equals(repeatPassword) ? CloudAccounts.register(email, phone, countryCode, password)
                : CloudAccounts.PARAM_ERROR;
        listener.onNext(new HttpResult(code, code));
    }

    public void login(String account, String password, SubscriberListener<LoginResult> listener) {
        listener.onStart();
        CloudAccounts.Account found = CloudAccounts.find(account);
        String code = CloudAccounts.login(found, password);
        if (!CloudAccounts.OK.equals(code)) {
            listener.onNext(new LoginResult(code, code, null, null, null, null, null));
            return;
        }
        listener.onNext(new LoginResult(code, "", found.contactId, found.sessionId, found.sessionId,
                found.rCode1, found.rCode2));
    }
}
