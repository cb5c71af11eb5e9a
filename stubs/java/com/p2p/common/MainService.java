package com.p2p.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.p2p.core.P2PHandler;

/**
 * Stand-in for the P2P camera SDK's background service, which MainActivity starts. It connects the
 * saved cloud account to the P2P network, if there is one.
 */
public class MainService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserAccountInfo account = UserAccountStore.getInstance().getAccount(this);
        if (account != null) {
            P2PHandler.getInstance().p2pConnect(account.contactId, toInt(account.sessionId), 0,
                    toInt(account.rCode1), toInt(account.rCode2));
        }
        return START_STICKY;
    }

    private int toInt(String number) {
        try {
            return (int) Long.parseLong(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
