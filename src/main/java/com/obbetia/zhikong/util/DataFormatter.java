package com.obbetia.zhikong.util;

/**
 * Sensor values come as four-digit hundredths, as in HistoryRecordFormatter: 2150 is 21.50.
 */
public class DataFormatter {

    /**
     * 2150 gives "21.50°". Any other length gives "数据异常".
     */
    public static String formatTemperature(int value) {
        return format(value, "°");
    }

    /**
     * 5620 gives "56.20%". Any other length gives "数据异常".
     */
    public static String formatHumidity(int value) {
        return format(value, "%");
    }

    private static String format(int value, String unit) {
        String text = String.valueOf(value);
        if (text.length() != 4) {
            return "数据异常";
        }
        return text.substring(0, 2) + "." + text.substring(2, 4) + unit;
    }
}
