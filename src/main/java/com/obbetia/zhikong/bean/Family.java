/*
 * Serializable family: id, name, description, permission state and the gateways bound to it.
 * Neither constructor sets familyGateways, so it stays null unless filled in another way.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 家庭。state为1表示拥有全部权限
 */
public class Family implements Serializable {

    private long id;
    private String name;
    private String description;
    private int state;
    private List<FamilyGateway> familyGateways;

    public Family() {
    }

    /**
     * Builds a family without gateways; getFamilyGateways returns null for it.
     */
    public Family(long id, String name, String description, int state) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.state = state;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getState() {
        return state;
    }

    public List<FamilyGateway> getFamilyGateways() {
        return familyGateways;
    }
}
