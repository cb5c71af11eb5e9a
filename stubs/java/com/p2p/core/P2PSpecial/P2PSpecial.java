// Stand-in for the P2P camera SDK's app registration (P2PSpecial): keeps the app's id, token and
// version; nothing else in the SDK stand-in needs them.
package com.p2p.core.P2PSpecial;

import android.content.Context;

public class P2PSpecial {

    private static final P2PSpecial instance = new P2PSpecial();

    private String appId;

    public static P2PSpecial getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appToken, String appVersion) {
        this.appId = appId;
    }
}
