/*
 * Reads alarm bits and temperature limits out of a packed device status int.
 */
package com.obbetia.lib.smart.util;

public class StatusParser {

    public static int getAlarmFlag(int status) {
        int retVal;
        // Any status with bit 0 or bit 1 set gives 1. For example, 0x2 gives 1 and 0x4 gives 0.
        if (((status >> 0) & 0x1) == 0x1 || ((status >> 1) & 0x1) == 0x1) {
            retVal = 1;
        } else {
            retVal = 0;
        }
        return retVal;
    }

    public static int getBit2Value(int status) {
        return (status >> 2) & 0x1;
    }

    public static boolean isBit2Set(int status) {
        return ((status >> 2) & 0x1) == 0x1;
    }

    public static int getBit3Value(int status) {
        return (status >> 3) & 0x1;
    }

    public static boolean isBit3Set(int status) {
        return ((status >> 3) & 0x1) == 0x1;
    }

    public static boolean isBit1Set(int status) {
        return ((status >> 1) & 0x1) == 0x1;
    }

    public static float getLowTemperature(int status) {
        // Each limit takes 16 bits in hundredths of a degree. For example, 0x09C40A28 gives 26.0
        // as the low limit and 25.0 as the high limit.
        return (float)((status & 0xFFFF) / 100.0);
    }

    public static float getHighTemperature(int status) {
        return (float)(((status >> 16) & 0xFFFF) / 100.0);
    }

}
