/*
 * Serializable profile of the logged-in user, as carried in LoginData. Every field is read-only
 * except nickName, the only field with a setter.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;

public class CnUser implements Serializable {

    private long userId;
    private String phone;
    private String name;
    private String nickName;
    private String headUrlLarge;
    private int sex;
    /**
     * A long; this class does not state its unit.
     */
    private long createTime;
    private String remark;

    public long getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * The only mutator on this class.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrlLarge() {
        return headUrlLarge;
    }

    public int getSex() {
        return sex;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getRemark() {
        return remark;
    }
}
