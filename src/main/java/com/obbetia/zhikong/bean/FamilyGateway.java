/*
 * Links a family to one gateway by gatewayId, read-only.
 */
package com.obbetia.zhikong.bean;

import java.io.Serializable;

public class FamilyGateway implements Serializable {

    private long gatewayId;

    public long getGatewayId() {
        return gatewayId;
    }
}
