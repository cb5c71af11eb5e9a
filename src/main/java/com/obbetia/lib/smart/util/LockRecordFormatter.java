/*
 * Turns a packed door-lock record int into readable text by looking up two of its bytes in fixed
 * name tables. The third byte selects the unlock method and the fourth selects the lock event. The
 * formatted text is the method name followed by the event name, and a user id prefix is added for
 * one method.
 */
package com.obbetia.lib.smart.util;

import android.text.TextUtils;

import com.eltezo.zllctl.util.Tool;

import java.util.HashMap;

public class LockRecordFormatter {
    /**
     * Both tables are keyed by signed byte values widened to int. A byte above 127 becomes
     * negative, finds no key, and the record is treated as unknown.
     */
    private static HashMap<Integer, String> unlockMethodNames;
    private static HashMap<Integer, String> lockEventNames;

    static {
        unlockMethodNames = new HashMap<Integer, String>();
        unlockMethodNames.put(0, "按键");
        unlockMethodNames.put(2, "指纹");
        unlockMethodNames.put(3, "刷卡");
        unlockMethodNames.put(15, "远程");
        unlockMethodNames.put(14, "钥匙");

        lockEventNames = new HashMap<Integer, String>();
        lockEventNames.put(1, "关锁");
        lockEventNames.put(2, "开锁");
        lockEventNames.put(3, "非法开门");
        lockEventNames.put(5, "非法卡");
    }

    public static String formatLockRecord(int id, int uid) {
        String ret = "";
        int temp = id;
        byte[] data = Tool.IntToBytes(temp);
        // This is the same byte that describeLockEvent reads as the unlock method. Code 3
        // therefore prefixes the result with the uid and a dash, for example "7-" followed by the
        // names.
        byte usrId = data[2];
        String lockEvent = describeLockEvent(temp);
        // An unknown method or event gives null from describeLockEvent, and the whole result is
        // then an empty string.
        if (TextUtils.isEmpty(lockEvent)) {
            ret = "";
        } else {
            StringBuffer sResult = new StringBuffer();
            if (usrId == 3) {
                sResult.append(uid);
                sResult.append("-");
            }
            sResult.append(lockEvent);
            ret = sResult.toString();
        }
        return ret;
    }

    // 开关锁记录
    private static String describeLockEvent(int booster) {
        String unlockMethodName = null;
        String lockEventName = null;
        int tempBooster = booster;
        StringBuffer sResult = new StringBuffer();
        byte[] bData = Tool.IntToBytes(tempBooster);
        byte unlockMethod = bData[2];
        byte lockEvent = bData[3];

        try {
            unlockMethodName = unlockMethodNames.get((int) unlockMethod);
            lockEventName = lockEventNames.get((int) lockEvent);
        } catch (Exception e) {
            lockEventName = null;
        }
        // Both names must resolve, or null is returned. For instance, bytes 2 and 3 set to 0 and 1
        // give the method name for 0 followed by the event name for 1.
        if (TextUtils.isEmpty(unlockMethodName) || TextUtils.isEmpty(lockEventName)) {
            return null;
        }
        sResult.append(unlockMethodName);
        sResult.append(lockEventName);
        return sResult.toString();
    }

}
