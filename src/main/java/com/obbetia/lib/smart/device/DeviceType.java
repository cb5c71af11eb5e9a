package com.obbetia.lib.smart.device;

public enum DeviceType {
    TYPE_SWITCH   /** 开关 */,
    TYPE_LIGHT   /** 灯 */,
    TYPE_TEMPERATURE   /** 传感器 */,
    TYPE_DOOR   /** 门磁 */,
    TYPE_HUMAN   /** 人体 */,
    TYPE_CO   /** co检测 */,
    TYPE_IR   /** 智能遥控 */,
    TYPE_DOOR_LOCK,   /** 门锁 */
    TYPE_CAMERA,    /** 摄像头 */
    TYPE_YW,
    TYPE_QT
}
