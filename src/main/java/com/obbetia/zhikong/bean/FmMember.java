/*
 * Serializable family member as the member list shows it: account fields, the member's name in the
 * family, owner state, device count and the member's lock users. type is the only field meant to
 * be set locally. An add-member entry carries "add" there, so one list can hold it beside real
 * members.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 家庭成员
 */
public class FmMember implements Serializable {
    private long userId;
    /**
     * Name of the member in the family.
     */
    private String name;
    private String userName;
    private String nickName;
    private String headImg;
    private String phone;
    /**
     * 1 = 家主
     */
    private int state;
    /**
     * A boxed Integer, so it can be null; unboxing it without a check throws.
     */
    private Integer accessDeviceCount;
    /**
     * The member's lock users.
     */
    private List<DeviceUserData> lockUser;
    /**
     * Local only: "add" marks the add-member entry of the list.
     */
    private String type;

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    /**
     * Sets the name within the family, not the account's userName or nickName.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getPhone() {
        return phone;
    }

    public int getState() {
        return state;
    }

    public Integer getAccessDeviceCount() {
        return accessDeviceCount;
    }

    /**
     * No default is set, so this can be null.
     */
    public List<DeviceUserData> getLockUser() {
        return lockUser;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
