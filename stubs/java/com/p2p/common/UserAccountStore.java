package com.p2p.common;

import android.content.Context;

/**
 * Stand-in for the P2P camera SDK's account store. It keeps the saved account for the life of the
 * process. The callers use two names for each operation: getAccount / getUserAccount and
 * saveAccount / saveUserAccount.
 */
public class UserAccountStore {

    private static UserAccountStore instance;
    private UserAccountInfo account;

    public static synchronized UserAccountStore getInstance() {
        if (instance == null) {
            instance = new UserAccountStore();
        }
        return instance;
    }

    /**
     * Returns the saved account, or null before the first save.
     */
    public synchronized UserAccountInfo getAccount(Context context) {
        return account;
    }

    public UserAccountInfo getUserAccount(Context context) {
        return getAccount(context);
    }

    public synchronized void saveAccount(Context context, UserAccountInfo info) {
        account = info;
    }

    public void saveUserAccount(Context context, UserAccountInfo info) {
        saveAccount(context, info);
    }
}
