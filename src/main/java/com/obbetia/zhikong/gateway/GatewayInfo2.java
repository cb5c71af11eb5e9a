/*
 * Serializable holder of a gateway's login names and passwords, identifier, host and MAC.
 * GatewayQueryClient.parseGatewayInfo fills it from fixed offsets of a reply and hands it to the
 * success callback.
 */
package com.obbetia.zhikong.gateway;

import java.io.Serializable;

public class GatewayInfo2 implements Serializable
{
    private String defaultUser;
    private String defaultPassword;
    private String usingPassword;
    private String usingUser;
    /**
     * Eight uppercase hex characters made from four reply bytes.
     */
    private String snid;
    /**
     * Hex text of 32 reply bytes, so 64 characters.
     */
    private String yunHost;
    /**
     * Twelve uppercase hex characters without separators, made from six reply bytes.
     */
    private String gatewayMac;

    public void setDefaultUser(String defaultUser)
    {
        this.defaultUser = defaultUser;
    }

    public void setDefaultPassword(String defaultPassword)
    {
        this.defaultPassword = defaultPassword;
    }

    public void setUsingUser(String usingUser)
    {
        this.usingUser = usingUser;
    }

    public String getUsingPassword()
    {
        return usingPassword;
    }

    public void setUsingPassword(String usingPassword)
    {
        this.usingPassword = usingPassword;
    }

    public String getSnid()
    {
        return snid;
    }

    public void setSnid(String snid)
    {
        this.snid = snid;
    }

    public void setYunHost(String yunHost)
    {
        this.yunHost = yunHost;
    }

    public String getGatewayMac()
    {
        return gatewayMac;
    }

    public void setGatewayMac(String gatewayMac)
    {
        this.gatewayMac = gatewayMac;
    }

    /**
     * Prints all seven fields, including both passwords.
     */
    @Override
    public String toString()
    {
        return "ProGateway [defaultUser=" + defaultUser + ", defaultPassword="
                + defaultPassword + ", usingUser=" + usingUser
                + ", usingPassword=" + usingPassword + ", snid=" + snid
                + ", yunHost=" + yunHost + ", gatewayMac=" + gatewayMac + "]";
    }

}
