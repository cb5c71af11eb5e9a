/*
 * Maps a numeric device type code to its Chinese display name.
 */
package com.obbetia.zhikong.util;

public class DeviceTypeNames {
    /**
     * Codes 101 to 108 each have a label; any other code, including 0 or a negative one, matches
     * no case and returns the empty string.
     */
    public static String deviceTypeName(int type) {
        String name = "";
        switch (type) {
            case 101:
                name = "开关/插座";
                break;
            case 102:
                name = "彩灯";
                break;
            case 103:
                name = "温湿度传感器";
                break;
            case 104:
                name = "门磁传感器";
                break;
            case 105:
                name = "人体传感器";
                break;
            case 106:
                name = "一氧化碳传感器";
                break;
            case 107:
                name = "红外遥控器";
                break;
            case 108:
                name = "智能锁";
                break;
        }
        return name;
    }
}
