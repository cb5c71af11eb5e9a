package com.obbetia.zhikong.util;

import android.text.TextUtils;

import com.obbetia.zhikong.R;

/**
 * Names, icons and texts by device type or message type, for the message center, the home
 * device list and the add-device screen.
 */
public class DeviceResources {

    /**
     * In the order of DeviceAddActivity's type list.
     */
    private static final String[] ADD_NAMES = {"门锁", "门磁", "人体传感器", "一氧化碳传感器",
            "温湿度传感器", "插座/开关", "红外遥控", "彩灯", "烟感", "气体传感器", "触摸开关", "窗帘开关"};

    /**
     * The pairing hint for a position of DeviceAddActivity's type list; "" for other positions.
     */
    public static String getAddNotice(int position) {
        if (position < 0 || position >= ADD_NAMES.length) {
            return "";
        }
        return "请长按" + ADD_NAMES[position] + "的配网键，直到指示灯闪烁，正在搜索设备...";
    }

    /**
     * DeviceFilter's icon for types 101 to 111, the "other" icon for the rest.
     */
    public static int getDeviceIcon(Integer deviceType) {
        if (deviceType == null) {
            return R.drawable.icon_msg_type_other;
        }
        return iconRes(deviceType);
    }

    public static int getMessageIcon(int deviceType) {
        return iconRes(deviceType);
    }

    /**
     * DeviceTypeNames' name, plus the smoke and gas sensors; "其他消息" for the rest.
     */
    public static String getMessageName(int deviceType) {
        String name = DeviceTypeNames.deviceTypeName(deviceType);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        switch (deviceType) {
            case 110:
                return "烟雾传感器";
            case 111:
                return "可燃气体传感器";
            default:
                return "其他消息";
        }
    }

    /**
     * The message-center text of a pushed message type, as HistoryRecordFormatter words them.
     */
    public static String getMessageText(int msgType) {
        switch (msgType) {
            case 1007:
                return "门铃通知";
            case 1008:
                return "开锁通知";
            case 1009:
                return "低电报警";
            case 1010:
                return "被人拆卸通知";
            case 1011:
                return "非法开锁通知";
            case 1012:
                return "防胁迫求救通知";
            case 1016:
                return "颜色改变";
            case 1018:
                return "开关状态改变";
            case 1020:
                return "亮度改变";
            case 1021:
                return "电压上报";
            case 1022:
                return "湿度上报";
            case 1023:
                return "温度上报";
            case 1024:
                return "开关门状态上报";
            case 1025:
                return "有人无人状态";
            case 1026:
                return "有泄漏";
            case 1027:
                return "有烟雾";
            case 1028:
                return "有气体";
            default:
                return "新消息";
        }
    }

    private static int iconRes(int deviceType) {
        int res = DeviceFilter.getIconRes(deviceType);
        if (res == -1) {
            return R.drawable.icon_msg_type_other;
        }
        return res;
    }
}
