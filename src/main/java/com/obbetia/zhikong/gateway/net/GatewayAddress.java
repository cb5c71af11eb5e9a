/*
 * Mutable static host and port for reaching the gateway on its hotspot.
 */
package com.obbetia.zhikong.gateway.net;

/**
 * 网关热点下的局域网地址
 */
public class GatewayAddress
{
    public static String host = "192.168.10.1";
    public static int port = 8001;
}
