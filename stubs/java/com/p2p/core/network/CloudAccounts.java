package com.p2p.core.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the P2P camera vendor's cloud account server: the accounts NetManager
 * log in to, kept in memory for the life of the process. Error codes are numeric strings; "0" is
 * success.
 */
public class CloudAccounts {

    public static final String OK = "0";
    public static final String PARAM_ERROR = "10901001";
    public static final String ACCOUNT_EXISTS = "10901002";
    public static final String PASSWORD_ERROR = "10902003";
    public static final String USER_NOT_EXIST = "10902011";

    public static class Account {
        public String email;
        public String phone;
        public String countryCode;
        public String password;
        public String contactId;
        public String rCode1;
        public String rCode2;
        public String sessionId;
    }

    private static final List<Account> accounts = new ArrayList<>();
    private static int lastSession = 100000;

    /**
     * Creates an account. The contact id and the two codes are derived from the name, so the same
     * name always gets the same id.
     */
    public static synchronized String register(String email, String phone, String countryCode, String password) {
        String name = isEmpty(email) ? phone : email;
        if (isEmpty(name) || isEmpty(password)) {
            return PARAM_ERROR;
        }
        if (find(email) != null || find(phone) != null) {
            return ACCOUNT_EXISTS;
        }
        Account account = new Account();
        account.email = email == null ? "" : email;
        account.phone = phone == null ? "" : phone;
        account.countryCode = countryCode == null ? "" : countryCode;
        account.password = password;
        int hash = name.hashCode() & 0x7fffffff;
        account.contactId = String.valueOf(1000000 + hash % 9000000);
        account.rCode1 = String.valueOf(hash % 100000000);
        account.rCode2 = String.valueOf((hash / 7) % 100000000);
        accounts.add(account);
        return OK;
    }

    /**
     * Returns the account whose e-mail or phone is name, or null.
     */
    public static synchronized Account find(String name) {
        if (isEmpty(name)) {
            return null;
        }
        for (Account account : accounts) {
            if (name.equals(account.email) || name.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Checks the password and opens a new session: OK, USER_NOT_EXIST or PASSWORD_ERROR.
     */
    public static synchronized String login(Account account, String password) {
        if (account == null) {
            return USER_NOT_EXIST;
        }
        if (!account.password.equals(password)) {
            return PASSWORD_ERROR;
        }
        lastSession++;
        account.sessionId = String.valueOf(lastSession);
        return OK;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
