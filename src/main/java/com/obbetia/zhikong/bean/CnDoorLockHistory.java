package com.obbetia.zhikong.bean;

/**
 * 门锁历史记录（开锁记录和报警记录）
 */
public class CnDoorLockHistory {
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    private String createTime;
    /**
     * 开锁方式：0/1 密码，2 指纹，3 刷卡，4 远程，5 多重验证
     */
    private int operation;
    /**
     * 1 关门，2 开门，3 非法开门，5 非法卡
     */
    private int status;
    private String name;
    private long deviceUserId;
    /**
     * 报警类型：1 防胁迫，2 低电，3 防拆或非法操作（见 alarmCode）
     */
    private int type;
    private int alarmCode;

    public String getCreateTime() {
        return createTime;
    }

    public int getOperation() {
        return operation;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public long getDeviceUserId() {
        return deviceUserId;
    }

    public int getType() {
        return type;
    }

    public int getAlarmCode() {
        return alarmCode;
    }
}
